package com.jalnetec.ab.servermessage;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * The "message-confirm" request sent by ServerMessage.confirm: the message id and the user's
 * answer. The reply's "completion-code" is 0 when the server took the answer.
 */
class ServerMessageConfirmRequest extends NBRequest {

	private String  id;

	private String  action;

	private boolean done;

	private boolean accepted;

	ServerMessageConfirmRequest(String id, String action) {
		this.id = id;
		this.action = action;
	}

	/**
	 * Starts the request and waits until it has ended.
	 */
	synchronized boolean send() {

		start();
		while (!done) {
			try {
				wait();
			}
			catch (InterruptedException e) {
				return false;
			}
		}
		return accepted;
	}

	private synchronized void end(boolean ok) {

		accepted = ok;
		done = true;
		notifyAll();
	}

	protected String getType() {

		return "message-confirm";
	}

	public void loadTPSQuery(MutableTPSElement query) {

		tpsstr.set(query, "id", id);
		tpsstr.set(query, "action", action);
	}

	public void requestComplete(Request req, TPSElement reply) {

		end(reply.hasAttr("completion-code") && tpsuint.get(reply, "completion-code") == 0);
	}

	public void requestCancelled(Request req) {

		end(false);
		super.requestCancelled(req);
	}

	public void requestError(Request req, NBException ex) {

		end(false);
		super.requestError(req, ex);
	}

	public void requestTimedOut(Request req) {

		end(false);
		super.requestTimedOut(req);
	}
}
