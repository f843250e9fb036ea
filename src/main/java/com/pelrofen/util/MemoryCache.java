package com.pelrofen.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps only its most recently used entries: past its capacity, the entry used longest
 * ago is dropped.
 */
public class MemoryCache<K, V> extends LinkedHashMap<K, V>
{
    private final int capacity;

    public MemoryCache(int capacity)
    {
        super(16, 0.75F, true);
        this.capacity = capacity;
    }

    // The load thread evicts entries while the UI thread reads them.
    @Override
    public synchronized V get(Object key)
    {
        return super.get(key);
    }

    @Override
    public synchronized V put(K key, V value)
    {
        return super.put(key, value);
    }

    @Override
    public synchronized V remove(Object key)
    {
        return super.remove(key);
    }

    @Override
    public synchronized void clear()
    {
        super.clear();
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
    {
        return size() > capacity;
    }
}
