package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.ParameterException;
import cern.japc.Selector;
import cern.japc.spi.util.JapcExecutor;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A periodic pulling (polling) subscription source. Pulling intervals are specified using the cycle selector syntax
 * "PULL.&lt;period&gt;@&lt;selector&gt;".
 */
public class PullingSubscriptionSource extends AbstractWeakSubscriptionSource
{
	/** The log for this class. */
	private static final Log LOGGER = LogFactory.getLog(PullingSubscriptionSource.class);
	/** The scheduled executor service to be used to run the pulling task periodically*/
	private final ScheduledExecutorService schExecService = JapcExecutor.getScheduledExecutor();
	/** The parameter corresponding to this subscription*/
	private final ImmutableParameter parameter;
	/** Holds the publishing period in millisecond */
	private final long publishingIntervalMillis;
	/** Future Object associated to the pulling task (will be renewed on each subscription)*/
	private ScheduledFuture<?> pullFuture = null;


	/**
	 * Create a pulling subscription source with the given selector and parameter
	 * @param selector the pulling cycle selector
	 * @param parameter the parameter to pull values from
	 */
	public PullingSubscriptionSource( Selector selector, ImmutableParameter parameter)
	{
		// For example, "PULL.500@SEL" gives the regular selector "SEL" and a 500 ms period.
		super( extractRegularSelector( selector ) );
		this.publishingIntervalMillis = extractPeriodMillis(selector);
		this.parameter = parameter;
	}

	@Override
	protected void startSubscriptionImpl() throws ParameterException
	{
        // The period is only validated here, so a bad pulling selector constructs fine and fails
        // when the subscription starts.
        if (publishingIntervalMillis <= 0L)
            throw new ParameterException("Cannot start a periodic pulling subscription with a period <= 0 (period=" + publishingIntervalMillis + ").");
        
        // Create the task that will GET the value using the regular selector of this subscription
        Runnable pullTask = new PullingMonitoringTask(selector);
 
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Interpreting pulling selector '" + selector + "' => period (ms) = " + publishingIntervalMillis);
        }

        // Start the pulling task
        pullFuture = schExecService.scheduleAtFixedRate(pullTask, 0L, publishingIntervalMillis, TimeUnit.MILLISECONDS);
               
        // The first GET was scheduled with no delay. Fixed-rate runs of one task never overlap; a
        // run longer than the period delays the next one.
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("Started pulling subscription for '" + parameter.getName());
        }
	} 

	@Override
	protected void stopSubscriptionImpl() 
	{
		if(pullFuture != null){
            // cancel(false) lets a GET already running finish, so one more notification can arrive
            // after stop.
            pullFuture.cancel(false);
	        // Cleared so a second stop does nothing and the next start schedules a new task.
	        pullFuture = null;
	        
	        if(LOGGER.isDebugEnabled()){
	            LOGGER.debug("Stopped pulling subscription for '" + parameter.getName());
	        }
		}
	}
	
    /**
     * Extracts the simple selector from the given cycle selector.
     * In other words, it extracts the selector after the '@'.
     * @param selector a pulling cycle selector
     * @return a regular selector extracted from the given cycle selector
     */
    static Selector extractRegularSelector(Selector selector)
    {
        String cycleSelector = selector == null ? null : selector.toString();
        if (cycleSelector == null)
            return null;

        int atIndex = cycleSelector.indexOf('@');
        // '@' must be followed by at least one character. "X@" and a selector with no '@' both
        // give null.
        if (atIndex != -1 && atIndex < (cycleSelector.length() - 1))
            return new SelectorImpl(cycleSelector.substring(atIndex + 1));

        return null;
    }

    /**
     * Extracts the pulling period (in milliseconds) from a cycle selector.
     * @param selector a pulling cycle selector
     * @return the period in milliseconds, or 0 if none can be extracted
     */
    static long extractPeriodMillis(Selector selector)
    {
        String cycleSelector = selector == null ? null : selector.toString();
        // Only selectors starting with "PULL" have a period; anything else gives 0, which
        // startSubscriptionImpl rejects.
        if (cycleSelector == null || !cycleSelector.startsWith("PULL"))
            return 0L; // Cycle selector not valid

        int periodIndex = cycleSelector.indexOf('.');
        int atIndex = cycleSelector.indexOf('@');

        // '.' must exist before any '@' and must not be the last character.
        if (periodIndex == -1 || periodIndex >= (cycleSelector.length() - 1) || (atIndex != -1 && periodIndex > atIndex))
            return 0L; // Period index not properly present

        // For "PULL.500@SEL", '.' is at index 4 and '@' at index 8, so substring(5, 8) is "500".
        String periodString = (atIndex == -1) ? cycleSelector.substring(periodIndex + 1)
                : cycleSelector.substring(periodIndex + 1, atIndex);
        try
        {
            // Negative numbers parse here and are rejected only when the subscription starts.
            // Non-numeric text gives 0.
            return Long.parseLong(periodString);
        }
        catch (NumberFormatException e)
        {
            return 0L;
        }
    }

	/**
	 * Pulling task issuing periodically a GET. 
	 * Nested class to use easily the pulling selector and constant information 
	 * provided externally. 
	 */
	private final class PullingMonitoringTask implements Runnable
	{
		private final Selector sel;

		/**
		 * Creates a new Task to do pulling GET using the selector provided in input.
		 * @param selector the selector used for each GET
		 */
		public PullingMonitoringTask(Selector selector) {
			sel = selector;
		}
		
	    @Override
	    public void run() {

	        AcquiredParameterValue val;
	        try{
	            // Each GET uses the regular selector, never the PULL one.
	            val = parameter.getValue(sel);
	            notifyValueReceived(parameter.getName(), val);
	            
	        } catch (ParameterException ex) {
	            
	        	notifyExceptionOccured(parameter.getName(), ex.getMessage(), ex);
	            
	        } catch (Throwable t){
	            
	            // Unexpected failure: log it and inform the listeners.
	        	LOGGER.error(t.getMessage(), t);
				// Catching everything keeps the task alive: scheduleAtFixedRate cancels all later
				// runs once a run throws.
				ParameterException pe = new ParameterException("Polling GET has failed for "
						+ parameter.getName() + " with " + getSelector(), t);
				notifyExceptionOccured(parameter.getName(), pe.getMessage(), pe);
	        }
	    }
	}
}
