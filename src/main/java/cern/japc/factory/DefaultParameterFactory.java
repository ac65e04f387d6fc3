/*
 * Routes parameter creation to a delegate factory chosen by device name. Two static maps drive it:
 * device names map to factory keys, and keys map to factory instances created once when the class
 * loads. Devices with no entry use the "RDA" key. Both newParameterImpl overloads do the same
 * lookup and differ only in passing parameter characteristics along.
 */
package cern.japc.factory;

import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.transaction.TransactionalParameter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DefaultParameterFactory extends ParameterFactory {
    /**
     * Declared before the map fields because static fields initialize in order and putFactory logs
     * while the maps are built; placed below them, log would still be null there.
     */
    private final static Log log = LogFactory.getLog(DefaultParameterFactory.class);
    private static final Map PARAMETER_FACTORY_MAP = initializeParameterFactoryMap();
    private static final Map PARAMETER_MAP = initializeParameterMap();
    private static final String DEFAULT_FACTORY_ID = "RDA";

    @Override
    protected TransactionalParameter newParameterImpl(final ParameterUrl parameterUrl, final ParameterDescriptor parameterDescriptor,
                                                      final ValueDescriptor valueDescriptor) throws ParameterException {
        final String device = parameterUrl.getDeviceName();
        // For example, device "BLMI_TI8" yields "JMS", while a device with no entry yields null
        // and falls back to the default key.
        String factoryId = (String) PARAMETER_MAP.get(device);
        if (factoryId == null) {
            factoryId = DEFAULT_FACTORY_ID;
        }
        ParameterFactory factory = (ParameterFactory) PARAMETER_FACTORY_MAP.get(factoryId);
        // Null when the factory for this key could not be created at class load, because
        // putFactory leaves such keys out of the map.
        if (factory == null) {
            throw new ParameterException("No factory found for " + parameterUrl);
        }
        return factory.newParameterImpl(parameterUrl, parameterDescriptor, valueDescriptor);
    }

    @Override
    protected TransactionalParameter newParameterImpl(final ParameterUrl parameterUrl, final ParameterDescriptor parameterDescriptor,
                                                      final ValueDescriptor valueDescriptor, final InternalParameterCharacteristics parameterCharacteristics)
            throws ParameterException {
        final String device = parameterUrl.getDeviceName();
        String factoryId = (String) PARAMETER_MAP.get(device);
        if (factoryId == null) {
            factoryId = DEFAULT_FACTORY_ID;
        }
        ParameterFactory factory = (ParameterFactory) PARAMETER_FACTORY_MAP.get(factoryId);
        if (factory == null) {
            throw new ParameterException("No factory found for " + parameterUrl);
        }
        return factory.newParameterImpl(parameterUrl, parameterDescriptor, valueDescriptor, parameterCharacteristics);
    }

    private static Map initializeParameterFactoryMap() {
        Map map = new HashMap();
        putFactory(map, "JMS", "cern.macsy.japc.concentration.client.TI8ParameterFactory");
        putFactory(map, "RDA", "cern.japc.ext.cmwrda.RDAParameterFactory");
        return map;
    }

    private static void putFactory(Map map, String key, String factoryClassname) {
        // Any Throwable from creating the factory is logged at debug level and swallowed, so class
        // initialization still succeeds and the key is simply absent.
        try {
            map.put(key, newInstance(factoryClassname));
        } catch (Throwable e) {
            log.debug(e);
        }
    }

    /**
     * Only these two exact device names route to the JMS factory.
     */
    private static Map initializeParameterMap() {
        Map map = new HashMap();
        map.put("BLMI_TI8", "JMS");
        map.put("BPMI_TI8", "JMS");
        return map;
    }
}
