/*
 * Exercises the value descriptors. A map descriptor holding an integer field with a bit pattern
 * and an enum field is printed, compared and sent through Java serialization. Simple descriptors
 * check enum-type rules, default format patterns and lengths. Enum descriptors keep their own
 * copies of meanings and settable items. Single bit-pattern fields encode and decode numbers and
 * named items; ON and OFF are shared enum items.
 */
package cern.japc.spi.value;

import static org.junit.jupiter.api.Assertions.*;

import cern.japc.EnumItem;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleValueStandardMeaning;
import cern.japc.ValueStatus;
import cern.japc.ValueType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Value descriptors built, printed, compared, serialized and read back; bit fields. */
class DescriptorTest {

    private static final EnumItem ON = new EnumItemImpl("ON");
    private static final EnumItem OFF = new EnumItemImpl("OFF");

    @Test
    void aMapDescriptorIsPrintedComparedAndSerialized() throws Exception {
        SimpleDescriptorImpl status = new SimpleDescriptorImpl(ValueType.INT);
        status.setName("status");
        status.setUnit("bits");
        status.addExtraCharacteristic("colour", "red");
        // Two fields: mode uses mask 0x3 with OFF for 0 and ON for 1, and level uses mask 0xF0
        // with no items.
        status.setBitPattern(new BitPatternImpl(
                new BitPatternFieldImpl("mode", 0x3, new String[] { "OFF", "ON" }, new long[] { 0, 1 }),
                new BitPatternFieldImpl("level", 0xF0)));
        EnumValueDescriptor state = new EnumValueDescriptor(ValueType.ENUM, new EnumTypeImpl(ON, OFF),
                Collections.singletonMap(ON, SimpleValueStandardMeaning.ON), Collections.singleton(ON));
        MapDescriptorImpl map = new MapDescriptorImpl(new String[] { "status", "state" },
                new SimpleDescriptor[] { status, state });

        String text = map.toString();
        // The printout starts with the map's name, here null, and its MAP type. Each field then
        // gets an indented block headed by its name, value type and length.
        assertTrue(text.startsWith("Value descriptor for null\nType=   [MAP]\nFields= [\n"), text);
        assertTrue(text.contains("  status (INT:1) --> Value descriptor for status\n    Title=              [null]\n"), text);
        assertTrue(text.contains("    Unit=               [bits]\n    Extra charact.=     \n      colour= [red]\n"), text);
        // Bit-pattern fields are numbered from 01, and each named item is listed under its field.
        assertTrue(text.contains("    Field count=       [2]\n    Field Title[01]:   [mode]\n      Field Item 0:    [OFF]\n"
                + "      Field Item 1:    [ON]\n    Field Title[02]:   [level]\n"), text);
        assertTrue(text.contains("  state (ENUM:1) --> "), text);
        assertTrue(text.endsWith("]\n"));

        // Equality ignores the order in which the fields are given. A missing or renamed field
        // makes the descriptors differ.
        assertEquals(map, new MapDescriptorImpl(new String[] { "state", "status" }, new SimpleDescriptor[] { state, status }));
        assertNotEquals(map, new MapDescriptorImpl(new String[] { "status" }, new SimpleDescriptor[] { status }));
        assertNotEquals(map, new MapDescriptorImpl(new String[] { "status", "x" }, new SimpleDescriptor[] { status, state }));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(map);
        // Reading back through Java serialization rebuilds the nested descriptors, including unit,
        // bit pattern and enum meanings.
        MapDescriptorImpl read = (MapDescriptorImpl) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(2, read.size());
        SimpleDescriptorImpl readStatus = (SimpleDescriptorImpl) read.get("status");
        assertEquals("bits", readStatus.getUnit());
        // Field 0 is mode: 0x21 & 0x3 = 1, the value of ON.
        assertEquals("ON", readStatus.getBitPattern().decodeFieldItem(0, 0x21));
        // Field 1 is level: 0x21 & 0xF0 = 0x20, shifted down by 4 gives 2. With no items, the
        // number is given as text.
        assertEquals("2", readStatus.getBitPattern().decodeFieldItem(1, 0x21));
        assertEquals(SimpleValueStandardMeaning.ON, ((EnumValueDescriptor) read.get("state")).getStandardMeaning(ON));
        assertNotNull(read.remove("state"));
        assertEquals(1, read.getNames().length);
    }

