/*
 * Decides whether map tiles or lat/lon boxes lie inside a camera view frustum, and derives a
 * heading toward a maneuver's turn point. Callers set camera parameters, then call setupTransRc,
 * then setup2dTransctx or setup3dTransctx, then setupCtxAfter; each step reads TransCtx fields the
 * previous one filled. tile_visible pushes four corners through mercator_to_3d into static vertex
 * buffers and tests them against six frustum planes. The context and buffers are static, so every
 * instance shares them and one pass must finish before another starts.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.navigation.CameraProjectionParameters;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.util.MathUtil;
import com.jalnetec.util.MathVector;
import com.jalnetec.util.Spatial;

/**
 * Subclasses supply process; get_simple_turnmap_heading reads trip, so trip must be set before
 * that call.
 */
public abstract class CameraProjectionProcessor {

	/**
	 * A clip mask combines one axis bit with MIN or MAX; ortho_clip tests only the MIN bit, so any
	 * mask without it acts as an upper bound.
	 */
	protected static final int ORTHO_CLIP_X = 1;
	protected static final int ORTHO_CLIP_Y = 2;
	protected static final int ORTHO_CLIP_Z = 4;
	protected static final int ORTHO_CLIP_MIN =  8;
	protected static final int ORTHO_CLIP_MAX = 16;
	/**
	 * Capacity of each static vertex buffer; ptristripSize and ptristripOutSize must stay below
	 * it.
	 */
	private static final int MAX_TRISTRIP_LENGTH = 500;
	public abstract void process( Trip t, NavContext context );

	/**
	 * Tangents of the frustum side planes, filled by setupCtxAfter; the xz pair comes from the
	 * camera's half horizontal FOV, the yz pair from half of ctx.vfov.
	 */
	private static double ptandata_xz;
	private static double ntandata_xz;
	private static double ptandata_yz;
	private static double ntandata_yz;

	protected Trip trip;
	protected CameraProjectionParameters cameraParams;
	/**
	 * The plain buffers receive vertices from mercator_to_3d; the Out buffers receive results from
	 * sutherland_hodgman_polygon_clip and ortho_intersect.
	 */
	protected static double[] xPtristrip = new double[MAX_TRISTRIP_LENGTH];
	protected static double[] yPtristrip = new double[MAX_TRISTRIP_LENGTH];
	protected static double[] zPtristrip = new double[MAX_TRISTRIP_LENGTH];
	protected static double[] xPtristripOut = new double[MAX_TRISTRIP_LENGTH];
	protected static double[] yPtristripOut = new double[MAX_TRISTRIP_LENGTH];
	protected static double[] zPtristripOut = new double[MAX_TRISTRIP_LENGTH];

	/**
	 * Origin subtracted from every Mercator point in mercator_to_3d, so projected points are
	 * relative to it.
	 */
	protected double m_mappos_x;
	protected double m_mappos_y;

	protected static int ptristripSize;
	protected static int ptristripOutSize;
	protected double[] x = {0.0,0.0,0.0,0.0};
	protected double[] y = {0.0,0.0,0.0,0.0};

	/**
	 * One-element out-parameters reused by polyline.get and Spatial calls.
	 */
	private static final double[] length12 = new double[1];
	private static final double[] heading12 = new double[1];
	private static final double[] lat1 = new double[1];
	private static final double[] lon1 = new double[1];
	private static double[] mercPtX = new double[1];
	private static double[] mercPtY = new double[1];

	protected static TransCtx ctx = new TransCtx();

	/**
	 * Appends one vertex: shifts the Mercator point to the origin, scales by ctx.cosLatRadius,
	 * adds the heading-rotated hDist offset, places it ctx.height below the camera, then rotates
	 * about the vertical by heading and tilts about X.
	 */
	private final void mercator_to_3d(double X, double Y) {
		double mx = X - m_mappos_x;
		double my = Y - m_mappos_y;
		double x = ctx.rysd + mx * ctx.cosLatRadius;
		double z = -ctx.height;
		double y = ctx.rycd + my * ctx.cosLatRadius;
		// yn is y after the heading rotation; x is rotated alongside when stored, and yn with the
		// fixed depth z is then tilted into camera y and z.
		double yn = ctx.rotYcos * y + ctx.rotYsin * x;
		xPtristrip[ptristripSize] = x * ctx.rotYcos - y * ctx.rotYsin;
		yPtristrip[ptristripSize] = ctx.rotXsin * yn + ctx.rotXcos * z;
		zPtristrip[ptristripSize] = ctx.rotXcos * yn - z * ctx.rotXsin;
		ptristripSize++;
	}

