/*
 * Shows one cached search result at a time in a swipeable pager and lets the user act on it. The
 * result kind comes from the SEARCH_DETAIL_TYPE extra. It decides how each entry of the cached
 * data set is cast and rendered, and which next-page and cancel commands go to UiEngine. The cache
 * is read through the inherited getCacheInfoOfThisView. fillViewsWithCache stores the data, paging
 * flag and base position, then populateData builds a DragableSpace that holds a single rendered
 * page. Scrolling renders nearby pages and turns distant ones back into blank placeholders. The
 * button bar, options menu and call key all act on a Place copy of the page being shown.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.Event;
import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.FormattedText;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Fuel;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.FuelPlace;
import com.jalnetec.nb.data.FuelType;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.search.event.MovieSearchParameters;
import com.jalnetec.pal.gps.Position;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Detail screen over the result cache named by mCacheKey. currentScreen is the shared cursor: it
 * is read from the cache highlight, moved by scrolling and by paging replies, and written back
 * through saveHighlight.
 */
public class DetailViewActivity extends AbsCacheReaderActivity {

    private LinearLayout mParent;
    /**
     * Result-kind code read from the SEARCH_DETAIL_TYPE extra. The switch statements handle 0, 1,
     * 2, 3, 4, 5, 6, 9 and 10. Paging and cancelling handle only 0, 1, 2, 5 and 6.
     */
    private int mType;
    /**
     * Result entries keyed by screen index, taken from cache.getResultData(). The value's class
     * depends on mType: POI (0), FuelPOI (1), EventPOI (2), ExtendedEvent (3), Location or Integer
     * airport id (4), Location (5), EventContent (6), FavoritePlace (9) and Place (10).
     */
    private Hashtable <Integer, Object> mDataSet;
    
    /**
     * Index of the page on screen. It stays -1 until onCreate or onResume copies the cache
     * highlight into it.
     */
    private int currentScreen = -1;
    private LayoutInflater mInflater;
	private ImageView leftContrl, rightContrl;
	private TextView counter, poiDistance;
	private ImageView direction;
	/**
	 * Copied from cache.hasMore() in fillViewsWithCache. On the last page it decides whether the
	 * right arrow stays enabled and whether getMoreItems requests another page.
	 */
	private boolean hasMore;
    /**
     * The button bar built most recently. onConfigurationChanged detaches it before rebuilding the
     * screen.
     */
    private ButtonBar oldBB;
    /**
     * Loaded once in onCreate. populateButtonBar may overwrite its last entry in place for
     * favorites.
     */
    private String[] buttonLabels;
	private static final int PICK_CONTACT_SUBACTIVITY = 2;
    private Position basePosition;
    private String eventCate;
	/**
	 * Static, so all instances share one map. initFuelTypeMapping refills it with localized names
	 * in every onCreate.
	 */
	private static HashMap<String, String> fuelTypeMapping = new HashMap<String, String>();
	/**
	 * Button icons in bar order. Array index i becomes button i, and mButtonBarListener receives
	 * that same index in OnButtonClick.
	 */
	private static final int[] ButtonRes = new int[] {
		R.drawable.ls_goto, R.drawable.ls_map,R.drawable.ls_share,
		R.drawable.ls_call,R.drawable.ls_add
	};
	
	/**
	 * Contact whose address is on screen. It is set while rendering a location page opened from a
	 * contact, or when the call key is pressed. getCurrentPlace and the map button read it.
	 */
	private Contact contact;
    private DragableSpace mSpace;
    final private String BUTTONTAG = "BUTTONTAG";
    private final int MENU_MOVIE_DETAIL = Menu.FIRST;
    private boolean isMovieDetail = false;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper. Both
     * callbacks use it, and getMoreData posts its next-page commands through it.
     */
    private Handler handler = new Handler();
    /**
     * Lock object held while readForwards renders, trims and retitles pages.
     */
    private Object obj = new Object();
    /**
     * The callback whose error, progress and timeout dialogs onCreateDialog hands out. getMoreData
     * points it at detailSearchCallback and locateTheater points it at tCallback, each before
     * sending its request.
     */
    BaseCallback baseCallBack;
    /**
     * One shared params object used for every page view added to mSpace.
     */
    ViewGroup.LayoutParams mFullScreenParam = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * Play-time label shown on movie pages. populateMovieData sets it before the first page is
     * built, and later pages reuse it.
     */
    private String playtime = "";
    private boolean dataHasChange = false;
    private DetailSearchCallback detailSearchCallback = new DetailSearchCallback();

    /**
     * Handles the reply to the theater search started from a movie page by the show-times button.
     */
    class TheaterSearchCallback extends BaseCallback{

        TheaterSearchCallback() {
            super(DetailViewActivity.this,handler);
        }

        @Override
        protected void OnResult(int cmd, ISdkReply reply) {
            // A key of -999 means no results. Any other key names the cache that now holds the
            // theater results.
            int key =  ((ISdkReply.KeyReply) reply).getKey();
            
            if(key == -999){ // no result found
                UiUtilities.showAlertDialog(DetailViewActivity.this, 
                        R.string.IDS_NO_RESULTS_FOUND, 
                        0, R.string.IDS_OK); 
               
            } else {
            	// Read at reply time, so currentScreen must still point at the movie that started
            	// the search.
            	EventContent content = (EventContent)mDataSet.get(currentScreen);
                String movieName = content.getName();
                int star = content.getRatingStar();
                String strMPAARating = content.getMPAARating();
                // The movie's name, star rating and MPAA level are stored as extras on the theater
                // cache. getProperTheaterData reads them back under these same keys when the
                // theater detail pages are drawn.
                CacheManager.ResultCacheInfo cache = 
                    UiEngine.getInstance(DetailViewActivity.this).getCacheManager().readCache(key);
                if (cache != null) {
                    cache.putExtra("MOVIE_NAME", movieName);
                    cache.putExtra("MOVIE_RATING_STAR", Integer.valueOf(star));
                    cache.putExtra("MOVIE_LEVEL", strMPAARating);
                }
                UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(Constant.SearchCmd.OPEN_THEATER_LIST, new Object[] {key}, null);
            }
        }
        
        @Override
        protected void cancelRequest(){
            // Builds the same cancel request as cancelRequest(2): an EventSearchRequest
            // constructed with 1008 and request type 6.
            EventSearchRequest req = new EventSearchRequest(1008);
            req.setRequestType(6);
            UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(Constant.SearchCmd.SEARCH_THEATERSEARCH_CANCEL, new Object[] {req}, this);

        }

        @Override
        protected void showDemandDialog(int which) {
            // Dialogs are shown through the activity, so onCreateDialog builds them from
            // baseCallBack.
            showDialog(which);
        }
        @Override
        protected void dismissDemandDialog(int which) {
            removeDialog(which);
        }
    }
    
    /**
     * Receives next-page replies for the paging commands sent by getMoreData.
     */
    class DetailSearchCallback extends BaseCallback {

        DetailSearchCallback() {
            super(DetailViewActivity.this, handler);
        }

        @Override
        protected void OnResult(int cmd, ISdkReply reply) {
            // The index moves one past the old position before the reply is handled. When paging
            // from the last page this lands on the first newly fetched entry. The new index is
            // then saved as the cache highlight.
            currentScreen++;
            handleKeyReply((ISdkReply.KeyReply) reply);
            saveHighlight(mCacheKey, currentScreen);
        }

