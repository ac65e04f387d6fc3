/*
 * Presents an existing parameter under another name as a read-only view. Reads and subscriptions
 * go to the wrapped parameter, with the caller's listener wrapped so each value is run through the
 * received-value adapter and reported under the view's name. Synchronous reads and peeks adapt the
 * returned value directly. Writes and transaction preparation always throw
 * ParameterRuntimeException. Descriptors fall back to the wrapped parameter's unless set
 * explicitly, and device and property names come from the view name.
 */
package cern.japc.spi.adaptation;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ParameterRuntimeException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Parameters;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.ValueDescriptor;
import cern.japc.spi.transaction.TransactionalParameterDecorator;
import cern.japc.transaction.CompositeTransaction;
import cern.japc.transaction.TransactionalParameter;

/**
 * A Parameter that adapts read values, by using an {@link cern.japc.spi.adaptation.AcquiredParameterValueAdapter}. Neither
 * setting values nor transactions are supported. This class is useful to give a {@link cern.japc.Parameter} a
 * different name.<br />
 * Note - Cycle Selectors are NOT adapted, they are just forwarded to the "viewed" Parameter.
 */
public class ViewParameter extends TransactionalParameterDecorator {

  private static final String OPERATION_NOT_SUPPORTED = "Operation not supported on a ViewParameter";

  private final AcquiredParameterValueAdapter valueReceivedAdapter;

  private final String parameterName;

  private ParameterDescriptor parameterDescriptor;

  private ValueDescriptor valueDescriptor;

  public ViewParameter(String parameterName, TransactionalParameter adaptedParameter,
      AcquiredParameterValueAdapter valueReceivedAdapter) {
    super(adaptedParameter);
    this.valueReceivedAdapter = valueReceivedAdapter;
    this.parameterName = parameterName;
  }

  public TransactionalParameter getAdaptedParameter() {
    // The decorator holds the wrapped parameter in its own field. This cast relies on the
    // constructor having received a TransactionalParameter.
    return (TransactionalParameter)this.parameter;
  }

  @Override
  public String toString() {
    return this.parameterName + " adapter for " + this.parameter.toString();
  }

  public final void setParameterDescriptor(ParameterDescriptor parameterDescriptor) {
    this.parameterDescriptor = parameterDescriptor;
  }

  public final void setValueDescriptor(ValueDescriptor valueDescriptor) {
    this.valueDescriptor = valueDescriptor;
  }

  @Override
  public void prepareValue(Selector selector, ParameterValue value, CompositeTransaction transaction) {
    throw new ParameterRuntimeException(OPERATION_NOT_SUPPORTED);
  }

  @Override
  public void setValue(Selector selector, ParameterValue value, ParameterValueListener listener) {
    throw new ParameterRuntimeException(OPERATION_NOT_SUPPORTED);
  }

  @Override
  public void setValue(Selector selector, ParameterValue value) throws ParameterException {
    throw new ParameterRuntimeException(OPERATION_NOT_SUPPORTED);
  }

  @Override
  public String getName() {
    return this.parameterName;
  }

  @Override
  public String getDeviceName() {
    // Derived from the view name, not from the wrapped parameter's, so a view that renames the
    // device reports the new device.
    return Parameters.extractDeviceName(getName());
  }

  @Override
  public String getPropertyName() {
    return Parameters.extractPropertyName(getName());
  }

  @Override
  public ValueDescriptor getValueDescriptor() {
    // Null means not overridden, so the wrapped parameter's descriptor is returned. Setting a
    // descriptor replaces it for every later call.
    if (this.valueDescriptor == null) {
      return this.parameter.getValueDescriptor();
    }
    return this.valueDescriptor;
  }

  @Override
  public ParameterDescriptor getParameterDescriptor() {
    if (this.parameterDescriptor == null) {
      return this.parameter.getParameterDescriptor();
    }
    return this.parameterDescriptor;
  }

  @Override
  public void getValue(Selector selector, ParameterValueListener listener) {
    // The value reaches the caller's listener through the wrapper, which adapts and renames it. An
    // adaptation failure arrives as exceptionOccured instead of a value.
    this.parameter.getValue(selector, new ParameterValueListenerAdapter(this.parameterName,
        listener,
        this.valueReceivedAdapter));
  }

  @Override
  public AcquiredParameterValue getValue(Selector selector) throws ParameterException {
    // Unlike the listener path, an adaptation failure here is thrown to the caller as
    // ParameterException.
    AcquiredParameterValue value = this.parameter.getValue(selector);
    return this.valueReceivedAdapter.adaptValueReceived(value);
  }

