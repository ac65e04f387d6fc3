package cern.japc;

/**
 * Browses the parameters a descriptor provider knows of.
 */
public interface ParameterExplorer {
}
