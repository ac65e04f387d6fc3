package cern.japc.spi.factory;

import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.ParameterUrl;
import cern.japc.transaction.TransactionalParameter;

/**
 * Creates the parameters of one service. The meta factory makes it through a public constructor
 * taking the service's configuration as <code>Properties</code>.
 */
public interface ParameterCreator {
    /**
     * @param parameterUrl the parameter's URL
     * @param parameterDescriptor the parameter's descriptor
     * @param valueDescriptor the descriptor of the parameter's value (may be <code>null</code>)
     * @param parameterFactory the factory asking
     * @return the parameter
     * @throws ParameterException if it cannot be created
     */
    TransactionalParameter createParameter(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor,
            ValueDescriptor valueDescriptor, ParameterFactory parameterFactory) throws ParameterException;
}
