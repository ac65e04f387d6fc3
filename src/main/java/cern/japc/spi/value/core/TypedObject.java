package cern.japc.spi.value.core;

import cern.japc.Type;

import java.io.Serializable;

/**
 * Base of the objects that have a {@link Type}: descriptors of parameters and values.
 */
public abstract class TypedObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Type type;

    /**
     * @param type the type of the object
     */
    protected TypedObject(Type type) {
        this.type = type;
    }

    /**
     * @return the type of the object
     */
    public Type getType() {
        return type;
    }
}
