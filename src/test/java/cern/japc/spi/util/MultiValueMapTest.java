/*
 * Checks the default list-backed MultiValueMap: duplicate values kept in insertion order, removal
 * of one occurrence or of a whole key, and equality that follows the order and kind of the value
 * collections. It also covers what happens with absent keys, empty collections, nulls and a
 * collection class that cannot be created.
 */
package cern.japc.spi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MultiValueMapTest {

    @Test
    void keepsSeveralValuesPerKey() {
        MultiValueMap<String, String> map = new MultiValueMap<String, String>();
        map.put("k", "a");
        map.put("k", "b");
        map.put("k", "a");
        map.putAll("j", List.of("x", "y"));
        assertEquals(List.of("a", "b", "a"), List.copyOf(map.getValues("k")));
        assertTrue(map.contains("k", "b"));
        assertTrue(map.containsAll("j", List.of("y", "x")));
        assertEquals(Set.of("k", "j"), map.getKeys());

        // Removes only the first "a", leaving [b, a].
        assertTrue(map.remove("k", "a"));
        assertEquals(List.of("b", "a"), List.copyOf(map.getValues("k")));
        // Returns true although "z" was never there. Emptying "j" drops the key, so getValues then
        // gives null.
        assertTrue(map.removeAll("j", List.of("x", "y", "z")));
        assertNull(map.getValues("j"));
        assertTrue(map.remove("k"));
        assertFalse(map.remove("k"));
        assertFalse(map.remove("k", "b"));
        assertTrue(map.isEmpty());
    }

    @Test
    void equalityFollowsTheValueCollections() {
        MultiValueMap<String, String> ab = new MultiValueMap<String, String>();
        MultiValueMap<String, String> ba = new MultiValueMap<String, String>();
        ab.put("k", "a");
        ab.put("k", "b");
        ba.put("k", "b");
        ba.put("k", "a");
        // List values compare in order, so [a, b] differs from [b, a] until b is removed and put
        // back at the end.
        assertNotEquals(ab, ba);
        ba.remove("k", "b");
        ba.put("k", "b");
        assertEquals(ab, ba);
        assertEquals(ab.hashCode(), ba.hashCode());

        // Set-backed map: the second "a" is not kept, so the size is 2.
        MultiValueMap<String, String> set = new MultiValueMap<String, String>(HashSet.class);
        set.put("k", "b");
        set.put("k", "a");
        set.put("k", "a");
        assertEquals(2, set.size("k"));
        assertNotEquals(ab, set);
        assertNotEquals(ab, new SynchronizedMultiValueMap<String, String>());
    }

    @Test
    void emptyAndAbsentCasesAsDocumented() {
        MultiValueMap<String, String> map = new MultiValueMap<String, String>();
        assertTrue(map.containsAll("none", List.of()));
        assertFalse(map.containsAll("none", List.of("a")));
        assertEquals(0, map.size("none"));
        // Unlike emptying a key by removal, putAll of an empty collection still registers the key,
        // with no values.
        map.putAll("empty", List.of());
        assertEquals(Set.of("empty"), map.getKeys());
        assertEquals(0, map.size("empty"));

        map.put("k", "a");
        // getValues gives a view that refuses changes.
        assertThrows(UnsupportedOperationException.class, () -> map.getValues("k").add("b"));
        assertThrows(IllegalArgumentException.class, () -> map.put(null, "a"));
        assertThrows(IllegalArgumentException.class, () -> map.put("k", null));
        assertThrows(IllegalArgumentException.class, () -> map.contains(null, "a"));

        // A collection class the map cannot instantiate. The failure shows only at the first put.
        MultiValueMap<String, String> unusable = new MultiValueMap<String, String>(Arrays.asList().getClass());
        assertThrows(RuntimeException.class, () -> unusable.put("k", "a"));
    }
}
