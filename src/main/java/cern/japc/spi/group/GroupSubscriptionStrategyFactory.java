package cern.japc.spi.group;

import cern.japc.Parameter;
import cern.japc.Selector;

/**
 * Makes the grouping strategies of a group's adapter.
 */
public interface GroupSubscriptionStrategyFactory {
    /**
     * @param adapter the adapter the strategy works for
     * @param parameters the group's parameters
     * @param selector the selector of the subscription
     * @return the strategy of a subscription
     */
    GroupSubscriptionStrategy getSubscriptionStrategy(GroupParameterValueListenerAdapter adapter, Parameter[] parameters,
            Selector selector);

    /**
     * @param adapter the adapter the strategy works for
     * @param parameters the group's parameters
     * @return the strategy of an asynchronous get or set
     */
    GroupSubscriptionStrategy getAsyncGetSetStrategy(GroupParameterValueListenerAdapter adapter, Parameter[] parameters);
}
