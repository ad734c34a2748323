/*
 * Shows one page of cached event search results as a list. Taps, context-menu picks, option-menu
 * picks and the call key become detail, map, navigation, favorite, search, share, weather and call
 * actions. fillViewsWithCache receives the cache and stores the result table, the more-results
 * flag and the distance origin. It then refreshes the header arrows and rebuilds the rows for the
 * 1-based page range first to last. Each interaction converts a row position back to a result
 * index and keeps it in highlight, which getHighlightPosition reports.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.gps.Position;

import java.util.ArrayList;
import java.util.Hashtable;

public class EventPOIResultList extends AbsCacheReaderActivity
{
	
	/**
	 * These keys tie each row Hashtable to a view in the row layout; in populateList the key array
	 * and the id array are matched by position.
	 */
	private static final String KEY_ICON = "key_icon";

    private static final String KEY_NAME = "key_name";

    private static final String KEY_ADDRESS = "key_address";

    private static final String KEY_PHONE = "key_phone";

    private static final String KEY_DISTANCE = "key_distance";

    private static final String KEY_DIRECTION = "key_direction";

    private static final String KEY_PRICE = "key_price";

    /**
     * Context menu item ids, which differ from the order values passed to menu.add; the switch in
     * onContextItemSelected matches on these ids.
     */
    private static final int CTX_MAP = 0;

    private static final int CTX_ADD = 2;

    private static final int CTX_GOTO = 1;

    private static final int CTX_CALL = 5;

    private static final int CTX_SHR = 4;

    private static final int CTX_SCH = 3;
    
    private static final int CTX_WTHR = 6;

	private ListView mList;

	/**
	 * Maps a result index to its ExtendedEvent and is replaced whenever fillViewsWithCache runs;
	 * its indexes are 0-based, while first and last are 1-based.
	 */
	private Hashtable<Integer,Object> mDataSet;

	/**
	 * Origin for the direction arrows. It is null when the search did not use the current GPS fix,
	 * and then rows get no direction value.
	 */
	private Position basePosition;

	private TextView resultInfo;

	private ImageView mPrev;

	private ImageView mNext;

	/**
	 * The 0-based index into mDataSet of the result last clicked, selected or long-pressed.
	 */
	private int highlight;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// Requested before setContentView, because a window feature cannot be requested once
    	// content has been set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.res_list_with_header);
    	
        ((TextView)findViewById(R.id.l_r_title_info)).setText(R.string.IDS_EVENTS);
    	resultInfo = (TextView)findViewById(R.id.l_r_header_info);
        
        mPrev = (ImageView) findViewById(R.id.nb_left);
        mPrev.setOnClickListener(new View.OnClickListener()
        {
                public void onClick(View v)
                {
                    showPrev();
                }
        });
        mNext = (ImageView) findViewById(R.id.nb_right);
        mNext.setOnClickListener(new View.OnClickListener()
        {
                public void onClick(View v)
                {
                    showNext();
                }
        }); 

        mList = (ListView)findViewById(R.id.res_wh_list);
        mList.setCacheColorHint(android.R.color.transparent);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				//first is 1-based, map the page position to the data set index
				highlight = first + position -1;
				openDetailView(highlight);
				
				ExtendedEvent event = (ExtendedEvent)mDataSet.get(highlight);
				// Rebuilds a POI from the event's place and distance, so the click is recorded for
				// analytics with the list origin and origin code 11.
				POI poi = new POI(event.mEventPlace, event.mDistance);
				Utilities.cacheAnalyticsPOI(poi, "list");
				Utilities.logPOI((byte) 11, poi);
			}
		});
        mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//first is 1-based, map the page position to the data set index
				highlight = first + position -1;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
        mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			public void onCreateContextMenu(ContextMenu menu, View arg1,
					ContextMenu.ContextMenuInfo arg2) {
				
				// The third argument sets each item's position, so call, which is added later,
				// still appears before weather.
				menu.add(0, CTX_MAP, 0, R.string.IDS_MAP);
				menu.add(0, CTX_GOTO, 1, R.string.IDS_NAVIGATE);
				menu.add(0, CTX_SCH, 2, R.string.IDS_FIND);
				menu.add(0, CTX_SHR, 3, R.string.IDS_SHARE);
				menu.add(0, CTX_ADD, 4, R.string.IDS_ADD_TO_FAVORITES);
				menu.add(0, CTX_WTHR, 6, R.string.IDS_WEATHER);

				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) arg2;
				
				//first is 1-based, map the page position to the data set index
				highlight = first + info.position -1;
				Place place = new Place();
				place.copy(((ExtendedEvent)mDataSet.get(highlight)).mEventPlace);
				
				menu.add(0, CTX_CALL, 5, R.string.IDS_CALL);
				// Call stays enabled only when a first phone number exists and its text is
				// non-empty; otherwise it shows but cannot be picked.
				if(place.getPhoneNumberCount()>0 && place.getPhoneNumber(0)!=null
						&&place.getPhoneNumber(0).toString().length()>0)
				{
					menu.findItem(CTX_CALL).setEnabled(true);
				}
				else
				{
					menu.findItem(CTX_CALL).setEnabled(false);
				}
			}
        });
        
        TextView categoryIndicator = (TextView)findViewById(R.id.list_title);
        String cn = getIntent().getStringExtra("category_name");
        // A missing or empty category_name extra labels the list with the all-categories string.
        if (cn == null || "".equals(cn))
        {
        	categoryIndicator.setText(R.string.IDS_ALL);
        }
        else
        {
        	categoryIndicator.setText(cn);
        }
        categoryIndicator.setVisibility(View.VISIBLE);
        
        Nimlog.i(this,"create");
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
        // Reselecting listHighLight, which is not declared here, scrolls the list back to that row
        // when the activity returns.
        mList.setSelection(listHighLight);
	}

	/**
	 * Records the index, then asks UiEngine to open the detail view for this cache with detail
	 * type 3; the position itself is not among the arguments and is kept only in highlight.
	 */
	private void openDetailView(int position)
    {
   		highlight = position;
   		UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW, 
   				 new Object[] {3, mCacheKey}, null);
    }

	private void populateList(){
	    Nimlog.i(this, "populate first " + first + " last " + last);
		ArrayList<Hashtable<String,Object>> poiSet = new ArrayList<Hashtable<String, Object>>();
		Bitmap allBm = UiEngine.getInstance(this).getResourceEngine().getAllCategoryImage();
		// Builds one row per result on the current page; for example, with first 11 and last 20
		// the loop reads indexes 10 through 19.
		for(int i=first - 1;i<last;i++){
			ExtendedEvent event = (ExtendedEvent)mDataSet.get(i);
			Hashtable<String,Object> row = new Hashtable<String,Object>();
			// The icon comes from the first category's code when the resource engine knows that
			// code; a missing category or an unknown code falls back to the all-categories bitmap.
			if(event.mEventPlace.getCategoriesCount() > 0){
				Category c = UiEngine.getInstance(this).getResourceEngine().getCategoryByCode(event.mEventPlace.getCategory(0).getCode());
				if(c != null){
					row.put(KEY_ICON, c.getIcon());
				}else{
				    row.put(KEY_ICON, allBm);
				}
			}else{
			    row.put(KEY_ICON, allBm);
			}
			if (basePosition != null)
			    row.put(KEY_DIRECTION, Utilities.rotatePointer(event.mEventPlace.getLocation(), basePosition));
			row.put(KEY_NAME, event.mEvent.getName());
			String address = Utilities.formatLocation(event.mEventPlace.getLocation());
			row.put(KEY_ADDRESS, address);
			row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(this, event.mDistance));
			
			int phoneIcon;
			// The call drawable appears only when the first phone number has text; no number, or
			// an empty one, shows the blank drawable.
			if(event.mEventPlace.getPhoneNumberCount() > 0){
				if(event.mEventPlace.getPhoneNumber(0).toString().length()==0){
					phoneIcon=R.drawable.blank;
				}else{
					phoneIcon=R.drawable.call;
				}
			}else{
				phoneIcon=R.drawable.blank;
			}
			row.put(KEY_PHONE, phoneIcon);
			// Events carry no price, so the price view always gets an empty text.
			String priceLevelStr="";
			row.put(KEY_PRICE, priceLevelStr);
			poiSet.add(row);
		}
		SimpleAdapter adapter = new SimpleAdapter(this,
				poiSet, R.layout.search_res_item,
				new String[] {KEY_ICON, KEY_DIRECTION, KEY_NAME,
					KEY_ADDRESS, KEY_PHONE, KEY_DISTANCE, KEY_PRICE},
				new int []   { R.id.search_res_item_icon, R.id.search_res_item_direction,
					R.id.search_res_item_text, R.id.search_res_item_add_text, R.id.search_res_phone,
					R.id.search_res_item_length, R.id.search_res_item_price });
		// Built without a context, since the rows hold only bitmaps, resource ids and strings and
		// never a DrawableBackgroundTextViewInfo.
		adapter.setViewBinder(new CustomViewBinder());
		mList.setAdapter(adapter);
	}

	
	@Override
    public boolean onContextItemSelected(MenuItem item)
    {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Nimlog.i(this,item.getTitle()+" "+first+info.position);
		
		//first is 1-based, map the page position to the data set index
		highlight = first+info.position-1;
		// Each case below acts on p, which Place.copy fills from the event place, and each pick is
		// first recorded for analytics with the list origin.
		Place p = new Place();
		p.copy(((ExtendedEvent)mDataSet.get(highlight)).mEventPlace);
		
		POI poi = new POI(p, ((ExtendedEvent)mDataSet.get(highlight)).mDistance);
		Utilities.cacheAnalyticsPOI(poi, "list");
		
		switch (item.getItemId())
		{
		case CTX_MAP:
			Intent intent = new Intent();
            intent.putExtra("SEARCH_DETAIL_TYPE", 3);
            intent.putExtra("KEY_OF_CACHE", mCacheKey);
            intent.putExtra("map_showpoi_single", false);
            MenuHelper.openMap(this, intent, p);
			break;

		case CTX_GOTO:
			MenuHelper.openNavigation(this, p);
			break;
		case CTX_ADD:
			MenuHelper.addToFavorite(this, p);
			break;
		case CTX_SCH:
			MenuHelper.searchNearby(this, p);
			break;
		case CTX_SHR:
			MenuHelper.sharePlace(this, p);
			break;
		case CTX_CALL:
			// Reached only when the menu enabled this item, which required a non-empty first phone
			// number.
			UiUtilities.makeCall(this, p.getPhoneNumber(0).toString());
			break;
		case CTX_WTHR:
			 MenuHelper.showWeather(this, p);
			 break;
		default:
			Nimlog.i(this, "Undefined switch case.");
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	private void makeCall(){
		// highlight defaults to 0, so pressing the call key before any row is chosen acts on index
		// 0. The press is logged with origin code 5 before dialing, and a place with no numbers is
		// logged but not dialed.
		if(highlight >=0){
			Place place = ((ExtendedEvent)mDataSet.get(highlight)).mEventPlace;
			UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.LOG_POI_BY_ORIGIN,
		    	 	new Object[]{(byte) 5, 
								 new POI(place, ((ExtendedEvent)mDataSet.get(highlight)).mDistance), 
								 "list"},
					null);

			if(place.getPhoneNumberCount()>0){
				String phoneNum = place.getPhoneNumber(0).toString();
				UiUtilities.makeCall(this,phoneNum);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret;
		if(keyCode==KeyEvent.KEYCODE_CALL){
			makeCall();
			// Returning true reports the call key as consumed.
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Prev is active only past the first page. Next is active while cached results lie beyond
	 * last, or at the end of the cache when hasMore is set. For example, first 11 and last 20 make
	 * the header show the results label followed by 11 - 20.
	 */
	protected void changeHeaderView() {
		if(first> 1){
			mPrev.setEnabled(true);
			mPrev.setClickable(true);
		}else{
			mPrev.setEnabled(false);
			mPrev.setClickable(false);
		}
		if(last < mDataSet.size()){
			mNext.setEnabled(true);
			mNext.setClickable(true);
		}else if(last == mDataSet.size()){
			if(hasMore){
				mNext.setEnabled(true);
				mNext.setClickable(true);
			}else
			{
				mNext.setEnabled(false);
				mNext.setClickable(false);
			}
		}
		String infoText = getString(R.string.IDS_RESULTS) +" "+first+" - "+last;
		resultInfo.setText(infoText);
	}

	@Override
	protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
		mDataSet = cache.getResultData();
		// Order matters here: mDataSet and hasMore must be set before changeHeaderView compares
		// last with the table size, and basePosition must be set before populateList decides on
		// direction arrows.
		hasMore = cache.hasMore();
		if(cache.isUseCurrentGPS())
			basePosition = cache.getSearchParam().getPosition();
		else
			basePosition = null;
		changeHeaderView();
	    populateList();
	}

	@Override
	protected int getHighlightPosition() {
		return highlight;
	}

	@Override
	protected void requestForMore() {
	}

    /* 
     * Displays menu to let user choose: Browse Map
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater influater = getMenuInflater();
		// Item id 0 is added by hand ahead of the inflated items and is handled as the map case in
		// onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.IDS_MAP).setIcon(R.drawable.ls_map);
		influater.inflate(R.menu.basic_option_menu, menu);
		return true;
	}
	
	/* 
     * Handles menu item click.
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		
		switch (item.getItemId()) {
        case 0:
            Intent intent = new Intent();
            intent.putExtra("SEARCH_DETAIL_TYPE", 3);
            intent.putExtra("KEY_OF_CACHE", mCacheKey);
            intent.putExtra("map_showpoi_single", false);
            intent.putExtra("category_name", ((TextView)findViewById(R.id.list_title)).getText());
            
            // Opens the map on the first cached result and passes the list's category label along
            // in the intent.
            ExtendedEvent event = (ExtendedEvent)mDataSet.get(0);
            MenuHelper.openMap(this, intent, event.mEventPlace);
			break;
			
		case R.id.menu_home:
			MenuHelper.homeMenuPressed(this);
			break;
			
		case R.id.menu_exit:
			showDialog(Constant.EXIT_CONFIRM_DIALOG);
			break;
		
		default:
			// Unhandled ids return false, so the framework can keep dispatching the item.
			retVal = false;
			break;
		}
		
		return retVal;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog retVal = null;
		
		// Id 3927450 yields the exit confirmation dialog from UiUtilities; every other id goes to
		// the superclass.
		if (id == 3927450)
		{
			retVal = UiUtilities.getExitConfirmDialog(this);
		}
		else
		{
			retVal = super.onCreateDialog(id);
		}
		
		return retVal;
	}
	
	@Override
    public Resources getResources()
	{
        // Updates the base context's locale on every call, so strings and layouts resolve in the
        // language LanguageUtil selects.
        LanguageUtil.updateLocale(getBaseContext());
        return super.getResources();
    }
}
