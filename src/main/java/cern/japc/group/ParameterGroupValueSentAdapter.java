package cern.japc.group;

import cern.japc.ParameterException;
import cern.japc.ParameterValue;

/**
 * Splits one value into the values of a parameter group.
 */
public interface ParameterGroupValueSentAdapter {
    /**
     * @param value the value to split
     * @return the values of the group's parameters, in the group's order
     * @throws ParameterException if the value cannot be split
     */
    ParameterValue[] adaptValueSent(ParameterValue value) throws ParameterException;
}
