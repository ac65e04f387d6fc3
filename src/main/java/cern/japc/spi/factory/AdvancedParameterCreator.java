package cern.japc.spi.factory;

import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.ParameterUrl;
import cern.japc.transaction.TransactionalParameter;

/**
 * A parameter creator that also takes the characteristics of the parameter asked for.
 */
public interface AdvancedParameterCreator extends ParameterCreator {
    /**
     * @param parameterUrl the parameter's URL
     * @param parameterDescriptor the parameter's descriptor
     * @param valueDescriptor the descriptor of the parameter's value (may be <code>null</code>)
     * @param parameterFactory the factory asking
     * @param parameterCharacteristics what kind of parameter is asked for
     * @return the parameter
     * @throws ParameterException if it cannot be created
     */
    TransactionalParameter createParameter(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor,
            ValueDescriptor valueDescriptor, ParameterFactory parameterFactory,
            InternalParameterCharacteristics parameterCharacteristics) throws ParameterException;
}
