package cern.japc;

import java.util.Vector;

/**
 * This class defines constants and helper methods for using parameter names;
 *
 */
public class Parameters {
    /**
     * The device-property name separator.
     */
    private static final char DEVICE_PROPERTY_NAME_SEPARATOR = '/';

    /**
     * The property-field name separator.
     */
    private static final char PROPERTY_NAME_FIELD_SEPARATOR  = '#';


    /**
     * Prevents instantiatation.
     */
    private Parameters() {
        // Do nothing.
    }

    /**
     * Returns the device-property name separator.
     *
     */
    public static char getDevicePropertyNameSeparator() {
        return DEVICE_PROPERTY_NAME_SEPARATOR;
    }

    /**
     * Returns the property-field name separator.
     *
     */
    public static char getPropertyFieldSeparator() {
        return PROPERTY_NAME_FIELD_SEPARATOR;
    }


    /**
     * Builds the parameter name based upon the device and property information
     *
     * @param deviceName the device name
     * @param propertyName the property name
     */
    public static String buildParameterName(String deviceName, String propertyName) {
        // Both parts are trimmed. A null device or property name throws NullPointerException.
        // Example: " dev ", "prop" gives "dev/prop".
        return deviceName.trim() + DEVICE_PROPERTY_NAME_SEPARATOR + propertyName.trim();
    }


    /**
     * Builds the parameter name based upon the device, property, and field information
     *
     * @param deviceName the device name
     * @param propertyName the property name
     * @param field the field name
     */
    public static String buildParameterName(String deviceName, String propertyName, String field) {
        // Only null or exactly "" means no field. A blank field such as " " is trimmed to empty
        // but still adds the '#', giving "dev/prop#".
        if (field == null || field.equals(""))
            return buildParameterName(deviceName, propertyName);
        else
            return deviceName.trim() + DEVICE_PROPERTY_NAME_SEPARATOR + propertyName.trim() + PROPERTY_NAME_FIELD_SEPARATOR + field.trim();
    }


