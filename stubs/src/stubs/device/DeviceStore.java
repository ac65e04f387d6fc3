package stubs.device;

import cern.japc.AcquiredParameterValue;
import cern.japc.NoValueException;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.Selector;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.ValueHeaderImpl;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the accelerator devices and the middleware that reaches them: an in-memory store
 * of the values of device properties, one value per parameter name and selector. A set stores
 * (a private copy of) the value, a get answers what was set last for that name and selector.
 */
public final class DeviceStore {
    
    private static final DeviceStore INSTANCE = new DeviceStore();
    
    /** Values by parameter name and selector id (see {@link #key(String, Selector)}). */
    private final Map<String, ParameterValue> values = new ConcurrentHashMap<String, ParameterValue>();
    
    private DeviceStore() {
    }
    
    /**
     * @return the one device store of this process
     */
    public static DeviceStore getInstance() {
        return INSTANCE;
    }
    
    /**
     * Stores an immutable copy of the value for the name and selector.
     * 
     * @throws ParameterException if the value is null
     */
    public void set(String parameterName, Selector selector, ParameterValue value) throws ParameterException {
        if (value == null) {
            throw new ParameterException("Cannot set a null value on " + parameterName);
        }
        ParameterValue copy = value.makeMutable();
        copy.makeImmutable();
        values.put(key(parameterName, selector), copy);
    }
    
    /**
     * @return the value last set for the name and selector, stamped now (in nanoseconds)
     * @throws NoValueException if no value was ever set for them
     */
    public AcquiredParameterValue get(String parameterName, Selector selector) throws NoValueException {
        ParameterValue value = values.get(key(parameterName, selector));
        if (value == null) {
            throw new NoValueException("No value was ever set for " + key(parameterName, selector));
        }
        AcquiredParameterValueImpl acquired = new AcquiredParameterValueImpl(parameterName, value);
        acquired.setHeader(new ValueHeaderImpl(nowNanos(), selector));
        return acquired;
    }
    
    /**
     * @return the current time in nanoseconds since the epoch
     */
    static long nowNanos() {
        Instant now = Instant.now();
        return now.getEpochSecond() * 1000000000L + now.getNano();
    }
    
    /**
     * A null selector and one with a null id share the key of "no selector".
     */
    private static String key(String parameterName, Selector selector) {
        String id = selector == null ? null : selector.getId();
        return parameterName + '@' + (id == null ? "" : id);
    }
}
