package com.jalnetec.ab.share;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the outcome of a ShareHandler request (one entry per recipient), besides the request
 * events.
 */
public interface ShareListener extends NBHandlerListener {

	public void onMessageSend(ShareInformation[] information, ShareHandler handler);
}
