package cern.japc;

/**
 * An acquired value that may carry, instead of a value, the exception that prevented its
 * acquisition.
 */
public interface FailSafeParameterValue extends AcquiredParameterValue {
    /**
     * @return the exception of a failed acquisition, or <code>null</code> if the value was
     * acquired
     */
    ParameterException getException();
}
