package com.jalnetec.app.atlasbook.search;

import org.junit.Test;

/**
 * One job of FindJobs, in a JVM of its own.
 */
public class DetailPageSwipesToTheNextResultTest extends FindJobs {

	@Test
	public void detailPageSwipesToTheNextResult() throws Exception {
		super.detailPageSwipesToTheNextResult();
	}
}
