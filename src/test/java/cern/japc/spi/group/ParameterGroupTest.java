/*
 * Exercises ImmutableParameterGroupImpl and its subscription machinery over DeviceParameter
 * instances. A and B hold 7 and 9, and UNSET is never written. The tests cover several paths.
 * Whole-group reads, synchronous and through a listener, put a per-slot failure where a parameter
 * has no value. Push subscriptions deliver one complete snapshot per cycle, with a duplicated
 * parameter sharing one device subscription. Adapters are also fed values by hand to show timeout
 * filling, dropping of late values and handling of constants. Pull mode answers peekValues and
 * pushes only immediate updates. The assertions rely on setUp having run first.
 */
package cern.japc.spi.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.japc.FailSafeParameterValue;
import cern.japc.NoValueException;
import cern.japc.AcquiredParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.group.GroupSubscriptionHandle;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.arraycall.group.ArrayCallGroupParameterValueListenerAdapter;
import cern.japc.spi.value.SimpleDescriptorSupport;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.device.DeviceParameter;
import stubs.device.DeviceStore;

/**
 * A group of the device stand-in's parameters, read and subscribed together.
 */
class ParameterGroupTest {
    /**
     * Shared by every test: the fixed names keep device data and subscription counts apart from
     * other test classes.
     */
    private static final DeviceParameter A = new DeviceParameter("GROUPA/Current");
    private static final DeviceParameter B = new DeviceParameter("GROUPB/Voltage");
    private static final DeviceParameter UNSET = new DeviceParameter("GROUPC/NeverSet");

    @BeforeAll
    static void setUp() throws ParameterException {
        // Runs once before all tests, so the cycle length is set before any subscription exists.
        // The values 7 and 9 are written with a null selector, which is the selector every read
        // and subscription here uses.
        DeviceStore.setCycleLength(40);
        A.setValue(null, ParameterValueFactory.newParameterValue(7));
        B.setValue(null, ParameterValueFactory.newParameterValue(9));
    }

    private static ImmutableParameterGroupImpl group(Parameter... parameters) {
        // Parameters are added in argument order and a parameter may appear more than once. For
        // group(A, B, A), snapshots have length 3, with A in slots 0 and 2.
        ImmutableParameterGroupImpl group = new ImmutableParameterGroupImpl("G", null);
        for (Parameter parameter : parameters) {
            group.add(parameter);
        }
        return group;
    }

    /**
     * Assumes the slot holds a SimpleParameterValue. A failed slot has no such value, so failures
     * are checked through getException instead.
     */
    private static int intOf(FailSafeParameterValue value) {
        return ((SimpleParameterValue) value.getValue()).getInt();
    }

    private static long stampOf(FailSafeParameterValue value) {
        return value.getHeader().getCycleStamp();
    }

    /**
     * Waits up to two seconds for the next array. A null here means nothing came, and it fails
     * with a message instead of a later NullPointerException.
     */
    private static FailSafeParameterValue[] next(BlockingQueue<FailSafeParameterValue[]> snapshots) throws InterruptedException {
        FailSafeParameterValue[] snapshot = snapshots.poll(2, TimeUnit.SECONDS);
        assertNotNull(snapshot, "no snapshot came");
        return snapshot;
    }

    /**
     * After the first (made of the values sent at start), three snapshots of [A, B, A] in a row:
     * complete, one cycle stamp each, one per cycle.
     */
    private static void assertSnapshotsPerCycle(BlockingQueue<FailSafeParameterValue[]> snapshots) throws InterruptedException {
        next(snapshots);
        // Starts at -1 so the first real cycle stamp passes the greater-than check. Each later
        // snapshot must then carry a strictly larger stamp than the one before.
        long previousStamp = -1;
        for (int n = 0; n < 3; n++) {
            FailSafeParameterValue[] snapshot = next(snapshots);
            assertEquals(3, snapshot.length);
            assertEquals(7, intOf(snapshot[0]));
            assertEquals(9, intOf(snapshot[1]));
            assertEquals(7, intOf(snapshot[2]));
            // Equal stamps in all three slots show the snapshot was built from a single cycle, not
            // from values of neighbouring cycles.
            assertEquals(stampOf(snapshot[0]), stampOf(snapshot[1]));
            assertEquals(stampOf(snapshot[0]), stampOf(snapshot[2]));
            assertTrue(stampOf(snapshot[0]) > previousStamp, "a cycle gave two snapshots");
            previousStamp = stampOf(snapshot[0]);
        }
    }

