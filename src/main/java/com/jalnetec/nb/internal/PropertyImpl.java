/*
 * Holds typed property values in one Hashtable keyed by id, so each id keeps only the value of
 * whichever type was set last. The getters cast the stored value, so reading an id with a getter
 * of a different type throws ClassCastException.
 */
package com.jalnetec.nb.internal;

import java.util.Hashtable;

public class PropertyImpl implements IProperty {

	private Hashtable properties;

	public PropertyImpl() {
		properties = new Hashtable();
	}

	public int getIntProperty(Integer id) {
		Integer ret = (Integer) properties.get(id);

		return (ret == null) ? VALUE_NOT_SET : ret.intValue();
	}

	public String getStringProperty(Integer id) {
		return (String) properties.get(id);
	}

	/**
	 * Check to see if the specified property is enabled
	 * 
	 * @param id
	 *            - the identifier of the property
	 */
	public boolean isEnabled(Integer id) {
		Boolean ret = (Boolean) properties.get(id);

		// The identity test works because setProperty(boolean) stores only the shared TRUE and
		// FALSE constants.
		return (ret == null) ? false : (ret == TRUE);
	}

	public void setProperty(Integer id, int value) {
		properties.put(id, new Integer(value));
	}

	public void setProperty(Integer id, String value) {
		properties.put(id, value);
	}

	public void setProperty(Integer id, boolean value) {
		properties.put(id, value ? TRUE : FALSE);
	}

}
