package cern.japc;

import java.io.Serializable;

/**
 * Describes a value.
 *
 * @see cern.japc.SimpleDescriptor
 * @see cern.japc.MapDescriptor
 */
public interface ValueDescriptor extends Serializable {
    /**
     * @return the type of the value
     */
    Type getType();

    /**
     * @return <code>true</code> iff the value never changes
     */
    boolean isConstant();
}
