package com.jalnetec.nb.navigation.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The average speed stays at its base until enough samples came, then starts from their mean and
 * follows new samples slowly; samples come no more often than the update intervals allow.
 */
public class AverageSpeedTest {

	@Test
	public void baseThenMeanThenLowPass() {
		// a = 0.9, valid after 3 samples, base 10, threshold 5, every 60 s below, every 1 s above
		AverageSpeed avg = new AverageSpeed(0.9, 3, 10.0, 5.0, 60, 1);
		avg.addAvgSpeed(20, 100, true);
		avg.addAvgSpeed(22, 101, true);
		assertEquals(10.0, avg.getAvgSpeed(), 1e-9);
		avg.addAvgSpeed(24, 102, true);
		assertEquals(22.0, avg.getAvgSpeed(), 1e-9);
		avg.addAvgSpeed(32, 103, true);
		assertEquals(0.9 * 22.0 + 0.1 * 32, avg.getAvgSpeed(), 1e-9);
	}

	@Test
	public void slowAndMissingSpeedsAreRationed() {
		AverageSpeed avg = new AverageSpeed(0.5, 1, 10.0, 5.0, 60, 1);
		avg.addAvgSpeed(2, 100, true);
		assertEquals(2.0, avg.getAvgSpeed(), 1e-9);
		// below the threshold: the next sample counts only 60 s later
		avg.addAvgSpeed(4, 130, true);
		assertEquals(2.0, avg.getAvgSpeed(), 1e-9);
		avg.addAvgSpeed(4, 160, true);
		assertEquals(3.0, avg.getAvgSpeed(), 1e-9);
		avg.addAvgSpeed(50, 200, false);
		assertEquals(3.0, avg.getAvgSpeed(), 1e-9);
		avg.resetAvgSpeed(15.0);
		assertEquals(15.0, avg.getAvgSpeed(), 1e-9);
	}
}
