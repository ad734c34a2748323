package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

/**
 * Signed 32-bit attributes, 4 bytes big-endian.
 */
public class tpsint extends TPSAttribute {

	public static void set(MutableTPSElement e, String name, int value) {
		e.setAttr(name, toBytes(value, 4));
	}

	/**
	 * @throws com.jalnetec.tps.TPSAttributeNotFound when the attribute is missing
	 */
	public static int get(TPSElement e, String name) {
		return (int) toLong(getRequired(e, name), true);
	}
}
