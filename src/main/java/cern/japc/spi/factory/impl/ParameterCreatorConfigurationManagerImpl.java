/*
 * Finds and caches the Properties configuration for each ParameterCreatorId by asking a chain of
 * ServiceConfigLookup instances in order. The chain is fixed at construction. Caller-supplied
 * lookups come first, then classes named in a system property, then a predefined lookup class if
 * it can be loaded, and last a DefaultServiceConfigLookup. getConfig is synchronized, so the cache
 * map is filled by one thread at a time.
 */
package cern.japc.spi.factory.impl;

import cern.japc.spi.factory.ServiceConfigLookup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParameterCreatorConfigurationManagerImpl implements ParameterCreatorConfigurationManager {
	private static final Log log = LogFactory.getLog(ParameterCreatorConfigurationManagerImpl.class);

	private static final String ccdbServiceConfigLookupClassName="cern.japc.directory.client.CcdbServiceConfigLookup";

	/**
	 * Cache from creator id to configuration; one lookup result can fill several entries, one per
	 * returned Properties, plus an alias for ids without a protocol.
	 */
	private Map<ParameterCreatorId, Properties> parameterCreatorConfigs=new HashMap<ParameterCreatorId, Properties>();

	private final ServiceConfigLookup[] serviceConfigLookups;

	public ParameterCreatorConfigurationManagerImpl(ServiceConfigLookup[] serviceConfigLookups) {
		this.serviceConfigLookups=prepareServiceConfigLookups(serviceConfigLookups);
	}

	/**
	 * The first lookup returning a non-empty array wins, and later lookups are not asked. If every
	 * lookup returns an empty array the result is null, and since nothing is cached the chain is
	 * queried again on the next call.
	 */
	public synchronized Properties getConfig(ParameterCreatorId pcid) {
		Properties config=parameterCreatorConfigs.get(pcid);
		if (config == null) {
			Properties[] props=new Properties[0];
            for (int i=0; i<serviceConfigLookups.length; i++) {
                props=serviceConfigLookups[i].getConfig(pcid.getServiceName());
                if (props.length > 0) {
                	break;
                }
            }

            if (props.length == 0) {
            	return null;
            } else { // props.length > 0
            	// Every entry is cached under the id built from its own protocol and serviceName
            	// properties. An exact match with pcid wins even after a default; otherwise the
            	// first entry with default=true; otherwise the first entry. For example,
            	// A(default=true) then B matching gives B; A and C with neither matching nor
            	// default give A.
            	for (int i=0; i<props.length; i++) {
            		ParameterCreatorId entryId=new ParameterCreatorId(props[i].getProperty("protocol"), props[i].getProperty("serviceName"));
            		if (pcid.equals(entryId)) {
            			config=props[i];
            		} else if (Boolean.parseBoolean(props[i].getProperty("default")) && config == null){ // default property is true
            			config=props[i];
            		}
            		parameterCreatorConfigs.put(entryId, props[i]);
            	}
            	if (config == null) {
            		config=props[0];
            	}
            	// When the requested id has no protocol, the chosen configuration is also stored
            	// under that symbolic id, so the next request with it is a cache hit.
            	if (!pcid.isProtocolDefined()) {
            		parameterCreatorConfigs.put(pcid, config); // we should save also with the symbolic protocol name
            	}
        		return config;
            }
		} else {
    		return config;
		}
	}

	private ServiceConfigLookup[] prepareServiceConfigLookups(ServiceConfigLookup[] passedLookups) {
		// A null array is treated as empty.
		ServiceConfigLookup[] pcls=passedLookups == null ? new ServiceConfigLookup[0] : passedLookups;
		List<ServiceConfigLookup> scls=new ArrayList<ServiceConfigLookup>();
		for (int i=0; i<pcls.length; i++) {
			scls.add(pcls[i]);
		}

		// Comma-separated class names; each needs a public no-argument constructor, and failures
		// are only logged, so bad entries are skipped without stopping construction.
		String vmpLookups=System.getProperty("metafactory.service.config.lookups", null);

		if (vmpLookups != null) {
			String parts[]=vmpLookups.split(",");
			for (int i=0; i<parts.length; i++) {
				instantiateServiceConfigLookup(parts[i], scls, false);
			}
		}

        // The predefined lookup is optional: if its class is absent, this is logged only at debug
        // level.
        instantiateServiceConfigLookup(ccdbServiceConfigLookupClassName, scls, true);

        // Appended last, so it is consulted only when every earlier lookup returns an empty array.
        scls.add(new DefaultServiceConfigLookup());

        return scls.toArray(new ServiceConfigLookup[scls.size()]);
	}

	/**
	 * predefinedFlag only chooses the log level for a missing class; the other failures are logged
	 * as errors in both cases.
	 */
	private static void instantiateServiceConfigLookup(String className, List<ServiceConfigLookup> serviceConfigLookups, boolean predefinedFlag) {
	    try {
			Class<?> lookupClass=Class.forName(className);
			@SuppressWarnings("unchecked")
			Constructor<?> lookupConstructor=lookupClass.getConstructor();
			serviceConfigLookups.add((ServiceConfigLookup)lookupConstructor.newInstance());
	    } catch (ClassNotFoundException cnfe) {
	    	if (predefinedFlag) {
		    	if (log.isDebugEnabled()) {
					log.debug("Can't find predefined service config-lookup class "+className , cnfe);
		    	}
	    	} else {
	    		log.error("Can't find service config-lookup class "+className, cnfe);
	    	}
	    } catch (NoSuchMethodException nsme) {
			log.error("Service config-lookup class "+className+" should implement empty constructor", nsme);
	    } catch (Exception e) {
			log.error("Can't instantiate service config-lookup class "+className, e);
	    }
	}
}
