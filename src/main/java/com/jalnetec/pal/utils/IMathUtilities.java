package com.jalnetec.pal.utils;

/**
 * <code>IMathUtilities</code> is the platform's math: the functions that
 * com.jalnetec.util.MathUtil hands on.
 */
public interface IMathUtilities {

	public double acos(double d);

	public double atan(double d);

	public double atan2(double y, double x);

	public double exp(double x);

	/**
	 * @return e^x - 1
	 */
	public double expMinusOne(double x);

	public double log(double a);

	public double sinh(double x);
}
