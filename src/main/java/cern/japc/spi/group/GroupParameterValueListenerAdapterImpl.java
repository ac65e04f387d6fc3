/*
 * Turns the listener adapter into real per-parameter subscriptions. Each distinct parameter name
 * gets one SubscriptionHandle, and later entries with the same name reuse the first one's handle,
 * as recorded in duplicatedParameters. Every handle reports back to this object, which passes the
 * callbacks into the grouping strategy through the base class. Start failures are recorded per
 * index and pushed to the strategy as exception values rather than thrown.
 */
package cern.japc.spi.group;

import cern.japc.AcquiredParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.group.FailSafeParameterValueListener;
import cern.japc.group.GroupSubscriptionHandle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Multi-parameter adapter. Receives the {@link cern.japc.ParameterValueListener ParameterValueListener} callbacks of the single parameters and passes them on
 * to the grouping strategy. Parameters occurring more than once share one subscription.
 */
public class GroupParameterValueListenerAdapterImpl extends AbstractGroupParameterValueListenerAdapter {
	private static final Log LOGGER = LogFactory.getLog(GroupParameterValueListenerAdapterImpl.class);

	private final SubscriptionHandle[] subscriptionHandles;

	/**
	 * Per index, the index of the first parameter with the same name; for names A, B, A it holds
	 * 0, 1, 0.
	 */
	private final int[] duplicatedParameters;

	/**
	 * Builds a get/set adapter: no subscriptions are created and subscriptionHandles stays null.
	 */
	public GroupParameterValueListenerAdapterImpl(FailSafeParameterValueListener failSafeParameterValueListener, Parameter[] parameters,
	        GroupSubscriptionStrategyFactory groupingStrategyFactory) {
		this(failSafeParameterValueListener, parameters, null, groupingStrategyFactory, false);
	}

	/**
	 * Builds a subscribing adapter for the given selector.
	 */
	public GroupParameterValueListenerAdapterImpl(FailSafeParameterValueListener failSafeParameterValueListener, Parameter[] parameters,
	        Selector selector, GroupSubscriptionStrategyFactory groupingStrategyFactory) {
		this(failSafeParameterValueListener, parameters, selector, groupingStrategyFactory, true);
	}

	private GroupParameterValueListenerAdapterImpl(FailSafeParameterValueListener failSafeParameterValueListener, Parameter[] parameters, Selector selector,
	        GroupSubscriptionStrategyFactory groupingStrategyFactory, boolean createSubscription) {
		super(failSafeParameterValueListener, parameters, selector, groupingStrategyFactory, createSubscription);
		// Must be filled before createSubscriptionHandles runs, since that method reads it to
		// decide which handles to share.
		duplicatedParameters = createDuplicatedParametersArray(parameters);

		// The mode matches the base class's strategy choice: a null listener means pull, otherwise
		// push.
		if (!createSubscription) {
			subscriptionHandles = null;
		} else {
			if (failSafeParameterValueListener == null) {
				subscriptionHandles = createSubscriptionHandles(parameters, selector, GroupSubscriptionHandle.PULL_MODE);
			} else {
				subscriptionHandles = createSubscriptionHandles(parameters, selector, GroupSubscriptionHandle.PUSH_MODE);
			}
		}
	}

	@Override
	public final void startMonitoring() {
		// Clears problems from an earlier start, so only failures from this attempt remain and get
		// copied to duplicates.
		resetSubscriptionProblems();
		for (int i = 0; i < subscriptionHandles.length; i++) {
			try {
				// Only first occurrences are started. A duplicate copies its first occurrence's
				// problem, which was already recorded because that index is lower. For names A, B,
				// A, a failure of A at index 0 is also set at index 2.
				if (duplicatedParameters[i] == i) {
					subscriptionHandles[i].startMonitoring();
				} else if (getSubscriptionProblem(duplicatedParameters[i]) != null) {
					setSubscriptionProblem(i, getSubscriptionProblem(duplicatedParameters[i]));
				}
			} catch (ParameterException e) {
				// The failure is recorded and sent to the strategy as an exception value, and the
				// loop goes on to the remaining parameters.
				setSubscriptionProblem(i, e);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(
					        "An exception has been received while starting monitoring on " + subscriptionHandles[i].getParameter().getName() + " '" + e.getMessage() + "'");
				}
			}
		}
	}

	@Override
	public final void stopMonitoring() {
		// Shared handles are stopped once for every index that uses them.
		for (int i = 0; i < subscriptionHandles.length; i++) {
			subscriptionHandles[i].stopMonitoring();
		}
	}

	@Override
	public void setDataDeliveryModeImpl(int dataDeliveryMode) {
		if (subscriptionHandles == null)
			return;
		for (int i = 0; i < subscriptionHandles.length; i++) {
			// Only first occurrences are switched, since duplicates hold the same handle.
			if (duplicatedParameters[i] == i) {
				subscriptionHandles[i].setDataDeliveryMode(dataDeliveryMode);
			}
		}
	}

	@Override
	public final AcquiredParameterValue peekValue(int index, long cycleId) throws ParameterException {
		return subscriptionHandles[index].peekValue(cycleId);
	}

	/**
	 * For each index, searches earlier indexes for an equal name and keeps the first match; with
	 * no match the index points to itself.
	 */
	static int[] createDuplicatedParametersArray(Parameter[] parameters) {
		int[] dpArray = new int[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			int firstIndex = i;
			for (int j = 0; j < i; j++) {
				if (parameters[i].getName().equals(parameters[j].getName())) {
					firstIndex = j;
					break;
				}
			}
			dpArray[i] = firstIndex;
		}
		return dpArray;
	}

	private SubscriptionHandle[] createSubscriptionHandles(Parameter[] parameters, Selector selector, int mode) {
		SubscriptionHandle[] shs = new SubscriptionHandle[parameters.length];
		for (int i = 0; i < shs.length; i++) {
			if (duplicatedParameters[i] != i) {
				shs[i] = shs[duplicatedParameters[i]];
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Duplicated subscription for " + parameters[i].getName() + "@" + selector);
				}
			} else {
				// This adapter listens to every subscription, so each callback arrives by
				// parameter name and is spread to all matching indexes.
				shs[i] = parameters[i].createSubscription(selector, this);
				shs[i].setDataDeliveryMode(mode);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Creating subscription for " + parameters[i].getName() + "@" + selector);
				}
			}
		}
		return shs;
	}

}
