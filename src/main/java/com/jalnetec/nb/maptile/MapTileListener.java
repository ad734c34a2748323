package com.jalnetec.nb.maptile;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives downloaded tiles of a {@link MapTileHandler} and the tile sources (URL templates) the
 * server announced for each tile type.
 */
public interface MapTileListener extends NBHandlerListener {

	public void onMapTile(MapTileInformation information, MapTileHandler handler);

	public void onMapUrl(MapTileSourceInformation map, MapTileHandler handler);

	public void onRouteUrl(MapTileSourceInformation route, MapTileHandler handler);

	public void onTrafficUrl(MapTileSourceInformation traffic, MapTileHandler handler);
}
