package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.profile.ProfileInformation;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * The profile answer to a privacy setting read or write.
 */
public class PrivacySettingReply extends ISdkReply.BaseSearchReply {

	public PrivacySettingReply(ProfileInformation result) {
		super(result);
	}

	public ProfileInformation getResult() {
		return (ProfileInformation) super.getResult();
	}
}
