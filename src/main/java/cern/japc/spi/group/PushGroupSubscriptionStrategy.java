package cern.japc.spi.group;

import cern.japc.FailSafeParameterValue;
import cern.japc.NoValueException;
import cern.japc.spi.FailSafeParameterValueImpl;
import cern.japc.spi.util.JapcExecutor;

import java.util.Collection;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used to control the push callbacks to parameter update listeners. In other words, the class synchronizes parameter subscriptions by their cycle stamps, and
 * triggers parameter updates. Lets listeners know of any parameter update delays.
 */
public class PushGroupSubscriptionStrategy implements GroupSubscriptionStrategy {
	/**
	 * Timeout value meaning that no timeout is applied
	 */
	public static final long NO_TIMEOUT = 0;
	private static final Log LOGGER = LogFactory.getLog(PushGroupSubscriptionStrategy.class);

	private final GroupParameterValueListenerAdapter gpvla;

	private final GPCSCurrentValue currentResult;

	private long timeout = NO_TIMEOUT;

	/**
	 * Stamp of the last snapshot sent. Stamped values at or below it are dropped as late. It
	 * starts at 0, so nothing is rejected at first.
	 */
	private long lastProcessedCycleStamp = 0;

	private ScheduledFuture<?> timeoutFuture = null;

	/**
	 * @param gpvla the group value listener
	 */
	public PushGroupSubscriptionStrategy(GroupParameterValueListenerAdapter gpvla) {
		this.gpvla = gpvla;
		currentResult = new GPCSCurrentValue(gpvla.getParameterNames());
	}

	/**
	 * Sets the time in ms it will try to wait for all the missing values
	 * to come.
	 *
	 * @param timeout time in ms
	 */
	public void setTimeout(long timeout) {
		// Zero or a negative value disables the timeout.
		this.timeout = timeout > 0 ? timeout : NO_TIMEOUT;
	}

	@Override
	public void updateResult(String name, FailSafeParameterValue result) {
		FailSafeParameterValue[] values2Send = null;
		long valueCycleStamp = GroupParameterUtil.readCycleStamp(result);

		synchronized(this) {
			// value is already outdated
			if (valueCycleStamp > 0 && valueCycleStamp <= lastProcessedCycleStamp) {
				LOGGER.warn("An update for the cycleStamp " + valueCycleStamp + " for parameter " + name + " came too late. The next update is already being processed!");
			} else {
				long cycleStampMatching = currentResult.compareCycleStamps(valueCycleStamp);
				if (cycleStampMatching == 0) {
					// This handles a second value for an occupied slot in the same cycle. With a
					// stamp, the value is only logged before being stored. Without a stamp, the
					// open snapshot is sent first so the earlier value still goes out.
					if (!currentResult.isFree(name)) {
						if (valueCycleStamp > 0) {
							// log a warning to inform there is something weird...
							LOGGER.warn("Twice got an update for the cycleStamp " + valueCycleStamp + " for parameter " + name);
						} else {
							// no cycle stamp available: the current result is sent before the new value is stored
							values2Send = prepareValuesForSend();
						}
					}
					//the cycle stamp matches the last one read for the other parameters
					currentResult.receiveResult(name, result);
					startTimeoutCountdownIfNecessary(name, valueCycleStamp);
				} else if (cycleStampMatching > 0) {
					//current result is not complete and needs to be sent
					// since the cycle stamp has increased, we try to send the result of the last successful cycleStamp
					values2Send = prepareValuesForSend();
					currentResult.receiveResult(name, result);
					startTimeoutCountdownIfNecessary(name, valueCycleStamp);
				} else {
					LOGGER.warn("An update for the cycleStamp " + valueCycleStamp + " for parameter " + name + " came too late. The next update is already being processed!");
				}
			}
			// Checked on every update, so a complete snapshot is sent at once and any countdown is
			// cancelled.
			if (currentResult.allValuesPresent()) {
				values2Send = prepareValuesForSend();
			}
		}

		// Listeners are called outside the lock, so a slow callback does not hold up other
		// updates. The immediate update goes out before the grouped one.
		gpvla.sendImmediateUpdate(name, result);
		if (values2Send != null) {
			gpvla.sendUpdate(values2Send);
		}
	}

	@Override
	public FailSafeParameterValue[] peekValues(long cycleStamp) {
		synchronized (this) {
			// Returns values only when the stamp matches the open snapshot or either stamp is 0.
			// Peeking neither resets nor fills gaps.
			if (currentResult.compareCycleStamps(cycleStamp) == 0) {
				return prepareValues(cycleStamp, true);
			}
		}
		return null;
	}

