/*
 * Turns a received value into one published under a different parameter name, leaving the
 * transformation of the bare value to subclasses.
 */
package cern.japc.spi.adaptation;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.spi.AcquiredParameterValueImpl;

public abstract class AbstractAcquiredParameterValueAdapter implements AcquiredParameterValueAdapter {

    private final String parameterName;

    public AbstractAcquiredParameterValueAdapter(String parameterName)
    {
        this.parameterName = parameterName;
    }

    @Override
    public AcquiredParameterValue adaptValueReceived(AcquiredParameterValue valueToAdapt) throws ParameterException
    {
        // Only the value is transformed. The new acquired value takes this adapter's name and
        // copies header, status and descriptor from the source. A subclass that changes the
        // value's shape, as the field filter does, overrides this method to replace the
        // descriptor.
        ParameterValue adaptedValue = adaptValueReceivedImpl(valueToAdapt.getValue());
        AcquiredParameterValueImpl acquiredAdaptedValue = new AcquiredParameterValueImpl(parameterName, adaptedValue);
        acquiredAdaptedValue.setHeader(valueToAdapt.getHeader());
        acquiredAdaptedValue.setStatus(valueToAdapt.getStatus());
        acquiredAdaptedValue.setDescriptor(valueToAdapt.getDescriptor());
        return acquiredAdaptedValue;
    }

    protected String getParameterName()
    {
        return parameterName;
    }

    /**
     * Transforms the source value into the format expected by this adapter
     * @return the adapted value
     */
    protected abstract ParameterValue adaptValueReceivedImpl(ParameterValue valueToAdapt) throws ParameterException;

}
