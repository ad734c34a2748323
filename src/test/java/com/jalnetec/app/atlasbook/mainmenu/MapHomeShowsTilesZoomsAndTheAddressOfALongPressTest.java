package com.jalnetec.app.atlasbook.mainmenu;

import org.junit.Test;

/**
 * One job of HomeScreenJobs, in a JVM of its own.
 */
public class MapHomeShowsTilesZoomsAndTheAddressOfALongPressTest extends HomeScreenJobs {

	@Test
	public void mapHomeShowsTilesZoomsAndTheAddressOfALongPress() throws Exception {
		super.mapHomeShowsTilesZoomsAndTheAddressOfALongPress();
	}
}
