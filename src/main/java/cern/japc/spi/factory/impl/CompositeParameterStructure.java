package cern.japc.spi.factory.impl;

import cern.japc.group.ParameterGroupValueReceivedAdapter;
import cern.japc.spi.adaptation.AcquiredParameterValueAdapter;
import cern.japc.spi.group.GroupSubscriptionStrategyFactory;

/**
 * What a composite parameter is made of: the names of its components, the adapter that makes its
 * value out of theirs and, for several components, how their subscriptions are grouped.
 */
public class CompositeParameterStructure {

	private final String[] components;

	private final Object adapter;

	private final GroupSubscriptionStrategyFactory groupingStrategyFactory;

	/**
	 * A composite of one component, viewed through the adapter.
	 *
	 * @param component the component's parameter name
	 * @param adapter adapts the component's values (may be <code>null</code>)
	 */
	public CompositeParameterStructure(String component, AcquiredParameterValueAdapter adapter) {
		this(new String[] { component }, adapter, null);
	}

	/**
	 * A composite of several components, grouped as a parameter group.
	 *
	 * @param components the components' parameter names, in the group's order
	 * @param adapter makes one value out of the group's values (may be <code>null</code>)
	 * @param groupingStrategyFactory the group's grouping strategies (<code>null</code> for the
	 *            group's default)
	 */
	public CompositeParameterStructure(String[] components, ParameterGroupValueReceivedAdapter adapter,
			GroupSubscriptionStrategyFactory groupingStrategyFactory) {
		this(components, (Object) adapter, groupingStrategyFactory);
	}

	private CompositeParameterStructure(String[] components, Object adapter,
			GroupSubscriptionStrategyFactory groupingStrategyFactory) {
		this.components = components == null ? new String[0] : components.clone();
		this.adapter = adapter;
		this.groupingStrategyFactory = groupingStrategyFactory;
	}

	/**
	 * @return the components' parameter names
	 */
	public String[] getComponents() {
		return components.clone();
	}

	/**
	 * @return an {@link AcquiredParameterValueAdapter} for one component, a
	 *         {@link ParameterGroupValueReceivedAdapter} for several, or <code>null</code>
	 */
	public Object getAdapter() {
		return adapter;
	}

	/**
	 * @return the grouping strategies of the components' group, or <code>null</code>
	 */
	public GroupSubscriptionStrategyFactory getGroupingStrategyFactory() {
		return groupingStrategyFactory;
	}
}
