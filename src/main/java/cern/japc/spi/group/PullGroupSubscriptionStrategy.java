package cern.japc.spi.group;

import cern.japc.AcquiredParameterValue;
import cern.japc.FailSafeParameterValue;
import cern.japc.NoValueException;
import cern.japc.ParameterException;
import cern.japc.spi.FailSafeParameterValueImpl;

/**
 * Grouping strategy of the pull mode: nothing is pushed to the group's listener. Each parameter
 * keeps its values in its own subscription, and {@link #peekValues(long)} asks them through the
 * adapter. Values flagged as immediate updates (and subscription problems) still reach the
 * immediate-update listener.
 */
public class PullGroupSubscriptionStrategy implements GroupSubscriptionStrategy {
	private final GroupParameterValueListenerAdapter gpvla;

	/**
	 * @param gpvla the adapter whose parameters are peeked
	 */
	public PullGroupSubscriptionStrategy(GroupParameterValueListenerAdapter gpvla) {
		this.gpvla = gpvla;
	}

	@Override
	public void updateResult(String parameterName, FailSafeParameterValue value) {
		gpvla.sendImmediateUpdate(parameterName, value);
	}

	/**
	 * Peeks every parameter's value of the cycle. A parameter with a subscription problem gives
	 * that problem, one whose peek fails gives the exception, one without a value gives a
	 * {@link NoValueException} carrying the cycle stamp. A name listed twice is peeked once.
	 */
	@Override
	public FailSafeParameterValue[] peekValues(long cycleStamp) {
		String[] names = gpvla.getParameterNames();
		FailSafeParameterValue[] values = new FailSafeParameterValue[names.length];
		for (int i = 0; i < names.length; i++) {
			for (int j = 0; j < i; j++) {
				if (names[j].equals(names[i])) {
					values[i] = values[j];
					break;
				}
			}
			if (values[i] == null) {
				values[i] = peekValue(i, names[i], cycleStamp);
			}
		}
		return values;
	}

	private FailSafeParameterValue peekValue(int index, String name, long cycleStamp) {
		ParameterException problem = gpvla.getSubscriptionProblem(index);
		if (problem != null) {
			return new FailSafeParameterValueImpl(name, problem);
		}
		try {
			AcquiredParameterValue value = gpvla.peekValue(index, cycleStamp);
			if (value == null) {
				return new FailSafeParameterValueImpl(name, new NoValueException("No value for " + cycleStamp, cycleStamp));
			}
			if (value instanceof FailSafeParameterValue) {
				return (FailSafeParameterValue) value;
			}
			return new FailSafeParameterValueImpl(value);
		} catch (ParameterException e) {
			return new FailSafeParameterValueImpl(name, e);
		}
	}
}
