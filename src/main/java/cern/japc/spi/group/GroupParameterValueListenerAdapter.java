package cern.japc.spi.group;

import cern.japc.AcquiredParameterValue;
import cern.japc.FailSafeParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;

/**
 * What a grouping strategy asks of the adapter between a group's listener and its parameters.
 * Parameters are addressed by their index in the group.
 */
public interface GroupParameterValueListenerAdapter {
    /**
     * @return the names of the group's parameters, in order
     */
    String[] getParameterNames();

    /**
     * @param index index of the parameter
     * @return the last value received for the parameter, or <code>null</code>
     */
    FailSafeParameterValue getLastValue(int index);

    /**
     * @param index index of the parameter
     * @return <code>true</code> iff the parameter's value never changes
     */
    boolean isConstantParameter(int index);

    /**
     * @param index index of the parameter
     * @return <code>true</code> iff the parameter delivers values only when they change
     */
    boolean isOnChangeParameter(int index);

    /**
     * @return the listener of the immediate updates, or <code>null</code>
     */
    ParameterValueListener getImmediateUpdateListener();

    /**
     * @param index index of the parameter
     * @return the problem met when subscribing to the parameter, or <code>null</code>
     */
    ParameterException getSubscriptionProblem(int index);

    /**
     * Sends a value to the immediate-update listener.
     *
     * @param parameterName name of the parameter
     * @param value the value
     */
    void sendImmediateUpdate(String parameterName, FailSafeParameterValue value);

    /**
     * Sends the group's values to the group's listener.
     *
     * @param values the values, one per parameter
     */
    void sendUpdate(FailSafeParameterValue[] values);

    /**
     * In pull mode, answers a parameter's value of a cycle.
     *
     * @param index index of the parameter
     * @param cycleStamp cycle stamp of the value asked for, 0 for the latest
     * @return the value
     * @throws ParameterException if no value can be given
     */
    AcquiredParameterValue peekValue(int index, long cycleStamp) throws ParameterException;
}
