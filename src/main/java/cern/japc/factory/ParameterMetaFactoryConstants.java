package cern.japc.factory;

/**
 * Constants of the parameter meta factory.
 */
public interface ParameterMetaFactoryConstants {
}
