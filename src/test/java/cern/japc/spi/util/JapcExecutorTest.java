/*
 * Checks how JapcExecutor treats a new task when its single thread is busy and its one-slot queue
 * is full, under the abort, discard and wait strategies. It also checks that strategy, pool size
 * and queue size come from system properties. fullExecutor builds that full state and release
 * empties it. Both share the static gate and ran list, so each release must follow the
 * fullExecutor call that set gate. ThreadedParameterValueListenerTest reuses both helpers.
 */
package cern.japc.spi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class JapcExecutorTest {

    /**
     * Names of the tasks that ran, in run order. Copy-on-write because the pool thread adds while
     * the test thread reads.
     */
    private static final List<String> ran = new CopyOnWriteArrayList<String>();

    /**
     * Latch that keeps the pool thread busy. Each fullExecutor call replaces it and release opens
     * it.
     */
    private static CountDownLatch gate;

    private static JapcExecutor executor(String strategy) {
        // The constructor reads these properties, so they are set just before it. The finally
        // clears them so later constructions see the defaults again.
        System.setProperty(JapcExecutor.SYSPROP_MAXTHREADS, "1");
        System.setProperty(JapcExecutor.SYSPROP_BUFSIZE, "1");
        System.setProperty(JapcExecutor.SYSPROP_BLOCKSTRAT, strategy);
        try {
            return new JapcExecutor();
        } finally {
            System.clearProperty(JapcExecutor.SYSPROP_MAXTHREADS);
            System.clearProperty(JapcExecutor.SYSPROP_BUFSIZE);
            System.clearProperty(JapcExecutor.SYSPROP_BLOCKSTRAT);
        }
    }

    /** An executor of one thread, held busy, whose one-task queue holds task "a". */
    static JapcExecutor fullExecutor(String strategy) {
        ran.clear();
        gate = new CountDownLatch(1);
        // A local copy, so the blocking task keeps waiting on its own latch even if another
        // fullExecutor call replaces the static one.
        CountDownLatch gateAtThread = gate;
        JapcExecutor executor = executor(strategy);
        executor.execute(() -> {
            try {
                // Bounded wait, so the thread frees itself after five seconds if release is never
                // called.
                gateAtThread.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        executor.execute(task("a"));
        return executor;
    }

    /** Opens the busy thread and waits until every task queued so far has run. */
    static void release(JapcExecutor executor) throws InterruptedException {
        gate.countDown();
        // Polls at most 100 times 10 ms, about one second, for the queue to drain.
        for (int i = 0; i < 100 && executor.getBufferSize() > 0; i++) {
            Thread.sleep(10);
        }
        CountDownLatch flushed = new CountDownLatch(1);
        // With one thread, this task runs only after every task queued before it, so its countdown
        // shows that those have finished.
        executor.execute(flushed::countDown);
        assertTrue(flushed.await(2, TimeUnit.SECONDS));
    }

    private static Runnable task(String name) {
        return () -> ran.add(name);
    }

    @Test
    void strategyAndPoolSizeAreReadFromSystemProperties() {
        assertEquals(JapcExecutor.BS_ABORT, executor("ABORT").getBlockedExcecutionStrategy());
        assertEquals(JapcExecutor.BS_DISCARD, executor("discard").getBlockedExcecutionStrategy());
        // An unknown strategy name falls back to wait, and both sizes match the properties set in
        // executor.
        JapcExecutor unknown = executor("bogus");
        assertEquals(JapcExecutor.BS_WAIT, unknown.getBlockedExcecutionStrategy());
        assertEquals(1, unknown.getMaximumPoolSize());
        assertEquals(1, unknown.getRequestBufferMaxSize());
    }

    @Test
    void abortRethrowsTheRejection() throws Exception {
        JapcExecutor executor = fullExecutor(JapcExecutor.BS_ABORT);
        assertThrows(RejectedExecutionException.class, () -> executor.execute(task("b")));
        release(executor);
        assertEquals(List.of("a"), ran);
    }

    @Test
    void discardDropsTheOldestQueuedTask() throws Exception {
        JapcExecutor executor = fullExecutor(JapcExecutor.BS_DISCARD);
        executor.execute(task("b"));
        release(executor);
        assertEquals(List.of("b"), ran);
    }

    @Test
    void waitBlocksTheCallerUntilTheQueueHasRoom() throws Exception {
        JapcExecutor executor = fullExecutor(JapcExecutor.BS_WAIT);
        // Calls execute on its own thread, because under wait the call blocks until the queue has
        // room.
        Thread caller = new Thread(() -> executor.execute(task("b")));
        caller.start();
        caller.join(250);
        // Still alive after 250 ms means the call is blocked on the full queue.
        assertTrue(caller.isAlive());
        release(executor);
        caller.join(2000);
        assertFalse(caller.isAlive());
        // The second release waits until "b", queued after the first release, has run.
        release(executor);
        assertEquals(List.of("a", "b"), ran);
    }
}
