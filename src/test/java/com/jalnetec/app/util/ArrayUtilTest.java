/*
 * Checks ArrayUtil's two filters: one removes each element equal to a given value, the other
 * removes each null, and the remaining elements keep their order.
 */
package com.jalnetec.app.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Filtering of stored code lists (place holders, empty and null entries).
 */
public class ArrayUtilTest {

	@Test
	public void valuesAreFilteredInOrder() {
		String[] codes = { "AE", "PLACE_HOLDER", "ACC", "PLACE_HOLDER" };
		assertArrayEquals(new String[] { "AE", "ACC" },
				new ArrayUtil<String>().filterValue(codes, "PLACE_HOLDER", new String[0]));
	}

	@Test
	public void nullsAreFiltered() {
		String[] ids = { null, "1", "", null, "2" };
		ArrayUtil<String> util = new ArrayUtil<String>();
		String[] nonNull = util.filterNullValue(ids, new String[0]);
		assertArrayEquals(new String[] { "1", "", "2" }, nonNull);
		// Null filtering keeps the empty string, so a second pass filtering on "" is needed to
		// leave just "1" and "2".
		assertArrayEquals(new String[] { "1", "2" }, util.filterValue(nonNull, "", new String[0]));
	}
}
