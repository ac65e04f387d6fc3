package cern.japc;

/**
 * Tells a subscriber that a subscription which had failed delivers values again.
 */
public class SubscriptionRecoveredException extends ParameterException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a SubscriptionRecoveredException with the specified detail message.
     *
     * @param msg the detail message
     */
    public SubscriptionRecoveredException(String msg) {
        super(msg);
    }
}
