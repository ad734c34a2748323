/*
 * Shows one page of cached local search results as a list, with previous and next arrows, a
 * results-range header, an optional spelling-suggestion link, and actions for each row.
 * fillViewsWithCache takes the cached result table, whose keys are zero-based result indexes, and
 * then fills the list and header for the inherited window first..last. The highlight field records
 * the chosen row as a key into that same table. requestForMore asks for more results through
 * SearchCallback, while a re-sort or a suggested search goes through SortCallback. On success,
 * SortCallback opens a fresh BusinessResultList on the new cache key and finishes this one.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.gps.Position;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BusinessResultList extends AbsCacheReaderActivity {

	private ListView mList;

	/**
	 * The search position used to rotate each row's direction pointer; it is null when the cache
	 * did not use the current GPS fix, and then rows show no pointer.
	 */
	private Position basePosition;

	// result of the list has been highlighted
	private int highlight;

	/**
	 * CTX_MAP and CTX_SORT are also used as option menu ids, so they share a switch with the R.id
	 * items of the inflated option menu.
	 */
	private static final int CTX_MAP = 0;

	private static final int CTX_GOTO = 1;

	private static final int CTX_ADD = 2;

	private static final int CTX_SCH = 3;

	private static final int CTX_SHR = 4;

	private static final int CTX_CALL = 5;
	
	private static final int CTX_WTHR = 6;

	/* option menu item that toggles the sort order. */
	private static final int CTX_SORT = 7;

	/**
	 * Cached results for every page, keyed by zero-based result index; fillViewsWithCache replaces
	 * the whole table.
	 */
	private Hashtable<Integer, Object> mDataSet;

	// current category name
	private TextView categoryIndicator;

	private TextView suggestionButton;

	/**
	 * Read from the SPELLING_SUGGESTION extra; a null or empty value hides the suggestion row.
	 */
	private String suggestionText;
	private LinearLayout suggestionLayout;

	private ImageView mPrev, mNext;

	private TextView resultInfo;

	private Handler handler = new Handler();

	/**
	 * Read from the ENABLE_BY_BING extra; it controls the label, the sort option and the extra
	 * detail-view parameters, and it is passed on to the relaunched list.
	 */
	private boolean bingEnabled = false;
	/**
	 * Set when a sort or suggested search is sent and cleared when SortCallback gets its reply;
	 * onCreateDialog reads it to decide which callback supplies the dialogs.
	 */
	private boolean usingSortCallback = false;

	private SortCallback sortcallback = new SortCallback();

	private SearchCallback callback = new SearchCallback();
	
	/**
	 * Defaults to distance order; flipped before a sort request and restored from the intent when
	 * that sort finds nothing.
	 */
	private boolean isSortByDistance;

	/**
	 * Binds the views, listeners and intent extras here; the list rows themselves arrive later
	 * through fillViewsWithCache.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.res_list_with_header);

		TextView title = (TextView) findViewById(R.id.l_r_title_info);
		title.setText(R.string.IDS_PLACES);
		resultInfo = (TextView) findViewById(R.id.l_r_header_info);

		// Each getExtras() read assumes the launching intent carries an extras bundle, since
		// getExtras returns null when there are none.
		bingEnabled = getIntent().getExtras().getBoolean("ENABLE_BY_BING", false);
		
		// By-Bing label visibility
		isSortByDistance = getIntent().getExtras().getBoolean("SORTED_BY_DISTANCE", true);
		View bing = findViewById(R.id.by_bing);
		if (bingEnabled) {
			bing.setVisibility(View.VISIBLE);
		} else {
			bing.setVisibility(View.GONE);
		}

		// Show "did you mean..." link if need
		ImageView suggestionDivider = (ImageView) findViewById(R.id.suggest_divider);
		suggestionLayout = (LinearLayout) findViewById(R.id.suggest_parent);
		suggestionButton = (TextView) findViewById(R.id.suggest_link);
		suggestionText = getIntent().getExtras().getString("SPELLING_SUGGESTION");
		if (suggestionText == null || suggestionText.length() <= 0) {
			suggestionLayout.setVisibility(View.GONE);
			suggestionDivider.setVisibility(View.GONE);
		} else {
			suggestionLayout.setVisibility(View.VISIBLE);
			suggestionDivider.setVisibility(View.VISIBLE);
			// Html.fromHtml renders the prompt in grey, followed by the suggested text in blue.
			suggestionButton.setText(Html.fromHtml("<font color='#ffB8B8B8'>" + getString(R.string.IDS_DID_YOU_MEAN) + "</font> <font color='#0457C1'>" + suggestionText + "</font>"));
			suggestionButton.setClickable(true);
			suggestionButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Paging state collapses to result 1 before the request; if SortCallback gets
					// the no-results key, it rebuilds these fields from the cache's
					// calculateRange.
					hasMore = false;
					first = last = 1;
					duration = last - first + 1;
					resultStart = resultEnd = 1;
					usingSortCallback = true;
					UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.LOCAL_SEARCH_SUGGESTED, new Object[] { suggestionText }, sortcallback);
				}
			});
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

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Maps a row to its table key. For example, with first = 11, tapping the third row
				// (arg2 = 2) gives highlight 12, the same key populateList used for that row
				// (first - 1 + 2).
				highlight = first + arg2 - 1;

				Object[] cacheParam;
				if (bingEnabled) {
					// When bingEnabled is set, the detail command gets six parameters ending in
					// true; otherwise it gets only detail type 0 and the cache key.
					cacheParam = new Object[] { 0, mCacheKey, null, null, null, new Boolean(true) };
				} else {
					cacheParam = new Object[] { 0, mCacheKey };
				}

				UiEngine.getInstance(BusinessResultList.this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW, cacheParam, null);

				POI showPOI = (POI) mDataSet.get(highlight);
				Utilities.cacheAnalyticsPOI(showPOI, "list");
				// Premium rows are logged with code 11 and all other rows with code 2.
				if (showPOI.getEnhancedData() != null && showPOI.getEnhancedData().isPremiumPOI()) {
					Utilities.logPOI((byte) 11, showPOI);
				} else {
					Utilities.logPOI((byte) 2, showPOI);
				}
			}

		});

		mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				highlight = first + arg2 - 1;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			// Order values place Call at position 5, between Add and Weather, even though it is
			// added last. Call stays disabled unless the long-pressed row's first phone number is
			// non-empty.
			public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo arg2) {
				menu.add(Menu.NONE, CTX_MAP, Menu.NONE, R.string.IDS_MAP);
				menu.add(Menu.NONE, CTX_GOTO, 1, R.string.IDS_NAVIGATE);
				menu.add(Menu.NONE, CTX_SCH, 2, R.string.IDS_FIND);
				menu.add(Menu.NONE, CTX_SHR, 3, R.string.IDS_SHARE);
				menu.add(Menu.NONE, CTX_ADD, 4, R.string.IDS_ADD_TO_FAVORITES);
				menu.add(Menu.NONE, CTX_WTHR, 6, R.string.IDS_WEATHER);
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) arg2;
				// This uses the same row-to-key mapping as the click listener, so actions act on
				// the long-pressed row.
				highlight = first + info.position - 1;
				Place place = new Place();
				place.copy(((POI) mDataSet.get(highlight)).getPlace());
				menu.add(Menu.NONE, CTX_CALL, 5, R.string.IDS_CALL);

				if (place.getPhoneNumberCount() > 0 && place.getPhoneNumber(0) != null && place.getPhoneNumber(0).toString().length() > 0)
					menu.findItem(CTX_CALL).setEnabled(true);
				else
					menu.findItem(CTX_CALL).setEnabled(false);
			}
		});

		categoryIndicator = (TextView) findViewById(R.id.list_title);
		String cn = getIntent().getStringExtra("category_name");
		// A missing or empty category extra falls back to the "all" label.
		if (cn != null && !"".equals(cn))
			categoryIndicator.setText(cn);
		else
			categoryIndicator.setText(R.string.IDS_ALL);
		// A result end of 0 means nothing to show; INVISIBLE hides the title but keeps its layout
		// space.
		if (resultEnd == 0)
			categoryIndicator.setVisibility(View.INVISIBLE);
		else
			categoryIndicator.setVisibility(View.VISIBLE);
		
		Nimlog.i(this, "create");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each time the activity returns to the foreground, the list selection is restored to the
		// inherited listHighLight.
		mList.setSelection(listHighLight);
	}

	// populate list from first to last, typically, last-first = duration-1
	private void populateList() {
		Nimlog.i(this, "populate first " + first + " last " + last);

		List<POI> poiList = new ArrayList<POI>();
		// Reads keys first-1 through last-1. For example, first 11 and last 20 read keys 10..19,
		// which is ten rows. Each premium row is logged with code 11 every time the page is built.
		for (int i = first - 1; i < last; i++) {
			POI poi = (POI) mDataSet.get(i);
			poiList.add(poi);
			if (poi.getEnhancedData() != null && poi.getEnhancedData().isPremiumPOI()) {
				UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.LOG_POI_BY_ORIGIN,
						new Object[] { (byte) 11, poi, "list" }, null);
			}
		}

		// A new adapter is built for every page, so position 0 always means the page's first row.
		CustomAdapter adapter = new CustomAdapter(poiList);
		mList.setAdapter(adapter);
	}

	/**
	 * Previous is enabled only past the first result. Next is enabled while cached results lie
	 * beyond last, or at the cached end when hasMore is set.
	 */
	protected void changeHeaderView() {
		if (first > 1) {
			mPrev.setEnabled(true);
			mPrev.setClickable(true);
		} else {
			mPrev.setEnabled(false);
			mPrev.setClickable(false);
		}

		if (last < mDataSet.size()) {
			mNext.setEnabled(true);
			mNext.setClickable(true);
		} else if (last == mDataSet.size()) {
			// At the end
			if (hasMore) {
				mNext.setEnabled(true);
				mNext.setClickable(true);
			} else {
				mNext.setEnabled(false);
				mNext.setClickable(false);
			}
		}

		String s = "";
		// For example, resultStart 11 and resultEnd 20 read "Results 11 - 20", while an empty
		// search reads "Results: 0".
		if (resultEnd == 0) {
			s = getString(R.string.IDS_RESULTS) + ": " + resultEnd;
		} else {
			s = getString(R.string.IDS_RESULTS) + " " + resultStart + " - " + resultEnd;
		}
		resultInfo.setText(s);
	}

	/**
	 * Recomputes highlight from the menu info, logs and caches analytics for that POI, and copies
	 * its place before dispatching; the result of super is returned for every item.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		highlight = first + info.position - 1;
		Nimlog.i(this, item.getTitle() + " " + first + info.position);
		Place place = new Place();
		POI poi = (POI) mDataSet.get(highlight);
		if (poi.getEnhancedData()!=null && poi.getEnhancedData().isPremiumPOI()) {
			Utilities.logPOI((byte) 11, poi);
		}
		place.copy(poi.getPlace());

		Utilities.cacheAnalyticsPOI(poi, "list");

		switch (item.getItemId()) {
		case CTX_GOTO:
			MenuHelper.openNavigation(this, place);
			break;
		case CTX_SHR:
			MenuHelper.sharePlace(this, place);
			break;
		case CTX_MAP:
			Intent intent = new Intent();
			intent.putExtra("SEARCH_DETAIL_TYPE", 0);
			intent.putExtra("KEY_OF_CACHE", mCacheKey);
			intent.putExtra("map_showpoi_ignore_premium", false);
			intent.putExtra("map_showpoi_single", false);
			MenuHelper.openMap(this, intent, place);

			break;
		case CTX_ADD:
			MenuHelper.addToFavorite(this, place);
			break;
		case CTX_SCH:
			MenuHelper.searchNearby(this, place);
			break;
		case CTX_CALL:
			// This item is only enabled when the first phone number is non-empty, so
			// getPhoneNumber(0) is expected to be present here.
			UiUtilities.makeCall(this, place.getPhoneNumber(0).toString());
			break;
		case CTX_WTHR:
			MenuHelper.showWeather(this, place);
			break;
		// Sorting is handled by onOptionsItemSelected, so nothing happens here.
		case CTX_SORT:
			break;
		default:
			Nimlog.i(this, "Undefined switch case.");
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Wraps one page of POIs; getItemId returns 0 for every row.
	 */
	private class CustomAdapter extends BaseAdapter {
		private List<POI> poiList;

		public CustomAdapter(List<POI> list) {
			this.poiList = list;
		}

		public int getCount() {
			return this.poiList.size();
		}

		public Object getItem(int arg0) {
			return this.poiList.get(arg0);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Inflates a new view on every call and ignores convertView. Premium rows use the premium
		 * layout with the tagline hidden, and other rows use the standard result layout.
		 */
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			POI poi = this.poiList.get(arg0);
			View v;
			if (poi.getEnhancedData() != null && poi.getEnhancedData().isPremiumPOI()) {
				v = getLayoutInflater().inflate(R.layout.premium_item, null);
				TextView text = (TextView) v.findViewById(R.id.poiName);

				String name = poi.getPlace().getName();

				String addr = ", " + Utilities.formatLocation(poi.getPlace().getLocation());

				TextView tagline = (TextView) v.findViewById(R.id.tagLine);
				tagline.setText(poi.getEnhancedData().getTagline());
				tagline.setVisibility(View.GONE);

				// Only the first row gets the ad attribution label; the plural text is used when
				// the second row is also premium.
				if (arg0 == 0) {
					TextView adTip = (TextView) v.findViewById(R.id.attribute);
					adTip.setVisibility(View.VISIBLE);
					if (poiList.size() > 1 && poiList.get(1).getEnhancedData() != null
							&& poiList.get(1).getEnhancedData().isPremiumPOI()) {
						adTip.setText(R.string.IDS_ADS_FROM_YELLOWPAGESCOM);
					} else {
						adTip.setText(R.string.IDS_AD_FROM_YELLOWPAGESCOM);
					}
				}

				TextView distance = (TextView) v.findViewById(R.id.distance);
				distance.setText(Utilities.getDistanceByPreference(BusinessResultList.this, poi.getDistance()));

				text.setText(name);

			} else {
				v = getLayoutInflater().inflate(R.layout.search_res_item, null);
				TextView text = (TextView) v.findViewById(R.id.search_res_item_text);
				text.setText(poi.getPlace().getName());

				TextView info = (TextView) v.findViewById(R.id.search_res_item_add_text);
				info.setText(Utilities.formatLocation(poi.getPlace().getLocation()));

				int image;
				// The call icon appears only when the first phone number is non-empty; otherwise a
				// blank drawable keeps the column aligned.
				if (poi.getPlace().getPhoneNumberCount() > 0) {
					if (poi.getPlace().getPhoneNumber(0).toString().length() == 0) {
						image = R.drawable.blank;
					} else {
						image = R.drawable.call;
					}
				} else {
					image = R.drawable.blank;
				}
				ImageView iconImage = (ImageView) v.findViewById(R.id.search_res_phone);

				iconImage.setImageResource(image);

				TextView distance = (TextView) v.findViewById(R.id.search_res_item_length);
				distance.setText(Utilities.getDistanceByPreference(BusinessResultList.this, poi.getDistance()));

				if (poi.getEnhancedData() != null && poi.getEnhancedData().isEnhancedPOI()) {
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.enhanced, 0, 0, 0);
				}

				// The pointer is drawn only when basePosition is set, that is, when the search
				// used the current GPS fix.
				if (basePosition != null) {
					ImageView direction = (ImageView) v.findViewById(R.id.search_res_item_direction);
					direction.setImageBitmap(Utilities.rotatePointer(poi.getPlace().getLocation(), basePosition));
				}
			}

			return v;
		}
	}

	/**
	 * Uses the last highlighted key. It logs code 5 before dialling, and it dials nothing when the
	 * place has no phone numbers.
	 */
	private void makeCall() {
		if (highlight >= 0) {
			POI poi = (POI) this.mDataSet.get(highlight);
			UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.LOG_POI_BY_ORIGIN,
					new Object[] { (byte) 5, poi, "list" }, null);
			if (poi.getPlace().getPhoneNumberCount() > 0) {
				String phoneNum = poi.getPlace().getPhoneNumber(0).toString();
				UiUtilities.makeCall(this, phoneNum);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key is always consumed here, even when makeCall finds no number.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			this.makeCall();
			// Returning true reports the call key as handled.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * The three search dialog ids are served by whichever callback is active per
	 * usingSortCallback; unrecognised ids return null.
	 */
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		if (dialogId == 3927453) {
			if (this.usingSortCallback) {
				dialog = sortcallback.getErrorDialog();
			} else {
				dialog = callback.getErrorDialog();
			}
		} else if (dialogId == 3927451) {
			if (this.usingSortCallback) {
				dialog = sortcallback.getProgressDialog();
			} else {
				dialog = callback.getProgressDialog();
			}
		} else if (dialogId == 3927452) {
			if (this.usingSortCallback) {
				dialog = sortcallback.getTimeOutDialog();
			} else {
				dialog = callback.getTimeOutDialog();
			}
		} else if (dialogId == 3927450) {
			dialog = UiUtilities.getExitConfirmDialog(this);
		}
		return dialog;
	}

	//
	// Menu implements.
	//
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater influater = getMenuInflater();

		menu.add(Menu.NONE, CTX_MAP, Menu.NONE, R.string.IDS_MAP).setIcon(R.drawable.ls_map);
		if (bingEnabled) {
			if (isSortByDistance) {
				menu.add(Menu.NONE, CTX_SORT, Menu.NONE, R.string.IDS_SORT_BY_RELEVANCE).setIcon(R.drawable.menu_sort_name);
			} else {
				menu.add(Menu.NONE, CTX_SORT, Menu.NONE, R.string.IDS_SORT_BY_DISTANCE).setIcon(R.drawable.menu_sort_name);
			}
		}
		influater.inflate(com.jalnetec.app.atlasbook.R.menu.basic_option_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;

		switch (item.getItemId()) {
		case CTX_MAP:
			Intent intent = new Intent();
			intent.putExtra("SEARCH_DETAIL_TYPE", 0);
			intent.putExtra("map_showpoi_single", false);
			// Set the key of the stored list in cache
			intent.putExtra("KEY_OF_CACHE", mCacheKey);
			intent.putExtra("category_name", ((TextView) findViewById(R.id.list_title)).getText());
			// The map centres on key 0, the first cached result, whatever page is showing.
			POI poi = (POI) this.mDataSet.get(0);
			if (poi.getEnhancedData()!=null && poi.getEnhancedData().isPremiumPOI()) {
				Utilities.logPOI((byte) 11, poi);
			}
			MenuHelper.openMap(this, intent, poi.getPlace() );
			b = true;
			break;
		case R.id.menu_home:
			MenuHelper.homeMenuPressed(this);
			b = true;
			break;
		case R.id.menu_exit:
			this.showDialog(Constant.EXIT_CONFIRM_DIALOG);
			b = true;
			break;
		case CTX_SORT:
			// This collapses paging like the suggestion link does, then flips isSortByDistance
			// before sending, so SortCallback passes the new order to the relaunched list.
			hasMore = false;
			first = last = 1;
			duration = last - first + 1;
			resultStart = resultEnd = 1;
			this.usingSortCallback = true;
			if (this.isSortByDistance) {
				this.isSortByDistance = false;
				// set to relevance sort
				UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.LOCAL_SEARCH_SORT_RELEVANCE, null, sortcallback);
			} else {
				this.isSortByDistance = true;
				// reset to distance sort
				UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.LOCAL_SEARCH_SORT_DISTANCE, null, sortcallback);
			}

			b = true;
			break;

		default:
			break;

		}
		return b;
	}

	/**
	 * Replaces the result table, hasMore and basePosition before touching views, because
	 * populateList and changeHeaderView both read mDataSet and hasMore.
	 */
	protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {

		mDataSet = cache.getResultData();
		this.hasMore = cache.hasMore();
		if (cache.isUseCurrentGPS()) {
			basePosition = cache.getSearchParam().getPosition();
		} else {
			basePosition = null;
		}

		// Show "did you mean..." link if need
		ImageView suggestionDivider = (ImageView) findViewById(R.id.suggest_divider);
		// The suggestion link appears only on the page starting at result 1 and is hidden on later
		// pages.
		if (first == 1 && suggestionText != null && suggestionText.length() > 0) {
			suggestionLayout.setVisibility(View.VISIBLE);
			suggestionDivider.setVisibility(View.VISIBLE);
			suggestionButton.setText(Html.fromHtml("<font color='#ffB8B8B8'>" + getString(R.string.IDS_DID_YOU_MEAN) + "</font> <font color='#0457C1'>" + suggestionText + "</font>"));
			suggestionButton.setClickable(true);
			suggestionButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					hasMore = false;
					first = last = 1;
					duration = last - first + 1;
					resultStart = resultEnd = 1;
					usingSortCallback = true;
					UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.LOCAL_SEARCH_SUGGESTED, new Object[] { suggestionText }, sortcallback);
				}
			});
		} else {
			suggestionLayout.setVisibility(View.GONE);
			suggestionDivider.setVisibility(View.GONE);
		}

		if (resultEnd == 0)
			categoryIndicator.setVisibility(View.INVISIBLE);
		else
			categoryIndicator.setVisibility(View.VISIBLE);
		populateList();
		changeHeaderView();
	}

	protected int getHighlightPosition() {
		return highlight;
	}

	protected void requestForMore() {
		// Posting to the handler created with the activity runs the command in a later message on
		// that handler's looper.
		handler.post(new Runnable() {
			public void run() {
				UiEngine.getInstance(BusinessResultList.this).handleUiCmd(Constant.SearchCmd.LOCAL_SEARCH_NEXT, new Object[] { mCacheKey }, callback);
			}
		});

	}

	/**
	 * Forwards each key reply to the inherited handleKeyReply, and routes its dialogs through this
	 * activity's showDialog and removeDialog.
	 */
	class SearchCallback extends BaseCallback {

		SearchCallback() {
			super(BusinessResultList.this, BusinessResultList.this.handler);
		}

		protected void OnResult(int cmd, ISdkReply reply) {
			ISdkReply.KeyReply r = (ISdkReply.KeyReply) reply;
			handleKeyReply(r);
		}

		protected void cancelRequest() {
			// Cancelling sends a LocalSearchRequest of type 6 and names this callback as the reply
			// target.
			LocalSearchRequest req = new LocalSearchRequest();
			req.setRequestType(6);
			UiEngine.getInstance(BusinessResultList.this).handleUiCmd(Constant.SearchCmd.SEARCH_LOCALSEARCH_CANCEL, new Object[] { req }, this);
		}

		protected void showDemandDialog(int dialog) {
			BusinessResultList.this.showDialog(dialog);
		}

		protected void dismissDemandDialog(int dialog) {
			BusinessResultList.this.removeDialog(dialog);
		}
	}

	/**
	 * Receives replies for sort and suggested-search requests, and either relaunches the list on
	 * the new cache key or restores the previous window.
	 */
	class SortCallback extends BaseCallback {
		SortCallback() {
			super(BusinessResultList.this, BusinessResultList.this.handler);
		}

		protected void OnResult(int cmd, ISdkReply reply) {
			ISdkReply.KeyReply r = (ISdkReply.KeyReply) reply;
			int key = r.getKey();
			// A key of -999 means the new search found nothing; this activity stays open on the
			// order, dialog routing and page it showed before the request.
			if (key == -999) {
				UiUtilities.showAlertDialog(BusinessResultList.this, R.string.IDS_NO_RESULTS_FOUND, 0 , R.string.IDS_OK);
				isSortByDistance = getIntent().getExtras().getBoolean("SORTED_BY_DISTANCE", true);
				usingSortCallback = false;
				CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
				// calculateRange returns first, last, duration, resultStart and resultEnd in that
				// order, rebuilding what the sort or suggestion click collapsed to 1.
				int[] ranges = cache.calculateRange();
				first = ranges[0];
				last = ranges[1];
				duration = ranges[2];
				resultStart = ranges[3];
				resultEnd = ranges[4];
				hasMore = cache.hasMore();
			} else {
				// The new activity carries the new cache key, the ENABLE_BY_BING extra only when
				// set, the current order and the original category name. finish then removes this
				// list, so Back does not return to the old order.
				usingSortCallback = false;
				// Launch another list result activity
				Intent intent = new Intent(UiEngine.getInstance(BusinessResultList.this).getAppContenxt(), BusinessResultList.class);
				intent.putExtra("KEY_OF_CACHE", key);
				if (bingEnabled) {
					intent.putExtra("ENABLE_BY_BING", true);
				}
				
				if (isSortByDistance) {
					intent.putExtra("SORTED_BY_DISTANCE", true);
				} else {
					intent.putExtra("SORTED_BY_DISTANCE", false);
				}
				
				String cn = getIntent().getStringExtra("category_name");
				intent.putExtra("category_name", cn);

				UiEngine.getInstance(BusinessResultList.this).getAppContenxt().startActivity(intent);
				finish();
			}
		}

		protected void cancelRequest() {
			LocalSearchRequest req = new LocalSearchRequest();
			req.setRequestType(6);
			UiEngine.getInstance(BusinessResultList.this).handleUiCmd(Constant.SearchCmd.SEARCH_LOCALSEARCH_CANCEL, new Object[] { req }, this);
		}

		protected void showDemandDialog(int dialog) {
			BusinessResultList.this.showDialog(dialog);
		}

		protected void dismissDemandDialog(int dialog) {
			BusinessResultList.this.removeDialog(dialog);
		}
	}
	
}
