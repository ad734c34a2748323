package com.jalnetec.app.atlasbook;

import org.junit.Test;

/**
 * One job of App2AppJobs, in a JVM of its own.
 */
public class RoamingPromptTest extends App2AppJobs {

	@Test
	public void roamingPrompt() throws Exception {
		super.roamingPrompt();
	}
}
