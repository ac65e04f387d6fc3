package cern.japc.spi;

/**
 * Marks an acquired value whose parts may be replaced after it is made.
 */
public interface UpdatableAcquiredParameterValue {
}
