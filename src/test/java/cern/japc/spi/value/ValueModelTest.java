/*
 * Exercises the simple and map parameter values built by ParameterValueFactory and by the
 * implementation classes. One value per value type is made, read back and carried in a map, and
 * map and descriptor equality and hash codes ignore field order. Getters convert between numbers,
 * strings, enums and arrays, and setters convert to a value's type, which an undefined value takes
 * from its first set. Map setters follow a map descriptor. Immutable values refuse changes, while
 * makeMutable and clone give independent copies.
 */
package cern.japc.spi.value;

import static org.junit.jupiter.api.Assertions.*;

import cern.japc.EnumItem;
import cern.japc.MapParameterValue;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.Type;
import cern.japc.ValueType;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.MapParameterDescriptorImpl;
import cern.japc.spi.SimpleParameterDescriptorImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Typed values made, read, put into maps, cloned, compared, made immutable and mutable. */
class ValueModelTest {

    private static final EnumItem ON = new EnumItemImpl("ON");
    private static final EnumItem OFF = new EnumItemImpl("OFF");

    @Test
    void everyValueTypeIsMadeReadBackAndCarriedByAMap() {
        // LinkedHashSet fixes the iteration order, which the text read from f8 depends on.
        Set<EnumItem> both = new LinkedHashSet<EnumItem>(Arrays.asList(ON, OFF));
        // Each row holds the factory-made value, its expected value type, and the object it must
        // return.
        Object[][] cases = {
            { ParameterValueFactory.newParameterValue((byte) 7), ValueType.BYTE, (byte) 7 },
            { ParameterValueFactory.newParameterValue((short) 7), ValueType.SHORT, (short) 7 },
            { ParameterValueFactory.newParameterValue(7), ValueType.INT, 7 },
            { ParameterValueFactory.newParameterValue(7L), ValueType.LONG, 7L },
            { ParameterValueFactory.newParameterValue(7.5f), ValueType.FLOAT, 7.5f },
            { ParameterValueFactory.newParameterValue(7.5), ValueType.DOUBLE, 7.5 },
            { ParameterValueFactory.newParameterValue("seven"), ValueType.STRING, "seven" },
            { ParameterValueFactory.newParameterValue(ON), ValueType.ENUM, ON },
            { ParameterValueFactory.newParameterValue(both), ValueType.ENUM_SET, both },
            { ParameterValueFactory.newParameterValue(new byte[] { 1, 2 }), ValueType.BYTE_ARRAY, new byte[] { 1, 2 } },
            { ParameterValueFactory.newParameterValue(new short[] { 1, 2 }), ValueType.SHORT_ARRAY, new short[] { 1, 2 } },
            { ParameterValueFactory.newParameterValue(new int[] { 1, 2 }), ValueType.INT_ARRAY, new int[] { 1, 2 } },
            { ParameterValueFactory.newParameterValue(new long[] { 1, 2 }), ValueType.LONG_ARRAY, new long[] { 1, 2 } },
            { ParameterValueFactory.newParameterValue(new float[] { 1, 2 }), ValueType.FLOAT_ARRAY, new float[] { 1, 2 } },
            { ParameterValueFactory.newParameterValue(new double[] { 1, 2 }), ValueType.DOUBLE_ARRAY, new double[] { 1, 2 } },
            { ParameterValueFactory.newParameterValue(new String[] { "a", "b" }), ValueType.STRING_ARRAY, new String[] { "a", "b" } },
            { ParameterValueFactory.newParameterValue(new float[][] { { 1 }, { 2 } }), ValueType.FLOAT_ARRAY_2D, new float[][] { { 1 }, { 2 } } },
            { ParameterValueFactory.newParameterValue(new double[][] { { 1, 2 } }), ValueType.DOUBLE_ARRAY_2D, new double[][] { { 1, 2 } } },
        };
        String[] names = new String[cases.length];
        SimpleParameterValue[] values = new SimpleParameterValue[cases.length];
        for (int i = 0; i < cases.length; i++) {
            SimpleParameterValue value = (SimpleParameterValue) cases[i][0];
            assertEquals(Type.SIMPLE, value.getType());
            assertEquals(cases[i][1], value.getValueType());
            // deepEquals compares the array payloads by content, not identity.
            assertTrue(java.util.Objects.deepEquals(cases[i][2], value.getObject()), value.getValueType().toString());
            // Fields are named by row index, so f2 is the INT row and f16 the FLOAT_ARRAY_2D row.
            names[i] = "f" + i;
            values[i] = value;
        }
        MapParameterValue map = ParameterValueFactory.newParameterValue(names, values);
        assertEquals(Type.MAP, map.getType());
        assertEquals(7, map.getInt("f2"));
        // Map getters convert the field: f0 is the byte 7 read as a long, f5 the double 7.5 read
        // as a float, and f4 the float 7.5 read as a double.
        assertEquals(7L, map.getLong("f0"));
        assertEquals(7.5f, map.getFloat("f5"));
        assertEquals(7.5, map.getDouble("f4"));
        assertEquals("seven", map.getString("f6"));
        // An enum reads as its name, and an enum set as its items in set order.
        assertEquals("ON", map.getString("f7"));
        assertEquals("[ON, OFF]", map.getString("f8"));
        // f11 is the int array {1, 2} read as longs. f14 is the double array read as "1.0" and
        // "2.0", and f15 with index 1 gives the second string.
        assertArrayEquals(new long[] { 1, 2 }, map.getLongs("f11"));
        assertArrayEquals(new String[] { "1.0", "2.0" }, map.getStrings("f14"));
        assertEquals("b", map.getString("f15", 1));
        // f16 is the FLOAT_ARRAY_2D {{1}, {2}}, whose length counts both elements.
        assertEquals(2, map.getLength("f16"));
        assertTrue(map.getString().contains("f11 (INT_ARRAY:2) --> [1, 2]\n"), map.getString());

        // The clone's fields change apart from the original's: after setting f2 to 8 on the copy,
        // the original still reads 7.
        MapParameterValueImpl copy = (MapParameterValueImpl) ((MapParameterValueImpl) map).clone();
        assertEquals(map, copy);
        assertEquals(map.hashCode(), copy.hashCode());
        copy.setValue("f2", 8);
        assertNotEquals(map, copy);
        assertEquals(7, map.getInt("f2"));
    }

