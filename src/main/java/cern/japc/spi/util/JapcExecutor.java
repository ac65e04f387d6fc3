package cern.japc.spi.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Util to execute tasks in a ThreadPool.
 * Plugins should whenever possible execute tasks via this class.
 * This has mainly the advantage of minimizing the number of threads created.
 * The daemon status and priority for the thread in all cases is false (non-daemon) and 5 (NORM PRIORITY).
 * The threads in the pool have a timeout of 5 minutes, so if they are idle more time than that
 * they will die. This keep-alive time is set on the pool itself, which also allows core threads to time out.
 * The property "japc.ext.cmwrda.maxthreads" can be used to control the size of the thread pool.
 */
public final class JapcExecutor
{
    private static final Log log = LogFactory.getLog(JapcExecutor.class);
    
    public static final String SYSPROP_MAXTHREADS   = "japc.ext.cmwrda.maxthreads";
    public static final String SYSPROP_BLOCKSTRAT   = "japc.ext.cmwrda.blockstrategy";
    public static final String SYSPROP_BUFSIZE      = "japc.ext.cmwrda.buffersize";
    
    public static final String BS_ABORT   = "abort";
    public static final String BS_WAIT    = "wait";
    public static final String BS_DISCARD  = "discard";
       
    public static final String SYSPROP_SCHEDULED_THREADS = "japc.scheduled.executor.threads";
    
    /**
     * 5 * 60 * 1000 = 300000 ms. This must stay above zero, because allowCoreThreadTimeOut rejects
     * a zero keep-alive.
     */
    private static final long THREAD_KEEPALIVE = 5 * 60 * 1000; //ms -> 5 minutes
    
    private static final long WAIT_POLICY_INTERVAL = 100;  // ms
    
    
    static final int MAX_THREADS_DEFAULT = 40;
    static final int MAX_REQUESTS_BUFFERED_DEFAULT = 900;

    private final ThreadPoolExecutor executor;

    private final int maxThreads;

    private final BlockingStrategy blockingStrategy;

    /**
     * Read once when the instance is built; ArrayBlockingQueue rejects a capacity below 1 with
     * IllegalArgumentException.
     */
    private final int maxRequestsBuffered = Integer.getInteger(SYSPROP_BUFSIZE, MAX_REQUESTS_BUFFERED_DEFAULT);
    
    private static JapcExecutor singleton;

    private final ArrayBlockingQueue<Runnable> requestBuffer;

    private static final int SCHEDULED_THREADS_DEFAULT = 2;
    private static ScheduledExecutorService scheduledExecutor = null;

    /**
     * the thread pool size is set by the system property japc.ext.cmwrda.maxthreads <br>
     * the blocking strategy by the system property japc.ext.cmwrda.blockstrategy
     * 
     * This is the default constructor.
     */
    JapcExecutor()
    {
		maxThreads   = Integer.getInteger(SYSPROP_MAXTHREADS, MAX_THREADS_DEFAULT);
		String blockStrategyTxt = System.getProperty(SYSPROP_BLOCKSTRAT, BS_WAIT);
		BlockingStrategy strategy = BlockingStrategy.WAIT;
		try
		{
			// Matching ignores case; an unknown name throws, and WAIT stays in place with a
			// warning.
			strategy = BlockingStrategy.getById(blockStrategyTxt);
		}
		catch (Throwable t)
		{
			log.warn("Failed to find blocking strategy for '" + blockStrategyTxt  + "'; defaulting to " + BS_WAIT);
		}
		blockingStrategy = strategy;
		
		if ( log.isDebugEnabled()) {
			log.debug("creating JAPC threadpool with max " + maxThreads + " threads and max " + maxRequestsBuffered +
				 " requests buffered; " + " block strategy = '" + blockStrategyTxt + "'");
		}
		requestBuffer = new ArrayBlockingQueue<Runnable>(maxRequestsBuffered);
		// Core and maximum sizes are equal, so threads are started up to maxThreads before tasks
		// queue. A task is rejected only when all threads are busy and requestBuffer is full.
		executor = new ThreadPoolExecutor(maxThreads, maxThreads, THREAD_KEEPALIVE, TimeUnit.MILLISECONDS, 
							  requestBuffer,
			                  new JapcThreadFactory());

		executor.allowCoreThreadTimeOut(true); // allows us to reduce thread count when not used, so we save system resources

		// WAIT shares AbortPolicy with ABORT, so the rejection reaches execute(), which retries
		// for WAIT and rethrows for ABORT. DISCARD drops the oldest queued task to make room, so
		// execute sees no rejection from a full queue.
		switch (blockingStrategy)
		{
			case WAIT:
			case ABORT: 
				executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
				break;
			case DISCARD :
				executor.setRejectedExecutionHandler(new DiscardOldestPolicy());
				break;				
		}
	}

