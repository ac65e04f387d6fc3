package cern.japc.spi.value.core;

import cern.japc.Type;
import cern.japc.ValueDescriptor;

/**
 * Base of the value descriptors: the name, the type and whether the described value is constant.
 */
public abstract class AbstractValueDescriptor extends TypedObject implements ValueDescriptor
{
    private static final long serialVersionUID = 1L;

    private String name;

    private boolean constant;

    /**
     * @param type the type of the described value
     */
    protected AbstractValueDescriptor(Type type)
    {
        super(type);
    }

    /**
     * @return the name of the described value, or <code>null</code> if none was given
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name of the described value
     */
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public boolean isConstant()
    {
        return constant;
    }

    /**
     * @param constant <code>true</code> if the described value never changes
     */
    public void setConstant(boolean constant)
    {
        this.constant = constant;
    }
}
