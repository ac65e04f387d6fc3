/*
 * Abstract base for a simple descriptor that answers every metadata query with a fixed default, so
 * a subclass overrides only the getters for which it has real data. The shape getters and toString
 * read the value type through getValueType(), which this class does not define, so a concrete
 * subclass has to supply it. toString reads every property through the getters rather than through
 * fields, so the text it builds reflects whatever a subclass overrides.
 */
package cern.japc.spi.value;

import cern.japc.BitPattern;
import cern.japc.EnumType;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleValueStandardMeaning;
import cern.japc.Type;
import cern.japc.spi.value.core.TypedObject;

/**
 * Base implementation of a simple descriptor providing default values.
 * 
 */
public abstract class SimpleDescriptorSupport extends TypedObject implements SimpleDescriptor
{
	private static final long		serialVersionUID	= -7440798713892363566L;

	private static final String[]	EMPTY_STRING_ARRAY	= {};
	/**
	 * getNames returns this same array instance to every caller.
	 */
	private static final String[]	VALUE_STRING_ARRAY	= { "value" };

	/**
	 * Public constructor
	 * 
	 */
	public SimpleDescriptorSupport()
	{
		// Every instance built here reports Type.SIMPLE, whatever its value type.
		super(Type.SIMPLE);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Each property becomes one "Label= [value]" line. A getter that returns null prints as
		// "null", and getValueType() must not return null or the toString call on it throws.
		StringBuffer sb = new StringBuffer();
		sb.append("Title=              [");
		sb.append(getTitle());
		sb.append("]\n");
		sb.append("Description=        [");
		sb.append(getDescription());
		sb.append("]\n");
		sb.append("Type=               [");
		sb.append(getType().toString());
		sb.append("]\n");
		sb.append("ValueType=          [");
		sb.append(getValueType().toString());
		sb.append("]\n");
		sb.append("AssociatedProperty= [");
		sb.append(getAssociatedProperty());
		sb.append("]\n");
		sb.append("RowCount=           [");
		sb.append(getRowCount());
		sb.append("]\n");
		sb.append("ColumnCount=        [");
		sb.append(getColumnCount());
		sb.append("]\n");
		sb.append("Length=             [");
		sb.append(getLength());
		sb.append("]\n");
		sb.append("Format pattern=     [");
		sb.append(getFormatPattern());
		sb.append("]\n");
		sb.append("isFilterable=       [");
		sb.append(isFilterable());
		sb.append("]\n");
		sb.append("isConstant=         [");
		sb.append(isConstant());
		sb.append("]\n");
		sb.append("isCycleDependent=   [");
		sb.append(isCycleDependent());
		sb.append("]\n");
		sb.append("isDiscrete=         [");
		sb.append(isDiscrete());
		sb.append("]\n");
		sb.append("isSaveable=         [");
		sb.append(isSaveable());
		sb.append("]\n");
		sb.append("MaxValue=           [");
		sb.append(getMaxValue());
		sb.append("]\n");
		sb.append("MinValue=           [");
		sb.append(getMinValue());
		sb.append("]\n");
		sb.append("Unit=               [");
		sb.append(getUnit());
		sb.append("]\n");
		sb.append("Extra charact.=     [");
		// With the default empty name array the loop is skipped and the output is "Extra charact.=
		// []". With names, each "name= [value]" line sits between the opening bracket and the
		// closing "]" appended after the block.
		if (getExtraCharacteristicNames() != null && getExtraCharacteristicNames().length != 0)
		{
			sb.append("\n");
			String[] extraCharacteristicNames = getExtraCharacteristicNames();
			for (int i = 0; i < extraCharacteristicNames.length; i++)
			{
				sb.append("  ");
				sb.append(extraCharacteristicNames[i]);
				sb.append("= [");
				sb.append(getExtraCharacteristic(extraCharacteristicNames[i]));
				sb.append("]\n");
			}
		}
		sb.append("]\n");
		// With the default isDiscrete() of false no field section is printed, so a subclass must
		// override both isDiscrete and getBitPattern for fields to appear.
		if (isDiscrete())
		{
			sb.append("Field count=       [");
			if (getBitPattern() != null)
			{
				sb.append(getBitPattern().size());
			}
			else
			{
				sb.append(0);
			}
			sb.append("]\n");
			if (getBitPattern() != null)
			{
				// Indexing fieldNames up to getBitPattern().size() relies on the pattern giving at
				// least that many names.
				String fieldNames[] = getBitPattern().getFieldNames();
				for (int fieldIndex = 0; fieldIndex < getBitPattern().size(); fieldIndex++)
				{
					sb.append("Field Title[");
					// Field titles are numbered from 1 and padded to two digits: fieldIndex 0
					// prints "Field Title[01]" and fieldIndex 11 prints "[12]". Items under a
					// field are numbered from 0 without padding.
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
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#size()
	 */
	public int size()
	{
		// A simple descriptor counts as one entry, named "value", and get returns this descriptor
		// for any name, including null.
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
	 * @see cern.japc.SimpleDescriptor#get(java.lang.String)
	 */
	public SimpleDescriptor get(String name)
	{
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
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getTitle()
	 */
	@Override
	public String getTitle()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getFormatPattern()
	 */
	@Override
	public String getFormatPattern()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#isDiscrete()
	 */
	@Override
	public boolean isDiscrete()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#isSaveable()
	 */
	@Override
	public boolean isSaveable()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#isCycleDependent()
	 */
	public boolean isCycleDependent()
	{
		// Unlike the other flags, which default to false, cycle dependence defaults to true.
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getBitPattern()
	 */
	@Override
	public BitPattern getBitPattern()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getMinValue()
	 */
	@Override
	public double getMinValue()
	{
		// Both range bounds default to NaN, and any numeric comparison against NaN is false.
		return Double.NaN;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getMaxValue()
	 */
	@Override
	public double getMaxValue()
	{
		return Double.NaN;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#isConstant()
	 */
	@Override
	public boolean isConstant()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#isFilterable()
	 */
	@Override
	public boolean isFilterable()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see cern.japc.SimpleDescriptor#getLength()
	 */
	@Override
	public int getLength()
	{
		// Worked cases: a scalar gives length 1, rows 1, columns 1; a 1D array gives length and
		// columns of Integer.MAX_VALUE with rows 1; a 2D array gives Integer.MAX_VALUE for all
		// three.
		if (getValueType().isArray() || getValueType().isArray2d())
		{
			return Integer.MAX_VALUE;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getRowCount()
	 */
	public int getRowCount()
	{
		// Only a 2D value has more than one row.
		if (getValueType().isArray2d())
		{
			return Integer.MAX_VALUE;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getColumnCount()
	 */
	public int getColumnCount()
	{
		if (getValueType().isArray() || getValueType().isArray2d())
		{
			return Integer.MAX_VALUE;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getExtraCharacteristicNames()
	 */
	public String[] getExtraCharacteristicNames()
	{
		// The shared empty array has length 0, so returning the same instance to every caller and
		// every descriptor leaves nothing to change.
		return EMPTY_STRING_ARRAY;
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
		// Every name, known or not, yields null here, matching the empty name list.
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getAssociatedProperty()
	 */
	public String getAssociatedProperty()
	{
		return null;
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
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @see cern.japc.SimpleDescriptor#getStandardMeaning(java.lang.Object)
	 */
	public SimpleValueStandardMeaning getStandardMeaning(Object value)
	{
		// By default no value carries a standard meaning, and isSettable below accepts every
		// value, null included.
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
}
