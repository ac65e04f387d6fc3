package stubs.device;

import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.Selector;
import cern.japc.spi.AbstractWeakSubscriptionSource;

/**
 * Stand-in for a middleware plug-in's subscription source: the source of one subscription handle
 * of a {@link DeviceParameter}, subscribed through the {@link DeviceSubscriptionFilter}.
 */
public class DeviceSubscriptionSource extends AbstractWeakSubscriptionSource {
    
    private final Parameter parameter;
    
    public DeviceSubscriptionSource(Parameter parameter, Selector selector) {
        super(selector);
        this.parameter = parameter;
    }
    
    @Override
    protected void startSubscriptionImpl() throws ParameterException {
        DeviceSubscriptionFilter.getInstance().startSubscription(parameter, selector, this);
    }
    
    @Override
    protected void stopSubscriptionImpl() {
        DeviceSubscriptionFilter.getInstance().stopSubscription(parameter, selector, this);
    }
}
