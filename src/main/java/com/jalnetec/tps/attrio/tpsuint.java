package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

/**
 * Unsigned 32-bit attributes, 4 bytes big-endian.
 */
public class tpsuint extends TPSAttribute {

	/**
	 * Stores the low 32 bits of value.
	 */
	public static void set(MutableTPSElement e, String name, long value) {
		e.setAttr(name, toBytes(value, 4));
	}

	/**
	 * @return the value in 0 .. 2^32-1
	 * @throws com.jalnetec.tps.TPSAttributeNotFound when the attribute is missing
	 */
	public static long get(TPSElement e, String name) {
		return toLong(getRequired(e, name), false) & 0xffffffffL;
	}
}
