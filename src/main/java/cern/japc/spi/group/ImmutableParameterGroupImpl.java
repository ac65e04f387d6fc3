package cern.japc.spi.group;

import cern.japc.FailSafeParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.Selector;
import cern.japc.group.FailSafeParameterValueListener;
import cern.japc.group.GroupSubscriptionHandle;
import cern.japc.group.ImmutableParameterGroup;
import cern.japc.spi.FailSafeParameterValueImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of parameters, read and monitored together. A parameter may be added more than
 * once; it is then read once and its subscription is shared.
 */
public class ImmutableParameterGroupImpl implements ImmutableParameterGroup {
	private final String name;

	private final GroupSubscriptionStrategyFactory groupingStrategyFactory;

	private final List<Parameter> parameters = new ArrayList<Parameter>();

	/**
	 * @param name the name of the group
	 * @param groupingStrategyFactory makes the grouping strategies of the group's gets and
	 *            subscriptions; <code>null</code> for the default one
	 */
	public ImmutableParameterGroupImpl(String name, GroupSubscriptionStrategyFactory groupingStrategyFactory) {
		this.name = name;
		this.groupingStrategyFactory = groupingStrategyFactory;
	}

	/**
	 * Appends a parameter to the group. Gets and subscriptions made before do not see it.
	 *
	 * @param parameter the parameter
	 */
	public synchronized void add(Parameter parameter) {
		if (parameter == null) {
			throw new IllegalArgumentException("A parameter group cannot hold a null parameter");
		}
		parameters.add(parameter);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public synchronized Parameter[] getParameters() {
		return parameters.toArray(new Parameter[parameters.size()]);
	}

	@Override
	public FailSafeParameterValue[] getValue(Selector selector) {
		Parameter[] params = getParameters();
		FailSafeParameterValue[] values = new FailSafeParameterValue[params.length];
		int[] first = GroupParameterValueListenerAdapterImpl.createDuplicatedParametersArray(params);
		for (int i = 0; i < params.length; i++) {
			if (first[i] != i) {
				values[i] = values[first[i]];
				continue;
			}
			try {
				values[i] = new FailSafeParameterValueImpl(params[i].getValue(selector));
			} catch (ParameterException e) {
				values[i] = new FailSafeParameterValueImpl(params[i].getName(), e);
			}
		}
		return values;
	}

	@Override
	public void getValue(Selector selector, FailSafeParameterValueListener listener) {
		Parameter[] params = getParameters();
		if (params.length == 0) {
			listener.valueReceived(new FailSafeParameterValue[0]);
			return;
		}
		GroupParameterValueListenerAdapterImpl adapter = new GroupParameterValueListenerAdapterImpl(listener, params,
		        groupingStrategyFactory);
		int[] first = GroupParameterValueListenerAdapterImpl.createDuplicatedParametersArray(params);
		for (int i = 0; i < params.length; i++) {
			if (first[i] == i) {
				params[i].getValue(selector, adapter);
			}
		}
	}

	@Override
	public GroupSubscriptionHandle createSubscription(Selector selector, FailSafeParameterValueListener listener) {
		Parameter[] params = getParameters();
		GroupParameterValueListenerAdapterImpl adapter = new GroupParameterValueListenerAdapterImpl(listener, params, selector,
		        groupingStrategyFactory);
		return new GroupSubscriptionHandleImpl(this, selector, listener, adapter);
	}

	@Override
	public String toString() {
		return "ParameterGroup " + name + " " + parameters;
	}

	/**
	 * @return the factory of the group's grouping strategies (<code>null</code> for the default)
	 */
	protected GroupSubscriptionStrategyFactory getGroupingStrategyFactory() {
		return groupingStrategyFactory;
	}
}
