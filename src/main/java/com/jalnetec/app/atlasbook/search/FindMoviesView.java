/*
 * Activity screen that collects an optional movie title, a location choice and filters from a
 * MovieWizardList, then runs a movie search. The search button passes a GPS-check flag to
 * performAction, whose runnable submits a "MOV" feature command carrying the selected place's
 * country. The callback given to that command records the title in search history and builds a
 * SearchCondition, which UiEngine handles on a worker thread. SearchCallBack receives a cache key
 * and either reports no results or attaches the play-time filter to the cached result and opens
 * the movie list. Back, home and clear-all share checkChanged, which combines the typed text, the
 * drop-down's change flag and the list's own state.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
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

/**
 * UI for Finding Movies.
 */
public class FindMoviesView extends BaseActivity {
	/**
	 * Created when the activity is instantiated and handed to the SearchCallBack base class; it is
	 * declared before callback so it is already set when that field's initializer runs.
	 */
	private Handler handler = new Handler();

	private LocWizardDropDownBtn mDropDownBtn;

	private MovieWizardList mwList;

	/**
	 * Owns the progress, timeout and error dialogs that onCreateDialog returns for their ids.
	 */
	private SearchCallBack callback = new SearchCallBack();

	private SearchAutoCompleteTextView mName;

	private ArrayAdapter<String> adapter;
	/**
	 * History entries for category 2, kept sorted after each addition; this array backs the
	 * drop-down adapter.
	 */
	private String[] strSearchResult;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_base_view);

		((TextView) findViewById(R.id.fb_name)).setText(R.string.IDS_MOVIES);
		mName = (SearchAutoCompleteTextView) findViewById(R.id.fb_text);
		mName.setHintRes(R.string.IDS_MOVIE_TITLE_OPTIONAL);
		mName.setEllipsize(TextUtils.TruncateAt.END);
		// Category 2 matches the category addToHistory writes to, so only movie titles appear as
		// suggestions.
		strSearchResult = UiEngine.getInstance(this).getDBEngine()
				.getSearchHistoryMgr().fetchByCategory(2);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, strSearchResult);
		mName.setAdapter(adapter);
		mName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		ImageButton findBtn = (ImageButton) findViewById(R.id.fb_text_more);

		findBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only location type 1 asks performAction for a GPS check.
				boolean needCheckGPS = mDropDownBtn.getLocationType() == 1 ? true
						: false;
				// mDropDownBtn is assigned later in onCreate, which is fine because this only runs
				// on a click after onCreate has finished.
				performAction(needCheckGPS, new Runnable() {

					@Override
					public void run() {
						searchMovies();
					}

				});

			}
		});

		LinearLayout spnrParent = (LinearLayout) findViewById(R.id.fb_spinner_container);
		mDropDownBtn = new LocWizardDropDownBtn(this);
		mDropDownBtn.setType((byte) 1);
		// Any location change sets the flag that checkChanged reads, so leaving the screen
		// afterwards asks for confirmation.
		mDropDownBtn.setOnContentChangedListener(new LocWizardDropDownBtn.OnContentChangedListener() {

			@Override
			public void OnChange(Location srcLoc, Location currentLoc) {
				// store the changed flag now
				mDropDownBtn.setChangeFlag(true);
			}

		});
		spnrParent.addView(mDropDownBtn, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout listParent = (LinearLayout) findViewById(R.id.fb_list_parent);
		mwList = new MovieWizardList(this);
		listParent.addView(mwList, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
	}

	/**
	 * Skips empty text; when the database add does not return -1, the title is appended and the
	 * array re-sorted, so history ["b","d"] plus "c" becomes ["b","c","d"]. A new adapter is built
	 * because the old one is bound to the previous fixed-size array.
	 */
	protected void addToHistory() {
		try {
			String text = mName.getText().toString();
			if (text != null && text.length() > 0) {

				if (Utilities.addToHistory(this, 2,
						text) != -1) {
					// if succeed add to db, update the array
					String[] extendedResults = new String[strSearchResult.length + 1];
					System.arraycopy(strSearchResult, 0, extendedResults, 0,
							strSearchResult.length);
					
					extendedResults[extendedResults.length - 1] = text;
					Arrays.sort(extendedResults);

					strSearchResult = extendedResults;
					adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_dropdown_item_1line,
							strSearchResult);
					
					mName.setAdapter(adapter);
				}

			}
		} catch (NimAppException e) {
			// A history failure is only logged, so the search in handleSearch still runs.
			Log.i("AUTO_COMPLETE", e.toString());
		}

	}

	/**
	 * Location types 2 and 7 copy the selected place's coordinates into the condition; any other
	 * type sends where 1 with no coordinates.
	 */
	protected void handleSearch() {
		SearchCondition sc = new SearchCondition();
		switch (mDropDownBtn.getLocationType()) {
		case 2: {
			sc.setWhere(2);
			Location loc = mDropDownBtn.getAndUseSelectedPlace().getLocation();
			sc.setLatitude(loc.getLatitude());
			sc.setLongitude(loc.getLongitude());
			break;
		}
		case 7: {
			sc.setWhere(7);
			Location loc = mDropDownBtn.getAndUseSelectedPlace().getLocation();
			sc.setLatitude(loc.getLatitude());
			sc.setLongitude(loc.getLongitude());
			break;
		}
		default:
			sc.setWhere(1);
			break;
		}
		sc.setSearchText(mName.getText().toString());
		sc.setSearchParameters(mwList.createSearchFilter());
		sc.setCacheType((byte) 2);
		// The request runs off the UI thread, and its results come back through callback.
		new Thread("FIND_MOV_REQ") {
			@Override
			public void run() {
				UiEngine.getInstance(FindMoviesView.this).handleUiCmd(
						Constant.SearchCmd.SEARCH_MOVIESEARCH, new Object[] { sc },
						callback);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet;
		// When there are unsaved changes the confirmation is shown and super is skipped, so the
		// activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && checkChanged()) {
			UiUtilities.showAlertDialog(this,
					R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES,
					R.string.IDS_NO);
			bRet = false;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	private boolean checkChanged() {
		return (mName.getText().length() > 0) || mDropDownBtn.isChangeFlag()
				|| mwList.checkChanged();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids not handled here produce a null dialog.
		switch (id) {
		case Constant.EXIT_CONFIRM_DIALOG:
			dialog = UiUtilities.getExitConfirmDialog(this);
			break;
		case Constant.BaseCallbackDialogIDs.PROGRESS_DIALOG_ID:
			dialog = callback.getProgressDialog();
			break;
		case Constant.BaseCallbackDialogIDs.TIMEOUT_DIALOG_ID:
			dialog = callback.getTimeOutDialog();
			break;
		case Constant.BaseCallbackDialogIDs.ERROR_DIALOG_ID:
			dialog = callback.getErrorDialog();
			break;
		}
		return dialog;
	}

	// Option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.basic_option_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case R.id.menu_home:
			// The home action runs only after the user confirms, or at once when nothing has
			// changed.
			if (checkChanged()) {
				UiUtilities.showAlertDialog(this,
						R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES,
						R.string.IDS_NO, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MenuHelper.homeMenuPressed(FindMoviesView.this);
							}
						}, null);
			} else {
				MenuHelper.homeMenuPressed(this);
			}

			break;
		case R.id.menu_exit:
			showDialog(Constant.EXIT_CONFIRM_DIALOG);

			break;
		case R.id.menu_clear_all:
			clearAll();

			break;
		default:
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Empties the title and resets both the location drop-down and the filter list, so
	 * checkChanged no longer sees the title or the list filters as changed.
	 */
	private void clearAll() {
		mName.setText("");
		mDropDownBtn.restoreDefaultValues();
		mDropDownBtn.OnLocSelectCompleted();
		mDropDownBtn.refreshState();

		mwList.reset();
	}

	private void searchMovies() {
		// The place may be null or have no location; the country then stays the empty string.
		Place place = mDropDownBtn.getAndUseSelectedPlace();
		String country = "";
		if (place != null && place.getLocation() != null) {
			country = place.getLocation().getCountry();
		}
		ClientStoredInfo.setFeatureCheckInfo("MOV", country);
		FeatureCallBack ennableCB = new FeatureCallBack() {
			@Override
			public void run() {
				FindMoviesView.this.addToHistory();
				FindMoviesView.this.handleSearch();
			}
		};
		// The same callback is passed in both callback positions, so either path the command takes
		// adds to history and then searches.
		FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand(
				"MOV", ennableCB, true, ennableCB, new String[]{country});
	}

	class SearchCallBack extends BaseCallback {
		SearchCallBack() {
			super(FindMoviesView.this, handler);
		}

		@Override
		protected void OnResult(int cmd, ISdkReply result) {
			// Key -999 means the search found nothing; any other key refers to a cached result
			// set.
			int key = ((ISdkReply.KeyReply) result).getKey();
			if (key == -999) {
				UiUtilities.showAlertDialog(FindMoviesView.this, R.string.IDS_NO_RESULTS_FOUND, 0,
						R.string.IDS_OK);
			} else {
				CacheManager.ResultCacheInfo cache = UiEngine.getInstance(FindMoviesView.this)
						.getCacheManager().readCache(key);
				// If the cache entry is gone, the movie list still opens, just without the
				// play-time extra.
				if (cache != null) {
					cache.putExtra("MOVIE_PLAY_TIME", mwList.getTimeResult());
				}

				UiEngine.getInstance(FindMoviesView.this).handleUiCmd(
						Constant.SearchCmd.OPEN_MOVIE_LIST, new Object[] { key }, null);
			}
		}

		@Override
		protected void cancelRequest() {
			// The cancel goes through the same UiEngine path and reuses this activity's callback.
			EventSearchRequest req = new EventSearchRequest(1009);
			req.setRequestType(6);
			UiEngine.getInstance(FindMoviesView.this).handleUiCmd(
					Constant.SearchCmd.SEARCH_MOVIESEARCH_CANCEL, new Object[] { req },
					FindMoviesView.this.callback);
		}

		@Override
		protected void showDemandDialog(int id) {
			FindMoviesView.this.showDialog(id);
		}

		@Override
		protected void dismissDemandDialog(int id) {
			// removeDialog discards the dialog rather than hiding it, so the next showDialog calls
			// onCreateDialog again and gets a fresh one from the callback.
			FindMoviesView.this.removeDialog(id);
		}
	}
}
