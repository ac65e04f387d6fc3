package cern.japc.spi.value;

import cern.japc.MapDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;
import cern.japc.spi.value.simple.AbstractSimpleValue;

/**
 * The map parameter value. Each getter reads the named field through its simple value, so the
 * conversions of {@link AbstractSimpleValue} apply. A <code>null</code> or empty field name
 * stands for the descriptor's only field when the descriptor has one field (the rule of
 * {@link #createOrGetValue(String, ValueType)}), else for the map's only field when the map holds
 * one.
 */
public class MapParameterValueImpl extends AbstractMapParameterValue
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty map value.
     */
    public MapParameterValueImpl()
    {
        super();
    }

    /**
     * Creates a map value holding the given fields.
     * 
     * @param names names of the fields
     * @param values values of the fields, in the order of the names
     */
    public MapParameterValueImpl(String[] names, SimpleParameterValue[] values)
    {
        super(names, values);
    }

    /**
     * Creates an empty map value whose fields are made and initialized after the descriptor.
     * 
     * @param mapDescriptor the descriptor of the value
     */
    public MapParameterValueImpl(MapDescriptor mapDescriptor)
    {
        super(mapDescriptor);
    }

    /**
     * Sets the value of a field, making the field if it does not exist: of the type the
     * descriptor declares for it, else of the type of the given Java object. The value is
     * converted to the field's type.
     * 
     * @param name name of the field
     * @param value the new value of the field
     * @throws IllegalArgumentException if this value is immutable, or the given value is
     * <code>null</code> or cannot be converted to the field's type
     */
    public void setValue(String name, Object value)
    {
        checkMutable();
        int sizeBefore = size();
        AbstractSimpleValue field = (AbstractSimpleValue) createOrGetValue(name, ValueType.UNDEFINED);
        try
        {
            field.setValue(value);
        }
        catch (IllegalArgumentException e)
        {
            // a field made for a refused value does not stay in the map
            for (String fieldName : getNames())
            {
                if (size() > sizeBefore && get(fieldName) == field)
                {
                    remove(fieldName);
                }
            }
            throw e;
        }
    }

    @Override
    public String[] getStrings(String name)
    {
        return field(name).getStrings();
    }

    @Override
    public String getString(String name)
    {
        return field(name).getString();
    }

    @Override
    public String getString(String name, int index)
    {
        return field(name).getStrings()[index];
    }

    @Override
    public int getInt(String name)
    {
        return field(name).getInt();
    }

    @Override
    public long getLong(String name)
    {
        return field(name).getLong();
    }

    @Override
    public long[] getLongs(String name)
    {
        return field(name).getLongs();
    }

    @Override
    public double getDouble(String name)
    {
        return field(name).getDouble();
    }

    @Override
    public float getFloat(String name)
    {
        return field(name).getFloat();
    }

    @Override
    public boolean getBoolean(String name)
    {
        return field(name).getBoolean();
    }

    @Override
    public String getUnit(String name)
    {
        return field(name).getUnit();
    }

    @Override
    public double getMinValue(String name)
    {
        return field(name).getMinValue();
    }

    @Override
    public double getMaxValue(String name)
    {
        return field(name).getMaxValue();
    }

    @Override
    public Object getObject(String name)
    {
        return field(name).getObject();
    }

    @Override
    public int getLength(String name)
    {
        return field(name).getLength();
    }

    /**
     * @throws IllegalArgumentException if there is no such field
     */
    private SimpleParameterValue field(String name)
    {
        if (name == null || "".equals(name))
        {
            String[] names = getDescriptor() instanceof MapDescriptor ? ((MapDescriptor) getDescriptor()).getNames() : null;
            if (names == null || names.length != 1)
            {
                names = getNames();
            }
            if (names.length == 1)
            {
                name = names[0];
            }
        }
        SimpleParameterValue value = get(name);
        if (value == null)
        {
            throw new IllegalArgumentException("No field named '" + name + "' in the value");
        }
        return value;
    }
}
