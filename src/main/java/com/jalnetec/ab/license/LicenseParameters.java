package com.jalnetec.ab.license;

import java.util.Vector;

/**
 * A licence request: the action (Create, Update or Delete), who asks (vendor, subscriber key,
 * country, language), the request id and the licences concerned.
 */
public class LicenseParameters {

	String requestId;

	String country;

	String action;

	String vendorName;

	String language;

	String subscriberKey;

	Vector licenses = new Vector();

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setSubscriberKey(String subscriberKey) {
		this.subscriberKey = subscriberKey;
	}

	public void addLicense(License license) {
		licenses.addElement(license);
	}
}
