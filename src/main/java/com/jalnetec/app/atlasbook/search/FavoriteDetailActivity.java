/*
 * Shows a screen for saving a place as a favorite: a name, a phone number and a location picked
 * through a drop-down wizard button. onCreate fills the fields from the drop-down's place and the
 * intent extras, then records the starting text so that checkChanged can warn about unsaved edits
 * on Back or Home. Save either writes the drop-down's place directly or, when selection 0 is
 * chosen, asks for a GPS fix; that reply passes through processLocationResult, whose
 * android.location overload starts a reverse geocode that ends in save. save inserts or updates
 * the database row, refreshes a cached favorites list, schedules a sync and closes the screen.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.sdk.GpsLocationReply;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;
import java.util.Hashtable;

public class FavoriteDetailActivity extends BaseActivity {
    private boolean beEdit = false;
    /**
     * Row id of the favorite being edited; it is read from the extras only in edit mode. It stays
     * -1 otherwise, and save checks it to choose between update and insert.
     */
    private int storeID = -1;
    /**
     * Snapshots of both text fields taken at the end of onCreate; checkChanged compares the
     * current text against them.
     */
    private String startTextName;
    private String startTextPhone;
    private EditText editTextName;
    private EditText editTextPhone;
    private TextView title;
    private LocWizardDropDownBtn mDropDownBtn;
    private Place backup = new Place();
    private Handler handler = new Handler();
    /**
     * Defaults to 1 unless the "favorite_type" extra is present; it is passed to the drop-down and
     * to LocWizardResultHelper.
     */
    private byte type = 1;
    /**
     * Both callbacks are built once per activity and share the activity's handler; their dialogs
     * are created through onCreateDialog.
     */
    private GpsLocationSearchCallback callback = new GpsLocationSearchCallback();
    private ReverseGeocodeCallback reverseGeocodecallback = new ReverseGeocodeCallback();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_detail_layout);
		if (getIntent().hasExtra("favorite_type")) {
			type = getIntent().getByteExtra("favorite_type", (byte) 1);
		}
		initButtons();
		editTextName = (EditText)findViewById(R.id.name_edit);
		editTextName.setHint(R.string.IDS_PLACE_NAME_OPTIONAL);
		title = (TextView)findViewById(R.id.title);

		LinearLayout container = (LinearLayout)findViewById(R.id.locWizardDropDownBtn_container);
		mDropDownBtn = new LocWizardDropDownBtn(this);
		mDropDownBtn.setHasPrefix(false);
		mDropDownBtn.setType(type);
		// Any location change clears cache type 29 and sets the drop-down's change flag, so
		// checkChanged reports an edit even when both text fields are untouched.
		mDropDownBtn.setOnContentChangedListener(new LocWizardDropDownBtn.OnContentChangedListener(){
			public void OnChange(Location src, Location dest) {
				UiEngine.getInstance().getCacheManager().clearCache((byte) 29);
				mDropDownBtn.setChangeFlag(true);				
			}
		});
        container.addView(mDropDownBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		editTextPhone = (EditText)findViewById(R.id.phone_edit);
		editTextPhone.setHint(R.string.IDS_PHONE_NUMBER_OPTIONAL);
        // The drop-down's current place supplies the default name and, when not editing, the
        // default phone number.
        Place place = mDropDownBtn.getButNotUseSelectedPlace();
        backup.copy(place);
		String name = place.getName();
		if (name != null) {
			editTextName.setText(name);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			beEdit = bundle.getBoolean("favorite_place_edit");
			// In edit mode the phone number comes from the extras rather than from the place, and
			// the title switches to the edit text.
			if (beEdit) {
				storeID = bundle.getInt("favorite_place_store_id");
				String phoneNumber = bundle.getString("favorite_place_phonenumber");
				editTextPhone.setText(phoneNumber);
				title.setText(R.string.IDS_EDIT_FAVORITE);
			} else {
				// For a new favorite only the first phone number of the place is used, after
				// formatting; a null result leaves the field empty.
				if (place.getPhoneNumberCount() > 0) {
					String phoneNum = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
					if (phoneNum != null) {
						editTextPhone.setText(phoneNum);
					}
				}
			}
		} else {
			// No extras at all is treated like a new favorite and gets the same phone prefill.
			if (place.getPhoneNumberCount() > 0) {
				String phoneNum = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
				if (phoneNum != null) {
					editTextPhone.setText(phoneNum);
				}
			}
		}
		// Taken after prefilling, so values filled in by code do not count as user changes.
		startTextName = editTextName.getText().toString();
		startTextPhone = editTextPhone.getText().toString();
	}
	
	private void initButtons() {
		Button btnSave = (Button)findViewById(R.id.save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// performAction receives whether the location type needs a GPS check, along with
				// the runnable that saves.
				boolean needCheckGPS = mDropDownBtn.getLocationType() == 1;
				performAction(needCheckGPS, new Runnable() {
					public void run() {
						saveFavorite();
					}
				});
			}
		});
	}
	
	private void saveFavorite(){
		if(0 == mDropDownBtn.getSelection()){
			// current location selected: fetch a GPS fix first
			UiEngine.getInstance(FavoriteDetailActivity.this).handleUiCmd(Constant.SearchCmd.SEARCH_GET_GPS_LOCATION, null, callback);
		} else{			
			// Any other selection saves the drop-down's place without fetching a location.
			save(mDropDownBtn.getButNotUseSelectedPlace());
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favorite_detail_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_home:
				// Leaving asks for confirmation only when something changed; Yes goes home, and No
				// has no listener, so the screen stays.
				if (checkChanged()) {
					UiUtilities.showAlertDialog(
							FavoriteDetailActivity.this,
							R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, 
							R.string.IDS_YES, 
							R.string.IDS_NO,
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									MenuHelper.homeMenuPressed(FavoriteDetailActivity.this);
								}
							},
							null);
				} else {
					MenuHelper.homeMenuPressed(FavoriteDetailActivity.this);
				}
				break;
			case R.id.menu_exit:
				this.showDialog(Constant.EXIT_CONFIRM_DIALOG);
				break;
		}
		return true;
	}
	
	private void save(Place place) {
		String name = editTextName.getText().toString();
		// The lookup uses the typed name and the place's location before the name is set on the
		// place; -1 means no match.
		int tempId = UiEngine.getInstance(this).getDBEngine().getFavoritePlaceManager().favoriteAlreadyInDB(name, place.getLocation());
		place.setName(name);
		FavoritePlace favoritePlace = new FavoritePlace(place);
		String phoneNum=editTextPhone.getText().toString().trim();
		if(phoneNum.equals("\n")){
			phoneNum="";
		}
		favoritePlace.setPhoneNum(phoneNum);
		favoritePlace.setClientModTime(System.currentTimeMillis());
		try {
			// A match found by the lookup wins over the edited row; for example, tempId 7 with
			// storeID 3 updates row 7. With both at -1 a new row is inserted.
			if(tempId != -1 || storeID != -1){
				UiEngine.getInstance(this).getDBEngine().getFavoritePlaceManager().update(favoritePlace, (tempId != -1) ? tempId : storeID);
			}else{
				UiEngine.getInstance(this).getDBEngine().getFavoritePlaceManager().insert(favoritePlace);
			}
			Utilities.showToast(this, R.string.IDS_SAVED_TO_FAVORITES);
			CacheManager cachMgr = UiEngine.getInstance().getCacheManager();
			// A key of -999 means no cache exists for type 9, so the refresh is skipped.
			int key = cachMgr.getKeyFromType((byte) 9);
			if(key != -999){
				CacheManager.ResultCacheInfo ri = cachMgr.readCache(key);
				if(ri != null){
					Hashtable<Integer, Object> datas = ri.getResultData();
					if(datas != null && datas.size() > 0){
						// Only the first cached entry is checked to decide that the cache holds
						// favorites. It is then rebuilt from the database ordered by
						// clientModTime, with keys 0 to n-1 and the highlight reset to the first
						// entry.
						Object obj = datas.get(0);
						// refresh a cached favorites list with the updated database contents
						if (obj instanceof FavoritePlace) {
							ArrayList<FavoritePlace> favoritePlaceDataList = UiEngine.getInstance(this).getDBEngine().getFavoritePlaceManager().fetchAllByOrder("clientModTime", false);
							Hashtable<Integer, Object> hashTable = new Hashtable<Integer, Object>();
							for(int i = 0; i< favoritePlaceDataList.size(); i++){
								hashTable.put(i, favoritePlaceDataList.get(i));
							}
							ri.setResultData(hashTable);
							ri.setCurrentHighLight(0);
						}
					}
				}
			}
			Utilities.logPOIFromCache((byte) 6);
			Utilities.scheduleSync(this);
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
			Utilities.showToast(this, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
		}
		// The screen closes whether the write succeeded or raised NimAppException; a failure only
		// shows a toast.
		this.finish();
	}
	
	private void clearDropDownBtn() {
		// Resets the shared helper for this type to position 0, the first icon and label, and
		// coordinates 0,0, so the next screen using it starts from the first item.
		LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(this,type);
		mHelper.storeSelectedPos(0)
			.storeLayout(LocWizardDropDownBtn.mWhereIcons[0], getResources().getStringArray(R.array.loc_wizard_items)[0])
			.storeLocation(0.0, 0.0);
	}
	
	@Override
	protected void onDestroy() {
		clearDropDownBtn();
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Error, progress and timeout dialogs are always built from the GPS callback, even when
		// the reverse geocode callback requests them through showDemandDialog.
		return id == 3927453 ? callback.getErrorDialog() :
				id == 3927451 ? callback.getProgressDialog() :
				id == 3927452 ? callback.getTimeOutDialog() :
				id == 3927450 ? UiUtilities.getExitConfirmDialog(this) :
				null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With unsaved changes, Back shows a warning that has no button listeners and skips super,
		// so the activity stays open. Every non-Back key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(checkChanged()){
				UiUtilities.showAlertDialog(FavoriteDetailActivity.this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES, R.string.IDS_NO);
				return false;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}
	
	private boolean checkChanged() {
		// True when either text differs from its snapshot or the drop-down has flagged a location
		// change.
		return !editTextName.getText().toString().equals(startTextName) || 
			   !editTextPhone.getText().toString().equals(startTextPhone) ||
				mDropDownBtn.isChangeFlag();
	}
	
	/**
	 * Sends the fix's latitude and longitude for reverse geocoding on a new thread; the reply
	 * arrives at reverseGeocodecallback.
	 */
	private void processLocationResult(final android.location.Location tLocation) {
		new Thread("FavoriteDetailActivity:SEARCH_REVGEOCODE") {
			public void run() {
					UiEngine.getInstance(FavoriteDetailActivity.this).handleUiCmd(Constant.SearchCmd.SEARCH_REVGEOCODE, new Object[]{tLocation.getLatitude(), tLocation.getLongitude()}, reverseGeocodecallback);					
				}
		}.start();
	}
	
	/**
	 * Puts the resolved location on the drop-down's place, clears its categories and saves it with
	 * the current name and phone number.
	 */
	private void processLocationResult(Location location) {
        Place place = mDropDownBtn.getButNotUseSelectedPlace();
        place.setLocation(location);
		place.clearCategories();
		save(place);
	}
	
	class ReverseGeocodeCallback extends BaseCallback {
		ReverseGeocodeCallback() {
			super(FavoriteDetailActivity.this, handler);
		}

		@Override
		protected void OnResult(int result, ISdkReply rep) {
			// The reply is cast to RevGeocodeReply, and its location goes to the overload that
			// saves.
			processLocationResult(((RevGeocodeReply) rep).getLocation());			
		}

		@Override
		protected void cancelRequest() {
			// Cancels the pending reverse geocode through its own cancel command.
			UiEngine.getInstance(FavoriteDetailActivity.this).handleUiCmd(Constant.SearchCmd.SEARCH_REVGEOCODE_CANCEL, null, this);
		}

		@Override
		protected void showDemandDialog(int which) {
			showDialog(which);			
		}

		@Override
		protected void dismissDemandDialog(int which) {
			removeDialog(which);
		}
	}
	class GpsLocationSearchCallback extends BaseCallback {
	
		GpsLocationSearchCallback() {
			super(FavoriteDetailActivity.this, handler);
		}

		@Override
		protected void OnResult(int result, ISdkReply rep) {
			// Hands the fix to processLocationResult, then closes the progress dialog.
			processLocationResult(((GpsLocationReply) rep).getLocation());
			dismissProgressDialog();
		}

		@Override
		protected void cancelRequest() {
			LocalSearchRequest req = new LocalSearchRequest();
			// Cancelling is sent as a LocalSearchRequest with request type 6 through
			// SEARCH_CANCEL_REQUEST.
			req.setRequestType(6);
			UiEngine.getInstance(FavoriteDetailActivity.this).handleUiCmd(Constant.SearchCmd.SEARCH_CANCEL_REQUEST, new Object[]{req}, this);
		}

		@Override
		protected void showDemandDialog(int which) {
			// Dialog ids are shown through the activity, so onCreateDialog decides which dialog
			// each id builds.
			showDialog(which);			
		}

		@Override
		protected void dismissDemandDialog(int which) {
			// removeDialog discards the dialog instead of hiding it, so onCreateDialog builds a
			// fresh one the next time that id is shown.
			removeDialog(which);
		}
	}
}
