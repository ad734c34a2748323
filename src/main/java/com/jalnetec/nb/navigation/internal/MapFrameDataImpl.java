package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.ProjectionParameters;
import com.jalnetec.nb.navigation.MapFrameData;

import java.util.Vector;

/**
 * One enhanced-content frame: the local paths of its tile files, their boxes, the route splines
 * inside the region and the coordinate transform of the data set.
 */
public class MapFrameDataImpl implements MapFrameData {

	private String[] paths;
	private Box[] tiles;
	private Vector splines;
	private ProjectionParameters coordinateTransform;
	private byte contentType;

	/**
	 * @param contentType 0 junction object (MJO), 1 city model (ECM)
	 */
	public MapFrameDataImpl(String[] paths, Box[] tiles, Vector splines,
			ProjectionParameters coordinateTransform, byte contentType) {
		this.paths = paths;
		this.tiles = tiles;
		this.splines = splines;
		this.coordinateTransform = coordinateTransform;
		this.contentType = contentType;
	}
}
