package cern.japc.ext.reliable;

import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.factory.AdvancedParameterCreator;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.transaction.TransactionalParameter;

import java.util.Properties;

/**
 * Stand-in for the reliability service's parameter creator (the class ParameterMetaFactory loads
 * by name, RELIABLE_PARAMETER_CREATOR_CLASS). The service itself (which would keep the parameter
 * working across middleware failures) is not rebuilt: the creator makes the underlying parameter
 * through the factory it is handed, marked as creating a reliable parameter so that the factory
 * falls through to the service's own creator, and returns it as it is.
 */
public class ReliableParameterCreator implements AdvancedParameterCreator {

    /**
     * @param config the creator's configuration (ParameterMetaFactory passes <code>null</code>)
     */
    public ReliableParameterCreator(Properties config) {
    }

    @Override
    public TransactionalParameter createParameter(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor,
            ValueDescriptor valueDescriptor, ParameterFactory parameterFactory,
            InternalParameterCharacteristics parameterCharacteristics) throws ParameterException {
        parameterCharacteristics.increaseCreatingReliableParameter();
        try {
            return parameterFactory.newParameter(parameterUrl, parameterCharacteristics);
        } finally {
            parameterCharacteristics.decreaseCreatingReliableParameter();
        }
    }

    /**
     * Asks for a reliable parameter with no other characteristic.
     */
    @Override
    public TransactionalParameter createParameter(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor,
            ValueDescriptor valueDescriptor, ParameterFactory parameterFactory) throws ParameterException {
        return createParameter(parameterUrl, parameterDescriptor, valueDescriptor, parameterFactory,
                new InternalParameterCharacteristics(true, false));
    }
}
