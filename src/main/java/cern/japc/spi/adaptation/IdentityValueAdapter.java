package cern.japc.spi.adaptation;

import cern.japc.ParameterValue;

/**
 * Adapter both ways that leaves values unchanged. Values read are reported under the name given
 * to the constructor, with the source's header, status and descriptor.
 */
public class IdentityValueAdapter extends AbstractAcquiredParameterValueAdapter implements ParameterValueSentAdapter {

    /**
     * @param parameterName the name the values read are reported under
     */
    public IdentityValueAdapter(String parameterName)
    {
        super(parameterName);
    }

    @Override
    protected ParameterValue adaptValueReceivedImpl(ParameterValue valueToAdapt)
    {
        return valueToAdapt;
    }

    @Override
    public ParameterValue adaptValueSent(ParameterValue value)
    {
        return value;
    }
}
