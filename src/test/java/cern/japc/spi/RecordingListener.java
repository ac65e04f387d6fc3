package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Test listener: queues what it hears (values, exceptions, or a marker for a null value) and the
 * thread it heard it on.
 */
public class RecordingListener implements ParameterValueListener {

    /** Stands for a null value, which a queue cannot hold. */
    public static final Object NULL_VALUE = new Object();

    public final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

    public volatile Thread lastThread;

    public void valueReceived(String parameterName, AcquiredParameterValue value) {
        lastThread = Thread.currentThread();
        received.add(value == null ? NULL_VALUE : value);
    }

    public void exceptionOccured(String parameterName, String description, ParameterException exception) {
        lastThread = Thread.currentThread();
        received.add(exception);
    }

    /** The next thing heard, waiting at most 2 s for it. */
    public Object next() throws InterruptedException {
        Object next = received.poll(2, TimeUnit.SECONDS);
        assertNotNull(next, "nothing received");
        return next;
    }

    /** The next value heard, waiting at most 2 s for it. */
    public AcquiredParameterValue nextValue() throws InterruptedException {
        return (AcquiredParameterValue) next();
    }
}
