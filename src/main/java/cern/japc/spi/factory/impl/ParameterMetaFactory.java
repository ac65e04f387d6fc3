/*
 * Routes parameter creation to creators chosen per service. newParameterImpl tries an optional
 * composite creator first, then a reliable-parameter creator loaded by reflection, and otherwise a
 * service-specific ParameterCreator. The service name comes from the URL when it is full.
 * Otherwise it comes from a chain of ServiceNameResolvers, falling back to a default service and
 * protocol. Creators are instantiated from the creatorClass property supplied by the configuration
 * manager and cached by id. Component creation recurses into this factory with the same
 * characteristics object, whose counters stop nested calls from re-entering the reliable branch or
 * being wrapped for wildcard subscription.
 */
package cern.japc.spi.factory.impl;

import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterMetaFactoryConstants;
import cern.japc.factory.ServiceNameResolver;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.factory.AdvancedParameterCreator;
import cern.japc.spi.factory.CompositeParameterCreator;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.spi.factory.ParameterCreator;
import cern.japc.spi.factory.ServiceConfigLookup;
import cern.japc.spi.subscription.WildcardParameterDecorator;
import cern.japc.spi.subscription.WildcardSelectorResolver;
import cern.japc.transaction.TransactionalParameter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ParameterMetaFactory, as the name suggests, is a way to get other parameter factories.
 * It mainly uses ServiceNameResolver to find out right service name for the specified
 * parameter.
 * Then it uses ParameterCreatorConfigurationManager to find right ParameterCreator
 * for the service name and instantiates it when first needed.
 */
public class ParameterMetaFactory extends ParameterFactory implements ParameterMetaFactoryConstants {
	private static final Log log=LogFactory.getLog(ParameterMetaFactory.class);

    private static final String[] predefinedServiceNameResolvers={
        "cern.japc.ext.valcompl.ValComplServiceNameResolver",
        "cern.japc.directory.client.CcdbServiceNameResolver",
    };
    
    private static final String WILDCARD_SELECTOR_RESOLVER_CLASS="cern.japc.ext.subscription.TgmWildcardSelectorResolver";

    private static final String RELIABLE_PARAMETER_CREATOR_CLASS="cern.japc.ext.reliable.ReliableParameterCreator";

    private String defaultServiceName;

	private String defaultProtocol;

    /**
     * Cache of instantiated creators keyed by id, filled under the lock of getParameterCreator; a
     * creator is stored only after it was built successfully.
     */
    private final Map<ParameterCreatorId, ParameterCreator> parameterCreators=new HashMap<ParameterCreatorId, ParameterCreator>();
	
    private final ServiceNameResolver[] serviceNameResolvers;

    private final ParameterCreatorConfigurationManager pccm;

	/**
	 * Stays null until setCompositeParameterCreator is called, and while null the composite branch
	 * is skipped.
	 */
	private CompositeParameterCreator compositeParameterCreator=null;

    /**
     * Created on the first reliable request and reused afterwards.
     */
    private AdvancedParameterCreator reliableParameterCreator=null;

    private WildcardSelectorResolver wildcardSelectorResolver=null;

    public ParameterMetaFactory() {
    	this(null, null);
	}

	/**
	 * Default service and protocol come from system properties, both falling back to "rda". The
	 * four-argument constructor overwrites them after this one runs, so null values passed there
	 * stay null.
	 */
	public ParameterMetaFactory(ServiceNameResolver[] serviceNameResolvers,
	        ServiceConfigLookup[] serviceConfigLookups) {
		this.defaultServiceName=System.getProperty("metafactory.default.service.name", "rda");
		this.defaultProtocol=System.getProperty("metafactory.default.protocol.name", "rda");
        if (log.isDebugEnabled()) {
            log.debug("instantiating ParameterMetafactory");
        }
        this.serviceNameResolvers=prepareServiceNameResolvers(serviceNameResolvers);
        // The configuration manager extends the lookups passed here with its own system-property,
        // predefined and default lookups.
        pccm=new ParameterCreatorConfigurationManagerImpl(serviceConfigLookups);
        if (log.isDebugEnabled()) {
        	log.debug("ParameterMetafactory instantiated");
        }
	}

