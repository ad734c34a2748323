package com.jalnetec.nb.data;

import com.jalnetec.tps.TPSElement;

/**
 * An area of a vector tile (water, park, ...), read from an "area-&lt;kind&gt;" element: its
 * kind (the part of the name after "area-") and outline (attribute polyline, packed as in
 * {@link DataPolyLine}, the last point joining back to the first).
 */
public class DataArea {

	public String kind;

	public DataPolyLine outline;

	public DataArea(TPSElement e) {
		kind = e.getName().substring("area-".length());
		outline = e.hasAttr("polyline") ? new DataPolyLine(e.getAttr("polyline")) : new DataPolyLine();
	}

	/**
	 * Drops the outline once the tile is no longer needed.
	 */
	public void clear() {
		outline = null;
	}
}
