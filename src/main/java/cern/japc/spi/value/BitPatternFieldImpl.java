package cern.japc.spi.value;

import cern.japc.ValueStatus;

/**
 * A basic implementation of the <code>BitPatternField</code> interface
 * 
 */
public class BitPatternFieldImpl implements BitPatternField
{
    private static final long serialVersionUID = 8069824483952170039L;

    /**
     * The field's bit width comes from the mask, not from a separate length, so this stays fixed
     * at the width of a long.
     */
    private static final int BIT_LENGTH = 64;

    private final String name;
    private final String[] fieldItems;
    private final long[] values;
    private int fieldFirstBitPosition;
    private long mask;

    /**
     * Constructor
     * 
     * @param name
     *            field name
     * @param mask
     *            field mask pointing at long word containing the field
     * @param fieldItems
     *            the item strings corresponding to field values
     * @param fieldValues
     * @throws IllegalArgumentException
     *             if fieldItems and fieldValues are not the same length
     */
    public BitPatternFieldImpl(String name, long mask, String[] fieldItems, long[] fieldValues)
    {
        this.name = name;
        setMask(mask);

        // If either array is null, both are dropped and no length check is made. Otherwise the
        // arrays are kept as given, not copied.
        if (fieldItems == null || fieldValues == null)
        {
            this.fieldItems = null;
            this.values = null;
        }
        else if (fieldItems.length != fieldValues.length)
        {
            throw new IllegalArgumentException("fieldItems and fieldValues must be of same length");
        }
        else
        {
            this.fieldItems = fieldItems;
            this.values = fieldValues;
        }
    }

    /**
     * Constructor
     * 
     * @param name
     *            field name
     * @param mask
     *            field mask pointing at long word containing the field
     */
    public BitPatternFieldImpl(String name, long mask)
    {
        this(name, mask, null, null);

    }

    /**
     * Get the field position and length mask
     * 
     * @return  the mask
     */
    public long getMask()
    {
        return mask;
    }

    /**
     * Set field position and length
     * 
     * @param mask
     *            mask pointing to the field
     */
    public void setMask(long mask)
    {
        // Finds the lowest set bit of the mask, or -1 for a zero mask. For example, mask 0x0F00
        // gives position 8.
        this.mask = mask;

        // shift mask to the right, saving the position of shifts,
        // which determines the first bit position of the bit field
        long temp = mask;

        fieldFirstBitPosition = -1;
        for (int i = 0; i < BIT_LENGTH; i++)
        {
            if ((temp & 1) != 0)
            {
                fieldFirstBitPosition = i;
                break;
            }
            temp >>= 1;
        }
    }

    /**
     * Get the field values
     * 
     * @return  the field values
     */
    public long[] getValues()
    {
        return values;
    }

    /**
     * Get the field name
     * 
     * @see cern.japc.spi.value.BitPatternField#getFieldName()
     */
    public String getFieldName()
    {
        return name;
    }

    /**
     * Get the field items
     * 
     * @see cern.japc.spi.value.BitPatternField#getFieldItems()
     */
    public String[] getFieldItems()
    {
        return fieldItems;
    }

    /**
     * Decode field from bit-pattern value
     * 
     * @see BitPatternField#decodeFieldItem(long)
     */
    public String decodeFieldItem(long bitPatternValue)
    {
        long fieldValue = decodeFieldValue(bitPatternValue);

        if (values == null || fieldItems == null)
        {
            return String.valueOf(fieldValue);
        }

        // match fieldValue to one of the known values
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] == fieldValue)
            {
                return fieldItems[i];
            }
        }

        return String.valueOf(fieldValue);
    }

    /**
     * @see BitPatternField#decodeFieldItemStatus(long)
     */
    public ValueStatus decodeFieldItemStatus(long bitPatternValue)
    {
        // This implementation never reports a status other than NONE.
        return ValueStatus.NONE;
    }

    /**
     * get the value of field without evaluating this according to field items, which are strings, but returning the raw
     * value of the sub-bit-field. see also {@link #decodeFieldItem(long)}
     * 
     * @param bitPatternValue
     *            the bit pattern source value that is decoded
     */
    @Override
    public long decodeFieldValue(long bitPatternValue)
    {
        if (fieldFirstBitPosition == -1)
        {
            // there is no bit set in that mask, no bit field is defined.
            return -1;
        }
        long result = bitPatternValue & mask;
        // For example, pattern 0x1234 with mask 0x0F00 gives 0x0200, shifted by 8 to give 2.
        result >>>= fieldFirstBitPosition;

        return result;
    }

    /**
     * @see cern.japc.spi.value.BitPatternField#encodeFieldItem(long, java.lang.String)
     */
    @Override
    public long encodeFieldItem(long bitPatternValue, String interpretedFieldValue)
    {
        if ((values == null) || (fieldItems == null))
        {
            // can we interpret the argument as numeric value?
            int value;
            try
            {
                value = Integer.parseInt(interpretedFieldValue);
            }
            catch (NumberFormatException e)
            {
                value = -1;
            }
            // The text "-1" is handled like non-numeric text and leaves the pattern unchanged.
            if (value == -1)
            {
                return bitPatternValue;
            }
            return encodeFieldValue(bitPatternValue, value);

        }

        // find the encoded value for field items string
        for (int i = 0; i < fieldItems.length; i++)
        {
            if (fieldItems[i].equals(interpretedFieldValue))
            {
                return encodeFieldValue(bitPatternValue, values[i]);
            }
        }

        // field item string not found in definition, don't touch bit pattern
        return bitPatternValue;
    }

    @Override
    public long encodeFieldValue(long bitPatternValue, long fieldValue)
    {
        if (fieldFirstBitPosition == -1)
        {
            return bitPatternValue;
        }

        // shift value to the left so that it matches the mask;
        long encodedValue = fieldValue << fieldFirstBitPosition;
        encodedValue &= mask;
        // Setting and then toggling the mask bits clears exactly the field, leaving all other bits
        // as they were.
        bitPatternValue |= mask; // set field bits to all ONEs
        bitPatternValue ^= mask; // set field bits to all ZEROs
        bitPatternValue |= encodedValue; // write the encoded value to the field

        // For example, pattern 0x1234 with mask 0x0F00 and value 5 gives 0x1534.
        return bitPatternValue;
    }

}
