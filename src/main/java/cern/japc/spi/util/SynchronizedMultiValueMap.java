package cern.japc.spi.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Synchronized map version that stores lists of values. This implementation is slightly thread safe in the sense that
 * it synchronizes operations on the map of keys and on the lists of values for each key.
 */
public class SynchronizedMultiValueMap<K, V>
{
    private static final Log log = LogFactory.getLog(SynchronizedMultiValueMap.class);
        
    /**
     * The map structure is guarded by this, and each value list by its own monitor, so work on
     * different keys does not serialize on the map lock.
     */
    private final Map<K, List<V>> map;

    /**
     * Creates new SynchronizedMultiValueMap.
     */
    public SynchronizedMultiValueMap()
    {
        map = new HashMap<K, List<V>>();
    }

    /**
     * Creates new SynchronizedMultilValueMap with specified initial capacity (number of objects).
     * @param initialCapacity numbers of objects that can be stored with no map resizing.
     */
    public SynchronizedMultiValueMap(int initialCapacity)
    {        
        map = new HashMap<K, List<V>>(initialCapacity);        
    }
    
    /**
     * Adds value V under specified key K. If key already exist, value is stored in it's values collection.
     * @param key key
     * @param value value
     */
    public void put(K key, V value)
    {
        // Null keys and values are rejected, and the map only ever stores non-null lists, so a
        // null from map.get means the key is absent.
        if (key == null || value == null)
            throw new IllegalArgumentException("all parameters must be non-null");
        List<V> list;               
        synchronized (this)
        {
            list = map.get(key);
            // Made under the same lock as the look-up, so two puts of a new key share one list.
            if (list == null)
            {                   
                map.put(key, objectValue2List(value));
                return;
            }            
        }
        boolean added;
        synchronized(list)
        {
            // An empty list was emptied by remove(key, value) meanwhile and is no longer in the
            // map, so the value is put anew.
            added = !list.isEmpty() && list.add(value);
        }
        if (!added)
            put(key, value);
    }
        
    /**
     * Removes key and all it's values from map
     * @param key key to remove
     * @return true if key has been removed, false, if there is no such key
     */
    public boolean remove(K key)
    {
        if (key == null)
            throw new IllegalArgumentException("key must be non-null");
        synchronized (this)
        {
            return map.remove(key) != null;
        }
    }
    
    /**
     * Clears the entire map. 
     *            
     */
    public synchronized void clear()
    {
        map.clear();
    }    

    /**
     * Removes specified value V from key K collection of values.
     * @param key key
     * @param value value to remove
     * @return true, there has been the specified value for the specified key and it has been correctly 
     * removed, false otherwise
     */
    public boolean remove(K key, V value)
    {
        if (key == null || value == null)
            throw new IllegalArgumentException("all parameters must be non-null");
        List<V> list;
        synchronized (this)
        {
            list = map.get(key);
        }
        if (list == null)
        {
            log.warn("removing value that doesn't exist");
            return false;
        }
        else
        {
            // Takes this while holding the list lock. Every other method releases this before
            // locking a list, so the two locks are never taken in the opposite order.
            synchronized(list)
            {                
                boolean result = list.remove(value);
                // Emptied keys are dropped, so getValues returns null and getKeys omits them.
                if (list.isEmpty())
                    synchronized (this)
                    {
                        map.remove(key);
                    }                    
                return result;
            }
        }        
    }    
    

    /**
     * Checks if map keeps specified value for specified key.
     * @param key key
     * @param value value
     * @return true, if the map contains specified value, false otherwise
     */
    public boolean contains(K key, V value)
    {
        if (key == null || value == null)
            throw new IllegalArgumentException("all parameters must be non-null");
        List<V> list;
        synchronized (this)
        {
            list = map.get(key);
        }
        if (list == null)
        {
            //there are no values for specified key
            return false;
        }
        else
        {
            //there is collection for specified key
            synchronized(list)
            {
                return list.contains(value);
            }            
        }
    }
    
    
    /**
     * Checks if map keeps specified values collection for specified key.
     * @param key key
     * @param values values
     * @return true, if the map contains specified value, false otherwise
     */
    public boolean containsAll(K key, Collection<V> values)
    {
        if (key == null)
            throw new IllegalArgumentException("key must be non-null");
        // A null or empty values collection counts as contained, even for an absent key.
        if (values == null || values.isEmpty())
        {
            //we have no values to check, so we return true by default
            return true;
        }
        List<V> list;
        synchronized (this)
        {
            list = map.get(key);
        }
        if (list == null)
        {
            //there are no values for specified key
            return false;
        }
        else
        {
            //there is collection for specified key
            synchronized(list)
            {
                return list.containsAll(values);    
            }            
        }
    }
     
    
    /**
     * Gets size of key K.
     * @param key key
     * @return number of values stored for the key, 0 if there is no such key
     */
    public int size(K key)
    {
        if (key == null)
            throw new IllegalArgumentException("key must be non-null");
        List<V> list;
        synchronized (this)
        {
            list = map.get(key);
        }
        if (list == null)
        {
            return 0;  
        }
        else
        {
            synchronized(list)
            {
                return list.size(); 
            }
        }        
    }
    
            
    /**
     * Returns collection of values for specified key.
     * @param key key that will be used to retrieve collection of values
     * @return collection of values or null if there is no such key
     */
    public Collection<V> getValues(K key)
    {
        if (key == null)
            throw new IllegalArgumentException("key must be non-null");
        final Collection<V> collection;
        synchronized(this)
        {
            collection = this.map.get(key);
        }
        if (collection == null)
            return null;
        // A copy taken under the list's lock: later puts and removes do not show through it, and
        // changing it leaves the map as it is.
        synchronized(collection)
        {
            return new LinkedList<V>(collection);
        }
    }
    
    
    
    /**
     * Returns unmodifiable set of keys.
     * @return set of keys in the map
     */
    public Set<K> getKeys()
    {
        synchronized(this)
        {
            
            // The view is created under the lock but stays backed by the map, so reading it later
            // happens outside that lock.
            return Collections.unmodifiableSet(map.keySet());
        }        
    }
    
    /**
    * Returns true if map contains no elements.
    * @return true if map contains no keys
    */
    public boolean isEmpty()
    {
        synchronized(this)
        {
            return map.isEmpty();
        }  
    }
    
    /**
     * Compares o to this object for equality.
     * The other object is supposed to be of type SynchronizedMultiValueMap.
     * It compares size, keys and values.  
     * @param o
     * @return true if both objects are equal, false otherwise
     */
    public boolean equals(Object o)
    {           
        if (o == null || !(o instanceof SynchronizedMultiValueMap))
            return false; 
        else
        {               
            SynchronizedMultiValueMap other = (SynchronizedMultiValueMap)o; 
            synchronized(this)
            {
                // Only this instance is locked; the other map is read without taking its lock.
                return map.equals(other.map);
            }
                         
        }
    }

    /**
     * If the equals method returns true for two objects, then the hash code method must return equal hash values for
     * those two objects. 
     * @return hash value of SynchronizedMultiValueMap
     */
    public int hashCode()
    {
        synchronized(this)
        {
            return map.hashCode();
        }
        
    }

    /**
     * Convenience method for testing.
     * 
     * @return string representation of the underlying map.
     */
    public String toString()
    { 
        synchronized(this)
        {
            return map.toString();
        }
    }
    
    private static <V> List<V> objectValue2List(V value)
    {        
        List<V> valueList = new LinkedList<V>();        
        valueList.add(value); 
        return valueList;        
    }

}
