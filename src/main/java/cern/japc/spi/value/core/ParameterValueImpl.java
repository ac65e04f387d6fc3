package cern.japc.spi.value.core;

import cern.japc.ParameterValue;
import cern.japc.Type;
import cern.japc.ValueDescriptor;

/**
 * Base of the parameter values: the type, the mutability and the descriptor of a value.
 * <p>
 * A value is mutable when made; {@link #makeImmutable()} makes its setters refuse changes with
 * an {@link IllegalArgumentException}, and {@link #makeMutable()} hands back a mutable copy.
 */
public abstract class ParameterValueImpl extends TypedObject implements ParameterValue, Cloneable
{
    private static final long serialVersionUID = 1L;

    private boolean mutable = true;

    private ValueDescriptor descriptor;

    /**
     * @param type the type of the value
     */
    protected ParameterValueImpl(Type type)
    {
        super(type);
    }

    /**
     * @return a shallow copy of this value, in the same mutability state
     */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // cannot happen, this class is Cloneable
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return a mutable copy of this value (always a new instance)
     */
    @Override
    public ParameterValue makeMutable()
    {
        ParameterValueImpl copy = (ParameterValueImpl) clone();
        copy.setMutable(true);
        return copy;
    }

    @Override
    public boolean isMutable()
    {
        return mutable;
    }

    @Override
    public void makeImmutable()
    {
        setMutable(false);
    }

    /**
     * Sets the mutability of this value. Subclasses holding other values pass it on to them.
     * 
     * @param mutable <code>true</code> to allow changes, <code>false</code> to refuse them
     */
    public void setMutable(boolean mutable)
    {
        this.mutable = mutable;
    }

    /**
     * @return the descriptor of this value, or <code>null</code> if none was given
     */
    public ValueDescriptor getDescriptor()
    {
        return descriptor;
    }

    /**
     * @param descriptor the descriptor of this value
     */
    protected void setDescriptor(ValueDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    /**
     * Refuses a change of an immutable value.
     * 
     * @throws IllegalArgumentException if this value is immutable
     */
    protected void checkMutable()
    {
        if (!mutable)
        {
            throw new IllegalArgumentException("This parameter value is immutable, modification is not allowed");
        }
    }
}
