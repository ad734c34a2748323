package com.jalnetec.app.atlasbook.navigation;

import org.junit.Test;

/**
 * One job of NavigationJobs, in a JVM of its own.
 */
public class RouteOptionsChangeTheNextRequestTest extends NavigationJobs {

	@Test
	public void routeOptionsChangeTheNextRequest() throws Exception {
		super.routeOptionsChangeTheNextRequest();
	}
}
