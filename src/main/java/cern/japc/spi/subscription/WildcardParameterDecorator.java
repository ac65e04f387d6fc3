package cern.japc.spi.subscription;

import cern.japc.ParameterRuntimeException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.spi.transaction.TransactionalParameterDecorator;
import cern.japc.transaction.TransactionalParameter;

/**
 * A parameter whose subscriptions take wildcard selectors. A selector that the
 * {@link WildcardSelectorResolver} expands gets one subscription of the wrapped parameter per
 * concrete selector, all behind one {@link WildcardSubscriptionHandle}; any other selector is
 * passed through to the wrapped parameter. Everything else is forwarded unchanged.
 */
public class WildcardParameterDecorator extends TransactionalParameterDecorator {
    private final WildcardSelectorResolver wildcardSelectorResolver;

    /**
     * @param parameter the wrapped parameter
     * @param wildcardSelectorResolver expands wildcard selectors
     */
    public WildcardParameterDecorator(TransactionalParameter parameter, WildcardSelectorResolver wildcardSelectorResolver) {
        super(parameter);
        this.wildcardSelectorResolver = wildcardSelectorResolver;
    }

    /**
     * {@inheritDoc} The concrete subscriptions share the listener.
     *
     * @throws ParameterRuntimeException if a wildcard selector expands to no selector
     */
    @Override
    public SubscriptionHandle createSubscription(Selector selector, ParameterValueListener parameterValueListener) {
        Selector[] selectors = wildcardSelectorResolver.resolve(selector);
        if (selectors == null) {
            return super.createSubscription(selector, parameterValueListener);
        }
        if (selectors.length == 0) {
            throw new ParameterRuntimeException("Wildcard selector " + selector + " of " + getName()
                    + " stands for no selector");
        }
        SubscriptionHandle[] handles = new SubscriptionHandle[selectors.length];
        for (int i = 0; i < selectors.length; i++) {
            handles[i] = parameter.createSubscription(selectors[i], parameterValueListener);
        }
        return new WildcardSubscriptionHandle(selector, handles);
    }
}
