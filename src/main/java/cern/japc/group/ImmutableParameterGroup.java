package cern.japc.group;

import cern.japc.Parameter;

/**
 * A named group of parameters that are read and monitored together.
 */
public interface ImmutableParameterGroup {
    /**
     * @return the name of the group
     */
    String getName();

    /**
     * @return the parameters of the group, in order
     */
    Parameter[] getParameters();
}
