package cern.japc;

/**
 * A value of one value type: a scalar, an array or a 2-D array, a string, an enumeration item or
 * set.
 * <p>
 * Each getter reads the value in the type it names, converting where it can.
 */
public interface SimpleParameterValue extends ParameterValue, Cloneable {
    /**
     * @return a copy of the value
     */
    Object clone();

    /**
     * @return the value type
     */
    ValueType getValueType();

    /**
     * @return the number of elements (1 for a scalar)
     */
    int getLength();

    /**
     * @return the value as strings
     */
    String[] getStrings();

    /**
     * @return the value as a byte
     */
    byte getByte();

    /**
     * @return the value as bytes
     */
    byte[] getBytes();

    /**
     * @return the value as a short
     */
    short getShort();

    /**
     * @return the value as shorts
     */
    short[] getShorts();

    /**
     * @return the value as an int
     */
    int getInt();

    /**
     * @return the value as ints
     */
    int[] getInts();

    /**
     * @return the value as a long
     */
    long getLong();

    /**
     * @return the value as longs
     */
    long[] getLongs();

    /**
     * @return the value as a float
     */
    float getFloat();

    /**
     * @return the value as floats
     */
    float[] getFloats();

    /**
     * @return the value as a double
     */
    double getDouble();

    /**
     * @return the value as doubles
     */
    double[] getDoubles();

    /**
     * @return the value as a boolean
     */
    boolean getBoolean();

    /**
     * @return the value as an object: a boxed scalar, an array or an enumeration item or set
     */
    Object getObject();

    /**
     * @return the unit of the value, from its descriptor
     */
    String getUnit();

    /**
     * @return the minimum of the value, from its descriptor
     */
    double getMinValue();

    /**
     * @return the maximum of the value, from its descriptor
     */
    double getMaxValue();

    /**
     * @return the status of the value
     */
    SimpleValueStatus getValueStatus();

    /**
     * @param status the new status of the value
     * @throws IllegalArgumentException if the value is immutable
     */
    void setValueStatus(SimpleValueStatus status);
}
