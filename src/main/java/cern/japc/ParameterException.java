package cern.japc;

/**
 * A parameter exception indicates that the invoked service could not
 * complete due to a problem specific to the parameter.
 *
 * @see cern.japc.AbstractParameter#getParameterValue
 * @see cern.japc.AbstractParameter#getTopic()
 */
public class ParameterException extends Exception {
	/**
	 * Subclasses declare their own serialVersionUID. Changing this one breaks reading older
	 * serialized instances.
	 */
	private static final long serialVersionUID = 3257848787925217584L;
	/**
	 * 0 means not set or not supported, as returned by getCode.
	 */
	private int code;
    /**
     * 0 means not set. Callers such as NoValueException may pass -1 for not applicable.
     */
    private long cycleStamp;
    private Selector selector;

    /**
     * Creates a default ParameterException.
     */
    public ParameterException() {
        this.code = 0;
        this.cycleStamp = 0;
        this.selector = null;
    }


    /**
     * Creates a ParameterException with the specified detail message.  The cause is not initialized, and may subsequently be initialized by a call to {@link #initCause}.
     *
     * @param msg the detail message
     */
    public ParameterException(String msg) {
        super(msg);
        this.code = 0;
        this.cycleStamp = 0;
        this.selector = null;
    }

    /**
     * Creates a ParameterException with the specified used-declared throwable.
     *
     * @param e user-defined Throwable
     */
    public ParameterException(Throwable e) {
        // Keeps the cause of e rather than e when e has one. Every Throwable-taking constructor
        // here and in the subclasses applies this one-level unwrapping.
        super((e != null && e.getCause() != null? e.getCause() : e));
        this.code = 0;
        this.cycleStamp = 0;
        this.selector = null;
    }


    /**
     * Creates a ParameterException with the detail message and the user-declared
     * throwable.
     *
     * @param msg the detail message.
     * @param e user-defined Throwable
     */
    public ParameterException(String msg, Throwable e) {
        super(msg, (e != null && e.getCause() != null? e.getCause() : e));
        this.code = 0;
        this.cycleStamp = 0;
        this.selector = null;
    }


    /**
     * Creates a ParameterException with the detail message, the user-declared throwable, and the code.
     *
     * @param msg the detail message
     * @param e user-defined Throwable
     * @param code the application code
     */
    public ParameterException(String msg, Throwable e, int code) {
    	// Delegating runs the cause unwrapping first; the code is assigned afterwards.
    	this(msg,e);
    	this.code=code; 
    }

    /**
     * Creates a ParameterException with the detail message, the user-declared throwable, and the cycle stamp.
     *
     * @param msg the detail message
     * @param e user-defined Throwable
     * @param cycleStamp cycle stamp of exception for data acquisitions
     * @param selector the Selector used. Can be <code>null</code>
     */
    public ParameterException(String msg, Throwable e, long cycleStamp, Selector selector) {
    	// The cause is unwrapped by the delegated constructor before cycle stamp and selector are
    	// assigned.
    	this(msg,e);
    	this.cycleStamp=cycleStamp; 
	
    	this.selector=selector; 
    }

    /**
     * Creates a ParameterException with the detail message, the user-declared throwable, and the cycle stamp.
     *
     * @param msg the detail message
     * @param e user-defined Throwable
     * @param cycleStamp cycle stamp of exception for data acquisitions
     * @param selector the Selector used. Can be <code>null</code>
     * @param code the application code
     */
    public ParameterException(String msg, Throwable e, long cycleStamp, Selector selector, int code) {
    	// Same as the four-argument form, plus the application code.
    	this(msg,e);
    	this.cycleStamp=cycleStamp; 
	
    	this.selector=selector; 
    	this.code=code; 
    }

    /**
    *
    * @return the cycle stamp of the exception (0 if not set)
    */
    public long getCycleStamp(){
    	return this.cycleStamp;
    }

    /**
     *
     * @return the selector used
     */
     public Selector getSelector(){
    	return this.selector;
     }

    /**
     * Returns the application's code
     * @return the code (can be 0 if not supported or not set)
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Sets the exception code.
     *
     */
    @Deprecated
    public void setCode(int code){
        this.code = code;
    }

    /**
     * Sets the exception cycle time stamp.
     *
     */
    @Deprecated
    public void setCycleStamp(long cycleStamp){
        this.cycleStamp = cycleStamp;
    }
}
