package com.jalnetec.app.atlasbook;

import org.junit.Test;

/**
 * One job of StartupJobs, in a JVM of its own.
 */
public class UnpaidStartupEndsOnRefusedPurchaseTest extends StartupJobs {

	@Test
	public void unpaidStartupEndsOnRefusedPurchase() throws Exception {
		super.unpaidStartupEndsOnRefusedPurchase();
	}
}
