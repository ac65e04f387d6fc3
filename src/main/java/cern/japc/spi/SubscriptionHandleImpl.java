/*
 * Represents one subscription to a parameter, acting both as the handle callers start and stop and
 * as the listener the subscription source feeds. Incoming values and errors pass only while
 * monitoring is on. They then go to a strategy chosen from the delivery mode, which pushes to the
 * caller's listener or keeps values for peekValue. The source receives this handle during
 * construction and is started and stopped by startMonitoring and stopMonitoring.
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ImmutableParameter;
import cern.japc.ParameterException;
import cern.japc.ParameterValueListener;
import cern.japc.SubscriptionHandle;

/**
 * Default{@link SubscriptionHandle}implementation.
 *
 * @see SubscriptionHandle
 */
public class SubscriptionHandleImpl extends SubscriptionConfigurationImpl
    implements
    SubscriptionHandle,
    ParameterValueListener {

  private final ImmutableParameter parameter;

  private final ParameterValueListener parameterValueListener;

  private boolean monitoring;

  private SubscriptionSource subscriptionSource;

  private SubscriptionStrategy subscriptionStrategy;

  public SubscriptionHandleImpl(ImmutableParameter parameter,
      SubscriptionSource subscriptionSource,
      ParameterValueListener parameterValueListener) {
    // 10 selects the push delivery mode
    this(parameter, subscriptionSource, parameterValueListener, 10);
  }

  public SubscriptionHandleImpl(ImmutableParameter parameter,
      SubscriptionSource subscriptionSource,
      ParameterValueListener parameterValueListener,
      int dataDeliveryMode) {
    super(subscriptionSource.getSelector(), dataDeliveryMode);

    if (parameter == null) {
      throw new IllegalArgumentException("The parameter cannot be null");
    }

    if (parameterValueListener == null) {
      throw new IllegalArgumentException("The parameterValueListener cannot be null");
    }

    this.parameter = parameter;
    this.parameterValueListener = parameterValueListener;
    this.subscriptionSource = subscriptionSource;
    // The source gets this handle while monitoring is still false, so any callback it makes this
    // early is dropped before the not-yet-built strategy is touched.
    this.subscriptionSource.initializeSubscriptionSource(this);

    // Called last because the strategy is built with getListener(), which needs the listener field
    // already assigned.
    notifyDataDeliveryModeChange(dataDeliveryMode);
  }

  @Override
  public final void exceptionOccured(String parameterName, String description,
      ParameterException exception) {
    if (isMonitoring()) {
      this.subscriptionStrategy.exceptionOccured(parameterName, description, exception);
    }
  }

  @Override
  public final void valueReceived(String parameterName,
      AcquiredParameterValue value) {
    if (isMonitoring()) {
      this.subscriptionStrategy.valueReceived(parameterName, value);
    }
  }

  @Override
  public AcquiredParameterValue peekValue(long cycleId) throws ParameterException {
    return this.subscriptionStrategy.peekValue(cycleId);
  }

  @Override
  public final ImmutableParameter getParameter() {
    return this.parameter;
  }

  @Override
  public final ParameterValueListener getListener() {
    return this.parameterValueListener;
  }

  @Override
  public final void startMonitoring() throws ParameterException {
    if (!isMonitoring()) {
      try {
        // Set before starting so that values the source delivers during startSubscription already
        // pass the isMonitoring check. It is reset on failure so a later call can try again.
        this.monitoring = true;
        this.subscriptionSource.startSubscription();
      } catch (ParameterException pe) {
        this.monitoring = false;
        throw pe;
      }
    }
  }

  @Override
  public final void stopMonitoring() {
    if (isMonitoring()) {
      // Cleared first so callbacks arriving while the source stops are dropped.
      this.monitoring = false;
      this.subscriptionSource.stopSubscription();
    }
  }

  @Override
  public final boolean isMonitoring() {
    return this.monitoring;
  }

  @Override
  protected void notifyDataDeliveryModeChange(int dataDeliveryMode) {
    // Any mode other than 10 gets the pull strategy. Each call builds a new strategy object that
    // replaces the previous one.
    if (dataDeliveryMode == 10) {
      this.subscriptionStrategy = new PushSubscriptionStrategy(getListener());
    } else {
      this.subscriptionStrategy = new PullSubscriptionStrategy(getListener());
    }
  }
}
