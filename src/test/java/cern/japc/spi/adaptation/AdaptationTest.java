/*
 * Checks the virtual parameters built on device parameters. These are a view that adapts reads, an
 * adapter parameter that reads one parameter and writes another, and the field parameter the
 * factory returns for a name with #field. Doubler doubles values read and Negator negates values
 * written, so every expected number below is a device value traced through them. Device values are
 * set on one shared selector, with cycles shortened once for the class. VirtualParameterUtil
 * builds views and adapters either from adapter classes, through their (String) constructor, or
 * from adapter instances.
 */
package cern.japc.spi.adaptation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterRuntimeException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SubscriptionHandle;
import cern.japc.ValueType;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.RecordingListener;
import cern.japc.spi.SelectorImpl;
import cern.japc.spi.provider.CustomizableDescriptorProvider;
import cern.japc.spi.transaction.CompositeTransactionImpl;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;
import cern.japc.transaction.TransactionalParameter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.device.DeviceStore;

/**
 * View, adapter and field parameters on the device stand-in.
 */
class AdaptationTest {

    /**
     * Used for every get and set; the view test checks that the header's selector is this very
     * object.
     */
    private static final SelectorImpl SELECTOR = new SelectorImpl("CPS.USER.ADAPTED");

    /** Reads doubled values, as a user's adapter class with a (String) constructor. */
    public static class Doubler extends AbstractAcquiredParameterValueAdapter {
        /**
         * VirtualParameterUtil makes adapters from a class through this (String) constructor; the
         * name is passed on to the base class.
         */
        public Doubler(String parameterName) {
            super(parameterName);
        }

        @Override
        protected ParameterValue adaptValueReceivedImpl(ParameterValue value) {
            // Assumes a simple value; 1.5 read from the device becomes 3.0.
            return ParameterValueFactory.newParameterValue(2 * ((SimpleParameterValue) value).getDouble());
        }
    }

    /** Writes negated values. */
    public static class Negator implements ParameterValueSentAdapter {
        /**
         * Ignores the name; a (String) constructor is what creation by class requires, as the last
         * test shows.
         */
        public Negator(String parameterName) {
        }

        public ParameterValue adaptValueSent(ParameterValue value) {
            // 3.0 set through an adapter parameter reaches the write parameter as -3.0.
            return ParameterValueFactory.newParameterValue(-((SimpleParameterValue) value).getDouble());
        }
    }

    @BeforeAll
    static void shortCycles() {
        // Set once for the class, before any test, so the subscription in the view test gets
        // cycles within the listener's 2 s wait.
        DeviceStore.setCycleLength(40);
    }

    /**
     * NaN means the parameter is left unset; the adapter test's write target starts this way and
     * gets its first value through the adapter.
     */
    private static TransactionalParameter deviceParameter(String name, double value) throws ParameterException {
        TransactionalParameter parameter = ParameterFactory.newInstance().newParameter(new ParameterUrlImpl(name));
        if (!Double.isNaN(value)) {
            parameter.setValue(SELECTOR, ParameterValueFactory.newParameterValue(value));
        }
        return parameter;
    }

    private static double doubleOf(AcquiredParameterValue value) {
        return ((SimpleParameterValue) value.getValue()).getDouble();
    }

