package com.jalnetec.app.atlasbook.search;

import org.junit.Test;

/**
 * One job of SearchJobs, in a JVM of its own.
 */
public class MySearchesTest extends SearchJobs {

	@Test
	public void mySearches() throws Exception {
		super.mySearches();
	}
}
