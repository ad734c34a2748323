package com.jalnetec.app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>ArrayUtil</code> filters entries out of arrays.
 * 
 * @param <T> the type of the entries
 */
public class ArrayUtil<T> {

	/**
	 * @param array the entries
	 * @param value the value to leave out
	 * @param type an array of the result type (as for List.toArray)
	 * @return the entries not equal to value, in order
	 */
	public T[] filterValue(T[] array, T value, T[] type) {
		List<T> kept = new ArrayList<T>();
		for (int i = 0; i < array.length; i++) {
			if (!value.equals(array[i])) {
				kept.add(array[i]);
			}
		}
		return kept.toArray(type);
	}

	/**
	 * @param array the entries
	 * @param type an array of the result type (as for List.toArray)
	 * @return the entries that are not null, in order
	 */
	public T[] filterNullValue(T[] array, T[] type) {
		List<T> kept = new ArrayList<T>();
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null) {
				kept.add(array[i]);
			}
		}
		return kept.toArray(type);
	}
}
