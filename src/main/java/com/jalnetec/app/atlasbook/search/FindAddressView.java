/*
 * An address search screen where the user types a freeform address and submits it with the find
 * button or by lifting a touch on the right edge of the text field. Each submitted entry is saved
 * to search history category 3 and added to the autocomplete list. The entry is then sent to
 * UiEngine as a geocode command, and the shared SearchCallBack reports progress and returns a
 * cache key. handleResult uses that key to choose between an alert, a detail view or
 * AddressResultList. The list below the field opens LocWizardChooseListActivity for recents,
 * favorites, contacts or airports, and back or home asks for confirmation while the field holds
 * text.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.CountrySpinner;
import com.jalnetec.app.atlasbook.commonui.LocWizardChooseListActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardListView;
import com.jalnetec.app.atlasbook.commonui.SearchAutoCompleteTextView;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.Arrays;

public class FindAddressView extends BaseActivity {
	private ArrayAdapter<String> adapter = null;
	private SearchAutoCompleteTextView mName;
	private ImageButton mFindBtn;
	private LocWizardListView mLocWizardList;
	protected String mSelectedCountry;
	private Handler handler = new Handler();
	/**
	 * The one callback instance is used for geocode and cancel commands, and onCreateDialog builds
	 * its progress, error and timeout dialogs from it.
	 */
	private SearchCallBack callback = new SearchCallBack();
	/**
	 * Backs the autocomplete adapter; addToHistory replaces it with a longer sorted copy rather
	 * than changing it in place.
	 */
	private String[] strSearchResult;
	public static Place mSelectedPlace;
	/**
	 * Positions reported by LocWizardListView; handleListSelecte turns each into a
	 * LOC_WIZARD_SELECTED_POSITION extra one higher, so recent 0 becomes 1 and airport 3 becomes
	 * 4.
	 */
	private static final int POS_RECENT = 0;
	private static final int POS_FAVORATE = POS_RECENT + 1;
	private static final int POS_CONTACTS = POS_FAVORATE + 1;
	private static final int POS_AIRPORT = POS_CONTACTS + 1;
	/**
	 * Request code passed to startActivityForResult when more than one address matches.
	 */
	private static final int RESULT_LIST = 4;
	private String mCountryCode;
	private CountrySpinner mSpinner;

	class SearchCallBack extends BaseCallback {
		SearchCallBack() {
			super(FindAddressView.this, FindAddressView.this.handler);
		}

		/**
		 * The message is set on an existing progress dialog before showing it, because
		 * onCreateDialog is only consulted when id 3927451 has no dialog yet.
		 */
		protected void onStart(byte what) {
			mProgressText = FindAddressView.this.getResources().getString(
					R.string.IDS_FINDING_ADDRESS)
					+ context.getString(R.string.IDS_ELLIPSIS);
			if (mProgressDialog != null)
				mProgressDialog.setMessage(mProgressText);
			showSingleDialog(3927451);
		}

		/**
		 * Only updates a dialog that already exists; a percentage of 40 makes the text the
		 * finding-address string, the ellipsis, then "40%".
		 */
		protected void changeProgressMessage(int precentage, byte what) {
			if (mProgressDialog != null) {
				String temp = FindAddressView.this.getResources().getString(
						R.string.IDS_FINDING_ADDRESS)
						+ context.getString(R.string.IDS_ELLIPSIS)
						+ precentage + "%";
				mProgressDialog.setMessage(temp);
			}
		}

		@Override
		protected void OnResult(int cmd, ISdkReply reply) {
			// The reply is always cast to KeyReply, so any other reply type throws here.
			int key = ((ISdkReply.KeyReply) reply).getKey();
			// -999 marks a search without results
			if (key == -999) {
				UiUtilities.showAlertDialog(FindAddressView.this,
						R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
			} else {
				// Any other key names a cache entry holding the geocode results, which
				// handleResult reads through the same CacheManager.
				CacheManager.ResultCacheInfo cache = UiEngine.getInstance(
						FindAddressView.this).getCacheManager().readCache(key);
				FindAddressView.this.handleResult(key, cache);
			}
		}

		@Override
		protected void showDemandDialog(int which) {
			FindAddressView.this.showDialog(which);
		}

		@Override
		protected void dismissDemandDialog(int which) {
			FindAddressView.this.removeDialog(which);
		}

		@Override
		protected void cancelRequest() {
			// Cancelling sends a request of type 6 through the same callback, so the cancel
			// command reports back to this screen as well.
			GeocodeRequest req = new GeocodeRequest();
			req.setRequestType(6);
			UiEngine.getInstance(FindAddressView.this).handleUiCmd(
					Constant.SearchCmd.SEARCH_GEOCODE_CANCEL, new Object[] { req },
					FindAddressView.this.callback);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_base_view);
		// Read once at creation; findAddress and handleContactSelected pass it on only when it is
		// non-empty.
		mCountryCode = UiEngine.getInstance().getConfigEngine()
				.getDefaultCountryCode();
		((TextView) findViewById(R.id.fb_name))
				.setText(R.string.IDS_ADDRESS_MY_PLACES);
		mName = (SearchAutoCompleteTextView) findViewById(R.id.fb_text);
		mName.setHintRes(R.string.IDS_ADDRESS);
		// Category 3 is the same category addToHistory writes to, so earlier address searches fill
		// the dropdown.
		strSearchResult = UiEngine.getInstance(this).getDBEngine()
				.getSearchHistoryMgr().fetchByCategory(3);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, strSearchResult);
		mName.setAdapter(adapter);
		mName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mName.isEnabled() == false) {
					mName.setEnabled(true);
					initButton();
				}

			}
		});
		// A touch on the right edge of the text field starts the search
		mName.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int X = (int) event.getX();

				// On a field 300 pixels wide, touches with x above 250 count as the search area.
				// Down and move events there are consumed so the field ignores them, and only
				// ACTION_UP runs the search.
				if (X > v.getWidth() - 50) {
					if (event.getAction() != MotionEvent.ACTION_UP)
						return true;
					if (mName.getText().toString().equals("")) {
						Utilities.showToast(FindAddressView.this
								.getApplicationContext(),
								getString(R.string.IDS_PLEASE_ENTER_AN_ADDRESS));
					} else {
						addToHistory();
						findAddress();
					}
					return true;
				}
				// Touches left of the search area fall through to normal text editing.
				return false;
			}

		});
		mName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		mFindBtn = (ImageButton) findViewById(R.id.fb_text_more);
		// Binds the find button; it is bound again on a click while the field is disabled and
		// after an empty result.
		initButton();
		LinearLayout listParent = (LinearLayout) findViewById(R.id.fb_list_parent);
		boolean displayAirport = false;

		mLocWizardList = new LocWizardListView(this,
				new LocWizardListView.OnLocWizardSelectListener() {
					public void onSelected(int position) {
						handleListSelecte(position);
					}
				}, false, true, false,
				1, displayAirport);
		listParent.addView(mLocWizardList, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageView footDivider = new ImageView(this);
		footDivider.setImageResource(R.drawable.divider);
		footDivider.setScaleType(ImageView.ScaleType.FIT_XY);
		listParent.addView(footDivider, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Enables the field and replaces the find button's click listener, which checks for empty text
	 * the same way as the touch handler.
	 */
	private void initButton() {
		mName.setEnabled(true);
		mFindBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mName.getText().toString().equals("")) {
					Utilities.showToast(FindAddressView.this
							.getApplicationContext(), getString(R.string.IDS_PLEASE_ENTER_AN_ADDRESS));
				} else {
					addToHistory();
					findAddress();
				}
			}
		});
	}

	/**
	 * Saves the text only when it is non-empty. A return of -1 leaves the dropdown unchanged; any
	 * other result appends the text and sorts, so ["b","d"] plus "c" gives ["b","c","d"]. A
	 * NimAppException is only logged, and the search still goes ahead.
	 */
	protected void addToHistory() {
		try {
			String str = mName.getText().toString();
			if (str != null) {
				if (str != null && str.length() > 0) {
					long result = Utilities.addToHistory(this, 3, str);
					if (result != -1) {
						String[] extendedResults = new String[strSearchResult.length + 1];
						System.arraycopy(strSearchResult, 0, extendedResults, 0,
								strSearchResult.length);
						extendedResults[extendedResults.length - 1] = str;
						Arrays.sort(extendedResults);
						strSearchResult = extendedResults;
						// A new adapter is built because the old one wraps the previous array.
						adapter = new ArrayAdapter<String>(this,
								android.R.layout.simple_dropdown_item_1line,
								strSearchResult);
						mName.setAdapter(adapter);
					}
				}
			}
		} catch (NimAppException e) {
			Log.i("AUTO_COMPLETE", e.toString());
		}
	}

	/**
	 * Builds a type 9 Location with the typed text as freeform input, adds the country only when
	 * one is configured, and hands it to UiEngine. The callback then receives onStart and
	 * OnResult.
	 */
	protected void findAddress() {
		Location favorite = new Location();
		favorite.setType(9);
		favorite.setFreeform(mName.getText().toString());
		if (mCountryCode != null && mCountryCode.length() > 0) {
			favorite.setCountry(mCountryCode);
		}
		UiEngine.getInstance(this).handleUiCmd(
				Constant.SearchCmd.SEARCH_GEOCODE,
				new Object[] { favorite }, callback);
	}

	/**
	 * Any position outside 0 to 3 is only logged, and nothing opens.
	 */
	protected void handleListSelecte(int position) {
		switch (position) {
		case POS_RECENT:
			handleRecentSelected();
			break;
		case POS_CONTACTS:
			handleContactSelected();
			break;
		case POS_FAVORATE:
			handleFavoriteSelected();
			break;
		case POS_AIRPORT:
			handleAirportSelected();
			break;
		default:
			Nimlog.e(FindAddressView.this, "Undefined switch case.");
			break;
		}
	}

	private void handleAirportSelected() {
		Intent intent = new Intent(this, LocWizardChooseListActivity.class);
		intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
		intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 4);
		startActivity(intent);

	}

	private void handleFavoriteSelected() {
		Intent intent = new Intent(this, LocWizardChooseListActivity.class);
		intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
		intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 2);
		startActivity(intent);
	}

	private void handleContactSelected() {
		Intent intent = new Intent(this, LocWizardChooseListActivity.class);
		intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
		intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 3);
		// Contacts is the only list choice that forwards the country code.
		if (mCountryCode != null && mCountryCode.length() > 0) {
			intent.putExtra("country_code", mCountryCode);
		}
		startActivity(intent);
	}

	private void handleRecentSelected() {
		Intent intent = new Intent(this, LocWizardChooseListActivity.class);
		intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
		intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 1);
		startActivity(intent);
	}

	/**
	 * Returns null for ids it does not know, so showDialog with such an id shows nothing.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == 3927453) {
			return callback.getErrorDialog();
		} else if (id == 3927451) {
			return callback.getProgressDialog();
		} else if (id == 3927452) {
			return callback.getTimeOutDialog();
		} else if (id == 3927450) {
			return UiUtilities.getExitConfirmDialog(this);
		}
		return null;
	}

	/**
	 * Chooses by result count: zero re-enables input and shows an alert, one opens its detail
	 * view, and more open a result list that reads the same cache entry by key.
	 */
	public void handleResult(int key, CacheManager.ResultCacheInfo cache) {
		int listSize = cache.getResultData().size();
		if (listSize == 0) {
			initButton();
			UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0,
					R.string.IDS_OK);
			return;
		} else if (listSize == 1) {
			try {
				// The single result is assumed to be a Location and is stored in recents under an
				// empty name. If storing fails, it is logged and the detail view still opens.
				Location result = (Location) cache.getResultData().get(0);
				Utilities.addToRecentSearch(this, new Place("", result));
			} catch (NimAppException e) {
				Nimlog.e(this, "handleResult", e);
			}
			// Opens the detail view with mode 5 and the cache key, without a callback.
			UiEngine.getInstance(this).handleUiCmd(
					Constant.SearchCmd.OPEN_DETAIL_VIEW,
					new Object[] { 5, key }, null);
		} else {

			Intent search = new Intent(this, AddressResultList.class);
			search.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
			search.putExtra("KEY_OF_CACHE", key);
			// The list activity gets only the cache key and reads the results itself.
			this.startActivityForResult(search, RESULT_LIST);
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.basic_option_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_exit:
			showDialog(Constant.EXIT_CONFIRM_DIALOG);
			return true;
		case R.id.menu_home:
			// Asks before leaving when text has been typed; a yes goes home, and a no or an empty
			// field needs nothing more.
			if (checkChanged()) {
				UiUtilities.showAlertDialog(FindAddressView.this,
						R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE,
						R.string.IDS_YES, R.string.IDS_NO, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MenuHelper.homeMenuPressed(FindAddressView.this);
							}
						}, null);
			} else {
				MenuHelper.homeMenuPressed(FindAddressView.this);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!checkChanged()) {
				return super.onKeyDown(keyCode, msg);
			} else {
				UiUtilities.showAlertDialog(this,
						R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE,
						R.string.IDS_YES, R.string.IDS_NO);
			}
		}

		return false;
	}

	/**
	 * Any text in the field counts as a change, even text that has already been searched.
	 */
	private boolean checkChanged() {
		return mName.getText().length() > 0;
	}
}
