package cern.japc;

import java.io.Serializable;

/**
 * A value of a parameter.
 *
 * @see cern.japc.SimpleParameterValue
 * @see cern.japc.MapParameterValue
 */
public interface ParameterValue extends Serializable {
    /**
     * @return the type of the value
     */
    Type getType();

    /**
     * @return the value as a string
     */
    String getString();

    /**
     * @return <code>true</code> iff the value may be changed
     */
    boolean isMutable();

    /**
     * Makes the value immutable: any later change is refused with an
     * {@link IllegalArgumentException}.
     */
    void makeImmutable();

    /**
     * @return a mutable copy of the value
     */
    ParameterValue makeMutable();
}
