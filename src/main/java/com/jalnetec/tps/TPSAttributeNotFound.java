package com.jalnetec.tps;

/**
 * Thrown by the strict attribute readers when an element lacks the attribute asked for.
 */
public class TPSAttributeNotFound extends RuntimeException {

	public TPSAttributeNotFound(String elementName, String attrName) {
		super(elementName + ": no attribute " + attrName);
	}
}
