package stubs.device;

import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.spi.ParameterUrl;
import cern.japc.transaction.TransactionalParameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the parameter factories of the middleware plug-ins that DefaultParameterFactory
 * loads by name (the base of the two stand-ins at those names): it makes a {@link DeviceParameter}
 * on the in-memory device store through a {@link DeviceParameterCreator}, and keeps the names of
 * the parameters it made, so a caller can see where a parameter was routed.
 */
public class DeviceParameterFactory extends ParameterFactory {
    private final DeviceParameterCreator creator = new DeviceParameterCreator(null);

    private final List<String> parameterNames = new CopyOnWriteArrayList<String>();

    @Override
    protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor,
            ValueDescriptor valueDescriptor) throws ParameterException {
        parameterNames.add(parameterUrl.getParameterName());
        return creator.createParameter(parameterUrl, parameterDescriptor, valueDescriptor, this);
    }

    /**
     * @return the names of the parameters this factory made, oldest first
     */
    public List<String> getParameterNames() {
        return parameterNames;
    }
}
