package com.jalnetec.app.atlasbook.core.persistence;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;

/**
 * One stored place message of the inbox (box 0) or the sent box (box 1): the message with its
 * place, sender, recipient, send time (GPS time for received, Java time for sent messages),
 * banner id, read flag and the server's sync item id.
 */
public class PlaceMessageDAOItem {
	private long id;
	private int box;
	private PlaceMessage message;
	private ShareMessageSender sender;
	private ShareMessageRecipient recipient;
	private long sendTime;
	private String bannerID;
	private boolean read;
	private String syncItemId;

	PlaceMessageDAOItem(long id, int box, PlaceMessage message, ShareMessageSender sender,
			ShareMessageRecipient recipient, long sendTime, String bannerID, boolean read,
			String syncItemId) {
		this.id = id;
		this.box = box;
		this.message = message;
		this.sender = sender;
		this.recipient = recipient;
		this.sendTime = sendTime;
		this.bannerID = bannerID;
		this.read = read;
		this.syncItemId = syncItemId;
	}

	long getId() {
		return id;
	}

	int getBox() {
		return box;
	}

	public boolean isRead() {
		return read;
	}

	String getSyncItemId() {
		return syncItemId;
	}

	public PlaceMessage getMessage() {
		return message;
	}

	public ShareMessageSender getSender() {
		return sender;
	}

	public ShareMessageRecipient getRecipient() {
		return recipient;
	}

	public long getSendTime() {
		return sendTime;
	}

	public String getBannerID() {
		return bannerID;
	}
}
