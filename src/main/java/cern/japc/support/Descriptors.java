package cern.japc.support;

import cern.japc.BitPattern;
import cern.japc.DeviceDescriptor;
import cern.japc.EnumItem;
import cern.japc.EnumType;
import cern.japc.MapDescriptor;
import cern.japc.MapParameterDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.Parameters;
import cern.japc.Selector;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterDescriptor;
import cern.japc.Type;
import cern.japc.ValueDescriptor;
import cern.japc.ValueType;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.ParameterUrlImpl;

import java.util.Iterator;
import java.util.Set;

/**
 * Support class for property information.
 * 
 * All the methods return an object (string or bollean, integer, ...) for any argument containing a parameter name. The returned object (could be null) depends
 * on information found in the descriptor provided by a DeviceDescriptor or a {@link ParameterDescriptor}, obtained through RDA.
 * So, when parameter is not valid, the returned values are null or false, respecively. Methods can evaluate
 * two argument types : a parameter name or a simple descriptor (simple or mapped field descriptor).
 * 
 * 
 */
public class Descriptors {
	/**
	 * Read once when the class is initialised. Only the exact string "true" enables it, so "TRUE"
	 * or "yes" leave it disabled. It must be set as a system property before this class is first
	 * touched.
	 */
	private static final boolean INCA_ENABLE = "true".equals(System.getProperty("inca.enable", "false"));

	/**
	 * Protocol prefix prepended by createParameter only when INCA_ENABLE is false.
	 */
	public static final String RDA = "rda:///";

	public static final String DEFAULT_STRING = "";

	/**
	 * Descriptor characteristic. Control warning message.
	 */
	public static final String CONTROL_WARNING_MESSAGE = "CONTROL_WARNING_MESSAGE";

	/**
	 * Descriptor characteristic. Constant value.
	 */
	public static final String CONSTANT_VALUE = "CONSTANT_VALUE";

	/**
	 * Descriptor characteristic. Parameter validity.
	 */
	public static final String IS_VALID = "IS_VALID";

	/**
	 * Descriptor characteristic. Is Bit Enum. Default is false
	 */
	public static final String IS_BIT_ENUM = "IS_BIT_ENUM";

	/**
	 * Descriptor characteristic. Is controlable. Default is true
	 */
	public static final String IS_CONTROLABLE = "IS_CONTROLABLE";

	/**
	 * Descriptor characteristic. Is control by continuous values. Default is true
	 */
	public static final String IS_CONTINUOUS_VALUE_CONTROLABLE = "IS_CONTINUOUS_VALUE_CONTROLABLE";

	/**
	 * Descriptor characteristic. Is displayable. Default is true
	 */
	public static final String IS_DISPLAYABLE = "IS_DISPLAYABLE";

	/**
	 * Descriptor characteristic. Is saveable.
	 */
	public static final String IS_SAVABLE = "IS_SAVABLE";

	/**
	 * Descriptor characteristic. Is restorable. Default is false
	 */
	public static final String IS_RESTORABLE = "IS_RESTORABLE";

	/**
	 * Descriptor characteristic. Error string.
	 */
	public static final String ERROR_STRING = "ERROR_STRING";

	/**
	 * Descriptor characteristic. Is a status property.
	 */
	public static final String IS_STATUS_PROPERTY = "IS_STATUS_PROPERTY";

	/**
	 * Descriptor characteristic. Property associated to parameter.
	 */
	public static final String ASSOCIATED_PROPERTY = "ASSOCIATED_PROPERTY";
	
	/**
	 * Descriptor characteristic. Parameter access mode
	 */
	public static final String ACCESS_MODE = "ACCESS_MODE";
	public static final String ACCESS_MODE_STRING = "ACCESS_MODE_STRING";

	/**
	 * Descriptor characteristic. Parameter check mode
	 */
	public static final String CHECK_MODE = "CHECK_MODE";
	public static final String CHECK_MODE_STRING = "CHECK_MODE_STRING";

	/**
	 * Descriptor characteristic. Parameter minimal value
	 */
	public static final String MIN_PARAMETER = "MIN_PARAMETER";

	/**
	 * Descriptor characteristic. Parameter maximal value
	 */
	public static final String MAX_PARAMETER = "MAX_PARAMETER";

	/**
	 * Descriptor characteristic. Parameter Unit value
	 */
	public static final String UNIT_PARAMETER = "PROP_UNIT";

	/**
	 * Descriptor characteristic. Parameter Absolute tolerance value
	 */
	public static final String TOLA_PARAMETER = "PROP_TOLA";

	/**
	 * Descriptor characteristic. Parameter Relative tolerance value
	 */
	public static final String TOLR_PARAMETER = "PROP_TOLR";

	/**
	 * Descriptor characteristic. Parameter Resolution property
	 */
	public static final String RESOL_PARAMETER = "PROP_RESOL";


	/**
	 * Descriptor characteristic. CheckMode characteristic : no checking.
	 */
	public static final short CHECK_MODE_NONE = 0;

	/**
	 * Descriptor characteristic. CheckMode characteristic : exact equality.
	 */
	public static final short CHECK_MODE_EXACT = 1;

	/**
	 * Descriptor characteristic. CheckMode characteristic : based on working point and a parameter tolerance property, value should always be in the associated
	 * tolerance interval.
	 */
	public static final short CHECK_MODE_SCALTOL = 2;

	/**
	 * Descriptor characteristic. CheckMode characteristic : based on a parameter tolerance property, an absolute tolerance property, during a transaction are
	 * taken into calculation.
	 */
	public static final short CHECK_MODE_ABSTOL = 3;

	/**
	 * Descriptor characteristic. CheckMode characteristic : same as {@link #CHECK_MODE_ABSTOL}, but tolerance should be compute in a range [-180 ; 180].
	 */
	public static final short CHECK_MODE_ABSTOL360 = 4;

	/**
	 * Descriptor characteristic. CheckMode characteristic : based on a parameter tolerance property, a relative tolerance property, during a transaction are
	 * taken into calculation.
	 */
	public static final short CHECK_MODE_RELTOL = 5;

	/**
	 * Descriptor characteristic. CheckMode characteristic : based on a parameter tolerance property, an absolute tolerance property, and a relative tolerance
	 * property, during a transaction are taken into calculation. ( if specific value is in range hoteA they are combined with raw operator). This check mode
	 * correplonds to a performain Check.
	 */
	public static final short CHECK_MODE_ABSRELTOL = 6;

	/**
	 * Descriptor characteristic. CheckMode characteristic : Color State management is specified. Strings indicate List Of colors. See TGM user doummentation for
	 * more details on this checking mode.
	 */
	public static final short CHECK_MODE_CM_COLOR = 7;


	/**
	 * Descriptor characteristic. Access charateristic : no value for access mode. A readin should use a DefaultParamaterValue with NullValue in value field.
	 */
	public static final short ACCESS_MODE_NONE = 3;

	/**
	 * Descriptor characteristic. Access charateristic : value for access mode correpsonds to server with push cache. A readin should use the ParamaterValue cached
	 */
	public static final short ACCESS_MODE_INITIAL = 1;

	/**
	 * Descriptor characteristic. Access charateristic : value for access mode servers that require a cycle selector.
	 */
	public static final short ACCESS_MODE_CYCLIC = 2;

	/**
	 * Meta property values. The is*MetaProperty methods group them by prefix (VAL, STAT, AUX,
	 * RESET) rather than by exact value.
	 */
	public static final String META_PROP_RESET = "RESET";
	public static final String META_PROP_AUX = "AUX";
	public static final String META_PROP_STATA = "STAT-A";
	public static final String META_PROP_STATC = "STAT-C";
	public static final String META_PROP_STATCA = "STAT-CA";
	public static final String META_PROP_STATMA = "STAT-MA";
	public static final String META_PROP_STATMC = "STAT-MC";
	public static final String META_PROP_STATMCA = "STAT-MCA";
	public static final String META_PROP_VALA = "VAL-A";
	public static final String META_PROP_VALC = "VAL-C";
	public static final String META_PROP_VALCA = "VAL-CA";
	public static final String META_PROP_VALMA = "VAL-MA";
	public static final String META_PROP_VALMC = "VAL-MC";
	public static final String META_PROP_VALMCA = "VAL-MCA";
	public static final String META_PROP_UNDEFINED = "";

	/**
	 * Descriptor characteristic. Metaproperty
	 */
	public static final String META_PROPERTY = "META_PROPERTY";


	/**
	 * Descriptor characteristic. GM Member Number
	 */
	public static final String GM_MBNO = "GM_MBNO";

