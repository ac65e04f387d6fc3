package stubs.device;

import cern.japc.MapParameterValue;
import cern.japc.NoValueException;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.ValueHeaderImpl;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the accelerator devices and the middleware that reaches them: an in-memory store
 * of the values of device properties, one value per parameter name and selector, and the
 * machine's cycles.
 * <p>
 * A set stores (an immutable copy of) the value; a map value that holds only some fields of the
 * map stored sets those fields and keeps the others, as a partial set of a device property does.
 * A get answers what was set last for that name and selector, stamped with the current time and
 * the stamp of the latest cycle. While anything
 * is subscribed the device plays cycles: every cycle (length: system property
 * <code>stubs.device.cycle.ms</code>, default 1000, or {@link #setCycleLength(long)}) it sends
 * each subscription the current value for its own selector, all values of one cycle with the same
 * cycle stamp. A subscription gets the current value at once when it starts, marked as first and
 * immediate update. Stamps are in nanoseconds since the epoch.
 */
public final class DeviceStore {
    
    private static final Log LOGGER = LogFactory.getLog(DeviceStore.class);
    
    private static final DeviceStore INSTANCE = new DeviceStore();
    
    private static volatile long cycleLengthMillis = Long.getLong("stubs.device.cycle.ms", 1000L);
    
    /** Values by parameter name and selector id (see {@link #key(String, Selector)}). */
    private final Map<String, ParameterValue> values = new ConcurrentHashMap<String, ParameterValue>();
    
    private final List<DeviceSubscription> subscriptions = new CopyOnWriteArrayList<DeviceSubscription>();
    
    private final ScheduledExecutorService cycleTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "device-cycles");
        thread.setDaemon(true);
        return thread;
    });
    
    private ScheduledFuture<?> cycles;
    
    /** Stamp of the latest cycle played, 0 before the first. */
    private volatile long lastCycleStamp;
    
    private DeviceStore() {
    }
    
    /**
     * @return the one device store of this process
     */
    public static DeviceStore getInstance() {
        return INSTANCE;
    }
    
    /**
     * Sets the cycle length; cycles already running take it from their next cycle on.
     * 
     * @param millis the cycle length in milliseconds
     */
    public static void setCycleLength(long millis) {
        if (millis <= 0) {
            throw new IllegalArgumentException("The cycle length must be positive: " + millis);
        }
        cycleLengthMillis = millis;
        INSTANCE.restartCycles();
    }
    
    /**
     * Stores an immutable copy of the value for the name and selector; subscribers see it in the
     * next cycle.
     * 
     * @throws ParameterException if the value is null
     */
    public void set(String parameterName, Selector selector, ParameterValue value) throws ParameterException {
        if (value == null) {
            throw new ParameterException("Cannot set a null value on " + parameterName);
        }
        ParameterValue copy = value.makeMutable();
        copy.makeImmutable();
        values.merge(key(parameterName, selector), copy, DeviceStore::setFields);
    }
    
    /**
     * @return the value last set for the name and selector, stamped now and with the latest cycle
     * @throws NoValueException if no value was ever set for them
     */
    public AcquiredParameterValueImpl get(String parameterName, Selector selector) throws NoValueException {
        return acquire(parameterName, selector, lastCycleStamp);
    }
    
    /**
     * Subscribes the listener to the name and selector: it gets the current value (or the error)
     * at once, then once every cycle, until {@link #unsubscribe(Object)}.
     * 
     * @param descriptor value descriptor to put on the values sent (may be null)
     * @return the token to unsubscribe with
     */
    public Object subscribe(String parameterName, Selector selector, ValueDescriptor descriptor,
            ParameterValueListener listener) {
        DeviceSubscription subscription = new DeviceSubscription(parameterName, selector, descriptor, listener);
        subscription.publish(lastCycleStamp, true);
        subscriptions.add(subscription);
        startCycles();
        return subscription;
    }
    
    /**
     * Ends a subscription; it gets nothing more (but a cycle being played now).
     */
    public void unsubscribe(Object token) {
        subscriptions.remove(token);
        if (subscriptions.isEmpty()) {
            stopCycles();
        }
    }
    
    /**
     * @return the number of running subscriptions to the name
     */
    public int getSubscriptionCount(String parameterName) {
        int count = 0;
        for (DeviceSubscription subscription : subscriptions) {
            if (subscription.parameterName.equals(parameterName)) {
                count++;
            }
        }
        return count;
    }
    
    private synchronized void startCycles() {
        if (cycles == null) {
            cycles = cycleTimer.scheduleAtFixedRate(this::playCycle, cycleLengthMillis, cycleLengthMillis,
                    TimeUnit.MILLISECONDS);
        }
    }
    
    private synchronized void stopCycles() {
        if (cycles != null && subscriptions.isEmpty()) {
            cycles.cancel(false);
            cycles = null;
        }
    }
    
    private synchronized void restartCycles() {
        if (cycles != null) {
            cycles.cancel(false);
            cycles = null;
            startCycles();
        }
    }
    
    /**
     * One cycle: every subscription gets its current value, all with one cycle stamp.
     */
    private void playCycle() {
        long cycleStamp = nowNanos();
        lastCycleStamp = cycleStamp;
        for (DeviceSubscription subscription : subscriptions) {
            subscription.publish(cycleStamp, false);
        }
    }
    
    private AcquiredParameterValueImpl acquire(String parameterName, Selector selector, long cycleStamp)
            throws NoValueException {
        ParameterValue value = values.get(key(parameterName, selector));
        if (value == null) {
            String id = selector == null ? null : selector.getId();
            throw new NoValueException("No value was ever set for " + parameterName
                    + (id == null ? "" : " with selector " + id), cycleStamp);
        }
        return new AcquiredParameterValueImpl(parameterName, value, nowNanos(), cycleStamp, selector);
    }
    
    /**
     * @return the current time in nanoseconds since the epoch
     */
    private static long nowNanos() {
        Instant now = Instant.now();
        return now.getEpochSecond() * 1000000000L + now.getNano();
    }
    
    /**
     * @return the stored map with the fields of the value set over it (an immutable copy); a
     * value that is not a map over a map replaces what is stored
     */
    private static ParameterValue setFields(ParameterValue stored, ParameterValue value) {
        if (!(stored instanceof MapParameterValue) || !(value instanceof MapParameterValue)) {
            return value;
        }
        Map<String, SimpleParameterValue> fields = new LinkedHashMap<String, SimpleParameterValue>();
        for (MapParameterValue map : new MapParameterValue[] { (MapParameterValue) stored, (MapParameterValue) value }) {
            for (String name : map.getNames()) {
                fields.put(name, map.get(name));
            }
        }
        ParameterValue merged = ParameterValueFactory.newParameterValue(fields.keySet().toArray(new String[0]),
                fields.values().toArray(new SimpleParameterValue[0]));
        merged.makeImmutable();
        return merged;
    }
    
    /**
     * A null selector and one with a null id share the key of "no selector".
     */
    private static String key(String parameterName, Selector selector) {
        String id = selector == null ? null : selector.getId();
        return parameterName + '@' + (id == null ? "" : id);
    }
    
    private final class DeviceSubscription {
        private final String parameterName;
        private final Selector selector;
        private final ValueDescriptor descriptor;
        private final ParameterValueListener listener;
        
        DeviceSubscription(String parameterName, Selector selector, ValueDescriptor descriptor,
                ParameterValueListener listener) {
            this.parameterName = parameterName;
            this.selector = selector;
            this.descriptor = descriptor;
            this.listener = listener;
        }
        
        void publish(long cycleStamp, boolean first) {
            try {
                try {
                    AcquiredParameterValueImpl value = acquire(parameterName, selector, cycleStamp);
                    value.setDescriptor(descriptor);
                    ((ValueHeaderImpl) value.getHeader()).setFirstUpdate(first);
                    ((ValueHeaderImpl) value.getHeader()).setImmediateUpdate(first);
                    listener.valueReceived(parameterName, value);
                }
                catch (NoValueException e) {
                    listener.exceptionOccured(parameterName, e.getMessage(), e);
                }
            }
            catch (RuntimeException e) {
                // a failing listener must not end the cycles of the others
                LOGGER.error("Listener of " + parameterName + " failed", e);
            }
        }
    }
}
