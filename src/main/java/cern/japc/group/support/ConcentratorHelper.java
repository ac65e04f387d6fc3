package cern.japc.group.support;

import cern.japc.MapParameterValue;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;
import cern.japc.factory.ParameterValueFactory;

/**
 * This class provide some usefull method for the implementation of
 * AbstractConcentrator.
 * 
 * @see cern.japc.group.support.AbstractConcentrator
 * @see cern.japc.group.support.SoftViewGroupConcentrator
 */
public class ConcentratorHelper {
    /**
     * Returns how many leading elements of the field in the value at position index may be used.
     * Callers clamp the result to the field's real length with Math.min, so it can only shorten a
     * field, never lengthen it.
     */
    public static interface LengthExtractor {
        public int extractLength(MapParameterValue mapValue, int index, String valueName);
    }

    /**
     * Decides whether the element at the given index of a value is selected.
     */
    public static interface Selector {
        public boolean select(SimpleParameterValue value, int index);
    }

    /**
     * Static helpers only; no instances.
     */
    private ConcentratorHelper() {
    }

    /**
     * Merge a field in the MapParameterValue. Whatever value type are present
     * (scalar and n-dimensional array), the result is a one dimensional array with
     * the result. The length of the result is calculated as the sum of all individual
     * values and the order of the element is conserved
     *
     * @param valuesToMerge all the value to merge
     * @param valueName the field in the MapValues
     * @return a one dimensional array
     */
    public static SimpleParameterValue mergeParameterValue(
            MapParameterValue[] valuesToMerge, String valueName) {
        return mergeParameterValue(valuesToMerge, valueName, null);
    }

    /**
     * Merge a field in the MapParameterValue. Whatever value type are present
     * (scalar and n-dimensional array), the result is a one dimensional array with
     * the result. The length of the result is calculated as the sum of all individual
     * values and the order of the element is conserved
     *
     * @param valuesToMerge all the value to merge
     * @param valueName the field in the MapValues
     * @param lengthExtractor the object to use to extract the usable length of the array
     * in each value
     * @return a one dimensional array
     */
    public static SimpleParameterValue mergeParameterValue(
            MapParameterValue[] valuesToMerge, String valueName,
            ConcentratorHelper.LengthExtractor lengthExtractor) {
        // The type comes from the first value that holds the field. Every later value is read with
        // the getters for that same type, so all values must share its component type.
        ValueType valueType = computeValueType(valuesToMerge, valueName);

        // A missing field does not throw; the caller gets a string value carrying the error text
        // and must check the type to tell it from real data.
        if (valueType == null) {
            return ParameterValueFactory.newParameterValue(
                    "Error " + valueName + " not found in any value");
        } else if (valueType.getComponentType() == ValueType.STRING) {
            return ParameterValueFactory
                    .newParameterValue(
                            mergeString(valuesToMerge, valueName, lengthExtractor));
        } else if (valueType.getComponentType() == ValueType.BYTE) {
            return ParameterValueFactory
                    .newParameterValue(
                            mergeByte(valuesToMerge, valueName, lengthExtractor));
        } else if (valueType.getComponentType() == ValueType.INT) {
            return ParameterValueFactory
                    .newParameterValue(mergeInt(valuesToMerge, valueName, lengthExtractor));
        } else if (valueType.getComponentType() == ValueType.LONG) {
            return ParameterValueFactory.newParameterValue(
                    mergeLong(valuesToMerge, valueName, lengthExtractor));
        } else if (valueType.getComponentType() == ValueType.SHORT) {
            return ParameterValueFactory.newParameterValue(
                    mergeShort(valuesToMerge, valueName, lengthExtractor));
        } else if (valueType.getComponentType() == ValueType.FLOAT) {
            return ParameterValueFactory.newParameterValue(
                    mergeFloat(valuesToMerge, valueName, lengthExtractor));
        } else if (valueType.getComponentType() == ValueType.DOUBLE) {
            return ParameterValueFactory.newParameterValue(
                    mergeDouble(valuesToMerge, valueName, lengthExtractor));
        }

        // Any other component type also yields a string describing the type instead of an
        // exception.
        return ParameterValueFactory.newParameterValue("ValueType " + valueType
                + " not supported");
    }

