/*
 * Lists traffic incidents read from a shared cache entry and shows each one in a paged detail
 * view. The launching intent supplies the mode, data type, a starting index and the cache key;
 * onCreate loads the incidents, and populate chooses the first view from the mode. The list and
 * the detail view swap as content views of the same activity, and mCurrentShowing records which
 * one is on screen for back-key handling and focus. In the detour modes the detail view gains a
 * button that returns the selected incident's distance from trip start as the activity result. The
 * options menu can also re-cache the incidents and open them on a map.
 */
package com.jalnetec.app.atlasbook.navigation;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;

import java.util.ArrayList;
import java.util.Hashtable;

public class TrafficIncidentActivity extends BaseActivity
{
    
    /**
     * Values of the incident_show_mode extra; the two detour modes add the detour button to the
     * detail view and are what needDetourFunction checks.
     */
    public static final byte MODE_DETAIL_ONLY = 0;
    public static final byte MODE_LIST_AND_DETAIL = 1;
    public static final byte MODE_DETAIL_WITH_DETOUR = 2;
    public static final byte MODE_LIST_AND_DETAIL_WITH_DETOUR = 3;
    private static final String NAME = "name";
    private static final String DISTANCE = "dis";
    private static final String INDEX = "idx";
    
    /**
     * Values for the incident_data_type extra, read in onCreate and passed to getData.
     */
    public static final short DATA_TYPE_PLACE = 0;
    
    public static final short DATA_TYPE_POI = 1;
    public static final int INVALID_INDEX = -1;

    
    /**
     * Set by populateList and showTrafficIncidentDetail; read by onKeyDown and onContentChanged.
     */
    private static final byte CURRENT_SHOWING_LIST = 0;
    private static final byte CURRENT_SHOWING_DETAIL = 1;
    private static final int DIALOG_EXIT_TO_HOME = 1000;
    private static final int MENU_MAP = 111;