    @Test
    void equalMapsAndMapDescriptorsHaveOneHashCodeWhateverTheOrderOfTheirFields() {
        SimpleParameterValue i = ParameterValueFactory.newParameterValue(1.5);
        SimpleParameterValue v = ParameterValueFactory.newParameterValue(230.0);
        SimpleParameterValue ctrl = ParameterValueFactory.newParameterValue("ON");
        MapParameterValueImpl set = new MapParameterValueImpl();
        set.setValue("ctrl", "ON");
        set.setValue("V", 230.0);
        set.setValue("I", 1.5);
        // Three maps with the same fields collapse to one set element: two from the factory in
        // different orders and one from setters. So equals and hashCode ignore field order and how
        // the map was built.
        Set<MapParameterValue> maps = new HashSet<MapParameterValue>(Arrays.asList(
                ParameterValueFactory.newParameterValue(new String[] { "I", "V", "ctrl" }, new SimpleParameterValue[] { i, v, ctrl }),
                ParameterValueFactory.newParameterValue(new String[] { "ctrl", "V", "I" }, new SimpleParameterValue[] { ctrl, v, i }),
                set));
        assertEquals(1, maps.size());

        SimpleDescriptor[] fields = { new SimpleDescriptorImpl(ValueType.DOUBLE), new SimpleDescriptorImpl(ValueType.DOUBLE),
            new SimpleDescriptorImpl(ValueType.STRING) };
        // The same rule holds for map descriptors built from the same field descriptors in reverse
        // order.
        MapDescriptorImpl descriptor = new MapDescriptorImpl(new String[] { "I", "V", "ctrl" }, fields);
        MapDescriptorImpl reversed = new MapDescriptorImpl(new String[] { "ctrl", "V", "I" }, new SimpleDescriptor[] { fields[2], fields[1], fields[0] });
        assertEquals(descriptor, reversed);
        assertEquals(descriptor.hashCode(), reversed.hashCode());

        MapParameterDescriptorImpl parameterDescriptor = new MapParameterDescriptorImpl();
        // Backed by a caller-given HashMap, yet equal, with the same hash, to the default-built
        // descriptor holding the same entries.
        MapParameterDescriptorImpl small = new MapParameterDescriptorImpl(new HashMap<String, SimpleParameterDescriptor>(2));
        for (String name : new String[] { "I", "V", "ctrl" }) {
            SimpleParameterDescriptor field = new SimpleParameterDescriptorImpl();
            parameterDescriptor.put(name, field);
            small.put(name, field);
        }
        assertEquals(parameterDescriptor, small);
        assertEquals(parameterDescriptor.hashCode(), small.hashCode());
    }

