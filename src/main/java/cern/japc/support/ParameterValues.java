package cern.japc.support;

import cern.japc.AcquiredParameterValue;
import cern.japc.FailSafeParameterValue;
import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.ObjectParameterValue;
import cern.japc.ParameterValue;
import cern.japc.Parameters;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SimpleValueControlStatus;
import cern.japc.SimpleValueStatus;
import cern.japc.Type;
import cern.japc.ValueStatus;

import java.lang.reflect.Array;

/** This class contains multiple static help methods which operate on JAPC parameter
 * values and provide facility common for most of the use cases for the JAPC API users.
 */
public class ParameterValues {
	
	/**
	 * The empty string serves both to reject empty field names and as the fallback unit.
	 */
	private static final String NULL_STRING = "";
	/**
	 * -1 means no element index was given, so the whole field is used.
	 */
	private static final int INVALID_ARRAY_INDEX = -1;
	
	private ParameterValues() {
		// to avoid instantiation of the class
	}
	
	/** Gets the string array representation of parameter value.
	 * 
	 * @param parameterValue parameter value
	 * @param propertyFieldName property field name
	 * @return string array representation of given parameter value
	 */
	public static String[] getValueAsStrings (AcquiredParameterValue parameterValue, String propertyFieldName) {
		// An empty array is returned for null input, an unsupported type, or a MAP value without a
		// field name, so callers never receive null from this path.
		String[] returnedValues = new String[0];
		
		// A MAP value needs a non-empty field name. Without one it falls through to the empty
		// result.
		if (parameterValue != null && parameterValue.getValue() != null) {
			if (parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				returnedValues = ((SimpleParameterValue)parameterValue.getValue()).getStrings();
			} else if (parameterValue.getValue().getType().equals(Type.MAP) 
					&& propertyFieldName != null && !propertyFieldName.equals(NULL_STRING)) {
				returnedValues = ((MapParameterValue)parameterValue.getValue()).getStrings(propertyFieldName);
			}
		}
		
		return returnedValues;
	}
	
	/** Gets the int value as provided by getInt() method of parameter value.
	 * 
	 * @param parameterValue parameter value
	 * @param propertyFieldName property field name
	 * @return int representation of given parameter value
	 */
	public static int getValueAsInt(AcquiredParameterValue parameterValue, String propertyFieldName) {
		
		if (parameterValue != null && parameterValue.getValue() != null) {
			if (parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getInt();
			} else if (parameterValue.getValue().getType().equals(Type.MAP) 
					&& propertyFieldName != null && !propertyFieldName.equals(NULL_STRING)) {
				return ((MapParameterValue)parameterValue.getValue()).getInt(propertyFieldName);
			}
		}
		
		// Integer.MIN_VALUE marks "no value" and cannot be told apart from a real value of
		// -2147483648.
		return Integer.MIN_VALUE;
	}
	
	/** Gets the long value as provided by getLong() method of parameter value.
	 * 
	 * @param parameterValue parameter value
	 * @param propertyFieldName property field name
	 * @return long representation of given parameter value
	 */
	public static long getValueAsLong (AcquiredParameterValue parameterValue, String propertyFieldName) {
		
		if (parameterValue != null && parameterValue.getValue() != null) {
			if (parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getLong();
			} else if (parameterValue.getValue().getType().equals(Type.MAP) 
					&& propertyFieldName != null && !propertyFieldName.equals(NULL_STRING)) {
				return ((MapParameterValue)parameterValue.getValue()).getLong(propertyFieldName);
			}
		}
		
		// The sentinel is Integer.MIN_VALUE widened to long, that is -2147483648, not
		// Long.MIN_VALUE.
		return Integer.MIN_VALUE;
	}
	
