package cern.japc.spi.value;

import cern.japc.BitPattern;
import cern.japc.EnumType;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleValueStandardMeaning;
import cern.japc.Type;
import cern.japc.ValueType;
import cern.japc.spi.value.core.AbstractValueDescriptor;

import java.util.HashMap;

/**
 * Container object for parameter meta data. This class contains the basic
 * meta data required to describe parameter value and the description of the
 * parameter.
 */
public class SimpleDescriptorImpl extends AbstractValueDescriptor implements SimpleDescriptor
{
	/**
	 * Changing this value prevents deserializing instances written with the old one.
	 */
	private static final long								serialVersionUID			= 5013507971255918468L;

	/**
	 * This shared array is returned as is by getNames, so callers must not modify it.
	 */
	private static final String[]							VALUE_STRING_ARRAY			= { "value" };
	/**
	 * This zero-length array serves as the toArray type argument and as the empty result. Having
	 * no elements, it cannot be filled by toArray.
	 */
	private static final String[]							UNDEFINED_STRING_ARRAY		= new String[0];
	private static final String								UNDEFINED_STRING			= "";

	/**
	 * The value type.
	 */
	private ValueType										valueType;

	/**
	 * Maximum number of elements.
	 */
	private int length;

	/**
	 * Maximum first dimension size
	 */
	private int rowCount;

	/**
	 * Maximum second dimension size
	 */
	private int columnCount;

	/**
	 * Flag if filterable
	 */
	private boolean											isFilterable;

	/**
	 * Flag if cycleDependent
	 */
	private boolean											cycleDependent;

	/**
	 * Flag if this is saveable
	 */
	private boolean											saveable;

	/**
	 * Maximum value of the measurement range.
	 */
	private double											maxValue					= Double.NaN;

	/**
	 * Minimum value of the measurement range.
	 */
	private double											minValue					= Double.NaN;

	/**
	 * Value format pattern.
	 */
	private String											formatPattern;

	/**
	 * Title of the parameter
	 */
	private String											title;

	/**
	 * Description of the parameter.
	 */
	private String											description;

	/**
	 * Units of the parameter value.
	 */
	private String											unit;

	/**
	 * Null means the value is not discrete.
	 */
	private BitPattern										bitPattern;

	/**
	 * Map holding extra characteristics
	 */
	private HashMap<String, String>							extraCharacteristicMap;

	/**
	 * Associated property for this descriptor
	 */
	private String											associatedProperty			= UNDEFINED_STRING;

	/**
	 * The enumeration type
	 */
	private EnumType enumType;

	/**
	 * Public constructor
	 * 
	 * @param valueType
	 *            the value type
	 */
	public SimpleDescriptorImpl(ValueType valueType)
	{
		super(Type.SIMPLE);
		this.valueType = valueType;
		this.enumType = null;
		// Array types start with an unbounded length and scalars with 1. rowCount and columnCount
		// stay 0 until set. valueType must be non-null here.
		if (valueType.isArray())
		{
			this.length = Integer.MAX_VALUE;
		}
		else
		{
			this.length = 1;
		}
	}

