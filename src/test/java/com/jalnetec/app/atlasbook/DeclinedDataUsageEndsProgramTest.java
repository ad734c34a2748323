package com.jalnetec.app.atlasbook;

import org.junit.Test;

/**
 * One job of StartupJobs, in a JVM of its own.
 */
public class DeclinedDataUsageEndsProgramTest extends StartupJobs {

	@Test
	public void declinedDataUsageEndsProgram() throws Exception {
		super.declinedDataUsageEndsProgram();
	}
}
