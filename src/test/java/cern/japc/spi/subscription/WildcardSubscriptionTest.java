/*
 * Covers wildcard subscriptions made through ParameterMetaFactory with the wildcard
 * characteristic. The wildcard selector SPS.USER.ALL is expected to expand into one device
 * subscription per configured user, here A and B, all started and stopped by one
 * WildcardSubscriptionHandle. peekValue of that handle is tested over proxy handles with scripted
 * answers. Without a positive cycle id it keeps the latest cycle stamp. With one it takes the
 * first non-null answer. The last test expects a missing resolver class to surface as a
 * ParameterException.
 */
package cern.japc.spi.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.SimpleParameterValue;
import cern.japc.SubscriptionHandle;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.RecordingListener;
import cern.japc.spi.SelectorImpl;
import cern.japc.spi.ValueHeaderImpl;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.spi.factory.impl.ParameterMetaFactory;
import cern.japc.transaction.TransactionalParameter;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.device.DeviceStore;

/**
 * Wildcard subscriptions of a parameter from the meta factory, the wildcard resolved by the
 * timing stand-in (users A and B here).
 */
class WildcardSubscriptionTest {

    @BeforeAll
    static void shortCyclesAndTwoUsers() {
        // The user list is set as a system property before any parameter is made, and it is
        // cleared after all tests.
        DeviceStore.setCycleLength(40);
        System.setProperty("stubs.timing.users", "A,B");
    }

    @AfterAll
    static void defaultUsers() {
        System.clearProperty("stubs.timing.users");
    }

    @Test
    void oneSubscriptionPerConcreteSelectorStartedAndStoppedTogether() throws Exception {
        // Characteristics (false, true) ask for the wildcard feature only, which the test expects
        // to yield a WildcardParameterDecorator.
        TransactionalParameter parameter = new ParameterMetaFactory().newParameter(new ParameterUrlImpl("WILDCARDDEV/Acq"),
                new InternalParameterCharacteristics(false, true));
        assertSame(WildcardParameterDecorator.class, parameter.getClass());
        parameter.setValue(new SelectorImpl("SPS.USER.A"), ParameterValueFactory.newParameterValue(1));
        parameter.setValue(new SelectorImpl("SPS.USER.B"), ParameterValueFactory.newParameterValue(2));

        RecordingListener listener = new RecordingListener();
        SelectorImpl wildcard = new SelectorImpl("SPS.USER.ALL");
        SubscriptionHandle handle = parameter.createSubscription(wildcard, listener);
        // The handle reports the wildcard selector it was given, not one of the resolved
        // selectors.
        assertSame(wildcard, handle.getSelector());
        handle.startMonitoring();
        assertTrue(handle.isMonitoring());
        // One device subscription per resolved user, so 2 for users A and B.
        assertEquals(2, DeviceStore.getInstance().getSubscriptionCount("WILDCARDDEV/Acq"));
        Map<String, Integer> arrived = new HashMap<String, Integer>();
        // Values are collected until both selectors have been seen or 10 values have passed. Each
        // selector keeps its latest value, which must be the 1 or 2 set above.
        for (int n = 0; arrived.size() < 2 && n < 10; n++) {
            AcquiredParameterValue value = listener.nextValue();
            arrived.put(value.getHeader().getSelector().getId(), ((SimpleParameterValue) value.getValue()).getInt());
        }
        assertEquals(Map.of("SPS.USER.A", 1, "SPS.USER.B", 2), arrived);
        handle.stopMonitoring();
        assertFalse(handle.isMonitoring());
        // A single stopMonitoring ends both underlying subscriptions.
        assertEquals(0, DeviceStore.getInstance().getSubscriptionCount("WILDCARDDEV/Acq"));

        // a selector that is no wildcard is one plain subscription
        SubscriptionHandle plain = parameter.createSubscription(new SelectorImpl("SPS.USER.A"), listener);
        assertFalse(plain instanceof WildcardSubscriptionHandle);
    }

    /** A handle whose peekValue answers the given value, or throws it when it is an exception. */
    private static SubscriptionHandle peeking(Object answer) {
        // Every method called on the proxy answers the same way, but the tests call only
        // peekValue. A null answer stands for a handle that has no value.
        return (SubscriptionHandle) Proxy.newProxyInstance(SubscriptionHandle.class.getClassLoader(),
                new Class<?>[] { SubscriptionHandle.class }, (proxy, method, args) -> {
                    if (answer instanceof ParameterException) {
                        throw (ParameterException) answer;
                    }
                    return answer;
                });
    }

    /**
     * The cycle stamp goes both into the header and into the value itself. The value's own header
     * is replaced so that its cycle stamp is exactly the given millis.
     */
    private static AcquiredParameterValue stamped(long cycleStampMillis) {
        AcquiredParameterValueImpl value = new AcquiredParameterValueImpl("P",
                ParameterValueFactory.newParameterValue(cycleStampMillis));
        ValueHeaderImpl header = new ValueHeaderImpl();
        header.setCycleStampMillis(cycleStampMillis);
        value.setHeader(header);
        return value;
    }

    /**
     * Builds one scripted handle per answer, in the given order, and asks the wildcard handle for
     * the given cycle id.
     */
    private static AcquiredParameterValue peek(long cycleId, Object... answers) throws ParameterException {
        SubscriptionHandle[] handles = new SubscriptionHandle[answers.length];
        for (int i = 0; i < answers.length; i++) {
            handles[i] = peeking(answers[i]);
        }
        return new WildcardSubscriptionHandle(new SelectorImpl("SPS.USER.ALL"), handles).peekValue(cycleId);
    }

    @Test
    void peekPicksTheLatestCycleStampOrForACycleTheFirstAnswer() throws Exception {
        ParameterException failure = new ParameterException("no value");
        AcquiredParameterValue v1000 = stamped(1000);
        AcquiredParameterValue v2000 = stamped(2000);
        // cycle id not positive: the latest stamp wins over earlier ones and exceptions
        assertSame(v2000, peek(0, failure, v1000, null, v2000));
        // When only nulls and exceptions come back, the first exception is the one thrown, not the
        // later one with message "2".
        assertSame(failure, assertThrows(ParameterException.class, () -> peek(0, null, failure, new ParameterException("2"))));
        assertNull(peek(-1, null, null));
        // a cycle id: the first non-null answer, value or exception
        assertSame(v2000, peek(5, null, v2000, v1000));
        // Here the exception comes first, so it is thrown even though a value follows.
        assertSame(failure, assertThrows(ParameterException.class, () -> peek(5, null, failure, v1000)));
        assertNull(peek(5, null, null));
    }

    @Test
    void unloadableResolverIsAParameterException() {
        // The resolver class name is read from this system property when the wildcard parameter is
        // made. It is cleared in finally so later tests get the default resolver.
        System.setProperty("wildcard.selector.resolver", "no.such.Resolver");
        try {
            ParameterException e = assertThrows(ParameterException.class, () -> new ParameterMetaFactory()
                    .newParameter(new ParameterUrlImpl("WILDCARDDEV/Acq"), new InternalParameterCharacteristics(false, true)));
            assertEquals("Can't find wildcard selector resolver class no.such.Resolver", e.getMessage());
        } finally {
            System.clearProperty("wildcard.selector.resolver");
        }
    }
}
