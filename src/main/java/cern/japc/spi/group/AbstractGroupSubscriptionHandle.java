/*
 * Gives callers a handle to a group subscription and keeps its state: a monitoring flag and the
 * chosen delivery mode. startMonitoring, stopMonitoring, peeking and the immediate-update listener
 * all delegate to the adapter given at construction. Start and stop are idempotent. The mode can
 * change only while not monitoring, and only to pull or push, with push requiring a listener.
 */
package cern.japc.spi.group;

import cern.japc.FailSafeParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.group.FailSafeParameterValueListener;
import cern.japc.group.GroupSubscriptionHandle;
import cern.japc.group.ImmutableParameterGroup;

public abstract class AbstractGroupSubscriptionHandle implements GroupSubscriptionHandle {
	private final Selector selector;

	private final ImmutableParameterGroup parameterGroup;

	private final FailSafeParameterValueListener listener;

	private final AbstractGroupParameterValueListenerAdapter gpvla;

	/**
	 * Set only after the adapter started without throwing, and cleared by stopMonitoring; it also
	 * guards setDataDeliveryMode.
	 */
	private boolean monitoring;

	/**
	 * Holds the int default until setDataDeliveryMode stores a different value; the early-return
	 * check compares against this field.
	 */
	private int dataDeliveryMode;

	public AbstractGroupSubscriptionHandle(ImmutableParameterGroup parameterGroup, Selector selector, FailSafeParameterValueListener listener,
	        AbstractGroupParameterValueListenerAdapter gpvla) {
		this.parameterGroup = parameterGroup;
		this.selector = selector;
		this.listener = listener;
		this.gpvla = gpvla;
	}

	@Override
	public String toString() {
		// Lists the selector, the listener and every parameter name, each name followed by two
		// spaces.
		StringBuffer sb = new StringBuffer();
		sb.append("GroupSubscriptionHandleImpl selector(");
		sb.append(selector);
		sb.append(") listener(");
		sb.append(listener);
		sb.append(") parameters(");
		for (Parameter p : parameterGroup.getParameters()) {
			sb.append(p.getName());
			sb.append("  ");
		}
		sb.append(")");
		return sb.toString();
	}

	@Override
	public final int getDataDeliveryMode() {
		return dataDeliveryMode;
	}

	/**
	 * If the actual value of the instance variable "dataDeliveryMode" is identical to the parameter "dataDeliveryMode" this method does not do anything.
	 * If this operation is called while the monitoring has started an IllegalStateException is thrown.
	 * If the dataDeliveryMode is push mode and no FailSafeParameterValueListener was given in the constructor an IllegalArgumentException is thrown.
	 */
	@Override
	public final void setDataDeliveryMode(int dataDeliveryMode) {
		// nothing to do
		if (this.dataDeliveryMode == dataDeliveryMode)
			return;

		// parameters are not allowed to be changed while monitoring
		if (isMonitoring()) {
			throw new IllegalStateException("Cannot change the data delivery mode while monitoring");
		}
		// check of passed parameters
		if (dataDeliveryMode != GroupSubscriptionHandle.PULL_MODE && dataDeliveryMode != GroupSubscriptionHandle.PUSH_MODE) {
			throw new IllegalArgumentException("The mode can only be GroupSubscriptionHandle.PULL_MODE or GroupSubscriptionHandle.PUSH_MODE");
		}
		if (dataDeliveryMode == GroupSubscriptionHandle.PUSH_MODE && listener == null) {
			throw new IllegalArgumentException("The mode GroupSubscriptionHandle.PUSH_MODE is incompatible with a null listener");
		}
		this.dataDeliveryMode = dataDeliveryMode;
		// The mode is stored before the adapter is told; an adapter built without a subscription
		// ignores the call, so the stored mode can differ from what it uses.
		gpvla.setDataDeliveryMode(dataDeliveryMode);
	}

	@Override
	public FailSafeParameterValue[] peekValues(long cycleId) {
		return gpvla.peekValues(cycleId);
	}

	@Override
	public final ParameterValueListener getImmediateUpdateListener() {
		return gpvla.getImmediateUpdateListener();
	}

	@Override
	public final void registerImmediateUpdateListener(ParameterValueListener iuListener) {
		gpvla.registerImmediateUpdateListener(iuListener);
	}

	@Override
	public final Selector getSelector() {
		return selector;
	}

	@Override
	public final void startMonitoring() throws ParameterException {
		if (isMonitoring()) {
			return;
		}
		// If the adapter throws, the flag stays false, so a later call tries again instead of
		// returning early.
		gpvla.startMonitoring();
		monitoring = true;
	}

	@Override
	public final void stopMonitoring() {
		if (!isMonitoring()) {
			return;
		}
		// The flag is cleared before the adapter stops its subscriptions.
		monitoring = false;
		gpvla.stopMonitoring();
	}

	@Override
	public final boolean isMonitoring() {
		return monitoring;
	}

	@Override
	public ImmutableParameterGroup getParameterGroup() {
		return parameterGroup;
	}

	@Override
	public FailSafeParameterValueListener getListener() {
		return listener;
	}

}
