/*
 * Mutable description of one device, filled through setters and read through the DeviceDescriptor
 * getters. Every string setter turns null into the empty string, so those getters never return
 * null, and extra characteristics live in a map created on the first addExtraCharacteristic call.
 * toString lays everything out as one bracketed field per line and turns the implementation code
 * into a label.
 */
package cern.japc.spi;

import cern.japc.DeviceDescriptor;

import java.util.HashMap;

/**
Basis class for a device descriptor.
*/
public class DeviceDescriptorImpl implements DeviceDescriptor {
    
    private static final long serialVersionUID = -6037308605741225303L;
    
    /**
     * Stands for a field that was never set or was set to null; the string getters return it in
     * that case.
     */
    private static final String UNDEFINED_STRING = "";
    /**
     * Shared zero-length array returned when no extra characteristics exist; being empty, it has
     * no elements a caller could change.
     */
    private static final String[] UNDEFINED_STRING_ARRAY = new String[0];

    /**
    The device name for which this descriptor was created.
    */
    protected final String deviceName;
    
    /**
     * Starts at 9, which toString prints as ??? because its switch names only codes 0 to 6.
     */
    private int implementation = 9;
    private String description = UNDEFINED_STRING;
    private String hostName = UNDEFINED_STRING;
    private String logicalLocation = UNDEFINED_STRING;
    private String controlProperty = UNDEFINED_STRING;
    private String statusProperty = UNDEFINED_STRING;
    private String resetProperty = UNDEFINED_STRING;
    private String tgmName = UNDEFINED_STRING;
    private String family = UNDEFINED_STRING;
    private String familyDescription = UNDEFINED_STRING;
    
    /**
     * Null until the first extra characteristic is added; the readers treat null as having no
     * characteristics.
     */
    private HashMap<String,String> extraCharacteristicMap;

    private boolean cycleDependent = false;
    
    /**
    Creates a new instance
    @param deviceName the name of the <code>Device</code> for which this descriptor is created
    */
    public DeviceDescriptorImpl(String deviceName) {
        // The name is stored as given, so unlike the other string fields it can be null.
        this.deviceName = deviceName;
    }
    
    /**
     * Sets a boolean to say if this device is cycle bound or not.
     * 
     * @param cycleDependent
     */
    public void setCycleDependent(boolean cycleDependent) {
        this.cycleDependent = cycleDependent;
    }
    
    public void setFamily(String family) {
        // Null becomes the empty string, e.g. setFamily(null) followed by getFamilyName() gives ""
        // rather than null; the other string setters follow the same rule.
        this.family = family == null? UNDEFINED_STRING : family;
    }
    
    public void setFamilyDescription(String familyDescription) {
        this.familyDescription = familyDescription == null? UNDEFINED_STRING : familyDescription;
    }
    
    public void setDescription(String description) {
        this.description = description == null? UNDEFINED_STRING : description;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName == null? UNDEFINED_STRING : hostName;
    }
    
    /**
     * Any int is accepted; toString shows codes outside 0 to 6 as ???.
     */
    public void setImplementation(int implementation) {
        this.implementation = implementation;
    }
    
    public void setLogicalLocation(String logicalLocation) {
        this.logicalLocation = logicalLocation == null? UNDEFINED_STRING : logicalLocation;
    }
    
    public void setControlProperty(String controlProperty) {
        this.controlProperty = controlProperty == null? UNDEFINED_STRING : controlProperty;
    }
    
    public void setStatusProperty(String statusProperty) {
        this.statusProperty = statusProperty == null? UNDEFINED_STRING : statusProperty;
    }
    
    public void setResetProperty(String resetProperty) {
        this.resetProperty = resetProperty == null? UNDEFINED_STRING : resetProperty;
    }
    
    public void setTgmName(String tgmName) {
        this.tgmName = tgmName == null? UNDEFINED_STRING : tgmName;
    }
    
    public void addExtraCharacteristic(String name, String value) {
        if (extraCharacteristicMap  == null) {
            // Created lazily, so descriptors without extra characteristics hold no map.
            extraCharacteristicMap = new HashMap<String, String>();
            
        }
        // A repeated name overwrites the earlier value, and a null value is stored as given.
        extraCharacteristicMap.put(name, value);
    }
    
