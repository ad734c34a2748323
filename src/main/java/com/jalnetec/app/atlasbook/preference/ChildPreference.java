package com.jalnetec.app.atlasbook.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference entry that opens a child setting screen (the intent given in the preference file) and
 * shows the current value as its summary.
 */
public class ChildPreference extends Preference {

	public ChildPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
