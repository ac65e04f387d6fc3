package cern.japc.spi.value;

import cern.japc.EnumItem;

/**
 * An item of an enumeration, known by its string. Items with the same string are equal.
 */
public class EnumItemImpl implements EnumItem
{
    private static final long serialVersionUID = 1L;

    private final String string;

    /**
     * @param string the name of the item
     * @throws IllegalArgumentException if string is <code>null</code>
     */
    public EnumItemImpl(String string)
    {
        if (string == null)
        {
            throw new IllegalArgumentException("the name of an item mustn't be null");
        }
        this.string = string;
    }

    @Override
    public String getString()
    {
        return string;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof EnumItemImpl && string.equals(((EnumItemImpl) o).string);
    }

    @Override
    public int hashCode()
    {
        return string.hashCode();
    }
}
