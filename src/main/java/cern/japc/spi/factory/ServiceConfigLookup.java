package cern.japc.spi.factory;

import java.util.Properties;

/**
 * Finds the configurations of a service (keys <code>protocol</code>, <code>serviceName</code>,
 * <code>default</code>, <code>creatorClass</code>).
 */
public interface ServiceConfigLookup {
    /**
     * @param serviceName name of the service
     * @return its configurations, or an empty array if none is known
     */
    Properties[] getConfig(String serviceName);
}
