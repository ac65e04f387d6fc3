package cern.japc.spi.transaction;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.spi.AbstractImmutableParameter;
import cern.japc.transaction.CompositeTransaction;
import cern.japc.transaction.TransactionalParameter;

/**
 * Base for parameters that can be read, written and take part in transactions. Sets are checked
 * against the parameter descriptor's writability, then handed to the *Impl methods. A parameter
 * class overrides the *Impl methods its device supports; the others fail with a
 * ParameterException.
 */
public abstract class TransactionalParameterSupport extends AbstractImmutableParameter implements TransactionalParameter {
    
    private static final String WRITE_UNSUPPORTED_MSG = "Sets are not supported by the parameter ";
    
    public TransactionalParameterSupport(String parameterName) {
        super(parameterName);
    }
    
    /**
     * If the parameter is not writable, the failure is thrown and setValueImpl is not called.
     */
    public void setValue(Selector selector, ParameterValue value) throws ParameterException {
        if (!getParameterDescriptor().isWritable()) {
            throw new ParameterException(WRITE_UNSUPPORTED_MSG + parameterName);
        }
        setValueImpl(selector, value);
    }
    
    /**
     * If the parameter is not writable, the failure is reported synchronously to the listener.
     */
    public void setValue(Selector selector, ParameterValue value, ParameterValueListener listener) {
        if (!getParameterDescriptor().isWritable()) {
            String msg = WRITE_UNSUPPORTED_MSG + parameterName;
            listener.exceptionOccured(parameterName, msg, new ParameterException(msg));
        }
        else {
            setValueImpl(selector, value, listener);
        }
    }
    
    /**
     * Enlists the set in the transaction: it takes effect, through
     * {@link #setValue(Selector, ParameterValue)}, when the transaction commits.
     */
    public void prepareValue(Selector selector, ParameterValue value, CompositeTransaction transaction) {
        transaction.enlist(this, selector, value);
    }
    
    protected abstract void setValueImpl(Selector selector, ParameterValue value, ParameterValueListener listener);
    
    /**
     * Writes the value; fails here, a parameter class that can write overrides it.
     */
    protected void setValueImpl(Selector selector, ParameterValue value) throws ParameterException {
        throw new ParameterException(WRITE_UNSUPPORTED_MSG + parameterName);
    }
    
    /**
     * Reads the value; fails here, a parameter class that can read overrides it.
     */
    protected AcquiredParameterValue getValueImpl(Selector selector) throws ParameterException {
        throw new ParameterException("Gets are not supported by the parameter " + parameterName);
    }
    
    /**
     * Gives a handle whose start fails; a parameter class that can be monitored overrides it.
     */
    protected SubscriptionHandle createSubscriptionImpl(Selector selector, ParameterValueListener parameterValueListener) {
        return new FailingSubscriptionHandle(this, selector, parameterValueListener, new ParameterException(
                "Monitoring is not supported by the parameter " + parameterName));
    }
}
