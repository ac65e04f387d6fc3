package stubs.device;

import cern.japc.MapDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.SimpleDescriptor;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.adaptation.FieldFilteringParameterAdapter;
import cern.japc.spi.factory.ParameterCreator;
import cern.japc.transaction.TransactionalParameter;

import java.util.Properties;

/**
 * Stand-in for the parameter creator of the device middleware's plug-in: named by
 * <code>creatorClass</code> in <code>stubs/config/rda.properties</code>, it makes a
 * {@link DeviceParameter} on the in-memory device store for each parameter name, carrying the
 * descriptors the factory found. A name with a field (<code>DEV/Prop#field</code>) gets the library's
 * {@link FieldFilteringParameterAdapter} over the property's parameter.
 */
public class DeviceParameterCreator implements ParameterCreator {
    /**
     * @param config the service's configuration (may be <code>null</code>); the in-memory store
     * needs none of it
     */
    public DeviceParameterCreator(Properties config) {
    }

    public TransactionalParameter createParameter(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor,
            ValueDescriptor valueDescriptor, ParameterFactory parameterFactory) throws ParameterException {
        if (parameterUrl.hasFieldName()) {
            return createFieldParameter(parameterUrl, valueDescriptor, parameterFactory);
        }
        DeviceParameter parameter = new DeviceParameter(parameterUrl.getParameterName());
        if (parameterDescriptor != null) {
            parameter.setParameterDescriptor(parameterDescriptor);
        }
        parameter.setValueDescriptor(valueDescriptor);
        return parameter;
    }

    /**
     * The field's descriptor is taken from the property's registered map descriptor, else it is
     * the one the factory found for the field when that is a simple descriptor, else null.
     */
    private TransactionalParameter createFieldParameter(ParameterUrl parameterUrl, ValueDescriptor valueDescriptor,
            ParameterFactory parameterFactory) throws ParameterException {
        ParameterUrl propertyUrl = parameterUrl.cloneWithoutField();
        String propertyName = propertyUrl.getParameterName();
        ValueDescriptor propertyValueDescriptor = parameterFactory.getValueDescriptor(propertyName);
        TransactionalParameter property = createParameter(propertyUrl,
                parameterFactory.getParameterDescriptor(propertyName), propertyValueDescriptor, parameterFactory);
        SimpleDescriptor fieldDescriptor = null;
        if (propertyValueDescriptor instanceof MapDescriptor) {
            fieldDescriptor = ((MapDescriptor) propertyValueDescriptor).get(parameterUrl.getFieldName());
        } else if (valueDescriptor instanceof SimpleDescriptor) {
            fieldDescriptor = (SimpleDescriptor) valueDescriptor;
        }
        return new FieldFilteringParameterAdapter(property, parameterUrl.getParameterName(),
                parameterUrl.getFieldName(), fieldDescriptor);
    }
}
