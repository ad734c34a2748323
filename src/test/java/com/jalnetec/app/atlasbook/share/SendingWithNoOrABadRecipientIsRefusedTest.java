package com.jalnetec.app.atlasbook.share;

import org.junit.Test;

/**
 * One job of ShareJobs, in a JVM of its own.
 */
public class SendingWithNoOrABadRecipientIsRefusedTest extends ShareJobs {

	@Test
	public void sendingWithNoOrABadRecipientIsRefused() throws Exception {
		super.sendingWithNoOrABadRecipientIsRefused();
	}
}
