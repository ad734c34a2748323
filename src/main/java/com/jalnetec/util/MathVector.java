package com.jalnetec.util;

/**
 * Three-dimensional vector with helpers for points on a spherical earth.
 */

public class MathVector {

	/**
	 * Radius of the sphere used by every lat/lon conversion and distance here.
	 */
	public static final double	RADIUS_METERS	= 6.378155e6;

	public static final double	PI_OVER_2		= 1.5707963267948966;

	public static final double	RADIUS_MILES	= 3958.899;

	// For reuse (and avoiding reallocation)

	private static final MathVector	dist1			= new MathVector();

	/**
	 * These shared scratch vectors are overwritten by distance, isPointOnLine and
	 * projectPointToLine, so those calls must not run concurrently.
	 */
	private static final MathVector	dist2			= new MathVector();

	private static final MathVector	tmpCross1		= new MathVector();

	private static final MathVector	tmpCross2		= new MathVector();

	private static final MathVector	pointVector		= new MathVector();

	private static final MathVector	lineStartVector	= new MathVector();

	private static final MathVector	lineEndVector	= new MathVector();

	private static final MathVector	xproduct		= new MathVector();

	private static final MathVector	unitNormal		= new MathVector();

	private static final MathVector	normalComponent	= new MathVector();

	private static final MathVector	closestDirection= new MathVector();

	private static final MathVector	closestPoint	= new MathVector();

	public double					x;

	public double					y;

	public double					z;

	/**
	 * Empty constructor.
	 */
	public MathVector() {
	}

	/**
	 * This constructor takes and stores three double values for the x, y,
	 * and z-axes for a spherical projection.
	 * 
	 * @param x the x-axis value;
	 * @param y the y-axis value;
	 * @param z the z-axis value;
	 */
	public MathVector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Adds two vectors and stores the sum in result.
	 * 
	 * @param result receives the sum.
	 * @param v1 the first vector to add.
	 * @param v2 the second vector to add.
	 * 
	 * @return result.
	 */
	public static MathVector add(MathVector result, MathVector v1, MathVector v2) {
		result.x = v1.x + v2.x;
		result.y = v1.y + v2.y;
		result.z = v1.z + v2.z;
		return result;
	}

	/**
	 * Returns the cross product between two vectors. The cross product results
	 * in a vector normal to the original two vectors.
	 * @param result receives the cross product.
	 * @param v1 the first vector to calculate the cross product.
	 * @param v2 the second vector to calculate the cross product.
	 * 
	 * @return the cross product between the two vectors.
	 */
	public static MathVector crossProduct(MathVector result, MathVector v1, MathVector v2) {
		result.x = (v1.y * v2.z) - (v1.z * v2.y);
		result.y = (v1.z * v2.x) - (v1.x * v2.z);
		result.z = (v1.x * v2.y) - (v1.y * v2.x);
		return result;
	}

	/**
	 * Returns the great-circle distance in meters between two position vectors. 
	 * 
	 * @param v1 a position vector.
	 * @param v2 a position vector.
	 * 
	 * @return the distance between the two points in meters.
	 */
	public static double distance(MathVector v1, MathVector v2) {

		// Normalize the vectors to unit length.

		normalize(dist1, v1, 1);
		// Inputs need not lie on the sphere, because only direction matters; a zero vector gives
		// NaN. Clamping the dot product above 1 keeps acos defined for identical points, which
		// then give distance 0.
		normalize(dist2, v2, 1);

		// Get the dot product of the two vectors.
		double dot = dotProduct(dist1, dist2);

		// Clamp against rounding error.

		if (dot > 1.0)
			dot = 1.0;

		// return the arc length.

		return (RADIUS_METERS * MathUtil.acos(dot));
	}

	/**
	 * Calculates the dot product between the two input vectors.
	 * 
	 * @param v1 the first vector to calculate the product.
	 * @param v2 the second vector to calculate the product.
	 * 
	 * @return the dot product between the two vectors.
	 */
	public static double dotProduct(MathVector v1, MathVector v2) {
		return (v1.x * v2.x) + (v1.y * v2.y) + (v1.z * v2.z);
	}

