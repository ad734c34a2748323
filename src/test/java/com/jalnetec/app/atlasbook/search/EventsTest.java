package com.jalnetec.app.atlasbook.search;

import org.junit.Test;

/**
 * One job of SearchJobs, in a JVM of its own.
 */
public class EventsTest extends SearchJobs {

	@Test
	public void events() throws Exception {
		super.events();
	}
}
