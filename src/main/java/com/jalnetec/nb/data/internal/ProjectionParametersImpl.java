/*
 * Holds one set of projection parameters that cannot change after construction, since there are no
 * setters. The element-reading constructor reads each attribute and passes it to the value
 * constructor, which only stores it. The getters return the stored values unchanged.
 */
package com.jalnetec.nb.data.internal;

import com.jalnetec.nb.data.ProjectionParameters;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * Projection parameters read from a "projection-parameters" element or restored from the
 * metadata store.
 */
public class ProjectionParametersImpl implements ProjectionParameters {

	private String projection;

	private String datum;

	private double originLat;

	private double originLon;

	private double scaleFactor;

	private double falseEasting;

	private double falseNorthing;

	private double zOffset;

	/**
	 * Reads the attributes datum, origin-latitude, origin-longitude, scale-factor, false-easting,
	 * false-northing and z-offset; all of them must be present except datum ("" when absent).
	 */
	public ProjectionParametersImpl(String projection, TPSElement e) {
		// Delegates to the value constructor. The datum is read last and passed as the final
		// argument, after z-offset, so the argument order here must follow that constructor's
		// parameter list, not the field order.
		this(projection, tpsdouble.get(e, "origin-latitude"), tpsdouble.get(e, "origin-longitude"), tpsdouble
				.get(e, "scale-factor"), tpsdouble.get(e, "false-easting"), tpsdouble.get(e, "false-northing"),
				tpsdouble.get(e, "z-offset"), tpsstr.getsafe(e, "datum"));
	}

	/**
	 * Stores the values as given, with no range checks. The projection name is never read from the
	 * element, so every caller supplies it separately.
	 */
	public ProjectionParametersImpl(String projection, double originLat, double originLon, double scaleFactor,
			double falseEasting, double falseNorthing, double zOffset, String datum) {
		this.projection = projection;
		this.originLat = originLat;
		this.originLon = originLon;
		this.scaleFactor = scaleFactor;
		this.falseEasting = falseEasting;
		this.falseNorthing = falseNorthing;
		this.zOffset = zOffset;
		this.datum = datum;
	}

	public String getProjection() {
		return projection;
	}

	public String getDatum() {
		return datum;
	}

	public double getOriginLat() {
		return originLat;
	}

	public double getOriginLon() {
		return originLon;
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	public double getFalseEasting() {
		return falseEasting;
	}

	public double getFalseNorthing() {
		return falseNorthing;
	}

	public double getZOffset() {
		return zOffset;
	}
}