	/**
	 * Determines whether a projection intersects a given line segment.
	 * 
	 * @param p the point to project onto the line.
	 * @param m one end of the line segment.
	 * @param n the other end of the line segment.
	 * 
	 * @return true if the projection intersects a given line segment, otherwise
	 * 			false.
	 */
	public static boolean isPointOnLine(MathVector p, MathVector m, MathVector n) {
		
		// Get the cross products between the two ends and the point.
		crossProduct(tmpCross1, m, p);
		// For p on the great circle, m×p and n×p point opposite ways when p lies between m and n,
		// which makes the dot product negative. A point exactly at an end gives 0 and counts as
		// off the line.
		crossProduct(tmpCross2, n, p);
		
		// Compute the dot product.
		double dp = dotProduct(tmpCross1, tmpCross2);
		
		// if it is negative, then the point is on the line, otherwise it is outside.
		return (dp < 0);
	}

	public static double magnitude(MathVector v) {
		return Math.sqrt((v.x * v.x) + (v.y * v.y) + (v.z * v.z));
	}

	/**
	 * Multiplies a vector by a scalar.
	 * @param result receives the product
	 * @param v vector to multiply
	 * @param d scalar
	 * @return result
	 */
	public static MathVector multiply(MathVector result, MathVector v, double d) {
		result.x = v.x * d;
		result.y = v.y * d;
		result.z = v.z * d;
		return result;
	}

	/**
	 * Scales a vector to length d.
	 * @param result receives the scaled vector
	 * @param v vector to scale
	 * @param d target length
	 * @return result
	 */
	public static MathVector normalize(MathVector result, MathVector v, double d) {
		// (3, 4, 0) with d = 10 gives m = 0.5 and the result (6, 8, 0). A zero vector gives NaN
		// components.
		double m = magnitude(v) / d;
		result.x = v.x / m;
		result.y = v.y / m;
		result.z = v.z / m;
		return result;
	}
	
	/**
	 * Projects a point onto a great-circle line segment.
	 * @param plat point latitude
	 * @param plon point longitude
	 * @param lineBeginLat
	 * @param lineBeginLon
	 * @param lineEndLat
	 * @param lineEndLon
	 * @param retLatArray receives the latitude of the closest point
	 * @param retLonArray receives the longitude of the closest point
	 * @param distanceOnLine receives the distance to the closest point
	 * @return 0 if the projection is on the segment, -1 if the start is closest, 1 if the end is closest
	 */
	public static int projectPointToLine(double plat,
										 double plon,
										 double lineBeginLat, 
										 double lineBeginLon,
										 double lineEndLat, 
										 double lineEndLon,
										 double[] retLatArray,
										 double[] retLonArray,
										 double[] distanceOnLine) {
		
		// Equal or antipodal line ends give a zero cross product and NaN results.
		vectorFromLatLon(plat, plon, pointVector);
		vectorFromLatLon(lineBeginLat, lineBeginLon, lineStartVector);
		vectorFromLatLon(lineEndLat, lineEndLon, lineEndVector);
		
		// Get the cross products between the two ends.
		crossProduct(xproduct, lineStartVector, lineEndVector);
		
		// Turn the cross product into a unit vector.
		normalize(unitNormal, xproduct, 1.0);
		
		// compute the dot product;
		double dp = dotProduct(pointVector, unitNormal);
		
		// Now multiply by the unit vector.
		multiply(normalComponent, unitNormal, dp);
		
		// reduce 'p' by computing the difference away from the unit normal.
		subtract(closestDirection, pointVector, normalComponent);
		
		// get it into a unit vector and scale by the earth radius meters.
		normalize(closestDirection, closestDirection, 1.0);
		// Removing the part along the plane's normal leaves the projection onto the great-circle
		// plane. Rescaling then puts it back on the sphere.
		multiply(closestPoint, closestDirection, RADIUS_METERS);
		
		// convert to deg lat/lon.
		vectorToLatLon(closestPoint, retLatArray, retLonArray);
		
		// See if we are on line.
		if (isPointOnLine(closestPoint, lineStartVector, lineEndVector)) {
			// Distance in meters from the point to its projection.
			distanceOnLine[0] = distance(pointVector, closestPoint);
			return 0;
		}
		else {
			// Get the distance from the ends
			double d1 = distance(pointVector, lineStartVector);
			// Off the segment, the nearer end replaces the projected point already written to
			// retLatArray and retLonArray. On a tie, the end wins.
			double d2 = distance(pointVector, lineEndVector);
			
			if (d1 < d2) {
				distanceOnLine[0] = d1;
				retLatArray[0] = lineBeginLat;
				retLonArray[0] = lineBeginLon;
				return -1;
			}
			else {
				distanceOnLine[0] = d2;
				retLatArray[0] = lineEndLat;
				retLonArray[0] = lineEndLon;
				return 1;
			}
		}
	}
	
