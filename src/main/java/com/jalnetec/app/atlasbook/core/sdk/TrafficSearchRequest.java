package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.pal.gps.Point;

/**
 * Asks for the traffic incidents in a map box around a centre for a map mode.
 */
public class TrafficSearchRequest implements ISdkRequest {
	private Point center;
	private Point[] boundary;
	private int mapMode;

	public TrafficSearchRequest(Point center, Point topLeft, Point bottomRight, int mapMode) {
		this.center = center;
		this.boundary = new Point[] { topLeft, bottomRight };
		this.mapMode = mapMode;
	}

	public int getType() {
		return 0;
	}

	public Point getCenterPoint() {
		return center;
	}

	public Point[] getBoundary() {
		return boundary;
	}

	public int getMapMode() {
		return mapMode;
	}
}
