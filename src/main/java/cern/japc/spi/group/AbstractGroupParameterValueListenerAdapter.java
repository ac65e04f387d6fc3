/*
 * Turns the separate callbacks of several parameters into one grouped result. Each value or
 * exception arriving through valueReceived or exceptionOccured is wrapped as a
 * FailSafeParameterValue, stored as the last value for every index with that name, and handed to
 * the current GroupSubscriptionStrategy. The strategy then calls back sendUpdate,
 * sendImmediateUpdate and the per-index queries. The constructor picks the strategy: an async
 * get/set strategy when no subscription is made, a pull strategy when there is no listener, and
 * otherwise the factory's subscription strategy. Subclasses start and stop the real subscriptions
 * and report failures through setSubscriptionProblem.
 */
package cern.japc.spi.group;

import cern.japc.AcquiredParameterValue;
import cern.japc.FailSafeParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionProblemException;
import cern.japc.SubscriptionRecoveredException;
import cern.japc.group.FailSafeParameterValueListener;
import cern.japc.group.GroupSubscriptionHandle;
import cern.japc.spi.FailSafeParameterValueImpl;
import cern.japc.support.Descriptors;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractGroupParameterValueListenerAdapter implements ParameterValueListener, GroupParameterValueListenerAdapter {
	private static final Log LOGGER = LogFactory.getLog(AbstractGroupParameterValueListenerAdapter.class);

	private final Parameter[] parameters;

	private final String[] parameterNames;

	/**
	 * Per index, whether the parameter's value descriptor is constant; the push strategy keeps
	 * such values, and does not let them be replaced, when it starts a new snapshot.
	 */
	private final boolean[] hasConstantValues;

	/**
	 * Per index, whether the parameter is treated as on-change; the push strategy starts no
	 * timeout for such parameters and carries their values over, replaceable, into the next
	 * snapshot.
	 */
	private final boolean[] hasOnChangeBehavior;

	private final GroupSubscriptionStrategyFactory groupingStrategyFactory;

	private final boolean createSubscription;

	private final Selector selector;

	/**
	 * Per index, the exception from starting that parameter's subscription, or null;
	 * resetSubscriptionProblems clears it before each start.
	 */
	private ParameterException[] subscriptionProblems;

	private final FailSafeParameterValueListener failSafeParameterValueListener;

	/**
	 * Per index, the most recent value or exception received for that name, read by the strategy
	 * to fill gaps in an incomplete group.
	 */
	private final FailSafeParameterValue[] lastValues;

	private ParameterValueListener immediateUpdateListener;

	/**
	 * Not final: setDataDeliveryMode swaps in a new strategy, and the old one's collected values
	 * are no longer consulted.
	 */
	private GroupSubscriptionStrategy groupingStrategy;

	protected AbstractGroupParameterValueListenerAdapter(FailSafeParameterValueListener listener, Parameter[] parameters, Selector selector,
	        GroupSubscriptionStrategyFactory groupingStrategyFactory, boolean createSubscription) {
		this.failSafeParameterValueListener = listener;
		this.parameters = parameters;
		this.selector = selector;
		this.parameterNames = new String[parameters.length];
		this.subscriptionProblems = new ParameterException[parameters.length];
		this.lastValues = new FailSafeParameterValue[parameters.length];
		this.createSubscription = createSubscription;
		this.hasConstantValues = new boolean[parameters.length];
		this.hasOnChangeBehavior = new boolean[parameters.length];

		for (int i = 0; i < parameters.length; i++) {
			this.parameterNames[i] = parameters[i].getName();
			hasConstantValues[i] = Descriptors.isConstant(parameters[i].getValueDescriptor());
			// Because && binds tighter than ||, this is true when the selector is on-change, or
			// when the parameter is writable and is a status property; a null selector only rules
			// out the first case.
			hasOnChangeBehavior[i] = (selector != null && selector.isOnChange()) || parameters[i].getParameterDescriptor().isWritable()
			        && Descriptors.isStatusProperty(parameters[i].getParameterDescriptor());
		}

		// A null factory falls back to the shared default factory, so instantiateGroupingStrategy
		// never calls through null.
		this.groupingStrategyFactory = groupingStrategyFactory == null ? DefaultGroupSubscriptionStrategyFactory.get() : groupingStrategyFactory;
		if (!createSubscription) {
			this.groupingStrategy = instantiateGroupingStrategy(false);
		} else {
			if (listener == null) {
				groupingStrategy = new PullGroupSubscriptionStrategy(this);
			} else {
				groupingStrategy = instantiateGroupingStrategy(true);
			}
		}
	}

	/**
	 * Does nothing for a get/set adapter. The subclass switches its own subscriptions first, then
	 * the strategy is replaced to match the new mode.
	 */
	public void setDataDeliveryMode(int dataDeliveryMode) {
		if (!createSubscription)
			return;
		setDataDeliveryModeImpl(dataDeliveryMode);

		if (dataDeliveryMode == GroupSubscriptionHandle.PULL_MODE) {
			groupingStrategy = new PullGroupSubscriptionStrategy(this);
		} else {
			groupingStrategy = instantiateGroupingStrategy(true);
		}
	}

	public final void registerImmediateUpdateListener(ParameterValueListener listener) {
		this.immediateUpdateListener = listener;
	}

	/**
	 * Answers from whichever strategy is current, so the result depends on the delivery mode last
	 * set.
	 */
	public final FailSafeParameterValue[] peekValues(long cycleStamp) {
		return groupingStrategy.peekValues(cycleStamp);
	}

	public abstract void startMonitoring() throws ParameterException;

	public abstract void stopMonitoring();

	@Override
	public String[] getParameterNames() {
		return parameterNames;
	}

	@Override
	public FailSafeParameterValue getLastValue(int index) {
		return lastValues[index];
	}

	@Override
	public boolean isConstantParameter(int index) {
		return this.hasConstantValues[index];
	}

	@Override
	public boolean isOnChangeParameter(int index) {
		return this.hasOnChangeBehavior[index];
	}

	@Override
	public final ParameterValueListener getImmediateUpdateListener() {
		return immediateUpdateListener;
	}

	@Override
	public ParameterException getSubscriptionProblem(int index) {
		return this.subscriptionProblems[index];
	}

	@Override
	public void sendImmediateUpdate(String parameterName, FailSafeParameterValue result) {
		// Subscription problem and recovery exceptions go to the immediate listener as exceptions.
		// Plain values go only when their header is flagged as an immediate update. Any other
		// exception, and every call while no listener is registered, is dropped here.
		if (immediateUpdateListener != null && result != null) {
			ParameterException e = result.getException();
			if (e != null && (e instanceof SubscriptionProblemException || e instanceof SubscriptionRecoveredException)) {
				immediateUpdateListener.exceptionOccured(parameterName, e.getMessage(), e);
			} else if (result.getHeader() != null && result.getHeader().isImmediateUpdate()) {
				immediateUpdateListener.valueReceived(parameterName, result);
			}
		}
	}

	@Override
	public void sendUpdate(FailSafeParameterValue[] resultCopy) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Sending values...");
		}
		failSafeParameterValueListener.valueReceived(resultCopy);
	}

	@Override
	public void valueReceived(String name, AcquiredParameterValue result) {
		// The last value is recorded before the strategy sees the update, so a strategy that fills
		// missing slots from getLastValue during this call already sees the new value.
		FailSafeParameterValue failSafeParameterValue = new FailSafeParameterValueImpl(result);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("updateResult: " + failSafeParameterValue);
		}
		updateLastValues(name, failSafeParameterValue);
		groupingStrategy.updateResult(name, failSafeParameterValue);
	}

	@Override
	public void exceptionOccured(String name, String description, ParameterException exception) {
		// An exception is wrapped like a value, so the strategy counts the parameter's slot as
		// filled for this cycle.
		FailSafeParameterValue failSafeParameterValue = new FailSafeParameterValueImpl(name, exception);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("updateResult: " + failSafeParameterValue);
		}
		updateLastValues(name, failSafeParameterValue);
		groupingStrategy.updateResult(name, failSafeParameterValue);
	}

	protected abstract void setDataDeliveryModeImpl(int dataDeliveryMode);

	/**
	 * The problem is stored before it is fed through exceptionOccured, so a strategy that resets
	 * its snapshot during that call already finds it through getSubscriptionProblem and pins it
	 * into the reset values.
	 */
	protected void setSubscriptionProblem(int index, ParameterException problem) {
		subscriptionProblems[index] = problem;
		exceptionOccured(parameterNames[index], problem.getMessage(), problem);
	}

	protected void resetSubscriptionProblems() {
		Arrays.fill(subscriptionProblems, null);
	}

	/**
	 * Every index whose name matches is updated, so a parameter listed twice gets the same value
	 * in both slots; an unknown name changes nothing.
	 */
	private void updateLastValues(String name, FailSafeParameterValue failSafeParameterValue) {
		for (int i = 0; i < lastValues.length; i++) {
			if (parameterNames[i].equals(name)) {
				lastValues[i] = failSafeParameterValue;
			}
		}
	}

	private GroupSubscriptionStrategy instantiateGroupingStrategy(boolean subscription) {
		if (subscription) {
			return groupingStrategyFactory.getSubscriptionStrategy(this, parameters, selector);
		}
		return groupingStrategyFactory.getAsyncGetSetStrategy(this, parameters);
	}

}
