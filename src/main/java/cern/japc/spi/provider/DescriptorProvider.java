package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterExplorer;
import cern.japc.ValueDescriptor;

import java.util.Collection;
import java.util.Map;

/**
 * Finds the descriptors of devices, parameters and values by name.
 */
public interface DescriptorProvider {
    /**
     * @param parameterName name of the parameter
     * @return its descriptor, or <code>null</code>
     */
    ParameterDescriptor findParameterDescriptor(String parameterName);

    /**
     * @param parameterName name of the parameter
     * @return the descriptor of its value, or <code>null</code>
     */
    ValueDescriptor findValueDescriptor(String parameterName);

    /**
     * @param deviceName name of the device
     * @return its descriptor, or <code>null</code>
     */
    DeviceDescriptor findDeviceDescriptor(String deviceName);

    /**
     * @param parameterNames names of parameters
     * @return their descriptors by name
     */
    Map<String, ParameterDescriptor> findParameterDescriptors(Collection<String> parameterNames);

    /**
     * @param parameterNames names of parameters
     * @return the descriptors of their values by name
     */
    Map<String, ValueDescriptor> findValueDescriptors(Collection<String> parameterNames);

    /**
     * @param deviceNames names of devices
     * @return their descriptors by name
     */
    Map<String, DeviceDescriptor> findDeviceDescriptors(Collection<String> deviceNames);

    /**
     * @return an explorer of the parameters known, or <code>null</code>
     */
    ParameterExplorer createParameterExplorer();
}
