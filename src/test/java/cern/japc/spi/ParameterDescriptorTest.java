/*
 * Checks the text rendering, equality and extra-characteristic lookups of map, simple and device
 * descriptors. Their toString output is a column-aligned block in which field descriptors are
 * nested with deeper indentation.
 */
package cern.japc.spi;

import static org.junit.jupiter.api.Assertions.*;

import cern.japc.SimpleParameterDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Parameter and device descriptors built, printed and compared. */
class ParameterDescriptorTest {

    @Test
    void aMapParameterDescriptorPrintsItsFieldsAndComparesThem() {
        SimpleParameterDescriptorImpl field = new SimpleParameterDescriptorImpl();
        field.setName("DEV/PROP#f");
        field.setReadable(true);
        field.addExtraCharacteristic("k", "v");
        Map<String, SimpleParameterDescriptor> fields = new HashMap<String, SimpleParameterDescriptor>();
        fields.put("f", field);
        MapParameterDescriptorImpl map = new MapParameterDescriptorImpl(fields);
        map.setName("DEV/PROP");

        // A null entry is accepted and counted by size, and it prints as a not-found line rather
        // than failing.
        map.put("g", null);
        String text = map.toString();
        assertTrue(text.startsWith("Parameter descriptor for DEV/PROP\nType               [MAP]\nDescription=       []\n"), text);
        assertTrue(text.contains("Fields= [\n"), text);
        // Field descriptors are printed inside the map's block, with two extra spaces of
        // indentation on every line.
        assertTrue(text.contains("  f --> Parameter descriptor for DEV/PROP#f\n    Type               [SIMPLE]\n"), text);
        assertTrue(text.contains("    isReadable=        [true]\n"), text);
        assertTrue(text.contains("    Extra charact.=   \n       k= [v]\n"), text);
        assertTrue(text.contains("  g --> No SimpleParameterDescriptor found\n"), text);
        assertEquals(2, map.size());

        map.remove("g");
        MapParameterDescriptorImpl same = new MapParameterDescriptorImpl();
        same.put("f", field);
        // Maps built by the constructor and by put compare equal, with equal hash codes, once they
        // hold the same entries.
        assertEquals(map, same);
        assertEquals(map.hashCode(), same.hashCode());
        // Replacing f with an empty descriptor breaks equality, so entries are compared by
        // content.
        same.put("f", new SimpleParameterDescriptorImpl());
        assertNotEquals(map, same);
        assertThrows(IllegalArgumentException.class, () -> new MapParameterDescriptorImpl(null));

        // An absent key yields an empty string, but a key stored with null yields null.
        assertEquals("", field.getExtraCharacteristic("unknown"));
        field.addExtraCharacteristic("nothing", null);
        assertNull(field.getExtraCharacteristic("nothing"));
    }

    @Test
    void aDeviceDescriptorDefaultsToEmptyStringsAndNamesItsImplementation() {
        DeviceDescriptorImpl device = new DeviceDescriptorImpl("DEV");
        // A null host name still prints as empty brackets.
        device.setHostName(null);
        device.setTgmName("CPS");
        String text = device.toString();
        // The implementation code left at 9 prints as ???, and after setImplementation(1) it
        // prints as FESA, each followed by its number.
        assertTrue(text.startsWith("Device descriptor for DEV\nDescription=       []\nImplementation=    [??? (9)]\n"), text);
        assertTrue(text.contains("Tgm Name=          [CPS]\nHost Name=         []\n"), text);
        // With no extra characteristics the line ends in []; with some, it opens a bracketed block
        // of key lines.
        assertTrue(text.endsWith("Extra charact.=    []\n"), text);
        device.setImplementation(1);
        device.addExtraCharacteristic("k", "v");
        text = device.toString();
        assertTrue(text.contains("Implementation=    [FESA (1)]\n"), text);
        assertTrue(text.endsWith("Extra charact.=    [\n  k= [v]\n]\n"), text);
        assertEquals("", device.getExtraCharacteristic("unknown"));
        // An unset status property reads as an empty string.
        assertEquals("", device.getStatusProperty());
    }
}
