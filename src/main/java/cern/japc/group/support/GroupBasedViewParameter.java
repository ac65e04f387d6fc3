package cern.japc.group.support;

import cern.japc.AcquiredParameterValue;
import cern.japc.FailSafeParameterValue;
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
import cern.japc.spi.ParameterDescriptorSupport;
import cern.japc.group.FailSafeParameterValueListener;
import cern.japc.group.GroupSubscriptionHandle;
import cern.japc.group.ImmutableParameterGroup;
import cern.japc.group.ParameterGroupValueReceivedAdapter;
import cern.japc.transaction.CompositeTransaction;
import cern.japc.transaction.TransactionalParameter;

/**
 * <p>A parameter whose value is made of the values of a parameter group: it reads the group
 * (get or subscription) and hands the group's values to its
 * {@link ParameterGroupValueReceivedAdapter}. Values and errors are reported under this
 * parameter's name.</p>
 * <p>Writes are refused (<code>ParameterRuntimeException</code>) unless a subclass, such as
 * {@link GroupBasedParameter}, supplies <code>setValueImpl</code> and
 * <code>prepareValueImpl</code>.</p>
 */
public class GroupBasedViewParameter implements TransactionalParameter {
    private static final String OPERATION_NOT_SUPPORTED = "Operation not supported on a GroupBasedViewParameter";

    /**
     * The group the value is made of.
     */
    protected final ImmutableParameterGroup parameterGroup;

    /**
     * The name this parameter reports under.
     */
    protected final String parameterName;

    private final ParameterGroupValueReceivedAdapter valueReceivedAdapter;

    private ParameterDescriptor parameterDescriptor = new ParameterDescriptorSupport();

    private ValueDescriptor valueDescriptor;

    /**
     * @param parameterName the name of this parameter
     * @param parameterGroup the group the value is made of
     * @param valueReceivedAdapter makes this parameter's value out of the group's values
     */
    public GroupBasedViewParameter(String parameterName, ImmutableParameterGroup parameterGroup,
            ParameterGroupValueReceivedAdapter valueReceivedAdapter) {
        this.parameterName = parameterName;
        this.parameterGroup = parameterGroup;
        this.valueReceivedAdapter = valueReceivedAdapter;
    }

    /**
     * Without an adapter every read fails with a <code>ParameterException</code>.
     *
     * @param parameterName the name of this parameter
     * @param parameterGroup the group the value is made of
     */
    protected GroupBasedViewParameter(String parameterName, ImmutableParameterGroup parameterGroup) {
        this(parameterName, parameterGroup, null);
    }

    /**
     * @param parameterDescriptor the descriptor {@link #getParameterDescriptor()} answers;
     *            <code>null</code> (a name without descriptor) keeps the default one
     */
    public void setParameterDescriptor(ParameterDescriptor parameterDescriptor) {
        this.parameterDescriptor = parameterDescriptor != null ? parameterDescriptor : new ParameterDescriptorSupport();
    }

    /**
     * @param valueDescriptor the descriptor {@link #getValueDescriptor()} answers
     */
    public void setValueDescriptor(ValueDescriptor valueDescriptor) {
        this.valueDescriptor = valueDescriptor;
    }

    @Override
    public String getName() {
        return parameterName;
    }

    @Override
    public String getDeviceName() {
        return Parameters.extractDeviceName(getName());
    }

    @Override
    public String getPropertyName() {
        return Parameters.extractPropertyName(getName());
    }

    /**
     * @return the descriptor set, or the default one of a parameter without descriptor
     */
    @Override
    public ParameterDescriptor getParameterDescriptor() {
        return parameterDescriptor;
    }

    /**
     * @return the descriptor set, or <code>null</code>
     */
    @Override
    public ValueDescriptor getValueDescriptor() {
        return valueDescriptor;
    }

    @Override
    public AcquiredParameterValue getValue(Selector selector) throws ParameterException {
        return adaptValueReceived(parameterGroup.getValue(selector));
    }

    @Override
    public void getValue(Selector selector, ParameterValueListener listener) {
        parameterGroup.getValue(selector, new AdaptingListener(listener));
    }