    @Test
    void enumTypesAreRequiredForEnumsOnlyAndFormatPatternsDefaultByType() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new SimpleDescriptorImpl(ValueType.ENUM_SET, null));
        assertEquals("No enumeration type was provided for a value descriptor of type ENUM_SET", e.getMessage());
        // An enum type passed for a non-enum value type is not kept.
        assertNull(new SimpleDescriptorImpl(ValueType.INT, new EnumTypeImpl(ON)).getEnumType());
        assertEquals(Set.of(ON, OFF), new SimpleDescriptorImpl(ValueType.ENUM, new EnumTypeImpl(ON, OFF)).getEnumType().values());

        SimpleDescriptorImpl d = new SimpleDescriptorImpl(ValueType.FLOAT_ARRAY_2D);
        // With no pattern set, the default follows the current value type, so changing the type to
        // STRING changes it. An explicit pattern wins.
        assertEquals("##0.00", d.getFormatPattern());
        assertEquals(1, d.getLength());
        d.setValueType(ValueType.STRING);
        assertEquals("####0", d.getFormatPattern());
        d.setFormatPattern("0.0");
        assertEquals("0.0", d.getFormatPattern());
        SimpleDescriptorImpl array = new SimpleDescriptorImpl(ValueType.DOUBLE_ARRAY);
        // An array type reports Integer.MAX_VALUE as its length, while FLOAT_ARRAY_2D above
        // reports 1.
        assertEquals(Integer.MAX_VALUE, array.getLength());
        assertEquals("##0.00", array.getFormatPattern());
        array.setUnit(null);
        assertEquals("", array.getUnit());
        // A simple descriptor answers any field name with itself.
        assertSame(array, array.get("anything"));
        assertFalse(array.isDiscrete());
    }

    @Test
    void anEnumDescriptorKnowsMeaningsAndSettableItemsOfItsOwnCopies() {
        Map<EnumItem, SimpleValueStandardMeaning> meanings = new HashMap<EnumItem, SimpleValueStandardMeaning>();
        meanings.put(OFF, SimpleValueStandardMeaning.OFF);
        EnumValueDescriptor d = new EnumValueDescriptor(ValueType.ENUM, new EnumTypeImpl(ON, OFF), meanings, Set.of(OFF));
        // Added after construction and not seen by the descriptor, which keeps its own copy of the
        // meanings.
        meanings.put(ON, SimpleValueStandardMeaning.ON);
        // Lookup works with an equal but distinct item. An item without a meaning, and null, give
        // NONE.
        assertEquals(SimpleValueStandardMeaning.OFF, d.getStandardMeaning(new EnumItemImpl("OFF")));
        assertEquals(SimpleValueStandardMeaning.NONE, d.getStandardMeaning(ON));
        assertEquals(SimpleValueStandardMeaning.NONE, d.getStandardMeaning(null));
        assertTrue(d.isSettable(OFF));
        assertFalse(d.isSettable(ON));
        assertThrows(IllegalArgumentException.class,
                () -> new EnumValueDescriptor(ValueType.ENUM, null, meanings, Set.of()));
    }

    @Test
    void aCallersSimpleDescriptorSupportPrintsItsDefaults() {
        // Only getValueType is supplied; the other getters and toString come from the support
        // class.
        SimpleDescriptorSupport support = new SimpleDescriptorSupport() {
            private static final long serialVersionUID = 1L;

            @Override
            public ValueType getValueType() {
                return ValueType.DOUBLE_ARRAY_2D;
            }
        };
        assertEquals(Integer.MAX_VALUE, support.getLength());
        assertEquals(Integer.MAX_VALUE, support.getRowCount());
        assertEquals(Integer.MAX_VALUE, support.getColumnCount());
        String text = support.toString();
        assertTrue(text.startsWith("Title=              [null]\n"), text);
        assertTrue(text.contains("ValueType=          [DOUBLE_ARRAY_2D]\nAssociatedProperty= [null]\nRowCount=           ["
                + Integer.MAX_VALUE + "]\n"), text);
        assertTrue(text.endsWith("Unit=               [null]\nExtra charact.=     []\n"), text);
    }

    @Test
    void bitPatternFieldsEncodeAndDecode() {
        BitPatternFieldImpl nibble = new BitPatternFieldImpl("n", 0x0F00);
        // 0x1234 & 0x0F00 = 0x0200, shifted down by 8 gives 2.
        assertEquals(2, nibble.decodeFieldValue(0x1234));
        assertEquals("2", nibble.decodeFieldItem(0x1234));
        // Clears the masked bits and puts 5 there: 0x1034 | 0x0500 = 0x1534.
        assertEquals(0x1534, nibble.encodeFieldValue(0x1234, 5));
        // An item that parses as a number is written as that number. "seven" and "-1" leave the
        // input unchanged.
        assertEquals(0x1734, nibble.encodeFieldItem(0x1234, "7"));
        assertEquals(0x1234, nibble.encodeFieldItem(0x1234, "seven"));
        assertEquals(0x1234, nibble.encodeFieldItem(0x1234, "-1"));
        assertEquals(ValueStatus.NONE, nibble.decodeFieldItemStatus(0x1234));

        BitPatternFieldImpl mode = new BitPatternFieldImpl("mode", 0x30, new String[] { "LOW", "HIGH" }, new long[] { 1, 2 });
        // 0x20 & 0x30 shifted down by 4 is 2, the value of HIGH. 3 has no item, so its number is
        // returned.
        assertEquals("HIGH", mode.decodeFieldItem(0x20));
        assertEquals("3", mode.decodeFieldItem(0x30));
        // 0x21 with the mask cleared is 0x01, and LOW is 1, shifted to 0x10, giving 0x11. An
        // unknown item leaves the input as it is.
        assertEquals(0x11, mode.encodeFieldItem(0x21, "LOW"));
        assertEquals(0x21, mode.encodeFieldItem(0x21, "MID"));

        BitPatternFieldImpl top = new BitPatternFieldImpl("top", 0xF000000000000000L);
        // 9 in the top nibble sets the sign bit, yet it decodes back to 9, so the sign is not
        // carried into the field value.
        assertEquals(9, top.decodeFieldValue(top.encodeFieldValue(0x1234, 9)));
        BitPatternFieldImpl sign = new BitPatternFieldImpl("sign", Long.MIN_VALUE, new String[] { "PLUS", "MINUS" }, new long[] { 0, 1 });
        assertEquals("MINUS", sign.decodeFieldItem(sign.encodeFieldItem(0, "MINUS")));

        BitPatternFieldImpl none = new BitPatternFieldImpl("none", 0);
        // A zero mask has no field bits: decoding gives -1 and encoding returns the input.
        assertEquals(-1, none.decodeFieldValue(0xFF));
        assertEquals(0xFF, none.encodeFieldValue(0xFF, 1));
        // Items without values give no items, and item and value arrays of different lengths are
        // refused.
        assertNull(new BitPatternFieldImpl("x", 1, new String[] { "a" }, null).getFieldItems());
        assertThrows(IllegalArgumentException.class, () -> new BitPatternFieldImpl("x", 1, new String[] { "a" }, new long[0]));
    }
}
