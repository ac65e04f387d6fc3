package cern.japc.spi.factory.impl;

import cern.japc.spi.factory.ServiceConfigLookup;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DefaultServiceConfigLookup is one of the implementations of service config-lookup class,
 * it retrieves the service configuration from a default URL location.
 * The location can be overridden with the JVM system property japc.svc.config.location.
 * The service config file is a properties file in the japc.svc.config.location
 * folder with the name serviceName.properties
 */
public class DefaultServiceConfigLookup implements ServiceConfigLookup {

	private static final Log log=LogFactory.getLog(DefaultServiceConfigLookup.class);

	public static final String SYSPROP_JAPC_CONFIG_LOCATION="japc.svc.config.location";

	private static final String DEFAULT_CONFIG_LOCATION="http://configserver.example/ap/dist/japc/japc-svc-lookup/PRO/build/dist/japc-svc-lookup/";

	private static final String CONFIG_EXTENSION=".properties";

	private static String configLocation;

	static {
		// The location is read once at class load, so later changes to the system property have no
		// effect. A slash is appended if missing: "dir" and service "rda" give
		// "dir/rda.properties".
		String confLoc=System.getProperty(SYSPROP_JAPC_CONFIG_LOCATION, 
				DEFAULT_CONFIG_LOCATION);
		if (confLoc.endsWith("/")) {
			configLocation=confLoc;
		} else {
			configLocation=confLoc+"/";
		}
	}

	/**
	 * Returns at most one Properties. The result is empty when the file is absent or unreadable.
	 */
	public Properties[] getConfig(String serviceName) {
		Properties props=new Properties();
		String configFile=configLocation+serviceName+CONFIG_EXTENSION;
		try {

	        // Define the URL
	        URL url = new URL(configFile);

	        // Get an input stream for reading
	        URLConnection urlConnection=url.openConnection();
	        
	        try (InputStream in = new BufferedInputStream(urlConnection.getInputStream())) {
	            props.load(in);
	        }

		} catch (FileNotFoundException fnfe) { // suppose that there is no configurations for the service
			return new Properties[0];
		} catch (Exception e) {
			log.error("Can't read configuration file: "+configFile, e);
			return new Properties[0];
		}
		return new Properties[] { props };
	}
}
