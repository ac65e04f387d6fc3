/*
 * These tests check the ParameterValues static helpers on acquired values. The helpers turn simple
 * and map values into strings and numbers, read unit and range from descriptors, and decode bit
 * fields through a descriptor's bit pattern. They also show fail-safe values, extract raw values
 * by field and index, copy values with a new control status, and print arrays. Missing input gives
 * a fixed default instead of an exception: Integer.MIN_VALUE, NaN, "", an empty array or null. The
 * extract helpers are the exception, since some of them throw IllegalArgumentException on a map
 * when the field name is empty or null.
 */
package cern.japc.support;

import static org.junit.jupiter.api.Assertions.*;

import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.SimpleValueControlStatus;
import cern.japc.SimpleValueStatus;
import cern.japc.ValueStatus;
import cern.japc.ValueType;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.spi.FailSafeParameterValueImpl;
import cern.japc.spi.value.BitPatternFieldImpl;
import cern.japc.spi.value.BitPatternImpl;
import cern.japc.spi.value.MapDescriptorImpl;
import cern.japc.spi.value.SimpleDescriptorImpl;
import cern.japc.spi.value.SimpleParameterValueImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Numbers, strings, bit fields and statuses pulled out of acquired values. */
class ParameterValuesTest {

    /**
     * Wraps a value as acquired under one fixed name; each test passes the field to read as its
     * own argument.
     */
    private static AcquiredParameterValueImpl acquired(ParameterValue value) {
        return new AcquiredParameterValueImpl("DEV/PROP#status", value);
    }

    @Test
    void numbersStringsAndRangesComeFromSimpleAndMapValues() {
        SimpleDescriptorImpl descriptor = new SimpleDescriptorImpl(ValueType.DOUBLE);
        descriptor.setUnit("V");
        descriptor.setMaxValue(10);
        SimpleParameterValueImpl simple = new SimpleParameterValueImpl(ValueType.DOUBLE);
        simple.setValue(2.5);
        // Attaches the descriptor to the value itself, so unit and range are read from the simple
        // value without a map descriptor.
        simple.initializeWithDescriptor(descriptor);
        AcquiredParameterValueImpl s = acquired(simple);
        assertArrayEquals(new String[] { "2.5" }, ParameterValues.getValueAsStrings(s, null));
        // The value 2.5 gives 2 as an int and as a long, so the fraction is dropped, while the
        // double and float keep 2.5.
        assertEquals(2, ParameterValues.getValueAsInt(s, null));
        assertEquals(2L, ParameterValues.getValueAsLong(s, null));
        assertEquals(2.5, ParameterValues.getValueAsDouble(s, null));
        assertEquals(2.5f, ParameterValues.getValueAsFloat(s, null));
        assertTrue(ParameterValues.getValueAsBoolean(s, null));
        assertEquals("V", ParameterValues.getUnit(s, null));
        // No minimum was set, so the minimum is NaN; the maximum of 10 set above comes back as
        // 10.0.
        assertTrue(Double.isNaN(ParameterValues.getMinValue(s, null)));
        assertEquals(10.0, ParameterValues.getMaxValue(s, null));

        // Map field x holds the int array [7, 8]; the number helpers take element 0, so they give
        // 7.
        AcquiredParameterValueImpl m = acquired(ParameterValueFactory.newParameterValue(new String[] { "x" },
                new SimpleParameterValue[] { ParameterValueFactory.newParameterValue(new int[] { 7, 8 }) }));
        assertArrayEquals(new String[] { "7", "8" }, ParameterValues.getValueAsStrings(m, "x"));
        assertEquals(7, ParameterValues.getValueAsInt(m, "x"));
        assertEquals(7.0f, ParameterValues.getValueAsFloat(m, "x"));
        assertTrue(ParameterValues.getValueAsBoolean(m, "x"));
        // The map has no descriptor, so the unit is "".
        assertEquals("", ParameterValues.getUnit(m, "x"));
        // a map without a field name, and a missing field for unit and range, give the defaults
        assertEquals(0, ParameterValues.getValueAsStrings(m, "").length);
        // A null field on a map gives Integer.MIN_VALUE, and a null acquired value gives the same
        // result even from getValueAsLong.
        assertEquals(Integer.MIN_VALUE, ParameterValues.getValueAsInt(m, null));
        assertEquals(Integer.MIN_VALUE, ParameterValues.getValueAsLong(null, "x"));
        assertTrue(Double.isNaN(ParameterValues.getValueAsDouble(m, "")));
        assertEquals("", ParameterValues.getUnit(m, "nope"));
        assertTrue(Double.isNaN(ParameterValues.getMinValue(m, "nope")));
        assertTrue(Double.isNaN(ParameterValues.getMaxValue(m, "nope")));
    }

