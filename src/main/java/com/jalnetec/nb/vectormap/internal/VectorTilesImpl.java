package com.jalnetec.nb.vectormap.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.navigation.VectorMapInformation;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.util.MathVector;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tile cache keyed by x, y and zoom level, with least-recently-used eviction. Bit 1 of a tile's
 * flags locks it against eviction, and locked_count tracks tiles locked through getTile.
 */
public class VectorTilesImpl implements VectorMapInformation {
    private VectorMapProperty properties;
    private Hashtable tiles;
    private int locked_count;

    public Hashtable pending_tiles; // tiles that are not in memory and yet to be downloaded
    public Hashtable downloading_tiles; // tiles that are not in memory and being downloaded
    public int discarded_tiles; // the tiles discarded in the current map handler lifetime

    /**
     * Create an instance of VectorTilesImpl.
     * 
     * @param properties
     *            the VectorMapProperty instance
     */
    VectorTilesImpl(VectorMapProperty properties) {
        pending_tiles = new Hashtable();
        downloading_tiles = new Hashtable();
        tiles = new Hashtable();
        this.properties = properties;
    }

    /**
     * To add a given key into the "pending tiles".
     * 
     * @param key
     *            the key of the pending tile
     * @param force
     *            if true, the tile is added even when it is being downloaded
     */
    private final void add_pending_tile(String key, int tx, int ty, int tz, boolean force) {
        // Checks run in this order: already pending, then already downloading unless forced, then
        // the size cap. Any hit drops the tile without notice.
        if (pending_tiles.get(key) != null) {
            return;
        }

        // Not added since this tile is already being downloaded
        if (!force && downloading_tiles.get(key) != null) {
            return;
        }

        // A cap of zero or less means no limit. With a cap of 8 and 8 tiles pending, further tiles
        // are ignored until some arrive.
        if (properties.getMaxPendingTiles() > 0 
            && pending_tiles.size() >= properties.getMaxPendingTiles()) {
            return;
        }

        MathVector v = new MathVector(tx, ty, tz);
        pending_tiles.put(key, v);
    }

    /**
     * Generate a vector map tile key based on horizontal index and vertical index.
     * 
     * @param tileX
     *            the tile horizontal index
     * @param tileY
     *            the tile vertical index
     * @param scale
     *            the tile zoom level
     * @return the generated key for a given tile
     */
    private String buildKey(int tileX, int tileY, int scale) {
        // Scale is part of the key, so tiles that differ only in scale are kept apart. For
        // example, (3, 7, 12) gives "3$7$12" and (3, 7, 14) gives "3$7$14".
        return tileX + "$" + tileY + "$" + scale;
    }

    /**
     * Discard the given tile using provided key.
     * 
     * @param tile
     *            the tile to be discarded
     * @param key
     *            the built key for the provided tile
     */
    private final void discardTile(DataVectorTile tile, Object key) {
        tiles.remove(key);
        discarded_tiles++;

        if (BuildConfig.QA_LOGGING) {
            NBQALogger.logDiscardedTile(tile.tx, tile.ty, tile.tz);
        }
    }

    /**
     * Find a key of an old tile that has no lock set, or the key of the oldest tile if there is
     * no such tile.
     * 
     * @return an object that represents the key of the found tile
     */
    private Object find_oldest_tile_key() {
        // Because the search starts from the current time, a tile stamped in this same millisecond
        // is never a candidate. A tile just added is therefore not chosen at once.
        long oldTime = System.currentTimeMillis();
        long oldUnlockedTime = oldTime;
        Object old_key = null;
        Object oldest_unlocked_key = null;
        Enumeration keys = tiles.keys();
        while (keys.hasMoreElements()) {
            Object k = keys.nextElement();
            DataVectorTile tile = (DataVectorTile) tiles.get(k);
            if (tile.time < oldTime) {
                oldTime = tile.time;
                old_key = k;
            }
            // Unlocked tiles are tracked with their own running minimum, so the oldest unlocked
            // tile is found even when an older locked tile comes first.
            if ((tile.flags & 1) == 0 && tile.time < oldUnlockedTime) {
                oldUnlockedTime = tile.time;
                oldest_unlocked_key = k;
            }
        }

        return oldest_unlocked_key != null ? oldest_unlocked_key : old_key;
    }

    /**
     * Remove the oldest tile in cache hashtable.
     * 
     * @return true if sucessfully removed one tile and false otherwise
     */
    private final boolean remove_oldest() {
        Object keyToRemove = find_oldest_tile_key();

        if (keyToRemove == null) {
            return false;
        }
        DataVectorTile tile = (DataVectorTile) tiles.get(keyToRemove);
        // Locked tiles are never evicted. When only a locked tile is found, addTile gives up.
        if ((tile.flags & 1) != 0) {
            return false;
        }

        discardTile(tile, keyToRemove);
        return true;
    }

