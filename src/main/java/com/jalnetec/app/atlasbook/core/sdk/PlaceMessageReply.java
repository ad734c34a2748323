/*
 * Wraps the share results for a sent place message, one entry per recipient. The getter returns
 * the same array reference it was given.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * The per-recipient outcome of a sent place message.
 */
public class PlaceMessageReply implements ISdkReply {
	private ShareInformation[] value;

	public PlaceMessageReply(ShareInformation[] value) {
		this.value = value;
	}

	public ShareInformation[] getPlaceMessages() {
		return value;
	}
}
