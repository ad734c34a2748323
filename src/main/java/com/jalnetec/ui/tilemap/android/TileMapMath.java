package com.jalnetec.ui.tilemap.android;

/**
 * Integer helpers for tile numbering.
 */
public class TileMapMath {

	/**
	 * Modulo that is never negative, so tile numbers wrap around the world: mod(-1, 8) is 7.
	 */
	public static int mod(int number, int modulus) {
		int r = number % modulus;
		return r < 0 ? r + modulus : r;
	}
}
