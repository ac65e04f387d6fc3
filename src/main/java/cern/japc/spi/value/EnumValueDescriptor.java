package cern.japc.spi.value;

import cern.japc.EnumItem;
import cern.japc.EnumType;
import cern.japc.SimpleValueStandardMeaning;
import cern.japc.ValueType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SimpleValueDescriptor for EnumValues
 */
public class EnumValueDescriptor extends SimpleDescriptorImpl
{
    private static final long serialVersionUID = -3565248632698810526L;

    private final Map<EnumItem, SimpleValueStandardMeaning> standardMeanings = new HashMap<EnumItem, SimpleValueStandardMeaning>();

    private final Set<EnumItem> setableValues = new HashSet<EnumItem>();


    public EnumValueDescriptor(ValueType valueType, EnumType enumType, Map<EnumItem, SimpleValueStandardMeaning> standardMeanings, Set<EnumItem> setableValues)
    {
        super(valueType, enumType);
        // Both collections are copied, so later changes by the caller have no effect here. Null
        // arguments are not accepted.
        this.standardMeanings.putAll(standardMeanings);
        this.setableValues.addAll(setableValues);
    }

    /**
     * Returns <tt>SimpleValueStandardMeaning</tt> for given value.
     * 
     * @param value
     *            for which a standard meaning needs to be returned (can be null)
     * @return standard meaning of the simple value, or NONE, if no meaning is defined for given value here
     */
    @Override
    public SimpleValueStandardMeaning getStandardMeaning(Object value)
    {
        // Items without a mapping, and a null value, both give NONE.
        SimpleValueStandardMeaning standardMeaning = standardMeanings.get(value);
        return standardMeaning == null ? SimpleValueStandardMeaning.NONE : standardMeaning;
    }

    /**
     * Returns information whether a setter for this value is available or not.
     * 
     * @param value
     *            (can be null)
     * @return true if a setter exists, false otherwise
     */
    @Override
    public boolean isSettable(Object value)
    {
        // Only items passed in at construction count as settable.
        return setableValues.contains(value);
    }
}
