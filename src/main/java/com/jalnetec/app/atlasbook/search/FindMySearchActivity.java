/*
 * Lists the saved searches and relaunches the places search for the one tapped. populateList
 * fetches the items into mSearches and turns each into a row of search term and category name for
 * a SimpleAdapter. It runs on every resume and after Clear all. The click handler indexes the same
 * mSearches by row position, so the rows and that list must stay in step. The options menu offers
 * home, clear all (only when there is something to clear) and exit.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.ResourceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.MySearchItem;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The places searches made before (MySearchMgr), newest first, each with its category. A tap
 * opens the places search filled with that text and category; Clear all forgets them.
 */
public class FindMySearchActivity extends BaseActivity {
	/**
	 * Row keys that bind the term and the category name to the two text views of
	 * mysearch_result_item_info.
	 */
	private static final String KEY_TERM = "key_term";
	private static final String KEY_CATEGORY = "key_category";

	private ListView mList;
	/**
	 * The list behind the adapter; row n is mSearches.get(n).
	 */
	private ArrayList<MySearchItem> mSearches;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_mysearch_view);
		mList = (ListView) findViewById(R.id.find_chose_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Valid because the adapter was built from this same list in populateList.
				MySearchItem item = mSearches.get(position);
				Intent i = new Intent(FindMySearchActivity.this, FindBusinessView.class);
				i.putExtra("search_what", item.getSearchTerm());
				// a search made under All has no category: the places search starts at All
				if (item.getCategoryCode() != null && item.getCategoryCode().length() > 0) {
					i.putExtra("searchCatCode", item.getCategoryCode());
				}
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on every resume, so a search made meanwhile shows up.
		populateList();
	}

	private void populateList() {
		// Sorted by clientModTime; the second argument sets the direction.
		mSearches = UiEngine.getInstance(this).getDBEngine().getMySearchMgr().fetchAllByOrder(
				"clientModTime", false);
		ResourceEngine resources = UiEngine.getInstance(this).getResourceEngine();
		ArrayList<Hashtable<String, Object>> rows = new ArrayList<Hashtable<String, Object>>();
		for (MySearchItem item : mSearches) {
			Hashtable<String, Object> row = new Hashtable<String, Object>();
			row.put(KEY_TERM, item.getSearchTerm());
			String code = item.getCategoryCode();
			// A null or empty code maps to the All category; any other code is looked up and may
			// yield null.
			Category c = code == null || code.length() == 0 ? resources.getCategoryAll()
					: resources.getCategoryByCode(code);
			// A missing category or name shows as an empty string instead of failing the row.
			row.put(KEY_CATEGORY, c == null || c.getName() == null ? "" : c.getName());
			rows.add(row);
		}
		mList.setAdapter(new SimpleAdapter(this, rows, R.layout.mysearch_result_item_info,
				new String[] { KEY_TERM, KEY_CATEGORY },
				new int[] { R.id.search_res_term_text, R.id.search_res_category_text }));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 3927450 gets a dialog, the exit confirmation; any other id returns null.
		return id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu_with_clear, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Nothing to clear in an empty list.
		menu.findItem(R.id.menu_clear_all).setVisible(mSearches != null && mSearches.size() > 0);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		switch (item.getItemId()) {
		case R.id.menu_home:
			MenuHelper.homeMenuPressed(this);
			break;
		case R.id.menu_clear_all:
			// Rebuilt right away, so the cleared entries disappear and onPrepareOptionsMenu hides
			// Clear all the next time the menu opens.
			Utilities.clearMySearches(this);
			populateList();
			break;
		case R.id.menu_exit:
			showDialog(Constant.EXIT_CONFIRM_DIALOG);
			break;
		default:
			b = false;
			break;
		}
		return b;
	}
}