	/**
	 * Utility method for performing vector subtraction. 
	 * 
	 * @param result receives the difference.
	 * @param v1 the vector to subtract from.
	 * @param v2 the vector to subtract.
	 * 
	 * @return the resultant vector
	 */
	public static MathVector subtract(MathVector result, MathVector v1, MathVector v2) {
		result.x = v1.x - v2.x;
		result.y = v1.y - v2.y;
		result.z = v1.z - v2.z;
		return result;
	}
	

	/**
	 * Converts a latitude/longitude in degrees into an x,y,z vector
	 * for a point on a sphere of radius RADIUS_METERS.
	 * 
	 * @param lat the latitude in degrees.
	 * @param lon the longitude in degrees.
	 * @param result receives the vector.
	 * 
	 * @return result.
	 */
	public static MathVector vectorFromLatLon(double lat, double lon, MathVector result) {
		
		// Get the coordinates in radians.
		lat = Math.toRadians(lat);
		lon = Math.toRadians(lon);
		
		// Compute the sine and cosine values.
		double se = Math.sin(lat);
		double ce = Math.cos(lat);
		double sp = Math.sin(lon);
		double cp = Math.cos(lon);
		
		// move the point to plot to sphere radius.
		result.z = se * RADIUS_METERS;
		// Latitude 0, longitude 0 maps to (R, 0, 0); latitude 90 maps to (0, 0, R).
		result.x = cp * ce * RADIUS_METERS;
		result.y = ce * sp * RADIUS_METERS;
		
		return result;
	}
	
	/**
	 * Converts an x,y,z vector on the sphere back into latitude and
	 * longitude in degrees.
	 * 
	 * @param v a vector on the sphere.
	 * @param lat receives the latitude in degrees.
	 * @param lon receives the longitude in degrees.
	 */
	public static void vectorToLatLon(MathVector v, double[] lat, double[] lon) {
		
		// correct the sphere position in ratio to origin.
		lat[0] = Math.toDegrees(PI_OVER_2 - MathUtil.acos(v.z / RADIUS_METERS));
		
		// if there is a zero displacement along x, we are either on E or W
		if (v.x == 0) {
			// The latitude above assumes v has length RADIUS_METERS. At a pole, x and y are both 0
			// and longitude comes out as -90.
			if (v.y > 0)
				lon[0] = 90;
			else
				lon[0] = -90;
		}
		else {
			// atan covers only -90 to 90 degrees. For negative x, adding or subtracting 180 moves
			// the result into the right quadrant, within -180 to 180.
			double angle = MathUtil.atan(v.y / v.x);
			if (v.x > 0) {
				lon[0] = Math.toDegrees(angle); 
			}
			else {
				if (v.y > 0)
					lon[0] = Math.toDegrees(angle + Math.PI);
				else
					lon[0] = Math.toDegrees(angle - Math.PI);
			}
		}
	}

	/**
	 * Sets the x, y, and z axis coordinates.
	 * 
	 * @param x the x-axis coordinate.
	 * @param y the y-axis coordinate.
	 * @param z the z-axis coordinate.
	 */
	public void set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
