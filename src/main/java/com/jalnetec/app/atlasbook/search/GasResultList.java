/*
 * Shows one page of cached fuel station results as a list with price, distance, phone icon and
 * optional direction arrow, plus a line with the page's low and average price. fillViewsWithCache
 * takes a result cache, stores its data, then updates the paging header, builds the rows and sets
 * the price line, in that order. The highlight field holds the chosen result as a 0-based index
 * and is shared by the click, selection, context menu and call-key paths. requestForMore sends a
 * next-page command, and SearchCallback receives its reply and shows or removes its dialogs.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.Price;
import com.jalnetec.pal.gps.Position;

import java.util.ArrayList;
import java.util.Hashtable;

public class GasResultList extends AbsCacheReaderActivity {
    /**
     * Context menu item ids. CTX_MAP is also the id of the options menu map item, and because it
     * is 0 it adds nothing in the highlight sums.
     */
    private static final int CTX_MAP = 0;
    private static final int CTX_GOTO = 1;
    private static final int CTX_ADD = 2;
    private static final int CTX_SCH = 3;
    private static final int CTX_SHR = 4;
    private static final int CTX_WTHR = 5;
    /**
     * Keys of each row map; populateList binds them to views in the order given in the adapter's
     * key and id arrays.
     */
    private static final String KEY_ICON = "key_icon";
    private static final String KEY_NAME = "key_name";
    private static final String KEY_PHONE = "key_phone";
    private static final String KEY_DISTANCE = "key_distance";
    private static final String KEY_ADDRESS = "key_address";
    private static final String KEY_PRICE = "key_price";
    private static final String KEY_DIRECTION = "key_direction";
    /**
     * Bound to the thread that builds the activity; SearchCallback and requestForMore both post
     * through it.
     */
    private Handler handler = new Handler();
    /**
     * Search origin, set only when the cached search used the current GPS fix; while null, rows
     * get no direction value.
     */
    private Position basePosition;
    private ListView mList;
    /**
     * Cached results keyed by 0-based index across every page loaded so far; entries are cast to
     * FuelPOI or POI when read.
     */
    private Hashtable<Integer, Object> mDataSet;
    private TextView resultInfo;
    private ImageView mPrev;
    private ImageView mNext;
    private SearchCallback callback = new SearchCallback();
    /**
     * Price summary for the current page; when no cache is found these keep their previous values.
     */
    private Double low;
    private Double avg;
    String currency;
    /**
     * 0-based index into mDataSet of the last clicked, selected or long-pressed row; makeCall and
     * getHighlightPosition read it.
     */
    private int highlight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gas_list_with_header);
        ((TextView) findViewById(R.id.l_r_title_info)).setText(R.string.IDS_PLACES);
        resultInfo = (TextView) findViewById(R.id.gas_list_header_info);
        mPrev = (ImageView) findViewById(R.id.nb_left);
        mNext = (ImageView) findViewById(R.id.nb_right);

        mNext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showNext();
            }
        });

        mPrev.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPrev();
            }
        });

        mList = (ListView) findViewById(R.id.gas_list);
        // A transparent cache color hint keeps rows from being painted over a solid color while
        // the list scrolls.
        mList.setCacheColorHint(android.R.color.transparent);
        mList.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Turns the row position into a 0-based result index; with first 11 and row 2 this
                // gives 12.
                highlight = CTX_MAP + first + arg2 - 1;
                UiEngine.getInstance(GasResultList.this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW,
                        new Object[] { 1, mCacheKey }, null);
            }

        });
        mList.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Keyboard or trackball focus also moves highlight, so the call key acts on the
                // focused row.
                highlight = CTX_MAP + first + arg2 - 1;
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        mList.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

            // The order argument lists Find before Share and Favorites, although their ids run
            // Favorites, Find, Share.
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
                menu.add(0, CTX_MAP, 0, R.string.IDS_MAP);
                menu.add(0, CTX_GOTO, 1, R.string.IDS_NAVIGATE);
                menu.add(0, CTX_SCH, 2, R.string.IDS_FIND);
                menu.add(0, CTX_SHR, 3, R.string.IDS_SHARE);
                menu.add(0, CTX_ADD, 4, R.string.IDS_ADD_TO_FAVORITES);
                menu.add(0, CTX_WTHR, 5, R.string.IDS_WEATHER);
            }

        });

    }

    /**
     * Reads the low, average and currency extras stored for the page that starts at first, and
     * writes them into the header price line.
     */
    private void setSubTitleForPrice() {
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        if (cache != null) {
            // Extras are keyed by the page's 0-based start index, so first 1 reads
            // FULE_SEARCH_LOW0.
            low = (Double) cache.getExtra("FULE_SEARCH_LOW" + (first - 1));
            avg = (Double) cache.getExtra("FULE_SEARCH_AVG" + (first - 1));
            currency = (String) cache.getExtra("FULE_SEARCH_CURRENCY" + (first - 1));
        }
        String lowAndAvg;
        // If any one of the three values is missing, the placeholder string stands in for both
        // prices.
        if (low == null || avg == null || currency == null) {
            lowAndAvg = getString(R.string.IDS_LOW) + " " + getString(R.string.IDS_EMPTY_DISTANCE_NAV) + ", "
                    + getString(R.string.IDS_AVG) + " " + getString(R.string.IDS_EMPTY_DISTANCE_NAV);
        } else {
            lowAndAvg = getString(R.string.IDS_LOW) + " " + currency + Utilities.formatPrice(low) + ", "
                    + getString(R.string.IDS_AVG) + " " + currency + Utilities.formatPrice(avg);
        }

        TextView lowAvgText = (TextView) findViewById(R.id.gas_list_avg_price);
        lowAvgText.setText(lowAndAvg);
    }

    /**
     * Builds one map per result on the current page and binds them to the list through a
     * SimpleAdapter.
     */
    private void populateList() {
        ArrayList<Hashtable<String, Object>> poiSet = new ArrayList<Hashtable<String, Object>>();
                
        // first is 1-based and last is inclusive, so first 11 and last 20 walk indices 10 to 19.
        for (int i = first-1; i < last; i++) {
            FuelPOI poi = (FuelPOI) mDataSet.get(i);
            Nimlog.i(this, i + "  " + poi.getFuelPlace().getName());
            Hashtable<String, Object> row = new Hashtable<String, Object>();
            // Only the first category picks the icon; a place with no categories, or a code the
            // resource engine does not know, gets the stock star.
            if (poi.getFuelPlace().getCategoriesCount() > 0) {
                Category c = UiEngine.getInstance(this).getResourceEngine().getCategoryByCode(
                        poi.getFuelPlace().getCategory(0).getCode());
                if (c != null) {
                    row.put(KEY_ICON, c.getIcon());
                } else {
                    row.put(KEY_ICON, android.R.drawable.star_big_on);
                }
            } else {
                row.put(KEY_ICON, android.R.drawable.star_big_on);
            }
            // Rows keep no direction key when basePosition is null, meaning the search did not use
            // the current GPS fix.
            if (basePosition != null) {
                row.put(KEY_DIRECTION, Utilities.rotatePointer(poi.getFuelPlace().getLocation(), basePosition));
            }
            row.put(KEY_NAME, poi.getFuelPlace().getName());
            String address = Utilities.formatLocation(poi.getFuelPlace().getLocation());
            row.put(KEY_ADDRESS, address);
            row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(this, poi.getDistance()));
            
            int phoneIcon;
            // The call icon appears only when the first phone number has text; a missing or empty
            // number shows the blank image.
            if(poi.getFuelPlace().getPhoneNumberCount() > 0){
                if(poi.getFuelPlace().getPhoneNumber(0).toString().length() == 0){
                    phoneIcon = R.drawable.blank;
                }else{
                    phoneIcon = R.drawable.call;
                }
            }else{
                phoneIcon = R.drawable.blank;
            }
            row.put(KEY_PHONE, phoneIcon);
            
            String price;
            // Only the first fuel entry is priced; stations without fuel data show the
            // placeholder.
            if (poi.getFuelPlace().getFuelCount() > 0) {
                Price pri = poi.getFuelPlace().getFuel(0).getFuelPrice();
                double value = pri.getValue();
                
                // This local currency shadows the field, so each row uses its own fuel currency
                // symbol, not the page's.
                String currency = Utilities.getCurrencySymbolByCode(pri.getCurrency());                
                price = currency + Utilities.formatPrice(value);
            }else{
                price = getString(R.string.IDS_EMPTY_DISTANCE_NAV);
            }
            
            row.put(KEY_PRICE, price);
            poiSet.add(row);
        }

        // The key and view id arrays are parallel: entry n of one feeds entry n of the other.
        SimpleAdapter adapter = new SimpleAdapter(this, poiSet,
                R.layout.search_res_item,  new String[] { KEY_ICON, KEY_DIRECTION,
                KEY_NAME, KEY_ADDRESS, KEY_PHONE, KEY_DISTANCE, KEY_PRICE },
                new int[] { R.id.search_res_item_icon, R.id.search_res_item_direction,
                R.id.search_res_item_text, R.id.search_res_item_add_text,
                R.id.search_res_phone, R.id.search_res_item_length,
                R.id.search_res_item_price });
        
        // Set before setAdapter so that the first binding already goes through this binder.
        adapter.setViewBinder(new CustomViewBinder());
        mList.setAdapter(adapter);
    }

    /**
     * Runs the chosen context action on the long-pressed result, with index worked out as in the
     * click handler.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        Nimlog.i(this, item.getTitle() + " " + info.position);
        
        highlight = CTX_MAP + first + info.position-1;
        // Actions receive a new Place filled by copy, not the place object held in the cache.
        Place place = new Place();
        place.copy(((FuelPOI)mDataSet.get(highlight)).getFuelPlace());

        switch (item.getItemId()) {
        case CTX_MAP:
            Intent intent = new Intent();
            intent.putExtra("SEARCH_DETAIL_TYPE", 1);
            intent.putExtra("KEY_OF_CACHE", mCacheKey);
            // Unlike the options menu map, this intent sets map_showpoi_ignore_premium to false.
            intent.putExtra("map_showpoi_ignore_premium", false);
            intent.putExtra("map_showpoi_single", false);

            MenuHelper.openMap(this, intent, place);
            break;
        case CTX_GOTO:
            MenuHelper.openNavigation(this, place);
            break;
        case CTX_ADD:
            MenuHelper.addToFavorite(this, place);
            break;
        case CTX_SHR:
            MenuHelper.sharePlace(this, place);
            break;
        case CTX_SCH:
            MenuHelper.searchNearby(this, place);
            break;
        case CTX_WTHR:
            MenuHelper.showWeather(this, place);
            break;
        default:
            Nimlog.i(this, "Undefined switch case.");
        }
        
        // Returns the base class result rather than true, even after an action has run.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the list position kept in listHighLight when the activity returns to the
        // foreground.
        mList.setSelection(listHighLight);

    }

    /**
     * Enables Previous only after the first page, and Next when cached results lie past last or
     * the cache reports more on the server.
     */
    protected void changeHeaderView() {
        if (first > 1) {
            mPrev.setEnabled(true);
            mPrev.setClickable(true);
        } else {
            mPrev.setEnabled(false);
            mPrev.setClickable(false);
        }

        // With first 11, last 20, size 20 and hasMore true, Next stays enabled; if last exceeds
        // the size, neither branch runs and Next keeps its state.
        if (last < mDataSet.size()) {
            mNext.setEnabled(true);
            mNext.setClickable(true);
        } else if (last == mDataSet.size()) {
            if (hasMore) {
                mNext.setEnabled(true);
                mNext.setClickable(true);
            } else {
                mNext.setEnabled(false);
                mNext.setClickable(false);
            }
        }

        String infoText = getString(R.string.IDS_RESULTS) + " " + first + " - " + last;
        resultInfo.setText(infoText);
    }
    
    /**
     * Dials the first phone number of the highlighted result; a negative highlight or a place
     * without numbers does nothing.
     */
    private void makeCall(){
        if(highlight >= 0){
            FuelPOI poi = (FuelPOI) mDataSet.get(highlight);
            if (poi.getFuelPlace().getPhoneNumberCount() > 0) {
                String phoneNum = poi.getFuelPlace().getPhoneNumber(0).toString();
                UiUtilities.makeCall(this, phoneNum);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
        // The call key dials the highlighted station instead of reaching the base activity.
        case KeyEvent.KEYCODE_CALL:
            makeCall();
            // Returning true reports the call key as handled.
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    /**
     * Need callback's help to create dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each id maps to a dialog from the callback or the exit confirmation; any other id yields
        // null, so Android creates no dialog.
        return id == 3927453 ? callback.getErrorDialog()
                : id == 3927451 ? callback.getProgressDialog()
                        : id == 3927452 ? callback.getTimeOutDialog()
                                : id == 3927450 ? UiUtilities.getExitConfirmDialog(this)
                                        : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater influater = getMenuInflater();
        // The map item is added first, so it comes before the items inflated from
        // basic_option_menu.
        menu.add(0, CTX_MAP, 0, R.string.IDS_MAP).setIcon(R.drawable.ls_map);
        influater.inflate(R.menu.basic_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
        case CTX_MAP:
            Intent intent = new Intent();
            intent.putExtra("SEARCH_DETAIL_TYPE", 1);
            intent.putExtra("KEY_OF_CACHE", mCacheKey);
            intent.putExtra("map_showpoi_single", false);

            // Always maps from the first cached result, index 0, whichever page is showing.
            POI poi = (POI) mDataSet.get(0);
            MenuHelper.openMap(this, intent, poi.getPlace());
            ret = true;
            break;
        case R.id.menu_home:
            MenuHelper.homeMenuPressed(this);
            ret = true;
            break;
        case R.id.menu_exit:
            showDialog(Constant.EXIT_CONFIRM_DIALOG);
            ret = true;
            break;
        default:
            ret = false;
        }
        return ret;
    }
    
    @Override
    protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
        // The three calls below depend on mDataSet, hasMore and basePosition being set first.
        mDataSet = cache.getResultData();
        hasMore = cache.hasMore();
        if(cache.isUseCurrentGPS()){
            basePosition = cache.getSearchParam().getPosition();
        }else{
            basePosition = null;
        }
        changeHeaderView();
        populateList();
        setSubTitleForPrice();
    }

    @Override
    protected int getHighlightPosition() {
        return highlight;
    }

    @Override
    protected void requestForMore() {
        // Posting runs the command on the handler's thread after the current call returns.
        handler.post(new Runnable() {

            public void run() {
                // The cast unboxes the extra, so the cache must hold a Boolean under LOCAL_SEARCH;
                // true picks the local next-page command, false the fuel one.
                if((Boolean) UiEngine.getInstance(GasResultList.this)
                        .getCacheManager().readCache(mCacheKey).getExtra("LOCAL_SEARCH")){                
                    UiEngine.getInstance(GasResultList.this).handleUiCmd(
                            Constant.SearchCmd.LOCAL_SEARCH_NEXT, new Object[] { mCacheKey }, callback);
                }else{
                    UiEngine.getInstance(GasResultList.this).handleUiCmd(
                            Constant.SearchCmd.FUEL_SEARCH_NEXT, new Object[] { mCacheKey }, callback);
                }                            
                
            }
            
        });
    }

    /**
     * Ties BaseCallback to this activity and its handler and routes its dialog requests to the
     * activity's managed dialogs.
     */
    class SearchCallback extends BaseCallback {
        SearchCallback() {
            super(GasResultList.this, handler);
        }

        @Override
        protected void OnResult(int cmd, ISdkReply reply) {                        
            // The reply is cast to KeyReply, so any other reply type fails the cast.
            handleKeyReply((ISdkReply.KeyReply) reply);
        }

        @Override
        protected void cancelRequest() {
            // Cancel sends a fresh FuelSearchRequest with request type 6 and this callback.
            FuelSearchRequest req = new FuelSearchRequest();
            req.setRequestType(6);
            UiEngine.getInstance(GasResultList.this).handleUiCmd(Constant.SearchCmd.SEARCH_FUELSEARCH_CANCEL, new Object[] { req }, this);
        }

        @Override
        protected void showDemandDialog(int which) {
            showDialog(which);
        }

        @Override
        protected void dismissDemandDialog(int which) {
            // removeDialog drops the managed dialog, so a later showDialog with the same id calls
            // onCreateDialog again.
            removeDialog(which);
        }
    }
}
