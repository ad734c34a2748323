package com.jalnetec.ab.share;

/**
 * Who sends a shared message: the phone number (MDN) and a display name.
 */
public class ShareMessageSender {

	private String phoneNumber;

	private String name;

	public ShareMessageSender(String phoneNumber, String name) {
		this.phoneNumber = phoneNumber;
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * The phone number, as the message screens name it.
	 */
	public String getSenderNumber() {
		return getPhoneNumber();
	}

	public String getName() {
		return name;
	}
}
