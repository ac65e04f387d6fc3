package cern.japc;

/**
 * This unchecked exception indicates that a problem occurred while accessing the parameter
 *
 * @see cern.japc.AbstractParameter#getParameterValue
 */
public class ParameterRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 3977578087036957490L;

	/**
     * Creates a default ParameterRuntimeException.
     */
    public ParameterRuntimeException() {
        super();
    }


    /**
     * Creates a ParameterRuntimeException with the specified detail message.
     *
     * @param msg the detail message
     */
    public ParameterRuntimeException(String msg) {
        super(msg);
    }


    /**
     * Creates a ParameterRuntimeException with the specified used-declared throwable.
     *
     * @param e user-defined Throwable
     */
    public ParameterRuntimeException(Exception e) {
        super((e != null && e.getCause() != null? e.getCause() : e));
    }


    /**
     * Creates a ParameterRuntimeException with the detail message and the user-declared
     * throwable.
     *
     * @param msg the detail message.
     * @param e user-defined Throwable
     */
    public ParameterRuntimeException(String msg, Exception e) {
        super(msg, (e != null && e.getCause() != null? e.getCause() : e));
    }
}
