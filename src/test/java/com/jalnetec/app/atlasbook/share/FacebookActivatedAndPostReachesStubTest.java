package com.jalnetec.app.atlasbook.share;

import org.junit.Test;

/**
 * One job of ShareJobs, in a JVM of its own.
 */
public class FacebookActivatedAndPostReachesStubTest extends ShareJobs {

	@Test
	public void facebookActivatedAndPostReachesStub() throws Exception {
		super.facebookActivatedAndPostReachesStub();
	}
}