	/**
	 * Finds the point turnPointOffset back along the maneuver polyline and returns the heading
	 * from it to the destination or maneuver point; a non-positive offset returns 0.
	 */
	protected final double get_simple_turnmap_heading(NavManeuver maneuver, double turnPointOffset) {
		if (turnPointOffset <= 0) return 0;

		double distRemaining = turnPointOffset;
		DataPolyLine polyline = maneuver.getDataPolyLine();

		// Walks backward from the second-to-last segment, so the offset is measured from the
		// maneuver's end.
		int seg = polyline.getNumSegments() - 2;
		double[] lat = new double[1];
		double[] lon = new double[1];
		double turnPointLat = 0;
		double turnPointLon = 0;

		// With fewer than three segments the loop never runs and lat/lon come from point 0.
		if (seg <= 0)
			polyline.get(0, lat, lon, length12, heading12);

		double xprev = 0;
		double yprev = 0;

		while (seg > 0 && distRemaining > 0) {
			polyline.get(seg, lat1, lon1, length12, heading12);
			lat[0] = lat1[0];
			lon[0] = lon1[0];
			--seg;

			Spatial.mercatorForward(lat1[0], lon1[0], mercPtX, mercPtY);
			// The whole segment fits inside the remaining offset, so it is consumed and this point
			// becomes the previous one.
			if(distRemaining > length12[0]) {
				distRemaining -= length12[0];
				xprev = mercPtX[0];
				yprev = mercPtY[0];
				continue;
			}
			// Skipping zero-length segments avoids dividing by zero below.
			if (length12[0] == 0) {
				continue;
			}

			// compute lat/lng
			MathVector startPoint = new MathVector();
			MathVector endPoint = new MathVector();
			MathVector dir = new MathVector();

			startPoint.set(xprev, yprev, 0);
			endPoint.set(mercPtX[0], mercPtY[0], 0);

			MathVector.subtract(dir, endPoint, startPoint);
			// Scales the direction to the fraction distRemaining/length; for example 30 left on a
			// 120-long segment gives a quarter of the segment vector.
			MathVector.normalize(dir, dir, MathVector.magnitude(dir) * distRemaining / length12[0]);
			MathVector.add(endPoint, endPoint, dir);

			turnPointLat = endPoint.x;
			turnPointLon = endPoint.y;

			// endPoint holds Mercator x/y despite the variable names; this converts it back to
			// lat/lon.
			Spatial.mercatorReverse(turnPointLat, turnPointLon, lat, lon);

			break;
		}

		// Computing heading
		Place destination = trip.getRouteParameters().getDestination();
		int maneuverType = NavUtil.getManeuverType(maneuver.getCommand());
		// type 2 is the destination maneuver
		if (maneuverType == ITrip.MANEUVER_TYPE_DEST) {
			Spatial.losDistance(lat[0], lon[0],
					destination.getLocation().getLatitude(), destination.getLocation().getLongitude(),
					heading12);
		} else {
			Spatial.losDistance(lat[0], lon[0],
					maneuver.getPoint().latitude, maneuver.getPoint().longitude,
					heading12);
		}
		// On -999 the heading falls back to the stored heading of the last segment visited, capped
		// at the segment the walk started from.
		if (heading12[0] == -999) {
			polyline.get(Math.min(seg + 1, polyline.getNumSegments() - 2), null, null, null, heading12);
		}
		return (heading12[0]);
	}

	/**
	 * True when vertex i is on the kept side of the plane at cop: coordinate >= cop with MIN, <=
	 * cop otherwise; a mask with no axis bit is never kept.
	 */
	protected final boolean ortho_clip(int i, int axis, double cop) {
		if((axis & ORTHO_CLIP_X) != 0)
			return (axis & ORTHO_CLIP_MIN) != 0 ? xPtristrip[i] >= cop : xPtristrip[i] <= cop;
		else if((axis & ORTHO_CLIP_Y) != 0)
			return (axis & ORTHO_CLIP_MIN) != 0 ? yPtristrip[i] >= cop : yPtristrip[i] <= cop;
		else if((axis & ORTHO_CLIP_Z) != 0)
			return (axis & ORTHO_CLIP_MIN) != 0 ? zPtristrip[i] >= cop : zPtristrip[i] <= cop;
		else
			return false;
	}

