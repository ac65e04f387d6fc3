package cern.japc;

/**
 * The status of an acquired value.
 */
public enum ValueStatus {
    /** No particular status. */
    NONE,
    /** The status is not known. */
    UNDEFINED,
    /** The value is in error. */
    ERROR,
    /** The value could not be acquired for a communication error. */
    COM_ERROR
}
