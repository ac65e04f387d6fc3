package cern.japc.spi;

import cern.japc.FailSafeParameterValue;
import cern.japc.spi.util.Buffer;

import java.util.Collection;

/**
 * Decides which buffered values a peek hands out. Each call returns a new collection, or null
 * when there is nothing to hand out yet.
 */
public interface ValuePeekingStrategy
{

    /**
     * Peeks values from the given buffer.
     *
     * @param buffer
     *      the source buffer
     * @param timeoutExpired
     *      <code>false</code> while the caller can still wait for more values, <code>true</code> for
     *      the last peek once its timeout has passed
     * @return a new Collection containing the peeked values, or null for none yet
     */
    public Collection<FailSafeParameterValue> peek(Buffer<FailSafeParameterValue> buffer, boolean timeoutExpired);

}