	/** Gets the double value as provided by getDouble() method of parameter value.
	 * 
	 * @param parameterValue parameter value
	 * @param propertyFieldName property field name
	 * @return double representation of given parameter value
	 */
	public static double getValueAsDouble (AcquiredParameterValue parameterValue, String propertyFieldName) {
		
		if (parameterValue != null && parameterValue.getValue() != null) {
			if (parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getDouble();
			} else if (parameterValue.getValue().getType().equals(Type.MAP) 
					&& propertyFieldName != null && !propertyFieldName.equals(NULL_STRING)) {
				return ((MapParameterValue)parameterValue.getValue()).getDouble(propertyFieldName);
			}
		}
		
		// NaN marks "no value", and the same holds for a MAP value with a null or empty field
		// name.
		return Double.NaN;
	}
	
	/** Gets the float value as provided by getFloat() method of parameter value.
	 * 
	 * @param parameterValue parameter value
	 * @param propertyFieldName property field name
	 * @return float representation of given parameter value
	 */
	public static float getValueAsFloat (AcquiredParameterValue parameterValue, String propertyFieldName) {
		
		if (parameterValue != null && parameterValue.getValue() != null) {
			if (parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getFloat();
			} else if (parameterValue.getValue().getType().equals(Type.MAP) 
					&& propertyFieldName != null && !propertyFieldName.equals(NULL_STRING)) {
				return ((MapParameterValue)parameterValue.getValue()).getFloat(propertyFieldName);
			}
		}
		
		return Float.NaN;
	}	
	
	/** Gets the boolean value as provided by getBoolean() method of parameter value.
	 * 
	 * @param parameterValue parameter value
	 * @param propertyFieldName property field name
	 * @return boolean representation of given parameter value
	 */
	public static boolean getValueAsBoolean (AcquiredParameterValue parameterValue, String propertyFieldName) {
		
		if (parameterValue != null && parameterValue.getValue() != null) {
			if (parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				return ((SimpleParameterValue)parameterValue.getValue()).getBoolean();
			} else if (parameterValue.getValue().getType().equals(Type.MAP) 
					&& propertyFieldName != null && !propertyFieldName.equals(NULL_STRING)) {
				return ((MapParameterValue)parameterValue.getValue()).getBoolean(propertyFieldName);
			}
		}
		
		// The fallback of false cannot be told apart from a real false value.
		return false;
	}	
	
	/** Gets the unit default value as provided by getUnit() method of parameter value.
	 * 
	 * @param parameterValue parameter value
	 * @param propertyFieldName property field name
	 * @return unit as provided by the parameter value
	 */
	public static String getUnit(AcquiredParameterValue parameterValue, String propertyFieldName) {
	    	
	    	if (parameterValue != null && parameterValue.getValue() != null) {
		    	if (parameterValue.getValue().getType().equals(Type.SIMPLE)) {
		    		return ((SimpleParameterValue)parameterValue.getValue()).getUnit();
		    	} else if (parameterValue.getValue().getType().equals(Type.MAP) 
					&& propertyFieldName != null && !propertyFieldName.equals(NULL_STRING)) {
		    		// For MAP values, a failing unit lookup yields "" instead of an exception. The
		    		// SIMPLE branch is not wrapped.
		    		try { return ((MapParameterValue)parameterValue.getValue()).getUnit(propertyFieldName); } catch (RuntimeException ex) { return NULL_STRING; }
		    	} 
	    	} 
	    	
	    	return NULL_STRING;
	}
	
	/** Gets the minimal value for this field supplied by getMinValue() method of parameter value.
	 * 
	 * @param parameterValue parameter value
	 * @param propertyFieldName property field name
	 * @return minimal value of the parameter as provided by the parameter value
	 */
	public static double getMinValue(AcquiredParameterValue parameterValue, String propertyFieldName) {
    	
    	if (parameterValue != null && parameterValue.getValue() != null) {
	    	if (parameterValue.getValue().getType().equals(Type.SIMPLE)) {
	    		return ((SimpleParameterValue)parameterValue.getValue()).getMinValue();
	    	} else if (parameterValue.getValue().getType().equals(Type.MAP) 
				&& propertyFieldName != null && !propertyFieldName.equals(NULL_STRING)) {
	    		// A failing lookup for a MAP field yields NaN, the same result as a missing value.
	    		try { return ((MapParameterValue)parameterValue.getValue()).getMinValue(propertyFieldName); } catch (RuntimeException ex) { return Double.NaN; }
	    	} 
    	} 
    	
    	return Double.NaN;
	}	
	
