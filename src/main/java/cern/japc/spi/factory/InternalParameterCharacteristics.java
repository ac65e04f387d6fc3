package cern.japc.spi.factory;

/**
 * What kind of parameter a caller asks a factory for, and what the factory is creating at the
 * moment (a composite's components, a reliable parameter's underlying parameter).
 */
public class InternalParameterCharacteristics {
    private final boolean reliableParameter;

    private final boolean wildcardSubscriptionParameter;

    private int creatingCompositeParameter;

    private int creatingReliableParameter;

    /**
     * @param reliableParameter <code>true</code> to ask for a reliable parameter
     * @param wildcardSubscriptionParameter <code>true</code> to ask for a parameter whose
     * subscriptions take wildcard selectors
     */
    public InternalParameterCharacteristics(boolean reliableParameter, boolean wildcardSubscriptionParameter) {
        this.reliableParameter = reliableParameter;
        this.wildcardSubscriptionParameter = wildcardSubscriptionParameter;
    }

    /**
     * @return <code>true</code> iff a reliable parameter is asked for
     */
    public boolean isReliableParameter() {
        return reliableParameter;
    }

    /**
     * @return <code>true</code> iff a wildcard-subscription parameter is asked for
     */
    public boolean isWildcardSubscriptionParameter() {
        return wildcardSubscriptionParameter;
    }

    /**
     * Marks the start of the creation of a composite parameter's components.
     */
    public void increaseCreatingCompositeParameter() {
        creatingCompositeParameter++;
    }

    /**
     * Marks the end of the creation of a composite parameter's components.
     */
    public void decreaseCreatingCompositeParameter() {
        creatingCompositeParameter--;
    }

    /**
     * @return <code>true</code> iff a composite parameter's components are being created
     */
    public boolean isCreatingCompositeParameter() {
        return creatingCompositeParameter > 0;
    }

    /**
     * Marks the start of the creation of a reliable parameter's underlying parameter.
     */
    public void increaseCreatingReliableParameter() {
        creatingReliableParameter++;
    }

    /**
     * Marks the end of the creation of a reliable parameter's underlying parameter.
     */
    public void decreaseCreatingReliableParameter() {
        creatingReliableParameter--;
    }

    /**
     * @return <code>true</code> iff a reliable parameter's underlying parameter is being created
     */
    public boolean isCreatingReliableParameter() {
        return creatingReliableParameter > 0;
    }
}
