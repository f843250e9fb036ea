package com.pelrofen.util;

/**
 * The app's one memory cache of page thumbnails, keyed by file path (note folder plus the page's
 * bitmap or ink file name).
 */
public class CacheManager
{
    private static final MemoryCache<Object, Object> cache = new MemoryCache<Object, Object>(32);

    /** The shared cache, typed as the caller keeps its entries. */
    @SuppressWarnings("unchecked")
    public static <K, V> MemoryCache<K, V> getCache()
    {
        return (MemoryCache<K, V>) (MemoryCache<?, ?>) cache;
    }
}
