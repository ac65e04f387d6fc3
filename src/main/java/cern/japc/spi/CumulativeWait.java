package cern.japc.spi;

/**
 * The time a thread may still spend waiting for values. A caller that peeks several values in a
 * row (a transaction, a group) sets one budget for its thread; every wait on that thread is
 * charged to it, so the whole series waits no longer than the budget. A thread without a budget
 * gets <code>null</code> from {@link #getCumulativeWait()}.
 */
public final class CumulativeWait {
    
    private static final ThreadLocal<CumulativeWait> THREAD_WAIT = new ThreadLocal<CumulativeWait>();
    
    /** Total time to wait, in milliseconds. */
    private final long timeToWait;
    
    /** Time already waited, in milliseconds. */
    private long timeWaited;
    
    private CumulativeWait(long timeToWait) {
        this.timeToWait = timeToWait;
    }
    
    /**
     * @return the budget of the calling thread, or <code>null</code> if it has none
     */
    public static CumulativeWait getCumulativeWait() {
        return THREAD_WAIT.get();
    }
    
    /**
     * Gives the calling thread a new budget, replacing any it had.
     * 
     * @param timeToWait the total time to wait, in milliseconds
     * @return the new budget
     */
    public static CumulativeWait setThreadTimeToWait(long timeToWait) {
        CumulativeWait cumulativeWait = new CumulativeWait(timeToWait);
        THREAD_WAIT.set(cumulativeWait);
        return cumulativeWait;
    }
    
    /**
     * Drops the budget of the calling thread.
     */
    public static void cleanThreadTimeToWait() {
        THREAD_WAIT.remove();
    }
    
    /**
     * @return the time left to wait, in milliseconds; 0 or less when the budget is spent
     */
    public long remainingTimeToWait() {
        return timeToWait - timeWaited;
    }
    
    /**
     * Charges time waited to the budget.
     * 
     * @param timeWaited the time waited, in milliseconds
     */
    public void updateTimeWaited(long timeWaited) {
        this.timeWaited += timeWaited;
    }
}