    /**
     * Append all field with the same name in the MapParameterValue.
     *
     * If the type of the field is a numeric one, the result is the sum of all the values.
     * If the type of the field is a string, all the values are appended (in the same order
     * they appear in the array).
     *
     * @param valuesToMerge all the value to merge
     * @param valueName the field in the MapValues
     * @return the sum of the numeric values or the appended strings
     */
    public static SimpleParameterValue appendParameterValue(
            MapParameterValue[] valuesToMerge, String valueName) {
        // This compares the value type itself, not its component type. Only the listed scalar
        // types are summed or joined; arrays, and BYTE, which has no branch here, end in the "not
        // supported" string.
        ValueType valueType = computeValueType(valuesToMerge, valueName);

        if (valueType == null) {
            return ParameterValueFactory.newParameterValue(
                    "Error " + valueName + " not found in any value");
        } else if (valueType == ValueType.STRING) {
            return ParameterValueFactory.newParameterValue(
                    appendString(valuesToMerge, valueName, null));
        } else if (valueType == ValueType.INT) {
            return ParameterValueFactory
                    .newParameterValue(appendInt(valuesToMerge, valueName));
        } else if (valueType == ValueType.LONG) {
            return ParameterValueFactory.newParameterValue(appendLong(valuesToMerge,
                    valueName));
        } else if (valueType == ValueType.SHORT) {
            return ParameterValueFactory.newParameterValue(appendShort(valuesToMerge,
                    valueName));
        } else if (valueType == ValueType.FLOAT) {
            return ParameterValueFactory.newParameterValue(appendFloat(valuesToMerge,
                    valueName));
        } else if (valueType == ValueType.DOUBLE) {
            return ParameterValueFactory.newParameterValue(appendDouble(valuesToMerge,
                    valueName));
        }

        return ParameterValueFactory.newParameterValue("ValueType " + valueType
                + " not supported");
    }

