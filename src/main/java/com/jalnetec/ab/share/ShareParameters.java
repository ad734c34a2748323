/*
 * Holds the sender, the recipients and the message of a share; ShareRequest reads them when it
 * builds its query and gives the same message to each ShareInformation of the reply.
 */
package com.jalnetec.ab.share;

/**
 * A share request: the sender, the recipients and the message.
 */
public class ShareParameters {

	private ShareMessageSender      sender;

	private ShareMessageRecipient[] recipients;

	private ContentMessage          message;

	public ShareParameters(ShareMessageSender sender, ShareMessageRecipient recipient,
		ContentMessage message) {
		// A single recipient is wrapped in a one-element array, so the query always walks an
		// array.
		this(sender, new ShareMessageRecipient[] { recipient }, message);
	}

	public ShareParameters(ShareMessageSender sender, ShareMessageRecipient[] recipients,
		ContentMessage message) {
		this.sender = sender;
		this.recipients = recipients;
		this.message = message;
	}

	public ShareMessageSender getSender() {
		return sender;
	}

	ShareMessageRecipient[] getRecipients() {
		return recipients;
	}

	public ContentMessage getMessage() {
		return message;
	}
}
