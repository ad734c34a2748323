package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TPSElement;

/**
 * Unsigned 64-bit attributes, 8 bytes big-endian (read into a Java long).
 */
public class tpsulong extends TPSAttribute {

	/**
	 * @throws com.jalnetec.tps.TPSAttributeNotFound when the attribute is missing
	 */
	public static long get(TPSElement e, String name) {
		return toLong(getRequired(e, name), false);
	}
}
