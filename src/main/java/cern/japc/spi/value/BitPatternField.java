package cern.japc.spi.value;

import cern.japc.ValueStatus;

import java.io.Serializable;

/**
 * <p>
 * The <code>BitPatternField</code> specifies decoding/encoding of one value field in a long bit pattern.
 * </p>
 * <p>
 * Each field is specified by name, and can be of three types:
 * <ol>
 * <li>A field containing arbitrary value, specified by a bit mask, pointing to the part of the bit pattern containing
 * the field value.</li>
 * <li>A field containing enumerated values, where each enumerated value corresponds to a bit pattern explicitely
 * specified in the field's value list.</li>
 * <li>A field containing a boolean value, which can be encoded by a single bit in the input bit pattern.</li>
 * </ol>
 * This interface provides the method to decode a field value, the value interpreted according to the field's value list,
 * or, if it has one, the enumerated value.
 * 
 */
public interface BitPatternField extends Serializable
{
    /**
     * The field's name
     * 
     * @return the name
     */
    public String getFieldName();

    /**
     * Array of field's item strings. May be <code>null</code> if no items defined.
     * 
     * @return the item string array
     */
    public String[] getFieldItems();

    /**
     * Decodes a field's value from an input bit pattern, interpreted according to the field items and values (or simply
     * items, if values are not defined).
     * 
     * @param bitPatternValue
     *            input bit pattern
     * @return interpreted field value
     */
    public String decodeFieldItem(long bitPatternValue);


    /**
     * Decodes a field's value status from an input bit pattern, interpreted according to the field items and values (or
     * simply items, if values are not defined).
     * @param bitPatternValue
     *            input bit pattern
     * @return interpreted field value
     */
    public ValueStatus decodeFieldItemStatus(long bitPatternValue);

    /**
     * Decodes a field's value from an input bit pattern using the field's definition.
     * 
     * @param bitPatternValue
     *            input bit pattern
     * @return raw field value
     */
    public long decodeFieldValue(long bitPatternValue);
    
    /**
     * encode the given fieldItem (string interpreted value of the field) into the given bit pattern,
     * and return the new bit pattern.
     * If the bitPatternField has no items defined, the fieldItem can be interpreted as integer 
     * and encoded straight to the bit pattern. Otherwise, or if it can not be interpreted as integer, the bit pattern
     * will be returned unchanged when the fieldItem is not found.
     * @param bitPatternValue
     * @param fieldItem  string interpreted value of the field ( like "Pulse", or "3")
     * @return the bit pattern with field value encoded.
     */
    public long encodeFieldItem(long bitPatternValue, String fieldItem);

    
    /**
     * encode the given raw field value into the given bit pattern,
     * and return the new bit pattern.
     * @param bitPatternValue
     * @param fieldValue the raw value of the field that is encoded into this bitPatternValue.
     * @return the bit pattern with field value encoded.
     */
    public long encodeFieldValue(long bitPatternValue, long fieldValue);

}
