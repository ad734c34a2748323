package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;

/**
 * The turn map of a maneuver, read from its "turn-map" element: the vector tile (child
 * "vector-tile") drawn for the turn, or null when the element carries none.
 */
public class DataTurnMap {

	public DataVectorTile vectorMap;

	public DataTurnMap(TPSElement e) {
		TPSElement tile = tpschild.getone(e, "vector-tile");
		if (tile != null) {
			vectorMap = new DataVectorTile(tile);
		}
	}
}
