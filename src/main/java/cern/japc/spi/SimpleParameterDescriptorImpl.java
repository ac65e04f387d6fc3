package cern.japc.spi;

import cern.japc.SimpleParameterDescriptor;

/**
 * Descriptor of a parameter holding a simple value.
 */
public class SimpleParameterDescriptorImpl extends ParameterDescriptorImpl implements SimpleParameterDescriptor {
    private static final long serialVersionUID = 1L;
}
