package cern.japc.spi.adaptation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * J12: view, adapter and field parameters.
 */
class AdaptationTest {

    @Test
    void createInstanceNeedsAStringConstructor() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> VirtualParameterUtil.createInstance(Object.class, "G/P"));
        assertEquals("Class class java.lang.Object must have a Constructor that accepts a String", e.getMessage());
        assertEquals("G/P", ((IdentityValueAdapter) VirtualParameterUtil.createInstance(IdentityValueAdapter.class, "G/P"))
                .getParameterName());
    }
}
