package cern.japc.spi.value;

import cern.japc.ValueType;
import cern.japc.spi.value.simple.AbstractSimpleValue;

/**
 * The simple parameter value: a value of any {@link ValueType}, set with
 * {@link #setValue(Object)} and read with the getters of {@link AbstractSimpleValue}.
 */
public class SimpleParameterValueImpl extends AbstractSimpleValue
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty value of type UNDEFINED; the first value set gives it its type.
     */
    public SimpleParameterValueImpl()
    {
        this(ValueType.UNDEFINED);
    }

    /**
     * Creates a value of the given type holding the type's initial value (zero, "", an empty
     * array or set, or no enumeration item).
     * 
     * @param valueType the value type
     */
    public SimpleParameterValueImpl(ValueType valueType)
    {
        super(valueType);
    }
}
