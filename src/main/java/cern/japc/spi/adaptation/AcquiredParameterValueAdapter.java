package cern.japc.spi.adaptation;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;

/**
 * Adapts the values read from a parameter.
 */
public interface AcquiredParameterValueAdapter {
    /**
     * @param value the value read
     * @return the adapted value
     * @throws ParameterException if the value cannot be adapted
     */
    AcquiredParameterValue adaptValueReceived(AcquiredParameterValue value) throws ParameterException;
}
