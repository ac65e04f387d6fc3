package cern.japc;

/**
 * A parameter that can be read, written and monitored.
 *
 * @see cern.japc.ImmutableParameter
 */
public interface Parameter extends ImmutableParameter {
    /**
     * @return the device part of the parameter's name
     */
    String getDeviceName();

    /**
     * @return the property part of the parameter's name
     */
    String getPropertyName();

    /**
     * Reads the value of the parameter asynchronously.
     *
     * @param selector the selector of the value (may be <code>null</code>)
     * @param listener receives the value or the exception
     */
    void getValue(Selector selector, ParameterValueListener listener);

    /**
     * @return the descriptor of the parameter's value, or <code>null</code> if none is known
     */
    ValueDescriptor getValueDescriptor();

    /**
     * @return the descriptor of the parameter
     */
    ParameterDescriptor getParameterDescriptor();

    /**
     * Creates a subscription to the parameter's values; it delivers nothing until it is started.
     *
     * @param selector the selector of the values
     * @param listener receives the values and exceptions
     * @return the handle of the subscription
     */
    SubscriptionHandle createSubscription(Selector selector, ParameterValueListener listener);

    /**
     * Writes the value of the parameter synchronously.
     *
     * @param selector the selector of the value (may be <code>null</code>)
     * @param value the value to write
     * @throws ParameterException if the value cannot be written
     */
    void setValue(Selector selector, ParameterValue value) throws ParameterException;

    /**
     * Writes the value of the parameter asynchronously; a completed write is reported through
     * {@link ParameterValueListener#valueReceived} with a <code>null</code> value.
     *
     * @param selector the selector of the value (may be <code>null</code>)
     * @param value the value to write
     * @param listener receives the outcome
     */
    void setValue(Selector selector, ParameterValue value, ParameterValueListener listener);
}