  @Override
  public SubscriptionHandle createSubscription(Selector selector, ParameterValueListener listener) {
    SubscriptionHandle subscriptionHandle = this.parameter.createSubscription(selector,
        new ParameterValueListenerAdapter(this.parameterName,
            listener,
            this.valueReceivedAdapter));

    // The returned handle reports this view as its parameter and adapts peeked values. Everything
    // else goes to the wrapped parameter's handle.
    return new SubscriptionHandleAdapter(subscriptionHandle);
  }

  /**
   * ParameterValueListener Adapter ensuring the valueReceived is first adapted
   */
  protected static class ParameterValueListenerAdapter implements ParameterValueListener {

    private final ParameterValueListener listener;

    private final String viewParameterName;

    private final AcquiredParameterValueAdapter valueReceivedAdapter;

    public ParameterValueListenerAdapter(String viewParameterName, ParameterValueListener listener,
        AcquiredParameterValueAdapter valueReceivedAdapter) {
      this.listener = listener;
      this.viewParameterName = viewParameterName;
      this.valueReceivedAdapter = valueReceivedAdapter;
    }

    public ParameterValueListenerAdapter(String viewParameterName, ParameterValueListener listener) {
      this(viewParameterName, listener, null);
    }

    @Override
    public void valueReceived(String parameterName, AcquiredParameterValue value) {
      try {
        // With no adapter the value passes unchanged. In both branches the incoming parameter name
        // is replaced by the view name.
        if (this.valueReceivedAdapter == null) {
          this.listener.valueReceived(this.viewParameterName, value);
        } else {
          this.listener.valueReceived(this.viewParameterName, this.valueReceivedAdapter.adaptValueReceived(value));
        }
      } catch (ParameterException e) {
        // An adaptation failure becomes an error callback under the view name, with the exception
        // message as the description.
        exceptionOccured(this.viewParameterName, e.getMessage(), e);
      }
    }

    @Override
    public void exceptionOccured(String parameterName, String description,
        ParameterException e) {
      // The wrapped parameter's name is dropped here too, so the caller only ever sees the view
      // name.
      this.listener.exceptionOccured(this.viewParameterName, description, e);
    }

    @Override
    public boolean equals(Object o) {
      // Equality and hash code defer to the wrapped listener. So a wrapper and the listener it
      // wraps share a hash code, and the wrapper equals whatever the listener considers equal to
      // it.
      return this.listener.equals(o);
    }

    @Override
    public int hashCode() {
      return this.listener.hashCode();
    }

  }

  /**
   * Forwards every call to the wrapped parameter's handle except getParameter and peekValue.
   */
  private class SubscriptionHandleAdapter implements SubscriptionHandle {
    private final SubscriptionHandle adaptedSubscriptionHandle;

    SubscriptionHandleAdapter(SubscriptionHandle adaptedSubscriptionHandle) {
      this.adaptedSubscriptionHandle = adaptedSubscriptionHandle;
    }

    @Override
    public int getDataDeliveryMode() {
      return this.adaptedSubscriptionHandle.getDataDeliveryMode();
    }

    @Override
    public ParameterValueListener getListener() {
      // The underlying handle was created with the listener wrapper, so the listener reported here
      // comes from that handle, not from the caller directly.
      return this.adaptedSubscriptionHandle.getListener();
    }

    @Override
    public ImmutableParameter getParameter() {
      // exposes the view rather than the adapted parameter
      return ViewParameter.this;
    }

    @Override
    public Selector getSelector() {
      return this.adaptedSubscriptionHandle.getSelector();
    }

    @Override
    public boolean isMonitoring() {
      return this.adaptedSubscriptionHandle.isMonitoring();
    }

    @Override
    public void setDataDeliveryMode(int mode) {
      this.adaptedSubscriptionHandle.setDataDeliveryMode(mode);
    }

    @Override
    public void startMonitoring() throws ParameterException {
      this.adaptedSubscriptionHandle.startMonitoring();
    }

    @Override
    public void stopMonitoring() {
      this.adaptedSubscriptionHandle.stopMonitoring();
    }

    @Override
    public AcquiredParameterValue peekValue(long cycleId) throws ParameterException {
      AcquiredParameterValue peekValue = this.adaptedSubscriptionHandle.peekValue(cycleId);
      // A null peek is returned as is. Any other value goes through the adapter and may throw the
      // adapter's ParameterException.
      if (peekValue == null) {
        return null;
      }
      return ViewParameter.this.valueReceivedAdapter.adaptValueReceived(peekValue);
    }
  }
}
