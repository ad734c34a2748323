package com.jalnetec.util;

/**
 * <code>ArrayRandomAccess</code> gives {@link IRandomAccess} to the first
 * elements of an array.
 */
public class ArrayRandomAccess implements IRandomAccess {

	private Object[] array;

	private int size;

	/**
	 * @param array the array
	 * @param size the number of leading elements to use
	 */
	public ArrayRandomAccess(Object[] array, int size) {
		this.array = array;
		this.size = size;
	}

	public int size() {
		return size;
	}

	public Object objectAt(int i) {
		return array[i];
	}

	public void setObjectAt(Object o, int i) {
		array[i] = o;
	}
}
