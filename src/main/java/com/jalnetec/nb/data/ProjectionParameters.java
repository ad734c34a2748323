package com.jalnetec.nb.data;

/**
 * The map projection that enhanced content (city models) is drawn in: projection name, datum,
 * origin, scale factor, false easting/northing and height offset.
 */
public interface ProjectionParameters {

	/** @return the projection name, e.g. "transverse-mercator" */
	public String getProjection();

	/** @return the datum name, e.g. "WGS84" */
	public String getDatum();

	public double getOriginLat();

	public double getOriginLon();

	public double getScaleFactor();

	public double getFalseEasting();

	public double getFalseNorthing();

	public double getZOffset();
}