    /**
     * 
     * @return the only instance of this class, created on first call
     */
    public static synchronized JapcExecutor get() {
        // Runs under the class lock, so concurrent first calls build only one pool.
        if ( singleton == null ) {
            singleton = new JapcExecutor();
        }
        return singleton;
    }
    
    public static synchronized ScheduledExecutorService getScheduledExecutor()
    {
    	// Created lazily on first request; the thread count property is read only at that point.
    	if ( scheduledExecutor == null )
    	{
    		int scheduledThreads = Integer.getInteger(SYSPROP_SCHEDULED_THREADS, SCHEDULED_THREADS_DEFAULT);
    		scheduledExecutor = Executors.newScheduledThreadPool(scheduledThreads, new JapcScheduledThreadFactory());
    	}
		return scheduledExecutor;
    }
    
	public String getBlockedExcecutionStrategy()
	{
		return blockingStrategy.getId();
	}

    /**
     * 
     * @return the maximum thread pool size
     */
    public int getMaximumPoolSize() {
        return executor.getMaximumPoolSize();
    }


    /**
     * 
     * @return the core thread pool size
     */
    public int getMinimumPoolSize() {
        return executor.getCorePoolSize();
    }
    
    /**
     * 
     * @return the thread pool size
     */
    public int getPoolSize() {
        return executor.getPoolSize();
    }
    
    /**
     * 
     * @return the number of queued tasks in the thread pool queue
     */
    public int getBufferSize() {
        return executor.getQueue().size();
    }
    
    /**
     * 
     * @return the max number of requests that can be queued in the buffer
     * of pending requests 
     */
    public int getRequestBufferMaxSize() {
        return maxRequestsBuffered;
    }

    /**
     * Executes the given runnable in the pool. Retries execution forever unless the blocking strategy is ABORT,
     * in which case the rejection exception is rethrown. An interrupt while waiting to retry ends it with a
     * RejectedExecutionException, the thread's interrupt status set again.
     * @param cmd
     */
    public void execute(Runnable cmd) {
		// Retries every WAIT_POLICY_INTERVAL (100 ms) with no upper bound, blocking the caller
		// until the queue accepts the task or the caller is interrupted. The task's toString appears in each warning.
		while ( true ) {
			try {
				executor.execute(cmd);
				return;
			} catch (RejectedExecutionException ree) {
				if (blockingStrategy.equals(BlockingStrategy.ABORT)) {
					throw ree;
				} else {
					log.warn("The task is blocked in JapcExecutor with WAIT POLICY : " + cmd);
				}
			}
			// lets wait a while for buffer to open for inserting
			try {
				Thread.sleep(WAIT_POLICY_INTERVAL);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				throw new RejectedExecutionException("Interrupted while waiting to execute " + cmd, ie);
			}
		}
	}
    
    private enum BlockingStrategy
    { 
    	WAIT(BS_WAIT), ABORT(BS_ABORT), DISCARD(BS_DISCARD);
    	private final String id;
    	
    	private BlockingStrategy(String id)
    	{
    		this.id = id;
    	}
    	
    	private String getId()
    	{
    		return id;
    	}
    	
    	private static BlockingStrategy getById(final String id)
    	{
    		String idLc = id.toLowerCase();
    		if (BS_WAIT.equals(idLc))
    		{
    			return WAIT;
    		}
    		else if (BS_ABORT.equals(idLc))
    		{
    			return ABORT;    			
    		}
    		else if (BS_DISCARD.equals(idLc))
    		{
    			return DISCARD;    			
    		}
    		else
    		{
    			throw new IllegalArgumentException("Unknown blocking strategy: " + id);
    		}
    	}
    }
    
    /**
     * Logs each discard before delegating; the oldest queued task is dropped without running.
     */
    private class DiscardOldestPolicy extends ThreadPoolExecutor.DiscardOldestPolicy
    {
    	@Override
    	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
    	{
    		log.warn("New task submission forces to discard the oldest task from JapcExecutor");
    		super.rejectedExecution(r, executor);
    	}
    }
    
    private static class JapcThreadFactory implements ThreadFactory
    {
    	final ThreadGroup group;
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix;

        private JapcThreadFactory()
        {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                                  Thread.currentThread().getThreadGroup();
            namePrefix = "JapcExecutor-thread-";
        }

        public Thread newThread(Runnable r)
        {
            // New threads inherit daemon status and priority from the creating thread, hence the
            // resets below. A stack size of 0 leaves the choice to the JVM. Names count up from 1,
            // as in JapcExecutor-thread-1.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon()) t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }

    }
    
    
    private static class JapcScheduledThreadFactory implements ThreadFactory
    {
    	final ThreadGroup group;
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix;

        private JapcScheduledThreadFactory()
        {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                                  Thread.currentThread().getThreadGroup();
            namePrefix = "JapcScheduledExecutor-thread-";
        }

        public Thread newThread(Runnable r)
        {
            // Same settings as JapcThreadFactory, but with its own counter and name prefix.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon()) t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }

    }
}
