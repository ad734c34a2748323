package com.jalnetec.app.atlasbook.search;

import org.junit.Test;

/**
 * One job of FindJobs, in a JVM of its own.
 */
public class FindPlacesByCategoryAndByNameTest extends FindJobs {

	@Test
	public void findPlacesByCategoryAndByName() throws Exception {
		super.findPlacesByCategoryAndByName();
	}
}
