/*
 * Checks that ThreadedParameterValueListener passes each value and each exception on to the
 * listener it wraps, on executor threads rather than the caller's. When its executor rejects an
 * update under the abort strategy, the update is dropped quietly: the callback returns and the
 * wrapped listener never hears of it. The second test borrows the full executor and the release
 * helper from JapcExecutorTest.
 */
package cern.japc.spi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.spi.AcquiredParameterValueImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ThreadedParameterValueListenerTest {

    @Test
    void valuesAndExceptionsReachTheWrappedListenerOnPoolThreads() throws Exception {
        List<Object> received = new CopyOnWriteArrayList<Object>();
        List<String> threads = new CopyOnWriteArrayList<String>();
        // One count per callback, so the wait ends only after both calls have reached the wrapped
        // listener.
        CountDownLatch done = new CountDownLatch(2);
        ParameterValueListener wrapped = new ParameterValueListener() {
            public void valueReceived(String parameterName, AcquiredParameterValue value) {
                threads.add(Thread.currentThread().getName());
                received.add(value);
                done.countDown();
            }

            public void exceptionOccured(String parameterName, String description, ParameterException exception) {
                threads.add(Thread.currentThread().getName());
                received.add(description);
                received.add(exception);
                done.countDown();
            }
        };
        ThreadedParameterValueListener listener = new ThreadedParameterValueListener(wrapped);
        AcquiredParameterValue value = new AcquiredParameterValueImpl("dev/prop", null);
        ParameterException failure = new ParameterException("no device");

        listener.valueReceived("dev/prop", value);
        listener.exceptionOccured("dev/prop", "failed", failure);

        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertTrue(received.contains(value));
        assertTrue(received.contains(failure) && received.contains("failed"));
        // The thread names show that the calls ran on executor threads, not on the test thread.
        for (String name : threads) {
            assertTrue(name.startsWith("JapcExecutor-thread-"), name);
        }
    }

    @Test
    void abortedUpdatesAreDiscardedWithoutReachingTheProvider() throws Exception {
        JapcExecutor executor = JapcExecutorTest.fullExecutor(JapcExecutor.BS_ABORT);
        List<String> received = new CopyOnWriteArrayList<String>();
        ParameterValueListener wrapped = new ParameterValueListener() {
            public void valueReceived(String parameterName, AcquiredParameterValue value) {
                received.add(parameterName);
            }

            public void exceptionOccured(String parameterName, String description, ParameterException exception) {
                received.add(parameterName);
            }
        };
        // The executor is already full under abort, so both following callbacks are rejected.
        ThreadedParameterValueListener listener = new ThreadedParameterValueListener(executor, wrapped);

        listener.valueReceived("dev/lost", null);
        // Neither call throws, although this executor rejects new tasks under abort.
        listener.exceptionOccured("dev/lost", "failed", null);

        // Runs everything still queued first, so an empty list proves the two updates were dropped
        // rather than delayed.
        JapcExecutorTest.release(executor);
        assertEquals(List.of(), received);
    }
}
