package cern.japc;

/**
 * This type of exception indicates that a problem occurred on subscription creation.
 *
 */
public class SubscriptionProblemException extends ParameterException {
    /**
     * Changing this value makes previously serialized instances unreadable by this class.
     */
    private static final long serialVersionUID = 3834209214516733656L;

    /**
     * Creates a default SubscriptionProblemException.
     */
    public SubscriptionProblemException() {
        super();
    }


    /**
     * Creates a SubscriptionProblemException with the specified detail message.
     *
     * @param msg the detail message
     */
    public SubscriptionProblemException(String msg) {
        super(msg);
    }


    /**
     * Creates a SubscriptionProblemException with the specified used-declared throwable.
     *
     * @param e user-defined Throwable
     */
    public SubscriptionProblemException(Throwable e) {
        // Stores the cause of e, not e itself, when e has one.
        super((e != null && e.getCause() != null? e.getCause() : e));
    }


    /**
     * Creates a SubscriptionProblemException with the detail message and the user-declared
     * throwable.
     *
     * @param msg the detail message.
     * @param e user-defined Throwable
     */
    public SubscriptionProblemException(String msg, Throwable e) {
        // Same unwrapping as the Throwable constructor: if e has a cause, e's own message is not
        // kept.
        super(msg, (e != null && e.getCause() != null? e.getCause() : e));
    }
}
