package cern.japc;

/**
 * Describes a parameter holding a simple value.
 */
public interface SimpleParameterDescriptor extends ParameterDescriptor {
}
