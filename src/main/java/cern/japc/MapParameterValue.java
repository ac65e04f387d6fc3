package cern.japc;

/**
 * A value made of named fields, each field holding a {@link SimpleParameterValue}.
 * <p>
 * The typed getters read the named field; a <code>null</code> or empty name stands for the
 * only field of a map that holds one field.
 */
public interface MapParameterValue extends ParameterValue {
    /**
     * @return the names of the fields
     */
    String[] getNames();

    /**
     * @param name name of the field
     * @return the value of the field, or <code>null</code> if there is no such field
     */
    SimpleParameterValue get(String name);

    /**
     * @param name name of the field
     * @return the field's value as strings
     */
    String[] getStrings(String name);

    /**
     * @param name name of the field
     * @return the field's value as a string
     */
    String getString(String name);

    /**
     * @param name name of the field
     * @param index index of the element
     * @return the element of the field's array value at the index, as a string
     */
    String getString(String name, int index);

    /**
     * @param name name of the field
     * @return the field's value as an int
     */
    int getInt(String name);

    /**
     * @param name name of the field
     * @return the field's value as a long
     */
    long getLong(String name);

    /**
     * @param name name of the field
     * @return the field's value as longs
     */
    long[] getLongs(String name);

    /**
     * @param name name of the field
     * @return the field's value as a double
     */
    double getDouble(String name);

    /**
     * @param name name of the field
     * @return the field's value as a float
     */
    float getFloat(String name);

    /**
     * @param name name of the field
     * @return the field's value as a boolean
     */
    boolean getBoolean(String name);

    /**
     * @param name name of the field
     * @return the unit of the field
     */
    String getUnit(String name);

    /**
     * @param name name of the field
     * @return the minimum value of the field
     */
    double getMinValue(String name);

    /**
     * @param name name of the field
     * @return the maximum value of the field
     */
    double getMaxValue(String name);

    /**
     * @param name name of the field
     * @return the field's value as an object (a boxed scalar or an array)
     */
    Object getObject(String name);

    /**
     * @param name name of the field
     * @return the number of elements of the field's value (1 for a scalar)
     */
    int getLength(String name);
}
