/*
 * Reads and writes parameters made by ParameterFactory, synchronously and with a
 * RecordingListener. A set value is read back with its parameter name, the same selector object
 * and an acquisition stamp taken between the call and the check. Listener calls report on a
 * different thread, completing a set with RecordingListener.NULL_VALUE and a read of a never-set
 * parameter with NoValueException. Descriptors registered in CustomizableDescriptorProvider can
 * forbid gets or sets. Synchronous calls then throw with a fixed message, and listener calls
 * report the failure on the caller's thread before returning.
 */
package cern.japc.spi.transaction;

import cern.japc.AcquiredParameterValue;
import cern.japc.NoValueException;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.Selector;
import cern.japc.SimpleParameterValue;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.RecordingListener;
import cern.japc.spi.SelectorImpl;
import cern.japc.spi.SimpleParameterDescriptorImpl;
import cern.japc.spi.provider.CustomizableDescriptorProvider;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Get and set a device parameter's value. */
class SynchronousParameterSupportTest {

    /**
     * Each call makes a new factory and parameter. The tests therefore read and write by name, not
     * through one shared object.
     */
    static Parameter parameter(String name) throws ParameterException {
        return ParameterFactory.newInstance().newParameter(new ParameterUrlImpl(name));
    }

    static int intOf(AcquiredParameterValue value) {
        return ((SimpleParameterValue) value.getValue()).getInt();
    }

    @Test
    void setValueIsReadBackWithItsHeader() throws Exception {
        Parameter parameter = parameter("SYNCDEV/Setting");
        Selector selector = new SelectorImpl("CPS.USER.SYNC");
        // Taken before the set, so the acquisition stamp must fall between this and the time of
        // the check.
        long before = System.currentTimeMillis();
        parameter.setValue(selector, ParameterValueFactory.newParameterValue(42));

        AcquiredParameterValue value = parameter.getValue(selector);
        assertEquals(42, intOf(value));
        assertEquals("SYNCDEV/Setting", value.getParameterName());
        assertSame(selector, value.getHeader().getSelector());
        long acqMillis = value.getHeader().getAcqStampMillis();
        assertTrue(acqMillis >= before && acqMillis <= System.currentTimeMillis(), "acq stamp in ns of now");
    }

    @Test
    void listenerCallsReportFromTheirOwnThread() throws Exception {
        Parameter parameter = parameter("SYNCDEV/Async");
        RecordingListener listener = new RecordingListener();

        // A completed set has no value to report, so the listener records its NULL_VALUE marker,
        // delivered from a thread other than the test's.
        parameter.setValue(null, ParameterValueFactory.newParameterValue(7), listener);
        assertSame(RecordingListener.NULL_VALUE, listener.next(), "a completed set reports a null value");
        assertNotSame(Thread.currentThread(), listener.lastThread);

        parameter.getValue(null, listener);
        assertEquals(7, intOf(listener.nextValue()));

        // A parameter that was never written reports NoValueException through the listener instead
        // of throwing.
        parameter("SYNCDEV/NeverSet").getValue(null, listener);
        assertInstanceOf(NoValueException.class, listener.next());
    }

    @Test
    void descriptorGatesGetsAndSets() throws Exception {
        // Only writable is set, so gets are refused. The descriptor is registered under the name
        // before the parameter is made.
        SimpleParameterDescriptorImpl writeOnly = new SimpleParameterDescriptorImpl();
        writeOnly.setWritable(true);
        CustomizableDescriptorProvider.addParameterDescriptor("SYNCDEV/WriteOnly", writeOnly);
        Parameter parameter = parameter("SYNCDEV/WriteOnly");
        parameter.setValue(null, ParameterValueFactory.newParameterValue(1));

        ParameterException thrown = assertThrows(ParameterException.class, () -> parameter.getValue(null));
        assertEquals("Gets are not supported by the parameter SYNCDEV/WriteOnly", thrown.getMessage());
        RecordingListener listener = new RecordingListener();
        parameter.getValue(null, listener);
        // reported before getValue returns, on the caller's thread
        assertInstanceOf(ParameterException.class, listener.received.poll());
        assertSame(Thread.currentThread(), listener.lastThread);

        SimpleParameterDescriptorImpl readOnly = new SimpleParameterDescriptorImpl();
        readOnly.setReadable(true);
        CustomizableDescriptorProvider.addParameterDescriptor("SYNCDEV/ReadOnly", readOnly);
        Parameter readOnlyParameter = parameter("SYNCDEV/ReadOnly");
        thrown = assertThrows(ParameterException.class,
                () -> readOnlyParameter.setValue(null, ParameterValueFactory.newParameterValue(1)));
        assertEquals("Sets are not supported by the parameter SYNCDEV/ReadOnly", thrown.getMessage());
        // The refused set with a listener is reported through the listener, not thrown, and poll
        // again finds it at once.
        readOnlyParameter.setValue(null, ParameterValueFactory.newParameterValue(1), listener);
        assertInstanceOf(ParameterException.class, listener.received.poll());
    }
}
