/*
 * Offers a dropdown of categories whose entries come from a subclass-supplied collection and tells
 * registered observers which position the user picked. The constructor fills items from
 * constructCategoryCollecion, looks up the position of the default code, then builds the adapter
 * and listener in initSpinner. Two display modes share items: with icons, each row is a Hashtable
 * holding the icon and a CheckableTextInfo whose checked flag the listener moves to the selected
 * row; without icons, the Item objects are shown as text. getSelectedItem maps an icon row back to
 * its Item.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.app.atlasbook.search.CustomViewBinder.CheckableTextInfo;
import com.jalnetec.app.util.ArrayUtil;
import com.jalnetec.app.util.ExtendSimpleAdapter;
import com.jalnetec.app.util.HtmlArrayAdapter;
import com.jalnetec.app.util.log.Nimlog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class CategorySpinner extends Spinner implements Observer {

	/**
	 * Filled once by initItems; reInitSpinner rebuilds the adapter from this list without
	 * reloading it.
	 */
	protected List<Item> items = new ArrayList<Item>();

	private String defaultCode = "";
	private static final String KEY_ICON = "key_icon";
	private static final String KEY_TEXT = "key_text";

	protected static int MAX_SELECTED_COUNT = 4;

	private boolean hasIcon = false;

	private int prompt = 0;

	/**
	 * Observable only delivers to observers once setChanged has been called, so the override sets
	 * it first. A position of 0 is never delivered, and data must be an Integer or the cast
	 * throws.
	 */
	protected Observable observable = new Observable() {

		public void notifyObservers(Object data) {
			if (((Integer) data) != 0) {
				this.setChanged();
				super.notifyObservers(data);
			}
		}

	};

	Context ctx = null;

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setClickable(enabled);
		// Fully opaque when enabled, about half transparent (120 of 255) when disabled.
		getBackground().setAlpha(enabled ? 255 : 120);
		setFocusable(enabled);
	}

	public void update(Observable observable, Object data) {

	}

	public void addObserver(Observer ob) {
		this.observable.addObserver(ob);
	}

	public void removeObserver(Observer ob) {
		this.observable.deleteObserver(ob);
	}

	public void removeAllObs() {
		this.observable.deleteObservers();
	}

	public CategorySpinner(Context context, int prompt, String defaultCode) {
		this(context, prompt, defaultCode, false);
	}

	public CategorySpinner(Context context, int prompt, String defaultCode,
			boolean hasIcon) {
		super(context);

		ctx = context;
		this.defaultCode = defaultCode;
		this.prompt = prompt;
		this.hasIcon = hasIcon;

		// Must run before translateToPosition, which searches items. Because it calls the abstract
		// constructCategoryCollecion from the superclass constructor, implementations run before
		// their own subclass field initializers.
		initItems();

		int defaultPosition = translateToPosition(defaultCode);
		initSpinner(defaultPosition);
	}

	public void reInitSpinner() {
		int defaultPosition = translateToPosition(defaultCode);
		initSpinner(defaultPosition);
	}

	/**
	 * In icon mode only the row at defaultPosition starts with a checked flag; the adapter and the
	 * selection listener are replaced on every call.
	 */
	private void initSpinner(int defaultPosition) {

		setPrompt(ctx.getString(prompt));

		BaseAdapter adapter = null;
		if (hasIcon) {
			ArrayList<Hashtable<String, Object>> set = new ArrayList<Hashtable<String, Object>>();

			for (int i = 0; i < items.size(); i++) {
				CategorySpinner.Item item = items.get(i);
				Hashtable<String, Object> row = new Hashtable<String, Object>();

				row.put(KEY_ICON, item.getIcon());
				if (i == defaultPosition) { // check the default item
					row.put(KEY_TEXT,
							new CheckableTextInfo(item.getName(), true));
				} else {
					row.put(KEY_TEXT,
							new CheckableTextInfo(item.getName(), false));
				}

				set.add(row);
			}

			adapter = new ExtendSimpleAdapter(ctx, set,
					R.layout.category_list_item, new String[] { KEY_ICON,
							KEY_TEXT }, new int[] { R.id.cl_icon, R.id.cl_text });
			((ExtendSimpleAdapter) adapter)
					.setViewBinder(new CustomViewBinder());
			((ExtendSimpleAdapter) adapter)
					.setDropDownViewResource(R.layout.category_list_dropdown_item);
		} else {
			adapter = new HtmlArrayAdapter<Item>(ctx,
					android.R.layout.simple_spinner_item, items);
			((HtmlArrayAdapter<Item>) adapter)
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		setAdapter(adapter);
		setSelection(defaultPosition);

		setOnItemSelectedListener(new OnItemSelectedListener() {

			// Remembers the view and position checked last, so the next selection can clear both
			// the view's check mark and the flag in that row's data. For example, picking row 2
			// and then row 5 unchecks row 2 and checks row 5, leaving postion at 5.
			private CheckedTextView last = null;
			private int postion = 0;

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (hasIcon) {
					if (last != null) {
						last.setChecked(false);
						Hashtable<String, Object> lastItem = (Hashtable<String, Object>) parent
								.getItemAtPosition(postion);
						CheckableTextInfo c = (CheckableTextInfo) lastItem
								.get(KEY_TEXT);
						c.checked = false;
					}

					CheckedTextView tv = (CheckedTextView) view
							.findViewById(R.id.cl_text);
					tv.setChecked(true);
					Hashtable<String, Object> curItem = (Hashtable<String, Object>) parent
							.getItemAtPosition(position);
					CheckableTextInfo c = (CheckableTextInfo) curItem
							.get(KEY_TEXT);
					c.checked = true;
					last = tv;
					postion = position;
				}

				// Runs in both modes; the observable drops position 0.
				observable.notifyObservers(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
	}

	@Override
	public Object getSelectedItem() {
		Object res = super.getSelectedItem();

		// In icon mode the adapter returns the Hashtable row, so the Item is found by matching its
		// name. The first Item with that name wins, and the row itself is returned if none
		// matches.
		if (hasIcon) {
			Hashtable<String, Object> hashItem = (Hashtable<String, Object>) res;
			String name = (String) ((CheckableTextInfo) hashItem.get(KEY_TEXT)).text;
			for (Item item : items) {
				if (name != null && item.getName().equals(name)) {
					res = item;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Item codes are already trimmed, but the argument is compared exactly as given. A null code
	 * or no match yields position 0; only the no-match case is logged.
	 */
	protected int translateToPosition(String selectedItemCode) {
		if (selectedItemCode != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getCode().trim().equals(selectedItemCode)) {
					return i;
				}
			}
			Nimlog.e(this, "should not have been here!");
		}
		return 0;
	}

	private void initItems() {
		// The cast requires constructCategoryCollecion to return a List.
		List<Category> list = (List<Category>) constructCategoryCollecion();

		for (Category c : list) {
			// Categories with a null or blank code are skipped.
			if (c.getCode() != null
					&& (!c.getCode().trim().equals(""))) {

				// If name of yellowpage category is ALL, then change it to the
				// parent category name
				if (c.getName().trim().equalsIgnoreCase(
						ctx.getString(R.string.IDS_ALL))) {
					// A category whose name is the localized "all" string takes its parent's name
					// when that name is non-empty. For example, an "All" child of "Restaurants" is
					// listed as "Restaurants".
					if (c.getParent().getName().length() > 0) {
						c.setName(c.getParent().getName());
					}
				}
				items.add(new Item(c.getName().trim(), c.getCode().trim(), c
						.getIcon()));
			}
		}
	}
	
	protected Collection<Category> constructList() {
		List<Category> list = new ArrayList<Category>();

		String trayOptions = "AE;ACC;AAMC;ABE;AHC;ABMD;AID;vzw-store;";

		// split drops the trailing empty string after the final semicolon, so no blank code is
		// produced.
		String[] array = trayOptions.trim().split(";");

		ArrayUtil<String> arrayUtil = new ArrayUtil<String>();

		array = arrayUtil
				.filterValue(array, "PLACE_HOLDER", new String[0]);
		
		// Removes duplicate codes and keeps the first occurrence in its original order; each new
		// code is resolved to a Category through the resource engine.
		for (String code : array) {
			boolean contains = false;
			for (Category cate : list) {
				if (cate.getCode().equals(code)) {
					contains = true;
					break;
				}
			}
			if (contains == false) {
				Category target = UiEngine.getInstance(ctx).getResourceEngine().getCategoryByCode(code);
				list.add(target);
			}
		}

		return list;
	}

	protected abstract Collection<Category> constructCategoryCollecion();
	
	public static class Item {
		private String name;
		private String code;
		private Bitmap icon;

		/**
		 * The text adapter displays this name.
		 */
		@Override
		public String toString() {
			return (this.name);
		}

		/**
		 * Hash and equality depend on code alone, so two Items with the same code are equal
		 * whatever their names or icons.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((code == null) ? 0 : code.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Item other = (Item) obj;
			if (code == null) {
				if (other.code != null)
					return false;
			} else if (!code.equals(other.code))
				return false;
			return true;
		}

		public Item(String name, String code, Bitmap icon) {
			this.name = name;
			this.code = code;
			this.icon = icon;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public Bitmap getIcon() {
			return icon;
		}

		public void setIcon(Bitmap icon) {
			this.icon = icon;
		}
	}

}
