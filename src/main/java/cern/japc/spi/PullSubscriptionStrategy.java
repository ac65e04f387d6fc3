package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.NoValueException;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.SubscriptionProblemException;
import cern.japc.SubscriptionRecoveredException;
import cern.japc.ValueHeader;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A subscription strategy that buffers received values so that they can be peeked by cycle stamp.
 */
public class PullSubscriptionStrategy implements SubscriptionStrategy {
	
	/** Time ValueItem should wait for another valueItem to enter in the buffer */
	private static final long TIME_TO_WAIT = 1200;
	
	/** Number of values in the buffer */
	private static final int BUFFER_SIZE = 3;

	private final ParameterValueListener listener;
	/**
	 * Holds the latest item of any kind, including immediate updates and exceptions. valuesList
	 * keeps only regular updates.
	 */
	private ValueItem lastValueReceived;
	private String parameterName;
	// The Buffer for value items. The number of values never exceeds BUFFER_SIZE
	private List<ValueItem> valuesList;

	/**
	 * @param listener listener for values and exceptions produced by the subscription
	 */
	public PullSubscriptionStrategy(ParameterValueListener listener) {
	
		// Newest items are kept at index 0.
		valuesList=new LinkedList<ValueItem>();
		this.listener = listener;
	}
	
	
	private String getParameterName() {
		if (parameterName == null)
			return "";
		return parameterName;
	}

	@Override
	public final void exceptionOccured(String parName, String description,
			ParameterException exception) {

		parameterName = parName;
		// Only SubscriptionProblemException reaches the listener immediately; other exceptions are
		// only stored for peekValue.
		if (exception != null && exception instanceof SubscriptionProblemException) {
			// send errors to user
			listener.exceptionOccured(parName, description, exception);
		}
		
		// recovery notifications are not stored in the buffer
		if (exception == null || ! (exception instanceof SubscriptionRecoveredException)) {
			// A null exception is stored as an item with cycle 0 and no value, which peeks as
			// null.
			insertItem(new ValueItem(exception));
		}
	}

	@Override
	public final void valueReceived(String parName, AcquiredParameterValue value) {
		parameterName = parName;
		// First "value" (last update, init update) should be notified immediately
		if (value.getHeader().isImmediateUpdate())
			listener.valueReceived(parName, value);

		// Immediate updates are also stored after being forwarded, so a later peek can still
		// return them.
		insertItem(new ValueItem(value));
	}

	//////////////////
	// implementation via Parameter interface
	//////////////////

	@Override
	public synchronized AcquiredParameterValue peekValue(final long cycleId)
			throws ParameterException {

		// Keeps track of the time we have to wait
		long timeToWait;
		boolean cleanCumulativeWait = false;
		
		// The wait budget is per thread. Inside a transaction it is shared by all peeks, and only
		// the call that created it clears it.
		CumulativeWait cumulativeWait = CumulativeWait.getCumulativeWait();
		
		if (cumulativeWait == null)
		{
			// get() was called by user, not within a transaction
			cleanCumulativeWait = true;
			// A standalone get waits at most TIME_TO_WAIT, 1200 ms, in total.
			cumulativeWait = CumulativeWait.setThreadTimeToWait(TIME_TO_WAIT);
		}
		
		// get time before waiting for a valueItem
		long startWaitingTime = System.currentTimeMillis();
		try {
			// Wait until a matching value arrives, the time runs out or the thread is interrupted
			while (true) {
				// check the last received value first, then look in the buffer
				if (lastValueReceived != null) {
					// Cycle 0 means "any cycle": the latest item is returned whatever its stamp.
					if (cycleId == 0)
						return getLastValueReceived(cycleId);
					else {
						// A stamp-less latest item is accepted for a specific cycle only while no
						// regular update is buffered.
						if (lastValueReceived.cycleId == cycleId
								|| (valuesList.size() == 0 && lastValueReceived.cycleId == 0L))
							return getLastValueReceived(cycleId);
					}
				}

				synchronized (valuesList)
				{
					for (Iterator<ValueItem> iterator = valuesList.iterator();  iterator.hasNext(); ) {
						ValueItem item = iterator.next();
						// The list is newest first, so the newest matching item wins.
						if (item.cycleId == cycleId)
							return item.getValue();
					}
				}
				
				timeToWait = cumulativeWait.remainingTimeToWait();

				if (timeToWait <= 0) {
					throw new NoValueException("Didn't receive a value for cycle stamp " + cycleId);
				}
			
				// waiting for a new ValueItem to enter into the buffer
				try {
					// wait releases this object's monitor so insertItem can run. Every insert
					// wakes all waiters and the loop checks again.
					wait(timeToWait);
				} catch (InterruptedException e) {
					// An interrupt ends the wait with the latest item if its cycle is compatible,
					// otherwise null, rather than throwing; the interrupt status is kept for the caller.
					Thread.currentThread().interrupt();
					return getLastValueReceived(cycleId);
				}	
				
				long now = System.currentTimeMillis();
				// Only the time since the last update is charged, so the finally block charges
				// just the final slice.
				cumulativeWait.updateTimeWaited(now - startWaitingTime);
				startWaitingTime = now;
			}
		} finally {
			// A budget shared with a transaction is charged the remaining time, leaving less for
			// the next peek on this thread.
			if (cleanCumulativeWait) {
				CumulativeWait.cleanThreadTimeToWait();
			}	else {
				long now = System.currentTimeMillis();
				cumulativeWait.updateTimeWaited(now - startWaitingTime);
			}
		}
	}
	
