package com.jalnetec.util.internal;

import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.util.MathUtil;
import com.jalnetec.util.Spatial;

/**
 * <code>CoreTPSUtil</code> packs GPS positions into the 19-byte form the
 * server and the QA log use (the inverse of GPSPositionData(byte[])), and
 * maps uncertainty distances to and from their packed index.
 */
public class CoreTPSUtil {

	/** Units of packed latitude and longitude: 180 / 2^25 degrees */
	private static final double LATLON_PACK_FACTOR = 5.36441803e-06;

	/** Units of packed heading: 360 / 1024 degrees */
	private static final double HEADING_PACK_FACTOR = 0.3515625;

	/** Units of packed speed */
	private static final double SPEED_PACK_FACTOR = 0.25;

	/** Units of packed uncertainty angle: 360 / 64 degrees */
	private static final double ANGLE_PACK_FACTOR = 5.625;

	/** Packed index of an unknown value */
	private static final int UNKNOWN_INDEX = 0xFF;

	/** Uncertainty in meters for each packed index */
	private static final double[] UNCERTAINTY = { 0.5, 0.75, 1, 1.5, 2, 3, 4, 6, 8, 12, 16, 24, 32, 48,
			64, 96, 128, 192, 256, 384, 512, 768, 1024, 1536, 2048, 3072, 4096, 6144, 8192, 12288,
			16384 };

	private CoreTPSUtil() {
	}

	/**
	 * @param value an uncertainty in meters
	 * @return the smallest index whose uncertainty is at least value (the
	 *         last index for larger values), or 0xFF for a negative (unknown)
	 *         value
	 */
	public static int getPackedIndex(double value) {
		if (value < 0) {
			return UNKNOWN_INDEX;
		}
		for (int i = 0; i < UNCERTAINTY.length; i++) {
			if (value <= UNCERTAINTY[i]) {
				return i;
			}
		}
		return UNCERTAINTY.length - 1;
	}

	/**
	 * @param index a packed index
	 * @return its uncertainty in meters (the largest for indexes past the
	 *         table)
	 */
	public static double getValueByPackedIndex(byte index) {
		int i = index & 0xFF;
		if (i >= UNCERTAINTY.length) {
			i = UNCERTAINTY.length - 1;
		}
		return UNCERTAINTY[i];
	}

	/**
	 * Packs a position: time (4 bytes), latitude and longitude (4 each),
	 * heading and speed (2 each, 0xFFFF unknown), uncertainty angle, axis and
	 * perpendicular (1 each, 0xFF unknown), all big-endian.
	 * 
	 * @param pos the position
	 * @return the 19 packed bytes
	 */
	public static byte[] packGPSPosition(GPSPosition pos) {
		byte[] b = new byte[19];
		MathUtil.intToBytes((int) pos.getTime(), b, 0);
		MathUtil.intToBytes((int) Math.round(pos.getLatitude() / LATLON_PACK_FACTOR), b, 4);
		MathUtil.intToBytes((int) Math.round(pos.getLongitude() / LATLON_PACK_FACTOR), b, 8);
		double heading = pos.getHeading();
		short head = (heading < 0 || heading == Spatial.INVALID_HEADING) ? (short) -1
				: (short) (Math.round(heading / HEADING_PACK_FACTOR) % 1024);
		MathUtil.shortToBytes(head, b, 12);
		short speed = pos.isSpeedAvailable() ? (short) Math.round(pos.getSpeed() / SPEED_PACK_FACTOR) : (short) -1;
		MathUtil.shortToBytes(speed, b, 14);
		double angle = pos.getUncertaintyAngle();
		b[16] = angle < 0 ? (byte) UNKNOWN_INDEX : (byte) (Math.round(angle / ANGLE_PACK_FACTOR) % 64);
		b[17] = (byte) getPackedIndex(pos.getUncertaintyAxis());
		b[18] = (byte) getPackedIndex(pos.getUncertaintyPerp());
		return b;
	}

	/**
	 * @param pos the position
	 * @return a "gps" element holding the packed position
	 */
	public static MutableTPSElement buildTPS(GPSPosition pos) {
		MutableTPSElement e = new MutableTPSElement("gps");
		e.setAttr("packed", packGPSPosition(pos));
		return e;
	}
}
