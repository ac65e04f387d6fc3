package cern.japc;

/**
 * The type of a value or of a parameter.
 */
public enum Type {
    /** A simple value. */
    SIMPLE,
    /** A map of simple values. */
    MAP
}
