/*
 * Carries the metadata of an acquired value: acquisition and cycle timestamps in nanoseconds, the
 * selector used for the read, and flags for first and immediate updates. The millisecond setters
 * and getters convert by a factor of one million. For example, setAcqStampMillis(5) stores 5000000
 * and getAcqStampMillis then returns 5. The division truncates, so 5999999 nanoseconds also reads
 * back as 5 ms.
 */
package cern.japc.spi;

import cern.japc.Selector;
import cern.japc.ValueHeader;

/**
 * Default{@link ValueHeader}implementation.
 *
 * @see ValueHeader
 */
public class ValueHeaderImpl implements ValueHeader {
  private static final long serialVersionUID = -2753056309940120032L;

  private long acqStamp;

  private long cycleStamp;

  private Selector selector;

  private boolean immediateUpdate;

  private boolean firstUpdate;

  public ValueHeaderImpl(long acqStamp,
      long cycleStamp,
      Selector selector) {
    this.acqStamp = acqStamp;
    this.cycleStamp = cycleStamp;
    this.selector = selector;
  }

  /**
   * Leaves the cycle stamp at 0.
   */
  public ValueHeaderImpl(long acqStamp,
      Selector selector) {
    this.acqStamp = acqStamp;
    this.selector = selector;
  }

  /**
   * Both stamps start at 0, the selector at null and both flags at false until the setters fill
   * them in.
   */
  public ValueHeaderImpl() {
  }

  @Override
  public String toString() {
    // Prints the raw nanosecond stamps and adds a marker for each update flag that is set.
    return "Header[acqStamp(" + this.acqStamp
           + ") cycleStamp("
           + this.cycleStamp
           + ") selector("
           + this.selector
           + ")"
           + (this.immediateUpdate ? " (immediateUpdate)" : "")
           + (this.firstUpdate ? " (firstUpdate)" : "")
           + "]";
  }

  public final void setFirstUpdate(boolean firstUpdate) {
    this.firstUpdate = firstUpdate;
  }

  public final void setImmediateUpdate(boolean immediateUpdate) {
    this.immediateUpdate = immediateUpdate;
  }

  public void setSelector(final Selector selector) {
    this.selector = selector;
  }

  public void setCycleStamp(final long cycleStamp) {
    this.cycleStamp = cycleStamp;
  }

  public void setAcqStamp(final long timestamp) {
    this.acqStamp = timestamp;
  }

  public void setCycleStampMillis(final long cycleStampMillis) {
    this.cycleStamp = cycleStampMillis * 1000000;
  }

  public void setAcqStampMillis(final long timestampMillis) {
    this.acqStamp = timestampMillis * 1000000;
  }

  @Override
  public Selector getSelector() {
    return this.selector;
  }

  @Override
  public long getCycleStamp() {
    return this.cycleStamp;
  }

  @Override
  public long getCycleStampMillis() {
    return this.cycleStamp / 1000000;
  }

  @Override
  public long getAcqStamp() {
    return this.acqStamp;
  }

  @Override
  public long getAcqStampMillis() {
    return this.acqStamp / 1000000;
  }

  @Override
  public final boolean isFirstUpdate() {
    return this.firstUpdate;
  }

  @Override
  public final boolean isImmediateUpdate() {
    return this.immediateUpdate;
  }
}
