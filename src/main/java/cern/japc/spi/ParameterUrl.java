package cern.japc.spi;

import java.io.Serializable;

/**
 * Interface describing a parameter url.
 */
public interface ParameterUrl extends Serializable 
{
	/**
	 * The protocol separator which is used in a parameter url.
	 */
    public static final String PROTOCOL_SEPARATOR = "://";
	/**
	 * The service separator which is used in a parameter url.
	 */
	public static final String SERVICE_SEPARATOR = "/";
	/**
	 * The device and property name separator which is used in a parameter url.
	 */
	public static final char DEVICE_PROPERTY_NAME_SEPARATOR ='/';
	/**
	 * The property name and field name separator which is used in a parameter url.
	 */
	public static final char PROPERTY_NAME_FIELD_SEPARATOR ='#';
	
	/**
	 * If the parameter url is full, then it means it has at least device name, property name and service name, otherwise
	 * it is partial (either the device name missing, or the property name missing, or the service name missing).
	 * 
	 * @return <code>true</code> iff the parameter url is full (has device name, property name and service name)
	 */
	boolean isFull();
	/**
	 * Returns the device name within this parameter url.
	 * 
	 * @return the device name within this parameter url
	 */
	String getDeviceName();
	/**
	 * Returns the property name within this parameter url.
	 * 
	 * @return the property name within this parameter url
	 */
	String getPropertyName();
	/**
	 * Returns the field name within this parameter url.
	 * 
	 * @return the field name within this parameter url
	 */
	String getFieldName();
	/**
	 * Returns the service name within this parameter url.
	 * 
	 * @return the service name within this parameter url
	 */
	String getServiceName();
	/**
	 * Builds the device name + property name within this parameter url.
	 * 
	 * @return the device plus property name within this parameter url
	 */
	String getDevicePlusProperty();
	/**
	 * Returns the protocol name within this parameter url (could be <code>null</code> for some implementations).
	 * 
	 * @return the protocol name within this parameter url (could be <code>null</code> for some implementations)
	 */
	String getProtocolName();
	/**
	 * Returns the parameter name within this parameter url.
	 * 
	 * @return the parameter name within this parameter url
	 */
	String getParameterName();
	/**
	 * Checks if this parameter url is a dim parameter
	 * 
	 * @return <code>true</code> iff this implementation is a dim parameter
	 */
	boolean isDimParameter();
	/**
	 * Checks if this parameter url includes a field name
	 * 
	 * @return <code>true</code> iff this parameter url includes a field name
	 */
	boolean hasFieldName();
	/**
	 * Clones a parameter url without the field name
	 * 
	 * @return a clone of this parameter url without the field name
	 */
	ParameterUrl cloneWithoutField();
}