    @Test
    void numbersStringsScalarsAndArraysConvert() {
        SimpleParameterValue d = ParameterValueFactory.newParameterValue(300.7);
        // Narrowing drops the fraction: 300.7 gives 300, and as a byte 300 - 256 = 44.
        assertEquals(300, d.getInt());
        assertEquals((byte) 44, d.getByte());
        assertEquals("300.7", d.getString());
        assertArrayEquals(new long[] { 300 }, d.getLongs());
        // A non-zero number reads as true and zero as false.
        assertTrue(d.getBoolean());
        assertFalse(ParameterValueFactory.newParameterValue(0).getBoolean());

        SimpleParameterValue s = ParameterValueFactory.newParameterValue(new String[] { " 12", "2.5", "x" });
        // A scalar getter on an array uses the first element, and " 12" parses despite its leading
        // space. getDoubles fails on "x".
        assertEquals(12, s.getInt());
        assertThrows(NumberFormatException.class, s::getDoubles);
        // "2.5" read as ints gives 2, with the fraction dropped; "TRUE" reads as true.
        assertArrayEquals(new int[] { 2 }, ParameterValueFactory.newParameterValue("2.5").getInts());
        assertTrue(ParameterValueFactory.newParameterValue("TRUE").getBoolean());

        SimpleParameterValue m = ParameterValueFactory.newParameterValue(new double[][] { { 1, 2 }, { 3, 4 } });
        // A 2D array counts all its elements and flattens row by row: {{1,2},{3,4}} gives 1, 2, 3,
        // 4.
        assertEquals(4, m.getLength());
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, m.getInts());
        assertEquals(1f, m.getFloat());
        assertEquals("[1.0, 2.0, 3.0, 4.0]", m.getString());

