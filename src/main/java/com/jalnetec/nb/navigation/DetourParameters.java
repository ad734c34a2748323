/*
 * Collects DetourAvoid entries in insertion order; getDetourAvoids returns the same held Vector.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.DetourAvoid;

import java.util.Vector;

public class DetourParameters {

	private Vector detourAvoids = new Vector();
	
	public void addDetourAvoid(DetourAvoid avoid) {
		detourAvoids.addElement(avoid);
	}

	public Vector getDetourAvoids() {
		return detourAvoids;
	}
}
