package cern.japc.spi.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Map that stores lists of values
 */
public class MultiValueMap<K, V>
{
    private static final Log log = LogFactory.getLog(MultiValueMap.class);
    
    /**
     * Nothing here is synchronized. A key stays present only while it maps to a collection.
     */
    private final Map<K, Collection<V>> map;
    private final Class<? extends Collection<V>> valuesCollectionClass;

    /**
     * Creates new MultiValueMap.
     * Stored multiple values will be collected in LinkedLists.
     */
    public MultiValueMap()
    {
        // LinkedList keeps duplicates in insertion order; with a Set class, duplicate values for a
        // key collapse to one.
        this(LinkedList.class);
    }

    /**
     * Creates new MultiValueMap.
     * Stored multiple values will be collected in specified collection class.
     * 
     * @param valuesCollectionClass
     *            type of collection used to store multiple values
     */
    public MultiValueMap(Class<? extends Collection> valuesCollectionClass)
    {
        map = new HashMap<K, Collection<V>>();
        // Unchecked cast. The class is only instantiated on the first put for a key, so a class
        // without a public no-argument constructor fails there with a RuntimeException, not here.
        this.valuesCollectionClass = (Class<? extends Collection<V>>) valuesCollectionClass;
    }

    /**
     * Creates new MultilValueMap with specified initial capacity (number of objects).
     * Stored multiple values will be collected in LinkedLists.
     * 
     * @param initialCapacity
     *            number of objects that can be stored with no map resizing.
     */
    public MultiValueMap(int initialCapacity)
    {
        this(initialCapacity, LinkedList.class);
    }

    /**
     * Creates new MultilValueMap with specified initial capacity (number of objects).
     * Stored multiple values will be collected in specified collection class.
     * 
     * @param initialCapacity
     *            number of objects that can be stored with no map resizing.
     * @param valuesCollectionClass
     *            type of collection used to store multiple values
     */
    public MultiValueMap(int initialCapacity, Class<? extends Collection> valuesCollectionClass)
    {
        map = new HashMap<K, Collection<V>>(initialCapacity);
        this.valuesCollectionClass = (Class<? extends Collection<V>>) valuesCollectionClass;
        
    }

    /**
     * Adds value V under specified key K. If key already exist, value is stored in it's values collection.
     * 
     * @param key
     *            key
     * @param value
     *            value
     */
    public void put(K key, V value)
    {
        // Null keys are rejected and a null collection is never stored, so a null from map.get
        // always means the key is absent.
        if (key == null || value == null)
            throw new IllegalArgumentException("all parameters must be non-null");
        Collection<V> collection = map.get(key);
        if (collection == null)
        {
            collection = objectValue2Collection(value, valuesCollectionClass);
            map.put(key, collection);
        }
        else
        {
            collection.add(value);
        }
    }

    /**
     * Adds collection of values V under specified key K. If key already exist, values are stored in it's values
     * collection.
     * 
     * @param key
     *            key
     * @param values
     *            collection of values
     */
    public void putAll(K key, Collection<V> values)
    {
        if (key == null || values == null)
            throw new IllegalArgumentException("all parameters must be non-null");
        Collection<V> collection = map.get(key);
        if (collection == null)
        {
            // A new key given an empty values collection is still stored, so getKeys lists it
            // while size returns 0.
            collection = objectValues2Collection(values, valuesCollectionClass);
            map.put(key, collection);
        }
        else
        {
            collection.addAll(values);
        }
    }

    /**
     * Removes key and all it's values from map
     * 
     * @param key
     *            key to remove
     * @return true if key has been removed, false, if there is no such key
     */
    public boolean remove(K key)
    {
        if (key == null)
            throw new IllegalArgumentException("key must be non-null");
        return map.remove(key) != null;
    }
    
    /**
     * Clears the entire map. 
     *            
     */
    public void clear()
    {
        map.clear();
    }
    

    /**
     * Removes specified value V from key K collection of values.
     * 
     * @param key
     *            key
     * @param value
     *            value to remove
     * @return true, there has been the specified value for the specified key and it has been correctly removed, false
     *         otherwise
     */
    public boolean remove(K key, V value)
    {
        if (key == null || value == null)
            throw new IllegalArgumentException("all parameters must be non-null");
        Collection<V> collection = map.get(key);
        if (collection == null)
        {
            log.warn("removing value that doesn't exist");
            return false;
        }
        // Collection.remove drops a single occurrence, so in a list holding duplicates the value
        // may still be present afterwards.
        boolean result = collection.remove(value);
        // Emptied keys are removed, so they vanish from getKeys and getValues returns null for
        // them.
        if (collection.isEmpty())
        {
            map.remove(key);
        }
        return result;
    }