    /**
     * Subscribes to the group; each snapshot is adapted into one value of this parameter. In pull
     * mode <code>peekValue</code> adapts the group's peeked values.
     */
    @Override
    public SubscriptionHandle createSubscription(Selector selector, ParameterValueListener listener) {
        GroupSubscriptionHandle groupHandle = parameterGroup.createSubscription(selector, new AdaptingListener(listener));
        return new GroupSubscriptionHandleAdapter(groupHandle, listener);
    }

    @Override
    public final void setValue(Selector selector, ParameterValue value) throws ParameterException {
        setValueImpl(selector, value);
    }

    @Override
    public final void setValue(Selector selector, ParameterValue value, ParameterValueListener listener) {
        setValueImpl(selector, value, listener);
    }

    @Override
    public final void prepareValue(Selector selector, ParameterValue value, CompositeTransaction transaction) {
        prepareValueImpl(selector, value, transaction);
    }

    /**
     * Refuses the write; a subclass that writes the group overrides it.
     *
     * @throws ParameterException if the value cannot be set
     */
    protected void setValueImpl(Selector selector, ParameterValue value) throws ParameterException {
        throw new ParameterRuntimeException(OPERATION_NOT_SUPPORTED);
    }

    /**
     * Refuses the write; a subclass that writes the group overrides it.
     */
    protected void setValueImpl(Selector selector, ParameterValue value, ParameterValueListener listener) {
        throw new ParameterRuntimeException(OPERATION_NOT_SUPPORTED);
    }

    /**
     * Refuses the write; a subclass that writes the group overrides it.
     */
    protected void prepareValueImpl(Selector selector, ParameterValue value, CompositeTransaction transaction) {
        throw new ParameterRuntimeException(OPERATION_NOT_SUPPORTED);
    }

    @Override
    public String toString() {
        return parameterName + " view of the group " + parameterGroup.getName();
    }

    private AcquiredParameterValue adaptValueReceived(FailSafeParameterValue[] values) throws ParameterException {
        if (valueReceivedAdapter == null) {
            throw new ParameterException("No adapter for the values of the group " + parameterGroup.getName() + " read by " + parameterName);
        }
        return valueReceivedAdapter.adaptValueReceived(values);
    }

    /**
     * Adapts the group's values and reports them, or the adapter's failure, under this
     * parameter's name.
     */
    private final class AdaptingListener implements FailSafeParameterValueListener {
        private final ParameterValueListener listener;

        private AdaptingListener(ParameterValueListener listener) {
            this.listener = listener;
        }

        @Override
        public void valueReceived(FailSafeParameterValue[] values) {
            AcquiredParameterValue value;
            try {
                value = adaptValueReceived(values);
            } catch (ParameterException e) {
                listener.exceptionOccured(parameterName, e.getMessage(), e);
                return;
            }
            listener.valueReceived(parameterName, value);
        }
    }

    /**
     * The group subscription seen as the subscription of this parameter.
     */
    private final class GroupSubscriptionHandleAdapter implements SubscriptionHandle {
        private final GroupSubscriptionHandle groupHandle;

        private final ParameterValueListener listener;

        private GroupSubscriptionHandleAdapter(GroupSubscriptionHandle groupHandle, ParameterValueListener listener) {
            this.groupHandle = groupHandle;
            this.listener = listener;
        }

        @Override
        public ImmutableParameter getParameter() {
            return GroupBasedViewParameter.this;
        }

        @Override
        public Selector getSelector() {
            return groupHandle.getSelector();
        }

        @Override
        public ParameterValueListener getListener() {
            return listener;
        }

        @Override
        public void startMonitoring() throws ParameterException {
            groupHandle.startMonitoring();
        }

        @Override
        public void stopMonitoring() {
            groupHandle.stopMonitoring();
        }

        @Override
        public boolean isMonitoring() {
            return groupHandle.isMonitoring();
        }

        /**
         * @return the adapted group values of the cycle, or <code>null</code> if the group has
         *         none
         */
        @Override
        public AcquiredParameterValue peekValue(long cycleStamp) throws ParameterException {
            FailSafeParameterValue[] values = groupHandle.peekValues(cycleStamp);
            if (values == null) {
                return null;
            }
            return adaptValueReceived(values);
        }

        @Override
        public void setDataDeliveryMode(int dataDeliveryMode) {
            groupHandle.setDataDeliveryMode(dataDeliveryMode);
        }

        @Override
        public int getDataDeliveryMode() {
            return groupHandle.getDataDeliveryMode();
        }
    }
}
