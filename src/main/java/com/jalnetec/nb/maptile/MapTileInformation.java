/*
 * Pairs a MapTile with its tile bytes, both held as given without copying.
 */
package com.jalnetec.nb.maptile;

public class MapTileInformation {

	private MapTile mapTile;

	private byte[] tile;
	
	public MapTileInformation(MapTile mapTile, byte[] data) {
		super();
		this.mapTile = mapTile;
		this.tile = data;
	}
	
	public MapTile getMapTile() {
		return mapTile;
	}

	public byte[] getTile() {
		return tile;
	}
	
}
