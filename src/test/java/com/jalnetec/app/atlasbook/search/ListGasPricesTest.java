package com.jalnetec.app.atlasbook.search;

import org.junit.Test;

/**
 * One job of FindJobs, in a JVM of its own.
 */
public class ListGasPricesTest extends FindJobs {

	@Test
	public void listGasPrices() throws Exception {
		super.listGasPrices();
	}
}
