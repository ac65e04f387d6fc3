package cern.japc.spi;

import cern.japc.ParameterDescriptor;
import cern.japc.Type;
import cern.japc.spi.value.core.TypedObject;

/**
 * Base implementation of a parameter descriptor providing default values: a simple parameter that
 * can be read, written and monitored, so that a parameter without a descriptor of its own works.
 * Subclasses override what differs.
 */
public class ParameterDescriptorSupport extends TypedObject implements ParameterDescriptor {
    
    private static final long serialVersionUID = 2609384473121637468L;
    
    /**
     * Shared empty result; never returned null.
     */
    private static final String[] EMPTY_STRING_ARRAY = {};
    
    /**
     * Public constructor
     */
    public ParameterDescriptorSupport() {
        super(Type.SIMPLE);
    }
    
    /**
     * @see cern.japc.ParameterDescriptor#getDescription()
     */
    public String getDescription() {
        return null;
    }
    
    /**
     * Like SimpleDescriptorSupport, cycle dependence defaults to true.
     * 
     * @see cern.japc.ParameterDescriptor#isCycleDependent()
     */
    public boolean isCycleDependent() {
        return true;
    }
    
    /**
     * @see cern.japc.ParameterDescriptor#isMonitorable()
     */
    public boolean isMonitorable() {
        return true;
    }
    
    /**
     * @see cern.japc.ParameterDescriptor#isValueMutable()
     */
    public boolean isValueMutable() {
        return false;
    }
    
    /**
     * @see cern.japc.ParameterDescriptor#isReadable()
     */
    public boolean isReadable() {
        return true;
    }
    
    /**
     * @see cern.japc.ParameterDescriptor#isWritable()
     */
    public boolean isWritable() {
        return true;
    }
    
    /**
     * @see cern.japc.ParameterDescriptor#isTransactional()
     */
    public boolean isTransactional() {
        return true;
    }
    
    /**
     * @see cern.japc.ParameterDescriptor#getExtraCharacteristicNames()
     */
    public String[] getExtraCharacteristicNames() {
        return EMPTY_STRING_ARRAY;
    }
    
    /**
     * @see cern.japc.ParameterDescriptor#getExtraCharacteristic(java.lang.String)
     */
    public String getExtraCharacteristic(String name) {
        return null;
    }
    
    public String toString() {
        return "Default parameter descriptor [type=" + getType() + ", readable=" + isReadable() + ", writable="
                + isWritable() + ", monitorable=" + isMonitorable() + "]";
    }
}
