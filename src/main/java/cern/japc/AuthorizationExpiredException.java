package cern.japc;

/**
 *  This type of exception indicates that a service invoked because
 *  a previous authentication token expired.
 *
 * @see cern.japc.AbstractParameter#getParameterValue
 */
public class AuthorizationExpiredException extends ParameterException {
	/**
	 * Changing this value makes previously serialized instances unreadable by this class.
	 */
	private static final long serialVersionUID = 8232012481475109773L;

	/**
     * Creates a default AuthorizationExpiredException.
     */
    public AuthorizationExpiredException() {
        super();
    }

    /**
     * Creates a AuthorizationExpiredException with the specified detail message.
     *
     * @param msg the detail message
     */
    public AuthorizationExpiredException(String msg) {
        super(msg);
    }

    /**
     * Creates an AuthorizationExpiredException with the specified used-declared throwable.
     *
     * @param e user-defined Throwable
     */
    public AuthorizationExpiredException(Throwable e) {
        // Stores the cause of e, not e itself, when e has one, so a single wrapping layer is
        // dropped. Without a message, the detail text comes from that stored throwable's
        // toString().
        super((e != null && e.getCause() != null? e.getCause() : e));
    }


    /**
     * Creates an AuthorizationExpiredException with the detail message and the
     * user-declared throwable.
     *
     * @param msg the detail message.
     * @param e user-defined Throwable
     */
    public AuthorizationExpiredException(String msg, Throwable e) {
        // Same unwrapping as the Throwable constructor: a wrapper's own message and stack are lost
        // if it has a cause.
        super(msg, (e != null && e.getCause() != null? e.getCause() : e));
    }
}