    @Test
    void getsEveryParameterSyncAndAsyncWithFailuresInTheirSlots() throws InterruptedException {
        ImmutableParameterGroupImpl group = group(A, UNSET, B);
        // A synchronous group read does not throw when one member fails. It returns one slot per
        // parameter in group order, and UNSET's slot carries a NoValueException.
        FailSafeParameterValue[] values = group.getValue(null);
        assertEquals(7, intOf(values[0]));
        assertInstanceOf(NoValueException.class, values[1].getException());
        assertEquals(9, intOf(values[2]));

        BlockingQueue<FailSafeParameterValue[]> answers = new LinkedBlockingQueue<FailSafeParameterValue[]>();
        // The asynchronous read hands the same kind of array to the listener, here the queue's add
        // method. next then waits for it.
        group.getValue(null, answers::add);
        values = next(answers);
        assertEquals(7, intOf(values[0]));
        // A failed slot still names its parameter, so callers can tell which member failed.
        assertEquals(UNSET.getName(), values[1].getParameterName());
        assertInstanceOf(NoValueException.class, values[1].getException());
        assertEquals(9, intOf(values[2]));
    }

    @Test
    void pushSubscriptionSendsOneSnapshotPerCycleAndADuplicateSharesItsSubscription() throws Exception {
        BlockingQueue<FailSafeParameterValue[]> snapshots = new LinkedBlockingQueue<FailSafeParameterValue[]>();
        // A is listed twice, yet only one device subscription for A is expected once monitoring
        // starts.
        GroupSubscriptionHandle handle = group(A, B, A).createSubscription(null, snapshots::add);
        handle.startMonitoring();
        try {
            assertEquals(1, DeviceStore.getInstance().getSubscriptionCount(A.getName()));
            assertSnapshotsPerCycle(snapshots);
            FailSafeParameterValue[] snapshot = next(snapshots);
            // The two slots of the duplicate hold the very same value object, not two equal
            // copies.
            assertSame(snapshot[0], snapshot[2]);
        } finally {
            handle.stopMonitoring();
        }
        // After stopMonitoring the count for A is back to 0, so the shared subscription is
        // released even though A was listed twice.
        assertEquals(0, DeviceStore.getInstance().getSubscriptionCount(A.getName()));
    }

    @Test
    void arrayCallAdapterPassesOneValueOfADuplicatePerCycle() throws Exception {
        BlockingQueue<FailSafeParameterValue[]> snapshots = new LinkedBlockingQueue<FailSafeParameterValue[]>();
        ImmutableParameterGroupImpl group = group(A, B, A);
        // The adapter is built from the group's own parameter array with both optional arguments
        // null. The handle is then given this adapter in place of its default one. The same
        // per-cycle snapshot checks must hold through it.
        ArrayCallGroupParameterValueListenerAdapter adapter = new ArrayCallGroupParameterValueListenerAdapter(snapshots::add,
                group.getParameters(), null, null);
        GroupSubscriptionHandle handle = new GroupSubscriptionHandleImpl(group, null, snapshots::add, adapter);
        handle.startMonitoring();
        try {
            assertSnapshotsPerCycle(snapshots);
        } finally {
            handle.stopMonitoring();
        }
    }

    @Test
    void aMissingValueIsFilledWithNoValueExceptionAtTheTimeoutAndALateOneIsDropped() throws InterruptedException {
        BlockingQueue<FailSafeParameterValue[]> snapshots = new LinkedBlockingQueue<FailSafeParameterValue[]>();
        // the adapter is the listener of the parameters' subscriptions: values are fed as they would send them
        GroupParameterValueListenerAdapterImpl adapter = new GroupParameterValueListenerAdapterImpl(snapshots::add,
                new Parameter[] { A, B }, null, new DefaultGroupSubscriptionStrategyFactory(100));
        // Nothing is subscribed here. valueReceived is called as the parameters' subscriptions
        // would call it, and the strategy factory is given 100. The fourth constructor argument is
        // the cycle stamp that stampOf later reads.
        SimpleParameterValue one = ParameterValueFactory.newParameterValue(1);
        adapter.valueReceived(A.getName(), new AcquiredParameterValueImpl(A.getName(), one, 1, 1000, null));
        // Only A has a value for stamp 1000. Nothing is published within 50 ms, so the incomplete
        // snapshot is held back at first. The longer wait in next then gets it, with B's slot
        // filled by NoValueException.
        assertNull(snapshots.poll(50, TimeUnit.MILLISECONDS));
        FailSafeParameterValue[] snapshot = next(snapshots);
        assertEquals(1, intOf(snapshot[0]));
        assertInstanceOf(NoValueException.class, snapshot[1].getException());

        // B's value for stamp 1000 arrives after that cycle was already published. Then A and B
        // both arrive with stamp 2000. Exactly one new snapshot is expected, stamped 2000 in both
        // slots. The empty queue afterwards shows the late value made no snapshot of its own.
        adapter.valueReceived(B.getName(), new AcquiredParameterValueImpl(B.getName(), one, 1, 1000, null));
        adapter.valueReceived(A.getName(), new AcquiredParameterValueImpl(A.getName(), one, 1, 2000, null));
        adapter.valueReceived(B.getName(), new AcquiredParameterValueImpl(B.getName(), one, 1, 2000, null));
        snapshot = next(snapshots);
        assertEquals(2000, stampOf(snapshot[0]));
        assertEquals(2000, stampOf(snapshot[1]));
        assertTrue(snapshots.isEmpty());
    }

