package com.jalnetec.app.atlasbook;

import org.junit.Test;

/**
 * One job of StartupJobs, in a JVM of its own.
 */
public class PaidStartupEndsOnMainViewTest extends StartupJobs {

	@Test
	public void paidStartupEndsOnMainView() throws Exception {
		super.paidStartupEndsOnMainView();
	}
}
