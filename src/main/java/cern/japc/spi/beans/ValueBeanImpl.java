package cern.japc.spi.beans;

import cern.japc.ParameterValue;

import java.io.Serializable;

/**
 * A bean holding a {@link ParameterValue}.
 */
public class ValueBeanImpl implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ParameterValue parameterValue;

    /**
     * @param parameterValue the value to hold
     */
    public ValueBeanImpl(ParameterValue parameterValue)
    {
        this.parameterValue = parameterValue;
    }

    /**
     * @param parameterValue the new value to hold
     */
    public void setParameterValue(ParameterValue parameterValue)
    {
        this.parameterValue = parameterValue;
    }

    /**
     * @return the value held
     */
    public ParameterValue getParameterValue()
    {
        return parameterValue;
    }
}
