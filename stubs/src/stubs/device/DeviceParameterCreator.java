package stubs.device;

import cern.japc.ParameterDescriptor;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.factory.ParameterCreator;
import cern.japc.transaction.TransactionalParameter;

import java.util.Properties;

/**
 * Stand-in for the parameter creator of the device middleware's plug-in: named by
 * <code>creatorClass</code> in <code>stubs/config/rda.properties</code>, it makes a
 * {@link DeviceParameter} on the in-memory device store for each parameter name, carrying the
 * descriptors the factory found.
 */
public class DeviceParameterCreator implements ParameterCreator {
    /**
     * @param config the service's configuration (may be <code>null</code>); the in-memory store
     * needs none of it
     */
    public DeviceParameterCreator(Properties config) {
    }

    public TransactionalParameter createParameter(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor,
            ValueDescriptor valueDescriptor, ParameterFactory parameterFactory) {
        DeviceParameter parameter = new DeviceParameter(parameterUrl.getParameterName());
        if (parameterDescriptor != null) {
            parameter.setParameterDescriptor(parameterDescriptor);
        }
        parameter.setValueDescriptor(valueDescriptor);
        return parameter;
    }
}
