/*
 * Static access point to one shared MapTileSourceCacheImpl; both methods synchronize on the class,
 * so lookups and updates never run concurrently.
 */
package com.jalnetec.nb.maptile;

import com.jalnetec.nb.maptile.internal.MapTileSourceCacheImpl;

public final class MaptilesourceCache {

	private final static MapTileSourceCacheImpl cacheManager = new MapTileSourceCacheImpl();
	
	public final static synchronized MapTileSourceInformation getMaptileSourceInformation(String tiletype)
	{		
		return cacheManager.getMaptileSourceInformation(tiletype);
	}
	
	public final static synchronized boolean setMapTileSourceInformation(MapTileSourceInformation info)
	{
		return cacheManager.setMapTileSourceInformation(info);		
	}
}