	// Insert a value into the List as well as notify the waiting threads on peekValue
	// This method is synchronized as it can be called from several threads and different ValueItems can be inserted
	private final synchronized void insertItem(ValueItem item) {
		lastValueReceived = item;
		// Stops the buffer growing past BUFFER_SIZE (3): the oldest item, at index 2, is dropped
		// before the new one goes in at the head.
		if (item.isRegularUpdate()) {
			// If the list's capacity has been reached we delete the last element
			if (valuesList.size() == BUFFER_SIZE)
				valuesList.remove(BUFFER_SIZE-1);
			valuesList.add(0, item);
		}
		notifyAll();
	}

	// Returns the last received value, or null if there is none or its cycle doesn't match
	private final AcquiredParameterValue getLastValueReceived(final long cycleId)
			throws ParameterException {
		ValueItem item = lastValueReceived;
		if (item == null)
			return null;
		// Matches when the stamps are equal or either side is 0, meaning "no cycle".
		if (item.cycleId == cycleId || cycleId == 0L
				|| item.cycleId == 0L) {
			return item.getValue();
		} else
			return null;
	}

	private static class ValueItem {
		// only one of these two will be non-null
		AcquiredParameterValue value;
		ParameterException exception;
	
		long cycleId;
	
		ValueItem(ParameterException exception) {
		    this.exception = exception;
			// An exception's cycle stamp decides which peek will rethrow it.
			cycleId = exception == null ? 0L : exception.getCycleStamp();
		}
	
		/**
		 * Negative cycle stamps are clamped to 0 and treated as "no cycle".
		 */
		ValueItem(AcquiredParameterValue value) {
			this.value = value;
			// The ValueHeader should never be null but this check has been added in the unlikely
			// case the JAPC implementation does not send it
			cycleId = value.getHeader() == null ? 0L : Math.max(0L, value
					.getHeader().getCycleStamp());
		}
	
		/**
		 * Regular update if it comes as a result of subscription / monitoring
		 * regime or it is a value with cycle timing specified.
		 * 
		 * @return <tt>true</tt> for regular update, <tt>false</tt> otherwise
		 */
		public boolean isRegularUpdate() {
			// An exception item is buffered only if it carries a cycle stamp.
			if (this.value == null)
				return this.cycleId != 0L;
			else {
				ValueHeader header = this.value.getHeader();
				// A value without a header counts as a regular update and is buffered.
				if (header == null) {
					return true;
				}
				return !header.isImmediateUpdate() && !header.isFirstUpdate();
			}
	
		}
	
		AcquiredParameterValue getValue() throws ParameterException {
			if (value != null)
				return value;
			// A stored exception is rethrown to the caller of peekValue.
			if (exception != null) 
				throw exception;
			return null;
		}
	}
}