	/** Gets the maximal value for this field as supplied by getMaxValue() method of parameter value.
	 * 
	 * @param parameterValue parameter value
	 * @param propertyFieldName property field name
	 * @return maximal value of the parameter as provided by the parameter value
	 */
	public static double getMaxValue(AcquiredParameterValue parameterValue, String propertyFieldName) {
    	
    	if (parameterValue != null && parameterValue.getValue() != null) {
	    	if (parameterValue.getValue().getType().equals(Type.SIMPLE)) {
	    		return ((SimpleParameterValue)parameterValue.getValue()).getMaxValue();
	    	} else if (parameterValue.getValue().getType().equals(Type.MAP) 
				&& propertyFieldName != null && !propertyFieldName.equals(NULL_STRING)) {
	    		// A failing lookup for a MAP field yields NaN, the same result as a missing value.
	    		try { return ((MapParameterValue)parameterValue.getValue()).getMaxValue(propertyFieldName); } catch (RuntimeException ex) { return Double.NaN; }
	    	} 
    	} 
    	
    	return Double.NaN;
	}	
	

	 /** Gets the string representation of data received in fail-safe parameter value,
	  * taking into account the status field sent by associated descriptor's bit pattern 
	  * for a given byte of the acquired parameter value.
	  * 
	 * @param parameterValue parameter value
	 * @param fieldIndex index of the field
	 * @param propertyFieldName name of the property field
	 * @return string representation of the content of the field
	 */
	public static String getFieldValue(FailSafeParameterValue parameterValue, int fieldIndex, String propertyFieldName) {
		 return getFieldValue(parameterValue, fieldIndex, propertyFieldName, INVALID_ARRAY_INDEX);
	}
	
	/** Gets the string representation of data received in fail-safe parameter value,
	  * taking into account the status field sent by associated descriptor's bit pattern 
	  * for a given byte of the acquired parameter value.
	  * 
	 * @param parameterValue parameter value
	 * @param fieldIndex index of the field
	 * @param propertyFieldName name of the property field
	 * @param valueIndex index of the value in the field
	 * @return string representation of the content of the field
	 */
	 public static String getFieldValue(FailSafeParameterValue parameterValue, int fieldIndex, String propertyFieldName, int valueIndex) {

		if (parameterValue != null) {
			if(parameterValue.getValue()!= null){
				// The cast selects the AcquiredParameterValue overload. Without it, the call would
				// resolve back to this method.
				return getFieldValue((AcquiredParameterValue) parameterValue, fieldIndex, propertyFieldName, valueIndex);
			}
			// With no value, the exception message is shown. "-" means neither a value nor an
			// exception was present, while "" means no parameter value at all.
			if(parameterValue.getException()!= null){
				return parameterValue.getException().getMessage();
			}
			return "-";
		}
		return "";
	 }

	/** Gets the string representation of data received in acquired parameter value, 
	 * taking into account the status field sent by associated descriptor's bit pattern 
	* for a given byte if the acquired parameter value is a MAP parameter.
	* 
	* @param parameterValue parameter value
	* @param fieldIndex index of the field
	* @return string representation of the content of the field
	*/
	public static String getFieldValue(AcquiredParameterValue parameterValue, int fieldIndex) {
		if (parameterValue != null) {
			return getFieldValue(
					parameterValue, 
					fieldIndex, Parameters.extractPropertyField(parameterValue.getParameterName())
				);
		} else {
			return "";
		}
	}
	
