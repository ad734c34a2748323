package com.jalnetec.nb.maptile.internal;

import com.jalnetec.nb.maptile.MapTile;
import com.jalnetec.nb.maptile.MapTileInformation;

/**
 * Told by {@link MapTileQueue} how the HTTP download of a tile ended.
 */
public interface HttpResponseListener {

	public void onResponse(MapTileInformation information);

	public void onException(MapTile tile, Exception ex);
}
