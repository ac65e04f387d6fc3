package cern.japc;

/**
 * Describes a parameter whose fields are parameters of their own.
 */
public interface MapParameterDescriptor extends ParameterDescriptor {
    /**
     * @return the number of fields
     */
    int size();

    /**
     * @return the names of the fields
     */
    String[] getNames();

    /**
     * @param name name of a field
     * @return the descriptor of the field, or <code>null</code> if there is no such field
     */
    SimpleParameterDescriptor get(String name);
}
