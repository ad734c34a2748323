/*
 * Builds the "auth" query from AuthParameters and reads its reply. AuthHandler.startRequest
 * creates the request, loadTPSQuery fills the outgoing query, and ABRequest.requestComplete calls
 * deliver, which parses AuthInformation and passes it to onAuth.
 */
package com.jalnetec.ab.auth;

import com.jalnetec.ab.ABRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * The "auth" request of a AuthHandler: the command, the licence key, the language and what else the reply should carry.
 */
class AuthRequest extends ABRequest {

	private AuthParameters parameters;

	AuthRequest(AuthParameters parameters, AuthHandler handler) {
		super(handler);
		this.parameters = parameters;
	}

	protected String getType() {

		return "auth";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		// The command is always sent; the licence key and language are sent only when set.
		tpsuint.set(query, "command", parameters.command);
		if (parameters.licenseKey != null) {
			tpsstr.set(query, "license-key", parameters.licenseKey);
		}
		if (parameters.language != null) {
			tpsstr.set(query, "language", parameters.language);
		}
		if (parameters.wantPurchaseMessage) {
			tpsuint.set(new MutableTPSElement("want-purchase-message", query), "ts",
				parameters.purchaseMessageTs);
		}
		if (parameters.wantRegionInfo) {
			new MutableTPSElement("want-region-info", query);
		}
	}

	/**
	 * The casts hold because only AuthHandler, whose listener is an AuthListener, builds this
	 * request. Any RuntimeException while parsing is reported as an internal error instead of
	 * onRequestComplete.
	 */
	protected void deliver(TPSElement reply) {

		AuthInformation information = new AuthInformation(reply);
		((AuthListener) listener).onAuth(information, (AuthHandler) handler);
	}
}
