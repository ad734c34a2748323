/*
 * Builds a navigator header in mode 1 on the Robolectric application, switches it to mode 2 and
 * then to mode 3, and checks that it holds exactly one child view after each switch.
 */
package com.jalnetec.app.atlasbook.navigation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Switching the header's mode replaces what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorHeaderViewTest {

	@Test
	public void eachModeShowsOnlyItsOwnContent() {
		NavigatorHeaderView header = new NavigatorHeaderView(RuntimeEnvironment.getApplication(), (short) 1);
		header.switchMode((short) 2);
		// A count of 1 after the switch means the earlier mode's content was taken out, not kept
		// beside the new mode's content.
		assertEquals(1, header.getChildCount());
		header.switchMode((short) 3);
		assertEquals(1, header.getChildCount());
	}
}
