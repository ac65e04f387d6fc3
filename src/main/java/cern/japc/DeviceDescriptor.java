package cern.japc;

import java.io.Serializable;

/**
 * Describes a device: where it runs and what its standard properties are.
 */
public interface DeviceDescriptor extends Serializable {
    /**
     * @return the name of the device's control property
     */
    String getControlProperty();

    /**
     * @return the description of the device
     */
    String getDescription();

    /**
     * @param name name of the characteristic
     * @return the value of the named extra characteristic, or <code>null</code>
     */
    String getExtraCharacteristic(String name);

    /**
     * @return the name of the device's family
     */
    String getFamilyName();

    /**
     * @return the name of the host the device runs on
     */
    String getHostName();

    /**
     * @return the code of the device's implementation
     */
    int getImplementation();

    /**
     * @return the logical location of the device
     */
    String getLogicalLocation();

    /**
     * @return the name of the device's reset property
     */
    String getResetProperty();

    /**
     * @return the name of the device's status property
     */
    String getStatusProperty();

    /**
     * @return the name of the timing domain of the device
     */
    String getTgmName();

    /**
     * @return <code>true</code> iff the device's values depend on the cycle
     */
    boolean isCycleDependent();
}
