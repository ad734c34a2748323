package com.jalnetec.app.atlasbook.mainmenu;

import org.junit.Test;

/**
 * One job of HomeScreenJobs, in a JVM of its own.
 */
public class CarouselShowsTheFixAndThePagesTest extends HomeScreenJobs {

	@Test
	public void carouselShowsTheFixAndThePages() throws Exception {
		super.carouselShowsTheFixAndThePages();
	}
}
