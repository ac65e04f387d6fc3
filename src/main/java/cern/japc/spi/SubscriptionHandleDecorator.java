/*
 * Wraps another subscription handle and forwards every call to it unchanged, so subclasses can
 * override single methods and inherit the rest. The wrapped handle is set through a final setter
 * that rejects null.
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;

/**
 * Decorator for{@link SubscriptionHandle}allowing to decorate and overload
 * existing{@link SubscriptionHandle}.
 *
 * @see SubscriptionHandle
 */
public class SubscriptionHandleDecorator implements SubscriptionHandle {

  private SubscriptionHandle subscriptionHandler;

  /**
   * Leaves the wrapped handle unset. A subclass using this constructor must call
   * setSubscriptionHandler before any forwarding method, or that method throws
   * NullPointerException.
   */
  protected SubscriptionHandleDecorator() {
  }

  public SubscriptionHandleDecorator(SubscriptionHandle subscriptionHandler) {
    setSubscriptionHandler(subscriptionHandler);
  }

  @Override
  public ImmutableParameter getParameter() {
    return this.subscriptionHandler.getParameter();
  }

  @Override
  public Selector getSelector() {
    return this.subscriptionHandler.getSelector();
  }

  @Override
  public ParameterValueListener getListener() {
    return this.subscriptionHandler.getListener();
  }

  @Override
  public void startMonitoring() throws ParameterException {
    this.subscriptionHandler.startMonitoring();
  }

  @Override
  public void stopMonitoring() {
    this.subscriptionHandler.stopMonitoring();
  }

  @Override
  public boolean isMonitoring() {
    return this.subscriptionHandler.isMonitoring();
  }

  @Override
  public AcquiredParameterValue peekValue(long cycleId) throws ParameterException {
    return this.subscriptionHandler.peekValue(cycleId);
  }

  @Override
  public void setDataDeliveryMode(int mode) {
    this.subscriptionHandler.setDataDeliveryMode(mode);
  }

  @Override
  public int getDataDeliveryMode() {
    return this.subscriptionHandler.getDataDeliveryMode();
  }

  /**
   * Final, so an override cannot skip the null check. Being protected, it also lets subclasses
   * swap the wrapped handle after construction.
   */
  protected final void setSubscriptionHandler(
      SubscriptionHandle subscriptionHandler) {
    if (subscriptionHandler == null)
      throw new IllegalArgumentException("The subscriptionRequest cannot be null");
    this.subscriptionHandler = subscriptionHandler;
  }
}
