package com.jalnetec.app.atlasbook.search;

import org.junit.Test;

/**
 * One job of SearchJobs, in a JVM of its own.
 */
public class AirportsByNameTest extends SearchJobs {

	@Test
	public void airportsByName() throws Exception {
		super.airportsByName();
	}
}