        @Override
        protected void cancelRequest() {
            // Cancels with the current mType, so the cancel command matches the kind of search
            // that getMoreData started.
            DetailViewActivity.this.cancelRequest(mType);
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
    
    /**
     * Maps single-letter fuel codes to localized names. getFuelTypeNameByCode falls back to the
     * server's type name for any other code.
     */
    private void initFuelTypeMapping(Context context) {
        fuelTypeMapping.put("r", context.getString(R.string.IDS_REGULAR));
        fuelTypeMapping.put("m", context.getString(R.string.IDS_MIDGRADE));
        fuelTypeMapping.put("p", context.getString(R.string.IDS_PREMIUM));
        fuelTypeMapping.put("d", context.getString(R.string.IDS_DIESEL));
        fuelTypeMapping.put("e", context.getString(R.string.IDS_ETHANOL));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initFuelTypeMapping(this);

        // Goes through the overridden getResources, so the labels follow the app language set in
        // LanguageUtil.
        buttonLabels = getResources().getStringArray(R.array.local_search_detail_buttons);
        setContentView(R.layout.resultview_linear_parent);
        mParent = (LinearLayout) findViewById(R.id.resultview_linear_parent);
        // Shows the by_bing view only when ENABLE_BY_BING is true; the default is false.
        boolean isByBing = getIntent().getExtras().getBoolean("ENABLE_BY_BING", false);
        View bing = findViewById(R.id.by_bing);
        if (isByBing) {
            bing.setVisibility(View.VISIBLE);
        } else {
            bing.setVisibility(View.GONE);
        }

        Bundle extra = getIntent().getExtras();
        
        // Bundle.getInt returns 0 when the key is absent, so a missing extra selects type 0.
        mType = extra.getInt("SEARCH_DETAIL_TYPE");
        // Marks movie pages opened as a single movie detail. updateCounter then hides navigation
        // and stops dragging, and populateMovieData hides the show-times bar.
        isMovieDetail = extra.getBoolean("location_from_theatre", false);
        // check for the cache is still available
        final CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();

        // Without a cache there is nothing to show, so the activity finishes at once.
        if (cache == null) {
            Nimlog.e(this, "Cache not exist, need exit the detail view.");
            finish();
        } else {

            // The pager is not built here. populateData builds it when fillViewsWithCache runs,
            // and it opens at this highlight index.
            currentScreen = cache.getCurrentHighLight();
            mInflater = LayoutInflater.from(this);
            leftContrl = (ImageView) findViewById(R.id.nb_left);
            rightContrl = (ImageView) findViewById(R.id.nb_right);
            // Left always snaps back one page. Right goes through getMoreItems, which snaps
            // forward or, on the last page, fetches more.
            leftContrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mSpace.snapToPrev();
                }

            });
            rightContrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    getMoreItems();
                }
            });

            counter = (TextView) findViewById(R.id.nlr_count);
            poiDistance = (TextView)findViewById(R.id.nlr_text);
            direction = (ImageView)findViewById(R.id.nlr_direction);
            

        }

    }
    
    /**
     * Sets the header text from a string resource id.
     */
    private void setResultViewTitle(int id){
        TextView title = (TextView)findViewById(R.id.resultview_title_info);
        title.setText(id);
    }

    /**
     * Requests the next page for the given result type. Each command is posted to the handler and
     * not sent inline, and its reply arrives at detailSearchCallback. baseCallBack is set first,
     * so progress and error dialogs raised during the request come from that callback.
     */
    private void getMoreData(int type) {
    	// Must be set before the request starts, because onCreateDialog reads baseCallBack
    	// whenever the callback shows a dialog.
    	baseCallBack = detailSearchCallback;
        switch (type) {
            case 0:
                handler.post(new Runnable() {

                    public void run() {
                        UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
                                Constant.SearchCmd.LOCAL_SEARCH_NEXT, new Object[]{mCacheKey}, detailSearchCallback);
                    }
                });
                break;
            case 1:
                handler.post(new Runnable() {

                    public void run() {
                        CacheManager.ResultCacheInfo cache = 
                            UiEngine.getInstance(DetailViewActivity.this).getCacheManager().readCache(mCacheKey);
                        // Fuel result caches can hold local-search results. The LOCAL_SEARCH extra
                        // picks the local next-page command when true, and the fuel one otherwise.
                        Boolean isLocalSearch = (Boolean) cache.getExtra("LOCAL_SEARCH");
                        if (isLocalSearch.booleanValue() == true) {
                            UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
                                    Constant.SearchCmd.LOCAL_SEARCH_NEXT, new Object[]{mCacheKey}, detailSearchCallback);
                        } else {
                            UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
                                    Constant.SearchCmd.FUEL_SEARCH_NEXT, new Object[]{mCacheKey}, detailSearchCallback);
                        }
                    }
                });
                break;
            case 2:
                handler.post(new Runnable() {

                    public void run() {
                        UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
                                Constant.SearchCmd.THEATER_SEARCH_NEXT, new Object[]{mCacheKey}, detailSearchCallback);
                    }
                });
                break;
            case 5:
            	handler.post(new Runnable(){
	               public void run() {
	                   handler.post(new Runnable(){

						public void run() {
							 // The address next-page command takes no cache key; its argument
							 // array is null.
							 UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
		                                Constant.SearchCmd.ADDRESS_SEARCH_NEXT, null, detailSearchCallback);
							}
	                	   });
					 }
            	});
               break;
            case 6:
            	handler.post(new Runnable(){
                    public void run() {
                        UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
                                Constant.SearchCmd.MOVIE_SEARCH_NEXT, new Object[]{mCacheKey}, detailSearchCallback);
                    }
            	});
               break;
            // Types 3, 4, 9 and 10 have no next-page command and end here.
            default:
                Nimlog.e(this, "getMoreData(int type).wrong type:" + type);
        }
    }

    /**
     * Sends the cancel command for the search kind of the given type. Each branch builds a request
     * of that kind with request type 6. Case 2 builds an EventSearchRequest with 1008 and case 6
     * one with 1009. The method is synchronized on the activity.
     */
    private synchronized void cancelRequest(int type) {

        switch (type) {

            case 0:
                LocalSearchRequest req1 = new LocalSearchRequest();
                req1.setRequestType(6);
                UiEngine.getInstance(this).handleUiCmd(
                        Constant.SearchCmd.SEARCH_LOCALSEARCH_CANCEL, new Object[]{req1}, detailSearchCallback);
                break;
            case 1:
                FuelSearchRequest req2 = new FuelSearchRequest();
                req2.setRequestType(6);
                UiEngine.getInstance(this).handleUiCmd(
                        Constant.SearchCmd.SEARCH_FUELSEARCH_CANCEL, new Object[]{req2}, detailSearchCallback);
                break;
            case 2:
                EventSearchRequest req4 = new EventSearchRequest(1008);
                req4.setRequestType(6);
                UiEngine.getInstance(this).handleUiCmd(
                        Constant.SearchCmd.SEARCH_THEATERSEARCH_CANCEL, new Object[]{req4}, detailSearchCallback);
                break;
            case 5:
                GeocodeRequest req = new GeocodeRequest();
                req.setRequestType(6);
                UiEngine.getInstance(this).handleUiCmd(
                        Constant.SearchCmd.SEARCH_GEOCODE_CANCEL, new Object[]{req}, detailSearchCallback);
                break;
            case 6:
                EventSearchRequest req3 = new EventSearchRequest(1009);
                req3.setRequestType(6);
                UiEngine.getInstance(this).handleUiCmd(
                        Constant.SearchCmd.SEARCH_MOVIESEARCH_CANCEL, new Object[]{req3}, detailSearchCallback);
                break;
            default:
                Nimlog.e(this, "cancelRequest(int type).wrong type.");
        }
    }
    
    /**
     * Rebuilds the screen from the cache in the new configuration. With no cache or an empty
     * result set, the activity finishes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        if (cache == null || cache.getResultData().size() == 0) {
            finish();
            Nimlog.w(this, "No cache for key when resume " + mCacheKey +
                    ", finish.");
        } else {

            // The three values from calculateRange fill the inherited first, last and duration
            // fields in that order.
            int rangeData[] = cache.calculateRange();
            first = rangeData[0];
            last = rangeData[1];
            duration = rangeData[2];
            // The old bar is detached first. Otherwise populateButtonBar would find its btnGoto
            // view in mParent and skip attaching the new bar.
            mParent.removeView(oldBB);
            fillViewsWithCache(cache);
            mParent.requestFocus();
        }
        
    }
    
    /**
     * Refreshes the base context's locale before every resource lookup, so strings and arrays
     * follow the language chosen in the app.
     */
    @Override
	public Resources getResources() {
		 
		LanguageUtil.updateLocale(getBaseContext());
		
		return super.getResources();
	}

    /**
     * Builds a new Place for the page mSpace shows (mSpace.getCurrentScreenIndex()) from that
     * page's data entry. For types 0 to 3 it also records an analytics entry tagged "detail".
     * Unknown types return an empty Place.
     */
    private Place getCurrentPlace(){
        Place place = new Place();
        int position = mSpace.getCurrentScreenIndex();
        Location l;
        switch(mType){
            case 0:
                place.copy(((POI)mDataSet.get(position)).getPlace());
                Utilities.cacheAnalyticsPOI((POI)mDataSet.get(position),
                        "detail");
                break;
            case 1:
                place.copy(((FuelPOI)mDataSet.get(position)).getFuelPlace());
                Utilities.cacheAnalyticsPOI((FuelPOI)mDataSet.get(position),
                        "detail");
                break;
            case 2:
                place.copy(((EventPOI)mDataSet.get(position)).getEventPlace());
                // Theater places get their categories replaced by one MOV category with the
                // localized movie-theater name.
                place.clearCategories();
                place.addCategory(new Category("MOV", getString(R.string.IDS_CATEGORY_MOVIE_THEATERS)));
                Utilities.cacheAnalyticsPOI((EventPOI)mDataSet.get(position),
                        "detail");
                break;
            case 3:
                place.copy(((ExtendedEvent)mDataSet.get(position)).mEventPlace);
                // ExtendedEvent has no POI of its own, so a new POI is built from the copied place
                // and the event distance for the analytics call.
                Utilities.cacheAnalyticsPOI(new POI(place, 
                        ((ExtendedEvent)mDataSet.get(position)).mDistance),
                        "detail");
                break;
            case 4:
            	place.clearCategories();
            	place.addCategory(new Category("AIR", getString(R.string.IDS_AIRPORTS)));
            	// Airport entries are either a Location or an Integer record id. An id is resolved
            	// through the airport record manager.
            	Object obj = mDataSet.get(position);
            	
            	if(obj instanceof Location)
            		l = (Location)obj;
            	else
            		l = UiEngine.getInstance(this).getDBEngine().getAirportRecordMgr().getAirportEntityByID((Integer)(mDataSet.get(position)));
            	
            	place.setLocation(l);
                // Locations of type 3 are named with getAirportTitle. For example, area
                // "Springfield" and airport "SPI" give "Springfield (SPI)".
                if(l.getType() == 3)
                {
                	place.setName(getAirportTitle(l));
                }
            	if (getIntent().getBooleanExtra("location_from_contact", false)) {
                    // When the page came from a contact, the contact's first number is attached as
                    // the place's phone number.
                    if ((contact != null) && (contact.getPhoneNumberlist().size() >0 )) {
                    	
                		String pNum =contact.getPhoneNumberlist().get(0).toString();
                		place.addPhoneNumber(new PhoneNumber(0,null,null,pNum));
                	}
            	}
            	
            break;
            case 5:
            	// Copies the Location before any change is made to the place built around it.
            	l = ((Location)mDataSet.get(position)).copy();
                place.setLocation(l); 
                if(l.getType() == 3)
                {
                	place.setName(getAirportTitle(l));
                }
                if (getIntent().getBooleanExtra("location_from_contact", false)) {
                    if ((contact != null)) {
                    	
                    	if(contact.getPhoneNumberlist().size() >0 ){
                    		String pNum = contact.getPhoneNumberlist().get(0).toString();
                    		
                    		// strip the leading country code
                    		if(pNum.startsWith("+1")) {
								// Because startsWith matched, indexOf returns 0 and the substring
								// drops the first two characters. For example, "+15551234567"
								// becomes "5551234567".
								String ap = "+1";
								int index = pNum.indexOf(ap);
								pNum = pNum.substring(index+2);			                			
							}    
										
                    		place.addPhoneNumber(new PhoneNumber(0,null,null,pNum));
                    	}
	                      // For contact addresses, the contact's person name replaces the place
	                      // name even when the contact has no phone number.
	                      place.setName(contact.getPersonName());               
	                 }
                }
                break;
            case 9:
                FavoritePlace favPlace = new FavoritePlace();
                FavoritePlace temp = (FavoritePlace)mDataSet.get(position);
                // copy handles the Place part. The phone string and store id of the favorite are
                // carried over separately.
                favPlace.copy(temp);
                favPlace.setPhoneNum(temp.getPhoneNumber());
                favPlace.setStoreID(temp.getStoreID());
                place = favPlace;
                break;
            case 10:
            	place.copy((Place)mDataSet.get(position));
            	break;
            default:
                break;
        }
        return place;
    }

    /**
     * Enables or disables the left and right controls depending on the
     * current screen and whether more results are available.
     */
    protected void changeStatus(){
    	// Arrow states are recomputed from currentScreen and the pager position. Example: with 5
    	// pages on page 4 (the last) and hasMore true, the right arrow stays enabled so a tap
    	// fetches the next batch.
    	updateCounter();
    	if (currentScreen == 0) { // scroll to the first
            leftContrl.setEnabled(false);
            leftContrl.setClickable(false);
    	} else {
    	    leftContrl.setClickable(true);
    		leftContrl.setEnabled(true);
    	}
    	if (mSpace.isLastScreen()){
    	    if (hasMore) {
    	        rightContrl.setClickable(true);
    	        rightContrl.setEnabled(true);
    	    } else {
        		rightContrl.setClickable(false);
        		rightContrl.setEnabled(false);
        	}
    	} else {
    	    rightContrl.setClickable(true);
    	    rightContrl.setEnabled(true);
    	}
    }

    /**
     * update the counter text and the navigation bar for the current item
     */
    protected void updateCounter() {
    	
    	// The counter is 1-based. getDisplayCurrentHighLight(currentScreen) plus one, over
    	// getResultDisplayCount(), gives for example "3 of 20".
    	CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
    	
    	// Movie results put the count, with a results label in front, into the distance text slot.
    	// The counter is blanked and the direction arrow hidden.
    	if(mType == 6){
    		String countText = getString(R.string.IDS_RESULTS) + " " + (cache.getDisplayCurrentHighLight(currentScreen)+1) + " " + getString(R.string.IDS_OF) + " " + cache.getResultDisplayCount();
    		TextView tv = (TextView) findViewById(R.id.nlr_text);
        	tv.setVisibility(View.VISIBLE);
            tv.setText(countText);
            counter.setText(" ");
            direction.setVisibility(View.GONE);
            
    	}else{
    		String countText = (cache.getDisplayCurrentHighLight(currentScreen)+1) + " " + getString(R.string.IDS_OF) + " " + cache.getResultDisplayCount();
            counter.setText(countText);
    	}
            
        if(mType == 0){
        	
        	// Premium POIs hide the counter.
        	POI poi = (POI) mDataSet.get(currentScreen);
        	if (Utilities.isPremiumPOI(poi) == true) {
                counter.setVisibility(View.INVISIBLE);
            } else {
                counter.setVisibility(View.VISIBLE); 
            } 
        }
        // In single-movie mode the navigation bar, divider and play-time label are hidden, and
        // dragging is turned off so only that movie stays on screen.
        if(mType == 6 && isMovieDetail){
        	View nav = findViewById(R.id.resultview_linear_parent_nav);
        	nav.setVisibility(View.GONE);
        	View divider = findViewById(R.id.resultview_linear_parent_line);
        	divider.setVisibility(View.GONE);
        	View playTime = findViewById(R.id.play_time);
        	playTime.setVisibility(View.GONE);
        	mSpace.setDragable(false);
        }
        if(mType == 4)
        {
        	View nav = findViewById(R.id.resultview_linear_parent_nav);
        	nav.setVisibility(View.GONE);
        }
        
    }

    /**
     * Dispatches to the builder for mType. The builder creates mSpace, which changeStatus needs
     * for isLastScreen, so changeStatus must run last.
     */
    private void populateData() {
        switch (mType) {
            case 0:
                populateBusinessData();
                break;
            case 1:
                populateGasData();
                break;
            case 2:
            	populateTheaterData();
                break;
            case 3:
            	populateVenueData();
            	break;
            case 4:
            	populateLocationData(true);
            	break;
            case 5:
            	populateLocationData(false);
            	break;
            case 6:
            	populateMovieData();
                break;
            case 9:
            case 10:
            	populatePlaceData();
            	break;
            default:
                break;
        }
        changeStatus();

    }

  /**
   * Creates pages for all entries but renders only the current one. Neighbours are rendered on
   * demand by readForward.
   */
  private void populatePlaceData() {

    int count = mDataSet.size();

    setResultViewTitle(R.string.IDS_ADDRESS_MY_PLACES);

    initDragableSpace(count,
            getProperPlaceData(currentScreen));
    populateButtonBar(ButtonRes, buttonLabels,
            mButtonBarListener);
  
}
    
    private View getProperPlaceData(int index) {
        View view = mInflater.inflate(R.layout.place_detail_layout,
        null);
        // The id equal to the page index marks the view as rendered. readForward skips children
        // whose id matches their index.
        view.setId(index);
        view.findViewById(R.id.banner).setVisibility(View.GONE);
        // find place from cache
        Place place = (Place)mDataSet.get(index);
        
        TextView poiName = (TextView)view.findViewById(R.id.eat_detail_name);
        // A null or blank name hides the name row.
        if(place.getName() == null || place.getName().trim().length() == 0){
            poiName.setVisibility(View.GONE);
        } else {
          poiName.setText(place.getName());
        }
        
        TextView address = (TextView)view.findViewById(R.id.eat_detail_address);
        // Type-3 locations show the airport address line. Other places show the formatted location
        // unless it equals the name, so the same text is not shown twice.
        if(place.getLocation().getType() == 3){
        	address.setText(getAirportAddress(place.getLocation()));
        } else if (!Utilities.formatLocation(place.getLocation()).equals(
                place.getName())) {
            address.setText(Utilities.formatLocation(place.getLocation()));   
        } else {
            address.setVisibility(View.GONE);            
        }
        
        LinearLayout phoneParent =(LinearLayout) view.findViewById(R.id.phone_detail);
        final FavoritePlace favoritePlace;
        TextView textViewPhone = (TextView) view.findViewById(R.id.eat_detail_phone);
        // Favorites keep their number as a plain string shown as is. Other places format their
        // first phone number and make it tappable through the phone autolink mask. With no usable
        // number the phone row is hidden.
        if(place instanceof FavoritePlace){
            favoritePlace = (FavoritePlace) place;
            String phoneNum = favoritePlace.getPhoneNumber();
            if(phoneNum!=null && phoneNum.length()>0){
                textViewPhone.setText(phoneNum);
            } else {
                textViewPhone.setText(R.string.PHONE_BLANK);
                phoneParent.setVisibility(View.GONE);
            }
        } else {
            if (place.getPhoneNumberCount() > 0) {
                String formattedPhoneNumber = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
                if(formattedPhoneNumber!=null && formattedPhoneNumber.length()>0){
                    textViewPhone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                    textViewPhone.setText(formattedPhoneNumber);
                }else{
                    phoneParent.setVisibility(View.GONE);
                }
            } else {
                textViewPhone.setText(R.string.PHONE_BLANK);
                phoneParent.setVisibility(View.GONE);
            }
        }
        
        TextView textViewCategory = (TextView) view.findViewById(R.id.place_detail_category);
        // Used as-is when Utilities.getCategory returns text. When it is empty, the first category
        // decides the text: a blank name falls back to the all-category name, a MOV code shows its
        // raw name, and any other name is shown after the category label with a trailing line
        // break rendered through Html.
        CharSequence categroy = Utilities.getCategory(this,place);
        // if categroy type is null, use the name get from sdk
        if (categroy.length() == 0) {
            if(place.getCategory(0).getName().trim().equals("")){
                categroy = getString(R.string.IDS_CATEGORY)
                + " "+UiEngine.getInstance(this).getResourceEngine().getCategoryAll().getName();
            }else if(place.getCategory(0).getCode().equals("MOV")){
                categroy = place.getCategory(0).getName();
            } else categroy = Html.fromHtml(getString(R.string.IDS_CATEGORY)
            		+ " "+place.getCategory(0).getName().trim() + "<br>");
        }
        
    	textViewCategory.setText(categroy);
        fillLatLonInfo(view, place.getLocation());
        
        return view;
    }
    
    
    /**
     * Renders a Location page, with airport and contact variants. When isAirport is true the entry
     * may be an Integer airport id, which is looked up first, or a Location.
     */
    private View getProperLocationData(int index, boolean isAirport) {
    	View v = mInflater.inflate(R.layout.location_detail,
                null);
        v.setId(index);
        v.findViewById(R.id.banner).setVisibility(View.GONE);
        Location location = null;
        
        if (isAirport) {
        	Object data = mDataSet.get(index); 
        	if(data instanceof Integer) {
        		location = UiEngine.getInstance(this).getDBEngine().getAirportRecordMgr().getAirportEntityByID((Integer)data);
        	}else if(data instanceof Location)
        		location = 	(Location)(mDataSet.get(index));	
        } else {
            location = (Location)(mDataSet.get(index));
        }
        
        // Non-airport locations show only the formatted address, in the default typeface, in the
        // name row.
        if (location.getType() != 3) {
            TextView textView = (TextView) v.findViewById(R.id.loc_detail_name);
            String nameText = Utilities.formatLocation(location);
            textView.setText(nameText);
            textView.setTypeface(Typeface.DEFAULT);
        } else {
        	// Type-3 locations switch the header to airports and show the title, address and an
        	// "airport" category line.
        	setResultViewTitle(R.string.IDS_AIRPORTS);

            TextView textViewAdd = (TextView) v.findViewById(R.id.loc_detail_name);
            textViewAdd.setText(getAirportTitle(location));
            textViewAdd.setVisibility(View.VISIBLE);

            TextView textViewAdd1 = (TextView) v.findViewById(R.id.loc_detail_address);
            textViewAdd1.setText(getAirportAddress(location));
            textViewAdd1.setVisibility(View.VISIBLE);

            TextView textViewAdd2 = (TextView) v.findViewById(R.id.loc_detail_cate);
            textViewAdd2.setText(getString(R.string.IDS_CATEGORY) + " "
                    + getString(R.string.IDS_AIRPORTS));
            textViewAdd2.setVisibility(View.VISIBLE);
        }

        // For addresses opened from a contact, the contact is loaded from the person-id and
        // address-type extras (-1 when absent). The contact field is assigned here, and
        // getCurrentPlace and the map button read it later.
        if (getIntent().getBooleanExtra("location_from_contact", false)) {

            setResultViewTitle(R.string.IDS_CONTACTS);

            int number = getIntent().getIntExtra("contact_person_id", -1);
            int type = getIntent().getIntExtra("contact_address_type", -1);
            contact = UiUtilities.getContactByPersion(this, number, type);

            TextView textView = (TextView) v.findViewById(R.id.loc_contact_name);
            textView.setText(contact.getPersonName());
            textView.setVisibility(View.VISIBLE);

            TextView textView1 = (TextView) v.findViewById(R.id.loc_detail_name);
            // The address-type label goes into the name row. The formatted address fills the
            // address row only if that row is still empty, so an airport address set above is
            // kept.
            textView1.setText(contact.getAddressType());

            TextView textView2 = (TextView) v.findViewById(R.id.loc_detail_address);
            if (textView2.getText().length() == 0) {
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(Utilities.formatLocation(location));
            }

            TableLayout phoneDetailTable = (TableLayout) v.findViewById(R.id.phone_detail);
            phoneDetailTable.setVisibility(View.VISIBLE);
            inflatePhoneTable(phoneDetailTable, contact.getPhonelist());

        }
        
        fillLatLonInfo(v, location);
        return v;

    }
    
    
    /**
     * Adds one inflated row per phone entry. A null or empty list adds nothing.
     */
    private void inflatePhoneTable(TableLayout tl, List<Contact.Phone> phoneNumbers) {
        
        if(phoneNumbers == null || phoneNumbers.size() ==0 ) return ;
        
        for (Contact.Phone number : phoneNumbers) {
            TableRow v = (TableRow) mInflater.inflate(
                    R.layout.phone_detail, null);
                TextView tv = (TextView) v.findViewById(R.id.phone_text);
                tv.setText(number.toString());
                tl.addView(v);
        }
    }
    
    /**
     * Joins area name and airport code as "area (code)". A missing area leaves a leading space, as
     * in " (SPI)". A missing code leaves just the area name.
     */
    private String getAirportTitle(Location location)
    {
    	StringBuilder strRet = new StringBuilder();
    	String strAeraName = location.getAreaName();
    	
    	if(strAeraName != null &&  strAeraName.length() > 0)
    	{
    		strRet.append(strAeraName);
    	}
    	
    	String strAirport = location.getAirport();
    	
    	if(strAirport != null && strAirport.length() > 0)
    	{
    		strRet.append(" ").append("(").append(strAirport).append(")");
    	}
    	
    	return strRet.toString();
    }
    
    /**
     * Joins city, state and postal code with ", ". For example "Austin", "TX", "78701" gives
     * "Austin, TX, 78701". An empty city leaves a leading separator, as in ", TX, 78701".
     */
    private String getAirportAddress(Location location){
    	StringBuilder strRet = new StringBuilder();
    	String strCity = location.getCity();
    	String strState = location.getState();
    	String strPostCode = location.getPostalCode();
    	location.getCountry();
    	
    	if(strCity != null && strCity.length() > 0)
    	{
    		strRet.append(strCity);
    	}

    	if(strState != null && strState.length() > 0)
    	{
    		strRet.append(", ").append(strState);
    	}
    	
    	if(strPostCode != null && strPostCode.length() > 0)
    	{
    		strRet.append(", ").append(strPostCode);
    	}
    	
    	return strRet.toString();
    }
    
    private void populateLocationData(boolean isAirport) {

        int count = mDataSet.size();

        setResultViewTitle(R.string.IDS_ADDRESS_MY_PLACES);

        initDragableSpace(count,
                getProperLocationData(currentScreen, isAirport));
        populateButtonBar(ButtonRes, buttonLabels, mButtonBarListener);
    }

	/**
	 * Renders an event page from an ExtendedEvent: distance, event name, venue name and address,
	 * category, phone, description and coordinates.
	 */
	private View getProperVenueData(int index) {
		final ExtendedEvent event = (ExtendedEvent)mDataSet.get(index);
		View v = mInflater.inflate(R.layout.event_detail,
			null);
		v.setId(index);
		v.findViewById(R.id.banner).setVisibility(View.GONE);
        String dis = Utilities.getDistanceByPreference(this,event.mDistance);
        TextView poiDistance = (TextView) v.findViewById(R.id.evt_detail_distance);
        poiDistance.setText(dis);
        
        TextView evtName = (TextView) v.findViewById(R.id.evt_detail_name);
        evtName.setText(event.mEvent.getName());
        
        String vName = event.mEventPlace.getName();
        String vAddress = Utilities.formatLocation(event.mEventPlace.getLocation());
        TextView venueName = (TextView)v.findViewById(R.id.evt_detail_venue);
        venueName.setText(vName);
        TextView thtrAddress = (TextView)v.findViewById(R.id.evt_detail_address);
        thtrAddress.setText(vAddress);
        
        TextView textViewCategory = (TextView) v.findViewById(R.id.evt_detail_category);
        CharSequence categroy = Utilities.getCategory(this,event.mEventPlace);
        
    	// Stores the localized name of the venue's first category in eventCate. The map button
    	// sends it as category_name for type 3.
    	if(event.mEventPlace.getCategoriesCount() > 0)
	{
		eventCate = UiEngine.getInstance(this).
	            getResourceEngine().getCategoryByCode(event.mEventPlace.getCategory(0).getCode())
	            .getName();
	}
        // if categroy type is null, use the name get from sdk
        if (categroy.length() == 0) {
            categroy = getString(R.string.IDS_CATEGORY)
            		+ " "+getString(R.string.IDS_EVENTS);
        }
    	textViewCategory.setText(categroy);
    	
    	LinearLayout ll = (LinearLayout)v.findViewById(R.id.evt_detail_phone_parent);
    	if(event.mEventPlace.getPhoneNumberCount() > 0){
    	    TextView phone = (TextView) ll.findViewById(R.id.evt_detail_phone);
    	    String phoneNum = Utilities.formatPhoneNumber(event.mEventPlace.getPhoneNumber(0));
    	    if(phoneNum!=null&&phoneNum.length()>0){
    	        phone.setText(phoneNum);
    	        // A tap on the number logs the venue through Utilities.logPOI with code 5, the
    	        // same code makeCall passes when logging from the cache.
    	        phone.setOnClickListener(new View.OnClickListener() {
    	            
    	            @Override
    	            public void onClick(View v) {
    	                Utilities.logPOI((byte) 5,
    	                        new POI(event.mEventPlace, event.mDistance));
    	                
    	            }
    	        });
    	    }else{
    	        ll.setVisibility(View.GONE);
    	    }
    	}else{
    	    ll.setVisibility(View.GONE);
    	}

        FormattedTextBlock textBlock = event.mEvent.getFormattedTextBlock();
    	
    	TextView description = (TextView)v.findViewById(R.id.evt_detail_descript);
    	
    	description.setText(formateDesc(textBlock));
    	fillLatLonInfo(v, event.mEventPlace.getLocation());

        return v;

    }
    
	/**
	 * Builds the event pager from the current entry and titles it with the events label.
	 */
	private void populateVenueData(){

        int count = mDataSet.size();
        initDragableSpace(count,
                getProperVenueData(currentScreen));
        setResultViewTitle(R.string.IDS_EVENTS);
        populateButtonBar(ButtonRes, buttonLabels,
                mButtonBarListener);

	}

	/**
	 * Renders a theater page. The movie name, rating and level come from the extras
	 * TheaterSearchCallback stored on this cache, and the theater's own data is taken from the
	 * EventPOI.
	 */
	private View getProperTheaterData(int index) {
		View v = mInflater.inflate(R.layout.theater_detail,
			null);
		v.setId(index);
		v.findViewById(R.id.banner).setVisibility(View.GONE);
		final EventPOI poi = (EventPOI)mDataSet.get(index);
        String dis = Utilities.getDistanceByPreference(this,poi.getDistance());
        TextView poiDistance = (TextView) v.findViewById(R.id.tht_detail_distance);
        poiDistance.setText(dis);

        String movieName = "";
        float rating = 0;
        String strMPAARating = "";
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        if (cache != null) {
            movieName = (String) cache.getExtra("MOVIE_NAME");
            // Expects MOVIE_RATING_STAR to be an Integer extra. Utilities.getRating converts the
            // star value into the float the RatingBar shows.
            int start = ((Integer) cache.getExtra("MOVIE_RATING_STAR")).intValue();
            rating = Utilities.getRating(start);
            strMPAARating = (String) cache.getExtra("MOVIE_LEVEL");
        } 
        TextView mvName = (TextView) v.findViewById(R.id.tht_detail_mvname);
        mvName.setText(movieName);
        
        TextView mvLevel = (TextView) v.findViewById(R.id.tht_detail_mvlevel);
        mvLevel.setText(strMPAARating + " ");

        RatingBar rBar = (RatingBar)v.findViewById(R.id.tht_detail_mvratingbar);
        rBar.setRating(rating);
        
        String thName = poi.getEventPlace().getName();
        String thAddress = Utilities.formatLocation(poi.getEventPlace().getLocation());
        TextView thtrName = (TextView) v.findViewById(R.id.tht_detail_thtname);
        thtrName.setText(thName);
        TextView thtrAddress = (TextView) v.findViewById(R.id.tht_detail_thtaddress);
        thtrAddress.setText(thAddress);
        
        //Category
        TextView thCategory = (TextView) v.findViewById(R.id.tht_detail_cate);
        thCategory.setText(getString(R.string.IDS_CATEGORY_MOVIE_THEATERS));     
        
        //Phone number

        LinearLayout ll = (LinearLayout)v.findViewById(R.id.tht_phone_banner);
        if(poi.getEventPlace().getPhoneNumberCount() > 0){
            TextView phone = (TextView) ll.findViewById(R.id.tht_detail_phone);
            String phoneNum = Utilities.formatPhoneNumber(poi.getEventPlace().getPhoneNumber(0));
            if(phoneNum!=null&&phoneNum.length()>0){
                phone.setText(phoneNum);
                phone.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Utilities.logPOI((byte) 5, poi);
                        
                    }
                });
            }else{
                ll.setVisibility(View.GONE);
            }
        }else{
            ll.setVisibility(View.GONE);
        }
        
        TextView showtime = (TextView) v.findViewById(R.id.tht_detail_showtime);
        StringBuffer performance = new StringBuffer();
        // Lists every performance of every event at this theater after a bold show-times header,
        // built as HTML. Start times are converted from GPS time to Java milliseconds.
        int evnetCount = poi.getEventPlace().getEventsCount();
        if(evnetCount > 0){
            performance.append("<b>").append(getString(R.string.IDS_SHOWTIMES))
            .append(getString(R.string.IDS_COLON)).append("</b><br>");
            for(int j = 0;j < evnetCount;j++){
                Event event = poi.getEventPlace().getEvent(j);
                int pcount = event.getEventPerformancesCount();
                for(int k = 0 ; k < pcount;k++){
                    long startTimeMilis = DateTimeUtil.getJavaTimeFromGPSTime(event
                        .getEventPerformance(k).getStartTime());
                  String showTime = Utilities.getTimeFormatByMillis(startTimeMilis);
                  // performances already started are shown in parentheses
                  if (System.currentTimeMillis() > startTimeMilis) {
                      performance.append("(").append(showTime).append(")  ");
                  }else{
                      performance.append(showTime).append("  ");
                  }
                }
            }
            showtime.setText(Html.fromHtml(performance.toString()));
        }else{
            showtime.setVisibility(View.GONE);
        }
        
            fillLatLonInfo(v, poi.getEventPlace().getLocation());
        
        return v;
	}
	/**
	 * Builds the theater pager and titles it with the movies label.
	 */
	private void populateTheaterData(){

        int count = mDataSet.size();

        setResultViewTitle(R.string.IDS_MOVIES);
        initDragableSpace(count,
                getProperTheaterData(currentScreen));
        populateButtonBar(ButtonRes,buttonLabels,
                mButtonBarListener);

	}
	/**
	 * get the movie detail view for current item
	 * @param index index to request
	 * @return the rendered view
	 */
	private View getProperMovieData(int index) {
		View v = mInflater.inflate(R.layout.movie_detail,
			null);
		v.setId(index);
		v.findViewById(R.id.banner).setVisibility(View.GONE);
		EventContent content = (EventContent) mDataSet.get(index);
		String movieName = content.getName();
		String mpaaRating = content.getMPAARating();
		float rating = Utilities.getRating(content.getRatingStar());
                
		// Every movie page shows the playtime field, so it must be set before any page is built.
		TextView title = (TextView)v.findViewById(R.id.play_time);
                title.setVisibility(View.VISIBLE);
		title.setText(playtime);
		
		RatingBar rBar =  (RatingBar)v.findViewById(R.id.mv_detail_ratingbar);
		rBar.setRating(rating);
		TextView name = (TextView) v.findViewById(R.id.mv_detail_name);
		name.setText(movieName);
		TextView mpaa = (TextView) v.findViewById(R.id.mv_detail_rating);
		mpaa.setText(mpaaRating + " ");
		TextView text = (TextView) v.findViewById(R.id.mv_detail_text);
		FormattedTextBlock formattedDescription = content.getFormattedTextBlock();
		
		text.setText(formateDesc(formattedDescription));
		
		return v;
	}
	
    /**
     * Builds HTML from formatted text pieces and parses it with Html.fromHtml. A newline piece
     * adds a line break, style 1 wraps the text in bold tags, and a literal backslash followed by
     * n inside the text becomes a line break: "a\nb" becomes "a<br>b". A null block gives empty
     * text.
     */
    private Spanned formateDesc(FormattedTextBlock formattedDescription) {

        String formatedText = "";
        int texts = 0;
        if (formattedDescription != null) {
            texts = formattedDescription.getFormattedTextCount();
            for (int j = 0; j < texts; j++) {
                FormattedText fText = formattedDescription.getFormattedText(j);
                if (fText.isNewLine()) {
                    formatedText = formatedText + "<br>";
                }
                else {
                    // font style 1 is bold
                    if (fText.getFontStyle() == 1) {
                        formatedText = formatedText + "<b>";
                    }
                    String str = fText.getText().replaceAll("\\\\n", "<br>");
                    formatedText = formatedText + str;
                    if (fText.getFontStyle() == 1) {
                        formatedText = formatedText + "</b>";
                    }
                }
            }

        }

        return Html.fromHtml(formatedText);
    }

	/**
	 * Builds the movie pager. The play time is read from the cache's MOVIE_PLAY_TIME extra and
	 * defaults to the "now playing" label when missing.
	 */
	private void populateMovieData(){


        int count = mDataSet.size();

        
        setResultViewTitle(R.string.IDS_MOVIES);
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        if (cache != null) {
            playtime = (String)cache.getExtra("MOVIE_PLAY_TIME");
        }
        if (playtime == null) {
            playtime = getString(R.string.IDS_NOW_PLAYING);
        } 
        initDragableSpace(count,
                getProperMovieData(currentScreen));
        // The show-times bar appears only for movies that are not "coming soon" and outside
        // single-movie mode. Its button starts locateTheater.
        if (!(playtime.equals(getString(R.string.IDS_COMING_SOON))) && !isMovieDetail) {
            findViewById(R.id.mv_button_bar).setVisibility(View.VISIBLE);
            Button btn = (Button)findViewById(R.id.mv_btn_showtimes);
            btn.setOnClickListener(buttonOnClickListener);
            
        }
	}
	
	/**
	 * Starts a theater search for the movie on the current page, at the position stored with this
	 * cache's search parameters. Replies go to tCallback, which baseCallBack also points to so its
	 * dialogs can be shown.
	 */
	protected void locateTheater(){
    	baseCallBack = tCallback;

        final SearchCondition sc = new SearchCondition();
        sc.setWhere(2);
        sc.setLatitude(getCacheInfoOfThisView().getSearchParam().getPosition().getLatitude());
        sc.setLongitude(getCacheInfoOfThisView().getSearchParam().getPosition().getLongitude());
        // Cache type 22 maps to 25 for the new search; any other current type maps to 4.
        if (getCacheInfoOfThisView().getCacheType() == 22){
        	sc.setCacheType((byte) 25);
        }else{
        	sc.setCacheType((byte) 4);
        }
        
        EventContent content = (EventContent)mDataSet.get(currentScreen);
        // The parameters are built around a 0,0 point. The movie is identified by its search
        // filter id, and the search asks for the current GPS fix only when this cache used it.
        GPSPoint templetePoint = new GPSPoint(0.0, 0.0);
        MovieSearchParameters param = new MovieSearchParameters(templetePoint);
        param.setSearchID(content.getSearchFilter());
        sc.setNeedCurrentGPS(basePosition == null ? false : true); // if current search is 
        // on current location
        sc.setSearchParameters(param);

    	// handleUiCmd is called on a separate thread named FIND_THT_REQ, not on the handler.
    	new Thread("FIND_THT_REQ"){
            @Override
            public void run() {
                UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
                        Constant.SearchCmd.SEARCH_THEATERSEARCH, 
                        new Object[]{sc}, tCallback);
            }
    	}.start();
    }
    
    /**
     * Built once per activity and reused for every theater search from this screen.
     */
    final TheaterSearchCallback tCallback = new TheaterSearchCallback();
    

	@Override
	protected Dialog onCreateDialog(int id) {

        // Maps four dialog ids. 3927453, 3927451 and 3927452 give the error, progress and time-out
        // dialogs of baseCallBack, and 3927450 gives the exit confirmation. These callback ids
        // give null while baseCallBack is unset, and any other id gives null.
        return id == 
            3927453 ? (baseCallBack == null ? 
                    null : baseCallBack.getErrorDialog()) : 
                        id == 3927451 ?
                                (baseCallBack == null ? 
                                        null : baseCallBack.getProgressDialog()) :
                                            id == 3927452 ? 
                                                    (baseCallBack == null ? 
                                                            null : baseCallBack.getTimeOutDialog()) : 
                                                                id == 3927450 ?
                                                                        UiUtilities.getExitConfirmDialog(this) :
                                                                            null;
	}
	
	/**
	 * Renders a fuel station page from a FuelPOI: distance, name, address, phone, category, one
	 * price line per fuel and coordinates.
	 */
	private View getProperGasData(int index) {
		View v = mInflater.inflate(R.layout.gas_detail,
			null);
		v.setId(index);
		v.findViewById(R.id.banner).setVisibility(View.GONE);
        final FuelPOI poi = (FuelPOI) mDataSet.get(index);

        FuelPlace place = poi.getFuelPlace();
		TextView poiDistance = (TextView) v.findViewById(R.id.gas_detail_distance);
        String dis = Utilities.getDistanceByPreference(this,poi.getDistance());
        poiDistance.setText(dis); 
        
        TextView poiName = (TextView)v.findViewById(R.id.gas_detail_name);
        poiName.setText(place.getName());
        
        TextView address = (TextView)v.findViewById(R.id.gas_detail_address);
        address.setText(Utilities.formatLocation(place.getLocation()));
        
        
        TextView phone = (TextView)v.findViewById(R.id.gas_detail_phone);
        if (place.getPhoneNumberCount() > 0) {
            String formattedPhoneNumber = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
            if (formattedPhoneNumber != null && formattedPhoneNumber.length() > 0) {
                phone.setText(formattedPhoneNumber);
                phone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utilities.logPOI((byte) 5, poi);
                    }
                });
            } else {
                v.findViewById(R.id.phone_banner).setVisibility(View.GONE);
            }
        } else {
            v.findViewById(R.id.phone_banner).setVisibility(View.GONE);
        }
        
        TextView textViewCategory = (TextView) v
                .findViewById(R.id.gas_cate);
        CharSequence cate = Utilities.getCategory(this,place);
        // if categroy type is null, use the name get from sdk
        if (cate == null || cate.length() == 0) {
            // An empty category falls back to the category label plus the all-category name from
            // the resource engine.
            cate = getString(R.string.IDS_CATEGORY)
                    + " "
                    + UiEngine.getInstance(this).getResourceEngine()
                            .getCategoryAll().getName();
        }
        textViewCategory.setText(cate);
        
        TextView price = (TextView)v.findViewById(R.id.gas_detail_price);
        String priceStr = "";
        int fcount = place.getFuelCount();
        if(fcount > 0){
            // Each fuel adds one line: currency symbol, formatted price, "/", the gallon label, a
            // space and the type name. With no fuels the price view is hidden.
            for(int j = 0; j < fcount; j++){
                Fuel f = place.getFuel(j);
                String tname = getFuelTypeNameByCode(f.getFuelType());
                String tprice = Utilities.formatPrice(f.getFuelPrice().getValue());
                String currency = Utilities.getCurrencySymbolByCode(f.getFuelPrice().getCurrency());
                priceStr = priceStr + currency + tprice + "/" + getString(R.string.IDS_GAL) + " " + tname + "\n";
            }
            price.setText(priceStr);
        }else{
            price.setVisibility(View.GONE);
        }
        fillLatLonInfo(v, place.getLocation());

        return v;
	}

    /**
     * Looks up the type code in fuelTypeMapping, so known codes show localized names. Unknown
     * codes show the name from the fuel data.
     */
    private String getFuelTypeNameByCode(FuelType type) {
        return (fuelTypeMapping.containsKey(type.getTypeCode())) ? 
                fuelTypeMapping.get(type.getTypeCode()) : 
                    type.getTypeName();
    }

	/**
	 * initialize the detail views for the fuel search results
	 */
	private void populateGasData(){


        int count = mDataSet.size();
        
        setResultViewTitle(R.string.IDS_PLACES);
        initDragableSpace(count,
                getProperGasData(currentScreen));
        populateButtonBar(ButtonRes, buttonLabels, mButtonBarListener);

	}

	
	/**
	 * get the localsearch detail view for current item
	 * @param index index to request
	 * @return the rendered view
	 */
	private View getProperBusinessData(int index) {
	    // Premium POIs keep the ad container and later hide the category and coordinates. For all
	    // others the ad container is hidden.
	    boolean isBingAd = false;
		View v = mInflater.inflate(R.layout.eat_drink_detail,
			null);
		v.setId(index);
		v.findViewById(R.id.banner).setVisibility(View.GONE);
		
		// retrieve the poi
		final POI poi = (POI) mDataSet.get(index);
        Place place = poi.getPlace();
        TextView poiDist = (TextView) v.findViewById(R.id.eat_detail_distance);
        String dis = Utilities.getDistanceByPreference(this,poi.getDistance());
        poiDist.setText(dis);

		if (poi.getEnhancedData() != null && poi.getEnhancedData().isPremiumPOI()) {
		    isBingAd = true;
		} else {
            v.findViewById(R.id.eat_drink_detail_ad_container).setVisibility(View.GONE);
		}
		
		TextView poiName = (TextView)v.findViewById(R.id.poi_name);
		poiName.setText(place.getName());
		
		TextView address = (TextView)v.findViewById(R.id.poi_address);
		address.setText(Utilities.formatLocation(place.getLocation()));
		
		TextView phone = (TextView)v.findViewById(R.id.eat_detail_phone);
		if (place.getPhoneNumberCount() > 0) {
		    String formattedPhoneNumber = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
		    if(formattedPhoneNumber!=null && formattedPhoneNumber.length()>0){
		        phone.setText(formattedPhoneNumber);
		        phone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utilities.logPOI((byte) 5, poi);
                    }
                });
		    } else {
                v.findViewById(R.id.phone_banner).setVisibility(View.GONE);
            }
		} else {
		    v.findViewById(R.id.phone_banner).setVisibility(View.GONE);
		}
		
        TextView textViewCategory = (TextView) v
                .findViewById(R.id.eat_detail_category);
        CharSequence cate = Utilities.getCategory(this,place);
        // if categroy type is null, use the name get from sdk
        if (cate == null || cate.length() == 0) {
            cate = getString(R.string.IDS_CATEGORY)
                    + " "
                    + UiEngine.getInstance(this).getResourceEngine()
                            .getCategoryAll().getName();
        }
        textViewCategory.setText(cate);
        if (isBingAd) {
            textViewCategory.setVisibility(View.GONE);
        }

        fillLatLonInfo(v, place.getLocation());
        
        /**
         * This is enhance data show part.
         */
        if (poi.getEnhancedData() != null) {
            if (poi.getEnhancedData().isPremiumPOI()) {
                LinearLayout latlon_parent = (LinearLayout) v.findViewById(R.id.detail_latlon_parent);
                latlon_parent.setVisibility(View.GONE);
            }
            
            // The tagline is shown only when it is non-blank and differs from the place name,
            // ignoring case.
            String tagLine = poi.getEnhancedData().getTagline();

            TextView tagLineView = (TextView) v.findViewById(R.id.tagline);
            if (tagLine != null && !tagLine.trim().equals("") && !tagLine.toLowerCase().equals(place.getName().toLowerCase())) {
                tagLineView.setVisibility(View.VISIBLE);
                tagLineView.setText(tagLine);
            }

            RatingBar rating = (RatingBar) v.findViewById(R.id.rating);
            if (poi.getEnhancedData().hasRating()) {
                rating.setVisibility(View.VISIBLE);
                rating.setRating(poi.getEnhancedData().getAverageRating());
            }

            // Each formatted piece becomes its own TextView in the description container, with
            // style and size applied by constructTextView.
            FormattedTextBlock textBlock = poi.getEnhancedData().getFormattedContent();
            LinearLayout description = (LinearLayout) v.findViewById(R.id.poi_description_parent);

            if (textBlock != null) {
                description.setVisibility(View.VISIBLE);
                int detailsSize = textBlock.getFormattedTextCount();
                for (int i = 0; i < detailsSize; i++) {
                    FormattedText formString = textBlock.getFormattedText(i);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                     
                    description.addView(constructTextView(formString), lp);
                }
            }
        }

		return v;
	}

    /**
     * Builds a styled text view for one piece of formatted text.
     */
    private TextView constructTextView(FormattedText formString) {
        // Newline pieces return the inflated view with no text or styling and act as a spacer.
        // Font style 1 gives bold and 3 gives italic.
        TextView tv = (TextView) View.inflate(this, R.layout.detail_desc_text, null);
        if (!formString.isNewLine()) {
            tv.setText(formString.getText().trim());
            tv.setTextColor(getResources().getColor(R.color.eden_light));
            if (formString.getFontStyle() == 1) {
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if (formString.getFontStyle() == 3) {
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            }

            // Size 1 uses the small dimension and 3 the large bold one, both in pixels. Size 2
            // sets 20 in the scaled unit. Any other size ends on the content dimension, because
            // the second setTextSize call replaces the first.
            switch (formString.getFontSize()) {

                case 1:
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_small_fnt));
                    break;
                case 2:
                    tv.setTextSize(20);
                    break;
                case 3:
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_large_bold_fnt));
                    break;
                default:
                    tv.setTextSize(20);

                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_content_fnt));
            }
        }
        return tv;
    }
	/**
	 * Builds the business pager and titles it with the places label.
	 */
	private void populateBusinessData(){
        setResultViewTitle(R.string.IDS_PLACES);
        int count = mDataSet.size();

        initDragableSpace(count,
                getProperBusinessData(currentScreen));
        populateButtonBar(ButtonRes, buttonLabels,
                mButtonBarListener);
      
	}
	
	/**
	 * Builds a ButtonBar with icon i mapped to index i and the given labels, and gives it the
	 * click listener. The bar is 60 pixels high and attached at the bottom only when mParent holds
	 * no btnGoto view yet. oldBB records the bar built in either case.
	 */
	private void populateButtonBar(int[] ress, String[] toasts,
			ButtonBar.ButtonBarEventListener listener) {
		// this layout is used to layout the initial button bar
		Hashtable<Integer, Integer> tab = new Hashtable<Integer, Integer>();

		for (int i = 0; i < ress.length; i++) {
			tab.put(i, ress[i]);
		}
        // For favorites the last button label becomes "edit favorite". This writes into the
        // buttonLabels array itself, so the change carries over to later bars.
        if(mType == 9
                && toasts.length > 1) {
        	 toasts[toasts.length-1] = getString(R.string.IDS_EDIT_FAVORITE);
        }
    	 ButtonBar bb = new ButtonBar(this,tab,
    			 toasts, 0);
    	 bb.setTag(BUTTONTAG);
         bb.setButtonBarEventListener(listener);
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.FILL_PARENT, 60);
         lp.gravity = Gravity.BOTTOM;
         if(mParent.findViewById(R.id.btnGoto) == null)
        	 mParent.addView(bb, lp);
         oldBB = bb;
	}
	
    /**
     * Each click first builds a fresh Place for the visible page, then routes by button index.
     */
    private ButtonBar.ButtonBarEventListener mButtonBarListener = new ButtonBar.ButtonBarEventListener() {

        @Override
        public void OnButtonClick(int which) {
            Place p = getCurrentPlace();
            switch (which) {
                case 0:
                    MenuHelper.openNavigation(DetailViewActivity.this, p);
                    break;
                case 1:
                    {
                    	// The map request reuses this activity's own intent. It adds the cache key
                    	// and type, a single-POI flag for types 4, 5, 8, 9 and 10, any contact
                    	// details, and the event category for type 3.
                    	Intent i = DetailViewActivity.this.getIntent();
                    	i.putExtra("KEY_OF_CACHE", mCacheKey);
	                	i.putExtra("SEARCH_DETAIL_TYPE", mType);
	                	if(mType == 4
	                			|| mType == 5
		                		|| mType == 8
		                		|| mType == 9
		                		|| mType == 10){
	                		
	                		i.putExtra("map_showpoi_single", true);
	                	}else{
	                		i.putExtra("map_showpoi_single", false);
	                	}
	                	i.putExtra("map_showpoi_ignore_premium", false);
	                    if (contact != null) {
	                		i.putExtra("contact_person_id",contact.getPersonId());
	                		i.putExtra("contact_address_type",contact.getAddressTypeId());
	                		i.putExtra("contact_person_name", contact.getPersonName());
	                	}
                    	if(mType == 3){
                    		i.putExtra("category_name", eventCate);
                    	}
                        MenuHelper.openMap(DetailViewActivity.this,i, p);
                    }
                    break;
                case 2:
                    MenuHelper.sharePlace(DetailViewActivity.this, p);
                    break;
                case 3:
                    MenuHelper.searchNearby(DetailViewActivity.this, p);
                    break;
                case 4:
                	// Type-3 locations have their area name cleared before they are added as a
                	// favorite.
                	if(p.getLocation().getType() == 3){
                		p.getLocation().setAreaName("");
                	}
                    MenuHelper.addToFavorite(DetailViewActivity.this, p);
                    break;
                default:
                    Nimlog.e(this, "Undefined switch code.");
                    break;
            }
        }
    };


	/**
	 * Logs the call from the cache with code 5, then dials the favorite's stored number or the
	 * place's first phone number. A favorite without a number (null) is not dialed.
	 */
	private void makeCall(int position){
    	Place place = getCurrentPlace();
        Utilities.logPOIFromCache((byte) 5);
        String phoneNum = "";
        if(place instanceof FavoritePlace){
            phoneNum = ((FavoritePlace) place).getPhoneNumber();
        }else{
            if (place.getPhoneNumberCount() > 0) phoneNum = place
                    .getPhoneNumber(0).toString();
        }
        if(phoneNum!=null){
            UiUtilities.makeCall(this, phoneNum);
        }
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // If the contact has numbers, the number picker opens and its choice is dialed in
        // onActivityResult. Otherwise the current place's number is dialed. Returning true
        // reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            if (getIntent().getBooleanExtra("location_from_contact", false)) {
                Intent i = new Intent(this,PhoneNumberList.class);
                int persionId = getIntent().getIntExtra("contact_person_id", -1);
                int type = getIntent().getIntExtra("contact_address_type", -1);
                contact =  UiUtilities.getContactByPersion(this, persionId, type);

                List<String> numberlist = contact.getPhoneNumberlist();
                if ((numberlist != null) && (numberlist.size()!= 0)) {
                    // The number list is passed under the encoded path of the contacts content URI
                    // as the extra key.
                    i.putStringArrayListExtra(Contacts.People.CONTENT_URI.getEncodedPath(),
                            (ArrayList<String>) numberlist);
                    startActivityForResult(i, PICK_CONTACT_SUBACTIVITY);
                }else{
                    makeCall(mSpace.getCurrentScreenIndex());
                }
            } else {
                makeCall(mSpace.getCurrentScreenIndex());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
        // Only a successful pick is dialed, using the PHONE_NUMBER extra of the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case PICK_CONTACT_SUBACTIVITY:
                        String number = intent.getStringExtra("PHONE_NUMBER");            
                        UiUtilities.makeCall(this, number);
                    break;
                default:
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
	   
    /**
     * Replaces the pager with a new one of count pages, opening at currentScreen and holding only
     * the given rendered view.
     */
    private void initDragableSpace(int count, View current) {
        
        if (mSpace != null) {
            mParent.removeView(mSpace);
        }
        mSpace = new DragableSpace(DetailViewActivity.this, currentScreen,
                new DragableSpace.ScrollListener() {

                    @Override
                    public void scrollComplete(int screen) {
                            // After a scroll, currentScreen is updated and saved as the cache
                            // highlight before changeStatus and readForwards run, because both
                            // read the new index.
                            currentScreen = screen;
                            saveHighlight(mCacheKey, currentScreen);
                            changeStatus();
                            readForwards(screen);

                    }

                    @Override
                    public void readForwards(final int screen) {
                        // Rendering, trimming and retitling happen under one lock. An exception
                        // while trimming is logged and does not stop the title update.
                        synchronized (obj) {   
                                
                                readForward(screen, mType);
                                try {
                                    removeBackward(screen, mType);
                                } catch(Exception e) {
                                    Log.e("DetailViewActivity", "Remove back ward exception");
                                }
                                setViewTitle(screen, mType);
                        }                        
                    }

                    @Override
                    public void getMore() {
                        getMoreItems();
                    }

                }, count, mFullScreenParam, current);
        setViewTitle(currentScreen, mType);
        // A zero height with weight 1 makes the pager take the space left over by the other views
        // in mParent. It is inserted at child index 3.
        float layout_weight = 1.0f;
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0, layout_weight);
        mParent.addView(mSpace, 3, lp2); 
    }

    /**
     * Replaces the placeholder view at the given screen with its rendered
     * detail view.
     */
    private void readForward(int screen, int type) {
        View v = mSpace.getChildAt(screen); 
        // Pages built by the getProper* methods carry their own index as id. A blank placeholder
        // from removeBackward does not, so it gets rendered again here.
        if (v == null || v.getId() == screen ) {
            // already rendered or not present
        } else {
            switch (type) {
            	case 0:    		
            		mSpace.removeViewAt(screen);
            		mSpace.addView(getProperBusinessData(screen),
            				screen, mFullScreenParam);
            		// Rendering a page for types 0, 1 and 2 logs its POI with code 2. Type 3
            		// builds the POI from the event place and distance.
            		Utilities.logPOI((byte) 2, 
            		                (POI) mDataSet.get(screen));
            		break;
            	case 1:
            		mSpace.removeViewAt(screen);
            		mSpace.addView(
            				getProperGasData(screen),
        				screen, mFullScreenParam);
            		Utilities.logPOI((byte) 2, 
                            (POI) mDataSet.get(screen));
            		break;
            	case 2:
            		mSpace.removeViewAt(screen);
            		
            		mSpace.addView(
            				getProperTheaterData(screen),
            				screen, mFullScreenParam);
            		Utilities.logPOI((byte) 2, 
                            (POI) mDataSet.get(screen));
            		break;
            	case 3:
            		// For events the index is checked against the data size before the page is
            		// replaced.
            		if(screen <= mDataSet.size() - 1){
            		mSpace.removeViewAt(screen);
            		
            		mSpace.addView(
            				getProperVenueData(screen),
            				screen, mFullScreenParam);
            		ExtendedEvent event = (ExtendedEvent) mDataSet.get(screen);
            		Utilities.logPOI((byte) 2, 
            		                new POI(event.mEventPlace, event.mDistance));
            		}
            		break;
            	case 4:
            		mSpace.removeViewAt(screen);
            		mSpace.addView(
            				getProperLocationData(screen,true),
            				screen, mFullScreenParam);
            		break;
            	case 5:
            		mSpace.removeViewAt(screen);
            		mSpace.addView(
            				getProperLocationData(screen,false),
            				screen, mFullScreenParam);
            		break;
            	case 6:
        		mSpace.removeViewAt(screen);
        		
        		mSpace.addView(
        				getProperMovieData(screen),
        				screen, mFullScreenParam);
        		break;
            	case 9:
            	case 10:
            		mSpace.removeViewAt(screen);
            		mSpace.addView(
            				getProperPlaceData(screen),
            				screen, mFullScreenParam);
            		break;
        		default:
        		break;          	
            }
        }
    }

    /**
     * Turns pages four and five steps away on each side back into blank Views, which keeps the
     * number of rendered pages small. Example: at screen 6 with 12 entries, indexes 2, 1, 10 and
     * 11 become placeholders. For type 3 the bound is one less than the data size.
     */
    private void removeBackward(int screen, int type) {
        if (screen - 4 >= 0) {
             mSpace.removeViewAt(screen - 4);
             View v = new View(this);
             mSpace.addView(v, screen - 4, mFullScreenParam);
        }
        if (screen - 5 >= 0) {
             mSpace.removeViewAt(screen - 5);
             View v = new View(this);
             mSpace.addView(v, screen - 5, mFullScreenParam);
        }
        int count;
        if(type == 3){
            count = mDataSet.size() - 1; 
        }else{
        	count = mDataSet.size();
        }
        if(!(screen + 4 >= count)){
            mSpace.removeViewAt(screen + 4);
            View v = new View(this);
            mSpace.addView(v, screen + 4, mFullScreenParam);
        }
       
        if(!(screen + 5 >= count)){
            mSpace.removeViewAt(screen + 5);
            View v = new View(this);
            mSpace.addView(v, screen + 5, mFullScreenParam);
        }

    }

    /**
     * Updates the direction pointer and distance shown in the navigation bar
     * for the given screen.
     */
    private void setViewTitle(int screen, int type) {
        View view = mSpace.getChildAt(screen);
        TextView distance = null;
        switch (type) {
            case 0:
	            	 // When the search used the current GPS fix, the direction arrow is rotated
	            	 // from that position toward the entry's location.
	            	 if(basePosition != null) {
	            		 	direction.setImageBitmap(Utilities.rotatePointer(
	            		        ((POI)(mDataSet.get(currentScreen)))
	                            .getPlace().getLocation(),basePosition));
	                 	}  
	            	 distance = (TextView) view.findViewById(R.id.eat_detail_distance);
	                break;
            case 1:
            		if(basePosition != null) {
            		    direction.setImageBitmap(Utilities.rotatePointer(
            		            ((POI)(mDataSet.get(currentScreen)))
            		            .getPlace().getLocation(),basePosition));
                    }  
            		distance = (TextView) view.findViewById(R.id.gas_detail_distance);
	                break;
            case 2:
        		    if(basePosition != null) {
        		        direction.setImageBitmap(Utilities.rotatePointer(
        		                ((POI)(mDataSet.get(currentScreen)))
        		                .getPlace().getLocation(),basePosition));
                    }  
        		    distance = (TextView) view.findViewById(R.id.tht_detail_distance);
	                break;
            case 3:

	            	if(basePosition != null) {
	            		direction.setImageBitmap(Utilities.rotatePointer(
	            				((ExtendedEvent)(mDataSet.get(currentScreen))).mEventPlace.getLocation(),basePosition));
	    			}    
	                distance = (TextView) view.findViewById(R.id.evt_detail_distance);
	                break;
	        default:
	                break;
        }
        // The distance text of the rendered page is copied into the navigation bar.
        if (distance != null) {
            poiDistance.setText(distance.getText());
        }
        // With a single page (index 0 is also the last), the arrows and counter are hidden. The
        // whole navigation bar is hidden too when there is no distance text.
        if (mSpace.isLastScreen() && currentScreen == 0) {
            View nav = findViewById(R.id.resultview_linear_parent_nav);
            leftContrl.setVisibility(View.GONE);
            rightContrl.setVisibility(View.GONE);
        	counter.setVisibility(View.GONE);
        	if((poiDistance.getText() == null 
                    || poiDistance.getText().toString().length() == 0) && nav != null){
        	    nav.setVisibility(View.GONE);
        	}
        }
    }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {

        // Movie details appear only for theater results, and weather for every type except movies.
        if(mType == 2)
      	menu.add(0, MENU_MOVIE_DETAIL, 0, R.string.IDS_MOVIE_DETAILS)
      	.setIcon(R.drawable.movie);
        if(mType != 6)
        menu.add(0, 0, 0, R.string.IDS_WEATHER)
         .setIcon(R.drawable.menu_weather);

        // Delete is offered for types 9 and 10 only when the intent has no "type" extra.
        if (getIntent().getIntExtra("type", -1) == -1
                && (mType == 9
                        || mType == 10)) {
            // add delete menu item here
            menu.add(0, R.id.menu_clear_all, 0, R.string.IDS_DELETE)
                    .setIcon(R.drawable.menu_erase_all);
        }
        getMenuInflater().inflate(R.menu.basic_option_menu, menu);

         return super.onCreateOptionsMenu(menu);
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         switch (item.getItemId()) {
         case 0:
        	// Weather uses the Place built for the visible page.
        	Place place = getCurrentPlace();
             MenuHelper.showWeather(this, place);
         	break;
         case MENU_MOVIE_DETAIL:
        	 // Opens a type-6 detail view on the cache key that the cache manager holds for type
        	 // byte 2, starting at index 0, with the trailing true flag.
        	 int movieKey = 
        		  UiEngine.getInstance().getCacheManager().getKeyFromType((byte) 2);
        	 UiEngine.getInstance(this).handleUiCmd(
                      Constant.SearchCmd.OPEN_DETAIL_VIEW,
                      new Object[] { 6,
                              movieKey, Integer.valueOf(0),
                              Integer.valueOf(0), Boolean.valueOf(true) }, null);
        	 break;
         case R.id.menu_home:
               MenuHelper.homeMenuPressed(this);
               break;
         case R.id.menu_exit:
               showDialog(Constant.EXIT_CONFIRM_DIALOG);
               break;
         case R.id.menu_clear_all:
             // Favorites are deleted by store id and type 10 places from recent searches by place
             // id. The screen then closes.
             if (mType == 9) {
            	 int storeID = ((FavoritePlace)getCurrentPlace()).getStoreID();
            	 UiEngine.getInstance(this).getDBEngine()
            		.getFavoritePlaceManager().delete(storeID);
            }else{
            	int storeID = getCurrentPlace().getId();
            	 UiEngine.getInstance(this).getDBEngine()
            		.getRecentSearchMgr().delete(storeID);
            }
            finish();
            break;
           default:
              Nimlog.e(this, "Invaild option menu id");
             break;
         }

         return super.onOptionsItemSelected(item);
     }
    	 
     @Override
     protected void onResume() {
        // Takes the highlight from the cache again before resuming, so the index matches any
        // change made while the screen was away.
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        if (cache != null) {
            currentScreen = cache.getCurrentHighLight();
        }
        super.onResume();
     }

    @Override
    protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
        // Stores the data set and paging flag. basePosition is kept only when the search used the
        // current GPS fix; otherwise it is null and no direction arrow is drawn. The screen is
        // then rebuilt through populateData.
        mDataSet = cache.getResultData();
        hasMore = cache.hasMore();
        if (cache.isUseCurrentGPS()) {
            basePosition = cache.getSearchParam().getPosition();
        } else {
            basePosition = null;
        }
        populateData();
    }

    @Override
    protected int getHighlightPosition() {
        // The index reported to the base class is the page on screen.
        return currentScreen;
    }

    @Override
    protected void requestForMore() {

    }
    
    @Override
    protected void onPause() {
        // Sets the inherited first field to 1 before the base class handles the pause.
        first = 1;
        super.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Sets the inherited first field to 1 before the base class saves state.
        first = 1;
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Away from the last page this snaps forward one page. On the last page it requests more data
     * only when hasMore is true, and otherwise does nothing.
     */
    private void getMoreItems(){
        if (mSpace.isLastScreen()) {
            if (hasMore){
                getMoreData(mType);
            }
        } else {
            mSpace.snapToNext();
        }
    }
	
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (dataHasChange) {
        		dataHasChange = false;
        	}
            // Starts the theater search for the movie on the current page.
            locateTheater();
        }
    };

	/**
	 * Writes latitude and longitude rows labelled with the localized names. The formatLatLon flag
	 * is true for latitude and false for longitude. Every detail layout passed here must contain
	 * the loc_detail_lat and loc_detail_lon views.
	 */
	private void fillLatLonInfo(View v, Location loc) {
        TextView latlon_text = (TextView) v.findViewById(R.id.loc_detail_lat);
        latlon_text.setText(getString(R.string.IDS_LAT) + ": "
                + Utilities.formatLatLon(this, loc.getLatitude(), true));
        
        TextView latlon_text1 = (TextView) v.findViewById(R.id.loc_detail_lon);
        latlon_text1.setText(getString(R.string.IDS_LON) + ": "
                + Utilities.formatLatLon(this, loc.getLongitude(), false));
    }

}
