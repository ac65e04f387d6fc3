/*
 * Checks the static helpers of Parameters that build a parameter name of the form
 * device/property#field and take it apart again. Each test feeds edge inputs (null, empty, blank,
 * an extra solidus or hash) and pins the result, so a change to the splitting rules shows up here.
 * The tests share no state.
 */
package cern.japc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ParametersTest {

    @Test
    void builtNameIsTakenApartAgain() {
        // Each part is trimmed before joining, so none of these spaces reach the built name.
        String name = Parameters.buildParameterName(" dev ", "prop ", " f");
        assertEquals("dev/prop#f", name);
        assertEquals("dev", Parameters.extractDeviceName(name));
        assertEquals("prop", Parameters.extractPropertyName(name));
        assertEquals("prop#f", Parameters.extractFullPropertyName(name));
        assertEquals("f", Parameters.extractPropertyField(name));
        assertEquals("dev/prop", Parameters.extractParameterName(name));
        assertTrue(Parameters.isParameterName(name));
        assertTrue(Parameters.hasFieldName(name));
    }

    @Test
    void buildTreatsOnlyNullOrEmptyFieldAsNoField() {
        assertEquals("dev/prop", Parameters.buildParameterName("dev", "prop", null));
        assertEquals("dev/prop", Parameters.buildParameterName("dev", "prop", ""));
        // A blank field still counts as a field: the hash is appended and the trimmed field is
        // empty.
        assertEquals("dev/prop#", Parameters.buildParameterName("dev", "prop", " "));
        // This overload takes no field, and a null device ends in a NullPointerException rather
        // than a default.
        assertThrows(NullPointerException.class, () -> Parameters.buildParameterName(null, "prop"));
    }

    @Test
    void deviceIsEverythingBeforeTheLastSolidus() {
        assertEquals("a/b", Parameters.extractDeviceName("a/b/prop#f"));
        // With no solidus the whole name comes back as the device, and null gives an empty string.
        assertEquals("prop", Parameters.extractDeviceName("prop"));
        assertEquals("", Parameters.extractDeviceName("/prop"));
        assertEquals("", Parameters.extractDeviceName(null));
    }

    @Test
    void propertyNeedsTextAfterTheLastSolidus() {
        assertEquals("", Parameters.extractPropertyName("prop#f"));
        assertEquals("", Parameters.extractPropertyName("dev/"));
        assertEquals("", Parameters.extractPropertyName(null));
        // A hash before the last solidus belongs to the device, so the property is read whole
        // after it.
        assertEquals("prop", Parameters.extractPropertyName("d#x/prop"));
        assertEquals("#f", Parameters.extractPropertyName("dev/#f"));
        assertEquals("", Parameters.extractFullPropertyName("prop#f"));
        assertEquals("", Parameters.extractFullPropertyName("dev/"));
    }

    @Test
    void fieldIsAHashAfterTheLastSolidusOrAnyHashWithoutOne() {
        assertEquals("f", Parameters.extractPropertyField("prop#f"));
        assertEquals("", Parameters.extractPropertyField("dev/prop#"));
        // The hash here sits in the device part, before the last solidus, so it marks no field.
        assertEquals("", Parameters.extractPropertyField("d#x/prop"));
        assertEquals("", Parameters.extractPropertyField(null));
        assertEquals("prop", Parameters.extractParameterName("prop#f"));
        assertEquals("d#x/prop", Parameters.extractParameterName("d#x/prop"));
        assertTrue(Parameters.hasFieldName("prop#f"));
        assertFalse(Parameters.hasFieldName("d#x/prop"));
        assertFalse(Parameters.hasFieldName(""));
        assertFalse(Parameters.hasFieldName(null));
    }

    @Test
    void parameterNameNeedsMoreThanFiveCharactersAndASolidus() {
        // The length must exceed five: "ab/cd" has five characters and fails, "abc/de" has six and
        // passes, and "abcdef" has six but no solidus.
        assertFalse(Parameters.isParameterName("ab/cd"));
        assertTrue(Parameters.isParameterName("abc/de"));
        assertFalse(Parameters.isParameterName("abcdef"));
        assertFalse(Parameters.isParameterName(null));
    }

    @Test
    void extractParameterNamesSkipsOnlyImmediateRepeats() {
        // The inputs reduce to a/p, a/p, b/q, a/p; only the second a/p follows an equal name, so
        // it alone is dropped.
        assertArrayEquals(new String[] {"a/p", "b/q", "a/p"},
                Parameters.extractParameterNames(new String[] {"a/p#x", "a/p#y", "b/q#z", "a/p#w"}));
    }
}
