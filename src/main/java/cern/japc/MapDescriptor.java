package cern.japc;

/**
 * Describes a map value: the descriptor of each of its fields.
 */
public interface MapDescriptor extends ValueDescriptor {
    /**
     * @return the names of the fields
     */
    String[] getNames();

    /**
     * @param name name of a field
     * @return the descriptor of the field, or <code>null</code> if there is no such field
     */
    SimpleDescriptor get(String name);
}