	/**
	 * Appends where edge i1 to i2 crosses the plane; for x1=0, x2=10, cop=4, t=0.4 gives x=4. A
	 * zero delta gives t=0, emitting i1 itself.
	 */
	protected void ortho_intersect(int i1, int i2, int axis, double cop) {
		double t = 0.0;

		double x = xPtristrip[i2] - xPtristrip[i1];
		double y = yPtristrip[i2] - yPtristrip[i1];
		double z = zPtristrip[i2] - zPtristrip[i1];

		if((axis & ORTHO_CLIP_X) != 0)
			t = x == 0.0 ? 0.0 : (cop - xPtristrip[i1]) / x;
		else if((axis & ORTHO_CLIP_Y) != 0)
			t = y == 0.0 ? 0.0 : (cop - yPtristrip[i1]) / y;
		else if((axis & ORTHO_CLIP_Z) != 0)
			t = z == 0.0 ? 0.0 : (cop - zPtristrip[i1]) / z;

		xPtristripOut[ptristripOutSize] = xPtristrip[i1] + x * t;
		yPtristripOut[ptristripOutSize] = yPtristrip[i1] + y * t;
		zPtristripOut[ptristripOutSize++] = zPtristrip[i1] + z * t;
	}


	/**
	 * Returns 1 if any of the first count vertices lies on the kept side of the plane x =
	 * z*max_tangent; it only tests, the buffer is unchanged.
	 */
	private final int sutherland_hodgman_polygon_xz_clip(int count, boolean maxClip, double max_tangent) {
		int i;

		for(i = 0; i < count; i++) {
			if(maxClip ? xPtristrip[i] > zPtristrip[i] * max_tangent : xPtristrip[i] < zPtristrip[i] * max_tangent)
				return 1;
		}

		return 0;
	}

	private final int sutherland_hodgman_polygon_yz_clip(int count, boolean maxClip, double max_tangent) {
		int i;

		for(i = 0; i < count; i++) {
			if(maxClip ? yPtristrip[i] > zPtristrip[i] * max_tangent : yPtristrip[i] < zPtristrip[i] * max_tangent)
				return 1;
		}

		return 0;
	}

	/**
	 * count is an exclusive end index, not a length.
	 */
	private final int sutherland_hodgman_polygon_z_clip(int start, int count, boolean maxClip, double max_tangent) {
		int i;

		for(i = start; i < count; i++) {
			if(maxClip ? zPtristrip[i] >= max_tangent : zPtristrip[i] <= max_tangent)
				return 1;
		}

		return 0;
	}

	public void setCameraProjectionParameters(CameraProjectionParameters cameraParamerters) {
		this.cameraParams = cameraParamerters;
	}

	/**
	 * Top-down camera: xRotate -90 looks straight down. The two hDist lines give
	 * height*tan(vfov/2)/3; height 1000 and vfov 60 give about 192.5.
	 */
	protected final void setup2dTransctx(double heading) {
		ctx.height = cameraParams.getCameraHeight();
		ctx.xRotate = -90.0;
		ctx.yRotate = -heading;
		ctx.hDist = -ctx.height * Math.tan(Math.toRadians(ctx.vfov/2.0));
		ctx.hDist = -ctx.hDist/3.0;
	}

	/**
	 * mindist must be at least the camera height or distGnd is NaN. Example: height 100, mindist
	 * 200 gives rotDown 30 degrees; with vfov 60, theta is 40 degrees, hDist about 83.9, xRotate
	 * -60.
	 */
	protected final void setup3dTransctx(double heading, double mindist) {
		ctx.height = cameraParams.getCameraHeight();
		double distGnd = Math.sqrt(mindist * mindist - ctx.height * ctx.height);
		double rotDown = MathUtil.atan(ctx.height / distGnd);
		double theta = Math.PI / 2.0 - rotDown - Math.toRadians(ctx.vfov);
		theta += Math.toRadians(2 * ctx.vfov / 3.0);
		ctx.hDist = Math.tan(theta) * ctx.height;
		ctx.xRotate = -(Math.toDegrees(rotDown) + ctx.vfov / 2);
		ctx.yRotate = -heading;
	}

