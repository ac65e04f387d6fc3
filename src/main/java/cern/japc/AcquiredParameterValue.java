package cern.japc;

import java.io.Serializable;

/**
 * A parameter value as it was acquired: the value itself, its header (stamps, selector), its
 * status and the name of the parameter it came from.
 *
 * @see cern.japc.ParameterValue
 * @see cern.japc.ValueHeader
 */
public interface AcquiredParameterValue extends Serializable {
    /**
     * @return the acquired value
     */
    ParameterValue getValue();

    /**
     * @return the header of the value: acquisition and cycle stamps, selector and update flags
     */
    ValueHeader getHeader();

    /**
     * @return the status of the acquisition
     */
    ValueStatus getStatus();

    /**
     * @return the name of the parameter the value was acquired from
     */
    String getParameterName();

    /**
     * @return the descriptor of the value, or <code>null</code> if none is known
     */
    ValueDescriptor getDescriptor();

    /**
     * @return the additional error messages of the acquisition; never <code>null</code>
     */
    String[] getAdditionalErrors();
}
