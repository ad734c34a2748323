package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

/**
 * Float attributes, the 4 IEEE 754 bytes big-endian.
 */
public class tpsfloat extends TPSAttribute {

	public static void set(MutableTPSElement e, String name, float value) {
		e.setAttr(name, toBytes(Float.floatToIntBits(value), 4));
	}

	/**
	 * @throws com.jalnetec.tps.TPSAttributeNotFound when the attribute is missing
	 */
	public static float get(TPSElement e, String name) {
		return Float.intBitsToFloat((int) toLong(getRequired(e, name), false));
	}
}
