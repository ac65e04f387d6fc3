package cern.japc.factory;

import cern.japc.EnumItem;
import cern.japc.MapParameterValue;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;
import cern.japc.spi.value.MapParameterValueImpl;
import cern.japc.spi.value.SimpleParameterValueImpl;

import java.util.Set;

/**
 * Makes parameter values: a simple value of the value type matching each Java type, and map
 * values. Arrays are copied, so later changes to the given array do not reach the value. The
 * values made are mutable.
 */
public final class ParameterValueFactory
{
    private ParameterValueFactory()
    {
        // static methods only
    }

    /**
     * @param value a byte
     * @return a new BYTE value holding it
     */
    public static SimpleParameterValue newParameterValue(byte value)
    {
        return newSimpleValue(ValueType.BYTE, value);
    }

    /**
     * @param value a short
     * @return a new SHORT value holding it
     */
    public static SimpleParameterValue newParameterValue(short value)
    {
        return newSimpleValue(ValueType.SHORT, value);
    }

    /**
     * @param value an int
     * @return a new INT value holding it
     */
    public static SimpleParameterValue newParameterValue(int value)
    {
        return newSimpleValue(ValueType.INT, value);
    }

    /**
     * @param value a long
     * @return a new LONG value holding it
     */
    public static SimpleParameterValue newParameterValue(long value)
    {
        return newSimpleValue(ValueType.LONG, value);
    }

    /**
     * @param value a float
     * @return a new FLOAT value holding it
     */
    public static SimpleParameterValue newParameterValue(float value)
    {
        return newSimpleValue(ValueType.FLOAT, value);
    }

    /**
     * @param value a double
     * @return a new DOUBLE value holding it
     */
    public static SimpleParameterValue newParameterValue(double value)
    {
        return newSimpleValue(ValueType.DOUBLE, value);
    }

    /**
     * @param value a string
     * @return a new STRING value holding it
     */
    public static SimpleParameterValue newParameterValue(String value)
    {
        return newSimpleValue(ValueType.STRING, value);
    }

    /**
     * @param value an enumeration item
     * @return a new ENUM value holding it
     */
    public static SimpleParameterValue newParameterValue(EnumItem value)
    {
        return newSimpleValue(ValueType.ENUM, value);
    }

    /**
     * @param value a set of enumeration items
     * @return a new ENUM_SET value holding it
     */
    public static SimpleParameterValue newParameterValue(Set<EnumItem> value)
    {
        return newSimpleValue(ValueType.ENUM_SET, value);
    }

    /**
     * @param value bytes
     * @return a new BYTE_ARRAY value holding it
     */
    public static SimpleParameterValue newParameterValue(byte[] value)
    {
        return newSimpleValue(ValueType.BYTE_ARRAY, value);
    }

    /**
     * @param value shorts
     * @return a new SHORT_ARRAY value holding it
     */
    public static SimpleParameterValue newParameterValue(short[] value)
    {
        return newSimpleValue(ValueType.SHORT_ARRAY, value);
    }

    /**
     * @param value ints
     * @return a new INT_ARRAY value holding it
     */
    public static SimpleParameterValue newParameterValue(int[] value)
    {
        return newSimpleValue(ValueType.INT_ARRAY, value);
    }

    /**
     * @param value longs
     * @return a new LONG_ARRAY value holding it
     */
    public static SimpleParameterValue newParameterValue(long[] value)
    {
        return newSimpleValue(ValueType.LONG_ARRAY, value);
    }

    /**
     * @param value floats
     * @return a new FLOAT_ARRAY value holding it
     */
    public static SimpleParameterValue newParameterValue(float[] value)
    {
        return newSimpleValue(ValueType.FLOAT_ARRAY, value);
    }

    /**
     * @param value doubles
     * @return a new DOUBLE_ARRAY value holding it
     */
    public static SimpleParameterValue newParameterValue(double[] value)
    {
        return newSimpleValue(ValueType.DOUBLE_ARRAY, value);
    }

    /**
     * @param value strings
     * @return a new STRING_ARRAY value holding it
     */
    public static SimpleParameterValue newParameterValue(String[] value)
    {
        return newSimpleValue(ValueType.STRING_ARRAY, value);
    }

    /**
     * @param value a 2-D array of floats (rows)
     * @return a new FLOAT_ARRAY_2D value holding it
     */
    public static SimpleParameterValue newParameterValue(float[][] value)
    {
        return newSimpleValue(ValueType.FLOAT_ARRAY_2D, value);
    }

    /**
     * @param value a 2-D array of doubles (rows)
     * @return a new DOUBLE_ARRAY_2D value holding it
     */
    public static SimpleParameterValue newParameterValue(double[][] value)
    {
        return newSimpleValue(ValueType.DOUBLE_ARRAY_2D, value);
    }

    /**
     * @param names names of the fields
     * @param values values of the fields, in the order of the names (the values themselves are
     * held, not copies)
     * @return a new map value holding the fields
     * @throws IllegalArgumentException if names or values is <code>null</code>
     */
    public static MapParameterValue newParameterValue(String[] names, SimpleParameterValue[] values)
    {
        return new MapParameterValueImpl(names, values);
    }

    private static SimpleParameterValue newSimpleValue(ValueType valueType, Object value)
    {
        SimpleParameterValueImpl simpleValue = new SimpleParameterValueImpl(valueType);
        simpleValue.setValue(value);
        return simpleValue;
    }
}
