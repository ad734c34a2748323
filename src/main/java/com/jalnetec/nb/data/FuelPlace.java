package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * A fuel station: a place with the fuel products and prices it sells.
 */
public class FuelPlace extends Place {

	private Vector fuels = new Vector(1);

	public void addFuel(Fuel fuel) {
		fuels.addElement(fuel);
	}

	public Fuel getFuel(int i) throws IndexOutOfBoundsException {
		return (Fuel) fuels.elementAt(i);
	}

	public int getFuelCount() {
		return fuels.size();
	}
}
