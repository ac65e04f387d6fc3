package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.NoValueException;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;

/**
 * A subscription strategy that hands every value and exception straight to the listener. It keeps
 * only the last one, which {@link #peekValue(long)} answers whatever the cycle stamp asked for.
 */
public class PushSubscriptionStrategy implements SubscriptionStrategy {
    
    private final ParameterValueListener listener;
    
    /**
     * The last value or exception received, or null before the first one.
     */
    private volatile Object lastReceived;
    
    /**
     * @param listener listener for values and exceptions produced by the subscription
     */
    public PushSubscriptionStrategy(ParameterValueListener listener) {
        this.listener = listener;
    }
    
    public void valueReceived(String parameterName, AcquiredParameterValue value) {
        lastReceived = value;
        listener.valueReceived(parameterName, value);
    }
    
    public void exceptionOccured(String parameterName, String description, ParameterException exception) {
        lastReceived = exception;
        listener.exceptionOccured(parameterName, description, exception);
    }
    
    /**
     * Answers the last value received, or throws the last exception received.
     * 
     * @throws NoValueException if nothing was received yet
     */
    public AcquiredParameterValue peekValue(long cycleStamp) throws ParameterException {
        Object last = lastReceived;
        if (last == null) {
            throw new NoValueException("No value received yet");
        }
        if (last instanceof ParameterException) {
            throw (ParameterException) last;
        }
        return (AcquiredParameterValue) last;
    }
}
