package cern.japc;

import java.io.Serializable;

/**
 * Describes a parameter: what can be done with it and its characteristics.
 */
public interface ParameterDescriptor extends Serializable {
    /**
     * @return the type of the parameter's value
     */
    Type getType();

    /**
     * @return the description of the parameter
     */
    String getDescription();

    /**
     * @return <code>true</code> iff the parameter's value depends on the cycle
     */
    boolean isCycleDependent();

    /**
     * @return <code>true</code> iff the parameter can be monitored
     */
    boolean isMonitorable();

    /**
     * @return <code>true</code> iff the parameter's values may be changed by the caller
     */
    boolean isValueMutable();

    /**
     * @return <code>true</code> iff the parameter can be read
     */
    boolean isReadable();

    /**
     * @return <code>true</code> iff the parameter can be written
     */
    boolean isWritable();

    /**
     * @return <code>true</code> iff the parameter can be written in a transaction
     */
    boolean isTransactional();

    /**
     * @return the names of the extra characteristics
     */
    String[] getExtraCharacteristicNames();

    /**
     * @param name name of the characteristic
     * @return the value of the named extra characteristic, or <code>null</code>
     */
    String getExtraCharacteristic(String name);
}
