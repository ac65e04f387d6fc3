package cern.japc.spi;

import cern.japc.FailSafeParameterValue;
import cern.japc.spi.util.Buffer;

import java.util.Collection;

/**
 * Decides which buffered values a peek hands out. Each call returns a new collection, and with
 * latestOnly that collection holds one element.
 */
public interface ValuePeekingStrategy
{

    /**
     * Peeks values from the given buffer.
     *
     * @param buffer
     *      the source buffer
     * @param latestOnly
     *      Set to <code>true</code> to get the latest value only <br/> Set to <code>false</code> to get
     *      all values.
     * @return a new Collection containing the peeked values. If <code>latestOnly</code> is set to
     *      <code>true</code>, a Collection with only one element is returned.
     */
    public Collection<FailSafeParameterValue> peek(Buffer<FailSafeParameterValue> buffer, boolean latestOnly);

}
