package com.jalnetec.app.atlasbook.preference;

import android.app.Activity;
import android.view.Window;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;

/**
 * Gives a setting screen the title bar of the preference screens: a custom title layout whose
 * pref_fake_title view shows the screen's name.
 */
public class FakeTitleMaker {

	private final Activity activity;

	private final int layoutRes;

	private boolean customTitle;

	public FakeTitleMaker(Activity activity, int layoutRes) {
		this.activity = activity;
		this.layoutRes = layoutRes;
	}

	/**
	 * Asks for the custom title; called in onCreate before the content is set.
	 */
	public void customizeTitle() {
		customTitle = activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	/**
	 * Puts the title layout in place and shows the given title in it.
	 *
	 * @param title the screen's name
	 */
	public void initFakeTitle(String title) {
		if (customTitle) {
			activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutRes);
		}
		TextView view = (TextView) activity.findViewById(R.id.pref_fake_title);
		if (view != null) {
			view.setText(title);
		} else {
			activity.setTitle(title);
		}
	}
}