	/**
	 * Public constructor
	 * 
	 * @param valueType
	 *            the value type
	 * @param enumType
	 *            the enumeration type
	 */
	public SimpleDescriptorImpl(ValueType valueType, EnumType enumType)
	{
		// The chained constructor runs first, so valueType and length are set before the enum
		// check.
		this(valueType);
		// For types other than ENUM and ENUM_SET the enumType argument is ignored and stays null.
		if (ValueType.ENUM.equals(valueType) || ValueType.ENUM_SET.equals(valueType))
		{
			// Enum types require an enumType, so a descriptor of those types never has a null
			// enumType after this constructor.
			if (enumType == null)
			{
				throw new IllegalArgumentException("No enumeration type was provided for a value descriptor of type " + valueType);
			}
			this.enumType = enumType;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		return toString(UNDEFINED_STRING);
	}

	/**
	 * @param tab
	 *            prefix placed in front of each line
	 * @return a {@link String} representation of this object
	 */
	protected String toString(String tab)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Value descriptor for ");
		// The header line gets no prefix. The caller places any indentation before it, and tab is
		// applied only after each newline.
		sb.append(getName());
		sb.append("\n");
		sb.append(tab);
		sb.append("Title=              [");
		sb.append(getTitle());
		sb.append("]\n");
		sb.append(tab);
		sb.append("Description=        [");
		sb.append(getDescription());
		sb.append("]\n");
		sb.append(tab);
		sb.append("Type=               [");
		sb.append(getType().toString());
		sb.append("]\n");
		sb.append(tab);
		sb.append("ValueType=          [");
		sb.append(getValueType().toString());
		sb.append("]\n");
		sb.append(tab);
		sb.append("AssociatedProperty= [");
		sb.append(getAssociatedProperty());
		sb.append("]\n");
		sb.append(tab);
		sb.append("RowCount=           [");
		sb.append(getRowCount());
		sb.append("]\n");
		sb.append(tab);
		sb.append("ColumnCount=        [");
		sb.append(getColumnCount());
		sb.append("]\n");
		sb.append(tab);
		sb.append("Length=             [");
		sb.append(getLength());
		sb.append("]\n");
		sb.append(tab);
		sb.append("Format pattern=     [");
		sb.append(getFormatPattern());
		sb.append("]\n");
		sb.append(tab);
		sb.append("isFilterable=       [");
		sb.append(isFilterable());
		sb.append("]\n");
		sb.append(tab);
		sb.append("isCycleDependent=   [");
		sb.append(isCycleDependent());
		sb.append("]\n");
		sb.append(tab);
		sb.append("isConstant=         [");
		sb.append(isConstant());
		sb.append("]\n");
		sb.append(tab);
		sb.append("isDiscrete=         [");
		sb.append(isDiscrete());
		sb.append("]\n");
		sb.append(tab);
		sb.append("isSaveable=         [");
		sb.append(isSaveable());
		sb.append("]\n");
		sb.append(tab);
		sb.append("MaxValue=           [");
		sb.append(getMaxValue());
		sb.append("]\n");
		sb.append(tab);
		sb.append("MinValue=           [");
		sb.append(getMinValue());
		sb.append("]\n");
		sb.append(tab);
		sb.append("Unit=               [");
		sb.append(getUnit());
		sb.append("]\n");
		sb.append(tab);
		sb.append("Extra charact.=     ");
		if (extraCharacteristicMap != null && !extraCharacteristicMap.isEmpty())
		{
			sb.append("\n");
			String[] extraCharacteristicNames = getExtraCharacteristicNames();
			for (int i = 0; i < extraCharacteristicNames.length; i++)
			{
				sb.append(tab);
				sb.append("  ");
				sb.append(extraCharacteristicNames[i]);
				sb.append("= [");
				sb.append(getExtraCharacteristic(extraCharacteristicNames[i]));
				sb.append("]\n");
			}
		}
		if (isDiscrete())
		{
			sb.append(tab);
			sb.append("Field count=       [");
			if (bitPattern != null)
			{
				sb.append(bitPattern.size());
			}
			else
			{
				sb.append(0);
			}
			sb.append("]\n");
			if (getBitPattern() != null)
			{
				// This relies on getFieldNames having at least size() entries.
				String fieldNames[] = getBitPattern().getFieldNames();
				for (int fieldIndex = 0; fieldIndex < getBitPattern().size(); fieldIndex++)
				{
					sb.append(tab);
					sb.append("Field Title[");
					// The 1-based field number is zero-padded to two digits: field 3 prints as
					// "03" and field 12 as "12". Field items below are numbered from 0.
					if ((fieldIndex + 1) < 10)
					{
						sb.append("0");
					}
					sb.append(fieldIndex + 1);
					sb.append("]:   [");
					sb.append(fieldNames[fieldIndex]);
					sb.append("]\n");
					String fieldItems[] = getBitPattern().getFieldItems(fieldIndex);
					if (fieldItems.length > 0)
					{
						for (int j = 0; j < fieldItems.length; j++)
						{
							sb.append(tab);
							sb.append("  Field Item ");
							sb.append(j);
							sb.append(":    [");
							sb.append(fieldItems[j]);
							sb.append("]\n");
						}
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * @return the {@link ValueType}
	 */
	@Override
	public ValueType getValueType()
	{
		return valueType;
	}

	/**
	 * @param isFilterable
	 *            {@link #isFilterable}
	 */
	public void setFilterable(boolean isFilterable)
	{
		this.isFilterable = isFilterable;
	}

	/**
	 * @param length
	 *            {@link #length}
	 */
	public void setLength(int length)
	{
		this.length = length;
	}

	/**
	 * @param rowCount
	 *            {@link #rowCount}
	 */
	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}

	/**
	 * @param columnCount
	 *            {@link #columnCount}
	 */
	public void setColumnCount(int columnCount)
	{
		this.columnCount = columnCount;
	}

	/**
	 * @param maxValue
	 *            {@link #maxValue}
	 */
	public void setMaxValue(double maxValue)
	{
		this.maxValue = maxValue;
	}

	/**
	 * @param minValue
	 *            {@link #minValue}
	 */
	public void setMinValue(double minValue)
	{
		this.minValue = minValue;
	}

	/**
	 * @param unit
	 *            {@link #unit}
	 */
	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	/**
	 * @param description
	 *            {@link #description}
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @param title
	 *            {@link #title}
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * @param formatPattern
	 *            {@link #formatPattern}
	 */
	public void setFormatPattern(String formatPattern)
	{
		this.formatPattern = formatPattern;
	}

	/**
	 * @param saveable
	 *            {@link #saveable}
	 */
	public void setSaveable(boolean saveable)
	{
		this.saveable = saveable;
	}

	/**
	 * @param bitPattern
	 *            {@link #bitPattern}
	 */
	public void setBitPattern(BitPattern bitPattern)
	{
		this.bitPattern = bitPattern;
	}

	/**
	 * @param associatedProperty
	 *            {@link #associatedProperty}
	 */
	public void setAssociatedProperty(String associatedProperty)
	{
		this.associatedProperty = associatedProperty;
	}
	
	/**
	 * @param cycleDependent
	 *            {@link #cycleDependent}
	 */
	public void setCycleDependent(boolean cycleDependent)
	{
		this.cycleDependent = cycleDependent;
	}



	/**
	 * Add an extra characteristic
	 * 
	 * @param name
	 *            characteristic name
	 * @param value
	 *            characteristic value
	 */
	public void addExtraCharacteristic(String name, String value)
	{
		if (extraCharacteristicMap == null)
		{
			extraCharacteristicMap = new HashMap<String, String>();
		}
		// The map is created on the first add. Adding an existing name replaces its value.
		extraCharacteristicMap.put(name, value);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#size()
	 */
	public int size()
	{
		// A simple descriptor holds one element, named "value" by getNames.
		return 1;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.ValueDescriptor#getNames()
	 */
	public String[] getNames()
	{
		return VALUE_STRING_ARRAY;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return this object
	 * @see cern.japc.SimpleDescriptor#get(java.lang.String)
	 */
	public SimpleDescriptor get(String name)
	{
		// The name is ignored: every name, known or not, resolves to this descriptor.
		return this;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getUnit()
	 */
	@Override
	public String getUnit()
	{
		// This read writes "" back into the field, so getUnit never returns null, and a null
		// passed to setUnit is replaced on the next read.
		if (unit == null)
		{
			unit = UNDEFINED_STRING;
		}
		return unit;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getTitle()
	 */
	@Override
	public String getTitle()
	{
		return title;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return description;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getMinValue()
	 */
	@Override
	public double getMinValue()
	{
		return minValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getMaxValue()
	 */
	@Override
	public double getMaxValue()
	{
		return maxValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#isFilterable()
	 */
	@Override
	public boolean isFilterable()
	{
		return isFilterable;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getLength()
	 */
	@Override
	public int getLength()
	{
		return length;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getRowCount()
	 */
	public int getRowCount()
	{
		return rowCount;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getColumnCount()
	 */
	public int getColumnCount()
	{
		return columnCount;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getFormatPattern()
	 */
	@Override
	public String getFormatPattern()
	{
		// The default pattern is computed on each read and never stored. Calling
		// setFormatPattern(null) restores it, and a later setValueType changes it. Floating scalar
		// and array types get "##0.00"; every other type, enums and strings included, gets
		// "####0".
		if (formatPattern == null)
		{
			if (valueType == ValueType.DOUBLE
				|| valueType == ValueType.FLOAT
				|| valueType == ValueType.DOUBLE_ARRAY
				|| valueType == ValueType.FLOAT_ARRAY
				|| valueType == ValueType.DOUBLE_ARRAY_2D
				|| valueType == ValueType.FLOAT_ARRAY_2D)
			{
				return "##0.00";
			}
			else
			{
				return "####0";
			}
		}
		return formatPattern;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#isCycleDependent()
	 */
	public boolean isCycleDependent()
	{
		return cycleDependent;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#isSaveable()
	 */
	@Override
	public boolean isSaveable()
	{
		return saveable;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#isDiscrete()
	 */
	@Override
	public boolean isDiscrete()
	{
		// A descriptor is discrete exactly when a bit pattern has been set, so setBitPattern(null)
		// makes it non-discrete.
		return bitPattern == null ? false : true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getBitPattern()
	 */
	@Override
	public BitPattern getBitPattern()
	{
		return bitPattern;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getExtraCharacteristicNames()
	 */
	public String[] getExtraCharacteristicNames()
	{
		if (extraCharacteristicMap != null)
		{
			// toArray allocates a new array sized to the key set. The names come in HashMap order,
			// which is unspecified.
			return extraCharacteristicMap.keySet().toArray(UNDEFINED_STRING_ARRAY);
		}
		else
		{
			return UNDEFINED_STRING_ARRAY;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getExtraCharacteristic(java.lang.String)
	 */
	@Override
	public String getExtraCharacteristic(String name)
	{
		// The result is null both for an unknown name and for a name that was added with a null
		// value.
		String value = null;
		if ((extraCharacteristicMap != null) && (extraCharacteristicMap.containsKey(name)))
		{
			value = extraCharacteristicMap.get(name);
		}
		return value;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getAssociatedProperty()
	 */
	public String getAssociatedProperty()
	{
		return associatedProperty;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getEnumType()
	 */
	@Override
	public EnumType getEnumType()
	{
		return enumType;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getStandardMeaning(java.lang.Object)
	 */
	public SimpleValueStandardMeaning getStandardMeaning(Object value)
	{
		return SimpleValueStandardMeaning.NONE;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#isSettable(java.lang.Object)
	 */
	public boolean isSettable(Object value)
	{
		return true;
	}

	/**
	 * @param valueType
	 *            the new value type
	 */
	public void setValueType(ValueType valueType)
	{
		// Only the type is replaced. length and enumType keep the values derived from the type
		// given at construction.
		this.valueType = valueType;
	}
}
