package com.jalnetec.nb.data;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;

/**
 * A latitude/longitude pair in degrees, read from and written as a "point" element with the
 * double attributes lat and lon.
 */
public class DataPoint {

	public double latitude;

	public double longitude;

	/**
	 * A point at 0, 0.
	 */
	public DataPoint() {
	}

	public DataPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Reads a "point" element; both attributes must be present.
	 */
	public DataPoint(TPSElement e) {
		latitude = tpsdouble.get(e, "lat");
		longitude = tpsdouble.get(e, "lon");
	}

	public MutableTPSElement toTPS() {
		MutableTPSElement e = new MutableTPSElement("point");
		tpsdouble.set(e, "lat", latitude);
		tpsdouble.set(e, "lon", longitude);
		return e;
	}
}
