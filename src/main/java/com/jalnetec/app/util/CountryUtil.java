package com.jalnetec.app.util;

import android.content.Context;

import com.jalnetec.app.atlasbook.core.UiEngine;

import java.text.Collator;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * <code>CountryUtil</code> lists the supported countries sorted by name.
 */
public class CountryUtil {

	private CountryUtil() {
	}

	/**
	 * Fills two parallel vectors with the supported countries, sorted by
	 * name in the current locale: values gets the names, keys the codes.
	 * 
	 * @param context the Android context
	 * @param values receives the country names
	 * @param keys receives the country codes
	 */
	public static void getSorttedCountryList(Context context, Vector<String> values, Vector<String> keys) {
		Map<String, String> table = UiEngine.getInstance(context).getConfigEngine().getSupportedCountryTable();
		Collator collator = Collator.getInstance();
		Iterator<Map.Entry<String, String>> it = table.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = it.next();
			String name = e.getValue();
			int i = 0;
			while (i < values.size() && collator.compare(values.elementAt(i), name) <= 0) {
				i++;
			}
			values.insertElementAt(name, i);
			keys.insertElementAt(e.getKey(), i);
		}
	}
}
