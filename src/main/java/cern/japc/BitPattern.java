package cern.japc;

import java.io.Serializable;

/**
 * Describes how the bits of an integer value are split into named fields, each field having
 * its own set of items.
 */
public interface BitPattern extends Serializable {
    /**
     * @return the number of fields of this bit pattern
     */
    int size();

    /**
     * @return the names of the fields, in field index order
     */
    String[] getFieldNames();

    /**
     * @param fieldIndex index of the field
     * @return the names of the items of the field at the given index
     */
    String[] getFieldItems(int fieldIndex);

    /**
     * @param fieldName name of the field
     * @return the names of the items of the named field, or <code>null</code> if there is no
     * such field
     */
    String[] getFieldItems(String fieldName);

    /**
     * Decodes the item of a field from a bit pattern value.
     *
     * @param fieldIndex index of the field
     * @param bitPatternValue the value holding the bits
     * @return the name of the item the field holds in the value
     */
    String decodeFieldItem(int fieldIndex, long bitPatternValue);

    /**
     * Decodes the status of the item of a field from a bit pattern value.
     *
     * @param fieldIndex index of the field
     * @param bitPatternValue the value holding the bits
     * @return the status of the item the field holds in the value
     */
    ValueStatus decodeFieldItemStatus(int fieldIndex, long bitPatternValue);
}
