package com.jalnetec.nb.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalnetec.nb.NBException;
import com.jalnetec.util.internal.CoreTPSUtil;

import org.junit.Test;

/**
 * The 19-byte packed GPS fix: big-endian time, latitude and longitude in 180/2^25 degrees,
 * heading in 360/1024 degrees and speed in quarter units (0xFFFF unknown), then one byte each
 * for the uncertainty angle (5.625 degrees) and the packed axis and perpendicular indexes.
 */
public class GPSPositionDataTest {

	private static byte[] packed() {
		return new byte[] {
				0x3B, (byte) 0x9A, (byte) 0xCA, 0x00, // time 1000000000
				0x01, 0x00, 0x00, 0x00, // latitude 2^24 units = 90 degrees
				(byte) 0xFF, 0x00, 0x00, 0x00, // longitude -2^24 units = -90 degrees
				0x01, 0x00, // heading 256 units = 90 degrees
				0x00, 0x28, // speed 40 units = 10
				0x10, // uncertainty angle 16 units = 90 degrees
				0x04, // axis index 4
				(byte) 0xFF // perpendicular unknown
		};
	}

	@Test
	public void packedFixIsDecoded() throws Exception {
		GPSPositionData d = new GPSPositionData(packed());
		assertEquals(1000000000L, d.getTime());
		assertEquals(90.0, d.getLatitude(), 1e-6);
		assertEquals(-90.0, d.getLongitude(), 1e-6);
		assertEquals(90.0, d.getHeading(), 1e-9);
		assertEquals(10.0, d.getSpeed(), 1e-9);
		assertEquals(90.0, d.getUncertaintyAngle(), 1e-9);
		assertEquals(CoreTPSUtil.getValueByPackedIndex((byte) 4), d.getUncertaintyAxis(), 1e-9);
		assertEquals(-1.0, d.getUncertaintyPerp(), 1e-9);
	}

	@Test
	public void unknownHeadingAndSpeedDecodeToTheirMarkers() throws Exception {
		byte[] b = packed();
		b[12] = b[13] = b[14] = b[15] = (byte) 0xFF;
		GPSPositionData d = new GPSPositionData(b);
		assertEquals(-999.0, d.getHeading(), 0);
		assertEquals(0.0, d.getSpeed(), 0);
	}

	@Test
	public void packingTheDecodedFixGivesTheSameBytes() throws Exception {
		byte[] b = packed();
		GPSPositionData d = new GPSPositionData(b);
		d.setSpeed(10.0);
		assertArrayEquals(b, CoreTPSUtil.packGPSPosition(d));
	}

	@Test
	public void onlyNineteenBytesAreAccepted() {
		try {
			new GPSPositionData(new byte[18]);
			fail();
		} catch (NBException e) {
			assertEquals(5, e.getErrorCode());
		}
	}
}
