/*
 * Collects the tiles for one tile request in insertion order, with a fast-cache-only flag fixed at
 * construction; getRequestTiles returns the live vector itself.
 */
package com.jalnetec.nb.maptile;

import java.util.Vector;

public class MapTileParameters {

	private final Vector requestTiles = new Vector();
	
	private final boolean fastCacheOnly;
	
	public MapTileParameters(){
		this(false);	
	}
	
	public MapTileParameters(boolean fastCacheOnly){
		this.fastCacheOnly = fastCacheOnly;
	}
	
	public void addRequestTile(MapTile tile)
	{
		requestTiles.addElement(tile);
	}
	
	public Vector getRequestTiles()
	{
		return requestTiles;
	}
	
	public boolean isFastCacheOnly(){
		return fastCacheOnly;
	}
	
	
}
