package cern.japc.spi.value;

import cern.japc.MapDescriptor;
import cern.japc.SimpleDescriptor;
import cern.japc.Type;
import cern.japc.spi.value.core.AbstractValueDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Class implementing MapDescriptor for specific transport.
 */
public class MapDescriptorImpl extends AbstractValueDescriptor implements MapDescriptor
{
    private static final long serialVersionUID = 1420929426073609714L;

    private String[] names;
    private SimpleDescriptor[] values;

    /**
     * This map is the only live state. The names and values arrays are non-null only during
     * writeObject and readObject.
     */
    private transient Map<String, SimpleDescriptor> namesAndValues = null;



    public MapDescriptorImpl()
    {
        this(new HashMap<String, SimpleDescriptor>());
    }

    /**
     * Constructs this <code>MapDescriptorImpl</code> copying the specified names and values.
     * 
     * @param names
     *            of fields
     * @param values
     *            descriptors of values of fields
     * @throws IllegalArgumentException
     *             in case names or values is null
     */
    public MapDescriptorImpl(String[] names, SimpleDescriptor[] values)
    {
        this(createMapFromArrays(names, values));
    }

    /**
     * Constructs this <code>MapDescriptorImpl</code> using the specified map parameter. The newly constructed instance
     * of <code>MapDescriptorImpl</code> will be backed by the specified map.
     * 
     * @param namesAndValues
     *            the map of names and value descriptors to base this instance on
     */
    public MapDescriptorImpl(Map<String, SimpleDescriptor> namesAndValues)
    {
        super(Type.MAP);
        if (namesAndValues == null)
        {
            throw new IllegalArgumentException("the values mustn't be null");
        }
        // The given map is used as the backing store, not copied.
        this.namesAndValues = namesAndValues;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer("Value descriptor for ");
        sb.append(this.getName());
        sb.append("\n");
        sb.append("Type=   [");
        sb.append(this.getType().toString());
        sb.append("]\n");
        sb.append("Fields= [\n");
        for (Map.Entry<String, SimpleDescriptor> entry : namesAndValues.entrySet())
        {
            sb.append("  ");
            sb.append(entry.getKey());
            // Every non-null descriptor must be a SimpleDescriptorImpl, or this cast fails. A null
            // descriptor is printed as missing instead.
            SimpleDescriptorImpl descriptor = (SimpleDescriptorImpl) entry.getValue();
            if (descriptor != null)
            {
                sb.append(" (");
                sb.append(descriptor.getValueType());
                if (descriptor.getLength() > -1)
                {
                    sb.append(":");
                    sb.append(descriptor.getLength());
                }
                sb.append(")");
                sb.append(" --> ");
                sb.append(descriptor.toString("    "));
            }
            else
            {
                sb.append(" --> ");
                sb.append("No SimpleDescriptor found\n");
            }
        }
        sb.append("]\n");
        return sb.toString();
    }

    public int size()
    {
        return this.namesAndValues.size();
    }

    @Override
    public String[] getNames()
    {
        return this.namesAndValues.keySet().toArray(new String[this.namesAndValues.size()]);
    }


    @Override
    public SimpleDescriptor get(String name)
    {
        return this.namesAndValues.get(name);
    }

    public void put(String fieldName, SimpleDescriptor value)
    {
        this.namesAndValues.put(fieldName, value);
    }

    public SimpleDescriptor remove(String fieldName)
    {
        return this.namesAndValues.remove(fieldName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        if (!(o instanceof MapDescriptorImpl))
        {
            return false;
        }
        MapDescriptorImpl other = (MapDescriptorImpl) o;
        if (other.namesAndValues.size() != namesAndValues.size())
        {
            return false;
        }
        for (Map.Entry<String, SimpleDescriptor> entry : this.namesAndValues.entrySet())
        {
            // A null result counts as a missing key. Stored descriptors must be non-null here and
            // in hashCode, since their equals and hashCode are called.
            SimpleDescriptor otherDescriptor = other.get(entry.getKey());
            if (otherDescriptor == null)
            {
                return false;
            }
            if (!entry.getValue().equals(otherDescriptor))
            {
                return false;
            }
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
        for (Map.Entry<String, SimpleDescriptor> entry : namesAndValues.entrySet())
        {
            hashCode += entry.getKey().hashCode() * 31 + entry.getValue().hashCode();
        }
        return hashCode;
    }

    private static Map<String, SimpleDescriptor> createMapFromArrays(String[] names, SimpleDescriptor[] values)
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
        Map<String, SimpleDescriptor> vs = new HashMap<String, SimpleDescriptor>(names.length);
        // Duplicate names keep the last descriptor. A values array shorter than names fails with
        // an index error, and extra values are ignored.
        for (int i = 0; i < names.length; i++)
        {
            vs.put(names[i], values[i]);
        }
        return vs;
    }

    // ===============================================================================
    // internal methods for a 'hierarchical' (de)serialization

    /**
     * DO NOT CALL THIS METHOD. Called by Java serialization process. Note: keep in mind that this implementation
     * introduces a hierarchical serialization which will give problems if you define a Map object field in the
     * hierarchy!!!
     * 
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Both arrays come from the same HashMap with no change in between, so their iteration
        // orders match and index i pairs a name with its descriptor.
        this.names = this.namesAndValues.keySet().toArray(new String[this.namesAndValues.size()]);
        this.values = this.namesAndValues.values().toArray(new SimpleDescriptor[this.namesAndValues.size()]);

        // The arrays must be filled before this call. The map is transient and is written only
        // through them.
        out.defaultWriteObject();

        // to minimize the size of the representation and for speedup
        // the fields are set to null. This is possible because of:
        // map is hierarchical, i.e. it's build of simple values
        // which are directly serialized and are not maps

        this.names = null;
        this.values = null;
    }

    /**
     * DO NOT CALL THIS METHOD. Called by Java deserialization process.
     * 
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        // The map is rebuilt because transient fields come back null. A stream with missing arrays
        // fails here with IllegalArgumentException.
        this.namesAndValues = createMapFromArrays(this.names, this.values);

        // to minimize the size of the representation and for speedup
        // the fields are set to null. This is possible because of:
        // map is hierarchical, i.e. it's build of simple values
        // which are directly serialized and are not maps

        this.names = null;
        this.values = null;
    }

}
