package com.jalnetec.ab.servermessage;

/**
 * Asks for the server messages newer than a time stamp, in a language.
 */
public class ServerMessageParameters {

	long   timestamp;

	String language;

	public ServerMessageParameters(long timestamp, String language) {
		this.timestamp = timestamp;
		this.language = language;
	}
}
