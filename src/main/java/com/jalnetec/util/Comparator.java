package com.jalnetec.util;

/**
 * <code>Comparator</code> orders two objects for {@link HeapSort}.
 */
public interface Comparator {

	/**
	 * @return -1, 0 or 1 as o1 is less than, equal to or greater than o2
	 */
	public int compare(Object o1, Object o2);
}
