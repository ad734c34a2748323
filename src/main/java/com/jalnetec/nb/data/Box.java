package com.jalnetec.nb.data;

/**
 * A latitude/longitude bounding box given by two opposite corners, e.g. an enhanced-content
 * city or tile; a tile box also carries the tile's name.
 */
public class Box {

	private GPSPoint point1;

	private GPSPoint point2;

	private String name;

	public Box(GPSPoint point1, GPSPoint point2) {
		this.point1 = point1;
		this.point2 = point2;
	}

	public GPSPoint getPoint1() {
		return point1;
	}

	public GPSPoint getPoint2() {
		return point2;
	}

	/**
	 * @return the name of the tile this box bounds, or null
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getMinimumLatitude() {
		return Math.min(point1.getLatitude(), point2.getLatitude());
	}

	public double getMaximumLatitude() {
		return Math.max(point1.getLatitude(), point2.getLatitude());
	}

	public double getMinimumLongitude() {
		return Math.min(point1.getLongitude(), point2.getLongitude());
	}

	public double getMaximumLongitude() {
		return Math.max(point1.getLongitude(), point2.getLongitude());
	}
}