    @Test
    void viewAdaptsGetsSubscriptionsAndPeeksAndRefusesWrites() throws Exception {
        TransactionalParameter device = deviceParameter("ADAPTEDDEV/View", 1.5);
        // The view VIEW/Doubled reads ADAPTEDDEV/View through Doubler, so the device's 1.5 reads
        // as 3.0.
        ViewParameter view = VirtualParameterUtil.createViewParameter("VIEW", "Doubled", device, Doubler.class);

        AcquiredParameterValue value = view.getValue(SELECTOR);
        assertEquals(3.0, doubleOf(value));
        // The value is renamed to the view, but its header is kept from the device read.
        assertEquals("VIEW/Doubled", value.getParameterName());
        assertSame(SELECTOR, value.getHeader().getSelector(), "the header is the device's");

        RecordingListener listener = new RecordingListener();
        // The listener variant of the get delivers the adapted value asynchronously.
        view.getValue(SELECTOR, listener);
        assertEquals(3.0, doubleOf(listener.nextValue()));

        // The handle reports the view as its parameter, and both pushed and peeked values pass
        // through Doubler.
        SubscriptionHandle handle = view.createSubscription(SELECTOR, listener);
        assertSame(view, handle.getParameter());
        handle.startMonitoring();
        assertEquals(3.0, doubleOf(listener.nextValue()));
        assertEquals(3.0, doubleOf(handle.peekValue(0)));
        handle.stopMonitoring();

        // A view has no write side: set, set with listener and prepare all throw
        // ParameterRuntimeException, and the device keeps 1.5.
        ParameterValue five = ParameterValueFactory.newParameterValue(5.0);
        assertThrows(ParameterRuntimeException.class, () -> view.setValue(SELECTOR, five));
        assertThrows(ParameterRuntimeException.class, () -> view.setValue(SELECTOR, five, listener));
        assertThrows(ParameterRuntimeException.class,
                () -> view.prepareValue(SELECTOR, five, new CompositeTransactionImpl()));
        assertEquals(1.5, doubleOf(device.getValue(SELECTOR)));
    }

    @Test
    void adapterParameterReadsOneParameterAndWritesAnotherThroughItsAdapters() throws Exception {
        TransactionalParameter read = deviceParameter("ADAPTEDDEV/Read", 2.0);
        TransactionalParameter write = deviceParameter("ADAPTEDDEV/Write", Double.NaN);

        // Reads pass through Doubler (2.0 reads as 4.0) and writes through Negator (3.0 is written
        // as -3.0); writing never changes the read parameter.
        AdapterParameter byClass = VirtualParameterUtil.createAdapterParameter("ADAPTER", "ByClass", read, Doubler.class,
                write, Negator.class);
        assertEquals(4.0, doubleOf(byClass.getValue(SELECTOR)));
        byClass.setValue(SELECTOR, ParameterValueFactory.newParameterValue(3.0));
        assertEquals(-3.0, doubleOf(write.getValue(SELECTOR)));
        assertEquals(2.0, doubleOf(read.getValue(SELECTOR)));

        // the listener variant reports the set under the adapter's name
        BlockingQueue<String> names = new LinkedBlockingQueue<String>();
        byClass.setValue(SELECTOR, ParameterValueFactory.newParameterValue(6.0), new ParameterValueListener() {
            public void valueReceived(String parameterName, AcquiredParameterValue value) {
                names.add(parameterName);
            }

            public void exceptionOccured(String parameterName, String description, ParameterException exception) {
                // A failure puts its description in the queue, so a failed set shows up in the
                // equality check below instead of as a timeout.
                names.add(description);
            }
        });
        assertEquals("ADAPTER/ByClass", names.poll(2, TimeUnit.SECONDS));
        assertEquals(-6.0, doubleOf(write.getValue(SELECTOR)));

        // a prepared set is adapted too and takes effect at the commit
        CompositeTransactionImpl transaction = new CompositeTransactionImpl();
        byClass.prepareValue(SELECTOR, ParameterValueFactory.newParameterValue(7.0), transaction);
        transaction.commit();
        // The prepared 7.0 reaches the write parameter only through the commit, negated.
        assertEquals(-7.0, doubleOf(write.getValue(SELECTOR)));

        // The instance variant is given a Doubler made with its name and a lambda adding 100, so
        // 1.0 set is written as 101.0.
        AdapterParameter byInstance = VirtualParameterUtil.createAdapterParameterWithAdapterInstances("ADAPTER",
                "ByInstance", read, new Doubler("ADAPTER/ByInstance"), write, value -> ParameterValueFactory
                        .newParameterValue(((SimpleParameterValue) value).getDouble() + 100));
        assertEquals(4.0, doubleOf(byInstance.getValue(SELECTOR)));
        byInstance.setValue(SELECTOR, ParameterValueFactory.newParameterValue(1.0));
        assertEquals(101.0, doubleOf(write.getValue(SELECTOR)));

        // no adapters: identity both ways, values renamed to the adapter
        for (AdapterParameter identity : new AdapterParameter[] {
                VirtualParameterUtil.createAdapterParameter("ADAPTER", "Identity", read, null, write, null),
                VirtualParameterUtil.createAdapterParameterWithAdapterInstances("ADAPTER", "Identity", read, null, write,
                        null) }) {
            // Both factory methods accept null adapters; the read parameter's 2.0 comes back
            // unchanged, and 8.0 is written unchanged.
            AcquiredParameterValue value = identity.getValue(SELECTOR);
            assertEquals(2.0, doubleOf(value));
            assertEquals("ADAPTER/Identity", value.getParameterName());
            identity.setValue(SELECTOR, ParameterValueFactory.newParameterValue(8.0));
            assertEquals(8.0, doubleOf(write.getValue(SELECTOR)));
        }
    }

