package cern.japc.spi.group;

import cern.japc.FailSafeParameterValue;

/**
 * How the values of a group's parameters are put together into the group's values.
 */
public interface GroupSubscriptionStrategy {
    /**
     * @param parameterName name of the parameter
     * @param value the value received for it
     */
    void updateResult(String parameterName, FailSafeParameterValue value);

    /**
     * In pull mode, answers the group's values of a cycle.
     *
     * @param cycleStamp cycle stamp of the values asked for, 0 for the latest
     * @return the values, one per parameter
     */
    FailSafeParameterValue[] peekValues(long cycleStamp);
}
