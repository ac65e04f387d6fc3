/*
 * Checks how SimpleValueBean and MapValueBean validate a value against a descriptor when built,
 * throwing ParameterRuntimeException with a message naming the mismatch. A simple bean compares
 * type and array length, where a shorter array passes and a longer one fails. A map bean checks
 * each field its descriptor names, prefixes the failing field's name in brackets, and ignores
 * extra fields in the value. Beans built without a descriptor accept the values refused in the
 * other cases.
 */
package cern.japc.spi.beans;

import static org.junit.jupiter.api.Assertions.*;

import cern.japc.MapParameterValue;
import cern.japc.ParameterRuntimeException;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;

import org.junit.jupiter.api.Test;

/** Value beans refuse values that do not fit their descriptor. */
class ValueBeanTest {

    @Test
    void aSimpleBeanChecksTypeAndLength() {
        SimpleDescriptorImpl threeInts = new SimpleDescriptorImpl(ValueType.INT_ARRAY);
        // INT_ARRAY with length 3; two elements fit, and the bean keeps the very value it was
        // given.
        threeInts.setLength(3);
        SimpleParameterValue two = ParameterValueFactory.newParameterValue(new int[] { 1, 2 });
        assertSame(two, new SimpleValueBean(two, threeInts).getParameterValue());

        ParameterRuntimeException e = assertThrows(ParameterRuntimeException.class,
                () -> new SimpleValueBean(ParameterValueFactory.newParameterValue(new long[] { 1 }), threeInts));
        assertEquals("Validation failed because the type of the reader (LONG_ARRAY) differs from the type of the "
                + "descriptor (INT_ARRAY)", e.getMessage());
        e = assertThrows(ParameterRuntimeException.class,
                () -> new SimpleValueBean(ParameterValueFactory.newParameterValue(new int[4]), threeInts));
        assertEquals("Validation failed because the length of the value in the reader (4) is greater than the length "
                + "of the value in the descriptor (3)", e.getMessage());
        // Without a descriptor nothing is checked, so the LONG_ARRAY refused above is accepted.
        new SimpleValueBean(ParameterValueFactory.newParameterValue(new long[] { 1 }));
    }

    @Test
    void aMapBeanChecksEveryDescribedFieldAndNamesTheFailingOne() {
        MapDescriptorImpl descriptor = new MapDescriptorImpl(new String[] { "x" },
                new SimpleDescriptor[] { new SimpleDescriptorImpl(ValueType.DOUBLE) });
        // The value's extra field is absent from the descriptor, which the bean allows.
        MapParameterValue fits = ParameterValueFactory.newParameterValue(new String[] { "x", "extra" },
                new SimpleParameterValue[] { ParameterValueFactory.newParameterValue(1.0), ParameterValueFactory.newParameterValue(1) });
        assertSame(fits, new MapValueBean(fits, descriptor).getParameterValue());

        MapParameterValue wrongType = ParameterValueFactory.newParameterValue(new String[] { "x" },
                new SimpleParameterValue[] { ParameterValueFactory.newParameterValue(1f) });
        // A float where the descriptor wants DOUBLE fails, and the message starts with the field
        // name in brackets.
        ParameterRuntimeException e = assertThrows(ParameterRuntimeException.class, () -> new MapValueBean(wrongType, descriptor));
        assertEquals("[x] Validation failed because the type of the reader (FLOAT) differs from the type of the descriptor (DOUBLE)",
                e.getMessage());

        MapParameterValue missing = ParameterValueFactory.newParameterValue(new String[] { "y" },
                new SimpleParameterValue[] { ParameterValueFactory.newParameterValue(1.0) });
        // A value holding only y lacks the described x, so validation fails with a message naming
        // the descriptor class and the missing field.
        e = assertThrows(ParameterRuntimeException.class, () -> new MapValueBean(missing, descriptor));
        assertEquals("Validation failed because a named value in the descriptor class cern.japc.spi.value.MapDescriptorImpl(x) "
                + "was not found in the value.", e.getMessage());
        // Without a descriptor the same map is accepted.
        new MapValueBean(missing);
    }
}
