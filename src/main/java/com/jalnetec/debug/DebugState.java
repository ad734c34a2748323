/*
 * Holds one eagerly created, shared set of public int counters named for tile map caches and
 * downloads. Callers get it through getInstance and read or write the fields directly, without
 * synchronization.
 */
package com.jalnetec.debug;

public final class DebugState
{
    public int TILE_MAP_STORE_CACHE_DISCARD_COUNT; 
    public int TILE_MAP_MEM_CACHE_DISCARD_COUNT;
    public int TILE_MAP_DOWNLOADED_TILES;
    public int TILE_MAP_ERROR_COUNT;
    public int TILE_MAP_PENDING_TILES;
    public int TILE_MAP_MEM_CACHE_SIZE;
    public int TILE_MAP_STORE_CACHE_SIZE;
    public int TILE_MAP_STORE_CACHE_TOTAL_SIZE;
    public int TILE_MAP_MEM_CACHE_TOTAL_SIZE;
    public int TILE_MAP_CACHE_HIT;
    
    private static DebugState state = new DebugState();
    
    private DebugState(){}
    
    public static DebugState getInstance()
    {
        return state;
    }
}
