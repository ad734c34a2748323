package com.jalnetec.ab.share;

/**
 * Who receives a shared message: a phone number, or a service name such as "facebook".
 */
public class ShareMessageRecipient {

	private String recipient;

	public ShareMessageRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getRecipient() {
		return recipient;
	}
}
