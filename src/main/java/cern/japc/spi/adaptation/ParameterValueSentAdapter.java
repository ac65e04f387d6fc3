package cern.japc.spi.adaptation;

import cern.japc.ParameterValue;

/**
 * Adapts the values written to a parameter.
 */
public interface ParameterValueSentAdapter {
    /**
     * @param value the value to write
     * @return the adapted value
     */
    ParameterValue adaptValueSent(ParameterValue value);
}
