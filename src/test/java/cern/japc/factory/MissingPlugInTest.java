/*
 * Drives the library by reflection from inside an isolated class loader and asks it to create
 * parameters whose plug-in classes cannot be found. Each case checks that a ParameterException
 * comes back and what its message says. The routing factory reports that no factory matches the
 * name, and the meta factory, asked for a reliable parameter, reports the creator class it could
 * not load.
 */
package cern.japc.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.commons.logging.LogFactory;
import org.junit.jupiter.api.Test;

/**
 * Plug-ins that cannot load. The library runs in a class loader that sees only its own
 * classes and commons-logging, so none of the classes it loads by name is there.
 */
class MissingPlugInTest {

    private static Throwable failureOf(String factoryClass, String parameterName, boolean reliable) throws Exception {
        URL library = ParameterFactory.class.getProtectionDomain().getCodeSource().getLocation();
        URL logging = LogFactory.class.getProtectionDomain().getCodeSource().getLocation();
        // With a null parent, lookups fall through to the bootstrap loader and never reach the
        // test's class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { library, logging }, null)) {
            // Every library type is fetched through this loader and used by reflection, because
            // these classes are distinct from the test's own classes of the same names, and a cast
            // between them would fail.
            Class<?> factoryType = loader.loadClass(ParameterFactory.class.getName());
            Class<?> urlType = loader.loadClass("cern.japc.spi.ParameterUrl");
            Class<?> characteristicsType = loader.loadClass("cern.japc.spi.factory.InternalParameterCharacteristics");
            Object factory = factoryType.getMethod("newInstance", String.class).invoke(null, factoryClass);
            Object url = loader.loadClass("cern.japc.spi.ParameterUrlImpl").getConstructor(String.class).newInstance(parameterName);
            Object characteristics = characteristicsType.getConstructor(boolean.class, boolean.class).newInstance(reliable, false);
            // Method.invoke wraps whatever newParameter throws in InvocationTargetException; the
            // real failure is its cause.
            InvocationTargetException e = assertThrows(InvocationTargetException.class,
                    () -> factoryType.getMethod("newParameter", urlType, characteristicsType).invoke(factory, url, characteristics));
            // Matched by name, since this exception class came from the isolated loader and is not
            // the test's ParameterException.
            assertEquals("cern.japc.ParameterException", e.getCause().getClass().getName());
            return e.getCause();
        }
    }

    @Test
    void routingWithoutItsFactoriesFindsNoFactory() throws Exception {
        assertEquals("No factory found for BLMI_TI8/Loss",
                failureOf("cern.japc.factory.DefaultParameterFactory", "BLMI_TI8/Loss", false).getMessage());
    }

    @Test
    void reliableParameterWithoutItsCreator() throws Exception {
        assertEquals("Can't find reliable parameter creator class cern.japc.ext.reliable.ReliableParameterCreator",
                failureOf("cern.japc.spi.factory.impl.ParameterMetaFactory", "DEV/Prop", true).getMessage());
    }
}
