package com.jalnetec.ab.share;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * The outcome of a share for one recipient, read from a "share-result" element: success, or an
 * error code ("F" the recipient's inbox is full, "I" not a valid recipient, or a decimal error
 * number) with a message. It also holds the message that was sent.
 */
public class ShareInformation {

	private ShareMessageRecipient recipient;

	private String                errorCode;

	private String                errorMessage;

	private ContentMessage        message;

	ShareInformation(TPSElement e, ContentMessage message) {
		recipient = new ShareMessageRecipient(tpsstr.get(e, "recipient"));
		errorCode = e.hasAttr("error-code") ? tpsstr.get(e, "error-code") : null;
		errorMessage = e.hasAttr("error-message") ? tpsstr.get(e, "error-message") : null;
		this.message = message;
	}

	public boolean isSuccessfull() {
		return errorCode == null;
	}

	/**
	 * Null when the message was delivered.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public ShareMessageRecipient getRecipient() {
		return recipient;
	}

	public ContentMessage getMessage() {
		return message;
	}
}
