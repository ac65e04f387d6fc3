package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;

/**
 * What a subscription handle does with the values it receives: pass them on (push) or keep them
 * to be asked for (pull).
 */
public interface SubscriptionStrategy {
    /**
     * @param parameterName name of the parameter
     * @param value the value received
     */
    void valueReceived(String parameterName, AcquiredParameterValue value);

    /**
     * @param parameterName name of the parameter
     * @param description description of the problem
     * @param exception the exception
     */
    void exceptionOccured(String parameterName, String description, ParameterException exception);

    /**
     * @param cycleStamp cycle stamp of the value asked for, 0 for the latest
     * @return the value
     * @throws ParameterException if no value can be given
     */
    AcquiredParameterValue peekValue(long cycleStamp) throws ParameterException;
}
