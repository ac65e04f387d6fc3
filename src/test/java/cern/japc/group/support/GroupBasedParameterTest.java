/*
 * Builds a GroupBasedParameter over a transactional group of two device parameters and checks both
 * directions of its adapters. Reads combine the members' values through JOIN, and writes split the
 * value through SPLIT before each member is set. The tests cover synchronous and listener-based
 * access, how a member's refusal is reported, and how sets are deferred inside a composite
 * transaction. HIGH and LOW are static and shared by all tests, so each test writes its own
 * starting value before reading.
 */
package cern.japc.group.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.SimpleParameterValue;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.group.ParameterGroupValueReceivedAdapter;
import cern.japc.group.ParameterGroupValueSentAdapter;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.group.TransactionalParameterGroupImpl;
import cern.japc.spi.transaction.CompositeTransactionImpl;
import cern.japc.transaction.CompositeTransaction;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import stubs.device.DeviceParameter;

/**
 * A parameter made of a group of the device stand-in's parameters. Its value is
 * HIGH * 100 + LOW.
 */
class GroupBasedParameterTest {
    private static final DeviceParameter HIGH = new DeviceParameter("GBPHIGH/Setting");
    private static final DeviceParameter LOW = new DeviceParameter("GBPLOW/Setting");

    /**
     * values arrives in the order the members were added to the group, HIGH first: HIGH 12 and LOW
     * 34 join to 1234.
     */
    private static final ParameterGroupValueReceivedAdapter JOIN = values -> new AcquiredParameterValueImpl("joined",
            ParameterValueFactory.newParameterValue(intOf(values[0].getValue()) * 100 + intOf(values[1].getValue())));

    /** A value below 0 gives LOW no value, which the device refuses; one above 9999 is not split. */
    private static final ParameterGroupValueSentAdapter SPLIT = value -> {
        if (intOf(value) > 9999) {
            throw new ParameterException("Too large: " + intOf(value));
        }
        // Math.abs keeps HIGH non-negative for negative input: -500 gives HIGH 5, while 1234 gives
        // 12 and 34.
        return new ParameterValue[] { ParameterValueFactory.newParameterValue(Math.abs(intOf(value)) / 100),
                intOf(value) < 0 ? null : ParameterValueFactory.newParameterValue(intOf(value) % 100) };
    };

    /**
     * Assumes the value is a simple int value; any other kind fails the cast.
     */
    private static int intOf(ParameterValue value) {
        return ((SimpleParameterValue) value).getInt();
    }

    private static GroupBasedParameter parameter() {
        TransactionalParameterGroupImpl group = new TransactionalParameterGroupImpl("GBP", null);
        group.add(HIGH);
        group.add(LOW);
        // The name given here is the one listeners report, as the events below show.
        return new GroupBasedParameter("GBP/Joined", group, JOIN, SPLIT);
    }

    @Test
    void readsThroughTheReceivedAdapterAndWritesThroughTheSentAdapter() throws Exception {
        GroupBasedParameter parameter = parameter();
        parameter.setValue(null, ParameterValueFactory.newParameterValue(1234));
        assertEquals(12, intOf(HIGH.getValue(null).getValue()));
        assertEquals(34, intOf(LOW.getValue(null).getValue()));
        assertEquals(1234, intOf(parameter.getValue(null).getValue()));

        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        ParameterValueListener listener = new ParameterValueListener() {
            @Override
            public void valueReceived(String parameterName, AcquiredParameterValue value) {
                // A set is confirmed with a null value, a get with the acquired one.
                events.add(parameterName + (value == null ? " set" : "=" + intOf(value.getValue())));
            }

            @Override
            public void exceptionOccured(String parameterName, String description, ParameterException exception) {
                events.add(parameterName + " failed: " + description);
            }
        };
        parameter.setValue(null, ParameterValueFactory.newParameterValue(4321), listener);
        // Listener calls may come on another thread, so events are polled with a timeout; if none
        // arrives, poll returns null and the comparison fails.
        assertEquals("GBP/Joined set", events.poll(2, TimeUnit.SECONDS));
        parameter.getValue(null, listener);
        assertEquals("GBP/Joined=4321", events.poll(2, TimeUnit.SECONDS));
    }

    @Test
    void aFailedParameterOfTheGroupComesBackAsOneParameterException() throws Exception {
        GroupBasedParameter parameter = parameter();
        ParameterException failure = assertThrows(ParameterException.class,
                () -> parameter.setValue(null, ParameterValueFactory.newParameterValue(-500)));
        // The exception's message begins with a newline and the name of the member that refused,
        // followed by that member's own message.
        assertTrue(failure.getMessage().startsWith("\n" + LOW.getName() + ": "), failure.getMessage());
        assertTrue(failure.getMessage().contains("Cannot set a null value"), failure.getMessage());
        // HIGH was still set to 5, so the members are written one by one and LOW's refusal does
        // not undo HIGH.
        assertEquals(5, intOf(HIGH.getValue(null).getValue()));
    }

    @Test
    void preparesTheGroupsSetsInATransactionAndAbortsItWhenTheValueCannotBeSplit() throws Exception {
        GroupBasedParameter parameter = parameter();
        parameter.setValue(null, ParameterValueFactory.newParameterValue(101));
        CompositeTransaction transaction = new CompositeTransactionImpl();
        // Preparing only registers the sets in the transaction; the members keep 101 until commit.
        parameter.prepareValue(null, ParameterValueFactory.newParameterValue(202), transaction);
        assertEquals(101, intOf(parameter.getValue(null).getValue()));
        transaction.commit();
        assertEquals(202, intOf(parameter.getValue(null).getValue()));

        CompositeTransaction aborted = new CompositeTransactionImpl();
        // HIGH's own 77 shares the transaction with a value SPLIT refuses; the refusal surfaces at
        // commit rather than at prepare, and nothing is applied, so the value stays 202 instead of
        // becoming 7702.
        HIGH.prepareValue(null, ParameterValueFactory.newParameterValue(77), aborted);
        parameter.prepareValue(null, ParameterValueFactory.newParameterValue(10000), aborted);
        assertThrows(ParameterException.class, aborted::commit);
        assertEquals(202, intOf(parameter.getValue(null).getValue()));
    }
}
