package cern.japc.group;

import cern.japc.FailSafeParameterValue;
import cern.japc.ParameterValue;
import cern.japc.Selector;
import cern.japc.transaction.CompositeTransaction;

/**
 * A parameter group whose parameters are also written together.
 */
public interface TransactionalParameterGroup extends ImmutableParameterGroup {
    /**
     * Prepares a set of each parameter in a transaction.
     *
     * @param selector the selector of the values (may be <code>null</code>)
     * @param values the values, one per parameter
     * @param transaction the transaction the sets belong to
     */
    void prepareValue(Selector selector, ParameterValue[] values, CompositeTransaction transaction);

    /**
     * Sets each parameter synchronously.
     *
     * @param selector the selector of the values (may be <code>null</code>)
     * @param values the values, one per parameter
     * @return the outcome per parameter: a failure carries its exception
     */
    FailSafeParameterValue[] setValue(Selector selector, ParameterValue[] values);

    /**
     * Sets each parameter asynchronously.
     *
     * @param selector the selector of the values (may be <code>null</code>)
     * @param values the values, one per parameter
     * @param listener receives the outcome per parameter once every parameter has answered
     */
    void setValue(Selector selector, ParameterValue[] values, FailSafeParameterValueListener listener);
}
