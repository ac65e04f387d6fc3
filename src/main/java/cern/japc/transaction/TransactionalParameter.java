package cern.japc.transaction;

import cern.japc.Parameter;
import cern.japc.ParameterValue;
import cern.japc.Selector;

/**
 * A parameter whose sets can be prepared in a transaction, to take effect when it commits.
 */
public interface TransactionalParameter extends Parameter {
    /**
     * Prepares a set of the value; it takes effect when the transaction commits, and not if it
     * is aborted.
     *
     * @param selector the selector of the value (may be <code>null</code>)
     * @param value the value to set
     * @param transaction the transaction the set belongs to
     */
    void prepareValue(Selector selector, ParameterValue value, CompositeTransaction transaction);
}
