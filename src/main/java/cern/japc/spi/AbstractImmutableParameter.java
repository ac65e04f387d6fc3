/*
 * Base for a read-only parameter that checks its ParameterDescriptor before handing reads and
 * subscriptions to subclass hooks. Both getValue forms test isReadable first: the listener form
 * reports a refusal through the listener, the blocking form throws it, and only readable
 * parameters reach getValueImpl. createSubscription chooses among three handles: a polling one for
 * selectors whose text starts with PULL, the subclass handle when the descriptor is monitorable,
 * and otherwise a handle whose start always fails. The descriptor begins as one shared default and
 * can be replaced through setParameterDescriptor, which refuses null.
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Parameters;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.ValueDescriptor;

public abstract class AbstractImmutableParameter implements ImmutableParameter {
    
    private static final String READ_UNSUPPORTED_MSG = "Gets are not supported by the parameter ";
    private static final String MONITORING_UNSUPPORTED_MSG = "Monitoring is not supported by the parameter ";
    
    /**
     * One instance is shared by every parameter until setParameterDescriptor replaces it, so any
     * change made to it would affect every parameter still using the default.
     */
    private static final ParameterDescriptor DEFAULT_PARAMETER_DESCRIPTOR = new ParameterDescriptorSupport();
    
    protected final String parameterName;
    
    /**
     * Stays null until setValueDescriptor is called, and getValueDescriptor returns it as is.
     */
    private ValueDescriptor valueDescriptor;
    
    private ParameterDescriptor parameterDescriptor;
    
    /**
     * The JAPC given name is parameterName
     * 
     * @param parameterName
     */
    public AbstractImmutableParameter(String parameterName) {
        this.parameterName = parameterName;
        // Starting from the shared default keeps parameterDescriptor non-null, which getValue and
        // createSubscription rely on when they call isReadable and isMonitorable without a null
        // check.
        this.parameterDescriptor = DEFAULT_PARAMETER_DESCRIPTOR;
    }
    
    public final void setParameterDescriptor(ParameterDescriptor parameterDescriptor) {
        // Null is refused because the read and subscribe paths call the descriptor directly.
        if (parameterDescriptor == null) {
            throw new IllegalArgumentException("The parameter descriptor must not be null");
        }
        this.parameterDescriptor = parameterDescriptor;
    }
    
    public void setValueDescriptor(ValueDescriptor valueDescriptor) {
        this.valueDescriptor = valueDescriptor;
    }
    
    public final String getName() {
        return parameterName;
    }
    
    public String getDeviceName() {
        return Parameters.extractDeviceName(getName());
    }
    
    public String getPropertyName() {
        return Parameters.extractPropertyName(getName());
    }
    
    public ValueDescriptor getValueDescriptor() {
        return valueDescriptor;
    }
    
    public ParameterDescriptor getParameterDescriptor() {
        return parameterDescriptor;
    }
    
    /**
     * If the parameter is not readable, the failure is reported synchronously to the listener.
     */
    public void getValue(Selector selector, ParameterValueListener listener) {
        // The message ends with the parameter name, e.g. a parameter named A/B yields "Gets are
        // not supported by the parameter A/B", and the call returns without reaching getValueImpl.
        if (!parameterDescriptor.isReadable()) {
            String msg = READ_UNSUPPORTED_MSG + parameterName;
            listener.exceptionOccured(parameterName, msg, new ParameterException(msg));
        }
        else {
            getValueImpl(selector, listener);
        }
    }
    
    protected abstract void getValueImpl(Selector selector, ParameterValueListener listener);
    
    public AcquiredParameterValue getValue(Selector selector) throws ParameterException {
        // Same check as the listener form, but the refusal is thrown to the caller instead of
        // being delivered to a listener.
        if (!parameterDescriptor.isReadable()) {
            throw new ParameterException(READ_UNSUPPORTED_MSG + parameterName);
        }
        return getValueImpl(selector);
    }
    
    protected abstract AcquiredParameterValue getValueImpl(Selector selector) throws ParameterException;
    
    public SubscriptionHandle createSubscription(Selector selector, ParameterValueListener parameterValueListener) {
        // A null selector yields a null string, which skips the polling branch and falls through
        // to the monitorability check.
        String cycleSelector = selector == null ? null : selector.toString();
        // selectors starting with "PULL" are served by polling
        if (cycleSelector != null && cycleSelector.startsWith("PULL")) {
            SubscriptionSource source = new PullingSubscriptionSource(selector, this);
            return new SubscriptionHandleImpl(this, source, parameterValueListener);
        }
        // Reached only for selectors not starting with PULL, so polling subscriptions are created
        // even when the descriptor is not monitorable.
        if (parameterDescriptor.isMonitorable()) {
            return createSubscriptionImpl(selector, parameterValueListener);
        }
        else {
            // The handle is returned without error; the refusal only surfaces when startMonitoring
            // is called on it.
            return new NonMonitorableSubscriptionHandle(this, selector, parameterValueListener);
        }
    }
    
    protected abstract SubscriptionHandle createSubscriptionImpl(Selector selector, ParameterValueListener parameterValueListener);
    
    public String toString() {
        return getName();
    }
    
    /**
     * A subscription handle whose start always fails with the given exception.
     */
    protected static class FailingSubscriptionHandle extends SubscriptionConfigurationImpl implements SubscriptionHandle {
        
        private final ImmutableParameter parameter;
        private final ParameterValueListener listener;
        /**
         * The same exception instance is thrown on every startMonitoring call, so its stack trace
         * is the one recorded when it was built, not the caller's.
         */
        private final ParameterException exception;
        
        public FailingSubscriptionHandle(ImmutableParameter parameter, Selector selector, ParameterValueListener listener,
                ParameterException exception) {
            super(selector);
            this.parameter = parameter;
            this.listener = listener;
            this.exception = exception;
        }
        
        public ImmutableParameter getParameter() {
            return parameter;
        }
        
        public ParameterValueListener getListener() {
            return listener;
        }
        
        public void startMonitoring() throws ParameterException {
            throw exception;
        }
        
        /**
         * Nothing to stop since monitoring never begins; isMonitoring always reports false and
         * peekValue returns null for any cycle.
         */
        public void stopMonitoring() {
        }
        
        public boolean isMonitoring() {
            return false;
        }
        
        public AcquiredParameterValue peekValue(long cycleId) {
            return null;
        }
    }
    
    private static class NonMonitorableSubscriptionHandle extends FailingSubscriptionHandle {
        private NonMonitorableSubscriptionHandle(ImmutableParameter parameter, Selector selector,
                ParameterValueListener listener) {
            // The exception is built once here and names the parameter, e.g. "Monitoring is not
            // supported by the parameter A/B".
            super(parameter, selector, listener, new ParameterException(MONITORING_UNSUPPORTED_MSG + parameter.getName()));
        }
        
    }
    
}
