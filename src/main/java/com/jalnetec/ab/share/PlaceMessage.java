package com.jalnetec.ab.share;

import com.jalnetec.nb.internal.data.DataPlace;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * A place message: a text with a place, sent to phone numbers. A received one, read from a
 * "place-message" element, also tells who sent it and when (seconds since the GPS epoch).
 */
public class PlaceMessage extends ContentMessage {

	private ShareMessageSender sender;

	private long               time;

	public PlaceMessage(String text) {
		super(text);
	}

	/**
	 * Reads a received place-message element (used by the SDK handlers).
	 */
	public PlaceMessage(TPSElement e) {
		super(tpsstr.getsafe(e, "text"));
		sender = new ShareMessageSender(tpsstr.getsafe(e, "from"), tpsstr.getsafe(e, "from-name"));
		time = e.hasAttr("time") ? tpsuint.get(e, "time") : 0;
		TPSElement p = tpschild.getone(e, "place");
		if (p != null) {
			setPlace(DataPlace.getPlace(p));
		}
	}

	/**
	 * The sender of a received message; null for one being sent.
	 */
	/**
	 * The message text, as the message screens name it.
	 */
	public String getMessage() {
		return getText();
	}

	public ShareMessageSender getSender() {
		return sender;
	}

	public long getTime() {
		return time;
	}
}
