/*
 * Tests how ParameterMetaFactory chooses a service for a parameter name and builds that service's
 * ParameterCreator from Properties holding protocol, serviceName and creatorClass. Short names go
 * through the ServiceNameResolvers and otherwise fall back to the default service; a full URL
 * names its protocol and service itself. The creator is found through the ServiceConfigLookups.
 * CountingCreator counts its constructions, so a test can see that one creator serves several
 * names. The last test checks the ParameterException messages for an unknown service, a missing
 * creator class and having no service at all.
 */
package cern.japc.spi.factory.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.japc.Parameter;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.factory.ServiceNameResolver;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.factory.ParameterCreator;
import cern.japc.spi.factory.ServiceConfigLookup;
import cern.japc.spi.transaction.TransactionalParameterDecorator;
import cern.japc.transaction.TransactionalParameter;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import stubs.device.DeviceParameter;

/**
 * Create a parameter by name through the meta factory.
 */
class ParameterMetaFactoryTest {

    /** A creator that counts how often it is made; it wraps the device stand-in's parameters. */
    public static class CountingCreator implements ParameterCreator {
        /**
         * Static, so the count is shared by every factory in the run; tests compare with the value
         * read before their calls, not with zero.
         */
        static final AtomicInteger made = new AtomicInteger();

        /**
         * The factory passes the service's Properties; this creator ignores them and only counts.
         */
        public CountingCreator(Properties config) {
            made.incrementAndGet();
        }

        public TransactionalParameter createParameter(ParameterUrl url, ParameterDescriptor pd, ValueDescriptor vd,
                ParameterFactory factory) {
            // Wrapping the DeviceParameter in a TransactionalParameterDecorator lets a test tell
            // this creator's parameters apart by class.
            return new TransactionalParameterDecorator(new DeviceParameter(url.getParameterName()));
        }
    }

    /**
     * Builds the three keys a service configuration needs in these tests.
     */
    private static Properties config(String protocol, String service, String creatorClass) {
        Properties config = new Properties();
        config.setProperty("protocol", protocol);
        config.setProperty("serviceName", service);
        config.setProperty("creatorClass", creatorClass);
        return config;
    }

    @Test
    void defaultFactoryMakesParameterOfDefaultServiceFromItsConfigFile() throws Exception {
        ParameterFactory factory = ParameterFactory.newInstance();
        assertSame(ParameterMetaFactory.class, factory.getClass());
        // newInstance with the meta factory's class name returns the same object as the default
        // newInstance.
        assertSame(factory, ParameterFactory.newInstance(ParameterMetaFactory.class.getName()));
        // "rda" is the default service; stubs/config/rda.properties names the device stand-in's creator
        Parameter parameter = factory.newParameter(new ParameterUrlImpl("CREATEDDEV/Setting"));
        assertSame(DeviceParameter.class, parameter.getClass());
        // A null selector is used for both the set and the get that reads it back.
        parameter.setValue(null, ParameterValueFactory.newParameterValue(4.5));
        // a full URL of the same service reaches the same device
        Parameter again = factory.newParameter(new ParameterUrlImpl("rda://rda/CREATEDDEV/Setting"));
        // Reading back 4.5 through the full URL shows that both names reach one device.
        assertEquals(4.5, ((SimpleParameterValue) again.getValue(null).getValue()).getDouble());
    }

    @Test
    void creatorIsMadeOnceForResolvedNamesAndFullUrlsOfItsService() throws Exception {
        Properties counted = config("p", "counted", CountingCreator.class.getName());
        // Only the service 'counted' has a configuration, and the resolver sends names starting
        // with CNT there while leaving others unresolved.
        ServiceConfigLookup lookup = service -> "counted".equals(service) ? new Properties[] { counted } : new Properties[0];
        ServiceNameResolver resolver = (name, descriptor) -> name.startsWith("CNT") ? "counted" : null;
        ParameterMetaFactory factory = new ParameterMetaFactory(new ServiceNameResolver[] { resolver },
                new ServiceConfigLookup[] { lookup });
        int before = CountingCreator.made.get();
        // resolved without a protocol: the config decides it, and the creator is kept under both ids
        assertSame(TransactionalParameterDecorator.class, factory.newParameter(new ParameterUrlImpl("CNT1/P")).getClass());
        factory.newParameter(new ParameterUrlImpl("CNT2/P"));
        // a full URL names its own service, whatever the resolvers say
        assertEquals("OTHER/P", factory.newParameter(new ParameterUrlImpl("p://counted/OTHER/P")).getName());
        // Two resolved names and one full URL of the service made exactly one creator.
        assertEquals(before + 1, CountingCreator.made.get());
        // names no resolver knows go to the default service
        assertSame(DeviceParameter.class, factory.newParameter(new ParameterUrlImpl("OTHER/P")).getClass());
    }

    @Test
    void unknownServiceMissingCreatorAndNoServiceAreParameterExceptions() {
        ServiceConfigLookup lookup = service -> "broken".equals(service)
                ? new Properties[] { config("rda", "broken", "no.such.Creator") } : new Properties[0];
        // With null resolvers, only full URLs and the default service can select a service.
        ParameterMetaFactory factory = new ParameterMetaFactory(null, new ServiceConfigLookup[] { lookup });
        ParameterException e = assertThrows(ParameterException.class,
                () -> factory.newParameter(new ParameterUrlImpl("rda://nosuch/DEV/P")));
        // The message names the protocol and service of the URL that has no configuration.
        assertEquals("No configurations available for the service 'rda://nosuch'", e.getMessage());
        for (int i = 0; i < 2; i++) { // not cached: the second call fails the same way
            e = assertThrows(ParameterException.class, () -> factory.newParameter(new ParameterUrlImpl("rda://broken/DEV/P")));
            assertEquals("Can't find creator class no.such.Creator", e.getMessage());
        }
        // All four arguments null leaves no default service, so a short name that no resolver
        // knows cannot be placed.
        ParameterMetaFactory noDefault = new ParameterMetaFactory(null, null, null, null);
        e = assertThrows(ParameterException.class, () -> noDefault.newParameter(new ParameterUrlImpl("DEV/P")));
        assertEquals("Can't find suitable service for the parameter 'DEV/P' (unknown prefix or no default service name)",
                e.getMessage());
    }
}
