/*
 * These tests check that the Descriptors static helpers answer from descriptors registered with
 * CustomizableDescriptorProvider, and that unknown names fall back to fixed defaults. The helpers
 * find descriptors from two sources: descriptors the first test adds at run time, and the nested
 * Container's device. In the first test, the minimum check reads another parameter's value, so
 * that parameter is written through the ParameterFactory before getMinValue is called.
 */
package cern.japc.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.Type;
import cern.japc.ValueDescriptor;
import cern.japc.ValueType;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.DeviceDescriptorImpl;
import cern.japc.spi.MapParameterDescriptorImpl;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.provider.CustomizableDescriptorProvider;
import cern.japc.spi.provider.DescriptorContainer;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The Descriptors helpers report the descriptors registered with CustomizableDescriptorProvider.
 */
class DescriptorsTest {

    /** Loaded at start through cdp.data.containers (set by the build for the tests). */
    public static class Container implements DescriptorContainer {
        /**
         * Supplies the device that is later looked up as CONTAINERDEV/Acq, so its host name
         * conthost comes from this container rather than from the test.
         */
        public Map<String, DeviceDescriptor> getDeviceDescriptors() {
            DeviceDescriptorImpl device = new DeviceDescriptorImpl("CONTAINERDEV");
            device.setHostName("conthost");
            return Collections.singletonMap("CONTAINERDEV", device);
        }

        /**
         * Returns no parameter or value descriptors, because the container contributes only its
         * device.
         */
        public Map<String, ParameterDescriptor> getParameterDescriptors() {
            return Collections.emptyMap();
        }

        public Map<String, ValueDescriptor> getValueDescriptors() {
            return Collections.emptyMap();
        }
    }

    @Test
    void helpersReportRegisteredDescriptors() throws Exception {
        DeviceDescriptorImpl device = new DeviceDescriptorImpl("DESCRIBEDDEV");
        device.setHostName("devhost");
        // The server name is an extra characteristic rather than a setter, and is read back
        // through a device instance name.
        device.addExtraCharacteristic(Descriptors.SERVER_NAME, "devserver");
        MapParameterDescriptorImpl parameter = new MapParameterDescriptorImpl();
        // The validity flag is stored as the string "true" and read back as a boolean by isValid.
        parameter.addExtraCharacteristic(Descriptors.IS_VALID, "true");
        // The property is readable but not writable; these flags are checked through a field name,
        // so a field inherits them.
        parameter.setReadable(true);
        parameter.setWritable(false);
        SimpleDescriptorImpl current = new SimpleDescriptorImpl(ValueType.DOUBLE);
        current.setUnit("A");
        // MIN_PARAMETER holds the name of another parameter, not a number; getMinValue reads that
        // parameter's value.
        current.addExtraCharacteristic(Descriptors.MIN_PARAMETER, "LIMITDEV/Low");
        MapDescriptorImpl value = new MapDescriptorImpl();
        value.put("current", current);
        // Registers the device, parameter and value descriptors together under one property name.
        CustomizableDescriptorProvider.addAllDescriptors("DESCRIBEDDEV/Acq", device, parameter, value);

        assertEquals("devhost", Descriptors.getHostName("DESCRIBEDDEV/Acq"));
        assertEquals("conthost", Descriptors.getHostName("CONTAINERDEV/Acq"));
        assertEquals("devserver", Descriptors.getServerName("DESCRIBEDDEV_2")); // an instance of the device class
        assertTrue(Descriptors.isValid("DESCRIBEDDEV/Acq"));
        assertTrue(Descriptors.isReadable("DESCRIBEDDEV/Acq#current")); // a field has its property's descriptors
        assertFalse(Descriptors.isWritable("DESCRIBEDDEV/Acq#current"));
        // The type is MAP because the registered value descriptor is a map descriptor, whatever
        // its fields are.
        assertEquals(Type.MAP, Descriptors.getType("DESCRIBEDDEV/Acq"));
        assertEquals("A", Descriptors.getUnit("DESCRIBEDDEV/Acq#current"));
        // the minimum comes from the parameter MIN_PARAMETER names, read through the factory's device
        ParameterFactory.newInstance().newParameter(new ParameterUrlImpl("LIMITDEV/Low")).setValue(null,
                ParameterValueFactory.newParameterValue(new String[] { "v" },
                        new SimpleParameterValue[] { ParameterValueFactory.newParameterValue(-5.0) }));
        // The minimum is -5.0 because that is the value just written into field v of LIMITDEV/Low.
        assertEquals(-5.0, Descriptors.getMinValue("DESCRIBEDDEV/Acq#current"));
    }

    @Test
    void unknownNamesGiveTheDefaults() {
        // For unknown names, string answers default to "", flags default to false, and numbers
        // default to NaN.
        assertEquals("", Descriptors.getHostName("NODEV/X"));
        assertEquals("", Descriptors.getUnit("NODEV/X#f"));
        // A null name also gives the empty string instead of failing.
        assertEquals("", Descriptors.getErrors((String) null));
        assertFalse(Descriptors.isValid("NODEV/X"));
        assertFalse(Descriptors.isReadable("NODEV/X"));
        // Displayability defaults to true for an unknown name, unlike readability and validity.
        assertTrue(Descriptors.isDisplayable("NODEV/X"));
        assertEquals(Type.SIMPLE, Descriptors.getType("NODEV/X"));
        assertEquals(Descriptors.ACCESS_MODE_CYCLIC, Descriptors.getAccessMode("NODEV/X"));
        assertEquals(Descriptors.CHECK_MODE_EXACT, Descriptors.getCheckMode("NODEV/X"));
        assertTrue(Double.isNaN(Descriptors.getMinValue("NODEV/X")));
    }
}
