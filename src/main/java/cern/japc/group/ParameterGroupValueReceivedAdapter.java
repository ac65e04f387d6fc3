package cern.japc.group;

import cern.japc.AcquiredParameterValue;
import cern.japc.FailSafeParameterValue;
import cern.japc.ParameterException;

/**
 * Makes one value out of the values of a parameter group.
 */
public interface ParameterGroupValueReceivedAdapter {
    /**
     * @param values the values of the group's parameters, in the group's order
     * @return the value they make
     * @throws ParameterException if no value can be made of them
     */
    AcquiredParameterValue adaptValueReceived(FailSafeParameterValue[] values) throws ParameterException;
}
