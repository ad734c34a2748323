package com.jalnetec.ab.profile;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The reply of a "profile" request: the values asked for, or the server's error code (a decimal
 * number) when it refused the request.
 */
public class ProfileInformation {

	private String errorCode;

	private Vector getValues = new Vector();

	ProfileInformation(TPSElement reply) {
		errorCode = reply.hasAttr("error-code") ? tpsstr.get(reply, "error-code") : null;
		Enumeration en = reply.enumChildren("value");
		while (en.hasMoreElements()) {
			TPSElement e = (TPSElement) en.nextElement();
			getValues.addElement(new Pair(tpsstr.get(e, "key"), tpsstr.getsafe(e, "value")));
		}
	}

	/**
	 * Null when the request succeeded.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @return Vector of Pair, the values asked for in the order asked
	 */
	public Vector getGetValues() {
		return getValues;
	}
}
