package cern.japc.spi;

import cern.japc.FailSafeParameterValue;
import cern.japc.spi.util.Buffer;

import java.util.Arrays;
import java.util.Collection;

/**
 * This strategy returns just the last value in the buffer
 *
 */
public class LastValuePeekingStrategy implements ValuePeekingStrategy {
    
    /**
     * @param buffer
     * @param timeoutExpired
     * @return the last value in a singleton collection if the timeout has expired, null otherwise
     */
    public Collection<FailSafeParameterValue> peek(Buffer<FailSafeParameterValue> buffer, boolean timeoutExpired) {
        // Before the timeout this gives null, not an empty collection, so callers must check for
        // null.
        if (timeoutExpired) {
            FailSafeParameterValue lastValue = buffer.getLastValue();
            // Null also when the buffer has no last value; otherwise a fixed-size one-element
            // list.
            return lastValue == null ? null : Arrays.asList(lastValue);
        } else {
            return null;
        }
    }
    
}
