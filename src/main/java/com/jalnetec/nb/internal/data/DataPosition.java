/*
 * Writes a Position as a position element whose variant attribute names the kind of child that
 * holds the coordinates.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.pal.gps.Point;
import com.jalnetec.pal.gps.Position;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.internal.CoreTPSUtil;

public class DataPosition {
	public static MutableTPSElement buildTPS(Position pos) {
		MutableTPSElement e = new MutableTPSElement("position");

		// Type 1 is cast to Point and written as lat and lon doubles, type 2 to GPSPosition built
		// by CoreTPSUtil; any other type gives an empty position with no variant.
		switch (pos.getPositionType()) {
		case 1:
			Point p = (Point) pos;
			tpsstr.set(e, "variant", "point");
			MutableTPSElement mtpse = new MutableTPSElement("point");
			e.attach(mtpse);
			tpsdouble.set(mtpse, "lat", p.getLatitude());
			tpsdouble.set(mtpse, "lon", p.getLongitude());
			break;
		case 2:
			GPSPosition gpsPos = (GPSPosition) pos;
			tpsstr.set(e, "variant", "gps");
			e.attach(CoreTPSUtil.buildTPS(gpsPos));
			break;
		default:
			break;
		}
		return e;
	}
}