    @Test
    void bitFieldsAreDecodedThroughTheDescriptorsBitPattern() {
        SimpleDescriptorImpl status = new SimpleDescriptorImpl(ValueType.INT_ARRAY);
        // The mode field masks the low nibble and names the values 0 and 1 as OFF and ON. The
        // level field masks the high nibble and has no names, so it shows a number.
        status.setBitPattern(new BitPatternImpl(
                new BitPatternFieldImpl("mode", 0x0F, new String[] { "OFF", "ON" }, new long[] { 0, 1 }),
                new BitPatternFieldImpl("level", 0xF0)));
        // This descriptor is a string field that shares the same bit pattern, so decoding has to
        // parse the text as a number.
        SimpleDescriptorImpl word = new SimpleDescriptorImpl(ValueType.STRING);
        word.setBitPattern(status.getBitPattern());
        MapDescriptorImpl descriptor = new MapDescriptorImpl(new String[] { "status", "word", "plain" },
                new SimpleDescriptor[] { status, word, new SimpleDescriptorImpl(ValueType.INT) });
        AcquiredParameterValueImpl apv = acquired(ParameterValueFactory.newParameterValue(
                new String[] { "status", "word", "plain" },
                new SimpleParameterValue[] { ParameterValueFactory.newParameterValue(new int[] { 0x21, 0x30 }),
                        ParameterValueFactory.newParameterValue("abc"), ParameterValueFactory.newParameterValue(5) }));
        apv.setDescriptor(descriptor);
        // The plain field, which has no bit pattern, reports this ERROR status below.
        apv.setStatus(ValueStatus.ERROR);

        // With no field name, the status field is decoded: mode is 0x21 & 0x0F = 1 (ON) for
        // element 0 and 0x30 & 0x0F = 0 (OFF) for element 1, joined with a comma.
        assertEquals("ON, OFF", ParameterValues.getFieldValue(apv, 0));
        // Level of element 1 is (0x30 & 0xF0) shifted down four bits, which is 3; index 7 is out
        // of range, so element 0 gives (0x21 & 0xF0) >> 4 = 2.
        assertEquals("3", ParameterValues.getFieldValue(apv, 1, "status", 1));
        assertEquals("2", ParameterValues.getFieldValue(apv, 1, "status", 7));
        // The text "abc" cannot be parsed as a number, so the parse failure's message is shown
        // after the ERROR: prefix.
        assertEquals("ERROR: For input string: \"abc\"", ParameterValues.getFieldValue(apv, 0, "word"));
        assertEquals("5", ParameterValues.getFieldValue(apv, 0, "plain"));
        // The field count is the number of bit pattern fields; a field without a bit pattern
        // counts 0.
        assertEquals(2, ParameterValues.getFieldCount(apv, "status"));
        assertEquals(0, ParameterValues.getFieldCount(apv, "plain"));
        assertEquals("level", ParameterValues.getFieldTitle(apv, 1, "status"));
        assertEquals("", ParameterValues.getFieldTitle(apv, 1, "plain"));
        // BitPatternFieldImpl reports NONE; a field without bit pattern falls back to the acquisition
        assertEquals(ValueStatus.NONE, ParameterValues.getFieldStatus(apv, 0, "status"));
        assertEquals(ValueStatus.ERROR, ParameterValues.getFieldStatus(apv, 0, "plain", 3));

        // without a descriptor the raw field is shown, an out-of-range index showing element 0
        AcquiredParameterValueImpl raw = acquired(apv.getValue());
        // Without a descriptor the whole int array is printed in decimal: 0x21 is 33 and 0x30 is
        // 48.
        assertEquals("[33, 48]", ParameterValues.getFieldValue(raw, 0, "status"));
        assertEquals("33", ParameterValues.getFieldValue(raw, 0, "status", 9));
        assertEquals("ERROR: No field named 'nope' in the value", ParameterValues.getFieldValue(raw, 0, "nope"));

        // A fail-safe value that holds an exception shows the exception's message. An empty
        // fail-safe value shows "-", one wrapping a value decodes that value, and null shows "".
        FailSafeParameterValueImpl failed = new FailSafeParameterValueImpl("DEV/PROP", new ParameterException("down"));
        assertEquals("down", ParameterValues.getFieldValue(failed, 0, "status"));
        assertEquals("-", ParameterValues.getFieldValue(new FailSafeParameterValueImpl(), 0, "status"));
        assertEquals("ON, OFF", ParameterValues.getFieldValue(new FailSafeParameterValueImpl(apv), 0, "status"));
        assertEquals("", ParameterValues.getFieldValue((FailSafeParameterValueImpl) null, 0, "status"));
    }

