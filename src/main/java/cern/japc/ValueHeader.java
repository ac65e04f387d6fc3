package cern.japc;

import java.io.Serializable;

/**
 * The header of an acquired value. Stamps are in nanoseconds, their Millis forms in
 * milliseconds.
 */
public interface ValueHeader extends Serializable {
    /**
     * @return the selector of the value
     */
    Selector getSelector();

    /**
     * @return the cycle stamp, in nanoseconds
     */
    long getCycleStamp();

    /**
     * @return the cycle stamp, in milliseconds
     */
    long getCycleStampMillis();

    /**
     * @return the acquisition stamp, in nanoseconds
     */
    long getAcqStamp();

    /**
     * @return the acquisition stamp, in milliseconds
     */
    long getAcqStampMillis();

    /**
     * @return <code>true</code> iff this is the first value of a subscription
     */
    boolean isFirstUpdate();

    /**
     * @return <code>true</code> iff the value was sent at once, not at its cycle
     */
    boolean isImmediateUpdate();
}
