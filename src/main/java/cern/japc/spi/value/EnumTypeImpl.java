package cern.japc.spi.value;

import cern.japc.EnumItem;
import cern.japc.EnumType;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An enumeration type: a fixed set of items, kept in the order given.
 */
public class EnumTypeImpl implements EnumType
{
    private static final long serialVersionUID = 1L;

    private final Set<EnumItem> items;

    /**
     * @param items the items of the type, in their order
     */
    public EnumTypeImpl(EnumItem... items)
    {
        this.items = Collections.unmodifiableSet(new LinkedHashSet<EnumItem>(Arrays.asList(items)));
    }

    /**
     * @return the items, in the order given (unmodifiable)
     */
    @Override
    public Set<EnumItem> values()
    {
        return items;
    }
}