	public ParameterMetaFactory(ServiceNameResolver[] serviceNameResolvers,
			ServiceConfigLookup[] serviceConfigLookups,
			String defaultServiceName, String defaultProtocol) {
		this(serviceNameResolvers, serviceConfigLookups);
		this.defaultServiceName=defaultServiceName;
		this.defaultProtocol=defaultProtocol;
	}

	/**
	 * Always registers under this class name, and also as the default factory when the
	 * default-factory system property, or its built-in default, names this class.
	 */
	public void registerInParameterFactory() {
		String className=ParameterMetaFactory.class.getName();
		addParameterFactory(className, this);
		if (className.equals(System.getProperty(DEFAULT_FACTORY_KEY, DEFAULT_FACTORY_CLASS))) {
			addParameterFactory(DEFAULT_FACTORY_KEY, this);
		}
	}
    
    /**
     * Routing depends on the characteristics, so the overload without them only logs and throws.
     */
    @Deprecated
    @Override
    protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor) throws ParameterException {
        UnsupportedOperationException uoe = new UnsupportedOperationException("DEPRECATED method newParameterImpl(ParameterUrl, ParameterDescriptor, ValueDescriptor) was called on MetaParameterFactory!!!");
        log.error(uoe, uoe);
        throw uoe;
    }

    @Override
    protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor,
                InternalParameterCharacteristics parameterCharacteristics) throws ParameterException {
        TransactionalParameter tp;
        
        // Composite lookup comes first, so a known composite name never reaches the reliable or
        // service creators at this level; its components come back through this method.
        if (compositeParameterCreator!=null && compositeParameterCreator.isKnownCompositeParameter(parameterUrl)) {
            tp=compositeParameterCreator.createParameter(parameterUrl, parameterDescriptor, valueDescriptor, this, parameterCharacteristics);
        } else if (parameterCharacteristics.isReliableParameter() && !parameterCharacteristics.isCreatingReliableParameter()) {
            AdvancedParameterCreator apc=getReliableParameterCreator();
            tp=apc.createParameter(parameterUrl, parameterDescriptor, valueDescriptor, this, parameterCharacteristics);
        } else {
            ParameterCreatorId pcid=getParameterCreatorId(parameterUrl, parameterDescriptor);
            ParameterCreator pc=getParameterCreator(pcid);
            // AdvancedParameterCreator implementations receive this factory and the
            // characteristics; plain creators get only the four-argument call.
            if (pc instanceof AdvancedParameterCreator) {
                tp=((AdvancedParameterCreator)pc).createParameter(parameterUrl, parameterDescriptor, valueDescriptor, this, parameterCharacteristics);
            } else {
                tp=pc.createParameter(parameterUrl, parameterDescriptor, valueDescriptor, this);
            }
        }
        
        // Decoration is skipped for parameters built as composite components or during reliable
        // creation, so wrappers are not nested inside the outer parameter.
        if (parameterCharacteristics.isWildcardSubscriptionParameter() &&
                !parameterCharacteristics.isCreatingCompositeParameter() &&
                !parameterCharacteristics.isCreatingReliableParameter()) {
            // Uses the resolver set through setWildcardSelectorResolver, or one loaded by class
            // name.
            tp=new WildcardParameterDecorator(tp, getWildcardSelectorResolver());
        }
        
        return tp;
    }

    /**
     * For a full URL, service and protocol come from the URL. Otherwise resolvers are asked in
     * order, and the first non-null name is used with a null protocol; only if none answers are
     * both defaults used. A null service name still left at the end raises ParameterException.
     */
    private ParameterCreatorId getParameterCreatorId(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor) throws
            ParameterException {
        String serviceName=null;
        String protocol=null;
        if (!parameterUrl.isFull()) {
            for (int i=0; i<serviceNameResolvers.length; i++) {
                serviceName=serviceNameResolvers[i].getServiceName(parameterUrl.getParameterName(), parameterDescriptor);
                if (serviceName != null) {
                    break;
                }
            }
	        if (serviceName == null) {
	            serviceName=defaultServiceName;
	            protocol=defaultProtocol;
	        }
        } else {
        	serviceName=parameterUrl.getServiceName();
        	protocol=parameterUrl.getProtocolName();
        }

        if (serviceName == null) {
            throw new ParameterException("Can't find suitable service for the parameter '"+parameterUrl+"' (unknown prefix or no default service name)");
        }
        
        return new ParameterCreatorId(protocol, serviceName);
    }

    /**
     * Synchronized so that concurrent first requests for one id build a single creator. The class
     * comes from creatorClass and needs a public constructor taking Properties. Each reflection
     * failure is logged and rethrown as ParameterException, and nothing is cached in that case.
     */
    private synchronized ParameterCreator getParameterCreator(ParameterCreatorId pcid) throws ParameterException {
		ParameterCreator pc=parameterCreators.get(pcid);
		if (pc == null) {
	    	Properties config=pccm.getConfig(pcid);
	    	if (config == null) {
	    		throw new ParameterException("No configurations available for the service '"+pcid+"'");
	    	}
	        try {
                Class<?> pcClass=Class.forName(config.getProperty("creatorClass"));
                @SuppressWarnings("unchecked")
                Constructor<?> pcConstructor=pcClass.getConstructor(Properties.class);
                pc=(ParameterCreator)pcConstructor.newInstance(config);
	        } catch (ClassNotFoundException cnfe) {
	        	log.error(cnfe);
	            throw new ParameterException("Can't find creator class "+config.getProperty("creatorClass"), cnfe);
	        } catch (NoSuchMethodException nsme) {
	        	log.error(nsme);
	            throw new ParameterException("Creator class "+config.getProperty("creatorClass")+" should implement constructor with Properties argument", nsme);
	        } catch (Exception e) {
	        	log.error(e);
	            throw new ParameterException("Can't instantiate creator class "+config.getProperty("creatorClass"), e);
	        }
	        parameterCreators.put(pcid, pc); // save ParameterCreator only if everything went fine
        	// For an id without a protocol, the creator is also stored under the id built from the
        	// configuration's protocol and serviceName, so a later full URL for that service
        	// reuses it.
        	if (!pcid.isProtocolDefined()) {
        		parameterCreators.put(new ParameterCreatorId(config.getProperty("protocol"), config.getProperty("serviceName")), pc); // we should save also with the symbolic protocol name
        	}
        }
		return pc;
	}

    /**
     * Loads the fixed reliable creator class by reflection, passing a null Properties to its
     * Properties constructor; synchronized, so one instance is created and then returned on every
     * call.
     */
    private synchronized AdvancedParameterCreator getReliableParameterCreator() throws ParameterException {
        if (reliableParameterCreator != null) {
            return reliableParameterCreator;
        }
        
        if (log.isDebugEnabled()) {
        	log.debug("instantiating "+RELIABLE_PARAMETER_CREATOR_CLASS);
        }
        try {
            Class<?> pcClass=Class.forName(RELIABLE_PARAMETER_CREATOR_CLASS);
            @SuppressWarnings("unchecked")
            Constructor<?> pcConstructor=pcClass.getConstructor(Properties.class);
            reliableParameterCreator=(AdvancedParameterCreator)pcConstructor.newInstance(new Object[] { null });
        } catch (ClassNotFoundException cnfe) {
            log.error(cnfe);
            throw new ParameterException("Can't find reliable parameter creator class "+RELIABLE_PARAMETER_CREATOR_CLASS, cnfe);
        } catch (NoSuchMethodException nsme) {
            log.error(nsme);
            throw new ParameterException("Reliable parameter creator class "+RELIABLE_PARAMETER_CREATOR_CLASS+" should implement constructor with Properties argument", nsme);
        } catch (Exception e) {
            log.error(e);
            throw new ParameterException("Can't instantiate reliable parameter creator class "+RELIABLE_PARAMETER_CREATOR_CLASS, e);
        }
        
        return reliableParameterCreator;
    }

    /**
     * Returns the resolver passed to setWildcardSelectorResolver if there is one. Otherwise it
     * instantiates, through its public no-argument constructor, the class named by the
     * wildcard.selector.resolver system property or the built-in class name.
     */
    private synchronized WildcardSelectorResolver getWildcardSelectorResolver() throws ParameterException {
        if (wildcardSelectorResolver != null) {
            return wildcardSelectorResolver;
        }
        
        String resolverClassName=System.getProperty("wildcard.selector.resolver", WILDCARD_SELECTOR_RESOLVER_CLASS);
        if (log.isDebugEnabled()) {
        	log.debug("instantiating "+resolverClassName);
        }
        try {
            Class<?> resolverClass=Class.forName(resolverClassName);
            @SuppressWarnings("unchecked")
            Constructor<?> resolverConstructor=resolverClass.getConstructor();
            return (WildcardSelectorResolver)resolverConstructor.newInstance();
        } catch (ClassNotFoundException cnfe) {
            log.error(cnfe);
            throw new ParameterException("Can't find wildcard selector resolver class "+resolverClassName, cnfe);
        } catch (NoSuchMethodException nsme) {
            log.error(nsme);
            throw new ParameterException("Wildcard selector resolver class "+resolverClassName+" should implement empty constructor", nsme);
        } catch (Exception e) {
            log.error(e);
            throw new ParameterException("Can't instantiate wildcard selector resolver class "+resolverClassName, e);
        }
    }

	/**
	 * Resolver order is caller-supplied resolvers, then classes listed in
	 * metafactory.service.name.resolvers, then the predefined classes that load.
	 * getParameterCreatorId stops at the first non-null answer, so earlier resolvers take
	 * precedence. For example, two passed resolvers and one loaded class give an array of three
	 * with the passed ones at indices 0 and 1.
	 */
	private ServiceNameResolver[] prepareServiceNameResolvers(ServiceNameResolver[] passedResolvers) {
		ServiceNameResolver[] prs=passedResolvers == null ? new ServiceNameResolver[0] : passedResolvers;
		ArrayList<ServiceNameResolver> al=new ArrayList<ServiceNameResolver>();

		String vmpResolvers=System.getProperty("metafactory.service.name.resolvers", null);

		if (vmpResolvers != null) {
			String[] parts=vmpResolvers.split(",");
	        instantiateServiceNameResolvers(parts, al, false);
		}

        instantiateServiceNameResolvers(predefinedServiceNameResolvers, al, true);

        ServiceNameResolver[] resolvers=new ServiceNameResolver[prs.length+al.size()];
        for (int i=0; i<prs.length; i++) {
            resolvers[i]=prs[i];
        }
        for (int i=0; i<al.size(); i++) {
            resolvers[i+prs.length]=al.get(i);
        }
        
        return resolvers;
	}

    /**
     * Each class is loaded independently, and a failure is logged and skipped; predefinedFlag
     * lowers the message for a missing class to debug level.
     */
    private void instantiateServiceNameResolvers(String[] resolverClasses, List<ServiceNameResolver> resolvers, boolean predefinedFlag) {
		for (int i=0; i<resolverClasses.length; i++) {
		    try {
		        Class<?> resolverClass=Class.forName(resolverClasses[i]);
		        @SuppressWarnings("unchecked")
		        Constructor<?> resolverConstructor=resolverClass.getConstructor();
		        resolvers.add((ServiceNameResolver)resolverConstructor.newInstance());
		    } catch (ClassNotFoundException cnfe) {
		    	if (predefinedFlag) {
			        if (log.isDebugEnabled()) {
			            log.debug("Can't find predefined service name resolver class "+resolverClasses[i], cnfe);
			        }
		    	} else {
		    		log.error("Can't find predefined service name resolver class "+resolverClasses[i], cnfe);
		    	}
		    } catch (NoSuchMethodException nsme) {
		        log.error("Service name resolver class "+resolverClasses[i]+" should implement empty constructor", nsme);
		    } catch (Exception e) {
		        log.error("Can't instantiate service name resolver class "+resolverClasses[i], e);
		    }
		}
	}

	/**
	 * A non-null value enables the composite branch in newParameterImpl; null disables it.
	 */
	public void setCompositeParameterCreator(CompositeParameterCreator compositeParameterCreator) {
		this.compositeParameterCreator=compositeParameterCreator;
	}
	
	public void setWildcardSelectorResolver(WildcardSelectorResolver wildcardSelectorResolver) {
	    this.wildcardSelectorResolver=wildcardSelectorResolver;
    }

}
