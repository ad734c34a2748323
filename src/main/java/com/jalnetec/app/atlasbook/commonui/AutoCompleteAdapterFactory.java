package com.jalnetec.app.atlasbook.commonui;

import java.util.ArrayList;
import java.util.Hashtable;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

/**
 * Filters a list as the user types: rows whose filter columns contain the editor's text (ignoring
 * case) are put in a new adapter, which is handed to the listener with each shown row's index in the
 * full list.
 */
public class AutoCompleteAdapterFactory implements TextWatcher {

	/**
	 * Told of each new filtered adapter.
	 */
	public interface onAdapterCreatedListener {
		void onAdatperCreated(BaseAdapter adapter, Integer[] originalIndexes);
	}

	private final Context context;
	private final SearchAutoCompleteTextView editor;
	private final int layout;
	private final String[] from;
	private final int[] to;
	private final ArrayList<Hashtable<String, Object>> data;
	private final String[] filterKeys;
	private onAdapterCreatedListener listener;

	public AutoCompleteAdapterFactory(Context context, SearchAutoCompleteTextView editor, int layout,
			String[] from, int[] to, ArrayList<Hashtable<String, Object>> data, String[] filterKeys) {
		this.context = context;
		this.editor = editor;
		this.layout = layout;
		this.from = from;
		this.to = to;
		this.data = data;
		this.filterKeys = filterKeys;
		editor.addTextChangedListener(this);
	}

	public void setOnAdapterCreatedListener(onAdapterCreatedListener listener) {
		this.listener = listener;
	}

	/**
	 * Filters the list again with the editor's current text.
	 */
	public void refresh() {
		String text = editor.getText().toString().trim().toLowerCase();
		ArrayList<Hashtable<String, Object>> rows = new ArrayList<Hashtable<String, Object>>();
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < data.size(); i++) {
			Hashtable<String, Object> row = data.get(i);
			for (int k = 0; k < filterKeys.length; k++) {
				Object value = row.get(filterKeys[k]);
				if (value != null && value.toString().toLowerCase().indexOf(text) >= 0) {
					rows.add(row);
					indexes.add(Integer.valueOf(i));
					break;
				}
			}
		}
		if (listener != null) {
			listener.onAdatperCreated(new SimpleAdapter(context, rows, layout, from, to),
					indexes.toArray(new Integer[indexes.size()]));
		}
	}

	public void afterTextChanged(Editable s) {
		refresh();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
