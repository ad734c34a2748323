package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.ProjectionParameters;
import com.jalnetec.nb.internal.data.Point;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Vector;

/**
 * A stretch of the route covered by enhanced content, read from an "extended-content-region"
 * element of the route reply: type "junction" (MJO, 0) or "city" (ECM, 1), the data set, and
 * where it starts and ends as maneuver index plus offset into that maneuver.
 */
public class ContentRegionImpl {

	private String id;
	private String dataSetID;
	private String version;
	private byte contentType;
	private int startManIndex;
	private int endManIndex;
	private double startManOffset;
	private double endManOffset;
	private RouteInformationImpl routeInfo;
	private boolean readyToShow;
	private long showTimestamp;
	private ProjectionParameters coordinateTransform;
	private Vector splines;

	public ContentRegionImpl(TPSElement region, RouteInformationImpl routeInfo) {
		this.routeInfo = routeInfo;
		id = tpsstr.getsafe(region, "id");
		dataSetID = tpsstr.getsafe(region, "dataset-id");
		version = tpsstr.getsafe(region, "version");
		contentType = "city".equals(tpsstr.getsafe(region, "type")) ? (byte) 1 : (byte) 0;
		startManIndex = (int) tpsuint.get(region, "start-maneuver");
		startManOffset = tpsdouble.get(region, "start-offset");
		endManIndex = (int) tpsuint.get(region, "end-maneuver");
		endManOffset = tpsdouble.get(region, "end-offset");
	}

	public String getId() {
		return id;
	}

	public String getDataSetID() {
		return dataSetID;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return 0 junction object (MJO), 1 city model (ECM)
	 */
	public byte getContentType() {
		return contentType;
	}

	public int getStartManIndex() {
		return startManIndex;
	}

	public int getEndManIndex() {
		return endManIndex;
	}

	public double getStartManOffset() {
		return startManOffset;
	}

	public double getEndManOffset() {
		return endManOffset;
	}

	/**
	 * @return the trip distance where the region starts
	 */
	public double getDistanceFromStartOfTrip() {
		NavManeuver man = routeInfo.getManeuver(startManIndex);
		return man == null ? 0.0 : man.getDistanceFromStartOfTrip() + startManOffset;
	}

	/**
	 * @return the trip distance where the region ends
	 */
	public double getEndofRegion() {
		NavManeuver man = routeInfo.getManeuver(endManIndex);
		return man == null ? 0.0 : man.getDistanceFromStartOfTrip() + endManOffset;
	}

	/**
	 * @return the turn point of the region's last maneuver
	 */
	public DataPoint getEndPoint() {
		NavManeuver man = routeInfo.getManeuver(endManIndex);
		return man == null ? null : man.getPoint();
	}

	public boolean isReadyToShow() {
		return readyToShow;
	}

	public void setReadyToShow(boolean readyToShow) {
		this.readyToShow = readyToShow;
	}

	public long getShowTimestamp() {
		return showTimestamp;
	}

	public void setShowTimestamp(long showTimestamp) {
		this.showTimestamp = showTimestamp;
	}

	/**
	 * Keeps the data set's projection as the region's coordinate transform.
	 */
	public void updateProjectionParameters(ProjectionParameters params) {
		coordinateTransform = params;
	}

	public ProjectionParameters getCoordinateTransform() {
		return coordinateTransform;
	}

	/**
	 * @return the route points (Point) of the maneuvers the region spans, built on first use
	 */
	public Vector getSplines() {
		if (splines == null) {
			splines = new Vector();
			for (int i = startManIndex; i <= endManIndex; i++) {
				NavManeuver man = routeInfo.getManeuver(i);
				if (man == null || man.getDataPolyLine() == null)
					continue;
				DataPolyLine line = man.getDataPolyLine();
				for (int j = 0, n = line.getNumSegments(); j < n; j++)
					splines.addElement(new Point(line.getLat(j), line.getLon(j)));
			}
		}
		return splines;
	}

	public String toString() {
		return "region " + id + " type=" + contentType + " dataset=" + dataSetID + " v" + version
				+ " maneuvers " + startManIndex + "+" + startManOffset + " to " + endManIndex + "+"
				+ endManOffset;
	}
}
