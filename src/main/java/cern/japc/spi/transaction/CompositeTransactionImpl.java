package cern.japc.spi.transaction;

import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.Selector;
import cern.japc.transaction.CompositeTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain transaction: keeps the prepared sets and makes them, in the order they were enlisted, on
 * commit. After an abort it drops every set, including those enlisted later, and its commit
 * fails. It commits once.
 */
public class CompositeTransactionImpl implements CompositeTransaction {
    
    private final List<PreparedSet> preparedSets = new ArrayList<PreparedSet>();
    
    private boolean aborted;
    
    private boolean committed;
    
    /**
     * Ignored once the transaction is aborted.
     * 
     * @throws IllegalStateException if the transaction was already committed
     */
    public synchronized void enlist(Parameter parameter, Selector selector, ParameterValue value) {
        if (committed) {
            throw new IllegalStateException("The transaction is already committed");
        }
        if (!aborted) {
            preparedSets.add(new PreparedSet(parameter, selector, value));
        }
    }
    
    /**
     * Stops at the first set that fails and throws its exception; the sets made before it stay
     * made.
     */
    public void commit() throws ParameterException {
        List<PreparedSet> sets;
        synchronized (this) {
            if (aborted) {
                throw new ParameterException("The transaction was aborted");
            }
            if (committed) {
                throw new ParameterException("The transaction is already committed");
            }
            committed = true;
            sets = new ArrayList<PreparedSet>(preparedSets);
            preparedSets.clear();
        }
        for (PreparedSet set : sets) {
            set.parameter.setValue(set.selector, set.value);
        }
    }
    
    public synchronized void abort() {
        aborted = true;
        preparedSets.clear();
    }
    
    private static class PreparedSet {
        private final Parameter parameter;
        private final Selector selector;
        private final ParameterValue value;
        
        PreparedSet(Parameter parameter, Selector selector, ParameterValue value) {
            this.parameter = parameter;
            this.selector = selector;
            this.value = value;
        }
    }
}
