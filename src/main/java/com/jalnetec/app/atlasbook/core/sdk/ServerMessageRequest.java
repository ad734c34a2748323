package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * Asks for server messages newer than a time stamp, or for the status of known message ids.
 */
public class ServerMessageRequest implements ISdkRequest {
	private int type;
	private long timeStampe;
	private String[] msgIdsToCheck;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTimeStampe() {
		return timeStampe;
	}

	public void setTimeStampe(long timeStampe) {
		this.timeStampe = timeStampe;
	}

	public String[] getMsgIdsToCheck() {
		return msgIdsToCheck;
	}

	public void setMsgIdsToCheck(String[] msgIdsToCheck) {
		this.msgIdsToCheck = msgIdsToCheck;
	}
}
