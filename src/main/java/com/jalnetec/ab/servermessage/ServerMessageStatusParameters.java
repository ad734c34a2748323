package com.jalnetec.ab.servermessage;

/**
 * Asks whether there are server messages newer than a time stamp other than the ones the client
 * already holds (their ids; may be null).
 */
public class ServerMessageStatusParameters {

	long     timestamp;

	String   language;

	String[] ids;

	public ServerMessageStatusParameters(long timestamp, String language, String[] ids) {
		this.timestamp = timestamp;
		this.language = language;
		this.ids = ids;
	}
}