    @Test
    void fieldParameterFromTheFactoryReadsOneFieldAndWritesItBack() throws Exception {
        SimpleDescriptor x = new SimpleDescriptorImpl(ValueType.DOUBLE);
        SimpleDescriptor y = new SimpleDescriptorImpl(ValueType.INT);
        // A map descriptor with a double field x and an int field y is registered for
        // ADAPTEDDEV/Map, so the factory can find the descriptor of field x.
        CustomizableDescriptorProvider.addValueDescriptor("ADAPTEDDEV/Map",
                new MapDescriptorImpl(new String[] { "x", "y" }, new SimpleDescriptor[] { x, y }));
        ParameterFactory factory = ParameterFactory.newInstance();
        TransactionalParameter property = factory.newParameter(new ParameterUrlImpl("ADAPTEDDEV/Map"));
        property.setValue(SELECTOR, ParameterValueFactory.newParameterValue(new String[] { "x", "y" },
                new SimpleParameterValue[] { ParameterValueFactory.newParameterValue(1.5),
                        ParameterValueFactory.newParameterValue(7) }));

        // The #x suffix makes the factory return a FieldFilteringParameterAdapter whose value
        // descriptor is the very descriptor given for x.
        TransactionalParameter field = factory.newParameter(new ParameterUrlImpl("ADAPTEDDEV/Map#x"));
        assertSame(FieldFilteringParameterAdapter.class, field.getClass());
        assertSame(x, field.getValueDescriptor());
        AcquiredParameterValue value = field.getValue(SELECTOR);
        assertEquals(1.5, doubleOf(value));
        assertEquals("ADAPTEDDEV/Map#x", value.getParameterName());
        assertSame(x, value.getDescriptor());

        // Writing the field replaces x inside the device's map value.
        field.setValue(SELECTOR, ParameterValueFactory.newParameterValue(2.5));
        MapParameterValue map = (MapParameterValue) property.getValue(SELECTOR).getValue();
        assertEquals(2.5, map.getDouble("x"));
        assertEquals(7, map.getInt("y"), "the other field is kept");
        // a map sent to the field sets only the field
        field.setValue(SELECTOR, ParameterValueFactory.newParameterValue(new String[] { "x", "y" },
                new SimpleParameterValue[] { ParameterValueFactory.newParameterValue(3.5),
                        ParameterValueFactory.newParameterValue(9) }));
        map = (MapParameterValue) property.getValue(SELECTOR).getValue();
        // Only x took its new value 3.5; the 9 sent for y was dropped and y stays 7.
        assertTrue(map.getDouble("x") == 3.5 && map.getInt("y") == 7);
    }

    @Test
    void createInstanceNeedsAStringConstructor() {
        // Object has no constructor taking a String, so createInstance throws
        // IllegalArgumentException naming the class.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> VirtualParameterUtil.createInstance(Object.class, "G/P"));
        assertEquals("Class class java.lang.Object must have a Constructor that accepts a String", e.getMessage());
    }
}
