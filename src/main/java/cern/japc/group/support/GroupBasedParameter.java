/*
 * Exposes one parameter whose writes go through a transactional parameter group. Every write path
 * first passes the single value through the sent-value adapter, which yields an array of values
 * for the group, and then hands that array to the group. A synchronous set gathers the failures of
 * the group's members into one exception. An asynchronous set reports through a listener wrapper,
 * and prepare enlists the values in a composite transaction. The sent adapter must be present
 * before any write, because each of these paths calls it.
 */
package cern.japc.group.support;

import cern.japc.FailSafeParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.group.FailSafeParameterValueListener;
import cern.japc.group.ParameterGroupValueReceivedAdapter;
import cern.japc.group.ParameterGroupValueSentAdapter;
import cern.japc.group.TransactionalParameterGroup;
import cern.japc.transaction.CompositeTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>The <code>GroupBasedParameter</code> class 
 * implements a single parameter using 
 * {@link cern.japc.group.TransactionalParameterGroup} functionality.</p>
 *    
 * @see cern.japc.group.TransactionalParameterGroup 
 * @see cern.japc.group.ParameterGroup
 * @see cern.japc.Parameter
 * 
 */
public class GroupBasedParameter extends GroupBasedViewParameter {
    private static final Log LOGGER = LogFactory.getLog(GroupBasedParameter.class);

    /**
     * Turns the one value written to this parameter into the array of values the group expects. It
     * stays null after the protected constructor until setParameterGroupValueSentAdapter is
     * called.
     */
    private ParameterGroupValueSentAdapter valueSentAdapter;

    /**
     * <p>Constructs a new instance with the specified name and parameter group.</p> 
     * 
     * @param parameterName the name of this parameter.
     * @param parameterGroup the parameter group.
     * @param valueReceivedAdapter the adapter for the values received from the group.
     * @param valueSentAdapter the adapter for the values sent to the group.
     */
    public GroupBasedParameter(String parameterName,
            TransactionalParameterGroup parameterGroup,
            ParameterGroupValueReceivedAdapter valueReceivedAdapter,
            ParameterGroupValueSentAdapter valueSentAdapter) {
        super(parameterName, parameterGroup, valueReceivedAdapter);
        this.valueSentAdapter = valueSentAdapter;
    }

    protected GroupBasedParameter(String parameterName,
            TransactionalParameterGroup parameterGroup) {
        super(parameterName, parameterGroup);
    }

    /**
     * <p>Returns the transactional parameter group.</p>
     *
     * @return the transactional parameter group.
     */
    public TransactionalParameterGroup getTransactionalParameterGroup() {
        // The cast relies on the group given to super being the TransactionalParameterGroup that
        // both constructors take.
        return (TransactionalParameterGroup) parameterGroup;
    }

    protected ParameterGroupValueSentAdapter getParameterGroupValueSentAdapter() {
        return valueSentAdapter;
    }

    protected void setParameterGroupValueSentAdapter(
            ParameterGroupValueSentAdapter valueSentAdapter) {
        this.valueSentAdapter = valueSentAdapter;
    }

    @Override
    protected void prepareValueImpl(Selector selector, ParameterValue value,
            CompositeTransaction transaction) {
        // A failure in the adapter or in prepareValue aborts the whole transaction instead of
        // throwing, so the caller learns of it only through the transaction.
        try {
            ParameterValue[] values = valueSentAdapter.adaptValueSent(value);
            getTransactionalParameterGroup().prepareValue(selector, values, transaction);
        } catch (ParameterException e) {
            LOGGER.error(
                    "Exception in prepareValue for " + getName() + " adapter of "
                            + parameterGroup.getName(), e);
            transaction.abort();
        }
    }

    @Override
    protected void setValueImpl(Selector selector, ParameterValue value)
            throws ParameterException {

        ParameterValue[] values = valueSentAdapter.adaptValueSent(value);
        FailSafeParameterValue[] failSafeParameterValues = getTransactionalParameterGroup()
                .setValue(selector, values);
        // sb stays null while no member reported an exception, so null means success. For example,
        // failures on members A and B give the message "\nA: causeA\nB: causeB". Each entry shows
        // the cause of the member's exception, not the exception itself.
        StringBuffer sb = null;
        for (int i = 0; i < failSafeParameterValues.length; i++) {
            if (failSafeParameterValues[i].getException() != null) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append("\n");
                sb.append(failSafeParameterValues[i].getParameterName());
                sb.append(": ");
                sb.append(failSafeParameterValues[i].getException().getCause());
            }
        }
        if (sb != null) {
            throw new ParameterException(sb.toString());
        }
    }

    @Override
    protected void setValueImpl(Selector selector, ParameterValue value,
            ParameterValueListener parameterValueListener) {
        // If the adapter or the group call throws, the failure goes to the listener under this
        // parameter's name rather than to the caller.
        try {
            ParameterValue[] values = valueSentAdapter.adaptValueSent(value);
            getTransactionalParameterGroup().setValue(selector, values,
                    new FailSafeParameterValueListenerAdapter(parameterValueListener));
        } catch (ParameterException e) {
            LOGGER.error(
                    "Exception in setValueImpl for " + getName() + " adapter of "
                            + parameterGroup.getName(), e);
            parameterValueListener
                    .exceptionOccured(getName(),
                            "coudn't restore the value of the individual parameters of the group",
                            e);
        }

    }

    /**
     * Translates the group's per-member results into calls on a listener that knows only this
     * single parameter.
     */
    private final class FailSafeParameterValueListenerAdapter
            implements FailSafeParameterValueListener {
        private ParameterValueListener listener;

        private FailSafeParameterValueListenerAdapter(ParameterValueListener listener) {
            this.listener = listener;
        }

        @Override
        public synchronized void valueReceived(FailSafeParameterValue[] values) {
            // Each failed member triggers its own exceptionOccured call. valueReceived, with a
            // null value, is called only when no member failed, so one set never reports both
            // success and failure.
            boolean exceptionPresent = false;
            for (int i = 0; i < values.length; i++) {
                if (values[i].getException() != null) {
                    listener.exceptionOccured(parameterName, "Exception with parameter "
                            + values[i].getParameterName() + " in the group",
                            values[i].getException());
                    exceptionPresent = true;
                }
            }
            if (!exceptionPresent) {
                listener.valueReceived(parameterName, null);
            }
        }

        @Override
        public boolean equals(Object o) {
            return listener.equals(o);
        }

        /**
         * Returns the wrapped listener's hash, so an adapter hashes the same as the listener it
         * wraps.
         */
        @Override
        public int hashCode() {
            return listener.hashCode();
        }

    }
}
