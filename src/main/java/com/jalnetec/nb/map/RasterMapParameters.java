package com.jalnetec.nb.map;

import java.util.Vector;

/**
 * Mutable request settings. Defaults: address wanted, POI and traffic off, PNG format, scheme
 * strings as initialised below, NO_SCALE, maneuver -1 and DPI 0.
 */
public class RasterMapParameters {

	/** Specifies that no scale information is requested */
	public static final String NO_SCALE = "none";

	/** Specifies that the scale should be in imperial */
	public static final String IMPERIAL_SCALE = "imperial";

	/** Specifies that the scale should be in metric */
	public static final String METRIC_SCALE = "metric";

	/** Specifies that the scale should be in both imperial and metric */
	public static final String BOTH_SCALE = "both";

	/**
	 * Specifies that the returned image should be in the PNG image file format
	 */
	public static final byte FORMAT_PNG = 0;

	/**
	 * Specifies that the returned image should be in the Graphics Interchange
	 * Format
	 */
	public static final byte FORMAT_GIF = 1;

	/**
	 * Specifies that the returned image should be in the BMP image file format
	 */
	public static final byte FORMAT_BMP = 2;

	/**
	 * Specifies that the returned image should be in the Zipped BMP image file
	 * format
	 */
	public static final byte FORMAT_BMP_DEFLATE = 3;

	private int imageWidth;

	private int imageHeight;

	/**
	 * Package-private, so classes in this package may read and write scale, rotation and dpi
	 * directly, bypassing the accessors.
	 */
	float scale;

	float rotation;

	int dpi;

	private boolean wantAddress = true;

	private boolean wantPOI;

	private boolean wantTraffic;

	/**
	 * Stored without checking, so values outside the FORMAT_ constants are kept as given.
	 */
	private byte mapFormat = FORMAT_PNG;

	private String mapScheme = "rmc";

	private String poiScheme = "vzw-premium";

	/**
	 * getRouteIds() returns this Vector itself, so changes made through it alter these parameters.
	 * setRouteIds() replaces it with the caller's Vector, null included.
	 */
	private Vector routeIds = new Vector();

	private String scaleType = NO_SCALE;

	/**
	 * -1 means no maneuver number has been set.
	 */
	private int maneuverNumber = -1;

	private double longitude;

	private double latitude;

	/** Creates an instance with basic attributes specified. */
	public RasterMapParameters(double latitude, double longitude, int width,
			int height, float scale, float rotation) {
		init(latitude, longitude, width, height, scale, rotation);
	}

	/**
	 * No range checks. Note that latitude comes before longitude and width before height.
	 */
	private void init(double latitude, double longitude, int width, int height,
			float scale, float rotation) {
		this.latitude = latitude;
		this.longitude = longitude;
		imageWidth = width;
		imageHeight = height;
		this.scale = scale;
		this.rotation = rotation;
	}

	/**
	 * Adds the specified <i>routeGuideID</i>. Adding one or more route ids
	 * will get the map image with the associated route.
	 * 
	 * @param routeGuideID
	 *            A byte array specifying the value of the route guide ID.
	 */
	public void addRouteId(byte[] routeGuideID) {
		// The array is kept by reference and duplicates are not filtered out.
		routeIds.addElement(routeGuideID);
	}

	/** Returns the DPI value as set by setDPI() or 0 if not set. */
	public int getDPI() {
		return dpi;
	}

	/**
	 * Returns the image format as set by
	 * {@link RasterMapParameters#setFormat(byte)}
	 * 
	 * @return The image format
	 */
	public byte getFormat() {
		return mapFormat;
	}

	/** Returns the height of the requested image. */
	public int getImageHeight() {
		return imageHeight;
	}

	/** Returns the image width of the requested image. */
	public int getImageWidth() {
		return imageWidth;
	}

	/** Returns the latitude. */
	public double getLatitude() {
		return latitude;
	}

	/** Returns the longitude. */
	public double getLongitude() {
		return longitude;
	}

	/** Returns the maneuver number as set by setManeuverNumber(). */
	public int getManeuverNumber() {
		return maneuverNumber;
	}

	/** Returns the map scheme as set by setMapScheme(). */
	public String getMapScheme() {
		return mapScheme;
	}

	/** Returns the POI scheme as set by setPoiScheme(). */
	public String getPoiScheme() {
		return poiScheme;
	}

	/** Returns the rotation. */
	public float getRotation() {
		return rotation;
	}

	/** Returns the list of route ids set by addRouteId() */
	public Vector getRouteIds() {
		return routeIds;
	}

	/**
	 * Returns the zoom scale.
	 */
	public float getScale() {
		return scale;
	}

	/**
	 * Returns the value set in setScaleType(); otherwise returns NO_SCALE by
	 * default.
	 */
	public String getScaleType() {
		return scaleType;
	}

	/**
	 * Sets the DPI (dots per inch) in the requested raster map.
	 * 
	 * @param dpi
	 *            The dots per inch (DPI) of the requested image.
	 */
	public void setDPI(int dpi) {
		this.dpi = dpi;
	}

	/**
	 * Sets the format of the map image returned by the operation
	 * 
	 * @param format
	 *            One of {@link #FORMAT_PNG}, {@link #FORMAT_GIF},
	 *            {@link #FORMAT_BMP} or {@link #FORMAT_BMP_DEFLATE}.
	 */
	public void setFormat(byte format) {
		this.mapFormat = format;
	}

	/** Sets the height and width of the requested image. */
	
	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	public void setManeuverNumber(int sequenceNumber) {
		this.maneuverNumber = sequenceNumber;
	}

	public void setMapScheme(String mapScheme) {
		this.mapScheme = mapScheme;
	}

	public void setPoiScheme(String poiScheme) {
		this.poiScheme = poiScheme;
	}

	public void setRouteIds(Vector routeGuideIds) {
		this.routeIds = routeGuideIds;
	}

	/**
	 * Sets the scale type.
	 * <p/>
	 * The default is {@link #NO_SCALE}.
	 * 
	 * @see #NO_SCALE
	 * @see #IMPERIAL_SCALE
	 * @see #METRIC_SCALE
	 * @see #BOTH_SCALE
	 */
	public void setScaleType(String scaleType) {
		// Any string is accepted, not only the four scale constants.
		this.scaleType = scaleType;
	}

	public void setWantAddress(boolean wantAddress) {
		this.wantAddress = wantAddress;
	}

	public void setWantPOI(boolean wantPOI) {
		this.wantPOI = wantPOI;
	}

	public void setWantTraffic(boolean wantTraffic) {
		this.wantTraffic = wantTraffic;
	}

	public boolean wantAddress() {
		return wantAddress;
	}

	public boolean wantPOI() {
		return wantPOI;
	}

	public boolean wantTraffic() {
		return wantTraffic;
	}
}