	/**
	 * Descriptor characteristic. Server Name
	 */
	public static final String SERVER_NAME = "SERVER_NAME";

	/**
	 * Descriptor characteristic. ClassVersion
	 */
	public static final String CLASS_VERSION = "CLASS_VERSION";


	/**
	 * Descriptor characteristic. Is Pseudo list supported
	 */
	public static final String IS_FUNCTIONLIST_SUPPORTED = "IS_FUNCTIONLIST_SUPPORTED";

	private static final String NULL_STRING = "";

	/**
	 * obtention of Member number for a GM Server.
	 * 
	 * @param name A property name.
	 * @return the member number for a GM Server.
	 */
	public static String getGMMemberNumber(String name) {
		String localName = name;
		if (null != localName) {
			if (Parameters.isParameterName(localName)) {
				localName = Parameters.extractDeviceName(localName);
			}
			// A new factory instance is obtained for every lookup. Parameter names are reduced to
			// their device before the device descriptor is fetched.
			return Descriptors.getGMMemberNumber(ParameterFactory.newInstance().getDeviceDescriptor(localName));
		} else {
			return Descriptors.DEFAULT_STRING;
		}
	}

	/**
	 * obtention of Member number for a GM Server.
	 * 
	 * @param deviceDescriptor a device descriptor.
	 * @return the member number for a GM Server.
	 */
	public static String getGMMemberNumber(DeviceDescriptor deviceDescriptor) {
		if (null != deviceDescriptor) {
			// Missing descriptors and missing characteristics both give "", never null.
			if (null != deviceDescriptor.getExtraCharacteristic(Descriptors.GM_MBNO)) {
				return deviceDescriptor.getExtraCharacteristic(Descriptors.GM_MBNO);
			}
		}
		return Descriptors.DEFAULT_STRING;
	}

	/**
	 * obtention of Server Name for a FeSa Server.
	 * 
	 * @param name A property name.
	 * @return the server name for a FeSa Server.
	 */
	public static String getServerName(String name) {
		String localName = name;
		if (null != localName) {
			if (Parameters.isParameterName(localName)) {
				localName = Parameters.extractDeviceName(localName);
			}
			return Descriptors.getServerName(ParameterFactory.newInstance().getDeviceDescriptor(localName));
		} else {
			return Descriptors.DEFAULT_STRING;
		}
	}

	/**
	 * obtention of Server Name for a FeSa Server.
	 * 
	 * @param deviceDescriptor the device descriptor.
	 * @return the server name for a FeSa Server.
	 */
	public static String getServerName(DeviceDescriptor deviceDescriptor) {
		if (null != deviceDescriptor) {
			// Missing descriptors and missing characteristics both give "", never null.
			if (null != deviceDescriptor.getExtraCharacteristic(Descriptors.SERVER_NAME)) {
				return deviceDescriptor.getExtraCharacteristic(Descriptors.SERVER_NAME);
			}
		}
		return Descriptors.DEFAULT_STRING;
	}

	/**
	 * obtention of the classVersion property the server named.
	 * 
	 * @param deviceDescriptor the device descriptor.
	 * @return the classVersion property of a FeSa Server.
	 */
	public static String getClassVersion(DeviceDescriptor deviceDescriptor) {
		if (null != deviceDescriptor) {
			// Missing descriptors and missing characteristics both give "", never null.
			if (null != deviceDescriptor.getExtraCharacteristic(Descriptors.CLASS_VERSION)) {
				return deviceDescriptor.getExtraCharacteristic(Descriptors.CLASS_VERSION);
			}
		}
		return Descriptors.DEFAULT_STRING;
	}

	/**
	 * obtention of the host name for the server named by a parameter.
	 * 
	 * @param name A property name.
	 * @return the host name of a Server.
	 */
	public static String getHostName(String name) {
		String localName = name;
		if (null != localName) {
			if (Parameters.isParameterName(localName)) {
				localName = Parameters.extractDeviceName(localName);
			}
			return Descriptors.getHostName(ParameterFactory.newInstance().getDeviceDescriptor(localName));
		} else {
			return Descriptors.DEFAULT_STRING;
		}
	}

	/**
	 * obtention of the host name for the server named.
	 * 
	 * @param deviceDescriptor the device descriptor.
	 * @return the host name of a Server.
	 */
	public static String getHostName(DeviceDescriptor deviceDescriptor) {
		if (null != deviceDescriptor) {
			// Missing descriptors and missing host names both give "", never null.
			if (null != deviceDescriptor.getHostName()) {
				return deviceDescriptor.getHostName();
			}
		}
		return Descriptors.DEFAULT_STRING;
	}

	/**
	 * get Descriptor error Message if error declared.
	 * 
	 * @param parameterDescriptor A Parameter descriptor
	 * @return String : error message if error is declared in the Descriptor, else "".
	 */
	public static String getErrors(ParameterDescriptor parameterDescriptor) {
		if (null != parameterDescriptor) {
			if (null != parameterDescriptor.getExtraCharacteristic(Descriptors.ERROR_STRING)) {
				return parameterDescriptor.getExtraCharacteristic(Descriptors.ERROR_STRING);
			}
		}
		return Descriptors.DEFAULT_STRING;
	}

	/**
	 * return the error string contained in a ParameterDescriptor. A ParameterDescriptor is obtain using a parameter name using a factory from a name. If no
	 * information is declared in the descriptor TGM characteristic named "ERROR_STRING", DEFAULT_STRING is returned.
	 * 
	 * @param parameterName A Parameter name
	 * @return String : error message if error is declared in the Descriptor, else "".
	 */
	public static String getErrors(String parameterName) {
		try {
			// A ParameterException while resolving the name gives "", the same as no declared
			// error.
			ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(parameterName);
			return Descriptors.getErrors(parameterDescriptor);
		} catch (ParameterException e) {
			return Descriptors.DEFAULT_STRING;
		}
	}

