package stubs.device;

import cern.japc.AcquiredParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.ValueHeaderImpl;
import cern.japc.spi.subscription.SubscriptionFilter;

/**
 * Stand-in for a middleware plug-in's subscription filter: subscriptions of the device stand-in's
 * parameters go through it, so that all listeners on one parameter and selector share one
 * subscription of the {@link DeviceStore}, and a joining listener gets the last value at once.
 */
public final class DeviceSubscriptionFilter extends SubscriptionFilter {
    
    private static final DeviceSubscriptionFilter INSTANCE = new DeviceSubscriptionFilter();
    
    private DeviceSubscriptionFilter() {
    }
    
    /**
     * @return the one filter of the device stand-in
     */
    public static DeviceSubscriptionFilter getInstance() {
        return INSTANCE;
    }
    
    @Override
    protected ParameterSelectorSubscriptions createNewPSS(Parameter parameter, Selector selector,
            ParameterValueListener firstClient) {
        return new DeviceSubscriptions(parameter, selector, firstClient);
    }
    
    /**
     * One subscription of the device, shared by the clients of one parameter and selector.
     */
    private static final class DeviceSubscriptions extends ParameterSelectorSubscriptions {
        
        private Object token;
        
        DeviceSubscriptions(Parameter parameter, Selector selector, ParameterValueListener firstClient) {
            super(parameter, selector, firstClient);
        }
        
        @Override
        protected void startSubscription() throws ParameterException {
            token = DeviceStore.getInstance().subscribe(parameter.getName(), selector,
                    parameter.getValueDescriptor(), this);
        }
        
        @Override
        protected void stopSubscription() {
            DeviceStore.getInstance().unsubscribe(token);
        }
        
        /**
         * Replays the last value, marked as an immediate update, or the last exception.
         */
        @Override
        public void sendImmediateUpdateToClient(ParameterValueListener pvl) {
            Object last = lastValue;
            if (last instanceof AcquiredParameterValue) {
                AcquiredParameterValue value = (AcquiredParameterValue) last;
                AcquiredParameterValueImpl copy = new AcquiredParameterValueImpl(value);
                ValueHeaderImpl header = new ValueHeaderImpl(value.getHeader().getAcqStamp(),
                        value.getHeader().getCycleStamp(), value.getHeader().getSelector());
                header.setImmediateUpdate(true);
                copy.setHeader(header);
                pvl.valueReceived(parameter.getName(), copy);
            }
            else if (last instanceof ParameterException) {
                ParameterException exception = (ParameterException) last;
                pvl.exceptionOccured(parameter.getName(), exception.getMessage(), exception);
            }
        }
    }
}
