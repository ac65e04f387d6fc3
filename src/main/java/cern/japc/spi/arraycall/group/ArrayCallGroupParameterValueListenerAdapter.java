package cern.japc.spi.arraycall.group;

import cern.japc.AcquiredParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.group.FailSafeParameterValueListener;
import cern.japc.group.GroupSubscriptionHandle;
import cern.japc.spi.group.AbstractGroupParameterValueListenerAdapter;
import cern.japc.spi.group.GroupSubscriptionStrategyFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ArrayCall integration of the <code>GroupParameterValueListenerAdapter</code>.
 * 
 * @see GroupParameterValueListenerAdapter
 * 
 * 
 */
public class ArrayCallGroupParameterValueListenerAdapter extends AbstractGroupParameterValueListenerAdapter {

    private static final Log LOGGER = LogFactory.getLog(ArrayCallGroupParameterValueListenerAdapter.class);

    /**
     * One handle per entry of the parameters array, in the same order, so an index into parameters
     * is also an index here. Null for the synchronous group, which creates no subscriptions.
     */
    private final SubscriptionHandle[] subscriptionHandles;

    /**
     * Map holding the parameter names and the number of times such (duplicated) parameter appears in the group list.
     */
    private final Map<String, Integer> parameterDuplicates;

    /**
     * Holds the map used when duplicated parameters are present. It keeps track on how many times particular parameter has
     * been received.
     */
    private final Map<String, Integer> parameterDuplicatesTrack;

    /**
     * Construct the adapter for given parameters, listener and grouping strategy.
     * 
     * @param listener
     *            the fail safe listener to which the events will be delivered.
     * @param parameters
     *            the parameter objects under the group coverage.
     * @param groupingStrategyFactory
     *            the grouping strategy definition.
     */
    public ArrayCallGroupParameterValueListenerAdapter(final FailSafeParameterValueListener listener,
            final Parameter[] parameters, final GroupSubscriptionStrategyFactory groupingStrategyFactory) {
        this(listener, parameters, null, groupingStrategyFactory, false);
    }

    /**
     * Construct the adapter for given parameters with the selector, listener and grouping strategy.
     * 
     * @param listener
     *            the fail safe listener to which the events will be delivered.
     * @param parameters
     *            the parameter objects under the group coverage.
     * @param selector
     *            the selector with which the subscription will be created ( used in all subscriptions).
     * @param groupingStrategyFactory
     *            the grouping strategy definition.
     */
    public ArrayCallGroupParameterValueListenerAdapter(final FailSafeParameterValueListener listener,
            final Parameter[] parameters, final Selector selector, final GroupSubscriptionStrategyFactory groupingStrategyFactory) {
        this(listener, parameters, selector, groupingStrategyFactory, true);
    }

