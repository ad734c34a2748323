/*
 * Wraps the read or write command strings for the privacy setting; getType always answers 0,
 * whatever the commands are.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * Reads ("1") or writes ("2", value) the privacy setting.
 */
public class PrivacySettingRequest implements ISdkRequest {
	private String[] requestTypes;

	public PrivacySettingRequest(String[] requestTypes) {
		this.requestTypes = requestTypes;
	}

	public int getType() {
		return 0;
	}

	public String[] getRequestTypes() {
		return requestTypes;
	}
}
