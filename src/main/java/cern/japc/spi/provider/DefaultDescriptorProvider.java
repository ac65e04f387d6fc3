package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterExplorer;
import cern.japc.ValueDescriptor;
import cern.japc.spi.DeviceDescriptorImpl;
import cern.japc.spi.ParameterDescriptorImpl;
import cern.japc.spi.SimpleParameterDescriptorImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Default descriptor provider. It returns trivial parameter and device descriptors
 * and no value descriptors.
 */

public class DefaultDescriptorProvider implements DescriptorProvider {

	/**
	 * Shared empty list that is only ever iterated, so sharing it is harmless.
	 */
	private static final List<String> NO_STRINGS = new ArrayList<String>(0);

	public ParameterDescriptor findParameterDescriptor(String parameterName)
	{
		// Every call builds a new descriptor that allows all access modes whatever the name, so
		// this provider never returns null here.
		ParameterDescriptorImpl impl = new SimpleParameterDescriptorImpl();

		impl.setReadable(true);
		impl.setWritable(true);
		impl.setMonitorable(true);
		impl.setCycleDependent(true);
		return impl;
	}

	public ValueDescriptor findValueDescriptor(String parameterName)
	{
		// This provider knows no value descriptors. The bulk lookup below therefore maps every
		// name to null.
		return null;
	}

	public DeviceDescriptor findDeviceDescriptor(String deviceName)
	{
		// Built from the name alone with no lookup, so any name, including an unknown one, gets a
		// descriptor.
		return new DeviceDescriptorImpl(deviceName);
	}

	/**Calls {@link #findParameterDescriptor(String)} for each parameter in the collection.
	 *
	 * @param parameterNames a collection of parameter names for which a descriptors are
	 * returned
	 *
	 * @return a mapping from parameter name to the corresponding parameter descriptor, possibly empty
	 */
	public Map<String, ParameterDescriptor> findParameterDescriptors(Collection<String> parameterNames) {
		// A null collection is treated as empty and yields an empty map rather than an exception.
		Collection<String> parNames = parameterNames == null ? NO_STRINGS : parameterNames;
		Map<String, ParameterDescriptor> descriptors = new HashMap<String, ParameterDescriptor>();

		for (String parName : parNames) {
			// Duplicate names collapse into one entry. A name without a descriptor is kept with a
			// null value, which HashMap permits.
			descriptors.put(parName, findParameterDescriptor(parName));
		}

		return descriptors;
	}

	/**Calls {@link #findValueDescriptor(String)} for each parameter in the collection.
	 *
	 * @param parameterNames a collection of parameter names for which a descriptors are
	 * returned
	 *
	 * @return a mapping from parameter name to the corresponding value descriptor, possibly empty
	 */
	public Map<String, ValueDescriptor> findValueDescriptors(Collection<String> parameterNames) {
		Collection<String> parNames = parameterNames == null ? NO_STRINGS : parameterNames;
		Map<String, ValueDescriptor> descriptors = new HashMap<String, ValueDescriptor>();

		for (String parName : parNames) {
			descriptors.put(parName, findValueDescriptor(parName));
		}

		return descriptors;
	}

	/**Calls {@link #findDeviceDescriptor(String)} for each device in the collection.
	 *
	 * @param deviceNames a collection of device names for which a descriptors are
	 * returned
	 *
	 * @return a mapping from device name to the corresponding device descriptor, possibly empty
	 */
	public Map<String, DeviceDescriptor> findDeviceDescriptors(Collection<String> deviceNames) {
		Collection<String> devNames = deviceNames == null ? NO_STRINGS :deviceNames;
		Map<String, DeviceDescriptor> descriptors = new HashMap<String, DeviceDescriptor>();

		for (String devName : devNames) {
			descriptors.put(devName, findDeviceDescriptor(devName));
		}

		return descriptors;
	}

    /**Returns a <code>ParameterExplorer</code> handle for retrieving <code>ParameterDescriptors</code>,
     * <code>ValueDescriptors</code> and <code>DeviceDescriptors</code>.
     *
     * @return a <code>ParameterExplorer</code> handle for retrieving descriptors
     */
    public ParameterExplorer createParameterExplorer() {
        return null;
    }
}
