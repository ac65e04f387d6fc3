package cern.japc.group;

import cern.japc.FailSafeParameterValue;

/**
 * Receives the values of a parameter group, one per parameter.
 */
public interface FailSafeParameterValueListener {
    /**
     * @param values the values of the group's parameters, in the group's order
     */
    void valueReceived(FailSafeParameterValue[] values);
}
