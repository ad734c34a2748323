package com.jalnetec.util;

import java.util.Vector;

/**
 * <code>VectorRandomAccess</code> gives {@link IRandomAccess} to a vector.
 */
public class VectorRandomAccess implements IRandomAccess {

	private Vector vector;

	/**
	 * @param vector the vector
	 */
	public VectorRandomAccess(Vector vector) {
		this.vector = vector;
	}

	public int size() {
		return vector.size();
	}

	public Object objectAt(int i) {
		return vector.elementAt(i);
	}

	public void setObjectAt(Object o, int i) {
		vector.setElementAt(o, i);
	}
}
