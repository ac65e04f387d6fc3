package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.Parameters;
import cern.japc.ValueDescriptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This descriptor provider caches data of registered device, parameter and value descriptors.<p>
 *
 * Data can be registered directly, for each device (via addDeviceDescriptor) or parameter (via addParameterDescriptor or addParameterAndValueDescriptor), or bulk.<p>
 * There are two ways of registering data in bulk:
 * <ul>
 * <li>If JVM property <code>cdp.data.containers</code> contains a non-null value, it is used for the initial registration, see below</li>
 * <li>At runtime by calling {@link #addAllDescriptors(String, DeviceDescriptor, ParameterDescriptor, ValueDescriptor)}</li>
 * </ul>
 *
 * The <code>cdp.data.containers</code> system property accepts one or more
 * {@link DescriptorContainer} implementation class names,
 * and adds all descriptors returned from there to the initial pool of known descriptors.<p>
 * Example for JVM property: <code>cdp.data.containers=my.pckg.MyCstDscs:other.pkg.OtherDscs</code>.
 */
public class CustomizableDescriptorProvider extends DefaultDescriptorProvider {

	private static final Log log = LogFactory.getLog(CustomizableDescriptorProvider.class);

	/**
	 * Separator between device name and device instance(in a device instance name)<p>
	 * Warning: {@link Parameters#getDevicePropertyNameSeparator()} must differs from
	 * this one.<p>
	 * Be default "_" is taken, but it can be changed by calling
	 * {@link #setDeviceInstanceSeparator(String)}
	 */
	private static String DEVICE_INSTANCE_SEPARATOR = "_";

	/**
	 * Separator between fully qualified DescriptorContainer class names defined in 'cdp.data.containers'<p>
	 * Default is taken (":").
	 */
	public static String DATA_CONTAINER_SEPARATOR = ":";

	/**
	 * These maps are static, so every provider instance shares one registry. Lookups therefore
	 * need a non-null name, because ConcurrentHashMap rejects null keys.
	 */
	private static final Map<String, DeviceDescriptor> deviceDescriptors = new ConcurrentHashMap<String, DeviceDescriptor>();
	private static final Map<String, ParameterDescriptor> parameterDescriptors = new ConcurrentHashMap<String, ParameterDescriptor>();
	private static final Map<String, ValueDescriptor> valueDescriptors = new ConcurrentHashMap<String, ValueDescriptor>();

	// static initializer loading all DescriptorContainers defined in 'cdp.data.containers'
	static {
		// Runs once at class load. DATA_CONTAINER_SEPARATOR is declared above this block, so it is
		// already set here, and changing it later has no effect on this initial load.
		String prop = System.getProperty("cdp.data.containers");
		if (prop != null) {
			// split takes a regular expression, so a separator containing regex metacharacters
			// would need escaping.
			String[] descriptorContainers = prop.split(DATA_CONTAINER_SEPARATOR);
			for (int i = 0; i < descriptorContainers.length; i++) {
				getDescriptorsFromContainer(descriptorContainers[i]);
			}
		}
	}

	/**
	 * A container that cannot be found or instantiated is logged and skipped, and the remaining
	 * ones still load. Other exceptions, such as a class that does not implement
	 * DescriptorContainer, are not caught and escape the static initializer.
	 */
	private static void getDescriptorsFromContainer(String descriptorContainerClassName) {
		try {
			// Load the DescriptorContainer class
			Class<?> descriptorContainerClass = Class.forName(descriptorContainerClassName);

			// Instantiate the DescriptorContainer and get its contents
			DescriptorContainer descriptorContainer = (DescriptorContainer) descriptorContainerClass.newInstance();

			// Containers are merged in property order, so a later container overwrites earlier
			// entries with the same name.
			deviceDescriptors.putAll(descriptorContainer.getDeviceDescriptors());
			parameterDescriptors.putAll(descriptorContainer.getParameterDescriptors());
			valueDescriptors.putAll(descriptorContainer.getValueDescriptors());
		}
		catch (ClassNotFoundException cnfe)
		{
			log.warn("Can't find class: "+descriptorContainerClassName);
		}
		catch (InstantiationException ie)
		{
			log.warn("Can't instantiate class: "+descriptorContainerClassName+". "+ie);
		}
		catch (IllegalAccessException iae)
		{
			log.warn("Can't instantiate class: "+descriptorContainerClassName+". "+iae);
		}
	}

	/**
	 * Sets the Device-Instance Separator in characters which separates device name and device instance, e.g. "LSA_PS2".<p>
	 * It must differ from {@link Parameters#getDevicePropertyNameSeparator()}.
	 * Default is "_".
	 * @param deviceInstanceSeparator device-instance separator string
	 */
	public static void setDeviceInstanceSeparator(String deviceInstanceSeparator) {
		// An empty separator is rejected because indexOf("") returns 0, which would cut every
		// device name down to an empty class name.
		if (deviceInstanceSeparator == null || deviceInstanceSeparator.equals(""))
			throw new IllegalArgumentException("Illegal deviceInstanceSeparator passed: '"+deviceInstanceSeparator+"'");

		// The separator is static, so the change applies to every provider at its next lookup.
		DEVICE_INSTANCE_SEPARATOR = deviceInstanceSeparator;
	}

	/**
	 * Returns the device instance separator, see {@link #setDeviceInstanceSeparator(String)}
	 * @return the device instance separator
	 */
	public static String getDeviceInstanceSeparator() {
		return DEVICE_INSTANCE_SEPARATOR;
	}

	/**
	 * Adds a {@link DeviceDescriptor} for given device name.<p>
	 * Overwrites any previous one for this device.
	 * @param deviceName device name
	 * @param deviceDescriptor device descriptor
	 */
	public static void addDeviceDescriptor(String deviceName, DeviceDescriptor deviceDescriptor) {
		if(deviceName==null || deviceName.equals(""))
			throw new IllegalArgumentException("Illegal device name passed: '"+deviceName+"'");
		if(deviceDescriptor == null)
			throw new IllegalArgumentException("Illegal device descriptor passed: '"+deviceDescriptor+"'");

		deviceDescriptors.put(deviceName, deviceDescriptor);
	}

	/**
	 * Adds a {@link ParameterDescriptor} for given parameter name.<p>
	 * Overwrites any previous one for this parameter.
	 * @param parameterName parameter name (can be a class, e.g. Optics.beta)
	 * @param parameterDescriptor parameter descriptor
	 */
	public static void addParameterDescriptor(String parameterName, ParameterDescriptor parameterDescriptor) {
		if(parameterName==null || parameterName.equals(""))
			throw new IllegalArgumentException("Illegal device name passed: '"+parameterName+"'");
		if(parameterDescriptor == null)
			throw new IllegalArgumentException("Illegal device descriptor passed: '"+parameterDescriptor+"'");

		parameterDescriptors.put(parameterName, parameterDescriptor);
	}

	/**
	 * Adds a {@link ValueDescriptor} for a given parameter name.<p>
	 * Overwrites any previous value descriptor for this parameter.
	 * @param parameterName parameter name (can be a class, e.g. Optics.beta)
	 * @param valueDescriptor value descriptor
	 */
	public static void addValueDescriptor(String parameterName, ValueDescriptor valueDescriptor) {
		if(parameterName==null || parameterName.equals(""))
			throw new IllegalArgumentException("Illegal device name passed: '"+parameterName+"'");
		if(valueDescriptor == null)
			throw new IllegalArgumentException("Illegal device descriptor passed: '"+valueDescriptor+"'");

		valueDescriptors.put(parameterName, valueDescriptor);
	}

	/**
	 * Adds a {@link ParameterDescriptor} and {@link ValueDescriptor} for given parameter name.<p>
	 * Overwrites any previous one for this parameter.
	 * @param parameterName parameter name
	 * @param parameterDescriptor parameter descriptor
	 * @param valueDescriptor value descriptor
	 */
	public static void addParameterAndValueDescriptor(String parameterName, ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor) {
		// The parameter descriptor is stored before the value descriptor is checked. A null value
		// descriptor therefore throws but leaves the parameter descriptor registered.
		CustomizableDescriptorProvider.addParameterDescriptor(parameterName, parameterDescriptor);
		CustomizableDescriptorProvider.addValueDescriptor(parameterName, valueDescriptor);
	}

	/**
	 * Convenience method for registering {@link ParameterDescriptor}, {@link ValueDescriptor}
	 * and {@link DeviceDescriptor} in one call.<p>
	 * Any previous settings are overwritten.
	 * @param parameterName parameter name, it's device part is extracted automatically and the DeviceDescriptor directly registered
	 * @param deviceDescriptor device descriptor
	 * @param parameterDescriptor parameter descriptor
	 * @param valueDescriptor value descriptor
	 */
	public static void addAllDescriptors(String parameterName, DeviceDescriptor deviceDescriptor, ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor) {
		// Each step validates and stores independently. An invalid later argument leaves the
		// earlier descriptors registered.
		String deviceName = Parameters.extractDeviceName(parameterName);
		addDeviceDescriptor(deviceName, deviceDescriptor);
		addParameterDescriptor(parameterName, parameterDescriptor);
		addValueDescriptor(parameterName, valueDescriptor);
	}

	/**
	 * Returns the previously registered {@link ParameterDescriptor} instance of the given
	 * parameter name, or <code>null</code> otherwise.<p>
	 * It searches for an exact match, and if not found searches again with the device
	 * instance part removed from the device name.
	 * @param parameterName parameter name
	 */
	public ParameterDescriptor findParameterDescriptor(String parameterName) {
		// An exact name wins over the instance-stripped name, so a per-instance registration
		// overrides a class-wide one.
		ParameterDescriptor pd = parameterDescriptors.get(parameterName);
		if (pd != null) return pd;
		// Returns null when neither key matches; the trivial descriptor of the superclass is never
		// used as a fallback.
		return parameterDescriptors.get(extractParameterClass(parameterName));
	}

	/**
	 * Returns the previously registered {@link ValueDescriptor} instance of the given
	 * parameter name, or <code>null</code> otherwise.<p>
	 * It searches for an exact match, and if not found searches again with the device
	 * instance part removed from the device name.
	 * @param parameterName parameter name
	 */
	public ValueDescriptor findValueDescriptor(String parameterName) {
		ValueDescriptor vd = valueDescriptors.get(parameterName);
		if (vd != null) return vd;
		return valueDescriptors.get(extractParameterClass(parameterName));
	}

	/**
	 * Returns the previously registered {@link DeviceDescriptor} instance of the given
	 * device name.<p>
	 * It searches for an exact match, and if not found it extracts the device class part
	 * (using the device-instance separator "_" -> "MyDevice_4" searches "MyDevice")
	 * and does another search.
	 * @param deviceName device name
	 */
	public DeviceDescriptor findDeviceDescriptor(String deviceName){
		DeviceDescriptor dd = deviceDescriptors.get(deviceName);
		if (dd != null) return dd;
		// Cuts at the first separator: "MyDevice_4" becomes "MyDevice", and "A_B_1" becomes "A".
		return deviceDescriptors.get(extractDeviceClass(deviceName));
	}

	private static String extractDeviceClass(String deviceName) {
		final int i = deviceName.indexOf(DEVICE_INSTANCE_SEPARATOR);
		if(i==-1) return deviceName;
		return deviceName.substring(0,i);
	}

	/**
	 * With "/" as the device-property separator, "TestDevice_1/Current" becomes "TestDevice" +
	 * "/Current".
	 */
	private static String extractParameterClass(String parameterName) {
		// handle "TestDevice_1/Current" pnames as "TestDevice/Current"
		final int dpSepPos = parameterName.indexOf(Parameters.getDevicePropertyNameSeparator());
		final int diSepPos = parameterName.indexOf(DEVICE_INSTANCE_SEPARATOR);
		// The name is stripped only when the instance separator comes before the device-property
		// separator. "Dev/My_Prop" stays unchanged, and a name without a device-property separator
		// (position -1) is returned as is.
		if (diSepPos != -1 && diSepPos < dpSepPos)
			return parameterName.substring(0, diSepPos) + parameterName.substring(dpSepPos);
		return parameterName;
	}
}
