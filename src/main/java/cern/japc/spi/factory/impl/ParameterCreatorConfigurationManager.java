package cern.japc.spi.factory.impl;

import java.util.Properties;

/**
 * Finds the configuration of the creator of a service.
 */
public interface ParameterCreatorConfigurationManager {
    /**
     * @param parameterCreatorId the service (and protocol) asked for
     * @return the configuration, or <code>null</code> if none is known
     */
    Properties getConfig(ParameterCreatorId parameterCreatorId);
}