	/** Gets the string representation of data received in acquired parameter value, 
	* taking into account the status field sent by associated descriptor's 
	* bit pattern for a given byte.
	* 
	* @param parameterValue parameter value
	* @param fieldIndex index of the field
	* @param propertyFieldName name of the property field
	* @return string representation of the content of the field
	*/
	public static String getFieldValue(AcquiredParameterValue parameterValue, int fieldIndex, String propertyFieldName) {
		return getFieldValue(parameterValue, fieldIndex, propertyFieldName, INVALID_ARRAY_INDEX);
	}
	
	/** Gets the string representation of data received in acquired parameter value, 
	* taking into account the status field sent by associated descriptor's 
	* bit pattern for a given byte, if parameter value is in a MAP format.
	* 
	* @param parameterValue parameter value
	* @param fieldIndex index of the field
	* @param propertyFieldName name of the property field
	* @param valueIndex index of the value within the field
	* @return string representation of the content of the field
	*/
	public static String getFieldValue(AcquiredParameterValue parameterValue, int fieldIndex, String propertyFieldName, int valueIndex) {
		if (parameterValue != null && parameterValue.getValue() != null) {
			// Assumes the value is a MAP. Any other value type throws ClassCastException here,
			// before either try block, so it is not turned into an "ERROR: " string.
			MapParameterValue mapParameterValue = (MapParameterValue)parameterValue.getValue();
			int valueIndexLocal = valueIndex;
			if(parameterValue.getDescriptor() != null) {
				SimpleDescriptor simpleDescriptor = ((MapDescriptor)parameterValue.getDescriptor()).get(propertyFieldName);
				if (simpleDescriptor != null && simpleDescriptor.getBitPattern() != null && simpleDescriptor.getBitPattern().size() > 0) {
					try {
						if (!simpleDescriptor.getValueType().isScalar()) {
							// An index of INVALID_ARRAY_INDEX means every element. Each element is
							// decoded with the same fieldIndex and joined with ", ", so three
							// elements give "d0, d1, d2".
							if (valueIndexLocal == INVALID_ARRAY_INDEX) {
			 					StringBuffer returnedValue = new StringBuffer();
			 					for (int i = 0; i < mapParameterValue.getLength(propertyFieldName); ++i) {
			 						if (i != 0)
			 							returnedValue.append(", ");
			 						returnedValue.append(
			 							simpleDescriptor.getBitPattern().decodeFieldItem(fieldIndex, mapParameterValue.getLongs(propertyFieldName)[i])
		 							);
			 					}
			 					return returnedValue.toString();
			 				}
			 				 			
				 			// Only -1 selects all elements. Any other negative or out-of-range
				 			// index falls back to element 0 rather than failing, so a length of 4
				 			// with index 7 decodes element 0.
				 			if (valueIndexLocal < 0 || valueIndexLocal >= mapParameterValue.getLength(propertyFieldName)) {
				 				valueIndexLocal = 0;
				 			}
				  			return simpleDescriptor.getBitPattern().decodeFieldItem(fieldIndex, mapParameterValue.getLongs(propertyFieldName)[valueIndexLocal]);
			 			} else {
			 				// A scalar field has a single long, so valueIndex plays no part here.
			 				return simpleDescriptor.getBitPattern().decodeFieldItem(fieldIndex, mapParameterValue.getLong(propertyFieldName));
			 			}
					} catch (Exception ex) {
						// Decoding failures are returned as text for display instead of being
						// thrown, so callers never see an exception from this block.
						return "ERROR: " + ex.getMessage();
					}
				}
			}
			// Reached when there is no descriptor, the field has no descriptor, or its bit pattern
			// is empty. The raw field is then formatted as a string.
			try {
				if (valueIndexLocal == INVALID_ARRAY_INDEX) {
					return mapParameterValue.getString(propertyFieldName);
				}
				
				// Same fallback as in the bit-pattern branch: an out-of-range index shows element
				// 0.
				if (valueIndexLocal < 0 || valueIndexLocal >= mapParameterValue.getLength(propertyFieldName)) {
	 				valueIndexLocal = 0;
	 			}
	  			return mapParameterValue.getString(propertyFieldName, valueIndexLocal);
			} catch (Exception ex) {
				return "ERROR: " + ex.getMessage();
			}			
		}
		
		return "";
	}
		
