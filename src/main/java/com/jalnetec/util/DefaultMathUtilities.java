/*
 * Implements IMathUtilities by passing each call straight to java.lang.Math, giving the standard
 * library's double-precision results.
 */
package com.jalnetec.util;

import com.jalnetec.pal.utils.IMathUtilities;

/**
 * <code>DefaultMathUtilities</code> is the math of java.lang.Math.
 */
public class DefaultMathUtilities implements IMathUtilities {

	public double acos(double d) {
		return Math.acos(d);
	}

	public double atan(double d) {
		return Math.atan(d);
	}

	public double atan2(double y, double x) {
		return Math.atan2(y, x);
	}

	public double exp(double x) {
		return Math.exp(x);
	}

	/**
	 * Math.expm1 keeps precision for x near zero, where exp(x) - 1 would cancel.
	 */
	public double expMinusOne(double x) {
		return Math.expm1(x);
	}

	public double log(double a) {
		return Math.log(a);
	}

	public double sinh(double x) {
		return Math.sinh(x);
	}
}
