package cern.japc;

/**
 * This type of value is a parameter value that can contain some object.
 *
 * @see cern.japc.ParameterValue
 * @see cern.japc.Parameter
 */
public interface ObjectParameterValue extends ParameterValue {
    /**
     *
     * @return the contained object
     */
    Object getValue();

    /**
     * Set the value of this parameter value
     * @param value new value
     *
     * @see cern.japc.ParameterValue#makeImmutable()
     * @throws java.lang.IllegalArgumentException if the method is called
     * after having called makeImmutable on this ParameterValue,
     * or if the value is of incompatible type
     */
    void setValue(Object value);

    /**
     * Narrows the return type, so callers get an ObjectParameterValue back without a cast.
     */
    @Override
    ObjectParameterValue makeMutable();
}
