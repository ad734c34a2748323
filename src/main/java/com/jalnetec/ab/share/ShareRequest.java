/*
 * Writes a "share" query with a sender child, one recipient child per recipient and a message
 * child, then turns each share-result of the reply into a ShareInformation and passes the array to
 * the listener.
 */
package com.jalnetec.ab.share;

import com.jalnetec.ab.ABRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The "share" request of a ShareHandler: the sender, the recipients and the message; the reply
 * holds one share-result per recipient.
 */
class ShareRequest extends ABRequest {

	private ShareParameters parameters;

	ShareRequest(ShareParameters parameters, ShareHandler handler) {
		super(handler);
		this.parameters = parameters;
	}

	protected String getType() {

		return "share";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		MutableTPSElement sender = new MutableTPSElement("sender", query);
		tpsstr.set(sender, "phone", parameters.getSender().getPhoneNumber());
		// The name attribute is written only when the sender has a name.
		if (parameters.getSender().getName() != null) {
			tpsstr.set(sender, "name", parameters.getSender().getName());
		}
		ShareMessageRecipient[] recipients = parameters.getRecipients();
		// The recipients array must not be null, since the loop reads its length; an empty array
		// writes no recipient children.
		for (int i = 0; i < recipients.length; i++) {
			tpsstr.set(new MutableTPSElement("recipient", query), "address",
				recipients[i].getRecipient());
		}
		parameters.getMessage().toTPS(new MutableTPSElement("message", query));
	}

	protected void deliver(TPSElement reply) {

		// Results keep the reply's order and all hold the one message object from the parameters;
		// a reply without share-result children gives an empty array.
		Vector results = new Vector();
		Enumeration en = reply.enumChildren("share-result");
		while (en.hasMoreElements()) {
			results.addElement(new ShareInformation((TPSElement) en.nextElement(),
				parameters.getMessage()));
		}
		ShareInformation[] information = new ShareInformation[results.size()];
		results.copyInto(information);
		((ShareListener) listener).onMessageSend(information, (ShareHandler) handler);
	}
}
