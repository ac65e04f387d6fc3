package cern.japc.spi.beans;

import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.ParameterRuntimeException;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.spi.value.MapParameterValueImpl;

/**
 * The default implementation of the JAPC MapParameterValue interface.
 * 
 */
public class MapValueBean extends ValueBeanImpl {

    private static final long serialVersionUID = 3257565092366464817L;

    /**
     * Constructor.
     * 
     * @param value
     *            the MapParameterValue to set.
     * @param descriptor
     *            the descriptor for validation.
     */
    public MapValueBean(MapParameterValue value, MapDescriptor descriptor) {
        // The value is stored before validation. A null descriptor skips validation entirely.
        super(value);
        if (descriptor != null)
            validateValue(value, descriptor);
    }

    /**
     * Constructor.
     * 
     * @param value
     *            the MapParameterValue to set.
     */
    public MapValueBean(MapParameterValue value) {
        this(value, null);
    }

    /**
     * Constructor.
     * 
     * @param descriptor
     *            the descriptor.
     */
    public MapValueBean(MapDescriptor descriptor) {
        super(new MapParameterValueImpl());
    }

    /**
     * Constructor.
     */
    public MapValueBean() {
        super(new MapParameterValueImpl());
    }

    /**
     * Sets a new parameter value to this bean.
     * 
     * @param value
     *            the MapParameterValue to set.
     */
    public void setParameterValue(MapParameterValue value) {
        super.setParameterValue(value);
    }

    /**
     * Type-safe accessor.
     * 
     * @return the map parameter value.
     */
    protected final MapParameterValue getTypedValue() {
        return (MapParameterValue) getParameterValue();
    }

    /**
     * Validates if the value has names and simple values fitting to the given descriptor.
     * 
     * @param value
     *            the MapParameterValue to check.
     * @param descriptor
     *            the MapDescriptor to check against.
     */
    private static final void validateValue(MapParameterValue value, MapDescriptor descriptor) {
        // Only names listed in the descriptor are checked, so extra entries in the value are
        // accepted. A missing name fails at once.
        String[] descriptorNames = descriptor.getNames();
        for (int i = 0; i < descriptorNames.length; i++) {
            String name = descriptorNames[i];
            SimpleParameterValue simpleParameterValue = value.get(name);
            if (simpleParameterValue == null)
                throw new ParameterRuntimeException("Validation failed because a named value in the descriptor " + descriptor.getClass()
                        + "(" + name + ") was not found in the value.");

            SimpleDescriptor simpleDescriptor = descriptor.get(name);
            try {
                // will throw a ParameterRuntimeException if validation is not
                // successful
                SimpleValueBean.validateReader(simpleParameterValue, simpleDescriptor);
            } catch (ParameterRuntimeException pre) {
                // The entry name is prefixed so the caller can see which entry failed, e.g. "[x]
                // Validation failed because ...".
                throw new ParameterRuntimeException("[" + name + "] " + pre.getMessage());
            }
        }
    }
}
