package com.jalnetec.ab.servermessage;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * The reply of a "message-status" request: whether the server holds messages the client has not
 * seen yet.
 */
public class ServerMessageStatusInformation {

	private boolean pending;

	ServerMessageStatusInformation(TPSElement reply) {
		pending = reply.hasAttr("pending") && tpsuint.get(reply, "pending") != 0;
	}

	public boolean isMessageIsPending() {
		return pending;
	}
}
