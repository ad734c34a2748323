package com.jalnetec.nb.navigation;

/**
 * Names of the reasons for a route recalculation, as sent in the route query's recalc element and
 * logged in analytics.
 */
public class RecalcReason {

	/**
	 * @param reason 3 incremental extension, 4 off route, 5 wrong way, 7 detour, 8 partial route
	 *            used up; other values are a user request
	 */
	public static String getReasonAsString(int reason) {
		switch (reason) {
		case 3:
			return "incremental";
		case 4:
			return "off-route";
		case 5:
			return "wrong-way";
		case 7:
			return "detour";
		case 8:
			return "partial-end";
		default:
			return "user";
		}
	}
}
