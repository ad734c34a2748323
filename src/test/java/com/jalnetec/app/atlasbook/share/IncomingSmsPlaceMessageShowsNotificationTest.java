package com.jalnetec.app.atlasbook.share;

import org.junit.Test;

/**
 * One job of ShareJobs, in a JVM of its own.
 */
public class IncomingSmsPlaceMessageShowsNotificationTest extends ShareJobs {

	@Test
	public void incomingSmsPlaceMessageShowsNotification() throws Exception {
		super.incomingSmsPlaceMessageShowsNotification();
	}
}
