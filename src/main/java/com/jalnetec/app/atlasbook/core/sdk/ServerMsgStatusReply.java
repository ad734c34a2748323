/*
 * Carries the server's answer on whether messages are pending back to the caller, returned exactly
 * as given, including null.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.servermessage.ServerMessageStatusInformation;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * Whether server messages are pending.
 */
public class ServerMsgStatusReply implements ISdkReply {
	private ServerMessageStatusInformation value;

	public ServerMsgStatusReply(ServerMessageStatusInformation value) {
		this.value = value;
	}

	public ServerMessageStatusInformation getStatusInfo() {
		return value;
	}
}
