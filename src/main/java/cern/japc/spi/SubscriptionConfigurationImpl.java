package cern.japc.spi;

import cern.japc.Selector;

/**
 * The configuration of a subscription: its selector and its data delivery mode (10 push, 20
 * pull). Subclasses hear of a mode change through {@link #notifyDataDeliveryModeChange(int)}.
 */
public class SubscriptionConfigurationImpl {
    
    /** The push delivery mode, the default. */
    private static final int PUSH_MODE = 10;
    
    private final Selector selector;
    
    private volatile int dataDeliveryMode;
    
    /**
     * A configuration in push mode.
     * 
     * @param selector the selector of the subscription
     */
    public SubscriptionConfigurationImpl(Selector selector) {
        this(selector, PUSH_MODE);
    }
    
    /**
     * Does not call {@link #notifyDataDeliveryModeChange(int)}: a subclass does so once it is
     * ready.
     * 
     * @param selector the selector of the subscription
     * @param dataDeliveryMode the initial data delivery mode
     */
    public SubscriptionConfigurationImpl(Selector selector, int dataDeliveryMode) {
        this.selector = selector;
        this.dataDeliveryMode = dataDeliveryMode;
    }
    
    public Selector getSelector() {
        return selector;
    }
    
    public int getDataDeliveryMode() {
        return dataDeliveryMode;
    }
    
    /**
     * Changes the mode; setting the current mode again changes nothing and notifies nothing.
     */
    public synchronized void setDataDeliveryMode(int dataDeliveryMode) {
        if (this.dataDeliveryMode == dataDeliveryMode) {
            return;
        }
        this.dataDeliveryMode = dataDeliveryMode;
        notifyDataDeliveryModeChange(dataDeliveryMode);
    }
    
    /**
     * Called after the mode changed. Does nothing here.
     * 
     * @param dataDeliveryMode the new mode
     */
    protected void notifyDataDeliveryModeChange(int dataDeliveryMode) {
    }
}