	/**
	 * return wether if specified parameter is displayable. Retrieve a ValueCharacteristic named "IS_DISPLAYABLE" to calculate returned value. If characteristic
	 * is not specified, true is returned.
	 * 
	 * @param parameterName A parameter name
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isDisplayable(String parameterName) {

		// Defaults to true. It becomes false only when the characteristic is present and not
		// exactly "true", so "TRUE" or "yes" yield false. A failed lookup keeps true.
		boolean returnedValue = true;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				SimpleDescriptor simpleDescriptor = null;
				// A SIMPLE descriptor is used directly. For a MAP, the field named in the
				// parameter is looked up. A null field descriptor, or any other type, keeps the
				// default.
				if (null != valueDescriptor) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.IS_DISPLAYABLE))) {
					returnedValue = simpleDescriptor.getExtraCharacteristic(Descriptors.IS_DISPLAYABLE).equals("true");
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * recover a readable and controlable property associated to a parameter. Retrieves a ValueCharacteristic named "ASSOCIATED_PROPERTY" to calculate returned
	 * value. If characteristic is not specified, empty string is returned.
	 * 
	 * @param parameterName A parameter name
	 * @return String : associated property.
	 */
	public static String getAssociatedParameterName(String parameterName) {
		String returnedValue = DEFAULT_STRING;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				SimpleDescriptor simpleDescriptor = null;
				if (null != valueDescriptor) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.ASSOCIATED_PROPERTY))) {
					String propName = simpleDescriptor.getExtraCharacteristic(Descriptors.ASSOCIATED_PROPERTY);
					// A blank characteristic is treated as absent, so "" is returned rather than a
					// name with an empty property.
					if ((null != propName) && !propName.trim().equals("")) {
						// The result is always on the device of the given parameter. Only the
						// property part comes from the characteristic.
						returnedValue = Parameters.buildParameterName(Parameters.extractDeviceName(parameterName), propName);
					}
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * return wether if specified parameter is controlable. Retrieve a ValueCharacteristic named "IS_CONTROLABLE" to calculate returned value. If characteristic
	 * is not specified, true is returned.
	 * 
	 * @param parameterName A parameter name
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isControlable(String parameterName) {

		// Defaults to true, like isDisplayable. Only an explicit value other than "true" turns it
		// off. A failed lookup keeps true.
		boolean returnedValue = true;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				SimpleDescriptor simpleDescriptor = null;
				if (null != valueDescriptor) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.IS_CONTROLABLE))) {
					returnedValue = simpleDescriptor.getExtraCharacteristic(Descriptors.IS_CONTROLABLE).equals("true");
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	public static boolean isFunctionListSupported(String parameterName) {
		// Unlike isControlable, the default here is false. Only an explicit "true" enables it.
		boolean returnedValue = false;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				SimpleDescriptor simpleDescriptor = null;
				if (null != valueDescriptor) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				returnedValue = isFunctionListSupported(simpleDescriptor);
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	public static boolean isFunctionListSupported(SimpleDescriptor simpleDescriptor) {
		boolean returnedValue = false;
		if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.IS_FUNCTIONLIST_SUPPORTED))) {
			returnedValue = simpleDescriptor.getExtraCharacteristic(Descriptors.IS_FUNCTIONLIST_SUPPORTED).equals("true");
		}
		return returnedValue;
	}

	/**
	 * return wether if specified parameter is controlable by continuous values. Retrieve a ValueCharacteristic named "IS_CONTINUOUS_VALUE_CONTROLABLE" to
	 * calculate returned value. If characteristic is not specified, true is returned.
	 * 
	 * @param parameterName A parameter name
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isContinuousValueControlable(String parameterName) {
		// Defaults to true. An explicit value other than "true" disables it, and a failed lookup
		// keeps true.
		boolean returnedValue = true;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				SimpleDescriptor simpleDescriptor = null;
				if (null != valueDescriptor) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.IS_CONTINUOUS_VALUE_CONTROLABLE))) {
					returnedValue = simpleDescriptor.getExtraCharacteristic(Descriptors.IS_CONTINUOUS_VALUE_CONTROLABLE).equals("true");
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * returns the warning message that should be printed when a parameter is controlled. Return "" (DefaultProperty) if not necessary
	 * 
	 * @param simpleDescriptor A ParameterDescriptor
	 * @return String : control warning message declared in TGM.
	 */
	public static String getControlWarningMessage(SimpleDescriptor simpleDescriptor) {

		if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.CONTROL_WARNING_MESSAGE))) {
			return simpleDescriptor.getExtraCharacteristic(Descriptors.CONTROL_WARNING_MESSAGE);
		} else {
			return Descriptors.DEFAULT_STRING;
		}
	}

	/**
	 * returns the warning message that should be printed when a parameter is controlled. Return "" if not necessary
	 * 
	 * @param parameterName A parameter name
	 * @return String : control warning message declared in TGM.
	 */
	public static String getControlWarningMessage(String parameterName) {
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				SimpleDescriptor simpleDescriptor = null;
				if (null != valueDescriptor) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				// On a ParameterException the flow falls through to the final return of "".
				return Descriptors.getControlWarningMessage(simpleDescriptor);
			} catch (ParameterException e) {
			}
		}
		return Descriptors.DEFAULT_STRING;
	}

	/**
	 * For constant value parameters, returns the constant value as String. If value is not specified, empty String is returned.
	 * 
	 * @param valueDescriptor A valueDescriptor
	 * @return String : constant value declared in TGM.
	 */
	public static String getConstantValue(SimpleDescriptor valueDescriptor) {
		if ((null != valueDescriptor) && (null != valueDescriptor.getExtraCharacteristic(Descriptors.CONSTANT_VALUE))) {
			return valueDescriptor.getExtraCharacteristic(Descriptors.CONSTANT_VALUE);
		} else {
			return Descriptors.DEFAULT_STRING;
		}
	}

	/**
	 * for constant value parameters, return the constant value.
	 * 
	 * @param parameterName A parameter name
	 * @return String : constant value if declared in the Descriptor, else "".
	 */
	public static String getConstantValue(String parameterName) {
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				SimpleDescriptor simpleDescriptor = null;
				if (null != valueDescriptor) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
				}
				// Returns "" both for a missing descriptor and for an undeclared constant, so ""
				// cannot be told apart from an empty declared constant.
				if ((null == simpleDescriptor) || (null == simpleDescriptor.getExtraCharacteristic(Descriptors.CONSTANT_VALUE))) {
					return Descriptors.DEFAULT_STRING;
				} else {
					return simpleDescriptor.getExtraCharacteristic(Descriptors.CONSTANT_VALUE);
				}
			} catch (ParameterException e) {
				return Descriptors.DEFAULT_STRING;
			}
		} else {
			return Descriptors.DEFAULT_STRING;
		}
	}

	/**
	 * Returns information about parameter validity.
	 * 
	 * @param parameterName A parameter name.
	 * @return value for a specified descriptor characteristic.
	 */
	public static boolean isValid(String parameterName) {
		try {
			// A ParameterException while resolving the name counts as invalid.
			ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(parameterName);
			return Descriptors.isValid(parameterDescriptor);
		} catch (ParameterException e) {
			return false;
		}
	}

	/**
	 * Returns information about parameter validity.
	 * 
	 * @param parameterDescriptor A ParameterDescriptor.
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isValid(ParameterDescriptor parameterDescriptor) {
		// Validity requires IS_VALID to be present and exactly "true". A descriptor without the
		// characteristic counts as invalid, which also makes isCycleDependent, isTransactional,
		// isMonitorable, isWritable and isReadable return false for it.
		if ((parameterDescriptor != null) && (parameterDescriptor.getExtraCharacteristic(Descriptors.IS_VALID) != null)) {
			return (parameterDescriptor.getExtraCharacteristic(Descriptors.IS_VALID) != null) && (parameterDescriptor.getExtraCharacteristic(Descriptors.IS_VALID)
					.equals("true"));
		} else {
			return false;
		}
	}

	/**
	 * returns wether is is a status properties
	 * 
	 * @param parameterDescriptor A ParameterDescriptor
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isStatusProperty(ParameterDescriptor parameterDescriptor) {
		// Present and exactly "true" is required. An absent characteristic gives false.
		if ((parameterDescriptor != null) && (parameterDescriptor.getExtraCharacteristic(Descriptors.IS_STATUS_PROPERTY) != null)) {
			return (parameterDescriptor.getExtraCharacteristic(Descriptors.IS_STATUS_PROPERTY) != null) && (parameterDescriptor.getExtraCharacteristic(
					Descriptors.IS_STATUS_PROPERTY).equals("true"));
		} else {
			return false;
		}
	}

	/**
	 * returns wether parameter is a status properties
	 * 
	 * @param simpleDescriptor A ValueDescriptor
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isStatusProperty(SimpleDescriptor simpleDescriptor) {
		if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.IS_STATUS_PROPERTY))) {
			return simpleDescriptor.getExtraCharacteristic(Descriptors.IS_STATUS_PROPERTY).equals("true");
		} else {
			return false;
		}
	}

	/**
	 * returns wether parameter is a status properties
	 * 
	 * @param parameterName A parameter name
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isStatusProperty(String parameterName) {
		boolean returnedValue = false;
		if (null != parameterName) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(parameterName);
				if (null != parameterDescriptor) {
					// Uses the parameter descriptor hierarchy
					// (SimpleParameterDescriptor/MapParameterDescriptor), unlike the
					// value-descriptor lookups elsewhere.
					SimpleParameterDescriptor simpleDescriptor = null;
					if (parameterDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleParameterDescriptor) parameterDescriptor;
					} else if (parameterDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapParameterDescriptor) parameterDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					returnedValue = isStatusProperty(simpleDescriptor);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * return wether it s a bitEnum characteristic.
	 * 
	 * @param parameterName A parameter name.
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isBitEnum(String parameterName) {
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				// A missing descriptor is answered early, before its type is read.
				if (null == valueDescriptor) {
					return false;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}
				return isBitEnum(simpleDescriptor);
			} catch (ParameterException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * returns wether parameter is a bit enum
	 * 
	 * @param simpleDescriptor A ValueDescriptor
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isBitEnum(SimpleDescriptor simpleDescriptor) {
		// Present and exactly "true" is required. An absent characteristic gives false.
		if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.IS_BIT_ENUM))) {
			return simpleDescriptor.getExtraCharacteristic(Descriptors.IS_BIT_ENUM).equals("true");
		} else {
			return false;
		}
	}

	/**
	 * Get an information about access mode.
	 * 
	 * @param parameterName A parameter name.
	 * @return int returned value depends on {@link Descriptors#ACCESS_MODE_*} access mode declared constants. {@link Descriptors#ACCESS_MODE_CYCLIC} is returned if
	 *         the descriptor characteristic {@link Descriptors#ACCESS_MODE} is not specified.
	 */
	public static int getAccessMode(String parameterName) {
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				// Only SIMPLE descriptors are inspected. For a MAP the field named in the
				// parameter is not looked up, so every map field reports CYCLIC regardless of its
				// own characteristic.
				if (null == valueDescriptor || !valueDescriptor.getType().equals(Type.SIMPLE)) {
					return Descriptors.ACCESS_MODE_CYCLIC;
				}
				return Descriptors.getAccessMode((SimpleDescriptor) valueDescriptor);
			} catch (ParameterException e) {
				return Descriptors.ACCESS_MODE_CYCLIC;
			}
		} else {
			return Descriptors.ACCESS_MODE_CYCLIC;
		}
	}

	/**
	 * Get an information about access mode.
	 * 
	 * @param simpleDescriptor A SimpleDescriptor
	 * @return int returned value depends on {@link Descriptors#ACCESS_MODE_*} access mode declared constants. {@link Descriptors#ACCESS_MODE_CYCLIC} is returned if
	 *         the descriptor characteristic {@link Descriptors#ACCESS_MODE} is not specified.
	 */
	public static int getAccessMode(SimpleDescriptor simpleDescriptor) {
		if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.ACCESS_MODE))) {
			// The characteristic must hold a decimal integer. Any other text makes parseInt throw
			// NumberFormatException straight to the caller, since only ParameterException is
			// caught upstream.
			int accessMode = Integer.parseInt(simpleDescriptor.getExtraCharacteristic(Descriptors.ACCESS_MODE));
			// The mode values are not in declaration order: INITIAL=1, CYCLIC=2, NONE=3. Any
			// number outside these, including 0, collapses to CYCLIC, as does a missing
			// characteristic.
			switch (accessMode) {
				case Descriptors.ACCESS_MODE_CYCLIC:
				case Descriptors.ACCESS_MODE_INITIAL:
				case Descriptors.ACCESS_MODE_NONE:
					return accessMode;
				default:
					return Descriptors.ACCESS_MODE_CYCLIC;
			}
		} else {
			return Descriptors.ACCESS_MODE_CYCLIC;
		}
	}

	/**
	 * Get an information about checking mode.
	 * 
	 * @param parameterName A parameter name.
	 * @return int returned value depends on {@link Descriptors#CHECK_MODE_*} access mode declared constants. {@link Descriptors#CHECK_MODE_EXACT} is returned if
	 *         the descriptor characteristic {@link Descriptors#CHECK_MODE} is not specified.
	 */
	public static int getCheckMode(String parameterName) {
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				// As in getAccessMode, a MAP descriptor is never searched for its field. Map
				// fields always report CHECK_MODE_EXACT.
				if (null == valueDescriptor || !valueDescriptor.getType().equals(Type.SIMPLE)) {
					return Descriptors.CHECK_MODE_EXACT;
				}
				return Descriptors.getCheckMode((SimpleDescriptor) valueDescriptor);
			} catch (ParameterException e) {
				return Descriptors.CHECK_MODE_EXACT;
			}
		} else {
			return Descriptors.CHECK_MODE_EXACT;
		}
	}

	/**
	 * Get an information about checking mode.
	 * 
	 * @param simpleDescriptor A SimpleDescriptor.
	 * @return int returned value depends on {@link Descriptors#CHECK_MODE_*} access mode declared constants. {@link Descriptors#CHECK_MODE_EXACT} is returned if
	 *         the descriptor characteristic {@link Descriptors#CHECK_MODE} is not specified.
	 */
	public static int getCheckMode(SimpleDescriptor simpleDescriptor) {
		if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.CHECK_MODE))) {
			// The characteristic must hold a decimal integer. Other text throws
			// NumberFormatException to the caller.
			int checkMode = Integer.parseInt(simpleDescriptor.getExtraCharacteristic(Descriptors.CHECK_MODE));
			// Values 0 to 7 pass through unchanged, and anything else becomes EXACT.
			// CHECK_MODE_NONE is returned only when explicitly declared as 0. A missing
			// characteristic gives EXACT, not NONE.
			switch (checkMode) {
				case Descriptors.CHECK_MODE_EXACT:
				case Descriptors.CHECK_MODE_SCALTOL:
				case Descriptors.CHECK_MODE_ABSTOL:
				case Descriptors.CHECK_MODE_ABSTOL360:
				case Descriptors.CHECK_MODE_RELTOL:
				case Descriptors.CHECK_MODE_ABSRELTOL:
				case Descriptors.CHECK_MODE_CM_COLOR:
				case Descriptors.CHECK_MODE_NONE:
					return checkMode;
				default:
					return Descriptors.CHECK_MODE_EXACT;
			}
		} else {
			return Descriptors.CHECK_MODE_EXACT;
		}
	}

	/**
	 * return the modifier property.
	 * 
	 * @param parameterName parameter name
	 * @return String
	 */
	public static String getMetaProperty(String parameterName) {
		// Starts as "". Lookup failures and missing characteristics both return this.
		String returnedValue = Descriptors.META_PROP_UNDEFINED;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null != valueDescriptor) {
					SimpleDescriptor simpleDescriptor = null;
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					returnedValue = Descriptors.getMetaProperty(simpleDescriptor);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * return the meta property .
	 * 
	 * @param valueDescriptor A ValueDescriptor.
	 * @return String meta property
	 */
	public static String getMetaProperty(SimpleDescriptor valueDescriptor) {
		if ((null != valueDescriptor) && (null != valueDescriptor.getExtraCharacteristic(Descriptors.META_PROPERTY))) {
			return valueDescriptor.getExtraCharacteristic(Descriptors.META_PROPERTY);
		} else {
			return Descriptors.META_PROP_UNDEFINED;
		}
	}

	/**
	 * Is the property a value modifier.
	 * 
	 * @param parameterName parameter name
	 * @return boolean true if property is a value modifier
	 */
	public static boolean isValueMetaProperty(String parameterName) {
		// getMetaProperty never returns null (it falls back to META_PROP_UNDEFINED), so the prefix
		// tests are null-safe. "VAL" matches every VAL-* constant.
		return getMetaProperty(parameterName).startsWith("VAL");
	}

	/**
	 * Is the property a status modifier.
	 * 
	 * @param parameterName parameter name
	 * @return boolean true if property is a status modifier.
	 */
	public static boolean isStatusMetaProperty(String parameterName) {
		// The "STAT" prefix matches every STAT-* constant. An undefined meta property ("") matches
		// none of these tests.
		return getMetaProperty(parameterName).startsWith("STAT");
	}

	/**
	 * Is the property an auxiliary modifier.
	 * 
	 * @param parameterName parameter name
	 * @return boolean true if property is a auxiliry modifier
	 */
	public static boolean isAuxilliaryMetaProperty(String parameterName) {
		return getMetaProperty(parameterName).startsWith("AUX");
	}

	/**
	 * Is the property a reset modifier.
	 * 
	 * @param parameterName parameter name
	 * @return boolean true if property is a reset modifier
	 */
	public static boolean isResetMetaProperty(String parameterName) {
		return getMetaProperty(parameterName).startsWith("RESET");
	}

	/**
	 * Information about a parameter or a device, is it cycle dependent ?
	 * 
	 * @param name A parameter name
	 * @return boolean value
	 */
	public static boolean isCycleDependent(String name) {
		boolean returnedValue = false;
		if (null != name) {
			try {
				if (Parameters.isParameterName(name)) {
					ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(name);
					// For parameter names the descriptor must also pass isValid. For device names
					// (the else branch) no validity check is made.
					if ((null == parameterDescriptor) || !Descriptors.isValid(parameterDescriptor)) {
						return returnedValue;
					} else {
						return parameterDescriptor.isCycleDependent();
					}
				} else {
					DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(name);
					if (null == deviceDescriptor) {
						return returnedValue;
					} else {
						return deviceDescriptor.isCycleDependent();
					}
				}
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * Information about a parameter, could a parameter access be done in a RDA transaction. ?
	 * 
	 * @param parameterName A parameter name
	 * @return boolean value
	 */
	public static boolean isTransactional(String parameterName) {
		boolean returnedValue = false;
		if (null != parameterName) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(parameterName);
				// Returns false for a missing or invalid descriptor, even if the descriptor itself
				// would report true.
				if ((null == parameterDescriptor) || !Descriptors.isValid(parameterDescriptor)) {
					return returnedValue;
				} else {
					return parameterDescriptor.isTransactional();
				}
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * Information about a parameter, is it monitorable ?
	 * 
	 * @param parameterName A parameter name
	 * @return boolean value
	 */
	public static boolean isMonitorable(String parameterName) {
		boolean returnedValue = false;
		if (null != parameterName) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(parameterName);
				// Returns false for a missing or invalid descriptor, even if the descriptor itself
				// would report true.
				if ((null == parameterDescriptor) || !Descriptors.isValid(parameterDescriptor)) {
					return returnedValue;
				} else {
					return parameterDescriptor.isMonitorable();
				}
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * Information about a parameter, is writable.
	 * 
	 * @param parameterName A parameter name
	 * @return boolean value
	 */
	public static boolean isWritable(String parameterName) {
		boolean returnedValue = false;
		if (null != parameterName) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(parameterName);
				// Returns false for a missing or invalid descriptor, even if the descriptor itself
				// would report true.
				if ((null == parameterDescriptor) || !Descriptors.isValid(parameterDescriptor)) {
					return returnedValue;
				} else {
					return parameterDescriptor.isWritable();
				}
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * Information about a parameter, is readable
	 * 
	 * @param parameterName A parameter name
	 * @return boolean value
	 */
	public static boolean isReadable(String parameterName) {
		boolean returnedValue = false;
		if (null != parameterName) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(parameterName);
				// Returns false for a missing or invalid descriptor, even if the descriptor itself
				// would report true.
				if ((null == parameterDescriptor) || !Descriptors.isValid(parameterDescriptor)) {
					return returnedValue;
				} else {
					return parameterDescriptor.isReadable();
				}
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * return type of a valueDescriptor
	 * 
	 * @param parameterName A parameter name
	 * @return cern.japc.Type : Map or Simple.
	 */
	public static Type getType(String parameterName) {
		// Defaults to SIMPLE when the descriptor or its type is unknown, or the lookup fails.
		// Callers cannot tell a real SIMPLE from a failure.
		Type returnedValue = Type.SIMPLE;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if ((null == valueDescriptor) || (null == valueDescriptor.getType())) {
					return returnedValue;
				} else {
					return valueDescriptor.getType();
				}
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}


	/**
	 * return the name of the absolute tolerance .
	 * 
	 * @param valueDescriptor A ValueDescriptor.
	 * @return String Name of the tolerance property declared in the descriptor.
	 */
	public static String getTolaParameterName(SimpleDescriptor valueDescriptor) {
		if ((null != valueDescriptor) && (null != valueDescriptor.getExtraCharacteristic(Descriptors.TOLA_PARAMETER))) {
			return valueDescriptor.getExtraCharacteristic(Descriptors.TOLA_PARAMETER);
		} else {
			// Returns null, not "", when no tolerance property is declared. Callers must
			// null-check, unlike getUnitParameterName.
			return null;
		}
	}

	/**
	 * return the name of the absolute tolerance .
	 * 
	 * @param parameterName A parameter name.
	 * @return String Name of the tolerance property declared in the descriptor.
	 */
	public static String getTolaParameterName(String parameterName) {
		// Stays null on a missing descriptor, a missing field or a ParameterException.
		String returnedValue = null;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null != valueDescriptor) {
					SimpleDescriptor simpleDescriptor = null;
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					returnedValue = Descriptors.getTolaParameterName(simpleDescriptor);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * return the name of the relative tolerance .
	 * 
	 * @param valueDescriptor A ValueDescriptor.
	 * @return String Name of the tolerance property declared in the descriptor.
	 */
	public static String getTolrParameterName(SimpleDescriptor valueDescriptor) {
		if ((null != valueDescriptor) && (null != valueDescriptor.getExtraCharacteristic(Descriptors.TOLR_PARAMETER))) {
			return valueDescriptor.getExtraCharacteristic(Descriptors.TOLR_PARAMETER);
		} else {
			// Returns null, not "", when no relative tolerance property is declared.
			return null;
		}
	}

	/**
	 * return the name of the relative tolerance .
	 * 
	 * @param parameterName A parameter name.
	 * @return String Name of the tolerance property declared in the descriptor.
	 */
	public static String getTolrParameterName(String parameterName) {
		String returnedValue = null;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null != valueDescriptor) {
					SimpleDescriptor simpleDescriptor = null;
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					returnedValue = Descriptors.getTolrParameterName(simpleDescriptor);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * return the name of the resolution.
	 * 
	 * @param valueDescriptor A ValueDescriptor.
	 * @return String Name of the resolution property declared in the descriptor.
	 */
	public static String getResolutionParameterName(SimpleDescriptor valueDescriptor) {
		if ((null != valueDescriptor) && (null != valueDescriptor.getExtraCharacteristic(Descriptors.RESOL_PARAMETER))) {
			return valueDescriptor.getExtraCharacteristic(Descriptors.RESOL_PARAMETER);
		} else {
			// Returns null, not "", when no resolution property is declared.
			return null;
		}
	}

	/**
	 * return the name of the resolution .
	 * 
	 * @param parameterName A parameter name.
	 * @return String Name of the resolution property declared in the descriptor.
	 */
	public static String getResolutionParameterName(String parameterName) {
		String returnedValue = null;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null != valueDescriptor) {
					SimpleDescriptor simpleDescriptor = null;
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					returnedValue = Descriptors.getResolutionParameterName(simpleDescriptor);
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * return title of the parameter.
	 * 
	 * @param parameterName A parameter name
	 * @return String : title declared in the descriptor/
	 */
	public static String getTitle(String parameterName) {
		String returnedValue = Descriptors.DEFAULT_STRING;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				// A missing title leaves "". Map fields use the title of the field, not of the
				// whole property.
				if ((null != simpleDescriptor) && (null != simpleDescriptor.getTitle())) {
					returnedValue = simpleDescriptor.getTitle();
				}
			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * return unit parameter name.
	 * 
	 * @param simpleDescriptor A ValueDescriptor.
	 * @return String : unit parameter name.
	 */
	public static String getUnitParameterName(SimpleDescriptor simpleDescriptor) {
		if ((null != simpleDescriptor) && (null != simpleDescriptor.getExtraCharacteristic(Descriptors.UNIT_PARAMETER))) {
			return simpleDescriptor.getExtraCharacteristic(Descriptors.UNIT_PARAMETER);
		} else {
			// Returns "" rather than null when no unit parameter is declared.
			return Descriptors.DEFAULT_STRING;
		}
	}

	/**
	 * return unit parameter name.
	 * 
	 * @param parameterName A parameter name.
	 * @return String : unit parameter name.
	 */
	public static String getUnitParameterName(String parameterName) {
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return Descriptors.DEFAULT_STRING;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}
				if (null == simpleDescriptor) {
					return Descriptors.DEFAULT_STRING;
				}
				return Descriptors.getUnitParameterName(simpleDescriptor);
			} catch (ParameterException e) {
				return Descriptors.DEFAULT_STRING;
			}
		} else {
			return Descriptors.DEFAULT_STRING;
		}
	}
	
	/**
	 * Both null and whitespace-only strings count as default. isDefaultString(null) and
	 * isDefaultString("  ") are true, and " x " is false.
	 */
	public static boolean isDefaultString(String evaluatedString){
		if (evaluatedString != null){
			return (Descriptors.DEFAULT_STRING.equals(evaluatedString)) || (Descriptors.DEFAULT_STRING.equals(evaluatedString.trim()));
		}
		return true;
	}

	/**
	 * return unit .
	 * 
	 * @param parameterName A parameter name.
	 * @return String : unit declared in the descriptor.
	 */
	public static String getUnit(String parameterName) {
		String returnedValue = Descriptors.DEFAULT_STRING;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}
				// A blank unit is normalised to "", so callers never see whitespace-only units.
				if ((null == simpleDescriptor) || (null == simpleDescriptor.getUnit()) || simpleDescriptor.getUnit().trim().equals("")) {
					return returnedValue;
				}
				return simpleDescriptor.getUnit();

			} catch (ParameterException e) {
			}
		}
		return returnedValue;
	}

	/**
	 * returns running implementation of the server declaring the parameter.
	 * 
	 * @param name A parameter name.
	 * @return String : implementation type.
	 */
	public static String getImplementationAsString(String name) {
		// Codes 1 to 4 have names. The 9 returned by getImplementation for a missing descriptor,
		// and any other code, map to "UNKNOWN".
		switch (Descriptors.getImplementation(name)) {
			case 1:
				return "FESA";
			case 2:
				return "GM";
			case 3:
				return "SLEQUIP";
			case 4:
				return "BISCOTO";
			default:
				return "UNKNOWN";

		}
	}

	/**
	 * returns running implementation of the server declaring the parameter. returns 9 (unknown) if no device descriptor is found.
	 * 
	 * @param name A parameter name.
	 * @return Int : implementation type.
	 */
	public static int getImplementation(String name) {
		// Accepts either a device name or a full parameter name. Parameter names are reduced to
		// their device first.
		String localName = name;
		// unknown implementation
		int returnedValue = 9;
		if (null != localName) {
			if (Parameters.isParameterName(localName)) {
				localName = Parameters.extractDeviceName(localName);
			}
			// No exception handling here. Whatever getDeviceDescriptor throws reaches the caller.
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(localName);
			if (null != deviceDescriptor) {
				return deviceDescriptor.getImplementation();
			} else {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * return description of the property .
	 * 
	 * @param name A property name.
	 * @return String : description declared in the descriptor.
	 */
	public static String getDescription(String name) {
		String returnedValue = Descriptors.DEFAULT_STRING;
		if (null != name) {
			// Parameter names go through the value descriptor, and any other string is treated as
			// a device name.
			if (Parameters.isParameterName(name)) {
				try {
					ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(name);
					if (null == valueDescriptor) {
						return returnedValue;
					}
					SimpleDescriptor simpleDescriptor = null;
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(name));
					}

					if ((null != simpleDescriptor) && (null != simpleDescriptor.getDescription())) {
						returnedValue = simpleDescriptor.getDescription();
					}
				} catch (ParameterException e) {
				}
			} else {
				DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(name);
				// A device's description is returned only when the device also declares a control
				// property. Otherwise "" is returned.
				if ((null != deviceDescriptor) && (null != deviceDescriptor.getControlProperty())) {
					returnedValue = deviceDescriptor.getDescription();
				}
			}
		}
		return returnedValue;
	}

	/**
	 * returns minimum value property of a mapped property, declared in a characteristic of the descriptor.
	 * 
	 * @param parameterName A parameter name.
	 * @return String : min parameter name when declared in descriptor, else, null.
	 */
	public static String getMinParameterName(String parameterName) {
		// Stays null on any failure. Exception is caught broadly, so runtime errors are swallowed
		// too.
		String returnedValue = null;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null != valueDescriptor) {
					SimpleDescriptor simpleDescriptor = null;
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					if (null != simpleDescriptor) {
						// The characteristic may itself be absent, in which case null is returned.
						returnedValue = simpleDescriptor.getExtraCharacteristic(Descriptors.MIN_PARAMETER);
					}
				}
			} catch (Exception e) {
			}
		}
		return returnedValue;
	}

	/**
	 * returns maximal value property of a mapped property, declared in a characteristic of the descriptor.
	 * 
	 * @param parameterName A parameter name.
	 * @return String : max parameter name when declared in descriptor, else, null.
	 */
	public static String getMaxParameterName(String parameterName) {
		// Stays null on any failure. Exception is caught broadly here as well.
		String returnedValue = null;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null != valueDescriptor) {
					SimpleDescriptor simpleDescriptor = null;
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					if (null != simpleDescriptor) {
						returnedValue = simpleDescriptor.getExtraCharacteristic(Descriptors.MAX_PARAMETER);
					}
				}
			} catch (Exception e) {
			}
		}
		return returnedValue;
	}

	/**
	 * returns minimum value property when specified. if not, Double.NaN
	 * 
	 * @param parameterName A parameter name.
	 * @return double : value.
	 */
	public static double getMinValue(String parameterName) {
		return Descriptors.getMinValue(parameterName, null);
	}

	/**
	 * returns minimum value property when specified. if not, Double.NaN all default selector's will be used when extracting parameter value
	 * 
	 * @param parameterName A parameter name.
	 * @param selector A selector.
	 * @return double : value.
	 */
	public static double getMinValue(String parameterName, Selector selector) {
		return Descriptors.getMinValue(parameterName, selector, false);
	}

	/**
	 * returns minimum value property when specified. if not, Double.NaN all default selector's will be used when extracting parameter value
	 * 
	 * @param parameterName A parameter name.
	 * @param selector A selector.
	 * @param useFormatIfUndefined if no value is set in tgm, returns minimum value from format of the value
	 * @return double : value.
	 */
	public static double getMinValue(String parameterName, Selector selector, boolean useFormatIfUndefined) {
		double returnedValue = Double.NaN;
		SimpleDescriptor simpleDescriptor = null;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null != valueDescriptor) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					if (null != simpleDescriptor) {
						returnedValue = simpleDescriptor.getMinValue();
					}
				}
			} catch (ParameterException e) {
			}
		}
		// Fallback chain when the descriptor has no usable minimum. First, acquire the parameter
		// named by MIN_PARAMETER and read its field. If there is no such name, the value is null,
		// or reading the field fails, use the value's own minimum from
		// getMinValueForFESAParameter. Any exception in this chain leaves NaN.
		if (Double.isNaN(returnedValue)) {
			try {
				String minParameterName = Descriptors.getMinParameterName(parameterName);
				if (null != minParameterName) {
					Parameter parameter = Descriptors.createParameter(minParameterName);
					// Acquiring a value goes through the parameter layer with the given selector,
					// which is null when called from the one-argument overload. A non-map value
					// makes the cast fail, and the outer catch turns that into NaN.
					MapParameterValue pv = (MapParameterValue) parameter.getValue(selector).getValue();
					if (null != pv) {
						try {
							String fieldName = Parameters.extractPropertyField(minParameterName);
							// An empty field part means the whole value is addressed, so null is
							// passed as the field name instead of "".
							returnedValue = pv.getDouble(fieldName.equals("") ? null : fieldName);
						} catch (Exception e) {
							returnedValue = Descriptors.getMinValueForFESAParameter(parameterName, selector);
						}
					} else {
						returnedValue = Descriptors.getMinValueForFESAParameter(parameterName, selector);
					}
				} else {
					returnedValue = Descriptors.getMinValueForFESAParameter(parameterName, selector);
				}
			} catch (Exception e) {
			}
		}
		if (useFormatIfUndefined && Double.isNaN(returnedValue) && (simpleDescriptor != null)) {
			// The lower bound from a format is the negated upper bound. With the default-style
			// pattern "##0.00" this yields -999.99. It applies only when the descriptor lookup
			// succeeded (simpleDescriptor is set) and every earlier source left NaN.
			returnedValue = -Descriptors.getFormattedMaxValue(simpleDescriptor.getFormatPattern());
		}
		return returnedValue;
	}

	/**
	 * Largest value a format pattern can show: every character but '.' and '-' becomes a 9.
	 */
	private static double getFormattedMaxValue(String format) {
		String localFormat = format;
		if (localFormat == null) {
			return 0;
		}
		localFormat = localFormat.trim();

		StringBuffer sbFormat = new StringBuffer("");
		// Every character except '.' and '-' becomes a 9, whatever it is. "##0.00" gives "999.99",
		// so 999.99. "#,##0.0" gives "99999.9", because the grouping comma also counts as a digit.
		// "-#0.0" gives "99.9", because the sign is dropped.
		for (int i = 0; i < localFormat.length(); i++) {
			if (localFormat.charAt(i) == '.') {
				sbFormat.append(".");
			} else if (localFormat.charAt(i) != '-') {
				sbFormat.append("9");
			}
		}
		// A pattern that trims to nothing leaves an empty string here, and Double.valueOf then
		// throws NumberFormatException to the caller. A null pattern returns 0 instead.
		return Double.valueOf(sbFormat.toString()).doubleValue();
	}

	/**
	 * Reads the parameter's live value and asks it for the minimum of the addressed field. It
	 * returns NaN on any exception, including a value that is not a map.
	 */
	private static double getMinValueForFESAParameter(String parameterName, Selector selector) {
		double returnedValue = Double.NaN;
		try {
			Parameter parameter = Descriptors.createParameter(parameterName);
			MapParameterValue pv = (MapParameterValue) parameter.getValue(selector).getValue();
			if (null != pv) {
				String fieldName = Parameters.extractPropertyField(parameterName);
				returnedValue = pv.getMinValue(fieldName.equals("") ? null : fieldName);
			}
		} catch (Exception e) {
		}
		return returnedValue;
	}

	/**
	 * returns maximum value property when specified. if not, Double.NaN
	 * 
	 * @param parameterName A parameter name
	 * @return double : value.
	 */
	public static double getMaxValue(String parameterName) {
		return Descriptors.getMaxValue(parameterName, null);
	}

	/**
	 * returns maximum value property when specified. if not, Double.NaN
	 * 
	 * @param parameterName A parameter name
	 * @param selector A selector.
	 * @return double : value.
	 */
	public static double getMaxValue(String parameterName, Selector selector) {
		return Descriptors.getMaxValue(parameterName, selector, false);
	}

	/**
	 * returns maximum value property when specified. if not, Double.NaN
	 * 
	 * @param parameterName A parameter name
	 * @param selector A selector.
	 * @param useFormatIfUndefined if no value is set in tgm, returns maximum value from format of the value.
	 * @return double : value.
	 */
	public static double getMaxValue(String parameterName, Selector selector, boolean useFormatIfUndefined) {
		double returnedValue = Double.NaN;
		SimpleDescriptor simpleDescriptor = null;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null != valueDescriptor) {
					if (valueDescriptor.getType().equals(Type.SIMPLE)) {
						simpleDescriptor = (SimpleDescriptor) valueDescriptor;
					} else if (valueDescriptor.getType().equals(Type.MAP)) {
						simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
					}
					if (null != simpleDescriptor) {
						returnedValue = simpleDescriptor.getMaxValue();
					}
				}
			} catch (ParameterException e) {
			}
		}
		// Same fallback chain as getMinValue, using MAX_PARAMETER and the value's own maximum. Any
		// failure leaves NaN.
		if (Double.isNaN(returnedValue)) {
			try {
				String maxParameterName = Descriptors.getMaxParameterName(parameterName);
				if (null != maxParameterName) {
					Parameter parameter = Descriptors.createParameter(maxParameterName);
					MapParameterValue pv = (MapParameterValue) parameter.getValue(selector).getValue();
					if (null != pv) {
						try {
							String fieldName = Parameters.extractPropertyField(maxParameterName);
							returnedValue = pv.getDouble(fieldName.equals("") ? null : fieldName);
						} catch (Exception e) {
							returnedValue = Descriptors.getMaxValueForFESAParameter(parameterName, selector);
						}
					} else {
						returnedValue = Descriptors.getMaxValueForFESAParameter(parameterName, selector);
					}
				} else {
					returnedValue = Descriptors.getMaxValueForFESAParameter(parameterName, selector);
				}
			} catch (Exception e) {
			}
		}
		// The upper bound from a format is taken unsigned. "##0.00" yields 999.99, so the pair
		// from getMinValue/getMaxValue becomes [-999.99, 999.99].
		if (useFormatIfUndefined && Double.isNaN(returnedValue) && (simpleDescriptor != null)) {
			returnedValue = Descriptors.getFormattedMaxValue(simpleDescriptor.getFormatPattern());
		}
		return returnedValue;
	}

	/**
	 * Maximum counterpart of getMinValueForFESAParameter. It returns NaN on any exception,
	 * including a value that is not a map.
	 */
	private static double getMaxValueForFESAParameter(String parameterName, Selector selector) {
		double returnedValue = Double.NaN;
		try {
			Parameter parameter = Descriptors.createParameter(parameterName);
			MapParameterValue pv = (MapParameterValue) parameter.getValue(selector).getValue();
			if (null != pv) {
				String fieldName = Parameters.extractPropertyField(parameterName);
				returnedValue = pv.getMaxValue(fieldName.equals("") ? null : fieldName);
			}
		} catch (Exception e) {
		}
		return returnedValue;
	}

	// Without INCA the name is prefixed with the RDA protocol.
	private static Parameter createParameter(String parameterName) throws ParameterException {
		return ParameterFactory.newInstance().newParameter(new ParameterUrlImpl(INCA_ENABLE ? parameterName : Descriptors.RDA + parameterName));
	}

	/**
	 * return wether if specified parameter is saveable, as declared by the descriptor. If the descriptor is not found, returned value is false.
	 * 
	 * @param parameterName A parameter name
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isSaveable(String parameterName) {
		boolean returnedValue = false;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (null == simpleDescriptor) {
					return returnedValue;
				}
				// The flag comes from the field descriptor, so map fields can differ from each
				// other.
				return simpleDescriptor.isSaveable();

			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * return wether if specified parameter is Restorable. Retrieve a CharacteristicDescriptor named "IS_RESTORABLE" to calculate returned value. If
	 * characteristic is not specified, a false is returned.
	 * 
	 * @param parameterName A parameter name
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isRestorable(String parameterName) {
		if (null != parameterName) {
			try {
				ParameterDescriptor parameterDescriptor = ParameterFactory.newInstance().getParameterDescriptor(parameterName);
				// Read from the parameter descriptor itself, not from the field's value
				// descriptor. Map fields therefore share the property's setting. Only an exact
				// "true" yields true.
				if ((null != parameterDescriptor) && (null != parameterDescriptor.getExtraCharacteristic(Descriptors.IS_RESTORABLE))) {
					return parameterDescriptor.getExtraCharacteristic(Descriptors.IS_RESTORABLE).equals("true");
				} else {
					return false;
				}
			} catch (ParameterException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Provides information about value constant.
	 * 
	 * @param parameterName A parameter name.
	 * @return true if the descriptor declares the value as constant
	 */
	public static boolean isConstant(String parameterName) {
		boolean returnedValue = false;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (null == simpleDescriptor) {
					return returnedValue;
				}
				// The flag comes from the field descriptor, so map fields can differ from each
				// other.
				return simpleDescriptor.isConstant();
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * Provides information about value constant.
	 * 
	 * @param descriptor A valueDescriptor.
	 * @return true if the descriptor declares the value as constant
	 */
	public static final boolean isConstant(ValueDescriptor descriptor) {
		// A null descriptor is not constant.
		if (null == descriptor)
			return false;
		return descriptor.isConstant();
	}

	/**
	 * return wether if specified parameter is filtrable, as declared by the descriptor. If the descriptor is not found, or if parameter is invalid a false is
	 * returned.
	 * 
	 * @param parameterName A parameter name
	 * @return boolean : value for a specified descriptor characteristic.
	 */
	public static boolean isFilterable(String parameterName) {
		boolean returnedValue = false;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (null == simpleDescriptor) {
					return returnedValue;
				}
				// The flag comes from the field descriptor. Missing descriptors and failures give
				// false.
				return simpleDescriptor.isFilterable();
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * returns the length declared in the descriptor, 1 if not found
	 * 
	 * @param parameterName A parameter name
	 * @return int length declared in the descriptor
	 */

	public static int getLength(String parameterName) {
		// One element is assumed when the descriptor is missing or the lookup fails.
		int returnedValue = 1;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (null == simpleDescriptor) {
					return returnedValue;
				}
				return simpleDescriptor.getLength();
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * return format pattern
	 * 
	 * @param parameterName A parameter name
	 * @return String format Pattern
	 */
	public static String getFormatPattern(String parameterName) {
		// Default when no pattern is declared. getFormattedMaxValue turns it into 999.99.
		String returnedValue = "##0.00";
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if ((null == simpleDescriptor) || (null == simpleDescriptor.getFormatPattern())) {
					return returnedValue;
				}
				return simpleDescriptor.getFormatPattern();
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * returns value type
	 * 
	 * @param parameterName A parameter name
	 * @return ValueType value Type
	 */
	public static ValueType getValueType(String parameterName) {
		// Defaults to UNDEFINED when the descriptor, the field or its value type is missing.
		ValueType returnedValue = ValueType.UNDEFINED;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if ((null == simpleDescriptor) || (null == simpleDescriptor.getValueType())) {
					return returnedValue;
				}
				return simpleDescriptor.getValueType();
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}


	/**
	 * Is value a discret one ?
	 * 
	 * @param parameterName A parameter name.
	 * @return boolean : true if value is discret one.
	 */
	public static boolean isDiscrete(String parameterName) {
		boolean returnedValue = false;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (null == simpleDescriptor) {
					return returnedValue;
				}

				// The flag comes from the field descriptor. Missing descriptors and failures give
				// false.
				return simpleDescriptor.isDiscrete();
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * Provides a bitpatern, null if inexistent.
	 * 
	 * @param parameterName A parameter name.
	 * @return BitPattern : bitPattern.
	 */
	public static BitPattern getBitPattern(String parameterName) {
		BitPattern bits = null;
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return bits;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (null == simpleDescriptor) {
					return bits;
				}
				// May be null when the field declares no bit pattern, as well as on lookup
				// failure.
				return simpleDescriptor.getBitPattern();
			} catch (ParameterException e) {
				return bits;
			}
		} else {
			return bits;
		}
	}

	/**
	 * Return the number of field for a property. 1 returned if enumtype
	 * 
	 * @param parameterName A parameter name.
	 * @return int Number of field component associated to value (1 for an enum, else the size of the bitPattern)
	 */
	public static int getFieldCount(String parameterName) {
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return 0;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}
				if (null == simpleDescriptor) {
					return 0;
				}

				// An enum always counts as one field, whatever its item count. Non-enums report
				// the bit pattern size, or 0 when there is none.
				if (simpleDescriptor.getValueType().equals(ValueType.ENUM)) {
					return 1;
				} else {
					BitPattern bitPattern = simpleDescriptor.getBitPattern();
					if (null == bitPattern) {
						return 0;
					} else {
						return bitPattern.size();
					}
				}
			} catch (ParameterException e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Provides enumeration or bitPattern string values in an array (empty if property is a numeric one)
	 * 
	 * @param parameterName A parameter name.
	 * @param fieldIndex Index of the field in the bitPattern. (0 if no bitPattern).
	 * @return String array : enum String values or bitpattern Items (labels) associated to bit fields.
	 */
	public static String[] getFieldItems(String parameterName, int fieldIndex) {

		String[] returnedValue = new String[0];
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}
				if (null == simpleDescriptor) {
					return returnedValue;
				}

				// Enums list their item strings, and fieldIndex is ignored. Other types delegate
				// to the bit pattern, and numeric values without one yield an empty array.
				if (simpleDescriptor.getValueType().equals(ValueType.ENUM)) {
					EnumType enumType = simpleDescriptor.getEnumType();
					if (null != enumType) {
						Set<EnumItem> items = enumType.values();
						if (null != items) {
							// The array is sized from the set, and items are copied in the set's
							// iteration order. That order is the index order callers see.
							String[] fieldItems = new String[items.size()];
							int i = 0;
							Iterator<EnumItem> iterator = items.iterator();
							EnumItem enumItem;
							while (iterator.hasNext()) {
								enumItem = iterator.next();
								fieldItems[i] = enumItem.getString();
								i++;
							}
							return fieldItems;
						} else {
							return returnedValue;
						}
					} else {
						return returnedValue;
					}
				} else {
					BitPattern bitPattern = simpleDescriptor.getBitPattern();
					if (null == bitPattern) {
						return returnedValue;
					} else {
						return bitPattern.getFieldItems(fieldIndex);
					}
				}
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * Provides enumeration or bitPattern string values in an array (empty if property is a numeric one)
	 * 
	 * @param parameterName A parameter name.
	 * @param fieldName Name of the field in the bitPattern.
	 * @return String array : enum String values or bitpattern Items (labels) associated to bit fields.
	 */
	public static String[] getFieldItems(String parameterName, String fieldName) {

		String[] returnedValue = new String[0];
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}

				if (null == simpleDescriptor) {
					return returnedValue;
				}

				// Enums list their item strings, and fieldName is ignored. Other types delegate to
				// the bit pattern.
				if (simpleDescriptor.getValueType().equals(ValueType.ENUM)) {
					EnumType enumType = simpleDescriptor.getEnumType();
					if (null != enumType) {
						Set<EnumItem> items = enumType.values();
						if (null != items) {
							String[] fieldItems = new String[items.size()];
							int i = 0;
							Iterator<EnumItem> iterator = items.iterator();
							EnumItem enumItem;
							while (iterator.hasNext()) {
								enumItem = iterator.next();
								fieldItems[i] = enumItem.getString();
								i++;
							}
							return fieldItems;
						} else {
							return returnedValue;
						}
					} else {
						return returnedValue;
					}
				} else {
					BitPattern bitPattern = simpleDescriptor.getBitPattern();
					if (null == bitPattern) {
						return returnedValue;
					} else {
						return bitPattern.getFieldItems(fieldName);
					}
				}
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * Provides name of fields if property is a binary type.
	 * 
	 * @param parameterName A parameter name.
	 * @return String array: names associated to value bit fields.
	 */
	public static String[] getFieldNames(String parameterName) {

		String[] returnedValue = new String[0];
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				if (null == valueDescriptor) {
					return returnedValue;
				}
				SimpleDescriptor simpleDescriptor = null;
				if (valueDescriptor.getType().equals(Type.SIMPLE)) {
					simpleDescriptor = (SimpleDescriptor) valueDescriptor;
				} else if (valueDescriptor.getType().equals(Type.MAP)) {
					simpleDescriptor = ((MapDescriptor) valueDescriptor).get(Parameters.extractPropertyField(parameterName));
				}
				if (null == simpleDescriptor) {
					return returnedValue;
				}

				BitPattern bitPattern = simpleDescriptor.getBitPattern();
				if (null == bitPattern) {
					return returnedValue;
				} else {
					// Only bit patterns have field names. Enums and numeric values yield an empty
					// array.
					return bitPattern.getFieldNames();
				}
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * Provides the list of name of fields in a map.
	 * 
	 * @param parameterName A parameter name.
	 * @return String names of map fields.
	 */
	public static String[] getMapPropertyFieldNames(String parameterName) {

		String[] returnedValue = new String[0];
		if (null != parameterName) {
			try {
				ValueDescriptor valueDescriptor = ParameterFactory.newInstance().getValueDescriptor(parameterName);
				// Only MAP descriptors have field names. SIMPLE or missing descriptors yield an
				// empty array, never null.
				if ((null == valueDescriptor) || !valueDescriptor.getType().equals(Type.MAP)) {
					return returnedValue;
				}
				return ((MapDescriptor) valueDescriptor).getNames();
			} catch (ParameterException e) {
				return returnedValue;
			}
		} else {
			return returnedValue;
		}
	}

	/**
	 * Return control property associated to a parameter.
	 * 
	 * @param name A parameter name.
	 * @return String : control property.
	 */
	public static String getControlProperty(String name) {
		String controlProperty = "";
		if (null != name) {
			String deviceName = name;
			if (Parameters.isParameterName(name)) {
				deviceName = Parameters.extractDeviceName(name);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);
			// Returns the device's control property, or "" when the device or the property is
			// missing.
			if ((null != deviceDescriptor) && (null != deviceDescriptor.getControlProperty())) {
				controlProperty = deviceDescriptor.getControlProperty();
			}
		}
		return controlProperty;
	}

	/**
	 * Return reset property associated to a parameter.
	 * 
	 * @param name A parameter name.
	 * @return String : reset property.
	 */
	public static String getResetProperty(String name) {
		String resetProperty = "";
		if (null != name) {
			String deviceName = name;
			if (Parameters.isParameterName(name)) {
				deviceName = Parameters.extractDeviceName(name);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);
			// The reset property is returned only when the device declares a control property.
			// Otherwise "" is returned, even if a reset property exists.
			if ((null != deviceDescriptor) && (null != deviceDescriptor.getControlProperty())) {
				resetProperty = deviceDescriptor.getResetProperty();
			}
		}
		return resetProperty;
	}

	/**
	 * Return Familly property associated to a parameter.
	 * 
	 * @param name A parameter name.
	 * @return String : family name.
	 */
	public static String getFamillyName(String name) {
		if (null != name) {
			String deviceName = name;
			if (Parameters.isParameterName(name)) {
				deviceName = Parameters.extractDeviceName(name);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);
			// The family name is returned only when the device declares a control property.
			// Otherwise "" is returned.
			if ((null != deviceDescriptor) && (null != deviceDescriptor.getControlProperty())) {
				return deviceDescriptor.getFamilyName();
			}
		}
		return "";
	}

	/**
	 * Return TgmName property associated to a parameter.
	 * 
	 * @param name A parameter name.
	 * @return String : TGM name.
	 */
	public static String getTgmName(String name) {
		String tgmName = "";
		if (null != name) {
			String deviceName = name;
			if (Parameters.isParameterName(name)) {
				deviceName = Parameters.extractDeviceName(name);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);
			// Returns "" when the device or its name is unknown. Parameter names are reduced to
			// their device first.
			if ((null != deviceDescriptor) && (null != deviceDescriptor.getTgmName())) {
				tgmName = deviceDescriptor.getTgmName();
			}
		}
		return tgmName;
	}

	/**
	 * Return accelerator name property associated to a parameter.
	 * 
	 * @param name A parameter name.
	 * @return String : logical location of the device.
	 */
	public static String getAccelerator(String name) {
		String accelerator = "";
		if (null != name) {
			String deviceName = name;
			if (Parameters.isParameterName(name)) {
				deviceName = Parameters.extractDeviceName(name);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);
			// The logical location of the device is what is reported as the accelerator. Missing
			// values give "".
			if ((null != deviceDescriptor) && (null != deviceDescriptor.getLogicalLocation())) {
				accelerator = deviceDescriptor.getLogicalLocation();
			}
		}
		return accelerator;
	}

	/**
	 * Return status property associated to a parameter.
	 * 
	 * @param name A parameter name.
	 * @return String : status property.
	 */
	public static String getStatusProperty(String name) {
		String statusProperty = "";
		if (null != name) {
			String deviceName = name;
			if (Parameters.isParameterName(name)) {
				deviceName = Parameters.extractDeviceName(name);
			}
			DeviceDescriptor deviceDescriptor = ParameterFactory.newInstance().getDeviceDescriptor(deviceName);
			// Returns the device's status property, or "" when there is none.
			if ((null != deviceDescriptor) && (null != deviceDescriptor.getStatusProperty())) {
				statusProperty = deviceDescriptor.getStatusProperty();
			}
		}
		return statusProperty;
	}


};