    @Test
    void aConstantSentAgainWithoutCycleStampKeepsItsValueAndBreaksNoSnapshot() {
        BlockingQueue<FailSafeParameterValue[]> snapshots = new LinkedBlockingQueue<FailSafeParameterValue[]>();
        DeviceParameter constant = new DeviceParameter("GROUPK/Constant");
        // The descriptor marks the parameter as a constant of type INT. The adapter below is built
        // with a null strategy factory.
        constant.setValueDescriptor(new SimpleDescriptorSupport() {
            public boolean isConstant() {
                return true;
            }

            public ValueType getValueType() {
                return ValueType.INT;
            }
        });
        GroupParameterValueListenerAdapterImpl adapter = new GroupParameterValueListenerAdapterImpl(snapshots::add,
                new Parameter[] { constant, B }, null, null);
        // Both parameters get the value of the loop counter with cycle stamp 0. Cycle 1 sends
        // constant 1 and B 1, which completes the first snapshot. Cycle 2 sends constant 2 and B
        // 2. The second snapshot keeps the constant at 1 and takes B's 2. The count of exactly 2
        // shows the resent constant neither triggers nor blocks a snapshot, even without a cycle
        // stamp.
        for (int cycle = 1; cycle <= 2; cycle++) {
            SimpleParameterValue value = ParameterValueFactory.newParameterValue(cycle);
            adapter.valueReceived(constant.getName(), new AcquiredParameterValueImpl(constant.getName(), value, 1, 0, null));
            adapter.valueReceived(B.getName(), new AcquiredParameterValueImpl(B.getName(), value, 1, 0, null));
        }
        assertEquals(2, snapshots.size());
        // The queue keeps arrival order, so index 1 of the copied array is the second snapshot.
        FailSafeParameterValue[] second = snapshots.toArray(new FailSafeParameterValue[0][])[1];
        assertEquals(1, intOf(second[0]));
        assertEquals(2, intOf(second[1]));
    }

    @Test
    void pullModeAnswersPeekValuesFromEachSubscriptionAndPushesOnlyImmediateUpdates() throws Exception {
        BlockingQueue<FailSafeParameterValue[]> snapshots = new LinkedBlockingQueue<FailSafeParameterValue[]>();
        BlockingQueue<String> immediate = new LinkedBlockingQueue<String>();
        GroupSubscriptionHandle handle = group(A, B).createSubscription(null, snapshots::add);
        // The delivery mode is set before startMonitoring, so no pushed snapshot should ever reach
        // the group listener.
        handle.setDataDeliveryMode(GroupSubscriptionHandle.PULL_MODE);
        handle.registerImmediateUpdateListener(new ParameterValueListener() {
            @Override
            public void valueReceived(String parameterName, AcquiredParameterValue value) {
                immediate.add(parameterName);
            }

            @Override
            public void exceptionOccured(String parameterName, String description, ParameterException exception) {
                immediate.add("failure " + parameterName);
            }
        });
        handle.startMonitoring();
        try {
            // Immediate updates arrive per parameter, A first, then B. Failures would show up as
            // "failure " plus the name and fail these equality checks.
            assertEquals(A.getName(), immediate.poll(2, TimeUnit.SECONDS));
            assertEquals(B.getName(), immediate.poll(2, TimeUnit.SECONDS));
            Thread.sleep(100);
            // peekValues(0) returns the latest held values. Its first slot's cycle stamp is then
            // used to ask for that specific cycle, whose slots must agree on the stamp.
            long stamp = stampOf(handle.peekValues(0)[0]);
            FailSafeParameterValue[] values = handle.peekValues(stamp);
            assertEquals(7, intOf(values[0]));
            assertEquals(9, intOf(values[1]));
            assertEquals(stamp, stampOf(values[1]));
            // In pull mode the values are only peeked, and the snapshot listener is never called.
            assertTrue(snapshots.isEmpty());
        } finally {
            handle.stopMonitoring();
        }
    }
}
