package com.jalnetec.app.atlasbook.search;

import org.junit.Test;

/**
 * One job of FindJobs, in a JVM of its own.
 */
public class FindAnAddressTest extends FindJobs {

	@Test
	public void findAnAddress() throws Exception {
		super.findAnAddress();
	}
}
