/*
 * Builds a map tile from a parsed element: its tile coordinates, its child roads and areas, and a
 * slot for drawing data. Roads are kept sorted, and clear() releases every road and area before
 * dropping both lists.
 */
package com.jalnetec.nb.data;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.HeapSort;

import java.util.Enumeration;
import java.util.Vector;

public class DataVectorTile {
	/*=======================================================================
	* VARIABLES 
	*=======================================================================*/

	public int tx, ty, tz;
	public Vector roads;
	public Vector areas;
	public int flags;
	public long time;
	public Object drawingData;
	public boolean outlines;
	/*=======================================================================
	* METHODS 
	*=======================================================================*/

	public DataVectorTile(TPSElement root) {
		// Each coordinate is read as an unsigned value and narrowed to int.
		this.tx = (int)tpsuint.get(root, "tx");
		this.ty = (int)tpsuint.get(root, "ty");
		this.tz = (int)tpsuint.get(root, "tz");
		Enumeration enumeration = root.enumChildren();
		
        this.roads = new Vector();
        this.areas = new Vector();

		while (enumeration.hasMoreElements()) {
			TPSElement road = (TPSElement)enumeration.nextElement();
			String name = road.getName();
		    // Children are routed by name prefix only: "road-..." becomes a DataRoad, "area-..."
		    // becomes a DataArea, and any other child is skipped.
		    if (name.startsWith("road-")) {
		        this.roads.addElement(new DataRoad(road));
	        } else if (name.startsWith("area-")) {
	            this.areas.addElement(new DataArea(road));
	        }
		}
		// Only roads are sorted, with a fresh DataRoad passed as the ordering object; areas keep
		// document order.
		HeapSort.sort(this.roads, new DataRoad());
		
		this.flags = 0;
	}

	public void clear() {
        int sz = this.roads.size();
        for (int n = 0; n < sz; n++) {
        	((DataRoad)this.roads.elementAt(n)).clear();
        }
		// Both lists are null after clear(), so it must run only once and nothing may read roads
		// or areas afterwards.
		this.roads = null;
        sz = this.areas.size();
        for (int n = 0; n < sz; n++) {
        	((DataArea)this.areas.elementAt(n)).clear();
        }
		this.areas = null;
	}
	
	public String toString() {
		// For example, tx 5, ty 12 and tz 4 give "5,12,4".
		return this.tx + "," + this.ty + "," + this.tz; 
	}
}
