package com.jalnetec.ab.servermessage;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The server messages of a "message" reply, with the server's time stamp of the newest one (the
 * client sends it back with its next request).
 */
public class ServerMessageInformation {

	private Vector messages = new Vector();

	private long   timestamp;

	ServerMessageInformation(TPSElement reply) {
		timestamp = reply.hasAttr("ts") ? tpsuint.get(reply, "ts") : 0;
		Enumeration e = reply.enumChildren("message");
		while (e.hasMoreElements()) {
			messages.addElement(new ServerMessage((TPSElement) e.nextElement()));
		}
	}

	private ServerMessageInformation(long timestamp) {
		this.timestamp = timestamp;
	}

	public int size() {
		return messages.size();
	}

	public ServerMessage getMessage(int i) {
		return (ServerMessage) messages.elementAt(i);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean hasMessageOfType(int type) {

		for (int i = 0; i < messages.size(); i++) {
			if (getMessage(i).getType() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The messages of one type, in their order here, with the same time stamp.
	 */
	public ServerMessageInformation filter(int type) {

		ServerMessageInformation result = new ServerMessageInformation(timestamp);
		for (int i = 0; i < messages.size(); i++) {
			if (getMessage(i).getType() == type) {
				result.messages.addElement(getMessage(i));
			}
		}
		return result;
	}

	/**
	 * Orders the messages by their time stamp, oldest first when ascending is true. Messages with
	 * the same time stamp keep their order.
	 */
	public void sort(boolean ascending) {

		// insertion sort: stable, and the lists are short
		for (int i = 1; i < messages.size(); i++) {
			ServerMessage m = getMessage(i);
			int j = i - 1;
			while (j >= 0 && (ascending ? getMessage(j).getTs() > m.getTs() : getMessage(j).getTs() < m.getTs())) {
				messages.setElementAt(messages.elementAt(j), j + 1);
				j--;
			}
			messages.setElementAt(m, j + 1);
		}
	}
}
