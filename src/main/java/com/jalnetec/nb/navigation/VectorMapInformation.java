package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.DataVectorTile;

/**
 * The vector map tiles held for navigation. VectorTilesImpl is the implementation.
 */
public interface VectorMapInformation {

	/**
	 * @param requestMissingTiles if true a missing tile is queued for download
	 * @param flags tile flags; bit 1 locks the tile
	 * @return the cached tile, or null
	 */
	public DataVectorTile getTile(int tileX, int tileY, int scale, boolean requestMissingTiles,
			int flags);

	public VectorMapProperty getProperty();
}
