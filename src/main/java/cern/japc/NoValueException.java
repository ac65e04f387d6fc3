package cern.japc;

/**
 * This type of exception indicates that a service invoked on a parameter couldn't
 * be completed because the given parameter has no value.
 *
 * @see cern.japc.AbstractParameter#getParameterValue
 */
public class NoValueException extends ParameterException {
	/**
	 * Changing this value makes previously serialized instances unreadable by this class.
	 */
	private static final long serialVersionUID = 8232012481475109773L;
    /**
     * Creates a default NoValueException.
     */
    public NoValueException() {
        super();
    }


    /**
     * Creates a NoValueException with the specified detail message.
     *
     * @param msg the detail message
     */
    public NoValueException(String msg) {
        super(msg);
    }

    /**
     * Creates a NoValueException with the specified detail message and
     * cycle stamp of last acquisition.
     *
     * @param msg the detail message
     * @param cycleStamp cycle stamp of last acquisition or -1 if not applicable
     */
    public NoValueException(String msg, long cycleStamp) {
        // No cause and no selector are recorded, only the message and cycle stamp. The code stays
        // 0.
        super(msg, null, cycleStamp, null);
    }

    /**
     * Creates a NoValueException with the specified used-declared throwable.
     *
     * @param e user-defined Throwable
     */
    public NoValueException(Throwable e) {
        // Stores the cause of e, not e itself, when e has one. A null e leaves the cause null and
        // the message null.
        super((e != null && e.getCause() != null? e.getCause() : e));
    }


    /**
     * Creates a NoValueException with the detail message and the user-declared
     * throwable.
     *
     * @param msg the detail message.
     * @param e user-defined Throwable
     */
    public NoValueException(String msg, Throwable e) {
        // Same unwrapping as the Throwable constructor: if e has a cause, e's own message is not
        // kept.
        super(msg, (e != null && e.getCause() != null? e.getCause() : e));
    }
}
