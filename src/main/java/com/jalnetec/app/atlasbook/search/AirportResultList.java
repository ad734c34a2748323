/*
 * Shows the cached airport results one page at a time and turns a tap into either an opened detail
 * view or a result handed back to a location wizard. fillViewsWithCache receives the cache entry,
 * keeps its result table, sets the pager buttons and fills the list from the page bounds first and
 * last. The prev and next images move those bounds through showPrev and showNext. The row tapped
 * is kept in highlight, which getHighlightPosition returns.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.Hashtable;

/**
 * Paged list of the airports found for a typed name (cache entries are Locations, or Integer ids
 * of the airport database). In find-address mode a pick is added to recent searches and opened in
 * the detail view (8009 type 4); otherwise it is stored in LocWizardResultHelper for the wizard
 * that asked and returned with RESULT_OK.
 */
public class AirportResultList extends AbsCacheReaderActivity {

	/**
	 * Set from the SEARCH_ADDRESS_PLACE_MODE extra; when false, handleListSelected takes the
	 * wizard return path.
	 */
	private boolean MODE_FIND_ADDRESS = false;
	/**
	 * Result table from the cache, keyed by 0-based result index; each value is either a Location
	 * or an Integer airport id that getAirport resolves.
	 */
	private Hashtable<Integer, Object> mDataSet;
	/**
	 * Wizard kind from LOC_WIZARD_TYPE, passed to LocWizardResultHelper.getInstance; it stays 0
	 * when the intent has no extras.
	 */
	private byte mType;
	/**
	 * Wizard row that asked; it indexes LocWizardDropDownBtn.mWhereIcons and is stored as the
	 * selected position.
	 */
	private int mPosition;
	private ListView mList;
	private ImageView mNext, mPrev;
	private TextView resultInfo;
	/**
	 * 0-based index of the result last tapped.
	 */
	private int highlight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.res_list_with_header);
		TextView title = (TextView) findViewById(R.id.l_r_title_info);
		title.setText(R.string.IDS_AIRPORTS);
		resultInfo = (TextView) findViewById(R.id.l_r_header_info);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			MODE_FIND_ADDRESS = bundle.getBoolean("SEARCH_ADDRESS_PLACE_MODE");
			mType = bundle.getByte("LOC_WIZARD_TYPE");
			// The wizard row that asked; the airport row by default.
			mPosition = bundle.getInt("LOC_WIZARD_SELECTED_POSITION", 4);
		} else {
			// Without extras, the mode stays off and the type stays 0, with the same row default
			// as a missing key.
			mPosition = 4;
		}
		mPrev = (ImageView) findViewById(R.id.nb_left);
		mNext = (ImageView) findViewById(R.id.nb_right);
		mNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showNext();
			}
		});
		mPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showPrev();
			}
		});

		mList = (ListView) findViewById(R.id.res_wh_list);
		mList.setCacheColorHint(android.R.color.transparent);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position is 0-based on this page and first is the 1-based number of the first
				// row shown. With first = 11, the third row (position 2) maps to key 12, the 13th
				// result.
				handleListSelected(first + position - 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scrolls back to the inherited listHighLight row on return.
		mList.setSelection(listHighLight);
	}

	private Location getAirport(int index) {
		// An Integer entry is looked up in the airport database on every call, so a page of ten
		// rows makes ten lookups. Any other value is cast to Location, and a missing key gives
		// null.
		Object obj = mDataSet.get(index);
		if (obj instanceof Integer) {
			return UiEngine.getInstance(this).getDBEngine().getAirportRecordMgr()
					.getAirportEntityByID((Integer) obj);
		}
		return (Location) obj;
	}

	/**
	 * "code - name" for an airport, the formatted address for any other location.
	 */
	private String getAirportText(Location l) {
		if (l.getAirport() == null || l.getAirport().equals("")) {
			return Utilities.formatLocation(l, true);
		}
		// For example, code "SFO" with area "San Francisco" gives "SFO - San Francisco".
		return l.getAirport() + " - " + l.getAreaName();
	}

	protected void handleListSelected(int position) {
		// Saved first, so getHighlightPosition already reports this row when the detail view is
		// opened.
		highlight = position;
		Location l = getAirport(position);
		if (MODE_FIND_ADDRESS) {
			try {
				// The pick is wrapped in a Place with an empty name before it is saved.
				Utilities.addToRecentSearch(this, new Place("", l));
			} catch (NimAppException e) {
				// The detail view still opens.
				Nimlog.e(this, "handleResult", e);
			}
			// The detail view starts at the highlight saved on pause.
			UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW, new Object[] { 4, mCacheKey }, null);
		} else {
			Place place = new Place();
			// Tags the place with category code XLB and the airports title.
			place.addCategory(new Category("XLB", getString(R.string.IDS_AIRPORTS)));
			place.setLocation(l);
			// The chained calls store the row, the coordinates, the row icon with its label from
			// getAirportText, and then the Place. All of this happens before setResult and finish.
			LocWizardResultHelper.getInstance(this, mType).storeSelectedPos(mPosition)
					.storeLocation(l.getLatitude(), l.getLongitude())
					.storeLayout(LocWizardDropDownBtn.mWhereIcons[mPosition], getAirportText(l))
					.storePlace(place);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 3927450 gets a dialog, the exit confirmation; any other id returns null.
		return id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null;
	}

	protected void changeHeaderView() {
		// first is 1-based, so Prev is usable only after the first page.
		if (first > 1) {
			mPrev.setClickable(true);
			mPrev.setEnabled(true);
		} else {
			mPrev.setEnabled(false);
			mPrev.setClickable(false);
		}
		// All the airports found are cached at once, so there is never more to ask for.
		if (last < mDataSet.size()) {
			mNext.setEnabled(true);
			mNext.setClickable(true);
		} else {
			mNext.setEnabled(false);
			mNext.setClickable(false);
		}
		// For example, first 11 and last 20 show the results label followed by "11 - 20".
		resultInfo.setText(getString(R.string.IDS_RESULTS) + " " + first + " - " + last);
	}

	private void populateList() {
		// Holds last - first + 1 rows. For first = 11 and last = 20 that is 10 strings, filled
		// from keys 10 to 19.
		String[] strs = new String[last - first + 1];
		for (int i = first - 1; i < last; i++) {
			strs[i - first + 1] = getAirportText(getAirport(i));
		}
		mList.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, strs));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.basic_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for items not handled here, so normal menu processing continues.
		boolean b = true;
		switch (item.getItemId()) {
		case R.id.menu_home:
			MenuHelper.homeMenuPressed(this);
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

	@Override
	protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
		mDataSet = cache.getResultData();
		// No server paging here: hasMore stays false, which matches the empty requestForMore.
		hasMore = false;
		// mDataSet must be set before the header, which reads its size, and before populateList,
		// which reads its entries.
		changeHeaderView();
		populateList();
	}

	@Override
	protected int getHighlightPosition() {
		return highlight;
	}

	@Override
	protected void requestForMore() {
		// Nothing beyond the cache.
	}

	@Override
	public Resources getResources() {
		// Applies LanguageUtil's locale to the base context before every resource lookup.
		LanguageUtil.updateLocale(this.getBaseContext());
		return super.getResources();
	}
}
