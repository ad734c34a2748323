package com.jalnetec.ab.auth;

/**
 * An auth request: either a command (2 lists the account's features) or the binding of a
 * licence key; optionally asking for the purchase messages newer than a time stamp and for the
 * region information of the features.
 */
public class AuthParameters {

	byte    command;

	String  licenseKey;

	String  language;

	boolean wantPurchaseMessage;

	int     purchaseMessageTs;

	boolean wantRegionInfo;

	public AuthParameters(byte command) {
		this.command = command;
	}

	/**
	 * Binds the licence key to the account (command 1).
	 */
	public AuthParameters(String licenseKey) {
		this.command = 1;
		this.licenseKey = licenseKey;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setWantPurchaseMessage(boolean want, int timestamp) {
		this.wantPurchaseMessage = want;
		this.purchaseMessageTs = timestamp;
	}

	public void setWantRegionInfo(boolean want) {
		this.wantRegionInfo = want;
	}
}
