/*
 * Checks that the in-congestion traffic position maps to the name "traffic-congestion", both as a
 * string and as that string's bytes in the default charset.
 */
package com.jalnetec.nb.navigation.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Every traffic position the announcements play has a pattern name.
 */
public class InstructionSetTest {

	@Test
	public void inCongestionUsesTheCongestionPattern() {
		InstructionSet set = new InstructionSet();
		assertEquals("traffic-congestion",
				set.navPosToString(InstructionSet.MANEUVER_TRAFFIC_IN_CONGESTION_POS));
		assertArrayEquals("traffic-congestion".getBytes(),
				set.navPosToByteArray(InstructionSet.MANEUVER_TRAFFIC_IN_CONGESTION_POS));
	}
}
