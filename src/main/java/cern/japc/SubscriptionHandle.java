package cern.japc;

/**
 * The handle of a subscription to a parameter's values: starts and stops the delivery, and in
 * pull mode answers the values asked for.
 */
public interface SubscriptionHandle {
    /**
     * @return the parameter subscribed to
     */
    ImmutableParameter getParameter();

    /**
     * @return the selector of the subscription
     */
    Selector getSelector();

    /**
     * @return the listener the values are delivered to
     */
    ParameterValueListener getListener();

    /**
     * Starts the delivery of values.
     *
     * @throws ParameterException if the subscription cannot be started
     */
    void startMonitoring() throws ParameterException;

    /**
     * Stops the delivery of values.
     */
    void stopMonitoring();

    /**
     * @return <code>true</code> iff the subscription is started
     */
    boolean isMonitoring();

    /**
     * In pull mode, answers the value of the given cycle.
     *
     * @param cycleStamp cycle stamp of the value asked for, 0 for the latest
     * @return the value
     * @throws ParameterException if no value can be given
     */
    AcquiredParameterValue peekValue(long cycleStamp) throws ParameterException;

    /**
     * @param dataDeliveryMode 10 for push, 20 for pull
     */
    void setDataDeliveryMode(int dataDeliveryMode);

    /**
     * @return the data delivery mode: 10 for push, 20 for pull
     */
    int getDataDeliveryMode();
}
