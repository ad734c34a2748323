package com.jalnetec.nb.maptile.internal;

import com.jalnetec.nb.maptile.MapTileSourceInformation;

import java.util.Hashtable;

/**
 * Tile source information by tile type, the latest of each type kept.
 */
public class MapTileSourceCacheImpl {

	private Hashtable sources = new Hashtable();

	/**
	 * @return the source of the type, or null when none is known
	 */
	public MapTileSourceInformation getMaptileSourceInformation(String type) {
		return type == null ? null : (MapTileSourceInformation) sources.get(type);
	}

	/**
	 * @return false when the information has no type and was not kept
	 */
	public boolean setMapTileSourceInformation(MapTileSourceInformation info) {
		if (info == null || info.getType() == null)
			return false;
		sources.put(info.getType(), info);
		return true;
	}
}
