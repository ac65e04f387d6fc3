package cern.japc;

import java.io.Serializable;

/**
 * Selects which values of a parameter are meant: the cycle selector, and for subscriptions the
 * period, the on-change flag and the data filter.
 * <p>
 * Its string form is its id.
 */
public interface Selector extends Serializable {
    /**
     * @return the id of the selector (for example a cycle selector)
     */
    String getId();

    /**
     * @return the period of a periodic subscription, in milliseconds
     */
    int getPeriod();

    /**
     * @return the data filter, or <code>null</code>
     */
    ParameterValue getDataFilter();

    /**
     * @return <code>true</code> iff values are delivered only when they change
     */
    boolean isOnChange();

    /**
     * @return <code>true</code> iff values are delivered periodically
     */
    boolean isPeriodic();
}
