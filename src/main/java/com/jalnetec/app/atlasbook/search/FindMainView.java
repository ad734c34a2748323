/*
 * Shows the search hub with five category rows: address, places, movies, events and airport.
 * onResume rebuilds the rows each time. It first resets the navigation status, the stored
 * location-wizard layout and the non-main-view cache, unless the intent has FROM_NAV or
 * FROM_NEARBY set. Each row map has an icon, a label and an id under "r3". A click uses that id to
 * start a screen. Places, movies and events go through a feature command, while address and
 * airport start directly. CustomAdapter checks the same three features to show or hide each row's
 * lock icon.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardChooseListActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class FindMainView extends BaseActivity {

	private ListView mList;
	private static final String KEY_R1 = "r1";
	private static final String KEY_R2 = "r2";
	/**
	 * Key of the row id; it is not bound to any view and is read back on click and in getView.
	 */
	private static final String ITEM_ID = "r3";

	/**
	 * Row ids are separate from list positions, so reordering rows in populateView does not break
	 * click handling.
	 */
	private static final int BUSINESS_ID = 1000;
	private static final int MOVIES_ID = 1001;
	private static final int EVENTS_ID = 1002;
	private static final int ADDRESS_ID = 1003;
	private static final int AIRPORT_ID = 1004;

	// whether this view was not opened from navigation
	private boolean mIsNotFromNav;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_mainview);

		mList = (ListView)this.findViewById(R.id.find_chose_list);
		// nullify cacheColorHint, this fixes the black flash on scroll
		// problem.
		mList.setCacheColorHint(Color.TRANSPARENT);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				SimpleAdapter notesListAdapter = (SimpleAdapter)parent.getAdapter();
				// Maps the clicked position to its row map and reads the row id from it.
				int itemId = (Integer)((Hashtable<String, Object>)notesListAdapter.getItem(position)).get(ITEM_ID);

				switch (itemId) {
				case BUSINESS_ID:
					FeatureCallBack ennableCB = new FeatureCallBack() {
						public void run() {
							busnessSearch();
						}
					};
					// The same callback is passed twice, and its run opens the business search
					// screen.
					FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck("LOCSRCH",
							ennableCB, true, ennableCB);
					break;
				case MOVIES_ID:
					FeatureCallBack movieEnnableCB = new FeatureCallBack() {
						public void run() {
							movieSearch();
						}
					};
					FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck("MOV",
							movieEnnableCB, true, movieEnnableCB);

					break;
				case EVENTS_ID:					
					FeatureCallBack eventEnnableCB = new FeatureCallBack() {
						public void run() {
							eventSearch();
						}
					};
					FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck("EVT",
							eventEnnableCB, true, eventEnnableCB);
					break;
				case ADDRESS_ID:					
					addressSearch();
					break;
				case AIRPORT_ID:					
					airPortSearch();
					break;	

				default:
					break;
				}

			}
		});
	}

	@Override
	protected void onResume() {	
		super.onResume();
		boolean isFromNavigation = false;
		boolean isFromSearchNearBy = false;
		// FROM_NAV is read only when extras exist; otherwise both flags stay false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isFromNavigation = bundle.getBoolean("FROM_NAV");
			isFromSearchNearBy = getIntent().getBooleanExtra("FROM_NEARBY", false);
		}

		// Navigation state, the wizard layout and the cache are cleared only on entry that comes
		// from neither navigation nor nearby search.
		if(!isFromNavigation && !isFromSearchNearBy){
			LocWizardDropDownBtn.setNavigationStatus((byte)0);
			LocWizardResultHelper.getInstance(this, (byte) 1).storeLayout(0, null); 
			UiEngine.getInstance(this).getCacheManager().clearNonMainViewCache();
		}
		populateView(!isFromNavigation);
		mIsNotFromNav = !isFromNavigation;
	}

	private void populateView(boolean showMyLocation) {
		Hashtable<String, Object> item1 = new Hashtable<String, Object>();
		item1.put("r1", R.drawable.nearme_icon);
		item1.put("r2", getString(R.string.IDS_PLACES_BY));
		item1.put("r3", BUSINESS_ID);

		Hashtable<String, Object> item2 = new Hashtable<String, Object>();
		item2.put("r1", R.drawable.movies_icon);
		item2.put("r2", getString(R.string.IDS_MOVIES));
		item2.put("r3", MOVIES_ID);

		Hashtable<String, Object> item3 = new Hashtable<String, Object>();
		item3.put("r1", R.drawable.events_icon);
		item3.put("r2", getString(R.string.IDS_EVENTS));
		item3.put("r3", EVENTS_ID);

		Hashtable<String, Object> item4 = new Hashtable<String, Object>();
		item4.put("r1", R.drawable.mainview_address);
		item4.put("r2", getString(R.string.IDS_ADDRESS_MY_PLACES));
		item4.put("r3", ADDRESS_ID);
		
		Hashtable<String, Object> itemForAirport = new Hashtable<String, Object>();
		itemForAirport.put("r1", R.drawable.home_icon);
		itemForAirport.put("r2", getString(R.string.IDS_AIRPORT));
		itemForAirport.put("r3", AIRPORT_ID);

		// Rows are shown in this order: address, places, movies, events, airport.
		ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();
		list.add(item4);
		list.add(item1);
		list.add(item2);
		list.add(item3);
		list.add(itemForAirport);
		// Only the icon and the label are bound to views; the id under "r3" is carried as row data
		// only.
		CustomAdapter simpleAdapter = new CustomAdapter(this, list,
				R.layout.find_list_item, new String[] { KEY_R1, KEY_R2 }, new int[] { R.id.fl_icon, R.id.fl_text });
		mList.setAdapter(simpleAdapter);
	}	

	protected void addressSearch() {
		Intent intent = new Intent(this, FindAddressView.class);
		startActivity(intent);
	}

	protected void eventSearch() {
		Intent intent = new Intent(this, FindEventsView.class);
		startActivity(intent);
	}

	protected void movieSearch() {
		Intent intent = new Intent(this, FindMoviesView.class);
		startActivity(intent);
	}

	protected void busnessSearch() {
		Intent intent = new Intent(this, FindBusinessView.class);
		startActivity(intent);
	}

	private void airPortSearch(){
		Intent intent = new Intent(this, LocWizardChooseListActivity.class);
		intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
		// Opens the location wizard list in address-place mode with selected position 4.
		intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 4);
		startActivity(intent);
	}

	private class CustomAdapter extends SimpleAdapter {

		public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The view may be recycled, so every branch below sets bing_icon, and rows without a
			// feature hide lock_icon too.
			final View itemView = super.getView(position, convertView, parent);

			// Both callbacks capture this row's view, so each feature command changes only the row
			// it was issued for.
			FeatureCallBack disableCB = new FeatureCallBack() {

				public void run() {
					itemView.findViewById(R.id.lock_icon).setVisibility(View.VISIBLE);
				}
			};

			FeatureCallBack enableCB = new FeatureCallBack() {

				public void run() {
					itemView.findViewById(R.id.lock_icon).setVisibility(View.GONE);
				}
			};

			// Stays null for address and airport rows, which skips the feature command.
			String stateCode = null;
			Hashtable<String, Object> item = (Hashtable<String, Object>)getItem(position);
			int itemID = (Integer)item.get(ITEM_ID);
			switch (itemID) {
			case FindMainView.BUSINESS_ID:
				itemView.findViewById(R.id.bing_icon).setVisibility(View.VISIBLE);
				stateCode = "LOCSRCH";
				break;
			case FindMainView.MOVIES_ID:
				itemView.findViewById(R.id.bing_icon).setVisibility(View.GONE);
				stateCode = "MOV";
				break;
			case FindMainView.EVENTS_ID:
				itemView.findViewById(R.id.bing_icon).setVisibility(View.GONE);
				stateCode = "EVT";
				break;
			default:
				itemView.findViewById(R.id.bing_icon).setVisibility(View.GONE);
				itemView.findViewById(R.id.lock_icon).setVisibility(View.GONE);
				break;
			}

			if (stateCode != null) {
				// Issued on every getView call; enableCB hides the lock, and disableCB, passed for
				// both remaining callbacks, shows it.
				FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck(stateCode, enableCB, disableCB,
						disableCB);
			}

			return itemView;
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.findmain_option_menu, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			MenuHelper.homeMenuPressed(this);
			return true;
		case R.id.menu_exit:
			showDialog(Constant.EXIT_CONFIRM_DIALOG);
			return true;
		case R.id.menu_mysearch:
			MenuHelper.mysearchMenuPressed(this);
			return true;
		default:
			return false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the exit-confirm id is handled here; other ids go to the base class.
		return (id == 3927450) ? UiUtilities.getExitConfirmDialog(this) : super.onCreateDialog(id);
	}
}
