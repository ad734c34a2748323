/*
 * Reads a country code and driving side from a TPS element, and reports right-side traffic only
 * when the side matches "R" in either case.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

public class DataCountryInfo {

	public static final String LEFT_SIDE = "L";
	public static final String RIGHT_SIDE = "R";

	private String code;
	private String drivingSide;

	public DataCountryInfo(TPSElement element) {
		code = tpsstr.getsafe(element, "code");
		drivingSide = tpsstr.getsafe(element, "driving-side");
	}

	public String getCountryCode() {
		return code;
	}

	/**
	 * Any value other than "R" or "r", including "L" and "", counts as left-side traffic.
	 */
	public boolean isRightSideTraffic() {
		return (drivingSide.equalsIgnoreCase(RIGHT_SIDE));
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(code).append("(Country code), ").append(drivingSide).append("(Driving side)");
		return buffer.toString();
	}
}
