/*
 * Checks that ParameterMetaFactory returns a working DeviceParameter when asked for a parameter
 * with characteristics (true, false), and that asking with (true, true) gives a single
 * WildcardParameterDecorator directly over such a parameter. The private field
 * reliableParameterCreator is read by reflection after each request, and the two reads are
 * compared by identity. That comparison shows the factory builds its reliable creator on the first
 * reliable request and then keeps it. The value 12 set through the first parameter is expected to
 * be read back through the decorated one under the same selector.
 */
package cern.japc.spi.factory.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cern.japc.SimpleParameterValue;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.ParameterDecorator;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.SelectorImpl;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.spi.subscription.WildcardParameterDecorator;
import cern.japc.transaction.TransactionalParameter;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import stubs.device.DeviceParameter;

/**
 * Reliable parameters from the meta factory, made by the creator at
 * RELIABLE_PARAMETER_CREATOR_CLASS (the reliability service's stand-in).
 */
class ReliableParameterTest {

    /**
     * getDeclaredField searches only the given class, not its superclasses, so callers must pass
     * the declaring type, as with ParameterDecorator for "parameter". A renamed field makes this
     * throw NoSuchFieldException and fails the test.
     */
    private static Object fieldOf(Class<?> type, String name, Object object) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    void reliableParameterWorksAndItsCreatorIsMadeOnce() throws Exception {
        ParameterMetaFactory factory = new ParameterMetaFactory();
        SelectorImpl selector = new SelectorImpl("CPS.USER.RELIABLE");
        TransactionalParameter parameter = factory.newParameter(new ParameterUrlImpl("RELIABLEDEV/Setting"),
                new InternalParameterCharacteristics(true, false));
        // the underlying parameter came from the service's creator
        assertSame(DeviceParameter.class, parameter.getClass());
        parameter.setValue(selector, ParameterValueFactory.newParameterValue(12));
        assertEquals(12, ((SimpleParameterValue) parameter.getValue(selector).getValue()).getInt());
        // The creator is read right after the first reliable parameter is made, so by then the
        // factory must have filled the field.
        Object creator = fieldOf(ParameterMetaFactory.class, "reliableParameterCreator", factory);
        assertNotNull(creator);

        // reliable and wildcard: one decorator, over the parameter the reliable creator made
        TransactionalParameter wildcard = factory.newParameter(new ParameterUrlImpl("RELIABLEDEV/Setting"),
                new InternalParameterCharacteristics(true, true));
        assertSame(WildcardParameterDecorator.class, wildcard.getClass());
        // The decorator's inner parameter is itself the DeviceParameter, not another decorator, so
        // reliable plus wildcard adds only one layer.
        assertSame(DeviceParameter.class, fieldOf(ParameterDecorator.class, "parameter", wildcard).getClass());
        assertEquals(12, ((SimpleParameterValue) wildcard.getValue(selector).getValue()).getInt());
        // Identity, not equality: a second creator built for the wildcard request would be a
        // different object and fail here.
        assertSame(creator, fieldOf(ParameterMetaFactory.class, "reliableParameterCreator", factory));
    }
}
