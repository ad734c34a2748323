package com.jalnetec.app.atlasbook.core.interfaces;

/**
 * Told how the privacy setting screen ended: 1 done, 2 back button, 3 exit the application.
 */
public interface PrivacySettingCheckListener {

	public void requstStatusChanged(int status);
}
