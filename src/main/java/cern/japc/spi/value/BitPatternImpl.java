package cern.japc.spi.value;

import cern.japc.BitPattern;
import cern.japc.ValueStatus;

/**
 * A bit pattern made of {@link BitPatternField}s, the field index being the position in the
 * array given.
 */
public class BitPatternImpl implements BitPattern
{
    private static final long serialVersionUID = 1L;

    private static final String[] NO_ITEMS = new String[0];

    private final BitPatternField[] fields;

    /**
     * @param fields the fields, in field index order
     * @throws IllegalArgumentException if fields is <code>null</code>
     */
    public BitPatternImpl(BitPatternField... fields)
    {
        if (fields == null)
        {
            throw new IllegalArgumentException("the fields mustn't be null");
        }
        this.fields = fields.clone();
    }

    @Override
    public int size()
    {
        return fields.length;
    }

    @Override
    public String[] getFieldNames()
    {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++)
        {
            names[i] = fields[i].getFieldName();
        }
        return names;
    }

    /**
     * @return the items of the field, an empty array if it has none
     */
    @Override
    public String[] getFieldItems(int fieldIndex)
    {
        String[] items = fields[fieldIndex].getFieldItems();
        return items == null ? NO_ITEMS : items.clone();
    }

    @Override
    public String[] getFieldItems(String fieldName)
    {
        for (int i = 0; i < fields.length; i++)
        {
            if (fields[i].getFieldName().equals(fieldName))
            {
                return getFieldItems(i);
            }
        }
        return null;
    }

    @Override
    public String decodeFieldItem(int fieldIndex, long bitPatternValue)
    {
        return fields[fieldIndex].decodeFieldItem(bitPatternValue);
    }

    @Override
    public ValueStatus decodeFieldItemStatus(int fieldIndex, long bitPatternValue)
    {
        return fields[fieldIndex].decodeFieldItemStatus(bitPatternValue);
    }
}
