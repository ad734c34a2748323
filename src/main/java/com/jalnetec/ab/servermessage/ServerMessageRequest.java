/*
 * Turns a ServerMessageParameters into the attributes of a "message" query, and turns the reply
 * into a ServerMessageInformation that is handed to the listener along with the handler.
 */
package com.jalnetec.ab.servermessage;

import com.jalnetec.ab.ABRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * The "message" request of a ServerMessageHandler: the time stamp and the language; the reply holds the messages.
 */
class ServerMessageRequest extends ABRequest {

	private ServerMessageParameters parameters;

	ServerMessageRequest(ServerMessageParameters parameters, ServerMessageHandler handler) {
		super(handler);
		this.parameters = parameters;
	}

	protected String getType() {

		return "message";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		// The time stamp is sent as "ts", which is also the attribute the reply's time stamp is
		// read from, so a client can send back the getTimestamp of its last reply.
		tpsuint.set(query, "ts", parameters.timestamp);
		tpsstr.set(query, "language", parameters.language);
	}

	protected void deliver(TPSElement reply) {

		ServerMessageInformation information = new ServerMessageInformation(reply);
		((ServerMessageListener) listener).onMessage(information, (ServerMessageHandler) handler);
	}
}