	/**
	 * Caches sines, cosines and tangents that mercator_to_3d and tile_visible read; it must follow
	 * the setup of the rotations, hDist and vfov.
	 */
	public void setupCtxAfter() {
		ctx.rotXsin = Math.sin( Math.toRadians(-ctx.xRotate) );
		ctx.rotXcos = Math.cos( Math.toRadians(-ctx.xRotate) );
		ctx.rotYsin = Math.sin( Math.toRadians(-ctx.yRotate) );
		ctx.rotYcos = Math.cos( Math.toRadians(-ctx.yRotate) );
		ctx.rysd = ctx.rotYsin * ctx.hDist;
		ctx.rycd = ctx.rotYcos * ctx.hDist;
		ptandata_xz = cameraParams.getTanhhfov();
		ntandata_xz = -ptandata_xz;
		ptandata_yz = Math.tan(Math.toRadians(ctx.vfov/2.0));
		ntandata_yz = -ptandata_yz;
		ctx.rotXsinHeight = ctx.rotXsin * ctx.height;
		ctx.rotXcosHeight = ctx.rotXcos * ctx.height;
	}

	/**
	 * Must run before setup2dTransctx or setup3dTransctx, which read ctx.vfov. vfov =
	 * 2*atan(ar*tanhhfov); ar 0.75 with tanhhfov 1 gives about 73.7 degrees.
	 */
	protected final void setupTransRc( double lat, double ar ) {
		ctx.aspectRatio = ar;
		ctx.cosLat = Math.cos( Math.toRadians(lat) );
		ctx.cosLatRadius = ctx.cosLat * 6.3661977236758135E06;
		ctx.vfov = Math.toDegrees( MathUtil.atan( ctx.aspectRatio * cameraParams.getTanhhfov()) * 2 );
	}

	/**
	 * One Sutherland-Hodgman pass against a single plane, writing into the Out buffers;
	 * inside-inside emits i, outside-inside emits the crossing then i, inside-outside emits only
	 * the crossing.
	 */
	protected boolean sutherland_hodgman_polygon_clip(int clipmask, double cop) {
		int i;
		int stripsize;

		i = 0;
		stripsize = ptristripSize;
		// j trails i and starts at the last vertex, so the closing edge is handled first.
		int j = stripsize - 1;
		ptristripOutSize = 0;
		while(i < stripsize) {
			if(ortho_clip(i, clipmask, cop)) {
				if(ortho_clip(j, clipmask, cop)) {
					xPtristripOut[ptristripOutSize] = xPtristrip[i];
					yPtristripOut[ptristripOutSize] = yPtristrip[i];
					zPtristripOut[ptristripOutSize++] = zPtristrip[i];
				}
				else {
					ortho_intersect(j, i, clipmask, cop);
					xPtristripOut[ptristripOutSize] = xPtristrip[i];
					yPtristripOut[ptristripOutSize] = yPtristrip[i];
					zPtristripOut[ptristripOutSize++] = zPtristrip[i];
				}
			}
			else if(ortho_clip(j, clipmask, cop))
				ortho_intersect(j, i, clipmask, cop);
			j = i++;
		}


		// Fewer than two output vertices means nothing usable survives.
		return ptristripOutSize >= 2;
	}

