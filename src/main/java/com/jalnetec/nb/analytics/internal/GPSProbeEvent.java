package com.jalnetec.nb.analytics.internal;

import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.internal.CoreTPSUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A run of GPS probe fixes: the first fix packed in full, each later one as an offset from the
 * fix before it. Packing version "1" offsets are 8 bytes, big-endian: seconds since the previous
 * fix (uint16), latitude and longitude change in 180/2^25 degree units (int16 each), heading
 * (uint8, 360/256 degrees, 255 unknown) and speed (uint8, 0.5 m/s, 255 unknown).
 */
public class GPSProbeEvent {

	private static final String PACKING_VERSION = "1";

	/** Most offsets one event holds. */
	private static final int MAX_OFFSETS = 30;

	private static final double LATLON_UNIT = 180.0 / (1 << 25);

	private long navSessionId;

	private byte[] basePacked;

	private Vector offsets = new Vector();

	private long lastTime;

	private long lastLat;

	private long lastLon;

	public GPSProbeEvent(GPSPosition position) {
		basePacked = CoreTPSUtil.packGPSPosition(position);
		remember(position);
	}

	private GPSProbeEvent() {
	}

	private void remember(GPSPosition position) {
		lastTime = position.getTime();
		lastLat = Math.round(position.getLatitude() / LATLON_UNIT);
		lastLon = Math.round(position.getLongitude() / LATLON_UNIT);
	}

	/**
	 * Adds the fix as an offset.
	 * 
	 * @return false when it does not fit (event full, or too far in time or place); the fix is
	 *         then not added
	 */
	public boolean addNext(GPSPosition position) {
		if (offsets.size() >= MAX_OFFSETS)
			return false;
		long dt = position.getTime() - lastTime;
		long dLat = Math.round(position.getLatitude() / LATLON_UNIT) - lastLat;
		long dLon = Math.round(position.getLongitude() / LATLON_UNIT) - lastLon;
		if (dt < 0 || dt > 0xFFFF || dLat < Short.MIN_VALUE || dLat > Short.MAX_VALUE
				|| dLon < Short.MIN_VALUE || dLon > Short.MAX_VALUE)
			return false;
		int heading = 255;
		if (position.getHeading() >= 0 && position.getHeading() < 360)
			heading = (int) (position.getHeading() * 256 / 360) % 255;
		int speed = 255;
		if (position.isSpeedAvailable() && position.getSpeed() >= 0)
			speed = (int) Math.min(254, Math.round(position.getSpeed() * 2));
		byte[] b = new byte[8];
		b[0] = (byte) (dt >> 8);
		b[1] = (byte) dt;
		b[2] = (byte) (dLat >> 8);
		b[3] = (byte) dLat;
		b[4] = (byte) (dLon >> 8);
		b[5] = (byte) dLon;
		b[6] = (byte) heading;
		b[7] = (byte) speed;
		offsets.addElement(b);
		remember(position);
		return true;
	}

	public long getNavSessionId() {
		return navSessionId;
	}

	public void setNavSessionId(long navSessionId) {
		this.navSessionId = navSessionId;
	}

	public String getPackingVersion() {
		return PACKING_VERSION;
	}

	/** @return the first fix, packed in full (19 bytes) */
	public byte[] getBasePacked() {
		return basePacked;
	}

	/** @return the offsets (byte[8] each) in fix order */
	public Vector getOffsets() {
		return offsets;
	}

	/**
	 * Writes the event for the analytics store.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeLong(navSessionId);
		out.writeInt(basePacked.length);
		out.write(basePacked);
		out.writeInt(offsets.size());
		for (int i = 0; i < offsets.size(); i++) {
			out.write((byte[]) offsets.elementAt(i));
		}
		out.writeLong(lastTime);
		out.writeLong(lastLat);
		out.writeLong(lastLon);
	}

	/**
	 * Reads an event written by {@link #write(DataOutputStream)}.
	 */
	public static GPSProbeEvent read(DataInputStream in) throws IOException {
		GPSProbeEvent e = new GPSProbeEvent();
		e.navSessionId = in.readLong();
		e.basePacked = new byte[in.readInt()];
		in.readFully(e.basePacked);
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			byte[] b = new byte[8];
			in.readFully(b);
			e.offsets.addElement(b);
		}
		e.lastTime = in.readLong();
		e.lastLat = in.readLong();
		e.lastLon = in.readLong();
		return e;
	}
}
