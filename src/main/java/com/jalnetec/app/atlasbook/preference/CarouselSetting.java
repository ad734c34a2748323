package com.jalnetec.app.atlasbook.preference;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.Utilities;

/**
 * Edits the order of the home carousel's pages, with one spinner per numbered slot. The first
 * slot stays on the weather, which the carousel always shows first.
 */
public class CarouselSetting extends MapTraySetting {

	{
		SPINNER_CLASS_NAME = "com.jalnetec.app.atlasbook.preference.CarouselSpinner";
	}

	protected int constructTitleTxt() {
		return R.string.IDS_CONTENT_CAROUSEL;
	}

	protected String[] getPrefs() {
		return PreferenceEngine.getInstance(this).getCarouselPreference();
	}

	protected void savePrefs(String postData) {
		PreferenceEngine.getInstance(this).saveCarouselPreference(Utilities.decomposeString(postData));
	}

	protected void initSpinnerGroup() {
		super.initSpinnerGroup();
		spinners[0].setEnabled(false);
	}
}
