package cern.japc;

/**
 * The type of a simple value. A scalar type is its own component type; an array type's
 * component type is the scalar type of its elements.
 */
public enum ValueType {
    /** Not known. */
    UNDEFINED(null, 0),
    /** A byte. */
    BYTE(null, 0),
    /** A short. */
    SHORT(null, 0),
    /** An int. */
    INT(null, 0),
    /** A long. */
    LONG(null, 0),
    /** A float. */
    FLOAT(null, 0),
    /** A double. */
    DOUBLE(null, 0),
    /** A string. */
    STRING(null, 0),
    /** An item of an enumeration. */
    ENUM(null, 0),
    /** A set of items of an enumeration. */
    ENUM_SET(null, 0),
    /** An array of bytes. */
    BYTE_ARRAY(BYTE, 1),
    /** An array of shorts. */
    SHORT_ARRAY(SHORT, 1),
    /** An array of ints. */
    INT_ARRAY(INT, 1),
    /** An array of longs. */
    LONG_ARRAY(LONG, 1),
    /** An array of floats. */
    FLOAT_ARRAY(FLOAT, 1),
    /** An array of doubles. */
    DOUBLE_ARRAY(DOUBLE, 1),
    /** An array of strings. */
    STRING_ARRAY(STRING, 1),
    /** A 2-D array of floats. */
    FLOAT_ARRAY_2D(FLOAT, 2),
    /** A 2-D array of doubles. */
    DOUBLE_ARRAY_2D(DOUBLE, 2);

    private final ValueType componentType;

    private final int dimensions;

    private ValueType(ValueType componentType, int dimensions) {
        this.componentType = componentType == null ? this : componentType;
        this.dimensions = dimensions;
    }

    /**
     * @return <code>true</code> iff this is a one-dimensional array type
     */
    public boolean isArray() {
        return dimensions == 1;
    }

    /**
     * @return <code>true</code> iff this is a two-dimensional array type
     */
    public boolean isArray2d() {
        return dimensions == 2;
    }

    /**
     * @return <code>true</code> iff this is a scalar type
     */
    public boolean isScalar() {
        return dimensions == 0;
    }

    /**
     * @return the type of the elements of an array type, or this type for a scalar
     */
    public ValueType getComponentType() {
        return componentType;
    }
}
