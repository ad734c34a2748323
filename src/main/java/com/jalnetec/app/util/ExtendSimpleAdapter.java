package com.jalnetec.app.util;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * <code>ExtendSimpleAdapter</code> is a SimpleAdapter over rows of any map
 * type (e.g. Hashtable rows), for spinners with a view binder and a drop-down
 * layout.
 */
public class ExtendSimpleAdapter extends SimpleAdapter {

	/**
	 * @param context the Android context
	 * @param data the rows
	 * @param resource the row layout
	 * @param from the row keys to show
	 * @param to the views that show them
	 */
	public ExtendSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