    private byte mMode;
    private byte mCurrentShowing;
    private View mListView;
    private ListView mList;
    private TextView mHeader;
    private ArrayList<TrafficIncidentPOI> mIncidents = new ArrayList<TrafficIncidentPOI>();
    private TrafficIncidentDetailView mDetailView;
    /**
     * Starting incident index from the extra, INVALID_INDEX when the extra is absent.
     */
    private int indexToShow; 
    private ViewGroup.LayoutParams mFullScreen = 
    	new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
    			ViewGroup.LayoutParams.FILL_PARENT);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        short type = DATA_TYPE_PLACE;
        int cacheKey = -999;
        Bundle bundle = getIntent().getExtras();

        // Without extras, the field defaults apply: mMode is 0, which is MODE_DETAIL_ONLY, and
        // indexToShow is 0 rather than INVALID_INDEX.
        if(bundle != null){
            mMode = bundle.getByte("incident_show_mode", MODE_LIST_AND_DETAIL);
            type = bundle.getShort("incident_data_type");
            indexToShow = bundle.getInt("incident_data_index", INVALID_INDEX);

            cacheKey = bundle.getInt("KEY_OF_CACHE", -999);
        }
        
        // The list layout is the first content view; the detail view replaces it later, and back
        // restores it from this saved reference.
        mListView =  View.inflate(this, R.layout.nav_traffic_incident_list_with_header, null);
        this.setContentView(mListView, mFullScreen);
        getData(type, cacheKey);
        populate();
    }

    private void populate() {

        // Each known mode builds the list first, so mList and mHeader exist and back from detail
        // has a list to return to; MODE_DETAIL_ONLY opens detail only for a valid index, while
        // MODE_DETAIL_WITH_DETOUR always opens it at indexToShow.
        switch (mMode) {
        case MODE_DETAIL_ONLY:
            showTrafficIncidentList();
            if (indexToShow != INVALID_INDEX) {
                showTrafficIncidentDetail(indexToShow, true);
            }
            break;
        case MODE_LIST_AND_DETAIL:
            showTrafficIncidentList();
            break;
        case MODE_DETAIL_WITH_DETOUR:
            showTrafficIncidentList();
            showTrafficIncidentWithDetour(indexToShow);
            break;
        case MODE_LIST_AND_DETAIL_WITH_DETOUR:
            //same as MODE_LIST_AND_DETAILS
            showTrafficIncidentList();
            break;
        default:
            Nimlog.e(this, "Unknown mode ."+mMode);
            break;
        }
        
    }
    
    private void showTrafficIncidentWithDetour(int page) {
        showTrafficIncidentDetail(page, true);
    }

    private void showTrafficIncidentList() {
        getViews();
        populateList();
    }
    
    private boolean needDetourFunction(){
        return mMode == MODE_DETAIL_WITH_DETOUR 
            || mMode == MODE_LIST_AND_DETAIL_WITH_DETOUR;
    }

    /**
     * Creates the detail view once and reuses it, so the detour button is added only once; on
     * first display gotoPage is posted with a 500 ms delay instead of running at once.
     */
    protected void showTrafficIncidentDetail(final int curPage, boolean isInit) {
        mCurrentShowing = CURRENT_SHOWING_DETAIL;
        if(mDetailView == null){
            mDetailView = new TrafficIncidentDetailView(this, mIncidents);
            if(needDetourFunction()){
                ViewStub vs = (ViewStub) mDetailView.findViewById(R.id.nav_transition_footer);
                vs.setLayoutResource(R.layout.nav_traffic_incident_detour_button);
                View view = vs.inflate();
                Button btn = (Button) view.findViewById(R.id.nav_traffic_incident_detour_btn);
                btn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Uses the page shown now, not curPage, so the detour matches the incident
                        // the user paged to.
                        int page = mDetailView.getCurrentPage();
                        TrafficIncidentPOI poi = mIncidents.get(page);
                        if(poi == null){
                            quitWithFalseResult();
                        }else {
                            Intent intent = new Intent();
                            // Returns the incident's distance from trip start under
                            // incident_detour_start with RESULT_OK.
                            double start = poi.getTrafficIncidentPlace().getDistanceFromStartOfTrip();
                            intent.putExtra("incident_detour_start", start);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });                
            }
        }
        if(isInit){
            mDetailView.postDelayed(new Runnable(){
                @Override
                public void run() {
                    mDetailView.gotoPage(curPage);
                }
            }, 500);
        }else{
            mDetailView.gotoPage(curPage);
        }
        this.setContentView(mDetailView);

    }
    protected void quitWithFalseResult(){
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }
    /**
     * Result code 1 is set only from the yes button of the stop-navigation dialog.
     */
    private void quitWithExitResult(){
        this.setResult(1);
        finish();        
    }


    /**
     * Reads entries at keys 0..size-1, and each must be a TrafficIncidentPOI or the cast throws.
     * When the cache is missing, mIncidents stays empty.
     */
    private void getData(short type, int cacheKey) {
        CacheManager.ResultCacheInfo cache = UiEngine.getInstance(this).getCacheManager().readCache(cacheKey);
        if(cache != null){
            mIncidents = new ArrayList<TrafficIncidentPOI>();
            for(int i = 0, len = cache.getResultData().size() ; i < len; i++){
                mIncidents.add((TrafficIncidentPOI) cache.getResultData().get(i));
            }
        }
    }
    
    /**
     * Each outer pass carries the largest distance seen so far in maxDis and swaps it rightward,
     * so after the pass bounded by i the largest of the first i entries sits at i-1; for example,
     * distances [3,1,2] become [1,2,3] in the first pass.
     */
    private void sortIndientsByDistance(){
        // bubble sort.
        if(mIncidents != null && mIncidents.size() > 1){
            int size = mIncidents.size();
            for(int i = size; i > 0; i--){
                double maxDis = -1;
                for(int j = 0; j < size; j++){
                    if(maxDis < 0){
                        maxDis =  mIncidents.get(j).getDistance(); 
                    }
                    if(j < i - 1){
                        if(maxDis > mIncidents.get(j+1).getDistance()){
                            TrafficIncidentPOI temp = mIncidents.get(j);
                            mIncidents.set(j, mIncidents.get(j+1));
                            mIncidents.set(j+1, temp);
                        }else{
                            maxDis = mIncidents.get(j+1).getDistance();
                        }
                    }
                }
            }
        }
        
    }
    
    /**
     * Back is handled here only outside MODE_DETAIL_WITH_DETOUR and MODE_DETAIL_ONLY, and only
     * while detail is showing: it swaps the list back in and consumes the key; every other case
     * uses the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && mMode != MODE_DETAIL_WITH_DETOUR){
            if (mMode == MODE_DETAIL_ONLY) {
                return super.onKeyDown(keyCode, event);
            }
            if (mCurrentShowing != CURRENT_SHOWING_DETAIL){
                return super.onKeyDown(keyCode, event);
            }else{
                if (mListView != null) { // back from detail view to list view
                    mCurrentShowing = CURRENT_SHOWING_LIST;
                    this.setContentView(mListView);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }    
    
    
    /**
     * A tap opens detail at the row's position, which matches the index in mIncidents because
     * populateList builds rows in list order.
     */
    private void getViews() {
        mList = (ListView) mListView.findViewById(R.id.nav_incident_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTrafficIncidentDetail(position, false);
            }
        });
        mHeader = (TextView) mListView.findViewById(R.id.nav_incident_list_header);
    }
    
    private void populateList(){
        mCurrentShowing = CURRENT_SHOWING_LIST;
        ArrayList<Hashtable<String, Object>> dataSet = new ArrayList<Hashtable<String, Object>>();
        int count = mIncidents.size();
        // With 4 incidents the header reads the results label followed by 1 - 4; with none it ends
        // in 1 - 0.
        mHeader.setText(getString(R.string.IDS_RESULTS) + " 1 - " + count);
        for (int i = 0; i < count; i++) {
            TrafficIncidentPlace t = mIncidents.get(i).getTrafficIncidentPlace();
            Hashtable<String, Object> row = new Hashtable<String, Object>(3);
            row.put(DISTANCE, Utilities.getDistanceByPreference(this, mIncidents.get(i).getDistance()));
            int severity = t.getSeverity();
            // The INDEX column holds the severity icon, not a position.
            row.put(INDEX, TripUtils.getTrafficIncidentIconBySeverity(severity));
            String roadName = t.getRoad();
            // Falls back to the description when the road name is null or blank.
            if(roadName == null || "".equals(roadName.trim())){
                roadName = t.getDescription();
            }
            row.put(NAME, " "+roadName);
            dataSet.add(row);
        }
        // Maps the distance, icon and name keys to the row's views in the same order, and
        // CustomViewBinder does the binding.
        SimpleAdapter adapter = new SimpleAdapter(this, dataSet,
                R.layout.nav_traffic_incident_item, new String[] { DISTANCE, INDEX, NAME }, new int[] {   R.id.nav_incident_item_distance, R.id.nav_incident_item_index, 
                R.id.nav_incident_item_name });
        adapter.setViewBinder( new CustomViewBinder(this));
        mList.setAdapter(adapter);
    }

    /**
     * The menu is cleared and rebuilt each time it opens: the map item first, then the basic
     * option menu.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	menu.clear();
    	menu.add(0,MENU_MAP, 0, R.string.IDS_MAP)
				.setIcon(R.drawable.ls_map);
		this.getMenuInflater().inflate(R.menu.basic_option_menu, menu);
		return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home and exit consume the event; the map item opens the map and still returns false, as do
     * unknown ids.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()){
        case R.id.menu_home:
            MenuHelper.homeMenuPressed(this);
            return true;
        case MENU_MAP:
            showIncidentMap();
            break;
        case R.id.menu_exit:
            showDialog(Constant.EXIT_CONFIRM_DIALOG);
            return true;
        default:
            Nimlog.e(this, "Invaild menu item:"+item.getItemId());
        }
        return false;
    }
    
    /**
     * Copies the incidents to keys 0..n-1 of a new cache entry of type 31, stores the detail
     * view's current page as the highlight (0 if detail was never opened), and hands the key to
     * the map command through an intent.
     */
    private void showIncidentMap() {
        Hashtable<Integer, Object> data = new Hashtable<Integer, Object>();
        int keyIndex = 0;
        for(TrafficIncidentPOI poi : mIncidents){
            data.put(keyIndex, poi);
            keyIndex++;
        }
        int key = UiEngine.getInstance(this).getCacheManager().saveCache(
        			(byte) 31, data, (short) 1);
        int currentPage = mDetailView == null ? 0 : mDetailView.getCurrentPage();
        UiEngine.getInstance().getCacheManager().storeCurrentHighlight(key, currentPage);
        Intent intent = new Intent();
        intent.putExtra("KEY_OF_CACHE", key);
        UiEngine.getInstance().handleUiCmd(Constant.MapCmd.MAP_SHOWINCIDENT_CMD, new Object[] {
                intent }, null);
    }
	@Override
	protected Dialog onCreateDialog(int id) {
		// The literal id gets the shared exit confirmation; DIALOG_EXIT_TO_HOME gets a yes/no
		// dialog where yes finishes with result 1 and no only dismisses; other ids give null.
		if (id == 3927450)
			return UiUtilities.getExitConfirmDialog(this);
		else if (id == DIALOG_EXIT_TO_HOME) {
			return new AlertDialog.Builder(this).setMessage(
					R.string.IDS_STOP_NAVIGATION).setPositiveButton(
					com.jalnetec.app.atlasbook.R.string.IDS_YES,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							quitWithExitResult();
						}
					}).setNegativeButton(
					com.jalnetec.app.atlasbook.R.string.IDS_NO,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
		}
		return null;
	};
    
    /**
     * Runs after each setContentView; when the list is current, it gives the list focus again, for
     * example after returning from detail.
     */
    @Override
    public void onContentChanged(){
        super.onContentChanged();
        if(mCurrentShowing == CURRENT_SHOWING_LIST){
            if(mList != null){
                mList.requestFocus();
                mList.onWindowFocusChanged(true);
            }
        }
        
    }
    
}
