/*
 * Wraps a parameter from the current default factory in a ParameterDecorator and checks that
 * names, descriptors, synchronous and listener-based get and set, and subscription creation all
 * reach the wrapped parameter.
 */
package cern.japc.spi;

import cern.japc.Parameter;
import cern.japc.SimpleParameterValue;
import cern.japc.SubscriptionHandle;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterValueFactory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/** A decorator forwards every call to the parameter it wraps. */
class ParameterDecoratorTest {

    @Test
    void forwardsEveryCall() throws Exception {
        Parameter parameter = ParameterFactory.newInstance().newParameter(new ParameterUrlImpl("DECORATEDDEV/Decorated"));
        ParameterDecorator decorator = new ParameterDecorator(parameter);
        SelectorImpl selector = new SelectorImpl("CPS.USER.DEC");

        assertEquals("DECORATEDDEV/Decorated", decorator.getName());
        assertEquals("DECORATEDDEV/Decorated", decorator.toString());
        assertEquals("DECORATEDDEV", decorator.getDeviceName());
        assertEquals("Decorated", decorator.getPropertyName());
        // assertSame: the descriptors are the wrapped parameter's own objects, not copies.
        assertSame(parameter.getParameterDescriptor(), decorator.getParameterDescriptor());
        assertSame(parameter.getValueDescriptor(), decorator.getValueDescriptor());

        decorator.setValue(selector, ParameterValueFactory.newParameterValue(5));
        // A set made through the decorator is read back both directly from the wrapped parameter
        // and through the decorator.
        assertEquals(5, ((SimpleParameterValue) parameter.getValue(selector).getValue()).getInt());
        assertEquals(5, ((SimpleParameterValue) decorator.getValue(selector).getValue()).getInt());

        RecordingListener listener = new RecordingListener();
        decorator.setValue(selector, ParameterValueFactory.newParameterValue(6), listener);
        // A completed listener set reports the recorder's NULL_VALUE marker rather than a value.
        assertSame(RecordingListener.NULL_VALUE, listener.next());
        decorator.getValue(selector, listener);
        assertEquals(6, ((SimpleParameterValue) listener.nextValue().getValue()).getInt());

        SubscriptionHandle handle = decorator.createSubscription(selector, listener);
        // The returned handle keeps the very selector and listener that were passed to the
        // decorator.
        assertSame(selector, handle.getSelector());
        assertSame(listener, handle.getListener());
    }
}
