/*
 * Shows one two-line row per label, with the label on top and its value below, reading both arrays
 * as they were passed in. setValue writes into the values array given to the constructor and
 * redraws the list, so the caller's array sees the change.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TwoLineListItem;

/**
 * Rows of a search wizard: each row shows its label and the value chosen for it.
 */
public class WizardListAdapter extends BaseAdapter {

	private final Context context;
	private final String[] labels;
	private final String[] values;

	public WizardListAdapter(Context context, String[] labels, String[] values) {
		this.context = context;
		this.labels = labels;
		this.values = values;
	}

	public String getValue(int position) {
		return values[position];
	}

	public void setValue(int position, String value) {
		values[position] = value;
		notifyDataSetChanged();
	}

	public int getCount() {
		// The count comes from labels, so values must have at least as many entries.
		return labels.length;
	}

	public Object getItem(int position) {
		return values[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is assumed to be the simple_list_item_2 TwoLineListItem inflated here.
		TwoLineListItem row = (TwoLineListItem) (convertView != null ? convertView : View.inflate(context,
				android.R.layout.simple_list_item_2, null));
		row.getText1().setText(labels[position]);
		row.getText2().setText(values[position]);
		return row;
	}
}
