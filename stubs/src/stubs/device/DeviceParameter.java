package stubs.device;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.SubscriptionHandleImpl;
import cern.japc.spi.transaction.SynchronousParameterSupport;

/**
 * Stand-in for a device parameter of a middleware plug-in: built on the library's
 * SynchronousParameterSupport, it reads and writes the in-memory {@link DeviceStore} and subscribes
 * to its cycles through the {@link DeviceSubscriptionFilter}. The creator hands it the parameter
 * and value descriptors the factory found.
 */
public class DeviceParameter extends SynchronousParameterSupport {
    
    private final DeviceStore store = DeviceStore.getInstance();
    
    /**
     * @param parameterName the parameter's name, <code>DEVICE/Property[#field]</code>
     */
    public DeviceParameter(String parameterName) {
        super(parameterName);
    }
    
    @Override
    protected AcquiredParameterValue getValueImpl(Selector selector) throws ParameterException {
        AcquiredParameterValueImpl value = store.get(getName(), selector);
        value.setDescriptor(getValueDescriptor());
        return value;
    }
    
    @Override
    protected void setValueImpl(Selector selector, ParameterValue value) throws ParameterException {
        store.set(getName(), selector, value);
    }
    
    @Override
    protected SubscriptionHandle createSubscriptionImpl(Selector selector, ParameterValueListener listener) {
        return new SubscriptionHandleImpl(this, new DeviceSubscriptionSource(this, selector), listener);
    }
}
