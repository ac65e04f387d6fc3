/*
 * Mutable holder for one acquired value: the ParameterValue, its header, a status, the parameter
 * name, an optional value descriptor and a list of extra error texts. It is filled through the
 * constructors or the setters, and the copy constructor takes every field from another
 * AcquiredParameterValue. Status starts as ValueStatus.NONE, and the header stays null unless a
 * constructor with a stamp builds one.
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterValue;
import cern.japc.Selector;
import cern.japc.ValueDescriptor;
import cern.japc.ValueHeader;
import cern.japc.ValueStatus;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class AcquiredParameterValueImpl implements AcquiredParameterValue, UpdatableAcquiredParameterValue {

    /** Serialization id. */
    private static final long serialVersionUID = -168146126968563846L;

    private ParameterValue value;
    
    private ValueHeader header;
    
    private ValueStatus status = ValueStatus.NONE;
    
    private String parameterName;
    
    private ArrayList<String> additionalErrors;
    
    /**
     * Transient, so Java serialization skips it and a deserialized copy has a null descriptor
     * until setDescriptor is called.
     */
    private transient ValueDescriptor descriptor;
    
    public AcquiredParameterValueImpl() {
    }
    
    public AcquiredParameterValueImpl(final String parameterName, final ParameterValue value) {
       this.value = value;
       this.parameterName = parameterName;
    }
    
    public AcquiredParameterValueImpl(final String parameterName, final ParameterValue value,
            final long acqStamp, final Selector selector) {
        this.value = value;
        this.parameterName = parameterName;
        // Only the acquisition stamp and selector go into the header here; the next constructor
        // also passes a cycle stamp.
        this.header = new ValueHeaderImpl(acqStamp, selector);
    }
    
    public AcquiredParameterValueImpl(final String parameterName, final ParameterValue value,
            final long acqStamp, final long cycleStamp, final Selector selector) {
        this.value = value;
        this.parameterName = parameterName;
        this.header = new ValueHeaderImpl(acqStamp, cycleStamp, selector);
    }    

    /**
     * Copy constructor
     * @param apv
     */
    public AcquiredParameterValueImpl(final AcquiredParameterValue apv) {
        // A null source is rejected up front, before any of its getters are called.
        if (apv == null) {
            throw new InvalidParameterException("Cannot create an AcquiredParameterValueImpl " +
            		"with a null ParameterValue");
        }
        // Value, header and descriptor are taken by reference, so the copy shares those objects
        // with the source; only the error texts go into a new list of its own.
        this.value = apv.getValue();
        this.header = apv.getHeader();
        this.status = apv.getStatus();
        this.parameterName = apv.getParameterName();
        this.descriptor = apv.getDescriptor();
        String[] additionalErrorArray = apv.getAdditionalErrors();
        // Goes through addAdditionalError so the list is created only when the source reports at
        // least one error.
        for (int i = 0; i < additionalErrorArray.length; i++) {
            addAdditionalError(additionalErrorArray[i]);
        }
    }    
    
    public String toString() {
        // Null header, status and value are printed as text instead of failing, and the value goes
        // on its own line after the header and status.
        StringBuffer sb = new StringBuffer();
        sb.append("received from ");
        sb.append(parameterName);
        sb.append(" -> ");
        if (header != null) {
            sb.append(header);
        } else {
            sb.append("header = null");
        }
        if (status != null) {
            sb.append(", status=");
            sb.append(status);
        } else {
            sb.append(", status=null");
        }
        sb.append("\n");
        if (value == null) {
            sb.append("value = null");
        } else {
            sb.append(value);
        }
        return sb.toString();
    }    

    public void setHeader(ValueHeader header) {
        this.header = header;
    }
    
    public void setStatus(ValueStatus status) {
        this.status = status;
    }
    
    public void setValue(ParameterValue value) {
        this.value = value;
    }
    
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
    
    public final void setDescriptor(ValueDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Add an error to the acquired parameter value.
     * 
     * @param additionalError
     */
    public final void addAdditionalError(String additionalError) {
        // The list is created on the first error, so a value with no errors keeps the field null.
        if (additionalErrors == null) {
            additionalErrors = new ArrayList<String>();
        }
        additionalErrors.add(additionalError);
    }
    
    public ValueHeader getHeader() {
        return header;
    }
    
    public ValueStatus getStatus() {
        return status;
    }
    
    public String getParameterName() {
        return parameterName;
    }
    
    public ValueDescriptor getDescriptor() {
        return descriptor;
    }
    
    public ParameterValue getValue() {
        return value;
    }

    public String[] getAdditionalErrors() {
        if (additionalErrors != null && !additionalErrors.isEmpty()) {
            // Each call returns a new array, so callers can change it without touching this
            // object; with no errors it is an empty array, never null.
            return additionalErrors.toArray(new String[0]);
        }
        else {
            return new String[0];
        }
    }
}