	/** Gets the value status for the given byte within the acquired parameter value, 
	  * taking into account the status field provided by the bit pattern of 
	  * associated parameter descriptor.
	 * 
	 * @param parameterValue parameter value
	 * @param fieldIndex index of the field
	 * @param propertyFieldName name of the property field
	 * @return value status of the field
	 */
	public static ValueStatus getFieldStatus(AcquiredParameterValue parameterValue, int fieldIndex, String propertyFieldName) {
		return getFieldStatus(parameterValue, fieldIndex, propertyFieldName, INVALID_ARRAY_INDEX);
	}
	

	/** Gets the value status for the given byte within the acquired parameter value, 
	  * taking into account the status field provided by the bit pattern of 
	  * associated parameter descriptor and in case of arrays add the index 
	  * of the value within the acquired byte.
	 * 
	 * @param parameterValue parameter value
	 * @param fieldIndex index of the field
	 * @param propertyFieldName name of the property field
	 * @param valueIndex index of the value
	 * @return value status of the field and value
	 */
	public static ValueStatus getFieldStatus(AcquiredParameterValue parameterValue, int fieldIndex, String propertyFieldName, int valueIndex) {
		ValueStatus valueStatus = ValueStatus.UNDEFINED;
		
		if (parameterValue != null) {
			if (parameterValue.getValue() != null) {
				int valueIndexLocal = valueIndex;
				// The index is clamped before the scalar check. Both -1 and out-of-range values
				// become 0, so the status of an array field defaults to its first element. The
				// value must be a MAP and the descriptor must be a non-null MapDescriptor, or the
				// casts below throw.
				if (valueIndexLocal < 0 || valueIndexLocal >= ((MapParameterValue)parameterValue.getValue()).getLength(propertyFieldName)) {
					valueIndexLocal = 0;
				}
				SimpleDescriptor simpleDescriptor = ((MapDescriptor)parameterValue.getDescriptor()).get(propertyFieldName);
				if (simpleDescriptor != null && simpleDescriptor.getBitPattern() != null && 
						simpleDescriptor.getBitPattern().size() > 0) {
					try { 
						long longValue = 0;
						if (!simpleDescriptor.getValueType().isScalar()) {
				  			longValue = ((MapParameterValue)parameterValue.getValue()).getLongs(propertyFieldName)[valueIndexLocal];
				  		} else {
				  			longValue = ((MapParameterValue)parameterValue.getValue()).getLong(propertyFieldName);
				  		}
						// A decoding failure is swallowed and leaves the status UNDEFINED, which
						// the next step replaces.
						valueStatus = simpleDescriptor.getBitPattern().decodeFieldItemStatus(fieldIndex, longValue); 
					} catch (Exception ex) { /*do nothing */ }				
				}
			}
			// When the bit pattern gives no status, or the value is null, the status of the whole
			// acquisition is returned instead. The result is UNDEFINED only for a null
			// parameterValue or when that status is itself UNDEFINED.
			if (valueStatus.equals(ValueStatus.UNDEFINED)) {
				valueStatus = parameterValue.getStatus();
			}
		}
		
		return valueStatus;
	}	
	
	/** Gets the number of fields (bits) in a group of bits, stored by the bit pattern 
	 * in descriptor associated with MAP parameter.
	 * 
	 * @param parameterValue parameter value
	 * @param propertyFieldName property field name
	 * @return number of fields provided by the bit pattern
	 */
	public static int getFieldCount(AcquiredParameterValue parameterValue, String propertyFieldName) {
		if (parameterValue != null) {
			// The descriptor must be a MapDescriptor. A missing bit pattern or an empty one both
			// give 0 fields.
			SimpleDescriptor simpleDescriptor = ((MapDescriptor)parameterValue.getDescriptor()).get(propertyFieldName);
			if (simpleDescriptor != null && simpleDescriptor.getBitPattern() != null && simpleDescriptor.getBitPattern().size() > 0) {
				return simpleDescriptor.getBitPattern().size();
			}
		}
		return 0;
	}
	