	/**
	 * Builds the tile's four corners in order around the square, then checks each of six frustum
	 * planes.
	 */
	protected final boolean tile_visible(int tileX, int tileY, int nZoomLevel) {
		double merc_x;
		double merc_y;

		// mercator_to_3d appends, so the count must restart at zero.
		ptristripSize =0;

		merc_x = Spatial.tileToMercatorX(tileX, 0.0, nZoomLevel);
		merc_y = Spatial.tileToMercatorY(tileY, 0.0, nZoomLevel);
		mercator_to_3d(merc_x, merc_y);
		merc_x = Spatial.tileToMercatorX(tileX, 1.0, nZoomLevel);
		merc_y = Spatial.tileToMercatorY(tileY, 0.0, nZoomLevel);
		mercator_to_3d(merc_x, merc_y);
		merc_x = Spatial.tileToMercatorX(tileX, 1.0, nZoomLevel);
		merc_y = Spatial.tileToMercatorY(tileY, 1.0, nZoomLevel);
		mercator_to_3d(merc_x, merc_y);
		merc_x = Spatial.tileToMercatorX(tileX, 0.0, nZoomLevel);
		merc_y = Spatial.tileToMercatorY(tileY, 1.0, nZoomLevel);
		mercator_to_3d(merc_x, merc_y);
		boolean zmin = sutherland_hodgman_polygon_z_clip(0, 4, true, cameraParams.getMinZClip()) > 0;
		boolean zmax = sutherland_hodgman_polygon_z_clip(0, 4, false, cameraParams.getMaxZClip()) > 0;
		boolean xzmin = sutherland_hodgman_polygon_xz_clip(4, true, ntandata_xz) > 0;
		boolean xzmax = sutherland_hodgman_polygon_xz_clip(4, false, ptandata_xz) > 0;
		boolean yzmin = sutherland_hodgman_polygon_yz_clip(4, true, ntandata_yz) > 0;
		boolean yzmax = sutherland_hodgman_polygon_yz_clip(4, false, ptandata_yz) > 0;

		// True unless all four corners fall outside one single plane; a tile straddling a frustum
		// corner can still pass.
		return zmin && zmax && xzmin && xzmax && yzmin && yzmax;
	}

	/**
	 * Same test as the tile overload, with corners taken from the box's extremes.
	 */
	protected final boolean tile_visible(Box box) {
		double min_lat;
		double max_lat;
		double min_lng;
		double max_lng;

		ptristripSize =0;

		min_lat = box.getMinimumLatitude();
		max_lat = box.getMaximumLatitude();
		min_lng = box.getMinimumLongitude();
		max_lng = box.getMaximumLongitude();

		Spatial.mercatorForward(max_lat, min_lng, mercPtX, mercPtY);
		mercator_to_3d(mercPtX[0], mercPtY[0]);

		Spatial.mercatorForward(max_lat, max_lng, mercPtX, mercPtY);
		mercator_to_3d(mercPtX[0], mercPtY[0]);
		Spatial.mercatorForward(min_lat, max_lng, mercPtX, mercPtY);
		mercator_to_3d(mercPtX[0], mercPtY[0]);
		Spatial.mercatorForward(min_lat, min_lng, mercPtX, mercPtY);
		mercator_to_3d(mercPtX[0], mercPtY[0]);
		boolean zmin = sutherland_hodgman_polygon_z_clip(0, 4, true, cameraParams.getMinZClip()) > 0;
		boolean zmax = sutherland_hodgman_polygon_z_clip(0, 4, false, cameraParams.getMaxZClip()) > 0;
		boolean xzmin = sutherland_hodgman_polygon_xz_clip(4, true, ntandata_xz) > 0;
		boolean xzmax = sutherland_hodgman_polygon_xz_clip(4, false, ptandata_xz) > 0;
		boolean yzmin = sutherland_hodgman_polygon_yz_clip(4, true, ntandata_yz) > 0;
		boolean yzmax = sutherland_hodgman_polygon_yz_clip(4, false, ptandata_yz) > 0;

		return zmin && zmax && xzmin && xzmax && yzmin && yzmax;
	}

	/**
	 * Treats its two arguments as Mercator coordinates, converts them back with mercatorReverse
	 * and logs the resulting position.
	 */
	protected static void qalog_prefetch_point(double lat, double lng) {
		double[] laRv = {0.0};
		double[] loRv = {0.0};
		Spatial.mercatorReverse(lat, lng, laRv, loRv);
		NBQALogger.logPrefetchArea(laRv[0], loRv[0]);
	}

	/**
	 * mercPtX and mercPtY are static, so zeroing them here affects every instance.
	 */
	public void destroy() {
		cameraParams = null;
		trip = null;
		x = null;
		y = null;
		mercPtX[0] = 0.0;
		mercPtY[0] = 0.0;
	}

	/**
	 * Zeroes only the used prefix of each buffer; the size counters keep their values.
	 */
	public static void reset() {
		int i;

		for(i = 0; i < ptristripSize; i++) {
			xPtristrip[i] = 0;
			yPtristrip[i] = 0;
			zPtristrip[i] = 0;
		}

		for(i = 0; i < ptristripOutSize; i++) {
			xPtristripOut[i] = 0;
			yPtristripOut[i] = 0;
			zPtristripOut[i] = 0;
		}

	}
}
