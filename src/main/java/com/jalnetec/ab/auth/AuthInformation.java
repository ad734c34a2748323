package com.jalnetec.ab.auth;

import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The reply of an "auth" request: the status code (10 valid, 1 invalid), the subscribed features,
 * and the client-store message (bundles on offer) and subscription message (bundles subscribed).
 */
public class AuthInformation {

	private int           statusCode;

	private Vector        features = new Vector();

	private ServerMessage clientStoreMessage;

	private ServerMessage subscribedMessage;

	AuthInformation(TPSElement reply) {
		statusCode = (int) tpsuint.get(reply, "status-code");
		Enumeration en = reply.enumChildren("feature");
		while (en.hasMoreElements()) {
			features.addElement(new Feature((TPSElement) en.nextElement()));
		}
		TPSElement e = tpschild.getone(reply, "client-store-message");
		if (e != null) {
			clientStoreMessage = new ServerMessage(e);
		}
		e = tpschild.getone(reply, "subscribed-message");
		if (e != null) {
			subscribedMessage = new ServerMessage(e);
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @return Vector of Feature, empty when the account has none
	 */
	public Vector getFeatures() {
		return features;
	}

	public ServerMessage getClientStoreMessage() {
		return clientStoreMessage;
	}

	public ServerMessage getSubscribedMessage() {
		return subscribedMessage;
	}
}
