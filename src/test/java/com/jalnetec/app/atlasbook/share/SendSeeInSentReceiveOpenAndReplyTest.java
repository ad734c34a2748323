package com.jalnetec.app.atlasbook.share;

import org.junit.Test;

/**
 * One job of ShareJobs, in a JVM of its own.
 */
public class SendSeeInSentReceiveOpenAndReplyTest extends ShareJobs {

	@Test
	public void sendSeeInSentReceiveOpenAndReply() throws Exception {
		super.sendSeeInSentReceiveOpenAndReply();
	}
}
