package cern.japc.spi.group;

import cern.japc.AcquiredParameterValue;
import cern.japc.FailSafeParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.group.FailSafeParameterValueListener;
import cern.japc.group.TransactionalParameterGroup;
import cern.japc.spi.FailSafeParameterValueImpl;
import cern.japc.transaction.CompositeTransaction;
import cern.japc.transaction.TransactionalParameter;

/**
 * A parameter group whose parameters are also written together: one value per parameter, in the
 * group's order.
 */
public class TransactionalParameterGroupImpl extends ImmutableParameterGroupImpl implements TransactionalParameterGroup {

	/**
	 * @param name the name of the group
	 * @param groupingStrategyFactory makes the grouping strategies of the group's gets, sets and
	 *            subscriptions; <code>null</code> for the default one
	 */
	public TransactionalParameterGroupImpl(String name, GroupSubscriptionStrategyFactory groupingStrategyFactory) {
		super(name, groupingStrategyFactory);
	}

	/**
	 * A {@link TransactionalParameter} prepares its own set; any other parameter's set is enlisted
	 * in the transaction as it is.
	 */
	@Override
	public void prepareValue(Selector selector, ParameterValue[] values, CompositeTransaction transaction) {
		Parameter[] params = checkValues(values);
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof TransactionalParameter) {
				((TransactionalParameter) params[i]).prepareValue(selector, values[i], transaction);
			} else {
				transaction.enlist(params[i], selector, values[i]);
			}
		}
	}

	/**
	 * Sets the parameters one after the other; a failure does not stop the others. A successful
	 * set answers the value set; a failed one a ParameterException naming the parameter, with
	 * the failure as its cause.
	 */
	@Override
	public FailSafeParameterValue[] setValue(Selector selector, ParameterValue[] values) {
		Parameter[] params = checkValues(values);
		FailSafeParameterValue[] results = new FailSafeParameterValue[params.length];
		for (int i = 0; i < params.length; i++) {
			String parameterName = params[i].getName();
			try {
				params[i].setValue(selector, values[i]);
				results[i] = new FailSafeParameterValueImpl(parameterName, values[i]);
			} catch (ParameterException e) {
				results[i] = new FailSafeParameterValueImpl(parameterName, new ParameterException("Setting " + parameterName + " failed", e));
			}
		}
		return results;
	}

	/**
	 * Starts every parameter's set; the listener gets the outcomes once every parameter has
	 * answered (a success without a value, a failure with the exception reported).
	 */
	@Override
	public void setValue(Selector selector, ParameterValue[] values, FailSafeParameterValueListener listener) {
		Parameter[] params = checkValues(values);
		if (params.length == 0) {
			listener.valueReceived(new FailSafeParameterValue[0]);
			return;
		}
		GroupParameterValueListenerAdapterImpl adapter = new GroupParameterValueListenerAdapterImpl(listener, params,
		        getGroupingStrategyFactory());
		SetListener setListener = new SetListener(adapter);
		for (int i = 0; i < params.length; i++) {
			params[i].setValue(selector, values[i], setListener);
		}
	}

	private Parameter[] checkValues(ParameterValue[] values) {
		Parameter[] params = getParameters();
		if (values == null || values.length != params.length) {
			throw new IllegalArgumentException("The group " + getName() + " has " + params.length + " parameters but "
			        + (values == null ? "no" : String.valueOf(values.length)) + " values were given");
		}
		return params;
	}

	/**
	 * A parameter answers a successful asynchronous set with a <code>null</code> value, which the
	 * adapter cannot hold: it is passed on as a value without content.
	 */
	private static final class SetListener implements ParameterValueListener {
		private final ParameterValueListener adapter;

		private SetListener(ParameterValueListener adapter) {
			this.adapter = adapter;
		}

		@Override
		public void valueReceived(String parameterName, AcquiredParameterValue value) {
			adapter.valueReceived(parameterName, value != null ? value : new FailSafeParameterValueImpl(parameterName, (ParameterValue) null));
		}

		@Override
		public void exceptionOccured(String parameterName, String description, ParameterException exception) {
			adapter.exceptionOccured(parameterName, description, exception);
		}
	}
}
