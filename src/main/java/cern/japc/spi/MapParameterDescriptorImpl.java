package cern.japc.spi;

import cern.japc.MapParameterDescriptor;
import cern.japc.SimpleParameterDescriptor;
import cern.japc.Type;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Descriptor of Type.MAP that holds one simple descriptor per field name. The map passed to the
 * constructor is kept as is, so later changes the caller makes to it show through here.
 */
public class MapParameterDescriptorImpl extends ParameterDescriptorImpl implements
		MapParameterDescriptor
{

	private static final long serialVersionUID = 1053052959771572608L;

	private Map<String, SimpleParameterDescriptor> namesAndValues = null;

	/**
	 * Creates an empty container.
	 */
	public MapParameterDescriptorImpl()
	{
		this(new HashMap<String, SimpleParameterDescriptor>());
	}

	public MapParameterDescriptorImpl(Map<String, SimpleParameterDescriptor> namesAndValues)
	{
		super(Type.MAP);
		// Rejecting null here lets every other method use namesAndValues without a null check.
		if (namesAndValues == null)
			throw new IllegalArgumentException("the values mustn't be null");
		this.namesAndValues = namesAndValues;
	}

	@Override
	public Type getType()
	{
		return Type.MAP;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append("Fields= [\n");
		for (Map.Entry<String, SimpleParameterDescriptor> entry : namesAndValues.entrySet())
		{
			sb.append("  ");
			sb.append(entry.getKey());
			sb.append(" --> ");
			// Values must be SimpleParameterDescriptorImpl or this cast throws. Null values, which
			// put allows, are printed as a placeholder.
			SimpleParameterDescriptorImpl fieldDescriptor = (SimpleParameterDescriptorImpl) entry.getValue();
			if (fieldDescriptor != null)
				sb.append(fieldDescriptor.toString("    "));
			else
				sb.append("No SimpleParameterDescriptor found\n");
		}
		sb.append("]\n");
		return sb.toString();
	}

	@Override
	public int size()
	{
		return namesAndValues.size();
	}

	@Override
	public String[] getNames()
	{
		// The array has exactly size() slots and follows the map's iteration order.
		return namesAndValues.keySet().toArray(new String[namesAndValues.size()]);
	}

	/**
	 * Returns the simple value associated to the given <code>name</code>.
	 * 
	 * @param name
	 *            the name of the field
	 * @return the SimpleParameterDescriptor for the name argument
	 */
	@Override
	public SimpleParameterDescriptor get(String name)
	{
		return namesAndValues.get(name);
	}

	/**
	 * Puts a pair parameter name and parameter value in the Map.
	 * 
	 * @param name
	 *            the name of the parameter value
	 * @param value
	 *            the value associated with the name
	 */
	public void put(String name, SimpleParameterDescriptor value)
	{
		namesAndValues.put(name, value);
	}

	/**
	 * Removes the pair parameter name - descriptor from the container.
	 * 
	 * @param name
	 *            the name of the parameter value to be removed
	 * @return the SimpleParameterDescriptor for the name argument before it gets removed from
	 *         the container
	 */
	public SimpleParameterDescriptor remove(String name)
	{
		return namesAndValues.remove(name);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (!(o instanceof MapParameterDescriptorImpl)) return false;
		// check the simple parameter descriptors
		MapParameterDescriptorImpl other = (MapParameterDescriptorImpl) o;
		// Comparing sizes first means the one-way key loop below also proves both maps have the
		// same keys.
		if (other.namesAndValues.size() != namesAndValues.size()) return false;

		for (Map.Entry<String, SimpleParameterDescriptor> entry : namesAndValues.entrySet())
		{
			SimpleParameterDescriptor otherFieldDescriptor = other.get(entry.getKey());
			if (otherFieldDescriptor == null)
				return false;
			if (!Objects.equals(entry.getValue(), otherFieldDescriptor))
				return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		// Each key and value is added in, so the map's iteration order does not matter. An empty map hashes to 17.
		int hashCode = 17;
		for (Map.Entry<String, SimpleParameterDescriptor> entry : namesAndValues.entrySet())
		{
			hashCode += entry.getKey().hashCode() * 31 + Objects.hashCode(entry.getValue());
		}
		return hashCode;
	}

}
