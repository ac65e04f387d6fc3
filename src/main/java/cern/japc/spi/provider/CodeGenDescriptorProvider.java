package cern.japc.spi.provider;

import cern.japc.DeviceDescriptor;
import cern.japc.ParameterExplorer;
import cern.japc.ValueDescriptor;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Finds value descriptors by naming convention. The subclass maps a parameter name to a class-name
 * prefix, and the class named prefix + "ValueDescriptor" must declare a static no-argument
 * getInstance() that returns the descriptor.
 */
public abstract class CodeGenDescriptorProvider implements DescriptorProvider {
  private static Log log = LogFactory.getLog(CodeGenDescriptorProvider.class);
  private static final Class[] EMPTY_CLASS_ARRAY = new Class[0]; // empty Class array used for reflection calls
  private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0]; // empty Object array used for reflection calls

  /**
   * See documentation from {@link DescriptorProvider}.
   */
  public ValueDescriptor findValueDescriptor(String parameterName) {
    try {
      String parameterClass = getParameterClass(parameterName);
      // A null prefix from the subclass means no descriptor exists, and the lookup stops before
      // any class loading.
      if (parameterClass == null) {
        log.debug("The descriptor for " + parameterName + " was not found");
        return null;
      }
      // ask concrete CodeGenDescriptorProvider for the parameter class and load its ValueDescriptor.
      final String qname = parameterClass + "ValueDescriptor";
      // The class is loaded through the loader of the concrete subclass, so it must be visible
      // from there. getInstance is invoked with a null target, so it must be static.
      Object descriptor = findDescriptorInstance(qname, getClass().getClassLoader());
      if (descriptor instanceof ValueDescriptor) {
        log.debug("The descriptor for " + parameterName + " is " + descriptor.getClass().getName());
        return (ValueDescriptor)descriptor;
      }
      else {
        log.error("The descriptor " + descriptor.getClass().getName() + " was found " + "but does not implement ValueDescriptor");
        return null;
      }
    } catch (Exception e) {
      log.warn("The descriptor for " + parameterName + " could not be created", e);
    }
    return null;
  }

  /**
   * Find a {@link DeviceDescriptor} with given name. This class always returns null.
   * @param deviceName name of the device
   * @return always null = no descriptor found
   */
  public DeviceDescriptor findDeviceDescriptor(String deviceName)
  {
    return null;
  }

  /**Returns a <code>ParameterExplorer</code> handle for retrieving <code>ParameterDescriptors</code>,
   * <code>ValueDescriptors</code> and <code>DeviceDescriptors</code>.
   *
   * @return a <code>ParameterExplorer</code> handle for retrieving descriptors
   */
  public ParameterExplorer createParameterExplorer() {
    return null;
  }

  // abstract part
  protected abstract String getParameterClass(String parameterName);

  // internal implementation details
  private static Object findDescriptorInstance(String className, ClassLoader classLoader) throws Exception {
    // load class from class loader
    Class descriptorClass = classLoader.loadClass(className);
    // find getInstance() method via reflection api
    Method getInstanceMethod = descriptorClass.getDeclaredMethod("getInstance", EMPTY_CLASS_ARRAY);
    // make an invocation
    return getInstanceMethod.invoke(null,EMPTY_OBJECT_ARRAY);
  }
}
