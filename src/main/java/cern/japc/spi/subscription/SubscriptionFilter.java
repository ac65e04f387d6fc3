/*
 * Shares one transport subscription among all clients asking for the same parameter and selector.
 * The filter keys a ParameterSelectorSubscriptions per parameter name plus selector id, on-change
 * flag and data filter. The first client's startSubscription creates the entry through
 * createNewPSS and starts it. Later clients are added and sent an immediate update.
 * stopSubscription removes a client, and when none remain the inner object stops the transport
 * subscription and the entry is dropped. Both public methods synchronize on the filter, so the
 * lookup-then-create step cannot race with itself.
 */
package cern.japc.spi.subscription;

import cern.japc.AcquiredParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * implements a subscription filter: clients subscribing to the same parameter and selector
 * share one underlying subscription
 *
 */
public abstract class SubscriptionFilter {

    private static final Log LOG = LogFactory.getLog(SubscriptionFilter.class);

    /**
     * Only read and written inside the synchronized start/stop methods, so each key maps to at
     * most one live shared subscription.
     */
    private Map<String, ParameterSelectorSubscriptions> subscriptions =
            new ConcurrentHashMap<String, ParameterSelectorSubscriptions>();

    /**
     * start subscription on parameter with given selector, forwards updates to given client
     *
     * @param parameter
     * @param selector
     * @param pvl
     * @throws ParameterException
     */
    public final synchronized void startSubscription(Parameter parameter, Selector selector, ParameterValueListener pvl)
            throws ParameterException {
        String subscriptionKey = createSubscriptionKey(parameter.getName(), selector);
        ParameterSelectorSubscriptions pss = subscriptions.get(subscriptionKey);
        if (pss == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("New subscription for " + parameter.getName() + "@" + selector);
            }
            // The first client is registered by the ParameterSelectorSubscriptions constructor, so
            // it is not added again here.
            pss = createNewPSS(parameter, selector, pvl);
            // Started before being stored: if startSubscription throws, nothing is put, and the
            // next caller for this key tries a fresh subscription.
            pss.startSubscription();
            subscriptions.put(subscriptionKey, pss);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Subscription already exist for " + parameter.getName() + "@" + selector);
            }
            pss.addClient(pvl);
            // Gives the late joiner whatever the subclass can offer from lastValue instead of
            // waiting for the next update.
            pss.sendImmediateUpdateToClient(pvl);
        }
    }

    /**
     * stops subscription, removes client from list of subscribers
     *
     * @param parameter
     * @param selector
     * @param pvl
     */
    public final synchronized void stopSubscription(Parameter parameter, Selector selector, ParameterValueListener pvl) {
        String subscriptionKey = createSubscriptionKey(parameter.getName(), selector);
        ParameterSelectorSubscriptions pss = subscriptions.get(subscriptionKey);
        if (pss != null) {
            // Returns true only once the client set is empty, by which point removeClient has
            // already stopped the transport subscription.
            boolean isLastClient = pss.removeClient(pvl);
            if (isLastClient) {
                subscriptions.remove(subscriptionKey);
            }
        } else {
            LOG.warn("trying to stopSubscription on parameter that has no active Subscription: " + subscriptionKey);
        }
    }

    /**
     * constructs a new ParameterSelectorSubscription object which represents an actual subscription in the transport
     * implementation
     *
     * @param parameter
     * @param selector
     * @param firstClient
     */
    protected abstract ParameterSelectorSubscriptions createNewPSS(Parameter parameter, Selector selector,
                                                                   ParameterValueListener firstClient)
            throws ParameterException;

    /**
     * creates key from parameter name and selector
     *
     * @param parameterName
     * @param selector
     */
    protected static String createSubscriptionKey(String parameterName, Selector selector) {
        // E.g. "TestDevice/Current" with selector id "X", on-change true and no data filter gives
        // "TestDevice/Current@X@true@null".
        return parameterName + '@' + getSelectorAsString(selector);
    }

    /**
     * returns the selector id, on-change flag and data filter as a single string
     *
     * @param selector
     */
    private static String getSelectorAsString(Selector selector) {
        if (selector == null) {
            // Matches what a selector with null id, on-change false and null filter would produce,
            // so the two share one subscription.
            return "null@false@null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(selector.getId());
        sb.append('@');
        sb.append(selector.isOnChange());
        sb.append('@');
        sb.append(selector.getDataFilter());
        return sb.toString();
    }

    protected static abstract class ParameterSelectorSubscriptions implements ParameterValueListener {
        private static final Object PRESENT = new Object();
        /**
         * The map serves as a concurrent set: adding the same listener twice keeps one entry, and
         * one removeClient call removes it.
         */
        private Map<ParameterValueListener, Object> clients = new ConcurrentHashMap<ParameterValueListener, Object>();
        protected final Parameter parameter;
        protected final Selector selector;

        /**
         * Holds the most recent callback, either an AcquiredParameterValue or a
         * ParameterException, so sendImmediateUpdateToClient can replay it.
         */
        protected Object lastValue = null;

        public ParameterSelectorSubscriptions(Parameter parameter, Selector selector,
                                              ParameterValueListener firstClient) {
            this.parameter = parameter;
            this.selector = selector;
            addClient(firstClient);
        }

        public final void addClient(ParameterValueListener pvl) {
            clients.put(pvl, PRESENT);
        }

        public final boolean removeClient(ParameterValueListener pvl) {
            clients.remove(pvl);
            if (clients.isEmpty()) {
                stopSubscription();
                return true;
            }
            return false;
        }

        protected abstract void startSubscription() throws ParameterException;

        protected abstract void stopSubscription();

        public abstract void sendImmediateUpdateToClient(ParameterValueListener pvl);

        public String toString() {
            return createSubscriptionKey(parameter.getName(), selector);
        }

        /**
         * Iteration over the ConcurrentHashMap key set is weakly consistent: clients added or
         * removed during delivery may or may not receive this value, and no
         * ConcurrentModificationException is thrown.
         */
        public final void valueReceived(String parameterName, AcquiredParameterValue value) {
            lastValue = value;
            for (ParameterValueListener pvl : clients.keySet()) {
                pvl.valueReceived(parameterName, value);
            }
        }

        public final void exceptionOccured(String parameterName, String description, ParameterException exception) {
            // An exception replaces any cached value, so a joining client sees the failure rather
            // than an older good value.
            lastValue = exception;
            for (ParameterValueListener pvl : clients.keySet()) {
                pvl.exceptionOccured(parameterName, description, exception);
            }
        }
    }
}
