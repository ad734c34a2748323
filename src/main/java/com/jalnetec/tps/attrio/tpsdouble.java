package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

/**
 * Double attributes, the 8 IEEE 754 bytes big-endian.
 */
public class tpsdouble extends TPSAttribute {

	public static void set(MutableTPSElement e, String name, double value) {
		e.setAttr(name, toBytes(Double.doubleToLongBits(value), 8));
	}

	/**
	 * @throws com.jalnetec.tps.TPSAttributeNotFound when the attribute is missing
	 */
	public static double get(TPSElement e, String name) {
		return Double.longBitsToDouble(toLong(getRequired(e, name), false));
	}
}
