/*
 * Shows one page of cached theater search results, each row with a category icon, name, show
 * times, distance, an optional direction pointer and a call icon. The base class hands over the
 * cache through fillViewsWithCache, which rewrites each place's category, sets hasMore and the
 * base position, then updates the header and builds the rows. The inherited first and last bound
 * the page as 1-based inclusive indexes into mDataSet, whose keys are 0-based. Row taps, context
 * menu items and the call key all turn a row position into a dataset key held in highlight.
 * Further pages are requested through SearchCallback, which also supplies the progress, error and
 * time-out dialogs.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Event;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.EventPerformance;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.gps.Position;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class TheaterResultList extends AbsCacheReaderActivity{
	/**
	 * Header line showing the result range; it scrolls when the text is wider than the view.
	 */
	private TextViewWithScroll resultInfo;
	private Position basePosition;
	/**
	 * Results keyed by 0-based position, set from the cache in fillViewsWithCache and read by
	 * every row, menu and call handler.
	 */
	private Hashtable<Integer, Object> mDataSet;
	private ListView mList;
	/**
	 * Dataset key of the row last tapped, selected or long-pressed; reported to the base class
	 * through getHighlightPosition.
	 */
	private int highlight;
	private Handler handler = new Handler();
	private SearchCallback callback = new SearchCallback();
	/**
	 * Row map keys; populateList binds them, in the order given to SimpleAdapter, to the matching
	 * row view ids.
	 */
	private static final String KEY_NAME = "key_name";
	private static final String KEY_DIRECTION = "key_direction";
	private static final String KEY_DISTANCE = "key_distance";
	private static final String KEY_PHONE = "key_phone";
	private static final String KEY_PRICE = "key_price";
	private static final String KEY_ICON = "key_icon";
	private static final String KEY_TIME = "key_time";
	
	private String mMovieName;
	private Date movieTime;

	private ImageView mNext;
	private ImageView mPrev;
	private TextView title;
	    
	/**
	 * Menu item ids shared by the context menu and, for CTX_MAP, the options menu.
	 */
	private static final int CTX_MAP = 0;
	private static final int CTX_GOTO = 1;
	private static final int CTX_ADD = 2;
	private static final int CTX_SCH = 3;
	private static final int CTX_SHR = 4;
	private static final int CTX_CALL = 5;
	private static final int CTX_WTHR = 6;

    protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	setContentView(R.layout.res_list_with_header);
        	
        	// A local view, separate from the title field, set to the generic movies label.
        	TextView title = (TextView)findViewById(R.id.l_r_title_info);
        	title.setText(R.string.IDS_MOVIES);
        	
     		resultInfo = (TextViewWithScroll)findViewById(R.id.l_r_header_info);
     		CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
     		// Without a cache entry the movie name falls back to the generic movies label.
     		if (cache != null)
     			mMovieName = (String)cache.getExtra("MOVIE_NAME");
     		else
     			mMovieName = getString(R.string.IDS_MOVIES);
     		resultInfo.setTypeface(Typeface.DEFAULT_BOLD);
     		
     		this.title = (TextView) findViewById(R.id.list_title);
     		this.title.setVisibility(View.VISIBLE);
     		this.title.setText(mMovieName);
     		
     		mPrev = (ImageView)findViewById(R.id.nb_left);
     		mNext = (ImageView)findViewById(R.id.nb_right);
     		
     		mNext.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View arg0) {
  					showNext();
  				}
  			});
     		mPrev.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View arg0) {
  					showPrev();
  				}
  			});
     		
        	mList = (ListView) findViewById(R.id.res_wh_list);
					
			mList.setCacheColorHint(android.R.color.transparent);
			
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Row positions are relative to the page: with first = 11, row 2 maps to key
					// 12.
					highlight = position + first - 1;
					UiEngine.getInstance(TheaterResultList.this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW, new Object[]{2, mCacheKey},null);
					// highlight is set first so both analytics calls use the tapped row's POI.
					Utilities.cacheAnalyticsPOI((POI)mDataSet.get(highlight), "list");
					Utilities.logPOI((byte) 11, (POI)mDataSet.get(highlight));
				}
			});
			
			mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					highlight = position + first - 1;
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View arg1,
						ContextMenu.ContextMenuInfo arg2) {
					
					menu.add(0, CTX_MAP, 0, R.string.IDS_MAP);
					menu.add(0, CTX_GOTO, 1, R.string.IDS_NAVIGATE);
					menu.add(0, CTX_SCH, 2, R.string.IDS_FIND);
					menu.add(0, CTX_SHR, 3, R.string.IDS_SHARE);
					menu.add(0, CTX_ADD, 4, R.string.IDS_ADD_TO_FAVORITES);
            		menu.add(0, CTX_WTHR, 6, R.string.IDS_WEATHER);
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)arg2;
					// The long-pressed row's place is copied only to decide whether calling is
					// possible.
					highlight = info.position + first - 1;
					Place place = new Place();
					place.copy(((POI)mDataSet.get(highlight)).getPlace());
					
					// Call is shown at order 5, between favourites and weather, and enabled only
					// when the place has a first phone number with non-empty text.
					menu.add(0, CTX_CALL, 5, R.string.IDS_CALL);
					if (place.getPhoneNumberCount() > 0 && place.getPhoneNumber(0) != null && place.getPhoneNumber(0).toString().length() >0)
						menu.findItem(CTX_CALL).setEnabled(true);				
					else
						menu.findItem(CTX_CALL).setEnabled(false);
				}
			});
    }    
    
    @Override
	protected void onResume() {
    	super.onResume();
    	// Restores the list selection to the inherited listHighLight each time the activity comes
    	// to the front.
    	mList.setSelection(listHighLight);
	}

	@SuppressWarnings("unchecked")
	private void populateList(){
    	// Fallback icon for places with no category or with a category code the resource engine
    	// returns null for.
    	Bitmap allcate = UiEngine.getInstance(this).getResourceEngine().getAllCategoryImage();
    	
    	Hashtable<String, Object> row = null;
        ArrayList<Hashtable<String, Object>> poiSet = new ArrayList<Hashtable<String, Object>>();
        // Only the current page is built: first = 11 and last = 20 give ten rows for keys 10 to
        // 19.
        for (int i = first -1; i < last; i ++){
        	EventPOI poi = (EventPOI)mDataSet.get(i);
        	Nimlog.i(this,i + "  " + poi.getEventPlace().getName());
        	row = new Hashtable<String, Object>();
        	if (poi.getEventPlace().getCategoriesCount() > 0){
        	    Category c = UiEngine.getInstance(TheaterResultList.this).getResourceEngine().getCategoryByCode(poi.getEventPlace().getCategory(0).getCode());
        	    if(c!=null){
        	    	row.put(KEY_ICON, c.getIcon());
        	    }else{
        	    	row.put(KEY_ICON, allcate);
        	    }
        	}else{
        		row.put(KEY_ICON, allcate);
        	}
        	
        	row.put(KEY_NAME, poi.getEventPlace().getName());
        	
        	int evnetCount = poi.getEventPlace().getEventsCount();
        	if(evnetCount>0){
        		// Collects the start times of every performance of every event at the place into
        		// one line.
        		StringBuffer performance = new StringBuffer();
        		for(int j=0;j<evnetCount;j++){
        			Event event = poi.getEventPlace().getEvent(j);
        			int pcount = event.getEventPerformancesCount();
        			for(int k=0;k<pcount;k++){
        				EventPerformance ep = event.getEventPerformance(k);
        				// The start time plus its UTC offset is converted from GPS time to a Java
        				// time before formatting.
        				movieTime = new Date(DateTimeUtil.getLocaleCorrectedJavaTimeFromGPSTime(ep.getStartTime() + ep.getUtcOffset()));
        				long currentMilis = System.currentTimeMillis();
        				String showTime = Utilities.getTimeFormatByMillis(movieTime.getTime());
        				// Performances already started are wrapped in parentheses, so at 19:00
        				// shows at 18:30 and 21:00 give "(18:30)  21:00  ", with the times as
        				// Utilities formats them.
        				if(currentMilis > movieTime.getTime() ){
		        			performance.append("(").append(showTime).append(")  ");	
        				}else{
        					performance.append(showTime).append("  ");	
        				}
        			}
        		}
            	row.put(KEY_TIME, performance.toString());	
        	}else{
        		// With no events the time key holds Boolean false instead of a string.
        		row.put(KEY_TIME, false);
        	}
        	// The direction pointer is only added when a base position is known; otherwise the key
        	// is absent from the row.
        	if (basePosition != null){
        		row.put(KEY_DIRECTION, Utilities.rotatePointer(poi.getEventPlace().getLocation(), basePosition));
        	}
        	row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(this, poi.getDistance()));

        	int phoneIcon ;        	
 			// The call icon is blank when there is no phone number or the first one is empty text.
 			if (poi.getEventPlace().getPhoneNumberCount() > 0){
 				if(poi.getEventPlace().getPhoneNumber(0).toString().equals(""))
					phoneIcon = R.drawable.blank;
				else
 					phoneIcon = R.drawable.call;
 			}else{
 				phoneIcon = R.drawable.blank;
 			}
 			row.put(KEY_PHONE,  phoneIcon);
 			row.put(KEY_PRICE, "");
 			
            poiSet.add(row);
        }
        
        SimpleAdapter adapter = new SimpleAdapter(this, poiSet, R.layout.search_res_item,
                new String[]{KEY_ICON, KEY_DIRECTION, KEY_NAME, KEY_TIME, KEY_PHONE, KEY_DISTANCE, KEY_PRICE}, 
                new int[]{R.id.search_res_item_icon, R.id.search_res_item_direction, R.id.search_res_item_text, R.id.search_res_item_add_text, R.id.search_res_phone, R.id.search_res_item_length, R.id.search_res_item_price});
        
        adapter.setViewBinder(new CustomViewBinder());
		mList.setAdapter(adapter);
    }
	
	protected void changeHeaderView(){
    	// Previous is enabled only past the first page.
    	if (first > 1){
    		mPrev.setEnabled(true);
			mPrev.setClickable(true);
    	}else{
    		mPrev.setEnabled(false);
			mPrev.setClickable(false);
    	}
    	
    	// Next is enabled when cached rows follow this page, or at the end of the cache if the
    	// server has more; if last exceeds the dataset size neither branch runs and the button
    	// keeps its state.
    	if (last < mDataSet.size()) {
    		mNext.setEnabled(true);
			mNext.setClickable(true);
    	}else if(last == mDataSet.size()){// more results may still be available on the server
    		if (hasMore){
                mNext.setEnabled(true);
    			mNext.setClickable(true);    			
    		}else{
    			mNext.setEnabled(false);
    			mNext.setClickable(false);
    		}
    	}
    	
    	String infoText = getString(R.string.IDS_RESULTS) + " " + first + " - " + last;
    	resultInfo.setText(infoText);
    }
	
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The row is resolved again from the menu info, which carries the long-pressed position.
		highlight = info.position + first - 1;
		Place place = new Place();
		place.copy(((EventPOI)mDataSet.get(highlight)).getEventPlace());
		Utilities.cacheAnalyticsPOI((EventPOI)mDataSet.get(highlight), "list");
		switch (item.getItemId()){
			case CTX_MAP:
				Intent intent = new Intent();
				intent.putExtra("SEARCH_DETAIL_TYPE", 2);
				intent.putExtra("KEY_OF_CACHE", mCacheKey);
				intent.putExtra("map_showpoi_single", false);
				MenuHelper.openMap(this, intent, place);
				break;
			case CTX_SHR:
				MenuHelper.sharePlace(this, place);
				break;
			case CTX_GOTO:
				MenuHelper.openNavigation(this, place);
				break;
			case CTX_ADD:
				MenuHelper.addToFavorite(this, place);
				break;
			case CTX_SCH:
				MenuHelper.searchNearby(this, place);
				break;
			case CTX_CALL:
				// Reachable only when the context menu enabled it, which requires a non-empty
				// first phone number.
				UiUtilities.makeCall(this, place.getPhoneNumber(0).toString());
				break;
			case CTX_WTHR:
				MenuHelper.showWeather(this, place);
				break;
			default:
				Nimlog.i(this, "Undefined switch case.");
		}
		return super.onContextItemSelected(item);
	}	
	
	private void makeCall() {
		// Acts only once a row is highlighted; the press is logged before dialling, and a place
		// with no numbers is logged but not called.
		if (highlight >= 0){
			EventPOI poi = (EventPOI)mDataSet.get(highlight);
			UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.LOG_POI_BY_ORIGIN, new Object[]{(byte) 5, poi, "list"}, null);
			if (poi.getEventPlace().getPhoneNumberCount() > 0){
				String phoneNum = poi.getEventPlace().getPhoneNumber(0).toString();
				UiUtilities.makeCall(this, phoneNum);
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode){
		// The call key is always consumed, even when no call is made.
		case KeyEvent.KEYCODE_CALL:
			makeCall();
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
    @Override
	protected Dialog onCreateDialog(int id) {
    	// Maps dialog ids to the callback's error, progress and time-out dialogs and to the exit
    	// confirmation; any other id gets null.
    	return id == 3927453 ? callback.getErrorDialog() : 
			   id == 3927451 ? callback.getProgressDialog() :
			   id == 3927452 ? callback.getTimeOutDialog() :
			   id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null;
	}

    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater influater = getMenuInflater();
		//add map menu.
		menu.add(0, CTX_MAP, 0, R.string.IDS_MAP).setIcon(R.drawable.ls_map);
		influater.inflate(R.menu.basic_option_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()){
			case CTX_MAP://map
				Intent intent = new Intent();
				intent.putExtra("SEARCH_DETAIL_TYPE", 2);
				intent.putExtra("map_showpoi_single", false);
				intent.putExtra("KEY_OF_CACHE", mCacheKey);
				// Opens the map on the first result, key 0, whatever page is showing, with the
				// cache key passed for the whole set.
				POI poi = (POI)mDataSet.get(0);
				MenuHelper.openMap(this, intent, poi.getPlace());
				consumed = true;
				break;
			case R.id.menu_home:
				MenuHelper.homeMenuPressed(this);
				consumed = true;
				break;	
			case R.id.menu_exit:
				showDialog(Constant.EXIT_CONFIRM_DIALOG);
				consumed = true;
				break;
		}
		// Items not handled here return false.
		return consumed;
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
		mDataSet = cache.getResultData();
		// Every place's categories are replaced by one movie-theater category with code MOV, which
		// populateList then uses to pick the row icon.
		for(int i=0;i<mDataSet.size();i++){
			POI poi = (POI)mDataSet.get(i);
			Place place = poi.getPlace();
			place.clearCategories();
			place.addCategory(new com.jalnetec.nb.data.Category("MOV", getString(R.string.IDS_CATEGORY_MOVIE_THEATERS)));
		}
		
		// hasMore must be set before changeHeaderView, which enables Next from it.
		hasMore = cache.hasMore();
		
		 // The direction pointer appears only when the search used the current GPS position;
		 // distances are shown either way.
		 if (cache.isUseCurrentGPS()){
			Position base = cache.getSearchParam().getPosition();
			this.basePosition = base;
		}else{
			this.basePosition = null;
		}
		 
    	// Header first, then rows; both read the page bounds and the mDataSet set above.
    	changeHeaderView();
    	populateList();
		
	}

	@Override
	protected int getHighlightPosition() {
		return highlight;
	}

	@Override
	protected void requestForMore() {
		  // Posted to the activity's handler so the next-page command runs on its thread; the
		  // reply comes back through callback.
		  handler.post(new Runnable() {
	            public void run() {   
	            	UiEngine.getInstance(TheaterResultList.this).handleUiCmd(Constant.SearchCmd.THEATER_SEARCH_NEXT, new Object[]{mCacheKey}, callback);
	            }});
	}
	
	@Override
	public Resources getResources (){
		// The locale is reapplied before every lookup so returned resources use the locale
		// LanguageUtil sets.
		LanguageUtil.updateLocale(getBaseContext());
		return super.getResources();
	}
	/**
	 * Carries search replies and dialog requests back into this activity on the shared handler.
	 */
	class SearchCallback extends BaseCallback {
	
		SearchCallback() {
			super(TheaterResultList.this, handler);
		}
	
		@Override
		protected void OnResult(int cmd, ISdkReply reply) {
			// Replies for this list are treated as key replies and passed to the inherited
			// handleKeyReply.
			handleKeyReply((ISdkReply.KeyReply)reply);
		}
	
		@Override
		protected void cancelRequest() {
			// Cancels the running theater search by sending a cancel command with a new event
			// search request.
			EventSearchRequest req = new EventSearchRequest(1008);
			req.setRequestType(6);
			UiEngine.getInstance(TheaterResultList.this).handleUiCmd(Constant.SearchCmd.SEARCH_THEATERSEARCH_CANCEL, new Object[]{req}, this);
		}
	
		@Override
		protected void showDemandDialog(int type) {
			showDialog(type);
		}
	
		@Override
		protected void dismissDemandDialog(int type) {
			// removeDialog discards the dialog, so the next showDialog builds it again through
			// onCreateDialog.
			removeDialog(type);
		}
		
	}
}