    /**
     * Extracts the device name from the parameter name.
     *  <br>Parameter names are in the form of: device/property#field
     * <br><br>If there is no device specified within the parameter name, the <code>parameterName</code> itself is returned.
     * If the leading solidus (<u>/</u>) has been deliberately included to indicate that there should be
     * no device name, then an empty string is returned.
     *
     * @param parameterName the parameter name; if <code>null</code>, an empty string is returned
     * 
     */
    public static String extractDeviceName(String parameterName) {
        if(parameterName == null)
            return "";
        
        // Uses the last '/', so a device name may itself contain '/'. Example: "a/b/prop#f" gives
        // device "a/b".
        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR);
        if (n == -1)
            return parameterName;
        else
        if (n == 0)
            return "";
        else
            return parameterName.substring(0, n);
    }


    /**
     * Extracts the property name from the parameter name.
     *
     * @param parameterName the parameter name; if <code>null</code>, an empty string is returned
     */
    public static String extractPropertyName(String parameterName) {
        if(parameterName == null)
            return "";
        
        // n is the index just past the last '/'. It is 0 when there is no '/' and equals the
        // length when the name ends in '/'. Both cases yield "".
        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR) + 1;
        if (n == 0 || n == parameterName.length())
            return "";
        else {
            int m = parameterName.lastIndexOf(PROPERTY_NAME_FIELD_SEPARATOR);
            // A '#' before the last '/' belongs to the device and is ignored. A '#' right after
            // the '/' (m == n) stays in the result. Example: "dev/prop#f" gives "prop".
            if (m == -1 || m <= n)
                return parameterName.substring(n);
            else
                return parameterName.substring(n, m);
        }
    }


    /**
     * Extracts property name and the field name from the parameter name. The extracted name is given in the form "&lt;property&gt;#&lt;field&gt;"
     *
     * @param parameterName the parameter name; if <code>null</code>, an empty string is returned
     */
    public static String extractFullPropertyName(String parameterName) {
        if(parameterName == null)
            return "";
        
        // Same '/' rules as extractPropertyName, but the field suffix is kept. Example:
        // "dev/prop#f" gives "prop#f".
        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR) + 1;
        if (n == 0 || n == parameterName.length())
            return "";
        else
            return parameterName.substring(n);
    }


    /**
     * Extracts the field name from the parameter name.
     *
     * @param parameterName the parameter name; if <code>null</code>, an empty string is returned
     */
    public static String extractPropertyField(String parameterName) {
        if(parameterName == null)
            return "";

        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR);
        int m = parameterName.lastIndexOf(PROPERTY_NAME_FIELD_SEPARATOR);
        // With no '/', n is -1, so any '#' counts. Example: "prop#f" gives "f", and "dev/prop#"
        // gives "".
        if (m == -1 || m <= n) {
            return "";
        } else {
            m++;
            if (m == parameterName.length())
                return "";
            else
                return parameterName.substring(m);
        }
    }


    /**
     * Extracts the global parameter name from the given parameter name. The global parameter name
     * is the name that identifies the hard-wired parameter and must be equal for two parameters
     * that have the same system-wide address (and are thus the same parameter hard-wired to a device),
     * but accessed via different gateways.
     *
     * @param parameterName the parameter name; if <code>null</code>, an empty string is returned
     */
    public static String extractParameterName(String parameterName) {
        if(parameterName == null)
            return "";

        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR);
        int m = parameterName.lastIndexOf(PROPERTY_NAME_FIELD_SEPARATOR);
        // Strips only a '#field' suffix that comes after the last '/'. Example: "dev/prop#f" gives
        // "dev/prop", and "prop#f" gives "prop".
        if (m != -1 && m > n)
            return parameterName.substring(0, m);
        else
            return parameterName;
    }


    /**
     * Extracts all unique parameter names from the list of map parameter names.
     *
     * @param mapParameterNames must not be <code>null</code>
     */
    public static String[] extractParameterNames(String[] mapParameterNames) {
        Vector<String> parameterNamesVector = new Vector<String>();
        for (int i = 0; i < mapParameterNames.length; i++) {
            String parameterName = extractParameterName(mapParameterNames[i]);
            // Only repeats of the immediately preceding name are skipped, so input must be grouped
            // by parameter. Example: ["a/p#x","a/p#y","b/q#z","a/p#w"] gives ["a/p","b/q","a/p"].
            // A null array throws NullPointerException, and a null element yields "".
            if (parameterNamesVector.isEmpty())
                parameterNamesVector.addElement(parameterName);
            else
            if (!parameterNamesVector.get(parameterNamesVector.size() - 1).equals(parameterName))
                parameterNamesVector.addElement(parameterName);
        }
        return parameterNamesVector.toArray(new String[parameterNamesVector.size()]);
    }

    /**
     * Checks whether the specified name is syntactically correct as a parameter name.
     *
     * @param parameterName the parameter name to check
     */
    public static boolean isParameterName(String parameterName) {
        // Only checks a length above 5 and the presence of a '/'. Example: "ab/cd" (length 5) is
        // rejected and "abc/de" is accepted. Position of '/' and any '#' are not checked.
        if (parameterName == null || parameterName.length() <= 5 || parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR) == -1)
            return false;
        else
            return true;
    }

    /**
     * Checks whether the specified parameter name includes a field name. The specified name
     * must be syntactically correct as a parameter name for this method to return
     * true.
     *
     * @param parameterName the parameter name to check
     */
    public static boolean hasFieldName(String parameterName) {
        if (parameterName == null || parameterName.length() == 0)
            return false;
        int n = parameterName.lastIndexOf(DEVICE_PROPERTY_NAME_SEPARATOR);
        int m = parameterName.lastIndexOf(PROPERTY_NAME_FIELD_SEPARATOR);
        // Same rule as extractPropertyField: the '#' must come after the last '/', or anywhere if
        // there is no '/'.
        return (m != -1 && m > n);
    }
}