    /**
     * Sums the usable element count of every value holding the field; values without it add
     * nothing. Example: real lengths 3 and 5 with extractor results 2 and 10 give min(3,2) +
     * min(5,10) = 7 slots.
     */
    private static int computeLength(MapParameterValue[] valuesToMerge, String valueName,
            ConcentratorHelper.LengthExtractor lengthExtractor) {
        int totalLength = 0;

        // Every element of valuesToMerge must be non-null; only the field lookup is null-checked.
        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                // A scalar always takes one slot, as the merge methods write it.
                int n = (lengthExtractor == null || sValue.getValueType().isScalar())
                        ? sValue.getLength() : lengthExtractor
                        .extractLength(valuesToMerge[i], i, valueName);
                n = Math.min(sValue.getLength(), n);
                totalLength += Math.abs(n);
            }
        }

        return totalLength;
    }

    /**
     * Returns null both when no value holds the field and when the array is empty.
     */
    private static ValueType computeValueType(MapParameterValue[] valuesToMerge,
            String valueName) {
        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                return sValue.getValueType();
            }
        }

        return null;
    }

    /**
     * Allocation and copying each call the extractor separately for the same index. It must return
     * the same number both times, or the copy positions stop matching the allocated size. Values
     * are laid out in array order, each contributing its first n elements.
     */
    private static String[] mergeString(MapParameterValue[] valuesToMerge,
            String valueName,
            ConcentratorHelper.LengthExtractor lengthExtractor) {
        int totalLength = computeLength(valuesToMerge, valueName, lengthExtractor);
        int currentPosition = 0;

        String[] result = new String[totalLength];

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                // A scalar always takes exactly one slot.
                if (sValue.getValueType().isScalar()) {
                    result[currentPosition] = sValue.getString();
                    currentPosition += 1;
                } else {
                    int n = (lengthExtractor == null) ? sValue.getLength()
                            : lengthExtractor
                                    .extractLength(valuesToMerge[i], i, valueName);
                    // Clamped so arraycopy never reads past the end of the source array.
                    n = Math.min(sValue.getLength(), n);
                    System.arraycopy(sValue.getStrings(), 0, result, currentPosition, n);
                    currentPosition += n;
                }
            }
        }

        return result;
    }

    /**
     * Same layout rules as mergeString, for byte fields.
     */
    private static byte[] mergeByte(MapParameterValue[] valuesToMerge, String valueName,
            ConcentratorHelper.LengthExtractor lengthExtractor) {
        int totalLength = computeLength(valuesToMerge, valueName, lengthExtractor);
        int currentPosition = 0;

        byte[] result = new byte[totalLength];

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                if (sValue.getValueType().isScalar()) {
                    result[currentPosition] = sValue.getByte();
                    currentPosition += 1;
                } else {
                    int n = (lengthExtractor == null) ? sValue.getLength()
                            : lengthExtractor
                                    .extractLength(valuesToMerge[i], i, valueName);
                    n = Math.min(sValue.getLength(), n);
                    System.arraycopy(sValue.getBytes(), 0, result, currentPosition, n);
                    currentPosition += n;
                }
            }
        }

        return result;
    }

    /**
     * Same layout rules as mergeString, for int fields.
     */
    private static int[] mergeInt(MapParameterValue[] valuesToMerge, String valueName,
            ConcentratorHelper.LengthExtractor lengthExtractor) {
        int totalLength = computeLength(valuesToMerge, valueName, lengthExtractor);
        int currentPosition = 0;

        int[] result = new int[totalLength];

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                if (sValue.getValueType().isScalar()) {
                    result[currentPosition] = sValue.getInt();
                    currentPosition += 1;
                } else {
                    int n = (lengthExtractor == null) ? sValue.getLength()
                            : lengthExtractor
                                    .extractLength(valuesToMerge[i], i, valueName);
                    n = Math.min(sValue.getLength(), n);
                    System.arraycopy(sValue.getInts(), 0, result, currentPosition, n);
                    currentPosition += n;
                }
            }
        }

        return result;
    }

    /**
     * Same layout rules as mergeString, for long fields.
     */
    private static long[] mergeLong(MapParameterValue[] valuesToMerge, String valueName,
            ConcentratorHelper.LengthExtractor lengthExtractor) {
        int totalLength = computeLength(valuesToMerge, valueName, lengthExtractor);
        int currentPosition = 0;

        long[] result = new long[totalLength];

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                if (sValue.getValueType().isScalar()) {
                    result[currentPosition] = sValue.getLong();
                    currentPosition += 1;
                } else {
                    int n = (lengthExtractor == null) ? sValue.getLength()
                            : lengthExtractor
                                    .extractLength(valuesToMerge[i], i, valueName);
                    n = Math.min(sValue.getLength(), n);
                    System.arraycopy(sValue.getLongs(), 0, result, currentPosition, n);
                    currentPosition += n;
                }
            }
        }

        return result;
    }

    /**
     * Same layout rules as mergeString, for float fields.
     */
    private static float[] mergeFloat(MapParameterValue[] valuesToMerge, String valueName,
            ConcentratorHelper.LengthExtractor lengthExtractor) {
        int totalLength = computeLength(valuesToMerge, valueName, lengthExtractor);
        int currentPosition = 0;

        float[] result = new float[totalLength];

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                if (sValue.getValueType().isScalar()) {
                    result[currentPosition] = sValue.getFloat();
                    currentPosition += 1;
                } else {
                    int n = (lengthExtractor == null) ? sValue.getLength()
                            : lengthExtractor
                                    .extractLength(valuesToMerge[i], i, valueName);
                    n = Math.min(sValue.getLength(), n);
                    System.arraycopy(sValue.getFloats(), 0, result, currentPosition, n);
                    currentPosition += n;
                }
            }
        }

        return result;
    }

    /**
     * Same layout rules as mergeString, for double fields.
     */
    private static double[] mergeDouble(MapParameterValue[] valuesToMerge,
            String valueName,
            ConcentratorHelper.LengthExtractor lengthExtractor) {
        int totalLength = computeLength(valuesToMerge, valueName, lengthExtractor);
        int currentPosition = 0;

        double[] result = new double[totalLength];

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                if (sValue.getValueType().isScalar()) {
                    result[currentPosition] = sValue.getDouble();
                    currentPosition += 1;
                } else {
                    int n = (lengthExtractor == null) ? sValue.getLength()
                            : lengthExtractor
                                    .extractLength(valuesToMerge[i], i, valueName);
                    n = Math.min(sValue.getLength(), n);
                    System.arraycopy(sValue.getDoubles(), 0, result, currentPosition, n);
                    currentPosition += n;
                }
            }
        }

        return result;
    }

    /**
     * Same layout rules as mergeString, for short fields.
     */
    private static short[] mergeShort(MapParameterValue[] valuesToMerge,
            String valueName,
            ConcentratorHelper.LengthExtractor lengthExtractor) {
        int totalLength = computeLength(valuesToMerge, valueName, lengthExtractor);
        int currentPosition = 0;

        short[] result = new short[totalLength];

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                if (sValue.getValueType().isScalar()) {
                    result[currentPosition] = sValue.getShort();
                    currentPosition += 1;
                } else {
                    int n = (lengthExtractor == null) ? sValue.getLength()
                            : lengthExtractor
                                    .extractLength(valuesToMerge[i], i, valueName);
                    n = Math.min(sValue.getLength(), n);
                    System.arraycopy(sValue.getShorts(), 0, result, currentPosition, n);
                    currentPosition += n;
                }
            }
        }

        return result;
    }

    /**
     * The only caller passes a null separator, so the values are plainly concatenated in array
     * order. With a separator, the test is on the array index, not on whether text has already
     * been appended.
     */
    private static String appendString(MapParameterValue[] valuesToMerge,
            String valueName, String separator) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                if ((separator != null) && (i != 0)) {
                    result.append(separator);
                }

                result.append(sValue.getString());
            }
        }

        return result.toString();
    }

    /**
     * Plain int sum; it wraps silently on overflow, and an empty input gives 0.
     */
    private static int appendInt(MapParameterValue[] valuesToMerge, String valueName) {
        int result = 0;

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                result += sValue.getInt();
            }
        }

        return result;
    }

    /**
     * Plain long sum; it wraps on overflow, and an empty input gives 0.
     */
    private static long appendLong(MapParameterValue[] valuesToMerge, String valueName) {
        long result = 0;

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                result += sValue.getLong();
            }
        }

        return result;
    }

    /**
     * Float sum in array order; an empty input gives 0.
     */
    private static float appendFloat(MapParameterValue[] valuesToMerge, String valueName) {
        float result = 0;

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                result += sValue.getFloat();
            }
        }

        return result;
    }

    private static double appendDouble(MapParameterValue[] valuesToMerge, String valueName) {
        double result = 0;

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                result += sValue.getDouble();
            }
        }

        return result;
    }

    /**
     * The compound assignment narrows to short at every step, so the sum wraps at 16 bits: 30000 +
     * 30000 gives -5536.
     */
    private static short appendShort(MapParameterValue[] valuesToMerge, String valueName) {
        short result = 0;

        for (int i = 0; i < valuesToMerge.length; i++) {
            SimpleParameterValue sValue = valuesToMerge[i].get(valueName);

            if (sValue != null) {
                result += sValue.getShort();
            }
        }

        return result;
    }

    /**
     * This class is used by the AbstractConcentrator to determine the number of element
     * that will be copied in the output array. A field is usually an array or a scalar
     * value. The maximum length of the array is given by the length field but if there
     * is a way of knowing this length right, then one should do it and implement it
     * here. The calculated length will replace the past by the length of the ParameterValue
     * to calculate the space needed in the result array and the physically number of element
     * as the 2 values are different (as it uses the array class to implement the ParameterValue
     * interface).
     */
    public static class NameBasedLengthExtractor
            implements ConcentratorHelper.LengthExtractor {
        private String lengthFieldName = null;

        public NameBasedLengthExtractor(String lengthFieldName) {
            this.lengthFieldName = lengthFieldName;
        }

        @Override
        public int extractLength(MapParameterValue mapValue, int index, String valueName) {
            // A missing length field gives 0. An array field gives its own length, and a scalar
            // gives its int value. Example: a scalar 4 allows the first 4 elements, still clamped
            // to the real length by the caller.
            SimpleParameterValue value = mapValue.get(lengthFieldName);
            if (value == null) {
                return 0;
            } else if (value.getValueType().isArray()) {
                return value.getLength();
            } else {
                return value.getInt();
            }
        }
    }

    /**
     * This class is used by the AbstractConcentrator to determine the number of element
     * that will be copied in the output array. A field is usually an array or a scalar
     * value. The maximum length of the array is given by the length field but if there
     * is a way of knowing this length right, then one should do it and implement it
     * here. The calculated length will replace the past by the length of the ParameterValue
     * to calculate the space needed in the result array and the physically number of element
     * as the 2 values are different (as it uses the array class to implement the ParameterValue
     * interface).
     * 
     * The SelectorBasedLengthExtractor selects all the element starting from the end that
     * verify the selection criteria and the allowed length will be everything down to
     * the last selected element (so including end index << not select >> elements)
     *
     */
    public static class SelectorBasedLengthExtractor
            implements ConcentratorHelper.LengthExtractor {
        private Selector selector = null;
        private String selectedName = null;

        private boolean cacheable = false;
        /**
         * -1 means "not yet computed". It is written on every call, but reused only when cacheable
         * is true.
         */
        private int cachedLength = -1;

        public SelectorBasedLengthExtractor(String selectedName, Selector selector,
                boolean cacheable) {
            this.selectedName = selectedName;
            this.selector = selector;
            this.cacheable = cacheable;
        }

        public SelectorBasedLengthExtractor(String selectedName, Selector selector) {
            this(selectedName, selector, false);
        }

        @Override
        public int extractLength(MapParameterValue mapValue, int index, String valueName) {
            // When cacheable, the first result is returned for every later call whatever mapValue
            // or index is passed, so all values in a merge get the same length.
            if (cacheable && (cachedLength >= 0)) {
                return cachedLength;
            }

            SimpleParameterValue value = mapValue.get(selectedName);
            if (value == null) {
                cachedLength = 0;
                return cachedLength;
            } else if (!value.getValueType().isArray()) {
                cachedLength = value.getInt();
                return cachedLength;
            } else {
                // Scans from the end for the last selected element. The length runs up to and
                // including it, so earlier unselected elements are kept. Example: selections [T,
                // F, T, F, F] give a length of 3.
                for (int i = value.getLength() - 1; i >= 0; --i) {
                    if (selector.select(value, i)) {
                        cachedLength = i + 1;
                        return cachedLength;
                    }
                }

                //couldn't be selected
                cachedLength = 0;
                return cachedLength;
            }

        }
    }
}
