package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.tps.MutableTPSElement;

/**
 * Builds the query of a route request. One builder is shared by the route requests of the
 * session; destroy drops it when the navigation ends.
 */
public abstract class TPSQueryBuilder {

	private static TPSQueryBuilder builder;

	/**
	 * @return the shared builder, created on first use
	 */
	static synchronized TPSQueryBuilder getBuilder() {
		if (builder == null)
			builder = new NavTPSQueryBuilder();
		return builder;
	}

	/**
	 * Drops the shared builder and what it holds.
	 */
	public static synchronized void destroy() {
		builder = null;
	}

	/**
	 * Fills query with the route request for the given parameters.
	 */
	protected abstract void buildTPSQuery(RouteParameters routeParameters, MutableTPSElement query,
			Preferences navPreference);
}
