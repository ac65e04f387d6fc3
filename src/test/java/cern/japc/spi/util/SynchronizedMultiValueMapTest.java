/*
 * Checks SynchronizedMultiValueMap: values kept per key in insertion order, and getValues handing
 * out a detached copy. A key is dropped once its last value is removed, and no value is lost when
 * two threads put and remove on one key at once. Equality depends on value order, and null keys
 * and values are refused.
 */
package cern.japc.spi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class SynchronizedMultiValueMapTest {

    @Test
    void keepsSeveralValuesPerKey() {
        SynchronizedMultiValueMap<String, String> map = new SynchronizedMultiValueMap<String, String>();
        map.put("k", "a");
        map.put("k", "b");
        map.put("j", "x");
        // A copy: adding to it, or later removing from the map, leaves the other untouched.
        Collection<String> copy = map.getValues("k");
        assertEquals(List.of("a", "b"), copy);
        copy.add("c");
        assertFalse(map.contains("k", "c"), "getValues hands out a copy");
        assertTrue(map.contains("k", "a"));
        assertTrue(map.containsAll("k", List.of("b", "a")));
        assertEquals(Set.of("k", "j"), map.getKeys());

        assertTrue(map.remove("k", "a"));
        assertFalse(map.remove("k", "a"));
        assertEquals(List.of("b"), map.getValues("k"));
        // The copy still holds all three values after two removals from the map.
        assertEquals(List.of("a", "b", "c"), copy);
        assertTrue(map.remove("k", "b"));
        // Removing the last value drops the key, so getValues gives null and size gives 0.
        assertNull(map.getValues("k"));
        assertEquals(0, map.size("k"));
        assertFalse(map.remove("k", "b"));
        assertTrue(map.remove("j"));
        assertFalse(map.remove("j"));
        assertTrue(map.isEmpty());
    }

    @Test
    void concurrentPutsAndRemovesLoseNoValue() throws Exception {
        SynchronizedMultiValueMap<String, String> map = new SynchronizedMultiValueMap<String, String>();
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            // Each future yields the first value its thread put but then could not find, or null
            // if none went missing.
            List<Future<String>> lost = new ArrayList<Future<String>>();
            for (String thread : List.of("a", "b")) {
                lost.add(threads.submit(() -> {
                    // Many put, contains and remove rounds on one shared key give the two threads
                    // many chances to interleave. Values are unique per thread, e.g. "a17" and
                    // "b17".
                    for (int i = 0; i < 200000; i++) {
                        String value = thread + i;
                        map.put("k", value);
                        if (!map.contains("k", value)) {
                            return value;
                        }
                        map.remove("k", value);
                    }
                    return null;
                }));
            }
            for (Future<String> f : lost) {
                // get also rethrows any exception from the task, failing the test.
                assertNull(f.get(), "a value put was lost");
            }
        } finally {
            threads.shutdownNow();
        }
    }

    @Test
    void equalityComparesKeysAndValuesInOrder() {
        SynchronizedMultiValueMap<String, String> one = new SynchronizedMultiValueMap<String, String>();
        // Built through the int-argument constructor, yet equal to the other once their values
        // match in order.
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
        // An empty MultiValueMap is not equal to this synchronized map, so equality depends on the
        // class too.
        assertNotEquals(one, new MultiValueMap<String, String>());
    }

    @Test
    void nullsAreRefusedAndEmptyValuesAreContained() {
        SynchronizedMultiValueMap<String, String> map = new SynchronizedMultiValueMap<String, String>();
        // An empty collection counts as contained even for an absent key.
        assertTrue(map.containsAll("none", List.of()));
        assertFalse(map.containsAll("none", List.of("a")));
        assertFalse(map.contains("none", "a"));
        assertThrows(IllegalArgumentException.class, () -> map.put(null, "a"));
        assertThrows(IllegalArgumentException.class, () -> map.put("k", null));
        assertThrows(IllegalArgumentException.class, () -> map.remove(null));
    }
}
