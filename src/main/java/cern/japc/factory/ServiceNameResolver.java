package cern.japc.factory;

import cern.japc.ParameterDescriptor;

/**
 * Tells which service serves a parameter. Made by the meta factory through its public no-argument
 * constructor.
 */
public interface ServiceNameResolver {
    /**
     * @param parameterName name of the parameter
     * @param parameterDescriptor descriptor of the parameter
     * @return the name of the service, or <code>null</code> if this resolver does not know it
     */
    String getServiceName(String parameterName, ParameterDescriptor parameterDescriptor);
}
