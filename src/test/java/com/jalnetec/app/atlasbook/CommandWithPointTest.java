package com.jalnetec.app.atlasbook;

import org.junit.Test;

/**
 * One job of App2AppJobs, in a JVM of its own.
 */
public class CommandWithPointTest extends App2AppJobs {

	@Test
	public void commandWithPoint() throws Exception {
		super.commandWithPoint();
	}
}