    /**
     * Add a tile into the tile cache, discarding old tiles if the cache is full.
     * 
     * @param tile
     *            the new tile to be added
     */
    public void addTile(DataVectorTile tile) {
        int maxTiles = properties.getMaxTiles();

        // Loops while size >= maxTiles, freeing room for exactly one new tile. With maxTiles 50
        // and 50 cached, one tile is evicted.
        while (tiles.size() > maxTiles - 1) {
            if (remove_oldest()) {
                continue;
            } else {
                if (BuildConfig.DEBUG) {
                    Debug.log("Ignoring the new tile addition since no free slots are available in cache. Tile="
                        + tile.toString(), Debug.DEBUG_SOURCE_VECTOR_TILES, Debug.DEBUG_LEVEL_WARNING);
                }
                // The new tile is dropped and stays in the pending and downloading tables.
                return;
            }
        }

        // add the tile to the cache hashtable
        String key = buildKey(tile.tx, tile.ty, tile.tz);
        tile.time = System.currentTimeMillis();
        // The new tile starts locked, so later additions cannot evict it. locked_count is not
        // changed here.
        tile.flags = 1;
        tiles.put(key, tile);

        // remove the tile from pending and download lists
        downloading_tiles.remove(key);
        // Removal happens only after the tile is cached, so a dropped tile remains pending and can
        // be requested again.
        pending_tiles.remove(key);        
        
        if(BuildConfig.QA_LOGGING){
            NBQALogger.logReceiveTile(tile.tx, tile.ty, tile.tz);        
        }
    }

    /**
     * Clean up the member tables and VectorMapProperty.
     * 
     */
    public void destroy() {
        // After destroy(), every other method on this instance fails because the tables are null.
        if (downloading_tiles != null) {
            downloading_tiles.clear();
            downloading_tiles = null;
        }

        if (pending_tiles != null) {
            pending_tiles.clear();
            pending_tiles = null;
        }

        if (tiles != null) {
            // clear all vector tiles
            Enumeration enumeration = tiles.elements();
            while (enumeration.hasMoreElements()) {
                DataVectorTile tile = (DataVectorTile) enumeration.nextElement();
                tile.clear();
            }

            tiles.clear();
            tiles = null;
        }

        properties = null;
    }

    /**
     * Get the number of tile slots not taken by locked, pending or downloading tiles.
     * 
     * @return the maximum number of tiles minus the locked, pending and downloading tiles
     */
    public int getNumUnlockedTiles() {
        // For example, 100 slots with 10 locked, 5 pending and 3 downloading gives 82.
        return properties.getMaxTiles() - locked_count
            - pending_tiles.size() - downloading_tiles.size();
    }

    /**
     * Get the size of pending tiles for further downloading operations.
     * 
     * @return the size of pending tiles
     */
    public int getPendingTilesSize() {
        return pending_tiles.size();
    }

    /**
     * Get properties for current built vector map.
     * 
     * @return the properties for current built vector map
     */
    public VectorMapProperty getProperty() {
        return properties;
    }

    /**
     * Get a vector map tile with given horizontal index, vertical index and zoom level. If such a
     * vector map tile is not available in cache, it can be added to the pending tiles.
     * 
     * @param tileX
     *            the tile horizontal index
     * @param tileY
     *            the tile vertical index
     * @param scale
     *            the tile scale
     * @param requestMissingTiles
     *            if true, will request the tile; if false, will return null if the tile does not
     *            exist in the cached memory
     * @param flags
     *            the tile flags that will be associated with the tile retrieved; bit 1 locks
     *            the tile
     * @return DataVectorTile an instance of DataVectorTile
     */
    public final DataVectorTile getTile(int tileX, int tileY, int scale,
        boolean requestMissingTiles, int flags) {
        // If the tile exists in the repository, return it
        String key = buildKey(tileX, tileY, scale);
        DataVectorTile tile = (DataVectorTile) tiles.get(key);

        if (tile == null) {
            // Not found. Add the tile to the pending list.
            if (requestMissingTiles) {
                // Not forced, so a tile that is already downloading is not queued twice.
                add_pending_tile(key, tileX, tileY, scale, false);
            }
            return null;
        }
        
        // Refreshing the time on every read is what makes eviction least-recently-used.
        tile.time = System.currentTimeMillis();

        // Only the unlocked-to-locked transition is counted, so locking the same tile repeatedly
        // counts once.
        if (((tile.flags & 1) == 0)
            && ((flags & 1) != 0)) {
            locked_count++;
        }

        // Flags are only ever added here. Clearing them requires setFlagsForAll.
        tile.flags |= flags;

        return tile;
    }

    /**
     * Get the hashtable of cached tiles. All tiles requested from server will be saved into this
     * hashtable.
     * 
     * @return the hashtable of cached tiles
     */
    public Hashtable getTiles() {
        return tiles;
    }

    /**
     * Simple check up of pending tile size.
     * 
     * @return true if there are pending tiles and false otherwise
     */
    public boolean hasPendingTiles() {
        return pending_tiles.size() > 0;
    }

    /**
     * The external method to set some common flags for all tiles in the hashtable.
     * 
     * @param orFlags
     *            the flags to be set
     * @param andFlags
     *            the flags to be cleared
     */
    public void setFlagsForAll(int orFlags, int andFlags) {
        Enumeration enumeration = tiles.keys();

        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            DataVectorTile tile = (DataVectorTile) tiles.get(key);

            // Clearing runs before setting, so a bit present in both masks ends up set.
            tile.flags &= ~andFlags; // clear relevant flags
            tile.flags |= orFlags; // set relevant flags
        }

        // The count is reset only when the lock bit is cleared and not set again. Setting the lock
        // here leaves the count unchanged.
        if ((andFlags & 1) != 0 && (orFlags & 1) == 0) {
            locked_count = 0;
        }
    }
}
