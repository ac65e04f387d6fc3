package cern.japc;

/**
 * A parameter that can be read.
 *
 * @see cern.japc.Parameter
 */
public interface ImmutableParameter {
    /**
     * @return the name of the parameter (<code>DEVICE/Property[#field]</code>)
     */
    String getName();

    /**
     * Reads the value of the parameter synchronously.
     *
     * @param selector the selector of the value (may be <code>null</code>)
     * @return the value acquired
     * @throws ParameterException if the value cannot be read
     */
    AcquiredParameterValue getValue(Selector selector) throws ParameterException;
}