    @Test
    void valuesAreExtractedAndControlStatusesReplaced() {
        AcquiredParameterValueImpl simple = acquired(ParameterValueFactory.newParameterValue(new double[] { 1, 2 }));
        AcquiredParameterValueImpl map = acquired(ParameterValueFactory.newParameterValue(new String[] { "x" },
                new SimpleParameterValue[] { ParameterValueFactory.newParameterValue(new long[] { 4, 5 }) }));
        // With no index, the whole array is returned; with an index, only that element is
        // returned, boxed.
        assertArrayEquals(new double[] { 1, 2 }, (double[]) ParameterValues.extractParameterValue(simple));
        assertEquals(2.0, ParameterValues.extractParameterValue(simple, 1));
        assertEquals(5L, ParameterValues.extractParameterValue(map, "x", 1));
        // On a map value an empty field name is rejected with IllegalArgumentException instead of
        // a default.
        assertThrows(IllegalArgumentException.class, () -> ParameterValues.extractParameterValue(map, ""));
        assertNull(ParameterValues.extractParameterValue(null));
        // On a simple value the field name is ignored, and the same SimpleParameterValue object is
        // returned.
        assertSame(simple.getValue(), ParameterValues.extractSimpleParameterValue(simple, null));
        assertEquals(2, ParameterValues.extractSimpleParameterValue(map, "x").getLength());
        assertThrows(IllegalArgumentException.class, () -> ParameterValues.extractSimpleParameterValue(map, null));
        // An acquired value holding nothing gives null.
        assertNull(ParameterValues.extractSimpleParameterValue(new AcquiredParameterValueImpl(), "x"));

        SimpleParameterValue original = ParameterValueFactory.newParameterValue(3);
        original.makeImmutable();
        SimpleValueControlStatus local = new SimpleValueControlStatus("LOCAL");
        // Replacing the control status yields a new object with the same data and acquisition
        // status, and leaves the original's status unchanged.
        SimpleParameterValue replaced = ParameterValues.replaceControlStatus(original, local);
        assertNotSame(original, replaced);
        // The copy keeps the original's immutability; the check below with a mutable input shows a
        // mutable input gives a mutable result.
        assertFalse(replaced.isMutable());
        assertSame(local, replaced.getValueStatus().getControlStatus());
        assertEquals(ValueStatus.NONE, replaced.getValueStatus().getAqnStatus());
        assertNull(original.getValueStatus().getControlStatus());
        assertEquals(3, replaced.getInt());
        assertTrue(ParameterValues.replaceControlStatus(ParameterValueFactory.newParameterValue(3), local).isMutable());
        SimpleValueStatus status = new SimpleValueStatus(ValueStatus.ERROR, null);
        // The SimpleValueStatus overload keeps the ERROR acquisition status while replacing the
        // control status.
        assertEquals(ValueStatus.ERROR, ParameterValues.replaceControlStatus(status, local).getAqnStatus());
    }

    @Test
    void printArrayPrintsEachValueWithItsType() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Captures standard output with autoflush so printArray's lines reach the buffer before it
        // is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            ParameterValues.printArray(new ParameterValue[] { ParameterValueFactory.newParameterValue(2.5) });
            ParameterValues.printArray(null);
        } finally {
            // Restores standard output in finally, so a failing printArray does not leave later
            // tests writing into the buffer.
            System.setOut(out);
        }
        // Platform line separators are normalized to \n; each element prints as its type, its
        // index and its value, and a null array prints a message.
        assertEquals("SIMPLE Array[0] = 2.5\nParameterValues.printArray(): given array is null or empty\n",
                bytes.toString().replace(System.lineSeparator(), "\n"));
    }
}
