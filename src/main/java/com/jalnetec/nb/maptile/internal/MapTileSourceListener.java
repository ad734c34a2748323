package com.jalnetec.nb.maptile.internal;

import com.jalnetec.nb.maptile.MapTileSourceInformation;

/**
 * Told by {@link MapTileSourceHandlerImpl} when the source of a tile type becomes known: base
 * map, satellite and hybrid through onMapUrl, route and traffic through their own calls.
 */
public interface MapTileSourceListener {

	public void onMapUrl(MapTileSourceInformation info);

	public void onRouteUrl(MapTileSourceInformation info);

	public void onTrafficUrl(MapTileSourceInformation info);
}