        SimpleParameterValue e = ParameterValueFactory.newParameterValue(ON);
        assertArrayEquals(new String[] { "ON" }, e.getStrings());
        // An enum reads as strings but not as an int. An empty array has no first element, so a
        // scalar getter throws while getString gives "[]".
        assertThrows(IllegalArgumentException.class, e::getInt);
        assertThrows(IllegalArgumentException.class, ParameterValueFactory.newParameterValue(new int[0])::getInt);
        assertEquals("[]", ParameterValueFactory.newParameterValue(new int[0]).getString());
    }

    @Test
    void settersConvertToTheValueTypeAndAnUndefinedValueTakesTheFirstType() {
        SimpleParameterValueImpl value = new SimpleParameterValueImpl();
        assertEquals(ValueType.UNDEFINED, value.getValueType());
        // An undefined value has length 0 until its first set fixes the type.
        assertEquals(0, value.getLength());
        value.setValue(new float[][] { { 1.5f } });
        assertEquals(ValueType.FLOAT_ARRAY_2D, value.getValueType());
        value.setValue(new int[] { 2, 3 });
        // Later sets convert into the fixed type: the int array {2, 3} becomes one float row.
        assertArrayEquals(new float[][] { { 2, 3 } }, (float[][]) value.getObject());
        // Refused: an enum into the float array, a Boolean even on a fresh value, and null.
        assertThrows(IllegalArgumentException.class, () -> value.setValue(ON));
        assertThrows(IllegalArgumentException.class, () -> new SimpleParameterValueImpl().setValue(Boolean.TRUE));
        assertThrows(IllegalArgumentException.class, () -> value.setValue(null));

        SimpleParameterValueImpl set = new SimpleParameterValueImpl(ValueType.ENUM_SET);
        // A single item set into an ENUM_SET becomes a one-item set.
        set.setValue(OFF);
        assertEquals(1, set.getLength());
        assertArrayEquals(new String[] { "OFF" }, set.getStrings());
        // The set from getObject refuses changes.
        assertThrows(UnsupportedOperationException.class, () -> ((Set<?>) set.getObject()).clear());
    }

    @Test
    void aMapSetterMakesTheFieldOfTheDeclaredTypeAndANullNameMeansTheOnlyField() {
        SimpleDescriptorImpl current = new SimpleDescriptorImpl(ValueType.DOUBLE);
        current.setUnit("A");
        current.setMinValue(-1);
        MapParameterValueImpl map = new MapParameterValueImpl(new MapDescriptorImpl(new String[] { "current" },
                new SimpleDescriptorImpl[] { current }));
        // With one declared field, an empty name selects it, and the int 3 is stored as the
        // declared DOUBLE.
        map.setValue("", 3);
        assertEquals(ValueType.DOUBLE, map.get("current").getValueType());
        // A null name reads the only field. Unit and minimum come from the descriptor, and an
        // unset maximum is NaN.
        assertEquals(3.0, map.getDouble(null));
        assertEquals("A", map.getUnit("current"));
        assertEquals(-1.0, map.getMinValue(null));
        assertTrue(Double.isNaN(map.getMaxValue("current")));

        map.put("count", ParameterValueFactory.newParameterValue(5));
        // Getting an absent field throws. A value made without a descriptor has an empty unit.
        assertThrows(IllegalArgumentException.class, () -> map.getInt("missing"));
        assertEquals("", ParameterValueFactory.newParameterValue(5).getUnit());

        MapParameterValueImpl plain = new MapParameterValueImpl();
        plain.setValue("only", new long[] { 9 });
        // A null name picks the only field, whose long array gives 9 as its first element.
        assertEquals(9, plain.getInt(null));
        plain.setValue("other", "x");
        assertThrows(IllegalArgumentException.class, () -> plain.setValue("flag", Boolean.TRUE));
        // The refused set added no field.
        assertNull(plain.get("flag"));
        // With two fields, an empty name no longer selects one, so the getter throws.
        assertThrows(IllegalArgumentException.class, () -> plain.getInt(""));
    }

    @Test
    void anImmutableValueRefusesChangesAndMakeMutableGivesAnIndependentCopy() throws Exception {
        MapParameterValueImpl map = new MapParameterValueImpl();
        map.setValue("a", new int[] { 1 });
        // Also makes each field immutable, so both the field and the map refuse sets and status
        // changes.
        map.makeImmutable();
        SimpleParameterValueImpl a = (SimpleParameterValueImpl) map.get("a");
        assertFalse(a.isMutable());
        assertThrows(IllegalArgumentException.class, () -> a.setValue(new int[] { 2 }));
        assertThrows(IllegalArgumentException.class, () -> map.setValue("b", 1));
        assertThrows(IllegalArgumentException.class, () -> a.setValueStatus(a.getValueStatus()));
        ((int[]) a.getObject())[0] = 5;
        // Writing into the array from getObject did not reach the stored value, which still reads
        // 1.
        assertEquals(1, map.getInt("a"));
        map.put("b", ParameterValueFactory.newParameterValue(2));
        assertEquals(2, map.size());

        // makeMutable gives a separate map whose fields are mutable too. Setting a in the copy
        // leaves the original at 1.
        MapParameterValueImpl copy = (MapParameterValueImpl) map.makeMutable();
        assertNotSame(map, copy);
        assertTrue(copy.isMutable() && copy.get("a").isMutable());
        copy.setValue("a", new int[] { 3 });
        assertEquals(1, map.getInt("a"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(copy);
        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The serialization round trip keeps the copy equal.
        assertEquals(copy, read);
    }
}
