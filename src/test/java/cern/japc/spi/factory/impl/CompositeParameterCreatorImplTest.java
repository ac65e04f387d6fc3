/*
 * Builds composite parameters from a map of names to CompositeParameterStructure, passed to a
 * ParameterMetaFactory through setCompositeParameterCreator. Components are created by that same
 * factory, so a composite can list another composite as a component. COMPONENTDEV/A holds 3 and B
 * holds 4 before any composite is read. One component with an adapter gives a ViewParameter,
 * several components with a group adapter give a GroupBasedViewParameter, and a structure without
 * components or without an adapter makes newParameter return null.
 */
package cern.japc.spi.factory.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cern.japc.AcquiredParameterValue;
import cern.japc.SimpleParameterValue;
import cern.japc.SubscriptionHandle;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.group.ParameterGroupValueReceivedAdapter;
import cern.japc.group.support.GroupBasedViewParameter;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.RecordingListener;
import cern.japc.spi.SelectorImpl;
import cern.japc.spi.adaptation.IdentityValueAdapter;
import cern.japc.spi.adaptation.ViewParameter;
import cern.japc.transaction.TransactionalParameter;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.device.DeviceParameter;

/**
 * Composite parameters made by the meta factory through a CompositeParameterCreatorImpl.
 */
class CompositeParameterCreatorImplTest {

    private static final SelectorImpl SELECTOR = new SelectorImpl("CPS.USER.COMPOSITE");

    /** The sum of the group's values. */
    private static final ParameterGroupValueReceivedAdapter SUM = values -> {
        int sum = 0;
        for (AcquiredParameterValue value : values) {
            sum += ((SimpleParameterValue) value.getValue()).getInt();
        }
        return new AcquiredParameterValueImpl("COMPOSITE/Sum", ParameterValueFactory.newParameterValue(sum));
    };

    @Test
    void compositesAreViewsOfTheirComponentsMadeByTheSameFactory() throws Exception {
        Map<String, CompositeParameterStructure> structures = new HashMap<String, CompositeParameterStructure>();
        structures.put("COMPOSITE/One", new CompositeParameterStructure("COMPONENTDEV/A", new IdentityValueAdapter("COMPOSITE/One")));
        structures.put("COMPOSITE/Sum", new CompositeParameterStructure(new String[] { "COMPONENTDEV/A", "COMPONENTDEV/B" }, SUM, null));
        // Outer has the Sum composite as a component next to B, so it reads 7 + 4 = 11.
        structures.put("COMPOSITE/Outer", new CompositeParameterStructure(new String[] { "COMPOSITE/Sum", "COMPONENTDEV/B" }, SUM, null));
        structures.put("COMPOSITE/NoComponent", new CompositeParameterStructure(new String[0], SUM, null));
        structures.put("COMPOSITE/NoAdapter", new CompositeParameterStructure("COMPONENTDEV/A", null));
        ParameterMetaFactory factory = new ParameterMetaFactory();
        factory.setCompositeParameterCreator(new CompositeParameterCreatorImpl(structures));
        // Component values are set through the same factory before any composite reads them.
        factory.newParameter(new ParameterUrlImpl("COMPONENTDEV/A")).setValue(SELECTOR, ParameterValueFactory.newParameterValue(3));
        factory.newParameter(new ParameterUrlImpl("COMPONENTDEV/B")).setValue(SELECTOR, ParameterValueFactory.newParameterValue(4));

        TransactionalParameter one = factory.newParameter(new ParameterUrlImpl("COMPOSITE/One"));
        assertSame(ViewParameter.class, one.getClass());
        // The view wraps the factory's device parameter for A, and the identity adapter only
        // renames the value.
        assertSame(DeviceParameter.class, ((ViewParameter) one).getAdaptedParameter().getClass());
        AcquiredParameterValue value = one.getValue(SELECTOR);
        assertEquals("COMPOSITE/One", value.getParameterName());
        assertEquals(3, ((SimpleParameterValue) value.getValue()).getInt());

        TransactionalParameter sum = factory.newParameter(new ParameterUrlImpl("COMPOSITE/Sum"));
        assertSame(GroupBasedViewParameter.class, sum.getClass());
        assertEquals(7, ((SimpleParameterValue) sum.getValue(SELECTOR).getValue()).getInt());

        // a composite of composites, subscribed: its first snapshot is made of the values sent at start
        RecordingListener listener = new RecordingListener();
        SubscriptionHandle outer = factory.newParameter(new ParameterUrlImpl("COMPOSITE/Outer")).createSubscription(SELECTOR, listener);
        outer.startMonitoring();
        try {
            // 11 is Sum's 3 + 4 plus B's 4, taken from the values sent at the start.
            assertEquals(11, ((SimpleParameterValue) listener.nextValue().getValue()).getInt());
        } finally {
            // Stopped in finally so a failed assertion does not leave the subscription running.
            outer.stopMonitoring();
        }

        // An empty component list and a missing adapter both make newParameter return null rather
        // than throw.
        assertNull(factory.newParameter(new ParameterUrlImpl("COMPOSITE/NoComponent")));
        assertNull(factory.newParameter(new ParameterUrlImpl("COMPOSITE/NoAdapter")));
        // a full URL is never a composite: it goes to its service
        assertSame(DeviceParameter.class, factory.newParameter(new ParameterUrlImpl("rda://rda/COMPOSITE/One")).getClass());
    }
}
