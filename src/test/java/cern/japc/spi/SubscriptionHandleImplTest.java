/*
 * Exercises the subscription handles that Parameter.createSubscription makes on device parameters,
 * with the device store's cycle length set to 40 once for the class. Each test sets a value on the
 * shared selector with parameterSetTo and subscribes a RecordingListener. It then drives the
 * handle through startMonitoring, peekValue and stopMonitoring, reading deliveries from the
 * listener's queue with its 2 s waits. The tests cover push delivery on every cycle, pull mode via
 * setDataDeliveryMode(20) where cycle values are kept for peeking, PULL selectors that poll with
 * gets, a descriptor without monitoring support, and a decorator forwarding to a handle.
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.NoValueException;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.SimpleParameterValue;
import cern.japc.SubscriptionHandle;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.provider.CustomizableDescriptorProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.device.DeviceStore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Subscribe to a parameter. */
class SubscriptionHandleImplTest {

    /**
     * Used to set, subscribe and compare headers in every test; the PULL selectors below must
     * reduce to this same selector in the handle and in delivered headers.
     */
    private static final SelectorImpl SELECTOR = new SelectorImpl("CPS.USER.SUBSCRIBED");

    /**
     * Runs once before any test, since every test counts cycles or waits for them within fixed
     * times.
     */
    @BeforeAll
    static void shortCycles() {
        DeviceStore.setCycleLength(40);
    }

    /**
     * Creates the parameter through the default factory and sets the value on the shared selector
     * before returning it, so a subscription made afterwards starts from a known int.
     */
    private static Parameter parameterSetTo(String name, int value) throws ParameterException {
        Parameter parameter = ParameterFactory.newInstance().newParameter(new ParameterUrlImpl(name));
        parameter.setValue(SELECTOR, ParameterValueFactory.newParameterValue(value));
        return parameter;
    }

    /**
     * Assumes the acquired value wraps a SimpleParameterValue; any other value type fails here
     * with a ClassCastException.
     */
    private static int intOf(AcquiredParameterValue value) {
        return ((SimpleParameterValue) value.getValue()).getInt();
    }

    @Test
    void pushDeliversEveryCycleUntilStopped() throws Exception {
        Parameter parameter = parameterSetTo("SUBSCRIBEDDEV/Push", 1);
        RecordingListener listener = new RecordingListener();
        SubscriptionHandle handle = parameter.createSubscription(SELECTOR, listener);
        // Creating the subscription alone must deliver nothing; peek is used instead of next so
        // the check does not wait.
        assertNull(listener.received.peek(), "nothing before the start");
        handle.startMonitoring();
        assertTrue(handle.isMonitoring());

        // The first delivery after start is flagged both first and immediate; the deliveries after
        // it come from cycles.
        AcquiredParameterValue first = listener.nextValue();
        assertTrue(first.getHeader().isFirstUpdate() && first.getHeader().isImmediateUpdate());
        AcquiredParameterValue cycle1 = listener.nextValue();
        AcquiredParameterValue cycle2 = listener.nextValue();
        assertFalse(cycle1.getHeader().isFirstUpdate());
        // Cycle stamps must grow from one cycle's delivery to the next.
        assertTrue(cycle2.getHeader().getCycleStamp() > cycle1.getHeader().getCycleStamp());
        assertEquals(1, intOf(cycle2));
        // In push mode peekValue(0) returns the latest value, still 1 here.
        assertEquals(1, intOf(handle.peekValue(0)), "push peeks the last value");

        parameter.setValue(SELECTOR, ParameterValueFactory.newParameterValue(2));
        // Each nextValue call waits up to 2 s; the loop drains deliveries until one reads 2,
        // failing once 50 have gone by without it.
        for (int cycles = 0; intOf(listener.nextValue()) != 2; cycles++) {
            assertTrue(cycles < 50, "the set is seen in a later cycle"); // values of cycles played before the set
        }
        handle.stopMonitoring();
        assertFalse(handle.isMonitoring());
        // Clearing after the stop drops deliveries made before it, so only something delivered
        // during the sleep can fail the last check.
        listener.received.clear();
        Thread.sleep(150);
        assertNull(listener.received.peek(), "nothing after the stop");
    }