    // ======================== **** ACCESSORS **** ========================
    
    
    public String getName() {
        return deviceName;
    }
    
    public String getFamilyName() {
        return family;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String[] getExtraCharacteristicNames() {
        // Names come from a HashMap key set, so their order is not defined and may differ from the
        // order they were added.
        if (extraCharacteristicMap != null)
            return extraCharacteristicMap.keySet().toArray(UNDEFINED_STRING_ARRAY);
        else
            return UNDEFINED_STRING_ARRAY;
    }
    
    public String getExtraCharacteristic(String name) {
        // Testing containsKey first lets a missing name return the empty string; a name added with
        // a null value still returns null.
        if (extraCharacteristicMap  != null && extraCharacteristicMap.containsKey(name)) {
            return extraCharacteristicMap.get(name);
        } else {
            return UNDEFINED_STRING;
        }
    }
    
    public String getFamilyDescription() {
        return familyDescription;
    }
    
    public String getHostName() {
        return hostName;
    }
    
    public int getImplementation() {
        return implementation;
    }
    
    public String getLogicalLocation() {
        return logicalLocation;
    }
    
    public String getControlProperty() {
        return controlProperty;
    }
    
    public String getStatusProperty() {
        return statusProperty;
    }
    
    public String getResetProperty() {
        return resetProperty;
    }
    
    public String getTgmName() {
        return tgmName;
    }
    
    public boolean isCycleDependent() {
        return cycleDependent;
    }
    
    public String toString() {
        StringBuffer returnedString = new StringBuffer("Device descriptor for ");
        returnedString.append(deviceName); returnedString.append("\n");
        returnedString.append("Description=       ["); returnedString.append(getDescription()); returnedString.append("]\n");
        returnedString.append("Implementation=    [");
        // Maps the code to a label and then prints the number too, e.g. 1 becomes "FESA (1)" and
        // the default 9 becomes "??? (9)".
        switch (getImplementation()) {
        case 0:
            returnedString.append("NONE"); break;
        case 1:
            returnedString.append("FESA"); break;
        case 2:
            returnedString.append("GM"); break;
        case 3:
            returnedString.append("SL EQUIP"); break;
        case 4:
            returnedString.append("BISCOTO"); break;
        case 5:
            returnedString.append("HARDWARE"); break;
        case 6:
            returnedString.append("VIRTUAL"); break;
        default:
            returnedString.append("???"); break;
        }
        returnedString.append(" ("); returnedString.append(getImplementation()); returnedString.append(")]\n");
        returnedString.append("Family Name=       ["); returnedString.append(getFamilyName()); returnedString.append("]\n");
        returnedString.append("Family Description=["); returnedString.append(getFamilyDescription()); returnedString.append("]\n");
        returnedString.append("Tgm Name=          ["); returnedString.append(getTgmName()); returnedString.append("]\n");
        returnedString.append("Host Name=         ["); returnedString.append(getHostName()); returnedString.append("]\n");
        returnedString.append("Logical Location=  ["); returnedString.append(getLogicalLocation()); returnedString.append("]\n");
        returnedString.append("isCycleDependent=  ["); returnedString.append(isCycleDependent()); returnedString.append("]\n");
        returnedString.append("Control Property=  ["); returnedString.append(getControlProperty()); returnedString.append("]\n");
        returnedString.append("Status Property=   ["); returnedString.append(getStatusProperty()); returnedString.append("]\n");
        returnedString.append("Reset Property=    ["); returnedString.append(getResetProperty()); returnedString.append("]\n");
        
        returnedString.append("Extra charact.=    [");
        // With no extra characteristics the field prints as "[]" on one line; otherwise each name
        // goes on its own indented line as name= [value] before the closing bracket.
        if (extraCharacteristicMap  != null && !extraCharacteristicMap.isEmpty()) {
            returnedString.append("\n");
            String[] extraCharacteristicNames = getExtraCharacteristicNames();
            for (int i = 0; i < extraCharacteristicNames.length; i++) {
                returnedString.append("  "); returnedString.append(extraCharacteristicNames[i]);
                returnedString.append("= ["); returnedString.append(getExtraCharacteristic(extraCharacteristicNames[i]));
                returnedString.append("]\n");
            }
        }
        returnedString.append("]\n");
        
        return returnedString.toString();
    }
    
    
}
