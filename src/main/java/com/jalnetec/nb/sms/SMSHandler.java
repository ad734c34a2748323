package com.jalnetec.nb.sms;

import com.jalnetec.nb.NBContext;

import java.util.Vector;

/**
 * Parses the payload of a server SMS (the text after the app's SMS prefix) and tells the
 * listener what it announced. A payload is "KIND:field|field|...":
 * <ul>
 * <li>PM:phone|name|time|size - a new place message (time in Java milliseconds)</li>
 * <li>PE:phone|P or T|reason - a place message could not be delivered (P = permanent)</li>
 * <li>SY:name|name... - data sets to sync</li>
 * <li>CP:I or D|name|description - a custom POI was inserted or deleted</li>
 * </ul>
 * Anything else, or a payload with missing or bad fields, goes to onUnKnownSMS.
 */
public class SMSHandler {

	private SMSListener listener;

	private SMSHandler(SMSListener listener) {
		this.listener = listener;
	}

	public static SMSHandler getSMSHandler(SMSListener listener, NBContext context) {
		if (context == null || !context.isValid()) {
			throw new IllegalArgumentException("Invalid Context");
		}
		if (listener == null) {
			throw new IllegalArgumentException("SMS listener cannot be null");
		}
		return new SMSHandler(listener);
	}

	public void processSMS(String message) {
		int colon = (message == null) ? -1 : message.indexOf(':');
		if (colon < 0) {
			listener.onUnKnownSMS(message);
			return;
		}
		String kind = message.substring(0, colon);
		String[] f = split(message.substring(colon + 1));
		try {
			if ("PM".equals(kind) && f.length == 4) {
				listener.onNewPlaceMessage(new PlaceMessageInfo(f[0], f[1],
						Long.parseLong(f[2]), Integer.parseInt(f[3])));
			} else if ("PE".equals(kind) && f.length == 3) {
				listener.onPlaceMessageDeliveryError(f[0], "P".equals(f[1]), f[2]);
			} else if ("SY".equals(kind) && f.length > 0) {
				listener.onSyncMessage(f);
			} else if ("CP".equals(kind) && f.length == 3) {
				listener.onPOIUpdate("I".equals(f[0]), f[1], f[2]);
			} else {
				listener.onUnKnownSMS(message);
			}
		} catch (NumberFormatException e) {
			listener.onUnKnownSMS(message);
		}
	}

	private static String[] split(String s) {
		Vector v = new Vector();
		int start = 0;
		int bar;
		while ((bar = s.indexOf('|', start)) >= 0) {
			v.addElement(s.substring(start, bar));
			start = bar + 1;
		}
		if (s.length() > 0)
			v.addElement(s.substring(start));
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}
}
