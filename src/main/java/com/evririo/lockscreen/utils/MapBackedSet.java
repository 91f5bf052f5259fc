package com.evririo.lockscreen.utils;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A set implementation backed by a map. Elements in the set are the keys
 * stored in the map relative to a stored TRUE valued.
 * 
 * @param <E>
 *            element type
 */
class MapBackedSet<E> extends AbstractSet<E> implements Serializable
{
    /** The map against which members of this set are keys */
    private Map<E, Boolean> map = null;

    /** A view of the key space in the backing map */
    private transient Set<E> keys = null;

    /**
     * Create a new set instance.
     * 
     * @param backingMap
     *            the map to back this set with
     */
    MapBackedSet(Map<E, Boolean> backingMap)
    {
        // The map is kept by reference, so changes made to it directly show through this set.
        this.map = backingMap;
        this.keys = this.map.keySet();
    }

    /**
     * @see java.util.Collection#add(java.lang.Object)
     */
    public boolean add(Object o)
    {
        // Returns true only when the key was absent, since put yields null for a new key; every
        // stored value is TRUE.
        return (this.map.put((E) o, Boolean.TRUE) == null);
    }

    /**
     * @see java.util.Set#clear()
     */
    public void clear()
    {
        this.map.clear();
    }


    /**
     * @see java.util.Collection#contains(java.lang.Object)
     */
    public boolean contains(Object o)
    {
        return this.keys.contains(o);
    }

    /**
     * @see java.util.Collection#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection<?> c)
    {
        return this.keys.containsAll(c);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
        // Equality and hash follow the key set, so this equals any Set with the same elements.
        return this.keys.equals(o);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return this.keys.hashCode();
    }

    /**
     * @see java.util.Collection#isEmpty()
     */
    public boolean isEmpty()
    {
        // The map has one entry per element, so its emptiness and size are the set's.
        return this.map.isEmpty();
    }

    /**
     * @see java.util.Collection#iterator()
     */
    public Iterator<E> iterator()
    {
        // Removal through this iterator also goes through the key view into the map.
        return this.keys.iterator();
    }

    /**
     * @see java.util.Collection#remove(java.lang.Object)
     */
    public boolean remove(Object o)
    {
        // Works because every stored value is TRUE, so a non-null old value means the element was
        // present.
        return (this.map.remove(o) != null);
    }

    /**
     * @see java.util.Collection#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection<?> c)
    {
        // Goes through the key view, so removals reach the backing map.
        return this.keys.retainAll(c);
    }

    /**
     * @see java.util.Collection#size()
     */
    public int size()
    {
        return this.map.size();
    }

    /**
     * @see java.util.Collection#toArray()
     */
    public Object[] toArray()
    {
        return this.keys.toArray();
    }

    /**
     * @see java.util.Collection#toArray(T[])
     */
    public <T> T[] toArray(T[] array)
    {
        return this.keys.toArray(array);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return this.keys.toString();
    }
}
