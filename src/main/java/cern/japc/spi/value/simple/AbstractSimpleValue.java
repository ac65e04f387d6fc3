package cern.japc.spi.value.simple;

import cern.japc.EnumItem;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SimpleValueStatus;
import cern.japc.Type;
import cern.japc.ValueStatus;
import cern.japc.ValueType;
import cern.japc.spi.value.SimpleParameterValueImpl;
import cern.japc.spi.value.core.ParameterValueImpl;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Base of the simple values. The value is held in the Java form of its value type: a boxed number
 * or a <code>String</code> for a scalar, a primitive (or <code>String</code>) array for a 1-D
 * array, an array of such arrays for a 2-D array, an {@link EnumItem} for ENUM and a
 * <code>Set</code> of them for ENUM_SET. A new value holds zero, "", an empty array or set, or no
 * enumeration item.
 * <p>
 * Every getter reads the value in the type it names, with these conversion rules:
 * <ul>
 * <li>a number is read as another number type by Java's casts (getInt() of 3.7 is 3, getByte()
 * of 300 is 44), and as a boolean by being non-zero;</li>
 * <li>a string is read as the number it spells (an integral or a decimal number), and as a
 * boolean as "true"/"false" or a non-zero number;</li>
 * <li>an enumeration item is read as its string, never as a number;</li>
 * <li>a scalar getter on an array reads element 0 (2-D arrays row after row); an array getter on
 * a scalar gives a one-element array, and on a 2-D array all elements row after row;</li>
 * <li>{@link #getString()} gives a scalar as its string, and an array or set as the strings of
 * its elements in brackets, e.g. "[1, 2, 3]".</li>
 * </ul>
 * A value that cannot be read in the asked type gives an {@link IllegalArgumentException}.
 */
public abstract class AbstractSimpleValue extends ParameterValueImpl implements SimpleParameterValue
{
    private static final long serialVersionUID = 1L;

    private static final SimpleValueStatus DEFAULT_STATUS = new SimpleValueStatus(ValueStatus.NONE, null);

    private ValueType valueType;

    /**
     * The value in the Java form of its value type. Never changed in place (a setter puts a new
     * object here), so clones may share it.
     */
    private Object data;

    private SimpleValueStatus valueStatus = DEFAULT_STATUS;

    /**
     * @param valueType the value type, UNDEFINED (or <code>null</code>) to take it from the first
     * value set
     */
    protected AbstractSimpleValue(ValueType valueType)
    {
        super(Type.SIMPLE);
        this.valueType = valueType == null ? ValueType.UNDEFINED : valueType;
        this.data = initialData(this.valueType);
    }

    /**
     * @param valueType the value type
     * @return a new mutable value of the given type, holding the type's initial value
     */
    public static AbstractSimpleValue newSimpleValue(ValueType valueType)
    {
        return new SimpleParameterValueImpl(valueType);
    }

    /**
     * Gives this value its descriptor, which supplies the unit and the range.
     * 
     * @param descriptor the descriptor of this value
     */
    public void initializeWithDescriptor(SimpleDescriptor descriptor)
    {
        setDescriptor(descriptor);
    }

    /**
     * Sets the value. It is converted to this value's type by the rules of the getters; a value of
     * type UNDEFINED takes the type of the given Java object (e.g. <code>int[]</code> gives
     * INT_ARRAY).
     * 
     * @param value the new value
     * @throws IllegalArgumentException if this value is immutable, or the given value is
     * <code>null</code> or cannot be converted
     */
    public void setValue(Object value)
    {
        checkMutable();
        if (value == null)
        {
            throw new IllegalArgumentException("A value mustn't be null");
        }
        ValueType newType = valueType == ValueType.UNDEFINED ? valueTypeOf(value) : valueType;
        this.data = convert(value, newType);
        this.valueType = newType;
    }

    @Override
    public ValueType getValueType()
    {
        return valueType;
    }

    @Override
    public int getLength()
    {
        if (valueType == ValueType.UNDEFINED)
        {
            return 0;
        }
        return valueType.isScalar() ? 1 : elementsOf(data).length;
    }

    @Override
    public String getString()
    {
        if (valueType.isScalar() && valueType != ValueType.ENUM_SET)
        {
            return data == null ? null : text(data);
        }
        return "[" + String.join(", ", getStrings()) + "]";
    }

    @Override
    public String[] getStrings()
    {
        return (String[]) convert(data, ValueType.STRING_ARRAY);
    }

    @Override
    public byte getByte()
    {
        return (Byte) convert(data, ValueType.BYTE);
    }

    @Override
    public byte[] getBytes()
    {
        return (byte[]) convert(data, ValueType.BYTE_ARRAY);
    }

    @Override
    public short getShort()
    {
        return (Short) convert(data, ValueType.SHORT);
    }

    @Override
    public short[] getShorts()
    {
        return (short[]) convert(data, ValueType.SHORT_ARRAY);
    }

    @Override
    public int getInt()
    {
        return (Integer) convert(data, ValueType.INT);
    }

    @Override
    public int[] getInts()
    {
        return (int[]) convert(data, ValueType.INT_ARRAY);
    }

    @Override
    public long getLong()
    {
        return (Long) convert(data, ValueType.LONG);
    }

    @Override
    public long[] getLongs()
    {
        return (long[]) convert(data, ValueType.LONG_ARRAY);
    }

    @Override
    public float getFloat()
    {
        return (Float) convert(data, ValueType.FLOAT);
    }

    @Override
    public float[] getFloats()
    {
        return (float[]) convert(data, ValueType.FLOAT_ARRAY);
    }

    @Override
    public double getDouble()
    {
        return (Double) convert(data, ValueType.DOUBLE);
    }

    @Override
    public double[] getDoubles()
    {
        return (double[]) convert(data, ValueType.DOUBLE_ARRAY);
    }

    @Override
    public boolean getBoolean()
    {
        Object element = firstElement(elementsOf(data), "a boolean");
        if (element instanceof String
                && ("true".equalsIgnoreCase((String) element) || "false".equalsIgnoreCase((String) element)))
        {
            return Boolean.parseBoolean((String) element);
        }
        return number(element).doubleValue() != 0;
    }

    /**
     * @return a copy of the value in the Java form of its type, <code>null</code> if there is none
     */
    @Override
    public Object getObject()
    {
        if (data == null || (valueType.isScalar() && valueType != ValueType.ENUM_SET))
        {
            return data;
        }
        return convert(data, valueType);
    }

    /**
     * @return the unit from the descriptor, "" without one
     */
    @Override
    public String getUnit()
    {
        SimpleDescriptor descriptor = getSimpleDescriptor();
        return descriptor == null ? "" : descriptor.getUnit();
    }

    /**
     * @return the minimum from the descriptor, NaN without one
     */
    @Override
    public double getMinValue()
    {
        SimpleDescriptor descriptor = getSimpleDescriptor();
        return descriptor == null ? Double.NaN : descriptor.getMinValue();
    }

    /**
     * @return the maximum from the descriptor, NaN without one
     */
    @Override
    public double getMaxValue()
    {
        SimpleDescriptor descriptor = getSimpleDescriptor();
        return descriptor == null ? Double.NaN : descriptor.getMaxValue();
    }

    /**
     * @return the status, NONE with no control status until one is set
     */
    @Override
    public SimpleValueStatus getValueStatus()
    {
        return valueStatus;
    }

    @Override
    public void setValueStatus(SimpleValueStatus status)
    {
        checkMutable();
        if (status == null)
        {
            throw new IllegalArgumentException("A value status mustn't be null");
        }
        this.valueStatus = status;
    }

    /**
     * Two simple values are equal when they have the same value type and equal values; the
     * status, the descriptor and the mutability are not compared.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof AbstractSimpleValue)) return false;
        AbstractSimpleValue other = (AbstractSimpleValue) o;
        return valueType == other.valueType && Objects.deepEquals(data, other.data);
    }

    @Override
    public int hashCode()
    {
        return valueType.hashCode() * 31 + Arrays.deepHashCode(new Object[] { data });
    }

    @Override
    public String toString()
    {
        return getString();
    }

    private SimpleDescriptor getSimpleDescriptor()
    {
        return getDescriptor() instanceof SimpleDescriptor ? (SimpleDescriptor) getDescriptor() : null;
    }

    // ===============================================================================
    // conversions

    /**
     * @return the Java class holding a value of the given type, <code>null</code> for UNDEFINED
     */
    private static Class<?> javaClass(ValueType type)
    {
        switch (type)
        {
            case BYTE: return Byte.class;
            case SHORT: return Short.class;
            case INT: return Integer.class;
            case LONG: return Long.class;
            case FLOAT: return Float.class;
            case DOUBLE: return Double.class;
            case STRING: return String.class;
            case ENUM: return EnumItem.class;
            case ENUM_SET: return Set.class;
            case BYTE_ARRAY: return byte[].class;
            case SHORT_ARRAY: return short[].class;
            case INT_ARRAY: return int[].class;
            case LONG_ARRAY: return long[].class;
            case FLOAT_ARRAY: return float[].class;
            case DOUBLE_ARRAY: return double[].class;
            case STRING_ARRAY: return String[].class;
            case FLOAT_ARRAY_2D: return float[][].class;
            case DOUBLE_ARRAY_2D: return double[][].class;
            default: return null;
        }
    }

    private static ValueType valueTypeOf(Object value)
    {
        for (ValueType type : ValueType.values())
        {
            Class<?> javaClass = javaClass(type);
            if (javaClass != null && javaClass.isInstance(value))
            {
                return type;
            }
        }
        throw new IllegalArgumentException("No value type holds a " + value.getClass().getName());
    }

    private static Object initialData(ValueType type)
    {
        switch (type)
        {
            case UNDEFINED:
            case ENUM:
                return null;
            case ENUM_SET:
                return Collections.emptySet();
            case STRING:
                return "";
            default:
                return type.isScalar() ? convertElement(0L, type)
                        : Array.newInstance(javaClass(type).getComponentType(), 0);
        }
    }

    /**
     * Converts a value (in the Java form of any value type) to the Java form of the given type.
     * Arrays and sets come back as new objects.
     */
    private static Object convert(Object source, ValueType target)
    {
        Object[] elements = elementsOf(source);
        if (target == ValueType.ENUM_SET)
        {
            Set<EnumItem> items = new LinkedHashSet<EnumItem>();
            for (Object element : elements)
            {
                items.add((EnumItem) convertElement(element, ValueType.ENUM));
            }
            return Collections.unmodifiableSet(items);
        }
        if (target.isScalar())
        {
            return convertElement(firstElement(elements, String.valueOf(target)), target);
        }
        if (target.isArray2d() && source != null && source.getClass().isArray()
                && source.getClass().getComponentType().isArray())
        {
            // keep the rows of a 2-D source
            ValueType rowType = target == ValueType.FLOAT_ARRAY_2D ? ValueType.FLOAT_ARRAY : ValueType.DOUBLE_ARRAY;
            int rows = Array.getLength(source);
            Object result = Array.newInstance(javaClass(rowType), rows);
            for (int i = 0; i < rows; i++)
            {
                Array.set(result, i, convert(Array.get(source, i), rowType));
            }
            return result;
        }
        Object array = Array.newInstance(javaClass(target.getComponentType()) == String.class ? String.class
                : primitiveClass(target.getComponentType()), elements.length);
        for (int i = 0; i < elements.length; i++)
        {
            Array.set(array, i, convertElement(elements[i], target.getComponentType()));
        }
        if (target.isArray2d())
        {
            // anything else makes a single row
            Object result = Array.newInstance(array.getClass(), 1);
            Array.set(result, 0, array);
            return result;
        }
        return array;
    }

    private static Class<?> primitiveClass(ValueType numberType)
    {
        switch (numberType)
        {
            case BYTE: return byte.class;
            case SHORT: return short.class;
            case INT: return int.class;
            case LONG: return long.class;
            case FLOAT: return float.class;
            case DOUBLE: return double.class;
            default: throw new IllegalArgumentException("No array of " + numberType);
        }
    }

    /**
     * @return the elements of a value: itself for a scalar, the items of a set, the elements of an
     * array (2-D arrays row after row); none for <code>null</code>
     */
    private static Object[] elementsOf(Object source)
    {
        if (source == null)
        {
            return new Object[0];
        }
        if (source instanceof Set)
        {
            return ((Set<?>) source).toArray();
        }
        if (!source.getClass().isArray())
        {
            return new Object[] { source };
        }
        List<Object> elements = new ArrayList<Object>();
        for (int i = 0; i < Array.getLength(source); i++)
        {
            Object element = Array.get(source, i);
            if (element != null && element.getClass().isArray())
            {
                elements.addAll(Arrays.asList(elementsOf(element)));
            }
            else
            {
                elements.add(element);
            }
        }
        return elements.toArray();
    }

    private static Object firstElement(Object[] elements, String target)
    {
        if (elements.length == 0)
        {
            throw new IllegalArgumentException("An empty value cannot be read as " + target);
        }
        return elements[0];
    }

    /**
     * Converts one element to a scalar type.
     */
    private static Object convertElement(Object element, ValueType scalarType)
    {
        switch (scalarType)
        {
            case BYTE: return number(element).byteValue();
            case SHORT: return number(element).shortValue();
            case INT: return number(element).intValue();
            case LONG: return number(element).longValue();
            case FLOAT: return number(element).floatValue();
            case DOUBLE: return number(element).doubleValue();
            case STRING: return text(element);
            case ENUM:
                if (element instanceof EnumItem)
                {
                    return element;
                }
                throw new IllegalArgumentException("A " + describe(element) + " cannot be read as an enumeration item");
            default:
                throw new IllegalArgumentException("A value cannot be read as " + scalarType);
        }
    }

    private static Number number(Object element)
    {
        if (element instanceof Number)
        {
            return (Number) element;
        }
        if (element instanceof String)
        {
            String s = ((String) element).trim();
            try
            {
                return Long.valueOf(s);
            }
            catch (NumberFormatException e)
            {
                // NumberFormatException is an IllegalArgumentException
                return Double.valueOf(s);
            }
        }
        throw new IllegalArgumentException("A " + describe(element) + " cannot be read as a number");
    }

    private static String text(Object element)
    {
        return element instanceof EnumItem ? ((EnumItem) element).getString() : String.valueOf(element);
    }

    private static String describe(Object element)
    {
        return element == null ? "missing element" : element.getClass().getSimpleName() + " (" + text(element) + ")";
    }
}
