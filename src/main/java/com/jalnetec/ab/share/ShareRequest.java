package com.jalnetec.ab.share;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The "share" request of a ShareHandler: the sender, the recipients and the message; the reply
 * holds one share-result per recipient.
 */
class ShareRequest extends NBRequest {

	private ShareParameters parameters;

	private ShareHandler handler;

	private ShareListener listener;

	ShareRequest(ShareParameters parameters, ShareHandler handler, ShareListener listener) {
		this.parameters = parameters;
		this.handler = handler;
		this.listener = listener;
	}

	protected String getType() {

		return "share";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		MutableTPSElement sender = new MutableTPSElement("sender", query);
		tpsstr.set(sender, "phone", parameters.getSender().getPhoneNumber());
		if (parameters.getSender().getName() != null) {
			tpsstr.set(sender, "name", parameters.getSender().getName());
		}
		ShareMessageRecipient[] recipients = parameters.getRecipients();
		for (int i = 0; i < recipients.length; i++) {
			tpsstr.set(new MutableTPSElement("recipient", query), "address",
				recipients[i].getRecipient());
		}
		parameters.getMessage().toTPS(new MutableTPSElement("message", query));
	}

	/**
	 * The reply is read first; the handler is free again before onRequestComplete, so the
	 * listener may start its next request from there. A reply that cannot be read is reported as
	 * an internal error.
	 */
	public void requestComplete(Request req, TPSElement reply) {

		try {
			Vector results = new Vector();
			Enumeration en = reply.enumChildren("share-result");
			while (en.hasMoreElements()) {
				results.addElement(new ShareInformation((TPSElement) en.nextElement(),
					parameters.getMessage()));
			}
			ShareInformation[] information = new ShareInformation[results.size()];
			results.copyInto(information);
			listener.onMessageSend(information, handler);
			handler.clear(this);
			listener.onRequestComplete(handler);
		}
		catch (RuntimeException e) {
			handler.clear(this);
			listener.onRequestError(NBException.InternalError, handler);
		}
	}

	public void requestCancelled(Request req) {

		handler.clear(this);
		listener.onRequestCancelled(handler);
		super.requestCancelled(req);
	}

	public void requestError(Request req, NBException ex) {

		handler.clear(this);
		listener.onRequestError(ex, handler);
		super.requestError(req, ex);
	}

	public void requestProgress(Request req, int val) {

		listener.onRequestProgress(val, handler);
		super.requestProgress(req, val);
	}

	public void requestTimedOut(Request req) {

		handler.clear(this);
		listener.onRequestTimedOut(handler);
		super.requestTimedOut(req);
	}
}