    @Test
    void pullKeepsValuesToPeekByCycleStamp() throws Exception {
        Parameter parameter = parameterSetTo("SUBSCRIBEDDEV/Pull", 3);
        RecordingListener listener = new RecordingListener();
        SubscriptionHandle handle = parameter.createSubscription(SELECTOR, listener);
        // Mode 20 keeps regular cycle values in the handle instead of pushing them to the
        // listener; the getter must return the same number.
        handle.setDataDeliveryMode(20);
        assertEquals(20, handle.getDataDeliveryMode());
        handle.startMonitoring();
        // only the immediate first update reaches the listener
        assertTrue(listener.nextValue().getHeader().isImmediateUpdate());

        // Right after start, the peek can still return the immediate first update; it is retried
        // every 10 ms for up to 2000 ms until a cycle's value replaces it.
        AcquiredParameterValue latest = handle.peekValue(0);
        long deadline = System.currentTimeMillis() + 2000;
        while (latest.getHeader().isFirstUpdate() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            latest = handle.peekValue(0);
        }
        long cycleStamp = latest.getHeader().getCycleStamp();
        // Peeking with the exact cycle stamp of the latest value returns that same object.
        assertSame(latest, handle.peekValue(cycleStamp));
        assertEquals(3, intOf(latest));
        assertNull(listener.received.peek(), "regular values are kept, not pushed");

        // a cycle that never comes: the thread's wait budget is spent, then NoValueException
        CumulativeWait budget = CumulativeWait.setThreadTimeToWait(100);
        try {
            long start = System.currentTimeMillis();
            // Cycle stamp 1 never occurs, so the peek waits, uses up the 100 budget set on this
            // thread and throws NoValueException.
            assertThrows(NoValueException.class, () -> handle.peekValue(1L));
            assertTrue(budget.remainingTimeToWait() <= 0);
            assertTrue(System.currentTimeMillis() - start < 1000);
            // With the budget spent, stamp 2 fails at once; both calls together must finish within
            // one second.
            assertThrows(NoValueException.class, () -> handle.peekValue(2L), "a spent budget waits no more");
            assertTrue(System.currentTimeMillis() - start < 1000);
        } finally {
            // The budget belongs to the thread, so it is cleared in finally to keep it from
            // reaching later tests that run on the same thread.
            CumulativeWait.cleanThreadTimeToWait();
        }
        handle.stopMonitoring();
    }

    @Test
    void pullSelectorPollsWithGets() throws Exception {
        Parameter parameter = parameterSetTo("SUBSCRIBEDDEV/Polled", 4);
        RecordingListener listener = new RecordingListener();
        // PULL.30@ asks for polling with gets every 30; the handle reports the selector without
        // that prefix.
        SubscriptionHandle handle = parameter.createSubscription(new SelectorImpl("PULL.30@CPS.USER.SUBSCRIBED"), listener);
        assertEquals(SELECTOR, handle.getSelector());
        handle.startMonitoring();
        // Two deliveries, each carrying the set value 4 and a header with the plain selector.
        for (int i = 0; i < 2; i++) {
            AcquiredParameterValue value = listener.nextValue();
            assertEquals(4, intOf(value));
            assertEquals(SELECTOR, value.getHeader().getSelector());
        }
        handle.stopMonitoring();

        // PULL without a period is refused at startMonitoring, and the handle stays off.
        SubscriptionHandle noPeriod = parameter.createSubscription(new SelectorImpl("PULL@CPS.USER.SUBSCRIBED"), listener);
        assertThrows(ParameterException.class, noPeriod::startMonitoring);
        assertFalse(noPeriod.isMonitoring());
    }

    @Test
    void nonMonitorableParameterFailsAtStart() throws Exception {
        // Readable and writable are set, but monitoring is not, and the descriptor is registered
        // under the name used next.
        SimpleParameterDescriptorImpl descriptor = new SimpleParameterDescriptorImpl();
        descriptor.setReadable(true);
        descriptor.setWritable(true);
        CustomizableDescriptorProvider.addParameterDescriptor("SUBSCRIBEDDEV/NotMonitorable", descriptor);
        Parameter parameter = parameterSetTo("SUBSCRIBEDDEV/NotMonitorable", 5);

        SubscriptionHandle handle = parameter.createSubscription(SELECTOR, new RecordingListener());
        // Creating the subscription succeeds; the refusal comes at startMonitoring, with the
        // parameter name in the message.
        ParameterException thrown = assertThrows(ParameterException.class, handle::startMonitoring);
        assertEquals("Monitoring is not supported by the parameter SUBSCRIBEDDEV/NotMonitorable", thrown.getMessage());
        assertFalse(handle.isMonitoring());
        // The refused start leaves no subscription in the device store for that name.
        assertEquals(0, DeviceStore.getInstance().getSubscriptionCount("SUBSCRIBEDDEV/NotMonitorable"));
    }

    @Test
    void decoratorForwardsToTheHandle() throws Exception {
        Parameter parameter = parameterSetTo("SUBSCRIBEDDEV/Decorated", 6);
        RecordingListener listener = new RecordingListener();
        SubscriptionHandle handle = parameter.createSubscription(SELECTOR, listener);
        // Every getter on the decorator must return the handle's own objects, and its setters and
        // start/stop must act on the handle.
        SubscriptionHandleDecorator decorator = new SubscriptionHandleDecorator(handle);

        assertSame(handle.getParameter(), decorator.getParameter());
        assertSame(SELECTOR, decorator.getSelector());
        assertSame(listener, decorator.getListener());
        decorator.setDataDeliveryMode(20);
        assertEquals(20, handle.getDataDeliveryMode());
        assertEquals(20, decorator.getDataDeliveryMode());
        decorator.startMonitoring();
        assertTrue(handle.isMonitoring() && decorator.isMonitoring());
        assertEquals(6, intOf(decorator.peekValue(0)));
        assertTrue(listener.nextValue().getHeader().isImmediateUpdate());
        decorator.stopMonitoring();
        assertFalse(handle.isMonitoring());
    }
}
