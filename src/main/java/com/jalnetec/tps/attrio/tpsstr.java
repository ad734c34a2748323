package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.io.UnsupportedEncodingException;

/**
 * String attributes, stored as UTF-8.
 */
public class tpsstr extends TPSAttribute {

	public static void set(MutableTPSElement e, String name, String value) {
		e.setAttr(name, value);
	}

	/**
	 * @throws com.jalnetec.tps.TPSAttributeNotFound when the attribute is missing
	 */
	public static String get(TPSElement e, String name) {
		return decode(getRequired(e, name));
	}

	/**
	 * @return the string, or "" when the attribute is missing
	 */
	public static String getsafe(TPSElement e, String name) {
		byte[] v = e.getAttr(name);
		return v == null ? "" : decode(v);
	}

	/**
	 * @return the raw bytes, or an empty array when the attribute is missing
	 */
	public static byte[] getSafeAttribute(TPSElement e, String name) {
		return getSafeByteArray(e, name);
	}

	private static String decode(byte[] v) {
		try {
			return new String(v, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex.toString());
		}
	}
}
