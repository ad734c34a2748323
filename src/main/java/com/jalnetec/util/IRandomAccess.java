package com.jalnetec.util;

/**
 * <code>IRandomAccess</code> is indexed access to a sequence of objects, so
 * that {@link HeapSort} can sort arrays and vectors alike.
 */
public interface IRandomAccess {

	/**
	 * @return the number of objects
	 */
	public int size();

	/**
	 * @return the object at index i
	 */
	public Object objectAt(int i);

	/**
	 * Puts o at index i.
	 */
	public void setObjectAt(Object o, int i);
}
