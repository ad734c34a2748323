/*
 * Builds a "message-status" query from a ServerMessageStatusParameters and hands the listener a
 * ServerMessageStatusInformation made from the reply, whose only content is the pending flag.
 */
package com.jalnetec.ab.servermessage;

import com.jalnetec.ab.ABRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * The "message-status" request of a ServerMessageStatusHandler: the time stamp, the language and the ids of the messages the client holds.
 */
class ServerMessageStatusRequest extends ABRequest {

	private ServerMessageStatusParameters parameters;

	ServerMessageStatusRequest(ServerMessageStatusParameters parameters, ServerMessageStatusHandler handler) {
		super(handler);
		this.parameters = parameters;
	}

	protected String getType() {

		return "message-status";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		tpsuint.set(query, "ts", parameters.timestamp);
		tpsstr.set(query, "language", parameters.language);
		// Null ids write no message-id children; otherwise each id gets its own "message-id" child
		// holding an "id" attribute, so ids {"a","b"} give two children in array order.
		if (parameters.ids != null) {
			for (int i = 0; i < parameters.ids.length; i++) {
				tpsstr.set(new MutableTPSElement("message-id", query), "id", parameters.ids[i]);
			}
		}
	}

	protected void deliver(TPSElement reply) {

		ServerMessageStatusInformation information = new ServerMessageStatusInformation(reply);
		((ServerMessageListener) listener).onStatusUpdate(information,
			(ServerMessageStatusHandler) handler);
	}
}
