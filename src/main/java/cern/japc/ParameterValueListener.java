package cern.japc;

/**
 * Receives the values and exceptions of asynchronous gets, sets and subscriptions.
 */
public interface ParameterValueListener {
    /**
     * Called when a value is received.
     *
     * @param parameterName name of the parameter
     * @param value the value (<code>null</code> for a completed set)
     */
    void valueReceived(String parameterName, AcquiredParameterValue value);

    /**
     * Called when an exception occurs.
     *
     * @param parameterName name of the parameter
     * @param description description of the problem
     * @param exception the exception
     */
    void exceptionOccured(String parameterName, String description, ParameterException exception);
}
