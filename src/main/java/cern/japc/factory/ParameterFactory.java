package cern.japc.factory;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ParameterRuntimeException;
import cern.japc.Parameters;
import cern.japc.ValueDescriptor;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.spi.provider.CustomizableDescriptorProvider;
import cern.japc.spi.provider.DescriptorProvider;
import cern.japc.transaction.TransactionalParameter;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Turns parameter names into parameters and answers the descriptors of devices, parameters and
 * values.
 * <p>
 * Factories are kept in one registry by key. {@link #newInstance()} returns the default factory:
 * the one registered under the key {@value #DEFAULT_FACTORY_KEY}, else one of the class named by
 * the system property of that name (by default {@value #DEFAULT_FACTORY_CLASS}), made once and
 * registered under that key.
 * <p>
 * Descriptors are answered from a {@link CustomizableDescriptorProvider}, so what is registered
 * there (directly or through <code>cdp.data.containers</code>) is what every factory, the
 * parameters it makes and <code>support.Descriptors</code> see.
 */
public abstract class ParameterFactory {
    private static final Log log = LogFactory.getLog(ParameterFactory.class);

    /**
     * Registry key of the default factory, and the name of the system property naming its class.
     */
    public static final String DEFAULT_FACTORY_KEY = "cern.japc.factory.ParameterFactory";

    /**
     * Class of the default factory when the system property {@value #DEFAULT_FACTORY_KEY} is not set.
     */
    public static final String DEFAULT_FACTORY_CLASS = "cern.japc.spi.factory.impl.ParameterMetaFactory";

    /**
     * The registry; guarded by the class lock of ParameterFactory.
     */
    private static final Map<String, ParameterFactory> factories = new HashMap<String, ParameterFactory>();

    private final DescriptorProvider descriptorProvider = new CustomizableDescriptorProvider();

    /**
     * Returns the default factory, making it on the first call.
     *
     * @return the default factory
     * @throws ParameterRuntimeException if the default factory's class cannot be made
     */
    public static synchronized ParameterFactory newInstance() {
        ParameterFactory factory = factories.get(DEFAULT_FACTORY_KEY);
        if (factory == null) {
            String className = System.getProperty(DEFAULT_FACTORY_KEY, DEFAULT_FACTORY_CLASS);
            factory = newInstance(className);
            addParameterFactory(DEFAULT_FACTORY_KEY, factory);
        }
        return factory;
    }

    /**
     * Returns the factory of the given class, making it through its no-argument constructor and
     * registering it under the class name on the first call.
     *
     * @param className class name of a ParameterFactory subclass
     * @return the factory registered under that class name
     * @throws ParameterRuntimeException if the class cannot be loaded or made
     */
    public static synchronized ParameterFactory newInstance(String className) {
        ParameterFactory factory = factories.get(className);
        if (factory != null) {
            return factory;
        }
        try {
            Class<?> factoryClass = Class.forName(className);
            Constructor<?> constructor = factoryClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            factory = (ParameterFactory) constructor.newInstance();
        } catch (Exception e) {
            throw new ParameterRuntimeException("Can't instantiate parameter factory " + className, e);
        }
        if (log.isDebugEnabled()) {
            log.debug("instantiated parameter factory " + className);
        }
        addParameterFactory(className, factory);
        return factory;
    }

    /**
     * Registers a factory under a key, replacing any factory registered there before.
     *
     * @param key a class name, or {@value #DEFAULT_FACTORY_KEY} for the default factory
     * @param parameterFactory the factory
     */
    protected static synchronized void addParameterFactory(String key, ParameterFactory parameterFactory) {
        factories.put(key, parameterFactory);
    }

    /**
     * Returns the descriptor of a device.
     *
     * @param deviceName name of the device
     * @return its descriptor, or <code>null</code> if none is registered
     */
    public DeviceDescriptor getDeviceDescriptor(String deviceName) {
        if (deviceName == null) {
            return null;
        }
        return descriptorProvider.findDeviceDescriptor(deviceName);
    }

    /**
     * Returns the descriptor of a parameter. A name with a field that has no descriptor of its own
     * gets the descriptor of its property.
     *
     * @param parameterName name of the parameter
     * @return its descriptor, or <code>null</code> if none is registered
     * @throws ParameterException if the name is <code>null</code>
     */
    public ParameterDescriptor getParameterDescriptor(String parameterName) throws ParameterException {
        checkName(parameterName);
        ParameterDescriptor parameterDescriptor = descriptorProvider.findParameterDescriptor(parameterName);
        if (parameterDescriptor == null && Parameters.hasFieldName(parameterName)) {
            parameterDescriptor = descriptorProvider.findParameterDescriptor(Parameters.extractParameterName(parameterName));
        }
        return parameterDescriptor;
    }

    /**
     * Returns the descriptor of a parameter's value. A name with a field that has no descriptor of
     * its own gets the descriptor of its property (a map descriptor holding the field).
     *
     * @param parameterName name of the parameter
     * @return the descriptor of its value, or <code>null</code> if none is registered
     * @throws ParameterException if the name is <code>null</code>
     */
    public ValueDescriptor getValueDescriptor(String parameterName) throws ParameterException {
        checkName(parameterName);
        ValueDescriptor valueDescriptor = descriptorProvider.findValueDescriptor(parameterName);
        if (valueDescriptor == null && Parameters.hasFieldName(parameterName)) {
            valueDescriptor = descriptorProvider.findValueDescriptor(Parameters.extractParameterName(parameterName));
        }
        return valueDescriptor;
    }

    /**
     * Makes the parameter of the given URL, with its descriptors looked up by its parameter name.
     *
     * @param parameterUrl the parameter's URL
     * @return the parameter
     * @throws ParameterException if it cannot be made
     */
    public TransactionalParameter newParameter(ParameterUrl parameterUrl) throws ParameterException {
        return newParameter(parameterUrl, new InternalParameterCharacteristics(false, false));
    }

    /**
     * Makes the parameter of the given URL and characteristics, with its descriptors looked up by
     * its parameter name.
     *
     * @param parameterUrl the parameter's URL
     * @param parameterCharacteristics what kind of parameter is asked for
     * @return the parameter
     * @throws ParameterException if it cannot be made
     */
    public TransactionalParameter newParameter(ParameterUrl parameterUrl, InternalParameterCharacteristics parameterCharacteristics)
            throws ParameterException {
        if (parameterUrl == null) {
            throw new ParameterException("No parameter URL given");
        }
        String parameterName = parameterUrl.getParameterName();
        ParameterDescriptor parameterDescriptor = getParameterDescriptor(parameterName);
        ValueDescriptor valueDescriptor = getValueDescriptor(parameterName);
        return newParameterImpl(parameterUrl, parameterDescriptor, valueDescriptor, parameterCharacteristics);
    }

    /**
     * Makes a parameter.
     *
     * @param parameterUrl the parameter's URL
     * @param parameterDescriptor the parameter's descriptor (may be <code>null</code>)
     * @param valueDescriptor the descriptor of its value (may be <code>null</code>)
     * @return the parameter
     * @throws ParameterException if it cannot be made
     */
    protected abstract TransactionalParameter newParameterImpl(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor,
            ValueDescriptor valueDescriptor) throws ParameterException;

    /**
     * Makes a parameter of the given characteristics. This implementation ignores them and calls
     * {@link #newParameterImpl(ParameterUrl, ParameterDescriptor, ValueDescriptor)}.
     *
     * @param parameterUrl the parameter's URL
     * @param parameterDescriptor the parameter's descriptor (may be <code>null</code>)
     * @param valueDescriptor the descriptor of its value (may be <code>null</code>)
     * @param parameterCharacteristics what kind of parameter is asked for
     * @return the parameter
     * @throws ParameterException if it cannot be made
     */
    protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor,
            ValueDescriptor valueDescriptor, InternalParameterCharacteristics parameterCharacteristics) throws ParameterException {
        return newParameterImpl(parameterUrl, parameterDescriptor, valueDescriptor);
    }

    private static void checkName(String parameterName) throws ParameterException {
        if (parameterName == null) {
            throw new ParameterException("No parameter name given");
        }
    }
}
