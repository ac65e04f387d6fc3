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
 * J13: composite parameters made by the meta factory through a CompositeParameterCreatorImpl.
 */
class CompositeParameterCreatorImplTest {

    private static final SelectorImpl SELECTOR = new SelectorImpl("CPS.USER.J13");

    /** The sum of the group's values. */
    private static final ParameterGroupValueReceivedAdapter SUM = values -> {
        int sum = 0;
        for (AcquiredParameterValue value : values) {
            sum += ((SimpleParameterValue) value.getValue()).getInt();
        }
        return new AcquiredParameterValueImpl("J13/Sum", ParameterValueFactory.newParameterValue(sum));
    };

    @Test
    void compositesAreViewsOfTheirComponentsMadeByTheSameFactory() throws Exception {
        Map<String, CompositeParameterStructure> structures = new HashMap<String, CompositeParameterStructure>();
        structures.put("J13/One", new CompositeParameterStructure("J13DEV/A", new IdentityValueAdapter("J13/One")));
        structures.put("J13/Sum", new CompositeParameterStructure(new String[] { "J13DEV/A", "J13DEV/B" }, SUM, null));
        structures.put("J13/Outer", new CompositeParameterStructure(new String[] { "J13/Sum", "J13DEV/B" }, SUM, null));
        structures.put("J13/NoComponent", new CompositeParameterStructure(new String[0], SUM, null));
        structures.put("J13/NoAdapter", new CompositeParameterStructure("J13DEV/A", null));
        ParameterMetaFactory factory = new ParameterMetaFactory();
        factory.setCompositeParameterCreator(new CompositeParameterCreatorImpl(structures));
        factory.newParameter(new ParameterUrlImpl("J13DEV/A")).setValue(SELECTOR, ParameterValueFactory.newParameterValue(3));
        factory.newParameter(new ParameterUrlImpl("J13DEV/B")).setValue(SELECTOR, ParameterValueFactory.newParameterValue(4));

        TransactionalParameter one = factory.newParameter(new ParameterUrlImpl("J13/One"));
        assertSame(ViewParameter.class, one.getClass());
        assertSame(DeviceParameter.class, ((ViewParameter) one).getAdaptedParameter().getClass());
        AcquiredParameterValue value = one.getValue(SELECTOR);
        assertEquals("J13/One", value.getParameterName());
        assertEquals(3, ((SimpleParameterValue) value.getValue()).getInt());

        TransactionalParameter sum = factory.newParameter(new ParameterUrlImpl("J13/Sum"));
        assertSame(GroupBasedViewParameter.class, sum.getClass());
        assertEquals(7, ((SimpleParameterValue) sum.getValue(SELECTOR).getValue()).getInt());

        // a composite of composites, subscribed: its first snapshot is made of the values sent at start
        RecordingListener listener = new RecordingListener();
        SubscriptionHandle outer = factory.newParameter(new ParameterUrlImpl("J13/Outer")).createSubscription(SELECTOR, listener);
        outer.startMonitoring();
        try {
            assertEquals(11, ((SimpleParameterValue) listener.nextValue().getValue()).getInt());
        } finally {
            outer.stopMonitoring();
        }

        assertNull(factory.newParameter(new ParameterUrlImpl("J13/NoComponent")));
        assertNull(factory.newParameter(new ParameterUrlImpl("J13/NoAdapter")));
        // a full URL is never a composite: it goes to its service
        assertSame(DeviceParameter.class, factory.newParameter(new ParameterUrlImpl("rda://rda/J13/One")).getClass());
    }
}
