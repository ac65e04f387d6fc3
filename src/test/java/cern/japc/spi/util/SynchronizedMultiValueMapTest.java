package cern.japc.spi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SynchronizedMultiValueMapTest {

    @Test
    void keepsSeveralValuesPerKey() {
        SynchronizedMultiValueMap<String, String> map = new SynchronizedMultiValueMap<String, String>();
        map.put("k", "a");
        map.put("k", "b");
        map.put("j", "x");
        Collection<String> live = map.getValues("k");
        assertEquals(List.of("a", "b"), live);
        assertTrue(map.contains("k", "a"));
        assertTrue(map.containsAll("k", List.of("b", "a")));
        assertEquals(Set.of("k", "j"), map.getKeys());

        assertTrue(map.remove("k", "a"));
        assertFalse(map.remove("k", "a"));
        assertEquals(List.of("b"), live);
        assertTrue(map.remove("k", "b"));
        assertNull(map.getValues("k"));
        assertEquals(0, map.size("k"));
        assertFalse(map.remove("k", "b"));
        assertTrue(map.remove("j"));
        assertFalse(map.remove("j"));
        assertTrue(map.isEmpty());
    }

    @Test
    void equalityComparesKeysAndValuesInOrder() {
        SynchronizedMultiValueMap<String, String> one = new SynchronizedMultiValueMap<String, String>();
        SynchronizedMultiValueMap<String, String> two = new SynchronizedMultiValueMap<String, String>(4);
        one.put("k", "a");
        one.put("k", "b");
        two.put("k", "b");
        two.put("k", "a");
        assertNotEquals(one, two);
        two.remove("k", "b");
        two.put("k", "b");
        assertEquals(one, two);
        assertEquals(one.hashCode(), two.hashCode());
        assertNotEquals(one, new MultiValueMap<String, String>());
    }

    @Test
    void nullsAreRefusedAndEmptyValuesAreContained() {
        SynchronizedMultiValueMap<String, String> map = new SynchronizedMultiValueMap<String, String>();
        assertTrue(map.containsAll("none", List.of()));
        assertFalse(map.containsAll("none", List.of("a")));
        assertFalse(map.contains("none", "a"));
        assertThrows(IllegalArgumentException.class, () -> map.put(null, "a"));
        assertThrows(IllegalArgumentException.class, () -> map.put("k", null));
        assertThrows(IllegalArgumentException.class, () -> map.remove(null));
    }
}