    /**
     * Private constructor for the logics described above. It is always executed and the flag <code>createSubscription</code> is
     * used to differentiate (in subscription creation process) <b>synchronous</b> vs <b>asynchronous</b> group subscription.
     * 
     * @param listener
     *            the fail safe listener to which the events will be delivered.
     * @param parameters
     *            the parameter objects under the group coverage.
     * @param selector
     *            the selector with which the subscription will be created ( used in all subscriptions).
     * @param groupingStrategyFactory
     *            the grouping strategy definition.
     * @param createSubscription
     *            <code>false</code> for <b>synchronous</b> group subscription.
     */
    private ArrayCallGroupParameterValueListenerAdapter(final FailSafeParameterValueListener listener,
            final Parameter[] parameters, final Selector selector, final GroupSubscriptionStrategyFactory groupingStrategyFactory,
            final boolean createSubscription) {
        super(listener, parameters, selector, groupingStrategyFactory, createSubscription);

        // first build a map (if it will be ever used) for holding
        parameterDuplicates = createDuplicatesMap(parameters);
        // Working copy of the duplicate counts. letPass counts it down, and parameterDuplicates
        // keeps the starting values it is reset to. Both maps hold only names that appear more
        // than once.
        parameterDuplicatesTrack = new HashMap<String, Integer>(parameterDuplicates);

        // then create subscriptions
        if (!createSubscription) {
            subscriptionHandles = null;
        } else {
            if (listener == null) {
                // Handles are created only for the asynchronous case. The delivery mode chosen
                // here depends on whether a listener was supplied and is replaced by any later
                // setDataDeliveryModeImpl call.
                subscriptionHandles = createSubscriptionHandles(parameters, selector, GroupSubscriptionHandle.PULL_MODE);
            } else {
                subscriptionHandles = createSubscriptionHandles(parameters, selector, GroupSubscriptionHandle.PUSH_MODE);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void startMonitoring() {
        // reset all problems now
        resetSubscriptionProblems();

        // Problems were reset first, so only failures from this start remain. A failing handle
        // records its exception under its own index and the loop goes on, so one bad parameter
        // does not stop the others from monitoring.
        for (int i = 0; i < subscriptionHandles.length; i++) {
            try {
                subscriptionHandles[i].startMonitoring();
            } catch (final ParameterException e) {
                setSubscriptionProblem(i, e);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("An exception has been received while starting monitoring on "
                            + subscriptionHandles[i].getParameter().getName() + " '" + e.getMessage() + "'");
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void stopMonitoring() {
        for (int i = 0; i < subscriptionHandles.length; i++) {
            subscriptionHandles[i].stopMonitoring();
        }
    }

    /**
     * Implementation sets the data delivery mode on all bundled parameters.
     * 
     * @param dataDeliveryMode
     *            the data delivery mode.
     */
    @Override
    public void setDataDeliveryModeImpl(final int dataDeliveryMode) {
        if (subscriptionHandles == null) {
            // in this case (synchronous data group)
            return;
        }
        for (int i = 0; i < subscriptionHandles.length; i++) {
            subscriptionHandles[i].setDataDeliveryMode(dataDeliveryMode);
        }
    }

    /**
     * Implementation of the peekValue method. It translates to the peekValue in the subscription handle of particular parameter
     * in the group.
     * 
     * @param index
     *            the index in the list of parameters in the group subscription.
     * @param cycleId
     *            the cycle id (see peekValue for more details).
     * @return The parameter value.
     * @throws ParameterException
     *             in case of problems detected by underlying implementation. It may be specific exception.
     */
    @Override
    public final AcquiredParameterValue peekValue(final int index, final long cycleId) throws ParameterException {
        // index is the position in the parameters array given to the constructor, duplicate
        // positions included, since each has its own handle.
        return subscriptionHandles[index].peekValue(cycleId);
    }

    /**
     * Adapted method. If duplicates detected, then only every N-th (N - number of duplicates for value name) value is passed to
     * the listener.
     * 
     * @param parameterName
     *            the name of the parameter.
     * @param value
     *            the value that has been acquired.
     */
    @Override
    public void valueReceived(final String parameterName, final AcquiredParameterValue value) {
        // For a name present 3 times in the group, each of its 3 subscriptions delivers a value
        // and only the third reaches the listener.
        if (letPass(parameterName)) {
            super.valueReceived(parameterName, value);
        }
    }

    /**
     * Adapted method. If duplicates detected, then only every N-th (N - number of duplicates for parameter name) exception is
     * passed to the listener.
     * 
     * @param parameterName
     *            the name of the parameter which transaction got interrupted.
     * @param description
     *            the string describing the occurred problem.
     * @param exception
     *            the occurred ParameterException (can be also subclass of ParameterException).
     */
    @Override
    public void exceptionOccured(final String parameterName, final String description, final ParameterException exception) {
        // Exceptions use the same counter as values for this name, so a mix of values and
        // exceptions can together complete one round.
        if (letPass(parameterName)) {
            super.exceptionOccured(parameterName, description, exception);
        }
    }

    /**
     * Maps the total numbers of times a parameter appears in the list of parameters in the group subscription.
     * 
     * @param parameters
     *            the parameters used to construct group.
     * @return a map showing how many times (>1) particular parameter appears in the group.
     */
    private static Map<String, Integer> createDuplicatesMap(final Parameter[] parameters) {
        // Example: names A, B, A, A count to A=3, B=1; B is then dropped, leaving {A=3}. An empty
        // array yields an empty map.
        final Map<String, Integer> parameterDuplicates = new HashMap<String, Integer>();
        for (final Parameter p : parameters) {
            final String parName = p.getName();
            final Integer n = parameterDuplicates.get(parName);

            if (n == null) {
                parameterDuplicates.put(parName, 1);
            } else {
                parameterDuplicates.put(parName, n.intValue() + 1);
            }
        }
        // remove entries that have just single entry - these who are fine
        final Iterator<Map.Entry<String, Integer>> iter = parameterDuplicates.entrySet().iterator();
        while (iter.hasNext()) {
            final Map.Entry<String, Integer> entry = iter.next();
            if (entry.getValue().intValue() == 1) {
                iter.remove();
            }
        }
        return parameterDuplicates;
    }

    /**
     * This method creates subscription handles for each parameter given as param in order to have the <code>peekValue()</code>
     * quick and simple.
     * 
     * @param parameters
     *            the parameters under the group cover.
     * @param selector
     *            the selector.
     * @param mode
     *            the data delivery mode that has to be used.
     * @return array of subscription handles.
     */
    private SubscriptionHandle[] createSubscriptionHandles(final Parameter[] parameters, final Selector selector, final int mode) {
        final SubscriptionHandle[] shs = new SubscriptionHandle[parameters.length];
        for (int i = 0; i < shs.length; i++) {
            // This adapter registers itself as the listener, so every event comes through
            // valueReceived or exceptionOccured and is filtered by letPass.
            shs[i] = parameters[i].createSubscription(selector, this);
            shs[i].setDataDeliveryMode(mode);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Creating subscription for " + parameters[i].getName() + "@" + selector);
            }
        }
        return shs;
    }

    /**
     * The method checks if there are any duplicated parameter names in the list of parameters. Then if duplicates were
     * detected, only every N-th (where N is the number of duplicates ) value or exception is passes to the listener.
     * 
     * @param parameterName
     *            the name of parameter.
     * @return <code>true</code> if event should go to listener, <code>false</code> otherwise.
     */
    private boolean letPass(final String parameterName) {
        // Locked so that reading and updating a counter happen as one step even if callbacks come
        // from several threads.
        synchronized (parameterDuplicatesTrack) {
            // Countdown for a name present 3 times: 3 becomes 2 (blocked), 2 becomes 1 (blocked),
            // 1 passes and resets to 3.
            final Integer n = parameterDuplicatesTrack.get(parameterName);
            if (n == null) {
                // no duplicates, always let pass
                return true;
            } else if (n.intValue() == 1) {
                // this is the last (N) value, let it pass now and reset counter to initial value
                parameterDuplicatesTrack.put(parameterName, parameterDuplicates.get(parameterName));
                return true;
            } else {
                // it's not the last value, decrement the counter
                parameterDuplicatesTrack.put(parameterName, n.intValue() - 1);
                return false;
            }
        }
    }
}
