/*
 * Creates two separate Parameter objects for the same name and two equal but distinct selectors,
 * and subscribes a RecordingListener through each. DeviceStore's subscription count shows they
 * share a single device subscription. The second listener is expected to get the last value as an
 * immediate update before startMonitoring returns, and from then on to hear the same cycles as the
 * first. The shared subscription stays alive until both handles have stopped.
 */
package cern.japc.spi.subscription;

import cern.japc.AcquiredParameterValue;
import cern.japc.Parameter;
import cern.japc.SubscriptionHandle;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.RecordingListener;
import cern.japc.spi.SelectorImpl;

import org.junit.jupiter.api.Test;

import stubs.device.DeviceStore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Listeners on one parameter and selector share one device subscription. */
class SubscriptionFilterTest {

    @Test
    void listenersShareOneSubscription() throws Exception {
        // The cycle length is set before the first subscription is made.
        DeviceStore.setCycleLength(40);
        String name = "SHAREDDEV/Shared";
        SelectorImpl selector = new SelectorImpl("CPS.USER.SHARED");
        DeviceStore device = DeviceStore.getInstance();
        Parameter first = ParameterFactory.newInstance().newParameter(new ParameterUrlImpl(name));
        // A distinct parameter object, and below a distinct selector object with the same id, so
        // sharing cannot rest on object identity.
        Parameter second = ParameterFactory.newInstance().newParameter(new ParameterUrlImpl(name));
        first.setValue(selector, ParameterValueFactory.newParameterValue(10));

        RecordingListener listener1 = new RecordingListener();
        SubscriptionHandle handle1 = first.createSubscription(selector, listener1);
        handle1.startMonitoring();
        // The first value is discarded and the second is kept as the latest stamp the first
        // listener saw.
        listener1.nextValue();
        AcquiredParameterValue lastOfFirst = listener1.nextValue();
        assertEquals(1, device.getSubscriptionCount(name));

        RecordingListener listener2 = new RecordingListener();
        SubscriptionHandle handle2 = second.createSubscription(new SelectorImpl("CPS.USER.SHARED"), listener2);
        handle2.startMonitoring();
        assertEquals(1, device.getSubscriptionCount(name));
        // the joiner got the last value before startMonitoring returned
        AcquiredParameterValue joined = assertInstanceOf(AcquiredParameterValue.class, listener2.received.poll());
        assertTrue(joined.getHeader().isImmediateUpdate());
        assertTrue(joined.getHeader().getCycleStamp() >= lastOfFirst.getHeader().getCycleStamp());

        // from now on both hear the same cycles
        long cycleStamp = listener2.nextValue().getHeader().getCycleStamp();
        // The first listener may still have values of earlier cycles queued. It is drained until
        // it reaches the second listener's stamp, giving up after 50 values.
        for (int cycles = 0; listener1.nextValue().getHeader().getCycleStamp() != cycleStamp; cycles++) {
            assertTrue(cycles < 50, "the first listener hears the same cycle"); // values of its earlier cycles
        }

        // Stopping one handle leaves the shared device subscription in place for the other.
        handle1.stopMonitoring();
        assertEquals(1, device.getSubscriptionCount(name));
        // Clearing and then waiting for a fresh value shows the second listener keeps receiving
        // after the first has stopped.
        listener2.received.clear();
        listener2.nextValue();
        handle2.stopMonitoring();
        assertEquals(0, device.getSubscriptionCount(name));
    }
}
