/*
 * Runs the event search screen, which has a name field, a location drop-down and an event filter
 * list. The name field autocompletes from search-history category 1. The find button hands
 * performAction a my-location flag and a task that calls searchEvents. searchEvents submits an
 * "EVT" feature command with the chosen place's country code. Its callback saves the name to
 * history and calls handleSearch, which sends a SearchCondition from a background thread.
 * SearchCallBack then opens the event list or reports no results. The back key and the home menu
 * warn before discarding entered values.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.SearchAutoCompleteTextView;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.persistence.SearchHistoryMgr;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.Arrays;

public class FindEventsView extends BaseActivity {
	private LocWizardDropDownBtn mDropDownBtn;

	private SearchAutoCompleteTextView mName;

	private EventWizardList eventWizard;

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity; SearchCallBack passes it to BaseCallback.
	 */
	private Handler handler = new Handler();

	/**
	 * Backing array for adapter; addToHistory replaces it with a longer sorted copy and builds a
	 * new adapter rather than changing it in place.
	 */
	private String[] strSearchResult;

	private ArrayAdapter<String> adapter;

	/**
	 * One instance serves the search request, the cancel request and the dialog lookups in
	 * onCreateDialog.
	 */
	private SearchCallBack callback = new SearchCallBack();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_base_view);

		TextView eventText = (TextView)findViewById(R.id.fb_name);
		eventText.setText(R.string.IDS_EVENTS);

		mName = (SearchAutoCompleteTextView)findViewById(R.id.fb_text);
		mName.setHintRes(R.string.IDS_EVENT_NAME_OPTIONAL);
		// add auto complete for EditText

		SearchHistoryMgr manager = UiEngine.getInstance(this).getDBEngine().getSearchHistoryMgr();
		// Category 1 must match the category that addToHistory writes, or newly saved names will
		// not appear here on the next visit.
		strSearchResult = manager.fetchByCategory(1);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strSearchResult);
		mName.setAdapter(adapter);

		// disable ImageButton image on auto-complete EditText View
		mName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		ImageButton findBtn = (ImageButton)findViewById(R.id.fb_text_more);
		findBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// Location type 1 is treated as the user's own location.
				final boolean ismyLocation = mDropDownBtn.getLocationType() == 1;

				performAction(ismyLocation, new Runnable() {
					public void run() {
						searchEvents();
					}
				});
			}
		});

		LinearLayout spnrParent = (LinearLayout)findViewById(R.id.fb_spinner_container);
		// The find button's listener reads mDropDownBtn only when clicked, so creating it after
		// registering that listener is fine.
		mDropDownBtn = new LocWizardDropDownBtn(this);
		mDropDownBtn.setType((byte) 1);
		mDropDownBtn.setOnContentChangedListener(new LocWizardDropDownBtn.OnContentChangedListener() {

			public void OnChange(Location src, Location dest) {
				// Any location change sets the change flag that checkChanged reads before the
				// screen is left.
				mDropDownBtn.setChangeFlag(true);
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		spnrParent.addView(mDropDownBtn, layoutParams);

		LinearLayout listParent = (LinearLayout)findViewById(R.id.fb_list_parent);
		eventWizard = new EventWizardList(this);
		// Weight 1 lets the filter list take the height left over in its parent.
		LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		listParent.addView(eventWizard, listParam);
	}

	/**
	 * Saves a non-empty name, then rebuilds the dropdown. For example, a history of {"bar","foo"}
	 * plus "baz" gives {"bar","foo","baz"}, which sorts to {"bar","baz","foo"}.
	 */
	protected void addToHistory() {
		try {
			// Add to auto-complete history
			String strName = mName.getText().toString();

			if (strName != null && strName.length() > 0) {
				long success = Utilities.addToHistory(this, 1, strName);

				// A return of -1 means the name was not stored, so the shown list is left
				// unchanged.
				if (success != -1) {
					String[] tmp = new String[strSearchResult.length + 1];
					// Append the new entry and keep the history sorted.
					System.arraycopy(strSearchResult, 0, tmp, 0, strSearchResult.length);
					tmp[tmp.length - 1] = strName;
					Arrays.sort(tmp);
					strSearchResult = tmp;
					// A new adapter is needed because the old one still holds the shorter array.
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strSearchResult);
					mName.setAdapter(adapter);
				}
			}

		}
		catch (NimAppException e) {
			// A history failure is only logged; handleSearch is still called afterwards by the
			// feature callback.
			Log.i("AUTO_COMPLETE", e.toString());
		}
	}

	private void handleSearch() {
		final SearchCondition condition = new SearchCondition();
		// Type 2 is a chosen place, so its coordinates go into the condition; every other type is
		// passed through as the where value with no coordinates.
		if (mDropDownBtn.getLocationType() == 2) {
			condition.setWhere(2);
			Place place = mDropDownBtn.getAndUseSelectedPlace();
			Location loc = place.getLocation();
			condition.setLatitude(loc.getLatitude());
			condition.setLongitude(loc.getLongitude());

		}
		else {
			condition.setWhere(mDropDownBtn.getLocationType());
		}
		condition.setSearchParameters(eventWizard.createEventSearchFilter());
		condition.setSearchText(mName.getText().toString());
		condition.setCacheType((byte) 3);
		
		// The request runs off the UI thread; its outcome comes back through callback, which was
		// built with handler.
		new Thread("FIND_EVT_REQ") {
			@Override
			public void run() {
				UiEngine.getInstance(FindEventsView.this).handleUiCmd(Constant.SearchCmd.SEARCH_EVENTSEARCH,
                        new Object[] { condition, true, false }, callback);
				
			}
		}.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// callback owns the progress, time-out and error dialogs and shows or removes them by id
		// through showDemandDialog and dismissDemandDialog; an unmatched id returns null.
		return (id == 3927453) ? callback.getErrorDialog()
				: (id == 3927451) ? callback.getProgressDialog()
						: (id == 3927452) ? callback.getTimeOutDialog()
								: (id == 3927450) ? UiUtilities.getExitConfirmDialog(this) : null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When there are unsaved values, the alert is shown and super.onKeyDown is skipped, so the
		// back key is not passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && checkChanged()) {
			UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES,
					R.string.IDS_NO);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean checkChanged() {
		// The screen counts as changed if the name is non-empty, the location was changed, or the
		// filter list reports a change.
		return (mName.getText().length() > 0 || mDropDownBtn.isChangeFlag() || eventWizard.checkChanged());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.basic_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			if (checkChanged()) {
				// Only the yes button has a listener, which goes home; no just closes the alert.
				UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE,
						R.string.IDS_YES, R.string.IDS_NO, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								MenuHelper.homeMenuPressed(FindEventsView.this);
							}
						}, null);
			}
			else {
				MenuHelper.homeMenuPressed(this);
			}
			return true;
		case R.id.menu_exit:
			showDialog(Constant.EXIT_CONFIRM_DIALOG);
			return true;
		case R.id.menu_clear_all:
			// Resets the name, the location drop-down and the filter list to their starting state.
			mName.setText("");
			mDropDownBtn.restoreDefaultValues();
			mDropDownBtn.OnLocSelectCompleted();
			mDropDownBtn.refreshState();
			eventWizard.reset();
			return true;
		default:
			return false;
		}
	}

	class SearchCallBack extends BaseCallback {

		SearchCallBack() {
			super(FindEventsView.this, handler);
		}

		protected void OnResult(int cmdID, ISdkReply reply) {
			// The reply is cast to KeyReply; key -999 means no events matched, and any other key
			// names a cached result.
			int key = ((ISdkReply.KeyReply)reply).getKey();
			if (key == -999){
				// No result found
				UiUtilities.showAlertDialog(FindEventsView.this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
			}
			else{
				CacheManager mCacheManager = UiEngine.getInstance(FindEventsView.this).getCacheManager();
				// The day and the date in milliseconds are stored on the cache entry before the
				// list opens; if no entry exists, the list is still opened with the key.
				CacheManager.ResultCacheInfo cache = mCacheManager.readCache(key);
				if(cache!=null){
					cache.putExtra("EVENT_SEARCH_DAY", eventWizard.getTimeResult());
					cache.putExtra("EVENT_SEARCH_TIME", eventWizard.getDate().getTimeInMillis());
				}
				UiEngine.getInstance(FindEventsView.this).handleUiCmd(Constant.SearchCmd.OPEN_EVENT_LIST,
	                    new Object[] { key }, null);
			}
		}

		protected void cancelRequest() {
			// Builds the cancel request with 1005 and type 6 and sends it through the same
			// callback.
			EventSearchRequest request = new EventSearchRequest(1005);
			request.setRequestType(6);
			UiEngine.getInstance(FindEventsView.this).handleUiCmd(Constant.SearchCmd.SEARCH_EVENTSEARCH_CANCEL,
					new Object[] { request }, callback);
		}

		protected void showDemandDialog(int id) {
			FindEventsView.this.showDialog(id);
		}

		protected void dismissDemandDialog(int id) {
			// removeDialog discards the dialog, so the next showDialog with that id builds it
			// again through onCreateDialog.
			FindEventsView.this.removeDialog(id);
		}
	}

	private void searchEvents() {
		Place place = mDropDownBtn.getAndUseSelectedPlace();
		// The country code stays empty when no place or no place location is selected.
		String countryCode = "";
		if (place != null && place.getLocation() != null) {
			countryCode = place.getLocation().getCountry();
		}
		ClientStoredInfo.setFeatureCheckInfo("EVT", countryCode);

		FeatureCallBack ennableCB = new FeatureCallBack() {
			public void run() {
				addToHistory();
				handleSearch();
			}
		};
		// The same callback is passed twice, and the country code goes in the final array.
		FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand("EVT", ennableCB, true,
				ennableCB, new String[] { countryCode });
	}

}
