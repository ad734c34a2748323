package com.jalnetec.app.atlasbook;

import org.junit.Test;

/**
 * One job of App2AppJobs, in a JVM of its own.
 */
public class AddressFromContactTest extends App2AppJobs {

	@Test
	public void addressFromContact() throws Exception {
		super.addressFromContact();
	}
}
