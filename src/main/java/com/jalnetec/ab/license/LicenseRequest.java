/*
 * Builds the "license" query from LicenseParameters and hands the parsed reply to the
 * LicenseListener. loadTPSQuery writes the action, requester and request id on the query, then
 * each licence as a child; deliver wraps the reply in a LicenseInformation, so a refusal reaches
 * the listener as its error code.
 */
package com.jalnetec.ab.license;

import com.jalnetec.ab.ABRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * The "license" request of a LicenseHandler: the action, the requester and the licences with their bundles.
 */
class LicenseRequest extends ABRequest {

	private LicenseParameters parameters;

	LicenseRequest(LicenseParameters parameters, LicenseHandler handler) {
		super(handler);
		this.parameters = parameters;
	}

	protected String getType() {

		return "license";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		tpsstr.set(query, "request-id", parameters.requestId);
		tpsstr.set(query, "action", parameters.action);
		tpsstr.set(query, "vendor", parameters.vendorName);
		tpsstr.set(query, "subscriber-key", parameters.subscriberKey);
		// Country and language are left out when unset, while the other four attributes are
		// written each time.
		if (parameters.country != null) {
			tpsstr.set(query, "country", parameters.country);
		}
		if (parameters.language != null) {
			tpsstr.set(query, "language", parameters.language);
		}
		for (int i = 0; i < parameters.licenses.size(); i++) {
			((License) parameters.licenses.elementAt(i)).toTPS(query);
		}
	}

	protected void deliver(TPSElement reply) {

		LicenseInformation information = new LicenseInformation(reply);
		((LicenseListener) listener).onLicenses(information, (LicenseHandler) handler);
	}
}
