/*
 * Base for subscription sources that hold their listener only through a weak reference and stop
 * themselves once it has been collected. A caller must initialize the source with a listener
 * before startSubscription, otherwise that call throws IllegalStateException. Start and stop
 * toggle a monitoring flag under the object lock and then run the subclass hooks outside the lock,
 * so repeated calls are ignored. The source is itself a ParameterValueListener: callbacks it
 * receives and subclass notifications are forwarded to the weak listener, and the first lookup
 * that finds it cleared drops the reference and stops the subscription.
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;

import java.lang.ref.WeakReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A weak source of subscription events. It holds its listener through a weak reference. Whenever a subscription source loses its listener it stops the
 * subscription.
 */
public abstract class AbstractWeakSubscriptionSource implements SubscriptionSource, ParameterValueListener {
    
    private static Log LOGGER = LogFactory.getLog(AbstractWeakSubscriptionSource.class);
    
    private static final String NOT_INITIALIZED_MSG = "This source hasn't been initialized";
    
    private static final String ALREADY_INITIALIZED_MSG = "This source has already been initialized";
    
    /**
     * Null means not yet initialized or the listener was collected; after a collection,
     * initializeSubscriptionSource accepts a new listener.
     */
    private WeakReference<ParameterValueListener> weakSubscriptionListener;
    
    /**
     * Guarded by this object's lock; it is set before the start hook runs, so a second concurrent
     * start returns early instead of starting twice.
     */
    private boolean monitoring;
    
    protected final Selector selector;
    
    public AbstractWeakSubscriptionSource(Selector selector) {
        this.selector = selector;
    }
    
    public void valueReceived(String parameterName, AcquiredParameterValue value) {
        notifyValueReceived(parameterName, value);
    }
    
    public void exceptionOccured(String parameterName, String description, ParameterException exception) {
        notifyExceptionOccured(parameterName, description, exception);
    }
    
    public Selector getSelector() {
        return selector;
    }
    
    public final void startSubscription() throws ParameterException {
        synchronized (this) {
            if (weakSubscriptionListener == null) {
                throw new IllegalStateException(NOT_INITIALIZED_MSG);
            }
            else if (monitoring) {
                return;
            }
            monitoring = true;
        }
        
        // Running the hook outside the lock means stop calls and listener lookups are not blocked
        // while it runs.
        try {
            startSubscriptionImpl();
        }
        catch (ParameterException pe) {
            // something went wrong, mark the source as not monitoring
            synchronized (this) {
                // Resetting the flag lets a later startSubscription retry; without it the source
                // would claim to be monitoring and ignore every further start.
                monitoring = false;
            }
            throw pe;
        }
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Started subscription on " + selector);
        }
        
    }
    
    public final void stopSubscription() {
        synchronized (this) {
            if (!monitoring) {
                return;
            }
            // Clearing the flag first makes any further stop, including one triggered by
            // retrieveListener, return early, so stopSubscriptionImpl runs once per successful
            // start.
            monitoring = false;
        }
        
        stopSubscriptionImpl();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Stopped subscription");
        }
    }
    
    protected abstract void startSubscriptionImpl() throws ParameterException;
    
    protected abstract void stopSubscriptionImpl();
    
    public final void initializeSubscriptionSource(
            ParameterValueListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The subscriptionListener cannot be null");
        }
        else if (weakSubscriptionListener != null) {
            throw new IllegalStateException(ALREADY_INITIALIZED_MSG);
        }
        else {
            // The weak reference does not keep the listener alive; once nothing else refers to it,
            // the next notification or isConnected call stops the subscription.
            weakSubscriptionListener = new WeakReference<ParameterValueListener>(listener);
        }
    }
    
    protected final boolean isConnected() {
        // Calling this also triggers the stop when the listener has been collected.
        return retrieveListener() != null;
    }
    
    protected final void notifyExceptionOccured(String parameterName, String message, ParameterException e) {
        ParameterValueListener listener = retrieveListener();
        if (listener != null) {
            listener.exceptionOccured(parameterName, message, e);
        }
    }
    
    protected final void notifyValueReceived(String parameterName, AcquiredParameterValue acquiredParameterValue) {
        ParameterValueListener listener = retrieveListener();
        if (listener != null) {
            listener.valueReceived(parameterName, acquiredParameterValue);
        }
    }
    
    private final ParameterValueListener retrieveListener() {
        ParameterValueListener listener = null;
        synchronized (this) {
            if (weakSubscriptionListener == null) {
                return null;
            }
            else {
                listener = weakSubscriptionListener.get();
                if (listener == null) {
                    // Dropping the cleared reference makes later lookups return null at once,
                    // without logging or stopping again.
                    weakSubscriptionListener = null;
                }
            }
        }
        if (listener == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("WeakListener is null, stopping the subscription");
            }
            // Called outside the lock; stopSubscription takes the lock itself and returns early if
            // monitoring is already off.
            stopSubscription();
        }
        return listener;
    }
    
}
