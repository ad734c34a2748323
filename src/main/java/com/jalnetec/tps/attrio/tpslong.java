package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

/**
 * Signed 64-bit attributes, 8 bytes big-endian.
 */
public class tpslong extends TPSAttribute {

	public static void set(MutableTPSElement e, String name, long value) {
		e.setAttr(name, toBytes(value, 8));
	}

	/**
	 * @throws com.jalnetec.tps.TPSAttributeNotFound when the attribute is missing
	 */
	public static long get(TPSElement e, String name) {
		return toLong(getRequired(e, name), true);
	}
}
