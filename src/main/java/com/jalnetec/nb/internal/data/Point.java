package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsdouble;

/**
 * A latitude/longitude pair in degrees used inside the SDK (route outlines, view frustum, the
 * centre of a logged search), written as a "point" element with the double attributes lat and
 * lon.
 */
public class Point {

	public double lat;

	public double lon;

	public Point(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public MutableTPSElement toTPS() {
		MutableTPSElement e = new MutableTPSElement("point");
		tpsdouble.set(e, "lat", lat);
		tpsdouble.set(e, "lon", lon);
		return e;
	}
}
