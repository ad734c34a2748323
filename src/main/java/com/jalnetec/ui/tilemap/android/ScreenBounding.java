package com.jalnetec.ui.tilemap.android;

/**
 * A latitude/longitude box in microdegrees (degrees times 1E6), such as the area a map view or a
 * map tile shows.
 */
public class ScreenBounding {

	public final int latNorthE6;
	public final int lonEastE6;
	public final int latSouthE6;
	public final int lonWestE6;

	/**
	 * @param north north edge in degrees
	 * @param east east edge in degrees
	 * @param south south edge in degrees
	 * @param west west edge in degrees
	 */
	public ScreenBounding(double north, double east, double south, double west) {
		this.latNorthE6 = (int) (north * 1E6);
		this.lonEastE6 = (int) (east * 1E6);
		this.latSouthE6 = (int) (south * 1E6);
		this.lonWestE6 = (int) (west * 1E6);
	}

	/**
	 * Where a point lies in the box, as fractions {y, x}: {0, 0} is the north-west corner and
	 * {1, 1} the south-east one. Both axes are interpolated linearly.
	 */
	public float[] getRelativePositionOfGeoPointInBoundingBoxWithLinearInterpolation(int latE6, int lonE6,
			float[] reuse) {
		final float[] out = (reuse != null) ? reuse : new float[2];
		out[TileMapConstant.MAPTILE_LATITUDE_INDEX] = ((float) (latNorthE6 - latE6)) / (latNorthE6 - latSouthE6);
		out[TileMapConstant.MAPTILE_LONGITUDE_INDEX] = 1 - ((float) (lonEastE6 - lonE6)) / (lonEastE6 - lonWestE6);
		return out;
	}

	/**
	 * As the linear version, but the latitude fraction follows the Mercator projection (inverse
	 * Gudermannian), which is exact across large boxes.
	 */
	public float[] getRelativePositionOfGeoPointInBoundingBoxWithExactGudermannInterpolation(int latE6, int lonE6,
			float[] reuse) {
		final float[] out = (reuse != null) ? reuse : new float[2];
		final double gudNorth = gudermannInverse(latNorthE6 / 1E6);
		final double gudSouth = gudermannInverse(latSouthE6 / 1E6);
		final double gud = gudermannInverse(latE6 / 1E6);
		out[TileMapConstant.MAPTILE_LATITUDE_INDEX] = (float) ((gudNorth - gud) / (gudNorth - gudSouth));
		out[TileMapConstant.MAPTILE_LONGITUDE_INDEX] = 1 - ((float) (lonEastE6 - lonE6)) / (lonEastE6 - lonWestE6);
		return out;
	}

	private static double gudermannInverse(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
