/*
 * Holds a map-typed parameter value as a name-to-simple-value map, optionally guided by a
 * MapDescriptor that supplies each field's value type and initial settings. Every constructor ends
 * in the map constructor, which rejects null, so the backing map always exists. The descriptor
 * constructor also keeps the descriptor so that createOrGetValue and put can build and initialise
 * fields from it. Mutability, cloning, equality and hashing all reach into the contained simple
 * values rather than treating the map as one opaque object.
 */
package cern.japc.spi.value;

import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.Type;
import cern.japc.ValueType;
import cern.japc.spi.value.core.ParameterValueImpl;
import cern.japc.spi.value.simple.AbstractSimpleValue;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractMapParameterValue extends ParameterValueImpl implements MapParameterValue
{
    private static final long serialVersionUID = -6301156735406767881L;

    private static final Log log = LogFactory.getLog(AbstractMapParameterValue.class);

    /**
     * Backing store for all fields, never null once constructed; HashMap iteration order decides
     * the order of names in getNames, getString and toString.
     */
    private Map<String, SimpleParameterValue> namesAndValues = null;

    /**
     * Transient, so after deserialization it is null and field creation falls back to the
     * caller-supplied value type with no initialisation; only the descriptor constructor sets it.
     */
    private transient MapDescriptor mapDescriptor;

    public AbstractMapParameterValue(String[] names, SimpleParameterValue[] values)
    {
        // createMapFromArrays throws IllegalArgumentException on a null names or values array
        // before the map constructor runs.
        this(createMapFromArrays(names, values));
    }

    // throws IllegalArgumentException if null is passed
    public AbstractMapParameterValue(Map<String, SimpleParameterValue> namesAndValues)
    {
        super(Type.MAP);
        if (namesAndValues == null)
        {
            throw new IllegalArgumentException("the values mustn't be null");
        }
        // The caller's map is stored as given, so changes the caller later makes to it show up in
        // this value.
        this.namesAndValues = namesAndValues;
    }

    /**
     * Creates new, empty MapParameterValue
     */
    public AbstractMapParameterValue()
    {
        this(new HashMap<String, SimpleParameterValue>());
    }

    public AbstractMapParameterValue(MapDescriptor mapDescriptor)
    {
        this();
        this.setDescriptor(mapDescriptor);
        // The superclass keeps its own copy through setDescriptor; this field is the one used for
        // per-field lookups below.
        this.mapDescriptor = mapDescriptor;
    }

    @Override
    public Object clone()
    {
        // clone the data
        AbstractMapParameterValue copy = (AbstractMapParameterValue) super.clone();
        // clone the namesAndValues
        copy.namesAndValues = new HashMap<String, SimpleParameterValue>(namesAndValues.size());
        // super.clone leaves the copy pointing at this map, so it is replaced with a fresh map of
        // cloned simple values; otherwise editing a field in the copy would change the original.
        for (Map.Entry<String, SimpleParameterValue> entry : namesAndValues.entrySet())
        {
            copy.namesAndValues.put(entry.getKey(), (SimpleParameterValue) entry.getValue().clone());
        }
        return copy;
    }


    @Override
    public AbstractMapParameterValue makeMutable()
    {
        return (AbstractMapParameterValue) super.makeMutable();
    }

    @Override
    public String getString()
    {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, SimpleParameterValue> entry : namesAndValues.entrySet())
        {
            SimpleParameterValue simpleValueReader = entry.getValue();
            sb.append(entry.getKey());
            sb.append(" (");
            sb.append(simpleValueReader.getValueType());
            // A length of -1 means the value has no length, so nothing is appended; a length of 3
            // adds ":3" after the value type.
            if (simpleValueReader.getLength() > -1)
            {
                sb.append(":");
                sb.append(simpleValueReader.getLength());
            }
            sb.append(")");
            sb.append(" --> ");
            sb.append(simpleValueReader.getString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // All fields should be printed out,
        // not only the first one
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, SimpleParameterValue> entry : namesAndValues.entrySet())
        {
            SimpleParameterValue simpleValueReader = entry.getValue();
            sb.append(entry.getKey());
            sb.append(" ");
            sb.append(simpleValueReader.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    public int size()
    {
        return namesAndValues.size();
    }

    @Override
    public String[] getNames()
    {
        return namesAndValues.keySet().toArray(new String[namesAndValues.size()]);
    }

    @Override
    public SimpleParameterValue get(String name)
    {
        return namesAndValues.get(name);
    }

    /**
     * It overrides the default implementation in {@link ParameterValueImpl}, to handle also its components.
     * 
     * @see cern.japc.spi.value.core.ParameterValueImpl#setMutable(boolean)
     */
    @Override
    public void setMutable(boolean mutable)
    {
        super.setMutable(mutable);
        // Mutability is pushed down to each field; the cast throws ClassCastException if a stored
        // value is not a ParameterValueImpl.
        for (SimpleParameterValue value : namesAndValues.values())
        {
            ParameterValueImpl val = (ParameterValueImpl) value;
            val.setMutable(mutable);
        }
    }

    public void put(String name, SimpleParameterValue value)
    {
        // When immutable, the error is logged with its stack trace and the modification still goes
        // ahead.
        if (!isMutable())
        {
            Exception e = new RuntimeException(
                    "This parameter value is immutable, modification is not allowed (works temporarily at the moment)");
            log.error(e.getMessage(), e);
            e.printStackTrace();
        }
        namesAndValues.put(name, value);
        // If the descriptor declares this name, the stored value is initialised from that field's
        // descriptor after insertion.
        completeSimpleParameterValue(name, value);
    }

    public SimpleParameterValue remove(String fieldName)
    {
        if (!isMutable())
        {
            Exception e = new RuntimeException(
                    "This parameter value is immutable, modification is not allowed (works temporarily at the moment)");
            log.error(e.getMessage(), e);
            e.printStackTrace();
        }
        return namesAndValues.remove(fieldName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof AbstractMapParameterValue)) return false;
        AbstractMapParameterValue ampv = (AbstractMapParameterValue) o;
        // Equal sizes plus every key of this map being found in the other with an equal value make
        // the two key sets identical.
        if (ampv.namesAndValues.size() != namesAndValues.size()) return false;
        for (Map.Entry<String, SimpleParameterValue> entry : namesAndValues.entrySet())
        {
            SimpleParameterValue spv = ampv.get(entry.getKey());
            if (spv == null) return false;
            if (!entry.getValue().equals(spv)) return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        int hashCode = 17;
        for (Map.Entry<String, SimpleParameterValue> entry : namesAndValues.entrySet())
        {
            // Per-entry terms are summed, so the result does not depend on iteration order and
            // matches the order-free comparison in equals.
            hashCode += entry.getKey().hashCode() * 31 + entry.getValue().hashCode();
        }
        return hashCode;
    }

    /**
     * Method used by subclasses
     * 
     * @param name
     * @param valueType
     * @return value by the name specified, if it doesn't exist, creates this value with the value type given
     */
    protected final SimpleParameterValue createOrGetValue(String name, ValueType valueType)
    {
        // A null or empty name is redirected when the descriptor has exactly one field: with
        // descriptor names ["value"], createOrGetValue(null, t) reads or creates the "value"
        // field.
        if ((name == null || "".equals(name)) && mapDescriptor != null && mapDescriptor.getNames() != null
                && mapDescriptor.getNames().length == 1)
        {
            name = mapDescriptor.getNames()[0];
        }
        SimpleParameterValue spv = namesAndValues.get(name);
        if (spv != null)
        {
            return spv;
        }
        // make new one
        SimpleDescriptor descriptor = mapDescriptor == null ? null : mapDescriptor.get(name);
        // A declared field type wins over the caller's valueType; the caller's type is used only
        // when there is no descriptor or the name is not declared.
        ValueType declaredValueType = descriptor == null ? valueType : descriptor.getValueType();
        AbstractSimpleValue value = AbstractSimpleValue.newSimpleValue(declaredValueType);

        // If we do have a descriptor for this value, initialize it with this
        // descriptor. Otherwise the value stays not initialized.
        if (descriptor != null)
        {
            value.initializeWithDescriptor(descriptor);
        }

        // The new value is stored before returning, so a second call with the same name gets this
        // same instance back.
        namesAndValues.put(name, value);
        return value;
    }

    private void completeSimpleParameterValue(String name, SimpleParameterValue value)
    {
        SimpleDescriptor descriptor = mapDescriptor == null ? null : mapDescriptor.get(name);
        // Fields the descriptor does not declare are stored as given; values that are not
        // AbstractSimpleValue are never initialised.
        if (descriptor == null) return;
        if (value instanceof AbstractSimpleValue)
        {
            AbstractSimpleValue sValue = (AbstractSimpleValue) value;
            sValue.initializeWithDescriptor(descriptor);
        }
    }

    private static Map<String, SimpleParameterValue> createMapFromArrays(String[] names, SimpleParameterValue[] values)
    {
        if (names == null)
        {
            throw new IllegalArgumentException("the names of the values mustn't be null");
        }
        if (values == null)
        {
            throw new IllegalArgumentException("the values mustn't be null");
        }
        // created map with the initial size according to the size of array
        Map<String, SimpleParameterValue> vs = new HashMap<String, SimpleParameterValue>(names.length);
        // The loop is bounded by names.length, so extra values are ignored, fewer values throw
        // ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
        for (int i = 0; i < names.length; i++)
        {
            vs.put(names[i], values[i]);
        }
        return vs;
    }
}
