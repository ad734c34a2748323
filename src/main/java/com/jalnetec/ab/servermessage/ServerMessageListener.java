package com.jalnetec.ab.servermessage;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the replies of ServerMessageHandler (the messages) and ServerMessageStatusHandler (the
 * status), besides the request events.
 */
public interface ServerMessageListener extends NBHandlerListener {

	public void onMessage(ServerMessageInformation information, ServerMessageHandler handler);

	public void onStatusUpdate(ServerMessageStatusInformation information,
		ServerMessageStatusHandler handler);
}
