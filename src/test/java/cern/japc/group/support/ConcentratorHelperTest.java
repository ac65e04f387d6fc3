/*
 * Exercises ConcentratorHelper, which pulls one named field out of each of several map values.
 * mergeParameterValue concatenates those fields into a single array of the matching array type,
 * optionally shortened per value by a length extractor. appendParameterValue instead sums numeric
 * scalars or joins strings. Unsupported types, and a field found nowhere, come back as string
 * values holding an error text rather than as exceptions.
 */
package cern.japc.group.support;

import static org.junit.jupiter.api.Assertions.*;

import cern.japc.MapParameterValue;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueType;
import cern.japc.factory.ParameterValueFactory;

import org.junit.jupiter.api.Test;

/** Fields of several map values merged into one array, or summed / joined. */
class ConcentratorHelperTest {

    /**
     * Wraps a single value as a one-field map so the helper has something to extract from.
     */
    private static MapParameterValue map(String name, SimpleParameterValue value) {
        return ParameterValueFactory.newParameterValue(new String[] { name }, new SimpleParameterValue[] { value });
    }

    /**
     * Every map gets the field name "v", the name the merges below look up.
     */
    private static MapParameterValue[] maps(SimpleParameterValue... values) {
        MapParameterValue[] maps = new MapParameterValue[values.length];
        for (int i = 0; i < values.length; i++) {
            maps[i] = map("v", values[i]);
        }
        return maps;
    }

    @Test
    void scalarsAndArraysOfEachTypeAreMergedInOrder() {
        // The middle map has no "v" field, so its 9.0 is skipped; the scalar 1.0 adds one element
        // and the 2x2 array is flattened row by row, giving 1, 2, 3, 4, 5.
        MapParameterValue[] doubles = { map("v", ParameterValueFactory.newParameterValue(1.0)), map("other", ParameterValueFactory.newParameterValue(9.0)),
                map("v", ParameterValueFactory.newParameterValue(new double[][] { { 2, 3 }, { 4, 5 } })) };
        SimpleParameterValue merged = ConcentratorHelper.mergeParameterValue(doubles, "v");
        assertEquals(ValueType.DOUBLE_ARRAY, merged.getValueType());
        assertArrayEquals(new double[] { 1, 2, 3, 4, 5 }, merged.getDoubles());

        // Each row pairs a scalar with an array of the same element type, followed by the array
        // type the merge should produce.
        Object[][] cases = {
            { maps(ParameterValueFactory.newParameterValue("a"), ParameterValueFactory.newParameterValue(new String[] { "b", "c" })), ValueType.STRING_ARRAY },
            { maps(ParameterValueFactory.newParameterValue(new byte[] { 1 }), ParameterValueFactory.newParameterValue(new byte[] { 2, 3 })), ValueType.BYTE_ARRAY },
            { maps(ParameterValueFactory.newParameterValue(1), ParameterValueFactory.newParameterValue(new int[] { 2, 3 })), ValueType.INT_ARRAY },
            { maps(ParameterValueFactory.newParameterValue(1L), ParameterValueFactory.newParameterValue(new long[] { 2, 3 })), ValueType.LONG_ARRAY },
            { maps(ParameterValueFactory.newParameterValue((short) 1), ParameterValueFactory.newParameterValue(new short[] { 2, 3 })), ValueType.SHORT_ARRAY },
            { maps(ParameterValueFactory.newParameterValue(1f), ParameterValueFactory.newParameterValue(new float[] { 2, 3 })), ValueType.FLOAT_ARRAY },
        };
        for (Object[] c : cases) {
            SimpleParameterValue result = ConcentratorHelper.mergeParameterValue((MapParameterValue[]) c[0], "v");
            assertEquals(c[1], result.getValueType());
            if (c[1] == ValueType.STRING_ARRAY) {
                assertArrayEquals(new String[] { "a", "b", "c" }, result.getStrings());
            } else {
                // getInts is read from every numeric result, so this relies on it converting byte,
                // long, short and float arrays to ints; the type name labels any failure.
                assertArrayEquals(new int[] { 1, 2, 3 }, result.getInts(), c[1].toString());
            }
        }
        // BYTE is only handled as an array: a byte scalar goes through getByte
        assertArrayEquals(new byte[] { 4 }, ConcentratorHelper.mergeParameterValue(maps(ParameterValueFactory.newParameterValue((byte) 4)), "v").getBytes());
    }

