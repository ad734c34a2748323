package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSAttributeNotFound;
import com.jalnetec.tps.TPSElement;

/**
 * Raw byte-array attributes, and the byte helpers that the typed attribute classes share.
 * Numbers are stored big-endian.
 */
public class TPSAttribute {

	public static void setByteArray(MutableTPSElement e, String name, byte[] value) {
		e.setAttr(name, value);
	}

	/**
	 * @return the attribute's bytes, or an empty array when it is missing
	 */
	public static byte[] getSafeByteArray(TPSElement e, String name) {
		byte[] v = e.getAttr(name);
		return v == null ? new byte[0] : v;
	}

	/**
	 * @throws TPSAttributeNotFound when e has no such attribute
	 */
	static byte[] getRequired(TPSElement e, String name) {
		byte[] v = e.getAttr(name);
		if (v == null) {
			throw new TPSAttributeNotFound(e.getName(), name);
		}
		return v;
	}

	/**
	 * The low len bytes of value, most significant first.
	 */
	static byte[] toBytes(long value, int len) {
		byte[] b = new byte[len];
		for (int i = len - 1; i >= 0; i--) {
			b[i] = (byte) value;
			value >>>= 8;
		}
		return b;
	}

	/**
	 * Reads up to 8 big-endian bytes; signed values are sign-extended from the first byte.
	 */
	static long toLong(byte[] b, boolean signed) {
		long v = (signed && b.length > 0 && b[0] < 0) ? -1L : 0L;
		for (int i = 0; i < b.length; i++) {
			v = (v << 8) | (b[i] & 0xff);
		}
		return v;
	}
}
