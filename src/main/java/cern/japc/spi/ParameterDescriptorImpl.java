package cern.japc.spi;

import cern.japc.ParameterDescriptor;
import cern.japc.Type;
import cern.japc.spi.value.core.TypedObject;

import java.util.HashMap;

/**
 * @see cern.japc.ParameterDescriptor
 */
public class ParameterDescriptorImpl extends TypedObject implements
		ParameterDescriptor 
{

	/**
	 * This is used for the serialization process.
	 * 
	 */
	private static final long serialVersionUID = -4900582047126147881L;

	/**
	 * An empty String array
	 */
	private static final String[] UNDEFINED_STRING_ARRAY = new String[0];
	/**
	 * This value will be returned in case the value has not been set.
	 */
	public static final String UNDEFINED_STRING = "";

	/**
	 * The description. If no description is given UNDEFINED_STRING will be returned.
	 */
	private String description = UNDEFINED_STRING;

	/**
	 * True, if the value of the property described by this parameter depends on the selected
	 * cycle.
	 */
	private boolean cycleDependent;

	/**
	 * True, if the parameter can be read.
	 * @serial
	 */
	private boolean readable;

	/**
	 * True, if the parameter can be written.
	 * @serial
	 */
	private boolean writable;

	/**
	 * True, if the parameter can be written using the SETs within a transaction.
	 * @serial
	 */
	private boolean transactional;

	/**
	 * True, if the parameter can be monitored.
	 * @serial
	 */
	private boolean monitorable;

	/**
	 * True, if the parameter value can be modified.
	 * @serial
	 */
	private boolean valueMutable;
	
	/**
	 * Maps extra characteristic names with their values.
	 */
	private HashMap<String, String> extraCharacteristicMap;

	/**
	 * parameter name.
	 */
	private String name;

	/**
	 * The no-argument form always describes a SIMPLE parameter.
	 */
	public ParameterDescriptorImpl()
	{
		super(Type.SIMPLE);
	}

	/**
	 * The type is handed to TypedObject. Subclasses such as MapParameterDescriptorImpl pass their
	 * own type here.
	 */
	public ParameterDescriptorImpl(Type type)
	{
		super(type);
	}

	/**
	 * Sets whether the parameter's value depends on the selected cycle.
	 * @param cycleDependent the isCycleDependent to set
	 */
	public void setCycleDependent(boolean cycleDependent)
	{
		this.cycleDependent = cycleDependent;
	}

	/**
	 * Sets the description for this parameter
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description)
	{
		// Null is stored as given, and getDescription then returns null instead of
		// UNDEFINED_STRING.
		this.description = description;
	}

	/**
	 * @param monitorable if the parameter can be monitored.
	 */
	public void setMonitorable(boolean monitorable)
	{
		this.monitorable = monitorable;
	}

	/**
	 * @param valueMutable in case the parameter value can be modified.
	 */
	public void setValueMutable(boolean valueMutable)
	{
		this.valueMutable = valueMutable;
	}

	/**
	 * @param readable if the parameter can be read.
	 */
	public void setReadable(boolean readable)
	{
		this.readable = readable;
	}

	/**
	 * @param transactional if the parameter can be put in a transaction.
	 */
	public void setTransactional(boolean transactional)
	{
		this.transactional = transactional;
	}
	
	/**
	 * @param writable if the parameter can be written.
	 */
	public void setWritable(boolean writable)
	{
		this.writable = writable;
	}
	
	/**
	 * Adds an extra characteristic to this parameter
	 * @param name name of the extra characteristic
	 * @param value value of the extra characteristic
	 */
	public void addExtraCharacteristic(String name, String value){
		// The map is created on first use, so every reader has to handle extraCharacteristicMap
		// being null. Adding an existing name replaces its value.
		if(extraCharacteristicMap == null) extraCharacteristicMap = new HashMap<String, String>();
		extraCharacteristicMap.put(name, value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type getType()
	{
		// Returns SIMPLE whatever type was given to the constructor. MapParameterDescriptorImpl
		// overrides this with MAP.
		return Type.SIMPLE;
	}

	/**
	 * @see cern.japc.ParameterDescriptor#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCycleDependent()
	{
		return cycleDependent;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isMonitorable()
	{
		return this.monitorable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isValueMutable()
	{
		return this.valueMutable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReadable()
	{
		return this.readable;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWritable()
    {
        return this.writable;
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTransactional()
	{
		return this.transactional;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getExtraCharacteristicNames()
	{
		// An empty map fits the zero-length array, so toArray returns the shared array itself.
		// With keys present, a new array is allocated, so the shared one never gets written to.
		if (extraCharacteristicMap != null)
			return extraCharacteristicMap.keySet().toArray(UNDEFINED_STRING_ARRAY);
		return UNDEFINED_STRING_ARRAY;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getExtraCharacteristic(String name)
	{
		// A name that was never added yields UNDEFINED_STRING, but a name added with a null value
		// yields null.
		return extraCharacteristicMap != null && extraCharacteristicMap.containsKey(name) ? extraCharacteristicMap
				.get(name)
				: ParameterDescriptorImpl.UNDEFINED_STRING;
	}

	/**
	 * @return the name of the field
	 */
	public final String getName()
	{
		return name;
	}


	/**
	 * Sets the field name if this descriptor is for a field
	 * @param name is the name of the field
	 */
	public final void setName( String name )
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return toString("");
	}

	/**
	 * tab is prepended to every field line but not to the header, so a nested descriptor lines up
	 * under its key. MapParameterDescriptorImpl passes four spaces.
	 */
	protected String toString( String tab )
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Parameter descriptor for ");
		// A descriptor with no name prints "null" here.
		sb.append(getName()+"\n");
		sb.append(tab);sb.append("Type               ["); sb.append(getType().toString()); sb.append("]\n");
		sb.append(tab);sb.append("Description=       ["); sb.append(getDescription()); sb.append("]\n");
		sb.append(tab);sb.append("isCycleDependent=  ["); sb.append(isCycleDependent()); sb.append("]\n");
		sb.append(tab);sb.append("isReadable=        ["); sb.append(isReadable()); sb.append("]\n");
		sb.append(tab);sb.append("isMonitorable=     ["); sb.append(isMonitorable()); sb.append("]\n");
		sb.append(tab);sb.append("isTransactional=   ["); sb.append(isTransactional()); sb.append("]\n");
		sb.append(tab);sb.append("isWritable=        ["); sb.append(isWritable()); sb.append("]\n");
		sb.append(tab);sb.append("isValueMutable=    ["); sb.append(isValueMutable()); sb.append("]\n");
 		sb.append(tab);sb.append("Extra charact.=   \n ");
 		// The heading is always written; entries only when at least one extra characteristic
 		// exists.
 		if (extraCharacteristicMap != null && !extraCharacteristicMap.isEmpty()) 
 		{
 			String[] extraCharacteristicNames = getExtraCharacteristicNames();
 			for (int i=0; i < extraCharacteristicNames.length; i++)
 			{
 				sb.append(tab); sb.append("  "); sb.append(extraCharacteristicNames[i]); sb.append("= [");
 				sb.append(getExtraCharacteristic(extraCharacteristicNames[i]));sb.append("]\n");
    		}
 		}
		return sb.toString();
	}

	
}
