package com.jalnetec.app.atlasbook;

import org.junit.Test;

/**
 * One job of App2AppJobs, in a JVM of its own.
 */
public class CommandAddsToRecentsAndFavoritesTest extends App2AppJobs {

	@Test
	public void commandAddsToRecentsAndFavorites() throws Exception {
		super.commandAddsToRecentsAndFavorites();
	}
}
