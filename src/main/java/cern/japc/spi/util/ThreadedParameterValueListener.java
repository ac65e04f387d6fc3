package cern.japc.spi.util;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Decouples (and relays) the update notifications originating from hardware provider thread(s) from 
 * user code that should upon receiving these not block the thread (upon the receptor object) or take too long. 
 * Instances of this class can be wrapped around a {@link ParameterValueListener}, so that callback 
 * methods (such as {@link #valueReceived(String, AcquiredParameterValue)} will have their associated logic executed 
 * in separate ThreadPool threads, thus not blocking the {@link ParameterValueListener} object interface and 
 * ultimately avoiding the blocking of the provider, especially in the case of network based providers. <br>
 * Instances created without an explicit executor share the pool of the {@link JapcExecutor} singleton.  
 * 
 */
public class ThreadedParameterValueListener implements ParameterValueListener {
    
    private static final Log log = LogFactory.getLog(ThreadedParameterValueListener.class);
    
    private final ParameterValueListener pvl;
    private final JapcExecutor executor;
    /**
     * Initializes the executor and the parameter values listener that it wraps. 
     * @param executor Executor for thread dispatching
     * @param pvl {@link ParameterValueListener} to decouple and deliver the updates to
     */
    public ThreadedParameterValueListener(JapcExecutor executor, ParameterValueListener pvl) {
        this.pvl = pvl;
        this.executor = executor;
    }
    
    /**
     * Shares the pool of the JapcExecutor singleton, which is created on first use.
     */
    public ThreadedParameterValueListener(ParameterValueListener pvl) {
        this(JapcExecutor.get(), pvl);
    }

    public void valueReceived(String parameterName, AcquiredParameterValue value) {
    	try 
    	{
			if (log.isDebugEnabled())
			{
				log.debug("forwarding update for " + parameterName + " in separate thread");
			}
			// Successive updates run on whichever pool thread is free, so with more than one
			// thread the wrapped listener can receive them concurrently and out of order. With the
			// WAIT strategy this call blocks the provider thread while the queue is full.
			executor.execute(new ValueReceivedCommand(parameterName, value, pvl));
        } 
    	catch (RuntimeException e)
    	{
    		// With ABORT, a rejection lands here, so the provider thread never sees it; the update
    		// is discarded after logging.
    		log.warn("Failed to deliver value update for " + parameterName + " in separate thread (discarding) [" + e.getClass().getName() + ": " + e.getMessage() + "]"); 
        }
    }
    
    public void exceptionOccured(String parameterName, String description, ParameterException exception) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("forwarding exception for " + parameterName + " in separate thread");
            }
            executor.execute(new ExceptionOccuredCommand(parameterName, description, exception, pvl));
        } catch (RuntimeException e) {
        	log.warn("Failed to deliver exception update for " + parameterName + " in separate thread (discarding) [" + e.getClass().getName() + ": " + e.getMessage() + "]"); 
        }
    }


    private static final class ValueReceivedCommand implements Runnable {
        private final AcquiredParameterValue val;

        private final String parameterName;

        private final ParameterValueListener listener;

        /**
         * 
         * @param parameterName name of parameter
         * @param val value
         * 
         * @param listener the calllback that will be called
         */
        ValueReceivedCommand(String parameterName, AcquiredParameterValue val, ParameterValueListener listener) {
            this.parameterName = parameterName;
            this.val = val;
            this.listener = listener;
        }

        public void run() {
            try {
                // Exceptions from the wrapped listener are logged so they do not propagate into
                // the pool thread; Errors still propagate.
                listener.valueReceived(parameterName, val);
            } catch(Exception ex) {
                log.error(ex, ex);
            }
        }

        public String toString() {
            // Identifies the update in JapcExecutor's blocked-task warning.
            return "Update for " + parameterName;
        }
    }

    private static final class ExceptionOccuredCommand implements Runnable {
        private final String description;

        private final ParameterException parameterException;

        private final String parameterName;

        private final ParameterValueListener listener;

        /**
         * 
         * @param parameterName name of parameter
         * @param description textual description of the exceptional situation 
         * @param parameterException underlying exception or null
         * 
         * @param listener the calllback that will be called
         */
        ExceptionOccuredCommand(String parameterName, String description, ParameterException parameterException, 
                ParameterValueListener listener) {
            this.parameterName = parameterName;
            this.description = description;
            this.parameterException = parameterException;
            this.listener = listener;
        }

        public void run() {
            try {
                listener.exceptionOccured(parameterName, description, parameterException);
            } catch(Exception ex) {
                log.error(ex, ex);
            }
        }

        public String toString() {
            return "Exception for " + parameterName;
        }
    }

}
