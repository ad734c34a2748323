package com.jalnetec.nb.sms;

/**
 * Receives what a server SMS announced, as parsed by {@link SMSHandler#processSMS(String)}.
 */
public interface SMSListener {

	public void onNewPlaceMessage(PlaceMessageInfo info);

	public void onPlaceMessageDeliveryError(String phoneNumber, boolean isPermanent, String reason);

	/**
	 * @param messages the names of the data sets to sync (e.g. "R" recents, "F" favorites)
	 */
	public void onSyncMessage(String[] messages);

	public void onUnKnownSMS(String message);

	public void onPOIUpdate(boolean insert, String name, String description);
}
