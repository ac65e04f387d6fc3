package cern.japc;

import java.io.Serializable;

/**
 * The control part of a {@link SimpleValueStatus}: a named state of the control of a value.
 */
public final class SimpleValueControlStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;

    /**
     * @param name name of the control status
     */
    public SimpleValueControlStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
