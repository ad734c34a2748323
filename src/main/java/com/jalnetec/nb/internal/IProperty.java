package com.jalnetec.nb.internal;

/**
 * The root interface to a component that supports getting/setting of properties
 */
public interface IProperty {
	/**
	 * Sentinel returned by getIntProperty when nothing is stored; it equals Integer.MIN_VALUE, so
	 * a property really set to that value reads the same as an unset one.
	 */
	int VALUE_NOT_SET = 0x80000000;

	/**
	 * These are distinct instances from Boolean.TRUE/FALSE, and PropertyImpl.isEnabled compares by
	 * identity, so only these instances count as enabled.
	 */
	Boolean TRUE = new Boolean(true);
	Boolean FALSE = new Boolean(false);

	/**
	 * Get the value of the property as the specified integer
	 * 
	 * @param id
	 *            the identifier of the property
	 */
	int getIntProperty(Integer id);

	/**
	 * Return the value of the property as the specified string
	 * 
	 * @param id
	 *            the identifier of the property
	 */
	String getStringProperty(Integer id);

	/**
	 * Check to see if the specified property is enabled
	 * 
	 * @param id
	 *            the identifier of the property
	 */
	boolean isEnabled(Integer id);

	/**
	 * Set the property identified by id to a specified integer value
	 * 
	 * @param id
	 *            the identifier of the property
	 * @param value
	 *            the integer value to set the property to
	 */
	void setProperty(Integer id, int value);

	/**
	 * Set the property identified by id to a specified String value
	 * 
	 * @param id
	 *            the identifier of the property
	 * @param value
	 *            the String value to set the property to
	 */
	void setProperty(Integer id, String value);

	/**
	 * Set the property identified by id to a specified boolean value
	 * 
	 * @param id
	 *            the identifier of the property
	 * @param value
	 *            the boolean value to set the property to
	 */
	void setProperty(Integer id, boolean value);

}
