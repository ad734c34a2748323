package com.jalnetec.cache.internal;

/**
 * A Cache implementation in which all calls to methods in the Cache interface are
 * synchronized before being passed to the inner cache.
 */
public class SynchronizedCache
    implements Cache
{
    private final Cache innerCache;

    /**
     * innerCache is not checked here; a null fails on the first call.
     */
    public SynchronizedCache( Cache innerCache )
    {
        this.innerCache = innerCache;
    }

    public synchronized void clear()
    {
        innerCache.clear();
    }

    public synchronized void close()
    {
        innerCache.close();
    }

    public synchronized void flush()
    {
        innerCache.flush();
    }

    public synchronized CachedData get( String key )
    {
        return innerCache.get( key );
    }

    public synchronized void put( CachedData data )
    {
        innerCache.put( data );
    }

}
