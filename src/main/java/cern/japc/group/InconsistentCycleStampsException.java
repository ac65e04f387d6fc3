package cern.japc.group;

import cern.japc.ParameterException;

/**
 * While gathering the data used in <code>ParameterGroupListener#valueReceived</code>
 * or <code>ParameterGroupValueListener#valueReceived</code> 
 * the cycle-stamp of a parameter returned differs from the one of the 
 * other parameters.
 * <p> 
 * Note that this exception is not raised when you use the parameter of groups as object
 * getting value from the group for example.
 * </p>
 * @see cern.japc.group.ParameterGroupListener
 * @see cern.japc.group.ParameterGroupValueListener
 *  
 */
public class InconsistentCycleStampsException extends ParameterException {
    private static final long serialVersionUID = 8232012481475109773L;

    /**
     * Stays 0 unless setInconsistentCycleStamp is called, so 0 can mean either "not set" or a real
     * stamp of 0.
     */
    private long inconsistentCycleStamp = 0;

    /**
     * Constructs a new exception with <code>null</code> as its detail message.
     * The cause is not initialized, and may subsequently be initialized by a call to
     * the Throwable.initCause(java.lang.Throwable) method.
     */
    public InconsistentCycleStampsException() {
        super();
    }

    /**
     * Constructs a new exception with the specified detail message. The cause is not
     * initialized, and may subsequently be initialized by a call to the
     * Throwable.initCause(java.lang.Throwable) method.
     * 
     * @param msg the detail message.
     */
    public InconsistentCycleStampsException(String msg) {
        super(msg);
    }

    /**
     * Constructs a new exception with the specified cause and a detail message of
     * <code>(cause==null ? null : cause.toString())</code> (which typically contains
     * the class and detail message of cause). This constructor is useful for exceptions
     * that are little more than wrappers for other throwables.
     * 
     * @param e the cause.
     */
    public InconsistentCycleStampsException(Throwable e) {
        // Unwraps one level. If e has a cause, that inner throwable becomes this exception's cause
        // and e itself is dropped: wrapping e(cause X) gives getCause() == X. A null e is passed
        // through unchanged.
        super(e != null && e.getCause() != null ? e.getCause() : e);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * <p>
     * Note that the detail message associated with <code>cause</code> is <i>not</i>
     * automatically incorporated into this exception's detail message.
     * 
     * @param msg the detail message.
     * @param e the cause.
     */
    public InconsistentCycleStampsException(String msg, Throwable e) {
        // Same one-level unwrapping as the single-argument constructor. The message is kept as
        // given.
        super(msg, e != null && e.getCause() != null ? e.getCause() : e);
    }

    /**
     * Returns the inconsistentCycleStamp.
     */
    public long getInconsistentCycleStamp() {
        return inconsistentCycleStamp;
    }

    /**
     * Sets the inconsistentCycleStamp.
     * 
     * @param inconsistentCycleStamp The inconsistentCycleStamp to set
     */
    public void setInconsistentCycleStamp(long inconsistentCycleStamp) {
        this.inconsistentCycleStamp = inconsistentCycleStamp;
    }

}
