/*
 * Turns ProfileParameters into the "profile" query and passes the parsed reply to the
 * ProfileListener. The query carries the user, one "get-value" child per key to read and one
 * "set-value" child per pair to write, each in the order added; deliver wraps the reply in a
 * ProfileInformation, whose error code reports a refusal.
 */
package com.jalnetec.ab.profile;

import com.jalnetec.ab.ABRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * The "profile" request of a ProfileHandler: the user, the keys to read and the pairs to write.
 */
class ProfileRequest extends ABRequest {

	private ProfileParameters parameters;

	ProfileRequest(ProfileParameters parameters, ProfileHandler handler) {
		super(handler);
		this.parameters = parameters;
	}

	protected String getType() {

		return "profile";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		// Without a setUser call this is the "" default of ProfileParameters.
		tpsstr.set(query, "user", parameters.user);
		for (int i = 0; i < parameters.getValues.size(); i++) {
			Pair p = (Pair) parameters.getValues.elementAt(i);
			tpsstr.set(new MutableTPSElement("get-value", query), "key", p.getKey());
		}
		for (int i = 0; i < parameters.setValues.size(); i++) {
			Pair p = (Pair) parameters.setValues.elementAt(i);
			MutableTPSElement e = new MutableTPSElement("set-value", query);
			tpsstr.set(e, "key", p.getKey());
			tpsstr.set(e, "value", p.getValue());
		}
	}

	protected void deliver(TPSElement reply) {

		ProfileInformation information = new ProfileInformation(reply);
		((ProfileListener) listener).onProfile(information, (ProfileHandler) handler);
	}
}
