package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.servermessage.ServerMessageInformation;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * The server messages newer than the asked time stamp.
 */
public class ServerMessageReply implements ISdkReply {
	private ServerMessageInformation value;

	public ServerMessageReply(ServerMessageInformation value) {
		this.value = value;
	}

	public ServerMessageInformation getResult() {
		return value;
	}
}
