package cern.japc.spi.subscription;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pseudo SubscriptionHandle which delegates all calls to an array of
 * SubscriptionHandles (used to implement wildcard subscriptions).
 *
 */
public class WildcardSubscriptionHandle implements SubscriptionHandle {
    private static Log log = LogFactory.getLog(SubscriptionFilter.class);
    /**
     * Listener, parameter and delivery mode are read from element 0, so the array must not be
     * empty.
     */
    private final SubscriptionHandle[] subscriptionHandles;
    private final Selector wildcardSelector;
    /**
     * Guarded by this object's monitor; peekValue and the delivery-mode methods neither read nor
     * write it.
     */
    private boolean isMonitoring = false;

    /**
     * @param wildcardSelector
     *            contains the selector which was used to derive this subscription
     * @param subscriptionHandles
     *            the underlying subscription handles
     */
    public WildcardSubscriptionHandle(Selector wildcardSelector, SubscriptionHandle[] subscriptionHandles) {
        this.subscriptionHandles = subscriptionHandles;
        this.wildcardSelector = wildcardSelector;
    }

    /**
     * Returns the listener registered with the current subscription. The listener is shared for all underlying subscriptions.
     *
     * @return the listener registered with current subscription
     */
    public ParameterValueListener getListener() {
        return subscriptionHandles[0].getListener();
    }

    /**
     * Returns the parameter of this subscription. The parameter is shared for all underlying subscriptions.
     *
     * @return the parameter of current subscription
     */
    public ImmutableParameter getParameter() {
        return subscriptionHandles[0].getParameter();
    }

    /**
     * Returns <code>true</code> if currently monitoring wildcard selectors, and <code>false</code> otherwise.
     *
     * @return <code>true</code> if currently monitoring wildcard selectors, and
     *         <code>false</code> otherwise
     */
    public synchronized boolean isMonitoring() {
        return isMonitoring;
    }

    /**
     * Retrieves the value cached by the underlying subscriptions for this parameter wildcard.
     *
     * @param cycleId
     *            passed to all underlying subscriptions; if not positive, the value
     *            with the latest cycle stamp is returned, otherwise the first available one
     *
     * @return the selected cached acquired parameter value
     *
     * @throws ParameterException
     *             if the selected cached entry is an exception
     */
    public AcquiredParameterValue peekValue(long cycleId) throws ParameterException {
        // Every handle is queried first. An exception from one handle is kept as its result
        // instead of aborting, so the selection below sees all of them.
        Object[] values = new Object[subscriptionHandles.length];
        boolean[] exceptions = new boolean[subscriptionHandles.length];
        for (int i = 0; i < subscriptionHandles.length; i++) {
            exceptions[i] = false;
            try {
                values[i] = subscriptionHandles[i].peekValue(cycleId);
            } catch (ParameterException pe) {
                exceptions[i] = true;
                values[i] = pe;
            }
        }
        // The highest cycle stamp wins, and exceptions count only until a value is chosen. For
        // example, [exception, stamp 1000, stamp 2000] returns the 2000 value. Only when every
        // non-null result is an exception is the first one thrown; all-null returns null.
        if (cycleId <= 0) {
            Object latestValue = null;
            long latestCycleId = 0;
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    if (exceptions[i]) {
                        if (latestValue == null) {
                            latestValue = values[i];
                            latestCycleId = -1;
                        }
                    } else {
                        long acquiredCycleId = ((AcquiredParameterValue) values[i]).getHeader().getCycleStampMillis();
                        if (latestValue == null || latestCycleId < acquiredCycleId) {
                            latestValue = values[i];
                            latestCycleId = acquiredCycleId;
                        }
                    }
                }
            }
            if (latestCycleId == -1) {
                throw (ParameterException) latestValue;
            } else {
                return (AcquiredParameterValue) latestValue;
            }
        } else /* cycleId > 0 */ {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    if (exceptions[i]) {
                        throw (ParameterException) values[i];
                    } else {
                        return (AcquiredParameterValue) values[i];
                    }
                }
            }
            return null;
        }
    }

    /**
     * Switches on delivery of values on all underlying subscriptions. If one
     * of them fails to start, the ones already started are stopped again.
     *
     * @throws ParameterException
     *             if thrown while starting underlying subscriptions
     */
    public synchronized void startMonitoring() throws ParameterException {
        // Repeated calls do nothing; starting again needs stopMonitoring first.
        if (isMonitoring) {
            return;
        }
        // i lives outside the loop so the catch knows which handle failed. Handles 0..i-1 are
        // stopped again; handle i never started.
        int i = 0;
        try {
            for (i = 0; i < subscriptionHandles.length; i++) {
                subscriptionHandles[i].startMonitoring();
            }
            // Set only after all handles started. After a failure it stays false, so a retry
            // starts every handle again.
            isMonitoring = true;
        } catch (Exception e) {
            log.error("Failed to start subscription on " + subscriptionHandles[i].getParameter().getName()
                    + " with selector " + subscriptionHandles[i].getSelector(), e);
            // unsubscribe all subscriptions which already started
            for (int k = 0; k < i; k++) {
                subscriptionHandles[k].stopMonitoring();
            }
            // A ParameterException is rethrown unchanged; anything else is wrapped, so callers
            // only ever see ParameterException.
            if (e instanceof ParameterException) {
                throw (ParameterException) e;
            } else {
                throw new ParameterException("Failed to start subscription on "
                        + subscriptionHandles[i].getParameter().getName() + " with selector "
                        + subscriptionHandles[i].getSelector(), e);
            }
        }
    }

    /**
     * Stops delivery of values on all underlying subscriptions. Failures to
     * stop a single subscription are logged and do not prevent stopping the others.
     *
     */
    public synchronized void stopMonitoring() {
        if (!isMonitoring) {
            return;
        }
        // Each handle is stopped on its own. The flag is cleared afterwards even if some handles
        // failed to stop.
        for (int i = 0; i < subscriptionHandles.length; i++) {
            try {
                subscriptionHandles[i].stopMonitoring();
            } catch (Exception e) {
                log.error("Failed to stop subscription on " + subscriptionHandles[i].getParameter().getName()
                        + " with selector " + subscriptionHandles[i].getSelector(), e);
            }
        }
        isMonitoring = false;
    }

    /**
     * Sets the delivery mode for data on all underlying subscriptions.
     *
     * @param mode
     *            the data delivery mode
     *
     */
    public void setDataDeliveryMode(int mode) {
        // There is no rollback: if one handle throws, the handles before it keep the new mode.
        for (int i = 0; i < subscriptionHandles.length; i++) {
            subscriptionHandles[i].setDataDeliveryMode(mode);
        }

    }

    /**
     * Returns the data delivery mode for this subscription handle. Returns
     * data delivery mode of first underlying subscription.
     *
     * @return the data delivery mode
     */
    public int getDataDeliveryMode() {
        // Reflects all handles only while they share the mode set through setDataDeliveryMode.
        return subscriptionHandles[0].getDataDeliveryMode();
    }

    /**
     * Returns the wildcard selector that was used to derive this subscription.
     *
     * @return the wildcard selector that was used to derive this subscription
     */
    public Selector getSelector() {
        return wildcardSelector;
    }
}