	/**
	 * Extracts the name of the field for the given descriptor and property field name.
	 * 
	 * @param parameterValue parameter value
	 * @param fieldIndex index of the field
	 * @param propertyFieldName name of the property field
	 * @return name of the field, or an empty string if none is available
	 */
	public static String getFieldTitle(AcquiredParameterValue parameterValue, int fieldIndex, String propertyFieldName) {
	    	if (parameterValue != null) {
			SimpleDescriptor simpleDescriptor = ((MapDescriptor)parameterValue.getDescriptor()).get(propertyFieldName);
			if (simpleDescriptor != null && simpleDescriptor.getBitPattern() != null && simpleDescriptor.getBitPattern().size() > 0) {
				String[] fieldNames = simpleDescriptor.getBitPattern().getFieldNames();
				if (fieldNames.length != 0) {
					// fieldIndex is used as given. It is expected to lie between 0 and
					// getFieldCount() - 1.
					return fieldNames[fieldIndex];
				}
			}
		}
		return "";
	}

	/** Prints the supplied arrays of acquired parameter values.
	 * 
	 * @param parameterValues array of parameter values
	 */
	public static final void printArray(ParameterValue[] parameterValues) { 
		if (parameterValues != null) { 
			for (int i = 0; i < parameterValues.length; ++i) {
				System.out.println(parameterValues[i].getType() + " Array[" + i + "] = " + parameterValues[i].getString());
			}
		}
		else {
			// An empty array prints nothing. Only a null array reaches this message.
			System.out.println("ParameterValues.printArray(): given array is null or empty");
		}
	}
	
	
	/**
	 * Extract the value of type Object from the given AcquiredParameterValue
	 * @param parameterValue acquired parameter value
	 * @return the extracted value, or <code>null</code> if there is none
	 */
	public static Object extractParameterValue(AcquiredParameterValue parameterValue) {
		return extractParameterValue(parameterValue, null, INVALID_ARRAY_INDEX);
	}
	
	/**
	 * Extract the value of type Object from the given AcquiredParameterValue, or from the individual 
	 * array element, if the value type is array and index >= 0
	 * @param parameterValue acquired parameter value
	 * @param index index of the array element
	 * @return the extracted value, or <code>null</code> if there is none
	 */
	public static Object extractParameterValue(AcquiredParameterValue parameterValue, int index) {
		return extractParameterValue(parameterValue, null, index);
	}	
	
	/**
	 * Extract the value of type Object from the given AcquiredParameterValue.
	 * This method shall be used to provide the field name from the MapParameterValue.
	 * The fieldName can be <code>null</code> for SimpleParameterValues.
	 * 
	 * @param parameterValue acquired parameter value
	 * @param fieldName name of the field
	 * @return the extracted value, or <code>null</code> if there is none
	 */
	public static Object extractParameterValue(AcquiredParameterValue parameterValue, String fieldName) {
		return extractParameterValue(parameterValue, fieldName, INVALID_ARRAY_INDEX);
	}

