package com.jalnetec.app.atlasbook.search;

import org.junit.Test;

/**
 * One job of FindJobs, in a JVM of its own.
 */
public class NoPlaceFoundTest extends FindJobs {

	@Test
	public void noPlaceFound() throws Exception {
		super.noPlaceFound();
	}
}
