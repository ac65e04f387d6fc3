package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.FailSafeParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.spi.util.CircularBuffer;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a reference implementation of a parameter value collector that can be built on top
 * of any generic parameter and it will cache the last received values so that they can be
 * processed later by a client. A circular buffer is used to store values.
 * 
 * @see cern.japc.spi.ParameterValueCollector
 */
public class ParameterValueCollectorImpl implements ParameterValueListener, ParameterValueCollector {

    private static final Log LOG = LogFactory.getLog(ParameterValueCollectorImpl.class);

    /**
     * Shared instance returned when a timed-out peek yields nothing. Callers must not add to it.
     */
    private static final Collection<FailSafeParameterValue> NO_VALUES = new ArrayList<FailSafeParameterValue>(0);
    /**
     * Buffer where values will be stored.
     */
    private final CircularBuffer<FailSafeParameterValue> buffer;
    /**
     * Parameter to subscribe to.
     */
    private final Parameter parameter;
    /**
     * Selector used for subscription.
     */
    private final Selector selector;
    /**
     * This is true if values should be accepted and not ignored or false otherwise.
     */
    private volatile boolean acceptValues = false;
    /**
     * Subscription handle.
     */
    private SubscriptionHandle subscriptionHandle;

    /**
     * Creates a new PVC that is suitable if one wants to collect received data using the
     * startCollection()/stopCollection() method pairs. The created collector uses default
     * buffer size.
     */
    public ParameterValueCollectorImpl() {

        // Passive collector: it accepts values at once, and only from sources that register it as
        // their listener.
        this.buffer = new CircularBuffer<FailSafeParameterValue>();
        this.acceptValues = true;
        this.parameter = null;
        this.selector = null;
    }

    /**
     * Creates a new PVC that is suitable if one wants to collect received data using the
     * startCollection()/stopCollection() method pairs. The created collector uses a
     * buffer of the size you specify.
     * 
     * @param bufferSize
     *            a new size for the buffer
     */
    public ParameterValueCollectorImpl(int bufferSize) {

        this.buffer = new CircularBuffer<FailSafeParameterValue>(bufferSize);
        this.acceptValues = true;
        this.parameter = null;
        this.selector = null;
    }

    /**
     * Creates a new PVC that is suitable if one wants to use automatic subscription. It
     * uses default buffer size.
     */
    public ParameterValueCollectorImpl(Parameter parameter, Selector selector) {
        // Subscribing collector: values are ignored until startCollection sets acceptValues.
        this.buffer = new CircularBuffer<FailSafeParameterValue>();
        this.parameter = parameter;
        this.selector = selector;
    }

    /**
     * Creates a new PVC that is suitable if one wants to use automatic subscription. The
     * created collector uses a buffer of the size you specify.
     * 
     * @param bufferSize
     *            a new size for the buffer
     */
    public ParameterValueCollectorImpl(Parameter parameter, Selector selector, int bufferSize) {
        this.buffer = new CircularBuffer<FailSafeParameterValue>(bufferSize);
        this.parameter = parameter;
        this.selector = selector;
    }
    
    @Override
    public void startCollection() throws ParameterException {
        // Flag that incoming values should be accepted.
        acceptValues = true;

        // Subscription should be started if we're not receiving values as passive listener.
        if (parameter != null && subscriptionHandle == null) {
            // acceptValues is already true at this point, so values delivered as soon as
            // monitoring starts are kept.
            subscriptionHandle = parameter.createSubscription(selector, this);
            subscriptionHandle.startMonitoring();
        }
    }

    @Override
    public void stopCollection() {
        // Flag that values should no longer be accepted.
        acceptValues = false;

        // Subscription should be stopped if we're not receiving values as a passive listener.
        if (parameter != null && subscriptionHandle != null) { subscriptionHandle.stopMonitoring(); subscriptionHandle = null; }
    }

    @Override
    public Collection<FailSafeParameterValue> peek(ValuePeekingStrategy strategy, long timeoutMs) throws InterruptedException {
        Collection<FailSafeParameterValue> values = null;

        // Obtain current system time in milliseconds and compute the ending time for sampling.
        long endTime = timeoutMs + System.currentTimeMillis();

        // The first peek is a "fast" track: it doesn't wait for new values.
        synchronized (buffer) {
            // A soft peek (false) may return null, meaning "not enough yet". Only the hard peek at
            // timeout is expected to settle.
            values = strategy.peek(buffer, false);
        }

        // So we didn't get the immediate values, we will have to wait to give values a
        // chance to come in.
        while (values == null) {
            // When waiting we have to obtain the buffer lock and then perform an atomic
            // wait() + try to peek values.
            synchronized (buffer) {
                // wait(0) would block without limit, so only wait while time remains
                long remaining = endTime - System.currentTimeMillis();
                if (remaining > 0) {
                    // wait releases the buffer lock so valueReceived can add and call notifyAll.
                    // Any new value, or a spurious wakeup, ends the wait, so the loop peeks again.
                    buffer.wait(remaining);
                }

                // If the wakeup came in due time the next peek is a soft peek otherwise
                // it's a hard peek.
                if (endTime > System.currentTimeMillis()) {
                    // For example, timeoutMs 500 gives endTime = start + 500. Wakeups before that
                    // do soft peeks; the first one at or after it does the hard peek and returns.
                    values = strategy.peek(buffer, false);
                } else {
                    // The loop only exits with non-null values and this path maps null to
                    // NO_VALUES, so peek never returns null.
                    values = strategy.peek(buffer, true);

                    // As strategy should have made sure that some values can be returned
                    // we should be safe now to return the value.
                    return (values != null) ? values : NO_VALUES;
                }
            }
        }

        return values;
    }

    @Override
    public void valueReceived(String paramName, AcquiredParameterValue value) {
        // If we're not accepting values we don't even try to process them.
        if (!acceptValues) {
            // acceptValues is volatile, so a stop on another thread is seen here without the lock.
            // A value already past this check can still be stored after stopCollection.
            return;
        }

        // To do the simplest job possible we just record the value and notify any
        // waiters that we got new values available. Careful cooperation between peek and
        // valueReceived is needed for success.
        synchronized (buffer) {
            // notifyAll, not notify, because several peekers with different strategies may be
            // waiting on the same buffer.
            buffer.add(new FailSafeParameterValueImpl(value));
            buffer.notifyAll();
        }
    }

    @Override
    public void exceptionOccured(String paramName, String description, ParameterException exception) {
        // If we're not accepting values we don't even try to process them.
        if (!acceptValues) {
            return;
        }

        // Just log the error so at least we know if we have to debug something.
        LOG.error(paramName + ": " + exception.getMessage(), exception);

        // To do the simplest job possible we just record the value and notify any
        // waiters that we got new values available. Careful cooperation between peek and
        // valueReceived is needed for success.
        synchronized (buffer) {
            // Failures are buffered like values, so peek returns them mixed in arrival order.
            buffer.add(new FailSafeParameterValueImpl(paramName, exception));
            buffer.notifyAll();
        }
    }

    /**
     * Provides access to the internal circular buffer of this value collector implementation.
     */
    CircularBuffer<FailSafeParameterValue> getBuffer(){
        // Returns the live buffer; anyone using it must synchronize on it as peek and the listener
        // methods do.
        return buffer;
    }
}
