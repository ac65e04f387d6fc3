package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.ValueDescriptor;

import java.util.Map;

/**
 * Holds descriptors to be loaded into a {@link CustomizableDescriptorProvider}; named in the
 * system property <code>cdp.data.containers</code> and made through its public no-argument
 * constructor.
 */
public interface DescriptorContainer {
    /**
     * @return device descriptors by device name
     */
    Map<String, DeviceDescriptor> getDeviceDescriptors();

    /**
     * @return parameter descriptors by parameter name
     */
    Map<String, ParameterDescriptor> getParameterDescriptors();

    /**
     * @return value descriptors by parameter name
     */
    Map<String, ValueDescriptor> getValueDescriptors();
}
