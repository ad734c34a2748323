package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.share.ShareParameters;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * A place message to send: sender, recipients and message; it uses GPS instance 1010.
 */
public class PlaceMessageRequest implements ISdkRequest {
	private ShareParameters placeMsgParameters;

	public PlaceMessageRequest(ShareParameters placeMsgParameters) {
		this.placeMsgParameters = placeMsgParameters;
	}

	public int getType() {
		return 1010;
	}

	public ShareParameters getPlaceMsgParameters() {
		return placeMsgParameters;
	}
}
