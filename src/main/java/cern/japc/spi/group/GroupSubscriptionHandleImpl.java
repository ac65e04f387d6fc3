package cern.japc.spi.group;

import cern.japc.Selector;
import cern.japc.group.FailSafeParameterValueListener;
import cern.japc.group.ImmutableParameterGroup;

/**
 * The handle of a group subscription: starts, stops and switches the delivery mode of the
 * parameters' subscriptions through the group's adapter.
 */
public class GroupSubscriptionHandleImpl extends AbstractGroupSubscriptionHandle {

	/**
	 * @param parameterGroup the group subscribed to
	 * @param selector the selector of every parameter's subscription
	 * @param listener receives the group's values in push mode (<code>null</code> for pull mode)
	 * @param gpvla the adapter holding the parameters' subscriptions
	 */
	public GroupSubscriptionHandleImpl(ImmutableParameterGroup parameterGroup, Selector selector, FailSafeParameterValueListener listener,
	        AbstractGroupParameterValueListenerAdapter gpvla) {
		super(parameterGroup, selector, listener, gpvla);
	}
}
