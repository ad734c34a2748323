package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;

/**
 * Lookup of single child elements by name.
 */
public class tpschild {

	/**
	 * @return the first child of e named name, or null when there is none
	 */
	public static TPSElement getone(TPSElement e, String name) {
		Enumeration en = e.enumChildren(name);
		return en.hasMoreElements() ? (TPSElement) en.nextElement() : null;
	}

	public static boolean exists(TPSElement e, String name) {
		return getone(e, name) != null;
	}
}
