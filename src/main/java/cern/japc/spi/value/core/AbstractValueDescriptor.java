package cern.japc.spi.value.core;

import cern.japc.Type;
import cern.japc.ValueDescriptor;

/**
 * Base of the value descriptors: the name and the type.
 */
public abstract class AbstractValueDescriptor extends TypedObject implements ValueDescriptor
{
    private static final long serialVersionUID = 1L;

    private String name;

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

    /**
     * @return <code>false</code>: the described value may change
     */
    @Override
    public boolean isConstant()
    {
        return false;
    }
}
