/*
 * Subclasses CodeGenDescriptorProvider so that only properties of device GEN map to a nested class
 * name of this test. It then checks that findValueDescriptor returns the generated class's
 * ValueDescriptor instance, and returns null otherwise. The other lookups the subclass must
 * implement return null or empty maps, and the test never calls them.
 */
package cern.japc.spi.provider;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.Parameters;
import cern.japc.ValueDescriptor;
import cern.japc.ValueType;
import cern.japc.spi.value.SimpleDescriptorImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A caller's CodeGenDescriptorProvider finds generated value descriptor classes by name.
 */
class CodeGenDescriptorProviderTest {

    /** Generated descriptor class of the property "Acq". */
    public static class AcqValueDescriptor {
        /**
         * findValueDescriptor must return this exact object, and the test compares by identity.
         */
        static final ValueDescriptor INSTANCE = new SimpleDescriptorImpl(ValueType.INT);

        public static Object getInstance() {
            return INSTANCE;
        }
    }

    /** Generated class of the property "Not" whose instance is no value descriptor. */
    public static class NotValueDescriptor {
        /**
         * The instance is a String, not a ValueDescriptor, and the lookup for "GEN/Not" is
         * expected to give null rather than fail.
         */
        public static Object getInstance() {
            return "no descriptor";
        }
    }

    /** A caller's provider: properties of the device GEN have generated classes in this test. */
    static class GeneratedDescriptors extends CodeGenDescriptorProvider {
        @Override
        protected String getParameterClass(String name) {
            // For "GEN/Acq" this yields the binary name of this test class followed by "$Acq". Any
            // name outside device GEN yields null, so no class is looked up for "OTHER/Acq".
            return name.startsWith("GEN/") ? CodeGenDescriptorProviderTest.class.getName() + "$"
                    + Parameters.extractPropertyName(name) : null;
        }

        public ParameterDescriptor findParameterDescriptor(String parameterName) {
            return null;
        }

        public Map<String, ParameterDescriptor> findParameterDescriptors(Collection<String> parameterNames) {
            return Collections.emptyMap();
        }

        public Map<String, ValueDescriptor> findValueDescriptors(Collection<String> parameterNames) {
            return Collections.emptyMap();
        }

        public Map<String, DeviceDescriptor> findDeviceDescriptors(Collection<String> deviceNames) {
            return Collections.emptyMap();
        }
    }

    @Test
    void subclassMapsParameterNamesToGeneratedClasses() {
        GeneratedDescriptors provider = new GeneratedDescriptors();
        // The four cases are: a generated descriptor; a class whose instance is of the wrong type;
        // a GEN property with no class at all; and a device the subclass does not map. Only the
        // first finds anything.
        assertSame(AcqValueDescriptor.INSTANCE, provider.findValueDescriptor("GEN/Acq"));
        assertNull(provider.findValueDescriptor("GEN/Not"));
        assertNull(provider.findValueDescriptor("GEN/Missing"));
        assertNull(provider.findValueDescriptor("OTHER/Acq"));
    }
}
