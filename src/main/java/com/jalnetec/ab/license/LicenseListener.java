package com.jalnetec.ab.license;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the reply of a LicenseHandler, besides the request events.
 */
public interface LicenseListener extends NBHandlerListener {

	public void onLicenses(LicenseInformation information, LicenseHandler handler);
}