    /**
     * Removes specified collection of values V from key K collection of values.
     * 
     * @param key
     *            key
     * @param values
     *            values to remove
     * @return true, there has been the specified specified values for the specified key and they has been correctly
     *         removed, false otherwise
     */
    public boolean removeAll(K key, Collection<V> values)
    {
        if (key == null || values == null)
            throw new IllegalArgumentException("all parameters must be non-null");
        Collection<V> collection = map.get(key);
        if (collection == null)
        {
            log.warn("removing values that doesn't exist");
            return false;
        }
        // True if at least one value was removed, not necessarily all of them; every occurrence of
        // each given value is dropped.
        boolean result = collection.removeAll(values);
        if (collection.isEmpty())
        {
            map.remove(key);
        }
        return result;
    }

    /**
     * Checks if map keeps specified value for specified key.
     * 
     * @param key
     *            key
     * @param value
     *            value
     * @return true, if the map contains specified value, false otherwise
     */
    public boolean contains(K key, V value)
    {
        if (key == null || value == null)
            throw new IllegalArgumentException("all parameters must be non-null");
        Collection<V> collection = map.get(key);
        if (collection == null)
        {
            // there are no values for specified key
            return false;
        }
        else
        {
            // there is collection for specified key
            return collection.contains(value);
        }
    }

    /**
     * Checks if map keeps specified values collection for specified key.
     * 
     * @param key
     *            key
     * @param values
     *            values
     * @return true, if the map contains specified value, false otherwise
     */
    public boolean containsAll(K key, Collection<V> values)
    {
        if (key == null)
            throw new IllegalArgumentException("key must be non-null");
        // A null or empty values collection counts as contained, even for an absent key.
        if (values == null || values.isEmpty())
        {
            // we have no values to check, so we return true by default
            return true;
        }
        Collection<V> collection = map.get(key);
        if (collection == null)
        {
            // there are no values for specified key
            return false;
        }
        else
        {
            // there is collection for specified key
            return collection.containsAll(values);
        }
    }

    /**
     * Gets size of key K.
     * 
     * @param key
     *            key
     * @return number of values stored for the key, 0 if there is no such key
     */
    public int size(K key)
    {
        if (key == null)
            throw new IllegalArgumentException("key must be non-null");
        Collection<V> collection = map.get(key);
        if (collection == null)
        {
            return 0;
        }
        else
        {
            return collection.size();
        }
    }

    /**
     * Returns collection of values for specified key.
     * 
     * @param key
     *            key that will be used to retrieve collection of values
     * @return collection of values or null if there is no such key
     */
    public Collection<V> getValues(K key)
    {
        if (key == null)
            throw new IllegalArgumentException("key must be non-null");
        final Collection<V> values = map.get(key);
        // A read-only view backed by the stored collection, so later puts and removes for the key
        // show through it.
        return values == null ? null : Collections.unmodifiableCollection(values);
    }

    /**
     * Returns unmodifiable set of keys.
     * 
     * @return set of keys in the map
     */
    public Set<K> getKeys()
    {
        // Also a live view; modifying the map while iterating it can throw
        // ConcurrentModificationException.
        return Collections.unmodifiableSet(map.keySet());
    }

     /**
     * Returns true if map contains no elements.
     * 
     * @return true if map contains no keys
     */
    public boolean isEmpty()
    {
        return map.isEmpty();
    }

    /**
     * Compares obj to this object for equality. The other object is supposed to be of type MultiValueMap.
     * It compares size, keys and values.
     * 
     * @param obj
     * @return true if both objects are equal, false otherwise
     */
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof MultiValueMap))
        {
            return false;
        }
        final MultiValueMap<?, ?> other = (MultiValueMap) obj;
        // Equality follows the value collections' own equals. A LinkedList and an ArrayList with
        // the same elements in the same order compare equal, but a list and a set do not. The
        // collection class itself is not compared.
        return map.equals(other.map);
    }

    /**
     * If the equals method returns true for two objects, then the hash code method must return equal hash values for
     * those two objects.
     * 
     * @return hash value of MultiValueMap
     */
    public int hashCode()
    {
        return map.hashCode();
    }

    /**
     * Convenience method for testing.
     * 
     * @return string representation of the underlying map.
     */
    public String toString()
    {
        return map.toString();
    }

    private static <V> Collection<V> objectValue2Collection(V value, Class<? extends Collection<V>> valuesCollectionClass)
    {
        try
        {
            // Needs a public no-argument constructor; instantiation and access failures are
            // wrapped in RuntimeException.
            Collection<V> valuesCollection = valuesCollectionClass.newInstance();
            valuesCollection.add(value);
            return valuesCollection;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static <V> Collection<V> objectValues2Collection(Collection<V> values, Class<? extends Collection<V>> valuesCollectionClass)
    {
        try
        {
            Collection<V> valuesCollection = valuesCollectionClass.newInstance();
            valuesCollection.addAll(values);
            return valuesCollection;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

}
