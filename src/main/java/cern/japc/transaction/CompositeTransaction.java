package cern.japc.transaction;

import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.Selector;

/**
 * A transaction over sets of several parameters: the sets prepared in it take effect together
 * when it commits, and none does once it is aborted.
 */
public interface CompositeTransaction {
    /**
     * Enlists a prepared set.
     *
     * @param parameter the parameter to set
     * @param selector the selector of the value (may be <code>null</code>)
     * @param value the value to set
     */
    void enlist(Parameter parameter, Selector selector, ParameterValue value);

    /**
     * Makes the prepared sets take effect, in the order they were enlisted.
     *
     * @throws ParameterException if a set fails, or the transaction was aborted
     */
    void commit() throws ParameterException;

    /**
     * Drops the prepared sets.
     */
    void abort();
}
