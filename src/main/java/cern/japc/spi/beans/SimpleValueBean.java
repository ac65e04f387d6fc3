package cern.japc.spi.beans;

import cern.japc.ParameterRuntimeException;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.spi.value.SimpleParameterValueImpl;

/**
 * The default implementation of the JAPC <code>SimpleParameterValue</code> interface.
 * 
 */
public class SimpleValueBean extends ValueBeanImpl {

    private static final long serialVersionUID = 3978425814880368695L;

    /**
     * Constructor.
     * 
     * @param value
     *            the <code>SimpleParameterValue</code> to set.
     * @param descriptor
     *            the descriptor for validation.
     */
    public SimpleValueBean(SimpleParameterValue value, SimpleDescriptor descriptor) {
        // The value is stored first. Validation runs only when a descriptor is given.
        super(value);
        if (descriptor != null)
            validateReader(value, descriptor);
    }

    /**
     * Constructor.
     * 
     * @param value
     *            the <code>SimpleParameterValue</code> to set.
     */
    public SimpleValueBean(SimpleParameterValue value) {
        this(value, null);
    }

    /**
     * Constructor.
     * 
     * @param descriptor
     *            the descriptor.
     */
    public SimpleValueBean(SimpleDescriptor descriptor) {
        super(new SimpleParameterValueImpl());
    }

    /**
     * Constructor.
     */
    public SimpleValueBean() {
        super(new SimpleParameterValueImpl());
    }

    /**
     * Sets a new parameter value to this bean.
     * 
     * @param value
     *            the <code>SimpleParameterValue</code> to set.
     */
    public void setParameterValue(SimpleParameterValue value) {
        super.setParameterValue(value);
    }

    /**
     * Type-safe accessor.
     * 
     * @return the simple parameter value.
     */
    protected final SimpleParameterValue getTypedValue() {
        return (SimpleParameterValue) getParameterValue();
    }

    /**
     * Validates if the value has a valueType and length fitting to the given descriptor.
     * 
     * @param value
     *            the SimpleParameterValue to check.
     * @param descriptor
     *            the SimpleDescriptor to check against.
     */
    public static final void validateReader(SimpleParameterValue value, SimpleDescriptor descriptor) {
        // Public and static so MapValueBean can run the same check on each map entry. The value
        // type must match exactly. The length may be shorter than the descriptor's but not longer.
        if (value.getValueType() != descriptor.getValueType())
            throw new ParameterRuntimeException("Validation failed because " + "the type of the " + "reader (" + value.getValueType()
                    + ") differs from the " + "type of the descriptor (" + descriptor.getValueType() + ")");
        // Example: with descriptor length 10, a value of length 4 or 10 passes and a value of
        // length 12 fails.
        if (value.getLength() > descriptor.getLength())
            throw new ParameterRuntimeException("Validation failed because " + "the length of the value in the " + "reader ("
                    + value.getLength() + ") is greater than the length of the value in the descriptor (" + descriptor.getLength()
                    + ")");
    }
}
