package cern.japc.group;

import cern.japc.FailSafeParameterValue;
import cern.japc.Parameter;
import cern.japc.Selector;

/**
 * A named group of parameters that are read and monitored together.
 */
public interface ImmutableParameterGroup {
    /**
     * @return the name of the group
     */
    String getName();

    /**
     * @return the parameters of the group, in order
     */
    Parameter[] getParameters();

    /**
     * Gets the value of each parameter synchronously.
     *
     * @param selector the selector of the values (may be <code>null</code>)
     * @return the values, one per parameter, in order: a failure carries its exception
     */
    FailSafeParameterValue[] getValue(Selector selector);

    /**
     * Gets the value of each parameter asynchronously.
     *
     * @param selector the selector of the values (may be <code>null</code>)
     * @param listener receives the values, one per parameter, once every parameter has answered
     */
    void getValue(Selector selector, FailSafeParameterValueListener listener);

    /**
     * Creates a subscription to the group: once started, it delivers the parameters' values of
     * each cycle together.
     *
     * @param selector the selector of every parameter's subscription (may be <code>null</code>)
     * @param listener receives the values of each cycle, one per parameter (<code>null</code>
     *            for a subscription in pull mode)
     * @return the handle of the subscription, not started
     */
    GroupSubscriptionHandle createSubscription(Selector selector, FailSafeParameterValueListener listener);
}
