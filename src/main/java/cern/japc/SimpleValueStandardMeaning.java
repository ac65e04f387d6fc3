package cern.japc;

/**
 * The standard meaning of a simple value, as an enumeration descriptor maps its items.
 */
public enum SimpleValueStandardMeaning {
    /** No standard meaning. */
    NONE,
    /** The value means "on". */
    ON,
    /** The value means "off". */
    OFF,
    /** The value means a warning. */
    WARNING,
    /** The value means an error. */
    ERROR
}
