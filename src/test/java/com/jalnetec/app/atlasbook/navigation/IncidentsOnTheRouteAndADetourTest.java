package com.jalnetec.app.atlasbook.navigation;

import org.junit.Test;

/**
 * One job of NavigationJobs, in a JVM of its own.
 */
public class IncidentsOnTheRouteAndADetourTest extends NavigationJobs {

	@Test
	public void incidentsOnTheRouteAndADetour() throws Exception {
		super.incidentsOnTheRouteAndADetour();
	}
}
