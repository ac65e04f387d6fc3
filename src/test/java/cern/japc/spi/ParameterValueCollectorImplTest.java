/*
 * Checks ParameterValueCollectorImpl, which buffers received values and failures as
 * FailSafeParameterValue entries and hands them out through peek, given a strategy and a timeout
 * in milliseconds. LastValuePeekingStrategy is used throughout, and every non-empty peek here
 * yields a single entry. A bounded buffer overwrites its oldest slot when full. A collector built
 * around a parameter keeps values only between startCollection and stopCollection, subscribing to
 * the parameter for that span.
 */
package cern.japc.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.japc.AcquiredParameterValue;
import cern.japc.FailSafeParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.SubscriptionHandle;
import cern.japc.SubscriptionProblemException;
import cern.japc.ValueStatus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ParameterValueCollectorImplTest {

    private final LastValuePeekingStrategy last = new LastValuePeekingStrategy();

    /**
     * Only the cycle stamp varies; the tests identify values by it.
     */
    private static AcquiredParameterValue value(long cycleStamp) {
        return new AcquiredParameterValueImpl("dev/prop", null, 1, cycleStamp, null);
    }

    /**
     * Fails unless exactly one value was peeked, then returns its cycle stamp.
     */
    private static long cycleOf(Collection<FailSafeParameterValue> peeked) {
        assertEquals(1, peeked.size());
        return peeked.iterator().next().getHeader().getCycleStamp();
    }

    @Test
    void collectedValuesAndFailuresArePeekedAfterTheTimeout() throws Exception {
        ParameterValueCollectorImpl collector = new ParameterValueCollectorImpl();
        collector.valueReceived("dev/prop", value(7));
        Collection<FailSafeParameterValue> peeked = collector.peek(last, 20);
        assertEquals(7, cycleOf(peeked));
        assertNull(peeked.iterator().next().getException());

        ParameterException lost = new SubscriptionProblemException("lost");
        // A failure is buffered too and, as the latest entry, is what the last-value strategy now
        // returns, with COM_ERROR status and the original exception.
        collector.exceptionOccured("dev/prop", "lost", lost);
        FailSafeParameterValue failure = collector.peek(last, 20).iterator().next();
        assertSame(lost, failure.getException());
        assertEquals(ValueStatus.COM_ERROR, failure.getStatus());
        assertEquals("dev/prop", failure.getParameterName());
    }

    @Test
    void peekWaitsOutTheTimeoutAndSeesValuesArrivingMeanwhile() throws Exception {
        ParameterValueCollectorImpl collector = new ParameterValueCollectorImpl();
        // Nothing has been received, so the 30 ms peek returns an empty collection, not null.
        Collection<FailSafeParameterValue> none = collector.peek(last, 30);
        assertTrue(none.isEmpty());

        // Delivers cycle 3 after 50 ms, well inside the 300 ms peek below.
        Thread provider = new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            collector.valueReceived("dev/prop", value(3));
        });
        long start = System.currentTimeMillis();
        provider.start();
        assertEquals(3, cycleOf(collector.peek(last, 300)));
        // The peek returned only after its full timeout, even though the value came at about 50
        // ms; 290 leaves room for timer granularity.
        assertTrue(System.currentTimeMillis() - start >= 290, "a soft peek of this strategy never settles");
        // The join is bounded so a stuck thread cannot hang the test.
        provider.join(1000);
    }

    @Test
    void oldestValuesAreDroppedPastCapacity() throws Exception {
        ParameterValueCollectorImpl collector = new ParameterValueCollectorImpl(3);
        for (long cycle = 1; cycle <= 4; cycle++) {
            collector.valueReceived("dev/prop", value(cycle));
        }
        List<Long> stored = new ArrayList<Long>();
        for (FailSafeParameterValue v : collector.getBuffer()) {
            stored.add(v.getHeader().getCycleStamp());
        }
        // Cycle 4 replaced cycle 1 in the first slot: the buffer is circular, and getBuffer
        // returns slot order, not arrival order.
        assertEquals(List.of(4L, 2L, 3L), stored);
        // Peek still reports 4 although it sits in the first slot; a timeout of 0 returns at once.
        assertEquals(4, cycleOf(collector.peek(last, 0)));
    }

    @Test
    void subscribingCollectorKeepsValuesOnlyWhileCollecting() throws Exception {
        // Minimal doubles: the collector only creates a subscription and starts/stops it.
        AtomicBoolean monitoring = new AtomicBoolean();
        AtomicInteger subscriptions = new AtomicInteger();
        Object[] listener = new Object[1];
        // isMonitoring reports the flag; every other call sets the flag to whether the call was
        // startMonitoring, so stopMonitoring clears it.
        SubscriptionHandle sh = (SubscriptionHandle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SubscriptionHandle.class}, (p, m, a) -> {
                    if (m.getName().equals("isMonitoring")) {
                        return monitoring.get();
                    }
                    monitoring.set(m.getName().equals("startMonitoring"));
                    return null;
                });
        // Every call on this parameter is counted as a subscription, and its second argument is
        // kept as the listener.
        Parameter parameter = (Parameter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Parameter.class}, (p, m, a) -> {
                    subscriptions.incrementAndGet();
                    listener[0] = a[1];
                    return sh;
                });
        ParameterValueCollectorImpl collector = new ParameterValueCollectorImpl(parameter, null);

        // Before startCollection, a received value is dropped.
        collector.valueReceived("dev/prop", value(1));
        assertTrue(collector.peek(last, 0).isEmpty());

        collector.startCollection();
        // A second start while already collecting creates no further subscription.
        collector.startCollection();
        assertEquals(1, subscriptions.get());
        // The collector registers itself as the subscription's listener.
        assertSame(collector, listener[0]);
        assertTrue(monitoring.get());
        collector.valueReceived("dev/prop", value(2));

        collector.stopCollection();
        assertFalse(monitoring.get());
        // After stopCollection, cycle 3 is dropped, while cycle 2, received during collection,
        // remains.
        collector.valueReceived("dev/prop", value(3));
        assertEquals(2, cycleOf(collector.peek(last, 0)));

        collector.startCollection();
        assertTrue(monitoring.get(), "a restarted collection monitors again");
        // The restart subscribed again instead of reusing the stopped handle.
        assertEquals(2, subscriptions.get());
    }
}
