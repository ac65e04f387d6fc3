/*
 * Checks that naming DefaultParameterFactory in the system property under
 * ParameterFactory.DEFAULT_FACTORY_KEY makes ParameterFactory.newInstance() build that class. It
 * also checks that the parameters this factory creates land in different device factories
 * depending on their device name. The default in force before the test is captured first and put
 * back in the finally block, so later tests see the factory they had.
 */
package cern.japc.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.japc.Parameter;
import cern.japc.SimpleParameterValue;
import cern.japc.spi.ParameterUrlImpl;

import org.junit.jupiter.api.Test;

import stubs.device.DeviceParameter;
import stubs.device.DeviceParameterFactory;

/**
 * DefaultParameterFactory, chosen by system property, routes parameters by device.
 */
class DefaultParameterFactoryTest {

    @Test
    void systemPropertyChoosesItAndItRoutesByDevice() throws Exception {
        // Taken before the property changes, so the finally block can reinstate it.
        ParameterFactory previous = ParameterFactory.newInstance();
        System.setProperty(ParameterFactory.DEFAULT_FACTORY_KEY, "cern.japc.factory.DefaultParameterFactory");
        // Without clearing the cached entry, the next newInstance() would keep returning the
        // factory chosen before the property was set.
        ParameterFactory.addParameterFactory(ParameterFactory.DEFAULT_FACTORY_KEY, null); // forget the default
        try {
            ParameterFactory factory = ParameterFactory.newInstance();
            assertSame(DefaultParameterFactory.class, factory.getClass());
            Parameter mapped = factory.newParameter(new ParameterUrlImpl("BLMI_TI8/Loss"));
            Parameter other = factory.newParameter(new ParameterUrlImpl("ROUTEDDEV/Current"));
            // the factories DefaultParameterFactory loaded by name are the registered ones
            DeviceParameterFactory jms = (DeviceParameterFactory) ParameterFactory
                    .newInstance("cern.macsy.japc.concentration.client.TI8ParameterFactory");
            DeviceParameterFactory rda = (DeviceParameterFactory) ParameterFactory
                    .newInstance("cern.japc.ext.cmwrda.RDAParameterFactory");
            // Each name shows up in exactly one factory's list, so the choice was made per device
            // rather than by handing every parameter to both factories.
            assertTrue(jms.getParameterNames().contains("BLMI_TI8/Loss"));
            assertTrue(rda.getParameterNames().contains("ROUTEDDEV/Current"));
            assertFalse(jms.getParameterNames().contains("ROUTEDDEV/Current"));
            assertFalse(rda.getParameterNames().contains("BLMI_TI8/Loss"));
            assertSame(DeviceParameter.class, mapped.getClass());
            // A set followed by a get on the routed parameter must round-trip the value 7.
            other.setValue(null, ParameterValueFactory.newParameterValue(7));
            assertEquals(7, ((SimpleParameterValue) other.getValue(null).getValue()).getInt());
        } finally {
            System.clearProperty(ParameterFactory.DEFAULT_FACTORY_KEY);
            ParameterFactory.addParameterFactory(ParameterFactory.DEFAULT_FACTORY_KEY, previous);
        }
    }
}
