package com.jalnetec.tps.attrio;

import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.util.internal.CoreTPSUtil;

import java.util.Vector;

/**
 * Vectors of positions written as a run of child elements.
 */
public class tpsvec {

	/**
	 * Attaches one "gps" element (CoreTPSUtil.buildTPS) per GPSPosition in fixes, in order.
	 */
	public static void setPositionVector(MutableTPSElement holder, Vector fixes) {
		for (int i = 0; i < fixes.size(); i++) {
			holder.attach(CoreTPSUtil.buildTPS((GPSPosition) fixes.elementAt(i)));
		}
	}
}
