package cern.japc;

import java.io.Serializable;

/**
 * The status of a simple value: its acquisition status and its control status. Immutable.
 */
public final class SimpleValueStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ValueStatus aqnStatus;

    private final SimpleValueControlStatus controlStatus;

    /**
     * @param aqnStatus the acquisition status
     * @param controlStatus the control status
     */
    public SimpleValueStatus(ValueStatus aqnStatus, SimpleValueControlStatus controlStatus) {
        this.aqnStatus = aqnStatus;
        this.controlStatus = controlStatus;
    }

    /**
     * @return the acquisition status
     */
    public ValueStatus getAqnStatus() {
        return aqnStatus;
    }

    /**
     * @return the control status
     */
    public SimpleValueControlStatus getControlStatus() {
        return controlStatus;
    }

    @Override
    public String toString() {
        return aqnStatus + "/" + controlStatus;
    }
}