	private void startTimeoutCountdownIfNecessary(String parameterName, final long timeoutCycleStamp) {
		if (timeout == NO_TIMEOUT) {
			return;
		}
		Collection<Integer> indexes = currentResult.getParameterIndexes(parameterName);
		// Updates of on-change parameters never start the countdown. Only the first slot with this
		// name is checked.
		if (indexes == null || gpvla.isOnChangeParameter(indexes.iterator().next())) {
			return;
		}
		synchronized (this) {
			// At most one countdown runs per snapshot. prepareValuesForSend cancels it and clears
			// it.
			if (timeoutFuture == null) {
				timeoutFuture = JapcExecutor.getScheduledExecutor().schedule(new Runnable() {
					@Override
					public void run() {
						triggerTimeoutExpiration(timeoutCycleStamp);
					}
				}, timeout, TimeUnit.MILLISECONDS);
			}
		}
	}

	private void triggerTimeoutExpiration(long timeoutCycleStamp) {
		FailSafeParameterValue[] values2Send;
		synchronized (this) {
			// The snapshot for this stamp was already sent, so the expired timer does nothing. A
			// stamp of 0 always sends.
			if (timeoutCycleStamp > 0 && timeoutCycleStamp <= lastProcessedCycleStamp) {
				return;
			}
			values2Send = prepareValuesForSend();
		}
		gpvla.sendUpdate(values2Send);
	}

	private synchronized FailSafeParameterValue[] prepareValuesForSend() {
		// store the processed cycle stamp so that late updates can be rejected
		lastProcessedCycleStamp = currentResult.getCycleStamp();

		if (timeoutFuture != null) {
			// cancel(false) lets an expiry that has already started run on. It then finds its
			// stamp processed and returns, unless the stamp is 0.
			timeoutFuture.cancel(false);
			timeoutFuture = null;
		}

		// The -1 becomes the NoValueException stamp. Because it is nonzero, last values that carry
		// a stamp are not reused.
		FailSafeParameterValue[] values2send = prepareValues(-1, false);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Values are prepared for cycleStamp " + currentResult.getCycleStamp() + "...");
		}

		FailSafeParameterValue[] resetValues = new FailSafeParameterValue[values2send.length];
		boolean[] replaceable = new boolean[resetValues.length];

		// Slots with a subscription problem keep the problem and cannot be replaced. Constants
		// keep their value and cannot be replaced. On-change values are kept but can be replaced.
		// All other slots start empty.
		for (int i = 0; i < resetValues.length; i++) {
			if (gpvla.getSubscriptionProblem(i) != null) {
				resetValues[i] = new FailSafeParameterValueImpl(gpvla.getParameterNames()[i], gpvla.getSubscriptionProblem(i));
				replaceable[i] = false;
			} else if (gpvla.isConstantParameter(i)) {
				resetValues[i] = values2send[i];
				replaceable[i] = false;
			} else if (gpvla.isOnChangeParameter(i)) {
				resetValues[i] = values2send[i];
				replaceable[i] = true;
			}

		}
		currentResult.reset(resetValues, replaceable);
		return values2send;
	}

	/**
	 * Copies the current values. Unless peeking, missing values are filled with the last received value or a NoValueException.
	 *
	 * @param cycleStamp cycle stamp used for the NoValueException
	 * @param peeking whether the values are only peeked
	 * @return the copied values
	 */
	private synchronized FailSafeParameterValue[] prepareValues(long cycleStamp, boolean peeking) {
		FailSafeParameterValue[] resultCopy = currentResult.getValues();

		if (peeking) {
			return resultCopy;
		}

		if (currentResult.getReceivedCount() != resultCopy.length) {
			// Create a no value exception and wrap it up in different failSafeParamterValue objects
			NoValueException ex = new NoValueException("No value for " + cycleStamp, cycleStamp);
			for (int i = 0; i < resultCopy.length; i++) {
				if (resultCopy[i] == null) {
					// A last value is reused only when it has no stamp or the requested stamp is
					// 0; otherwise the slot gets the NoValueException. Example: a stamp of -1 and
					// a last value stamped 300 gives the exception.
					resultCopy[i] = (cycleStamp != 0 && GroupParameterUtil.readCycleStamp(gpvla.getLastValue(i)) != 0) ? null : gpvla.getLastValue(i);
					if (resultCopy[i] == null) {
						resultCopy[i] = new FailSafeParameterValueImpl(gpvla.getParameterNames()[i], ex);
					}
				}
			}
		}
		return resultCopy;
	}

}
