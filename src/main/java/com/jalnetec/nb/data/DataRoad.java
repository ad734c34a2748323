package com.jalnetec.nb.data;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.Comparator;

/**
 * A road of a vector tile, read from a "road-&lt;kind&gt;" element: its kind (the part of the
 * name after "road-"), drawing priority (attribute priority), label (attribute label, null when
 * absent) and shape (attribute polyline, packed as in {@link DataPolyLine}). An instance made
 * with the no-argument constructor is the comparator that orders roads by ascending priority.
 */
public class DataRoad implements Comparator {

	public String kind;

	public int priority;

	public String label;

	public DataPolyLine polyline;

	/**
	 * The comparator by priority.
	 */
	public DataRoad() {
	}

	public DataRoad(TPSElement e) {
		kind = e.getName().substring("road-".length());
		priority = e.hasAttr("priority") ? (int) tpsuint.get(e, "priority") : 0;
		label = e.hasAttr("label") ? tpsstr.get(e, "label") : null;
		polyline = e.hasAttr("polyline") ? new DataPolyLine(e.getAttr("polyline")) : new DataPolyLine();
	}

	/**
	 * Compares two roads by priority.
	 */
	public int compare(Object a, Object b) {
		return ((DataRoad) a).priority - ((DataRoad) b).priority;
	}

	/**
	 * Drops the label and shape once the tile is no longer needed.
	 */
	public void clear() {
		label = null;
		polyline = null;
	}
}
