package com.jalnetec.app.atlasbook.search;

import org.junit.Test;

/**
 * One job of SearchJobs, in a JVM of its own.
 */
public class MoviesWithTheatersTest extends SearchJobs {

	@Test
	public void moviesWithTheaters() throws Exception {
		super.moviesWithTheaters();
	}
}
