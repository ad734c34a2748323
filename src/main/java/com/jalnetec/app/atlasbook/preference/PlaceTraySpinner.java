package com.jalnetec.app.atlasbook.preference;

import android.content.Context;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.fileset.Category;

import java.util.Collection;

/**
 * One slot of the map tray setting: a spinner with icons over the map tray categories, starting
 * at the category whose code is given. MapTraySetting builds it by name through
 * SpinnerGroupFactory, which needs the (Context, String) constructor.
 */
public class PlaceTraySpinner extends CategorySpinner {

	public PlaceTraySpinner(Context context, String defaultCode) {
		super(context, R.string.IDS_MAP_TRAY, defaultCode, true);
	}

	protected Collection<Category> constructCategoryCollecion() {
		return constructList();
	}
}
