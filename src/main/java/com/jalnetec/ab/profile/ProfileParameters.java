package com.jalnetec.ab.profile;

import com.jalnetec.nb.data.Pair;

import java.util.Vector;

/**
 * A profile request for a user ("" is the device's own user): the values to read (keys) and the
 * values to write (key, value).
 */
public class ProfileParameters {

	String user = "";

	Vector getValues = new Vector();

	Vector setValues = new Vector();

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Asks for the value of the pair's key; the pair's value is not sent.
	 */
	public void addGetValue(Pair pair) {
		getValues.addElement(pair);
	}

	public void addSetValue(Pair pair) {
		setValues.addElement(pair);
	}
}
