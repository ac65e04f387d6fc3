/*
 * Runs one demonstration through the parameter library. It makes a parameter from the default
 * factory, writes a two-field map to it and prints what a read returns. It then shows a failing
 * read being caught, and subscribes to the first parameter. The subscription listener turns each
 * delivered value or error into a line on a blocking queue, which the main thread drains with
 * timed polls before and after a second write. Monitoring stops at the end.
 */
package example;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.SimpleParameterValue;
import cern.japc.SubscriptionHandle;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.ParameterUrlImpl;

import java.time.Instant;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The library's one start: gets a parameter by name, sets a map value, reads it back, reads a
 * parameter that was never set, then subscribes to the first one and watches a new value arrive.
 * It runs on the in-memory device stand-in of stubs/.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        ParameterFactory factory = ParameterFactory.newInstance();
        // The default factory is made on the first call and reused afterwards; newParameter looks
        // up the parameter's descriptors by its name.
        Parameter parameter = factory.newParameter(new ParameterUrlImpl("DEVICE/Property"));

        parameter.setValue(null, settings(1.5, "ON"));
        AcquiredParameterValue readBack = parameter.getValue(null);
        System.out.println("Set and read back " + parameter.getName() + ":");
        System.out.println(readBack.getValue().getString());

        Parameter unset = factory.newParameter(new ParameterUrlImpl("DEVICE/NeverSet"));
        try {
            // Only a ParameterException is caught; any other exception propagates out of main,
            // which declares throws Exception.
            unset.getValue(null);
        }
        catch (ParameterException e) {
            System.out.println("Reading " + unset.getName() + " failed: " + e);
        }

        // The queue hands lines from whichever thread calls the listener to the main thread; being
        // unbounded, add never blocks.
        BlockingQueue<String> updates = new LinkedBlockingQueue<String>();
        SubscriptionHandle handle = parameter.createSubscription(null, new ParameterValueListener() {
            public void valueReceived(String parameterName, AcquiredParameterValue value) {
                // The cast assumes a map value; any other value type throws ClassCastException
                // inside the listener.
                MapParameterValue map = (MapParameterValue) value.getValue();
                String when = value.getHeader().isFirstUpdate() ? "first update"
                        : "cycle " + Instant.ofEpochMilli(value.getHeader().getCycleStampMillis());
                updates.add(when + ": current=" + map.getDouble("current") + " state=" + map.getString("state"));
            }

            public void exceptionOccured(String parameterName, String description, ParameterException exception) {
                updates.add("error: " + description);
            }
        });
        System.out.println("Subscribing to " + parameter.getName() + ":");
        handle.startMonitoring();
        // poll waits at most 5 seconds and returns null on timeout, so a missing update prints
        // "null" instead of hanging.
        for (int i = 0; i < 3; i++) {
            System.out.println("  " + updates.poll(5, TimeUnit.SECONDS));
        }
        parameter.setValue(null, settings(2.25, "STANDBY"));
        System.out.println("  set current=2.25 state=STANDBY");
        for (int i = 0; i < 2; i++) {
            System.out.println("  " + updates.poll(5, TimeUnit.SECONDS));
        }
        handle.stopMonitoring();
        System.out.println("Stopped.");
    }

    /**
     * The name and value arrays are parallel: name i pairs with value i, giving fields current
     * (double) and state (string).
     */
    private static MapParameterValue settings(double current, String state) {
        return ParameterValueFactory.newParameterValue(new String[] { "current", "state" },
                new SimpleParameterValue[] { ParameterValueFactory.newParameterValue(current),
                        ParameterValueFactory.newParameterValue(state) });
    }
}
