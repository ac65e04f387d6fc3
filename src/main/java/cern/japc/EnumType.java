package cern.japc;

import java.io.Serializable;
import java.util.Set;

/**
 * The set of items an ENUM or ENUM_SET value may take.
 */
public interface EnumType extends Serializable {
    /**
     * @return the items of this type
     */
    Set<EnumItem> values();
}
