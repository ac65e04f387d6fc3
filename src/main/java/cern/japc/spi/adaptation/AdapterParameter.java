package cern.japc.spi.adaptation;

import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.transaction.CompositeTransaction;
import cern.japc.transaction.TransactionalParameter;

/**
 * A parameter that reads one parameter through an {@link AcquiredParameterValueAdapter} (as a
 * {@link ViewParameter} does) and writes another one through a {@link ParameterValueSentAdapter}.
 * Reading and writing may go to the same parameter.
 */
public class AdapterParameter extends ViewParameter {

    private final TransactionalParameter adaptedParameterForWrite;

    private final ParameterValueSentAdapter valueSentAdapter;

    /**
     * @param parameterName the name this parameter is published under
     * @param adaptedParameterForRead the parameter read (gets, subscriptions)
     * @param valueReceivedAdapter adapts the values read
     * @param adaptedParameterForWrite the parameter written (sets, prepared sets)
     * @param valueSentAdapter adapts the values written
     */
    public AdapterParameter(String parameterName, TransactionalParameter adaptedParameterForRead,
        AcquiredParameterValueAdapter valueReceivedAdapter, TransactionalParameter adaptedParameterForWrite,
        ParameterValueSentAdapter valueSentAdapter)
    {
        super(parameterName, adaptedParameterForRead, valueReceivedAdapter);
        this.adaptedParameterForWrite = adaptedParameterForWrite;
        this.valueSentAdapter = valueSentAdapter;
    }

    @Override
    public String toString()
    {
        return getName() + " adapter for " + this.parameter + " / " + adaptedParameterForWrite;
    }

    /**
     * The adapted value is prepared on the written parameter.
     */
    @Override
    public void prepareValue(Selector selector, ParameterValue value, CompositeTransaction transaction)
    {
        adaptedParameterForWrite.prepareValue(selector, valueSentAdapter.adaptValueSent(value), transaction);
    }

    /**
     * The adapted value is set on the written parameter; the listener hears of it under this
     * parameter's name.
     */
    @Override
    public void setValue(Selector selector, ParameterValue value, ParameterValueListener listener)
    {
        adaptedParameterForWrite.setValue(selector, valueSentAdapter.adaptValueSent(value),
                new ParameterValueListenerAdapter(getName(), listener));
    }

    @Override
    public void setValue(Selector selector, ParameterValue value) throws ParameterException
    {
        adaptedParameterForWrite.setValue(selector, valueSentAdapter.adaptValueSent(value));
    }
}
