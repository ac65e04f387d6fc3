package cern.japc.spi;

import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;

/**
 * The source of a subscription's values: it starts and stops the delivery to one listener.
 */
public interface SubscriptionSource {
    /**
     * @return the selector of the values
     */
    Selector getSelector();

    /**
     * @param listener the listener to deliver values and exceptions to
     */
    void initializeSubscriptionSource(ParameterValueListener listener);

    /**
     * Starts the delivery.
     *
     * @throws ParameterException if it cannot be started
     */
    void startSubscription() throws ParameterException;

    /**
     * Stops the delivery.
     */
    void stopSubscription();
}