	/**
	 * Extract the value of type Object from the given AcquiredParameterValue.
	 * This method shall be used to provide the field name from the MapParameterValue.
	 * The fieldName can be <code>null</code> for SimpleParameterValues.
	 * 
	 * If the value is an array and the index is not negative, then the value shall
	 * be extracted from the array element with the requested index.
	 *   
	 * @param parameterValue acquired parameter value
	 * @param fieldName name of the field
	 * @param index index of the array element
	 * @return the extracted value, or <code>null</code> if there is none
	 */
	public static Object extractParameterValue(AcquiredParameterValue parameterValue, String fieldName, int index) {
		Object ret = null;
		if (parameterValue != null && parameterValue.getValue() != null) {			
			if (parameterValue.getValue().getType().equals(Type.SIMPLE)) {
				ret = ((SimpleParameterValue)parameterValue.getValue()).getObject();
			} else if(parameterValue.getValue().getType().equals(Type.MAP)){
				// Unlike the getValueAs* methods, which return a default, a MAP value without a
				// field name is rejected with an exception.
				if (fieldName == null || "".equals(fieldName)) {
					throw new IllegalArgumentException("No field name provided for MAP parameter value!");
				}
				ret = ((MapParameterValue)parameterValue.getValue()).getObject(fieldName);				
			} else {
				// Any type other than SIMPLE or MAP is treated as an ObjectParameterValue.
				ret = ((ObjectParameterValue)parameterValue.getValue()).getValue();
			}				
			
			// The index is applied only to array values, and a negative index returns the whole
			// array. Array.get boxes primitive elements, so an int[] element comes back as an
			// Integer.
			if (ret != null && ret.getClass().isArray() && index >=0) { 
				return Array.get(ret, index);
			}
		}
			
		return ret;
	}
	
	public static SimpleParameterValue extractSimpleParameterValue(
			AcquiredParameterValue apv, String fieldName) {
		SimpleParameterValue ret = null;
		ParameterValue parameterValue = null;
		if (apv != null && (parameterValue = apv.getValue()) != null) {
			Type type = parameterValue.getType();
			if (Type.SIMPLE.equals(type)) {
				ret = (SimpleParameterValue) parameterValue;
			} else if (Type.MAP.equals(type)) {
				if (fieldName == null || "".equals(fieldName)) {
					throw new IllegalArgumentException(
							"No field name provided for MAP parameter value ["+apv.getParameterName()+"]");
				}
				ret = ((MapParameterValue) parameterValue).get(fieldName);
			} else {
				// Unlike extractParameterValue, object-typed values are rejected here because they
				// hold no SimpleParameterValue.
				throw new IllegalArgumentException(
						"Only a SIMPLE and MAP parameter types are supported when extracting a SimpleParameterValue from AcquiredParameterValue for parameter ["+apv.getParameterName()+"]");
			}						
		} else {
			// A null apv or an apv without a value gives null, not an exception.
			return null;
		}
		return ret;
	}

	
	/** 
	 * Replace the control status of a SimpleParameterValue with a given control status
	 * @param original The original simple parameter value
	 * @param newControlStatus The control status that should replace the original 
	 * @return a new instance of a SimpleParameterValue with the new control status
	 */
	public static SimpleParameterValue replaceControlStatus(SimpleParameterValue original, SimpleValueControlStatus newControlStatus) {
		// The mutability is recorded before makeMutable() so that the result can be returned in
		// the same state as the input.
		boolean wasMutable = original.isMutable();
		SimpleValueStatus svs = replaceControlStatus(original.getValueStatus(), newControlStatus);
		SimpleParameterValue modifiedSpv = ((SimpleParameterValue)original.makeMutable());		
		modifiedSpv.setValueStatus(svs);
		// An immutable input yields an immutable result, and a mutable input stays mutable.
		if(!wasMutable) {
			modifiedSpv.makeImmutable();
		}
		return modifiedSpv;
	}
	
	/** 
	 * Replace the control status of a SimpleValueStatus with a given control status
	 * @param original the original value status
	 * @param newControlStatus the control status that should replace the original
	 * @return a new value status with the original acquisition status and the new control status
	 */
	public static SimpleValueStatus replaceControlStatus(SimpleValueStatus original, SimpleValueControlStatus newControlStatus) {
		// The acquisition status is carried over unchanged, and only the control part is replaced.
		return new SimpleValueStatus(original.getAqnStatus(), newControlStatus);
	}

}
