package cern.japc.group;

import cern.japc.FailSafeParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;

/**
 * The handle of a subscription to the values of a parameter group.
 */
public interface GroupSubscriptionHandle {
    /** Values are pushed to the listener. */
    int PUSH_MODE = 10;

    /** Values are kept to be asked for with {@link #peekValues(long)}. */
    int PULL_MODE = 20;

    /**
     * @return the mode last set, {@link #PUSH_MODE} or {@link #PULL_MODE} (0 until one is set)
     */
    int getDataDeliveryMode();

    /**
     * @param dataDeliveryMode {@link #PUSH_MODE} or {@link #PULL_MODE}
     */
    void setDataDeliveryMode(int dataDeliveryMode);

    /**
     * In pull mode, answers the group's values of the given cycle.
     *
     * @param cycleStamp cycle stamp of the values asked for, 0 for the latest
     * @return the values, one per parameter
     */
    FailSafeParameterValue[] peekValues(long cycleStamp);

    /**
     * @return the listener of the immediate updates, or <code>null</code>
     */
    ParameterValueListener getImmediateUpdateListener();

    /**
     * @param listener receives the values that are sent at once, not at their cycle
     */
    void registerImmediateUpdateListener(ParameterValueListener listener);

    /**
     * @return the selector of the subscription
     */
    Selector getSelector();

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
     * @return the group subscribed to
     */
    ImmutableParameterGroup getParameterGroup();

    /**
     * @return the listener the values are delivered to
     */
    FailSafeParameterValueListener getListener();
}