    @Test
    void lengthExtractorsShortenTheMergedFields() {
        // With length field "n", a contributes only 1 and 2 of its three elements because its n is
        // 2; b's n is an array rather than a count, and b still adds both 4 and 5; c has no n, so
        // its 6 is left out.
        MapParameterValue a = ParameterValueFactory.newParameterValue(new String[] { "v", "n" }, new SimpleParameterValue[] {
            ParameterValueFactory.newParameterValue(new int[] { 1, 2, 3 }), ParameterValueFactory.newParameterValue(2) });
        MapParameterValue b = ParameterValueFactory.newParameterValue(new String[] { "v", "n" }, new SimpleParameterValue[] {
            ParameterValueFactory.newParameterValue(new int[] { 4, 5 }), ParameterValueFactory.newParameterValue(new int[9]) });
        MapParameterValue c = map("v", ParameterValueFactory.newParameterValue(new int[] { 6 }));
        MapParameterValue[] values = { a, b, c };
        assertArrayEquals(new int[] { 1, 2, 4, 5 },
                ConcentratorHelper.mergeParameterValue(values, "v", new ConcentratorHelper.NameBasedLengthExtractor("n")).getInts());
        // a scalar takes its one slot even where the extractor finds no length field
        assertArrayEquals(new int[] { 7 }, ConcentratorHelper.mergeParameterValue(
                maps(ParameterValueFactory.newParameterValue(7)), "v", new ConcentratorHelper.NameBasedLengthExtractor("n")).getInts());

        // Selects the elements greater than zero.
        ConcentratorHelper.Selector positive = (value, index) -> value.getInts()[index] > 0;
        MapParameterValue[] selected = { map("v", ParameterValueFactory.newParameterValue(new int[] { 1, 0, 1, 0 })),
                map("v", ParameterValueFactory.newParameterValue(new int[] { 5, 5, 5, 5 })),
                map("v", ParameterValueFactory.newParameterValue(new int[] { 0, 0 })) };
        // Without the flag each value is cut after its last selected element: {1,0,1,0} keeps 3
        // elements, {5,5,5,5} keeps 4, and {0,0} keeps none.
        assertArrayEquals(new int[] { 1, 0, 1, 5, 5, 5, 5 },
                ConcentratorHelper.mergeParameterValue(selected, "v", new ConcentratorHelper.SelectorBasedLengthExtractor("v", positive)).getInts());
        // With the extra true argument the same three values give 3, 3 and 2 elements instead.
        assertArrayEquals(new int[] { 1, 0, 1, 5, 5, 5, 0, 0 },
                ConcentratorHelper.mergeParameterValue(selected, "v", new ConcentratorHelper.SelectorBasedLengthExtractor("v", positive, true)).getInts());
        // A selector field missing from the value gives length 0.
        assertEquals(0, new ConcentratorHelper.SelectorBasedLengthExtractor("x", positive).extractLength(c, 0, "v"));
        // When the selector field holds a scalar long, that number itself is returned as the
        // length, here 6.
        assertEquals(6, new ConcentratorHelper.SelectorBasedLengthExtractor("v", positive).extractLength(
                map("v", ParameterValueFactory.newParameterValue(6L)), 0, "v"));
    }

    @Test
    void scalarsAreSummedOrJoinedAndOtherTypesGiveErrorStrings() {
        // Two int scalars sum to 3; the long, short, float and double cases below check the same
        // for each type.
        assertEquals(3, ConcentratorHelper.appendParameterValue(maps(ParameterValueFactory.newParameterValue(1), ParameterValueFactory.newParameterValue(2)), "v").getInt());
        assertEquals(3L, ConcentratorHelper.appendParameterValue(maps(ParameterValueFactory.newParameterValue(1L), ParameterValueFactory.newParameterValue(2L)), "v").getObject());
        // The short sum wraps: 30000 + 30000 = 60000, and 60000 - 65536 = -5536, so the addition
        // stays in short arithmetic.
        assertEquals((short) -5536, ConcentratorHelper.appendParameterValue(
                maps(ParameterValueFactory.newParameterValue((short) 30000), ParameterValueFactory.newParameterValue((short) 30000)), "v").getObject());
        assertEquals(1.5f, ConcentratorHelper.appendParameterValue(maps(ParameterValueFactory.newParameterValue(1f), ParameterValueFactory.newParameterValue(.5f)), "v").getObject());
        assertEquals(1.5, ConcentratorHelper.appendParameterValue(maps(ParameterValueFactory.newParameterValue(1.0), ParameterValueFactory.newParameterValue(.5)), "v").getObject());
        // Strings are concatenated in array order.
        assertEquals("ab", ConcentratorHelper.appendParameterValue(maps(ParameterValueFactory.newParameterValue("a"), ParameterValueFactory.newParameterValue("b")), "v").getString());

        // appendParameterValue handles scalars only; an array type yields an error string instead
        // of a throw.
        assertEquals("ValueType INT_ARRAY not supported",
                ConcentratorHelper.appendParameterValue(maps(ParameterValueFactory.newParameterValue(new int[1])), "v").getString());
        // A byte scalar, which the merge accepts, is refused by the append.
        assertEquals("ValueType BYTE not supported",
                ConcentratorHelper.appendParameterValue(maps(ParameterValueFactory.newParameterValue((byte) 1)), "v").getString());
        assertEquals("Error w not found in any value", ConcentratorHelper.appendParameterValue(maps(ParameterValueFactory.newParameterValue(1)), "w").getString());
        // An empty input array gives the same not-found message as a field absent from every map.
        assertEquals("Error w not found in any value", ConcentratorHelper.mergeParameterValue(new MapParameterValue[0], "w").getString());
        // ENUM is outside the types the merge handles, and this too is reported as a string.
        assertEquals("ValueType ENUM not supported", ConcentratorHelper.mergeParameterValue(
                maps(ParameterValueFactory.newParameterValue(new cern.japc.spi.value.EnumItemImpl("ON"))), "v").getString());
    }
}
