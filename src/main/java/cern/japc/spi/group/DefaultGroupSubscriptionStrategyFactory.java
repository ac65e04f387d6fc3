package cern.japc.spi.group;

import cern.japc.FailSafeParameterValue;
import cern.japc.Parameter;
import cern.japc.Selector;

/**
 * The grouping strategies used unless a group is given others: subscriptions are grouped by cycle
 * stamp ({@link PushGroupSubscriptionStrategy}, with this factory's timeout); an asynchronous get
 * or set is answered once, when every parameter has answered.
 */
public class DefaultGroupSubscriptionStrategyFactory implements GroupSubscriptionStrategyFactory {
	private static final DefaultGroupSubscriptionStrategyFactory INSTANCE = new DefaultGroupSubscriptionStrategyFactory(
	        PushGroupSubscriptionStrategy.NO_TIMEOUT);

	/**
	 * Time in ms a subscription's snapshot waits for missing values
	 */
	private final long timeout;

	/**
	 * @param timeout time in ms a subscription's snapshot waits for its missing values before it
	 *            is sent with a {@link cern.japc.NoValueException} in their place; 0 waits until a
	 *            value of a later cycle arrives
	 */
	public DefaultGroupSubscriptionStrategyFactory(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the shared factory, without timeout
	 */
	public static GroupSubscriptionStrategyFactory get() {
		return INSTANCE;
	}

	@Override
	public GroupSubscriptionStrategy getSubscriptionStrategy(GroupParameterValueListenerAdapter adapter, Parameter[] parameters, Selector selector) {
		PushGroupSubscriptionStrategy strategy = new PushGroupSubscriptionStrategy(adapter);
		strategy.setTimeout(timeout);
		return strategy;
	}

	@Override
	public GroupSubscriptionStrategy getAsyncGetSetStrategy(GroupParameterValueListenerAdapter adapter, Parameter[] parameters) {
		return new AsyncGetSetStrategy(adapter);
	}

	/**
	 * Collects one answer per parameter and sends them all once the last has come; later answers
	 * are dropped.
	 */
	private static final class AsyncGetSetStrategy implements GroupSubscriptionStrategy {
		private final GroupParameterValueListenerAdapter gpvla;

		private final GroupParameterCurrentValue currentResult;

		private boolean sent;

		private AsyncGetSetStrategy(GroupParameterValueListenerAdapter gpvla) {
			this.gpvla = gpvla;
			this.currentResult = new GroupParameterCurrentValue(gpvla.getParameterNames());
		}

		@Override
		public void updateResult(String parameterName, FailSafeParameterValue value) {
			FailSafeParameterValue[] values2Send = null;
			synchronized (this) {
				if (sent) {
					return;
				}
				currentResult.receiveResult(parameterName, value);
				if (currentResult.allValuesPresent()) {
					sent = true;
					values2Send = currentResult.getValues();
				}
			}
			if (values2Send != null) {
				gpvla.sendUpdate(values2Send);
			}
		}

		@Override
		public synchronized FailSafeParameterValue[] peekValues(long cycleStamp) {
			return currentResult.getValues();
		}
	}
}
