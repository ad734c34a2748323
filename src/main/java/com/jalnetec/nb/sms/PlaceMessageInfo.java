package com.jalnetec.nb.sms;

/**
 * Notice of a place message waiting on the server: who sent it, when, and its size.
 */
public class PlaceMessageInfo {

	private String senderPhoneNumber;

	private String senderName;

	private long time;

	private int size;

	public PlaceMessageInfo(String senderPhoneNumber, String senderName, long time, int size) {
		this.senderPhoneNumber = senderPhoneNumber == null ? "" : senderPhoneNumber;
		this.senderName = senderName == null ? "" : senderName;
		this.time = time;
		this.size = size;
	}

	/** @return the sender's number, "" when unknown */
	public String getSenderPhoneNumber() {
		return senderPhoneNumber;
	}

	/** @return the sender's name, "" when unknown */
	public String getSenderName() {
		return senderName;
	}

	/** @return when the message was sent, in Java milliseconds */
	public long getTime() {
		return time;
	}

	/** @return the message size in bytes */
	public int getSize() {
		return size;
	}
}
