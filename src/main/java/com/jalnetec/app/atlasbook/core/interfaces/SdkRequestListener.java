package com.jalnetec.app.atlasbook.core.interfaces;

/**
 * Receives the status of a request a controller runs for another controller.
 */
public interface SdkRequestListener {

	public void requstStatusChanged(int status, int info, ISdkReply reply);
}
