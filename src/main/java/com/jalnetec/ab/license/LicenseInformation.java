package com.jalnetec.ab.license;

import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The reply of a "license" request: an error code when the server refused it, a message to show,
 * and the licences it created or changed.
 */
public class LicenseInformation {

	private String        errorCode;

	private ServerMessage message;

	private Vector        licenses = new Vector();

	LicenseInformation(TPSElement reply) {
		errorCode = reply.hasAttr("error-code") ? tpsstr.get(reply, "error-code") : null;
		TPSElement m = tpschild.getone(reply, "message");
		if (m != null) {
			message = new ServerMessage(m);
		}
		Enumeration en = reply.enumChildren("license");
		while (en.hasMoreElements()) {
			licenses.addElement(new License((TPSElement) en.nextElement()));
		}
	}

	/**
	 * Null when the request was accepted.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public ServerMessage getMessage() {
		return message;
	}

	/**
	 * @return Vector of License
	 */
	public Vector getLicenses() {
		return licenses;
	}
}
