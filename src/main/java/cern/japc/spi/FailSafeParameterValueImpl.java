/*
 * Acquired value that can carry a ParameterException in place of a ParameterValue. The exception
 * constructor builds a header from the current time and the exception's cycle stamp and picks the
 * status from the exception type, while the other constructors behave as in
 * AcquiredParameterValueImpl and leave the exception null. toString uses its own format only when
 * an exception is set, and getString prefers the value's text, falling back to text taken from the
 * exception.
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.FailSafeParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.SubscriptionProblemException;
import cern.japc.ValueStatus;

/**
 * An acquired parameter value that may carry a ParameterException instead of a value.
 * 
 */
public class FailSafeParameterValueImpl extends AcquiredParameterValueImpl implements FailSafeParameterValue {
    
    private static final long serialVersionUID = -1626844383261309052L;

    /**
     * Null for values built from a ParameterValue; toString checks it to choose between its own
     * format and the inherited one.
     */
    private ParameterException exception;
    
    /**
     * Constructor with no arguments
     * 
     */
    public FailSafeParameterValueImpl() {
    }
    
    public FailSafeParameterValueImpl(String parameterName, ParameterValue parameterValue) {
        super(parameterName, parameterValue);
    }
    
    public FailSafeParameterValueImpl(AcquiredParameterValue value) {
        super(value);
    }
    
    public FailSafeParameterValueImpl(String parameterName, ParameterException exception) {
        this.exception = exception;
        if (exception != null) {
            // The current time in milliseconds is multiplied by a million for the acquisition
            // stamp, e.g. 1500 ms becomes 1,500,000,000, and the selector is left null; with a
            // null exception no header is made.
            this.setHeader(new ValueHeaderImpl(System.currentTimeMillis() * 1000000, exception.getCycleStamp(), null));
        }
        setParameterName(parameterName);
        // A SubscriptionProblemException marks the value COM_ERROR; any other exception, and also
        // null, marks it ERROR.
        if (exception instanceof SubscriptionProblemException) {
            this.setStatus(ValueStatus.COM_ERROR);
        } else {
            this.setStatus(ValueStatus.ERROR);    
        }
        
    }
    
    public String toString() {
        // Without an exception the inherited format, with header, status and value, is used.
        if (exception == null) {
            return super.toString();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("received from ");
        sb.append(this.getParameterName());
        sb.append(" -> ");
        if (exception != null) {
            sb.append("Header[");
            sb.append("cycleStamp=");
            sb.append(exception.getCycleStamp());
            sb.append("], ");
            sb.append(exception);
        } else {
            sb.append(" exception = null");
        }
        return sb.toString();
    }
    
    public ParameterException getException() {
        return exception;
    }
    
    
    public final void setException(ParameterException exception) {
        this.exception = exception;
    }
    
    /**
     * Returns the string of the ParameterValue if there is one, otherwise a
     * String representation of the exception. If there is neither, an empty
     * string is returned.
     * 
     * @return String value of the value or the exception
     */
    public String getString() {
       String stringValue = "";
       // A value, when present, wins even if an exception is also set, and a null string from it
       // becomes the empty string.
       if (getValue() != null) {
           stringValue = getValue().getString();
           if (stringValue == null) {
               stringValue = "";
           }
       } else if (getException() != null){
           // Takes the exception's message first, then the cause's message, then the cause's
           // toString, and finally the exception's own toString.
           if (getException().getMessage() != null) {
               stringValue = getException().getMessage();
           } else if (getException().getCause() != null) {
               if (getException().getCause().getMessage() != null) {
                   stringValue = getException().getCause().getMessage();
               } else {
                   stringValue = getException().getCause().toString();
               }
           } else {
               stringValue = getException().toString();
           }
       }
       return stringValue;
    }
}
