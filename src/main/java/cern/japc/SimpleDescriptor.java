package cern.japc;

/**
 * Describes a simple value: its value type, unit, limits, format and, for bit patterns and
 * enumerations, their items.
 */
public interface SimpleDescriptor extends ValueDescriptor {
    /**
     * @return the value type
     */
    ValueType getValueType();

    /**
     * @return the unit of the value
     */
    String getUnit();

    /**
     * @return the title of the value
     */
    String getTitle();

    /**
     * @return the description of the value
     */
    String getDescription();

    /**
     * @return the minimum value
     */
    double getMinValue();

    /**
     * @return the maximum value
     */
    double getMaxValue();

    /**
     * @return <code>true</code> iff the value can be used as a filter
     */
    boolean isFilterable();

    /**
     * @return the number of elements of an array value
     */
    int getLength();

    /**
     * @return the pattern to format the value with
     */
    String getFormatPattern();

    /**
     * @return <code>true</code> iff the value may be saved
     */
    boolean isSaveable();

    /**
     * @return <code>true</code> iff the value takes discrete values
     */
    boolean isDiscrete();

    /**
     * @return the bit pattern of the value, or <code>null</code>
     */
    BitPattern getBitPattern();

    /**
     * @param name name of the characteristic
     * @return the value of the named extra characteristic, or <code>null</code>
     */
    String getExtraCharacteristic(String name);

    /**
     * @return the enumeration of an ENUM or ENUM_SET value, or <code>null</code>
     */
    EnumType getEnumType();
}
