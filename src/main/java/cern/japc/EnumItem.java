package cern.japc;

import java.io.Serializable;

/**
 * One item of an {@link EnumType}.
 */
public interface EnumItem extends Serializable {
    /**
     * @return the name of the item
     */
    String getString();
}
