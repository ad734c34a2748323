package com.jalnetec.app.atlasbook.navigation;

import org.junit.Test;

/**
 * One job of NavigationJobs, in a JVM of its own.
 */
public class GuidanceFromTheRouteSummaryToArrivalTest extends NavigationJobs {

	@Test
	public void guidanceFromTheRouteSummaryToArrival() throws Exception {
		super.guidanceFromTheRouteSummaryToArrival();
	}
}
