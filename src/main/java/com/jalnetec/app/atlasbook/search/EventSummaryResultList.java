/*
 * Shows cached event-search summaries as one short list per timestamp and, on a tap, runs a
 * follow-up event search for the chosen category. fillViewsWithCache hands the cached result table
 * to populateList, which splits summaries into per-timestamp groups and a separate table of
 * "all"-category entries. showListByDay then inflates one header-plus-list block per group into a
 * shared parent layout. A tap stores the chosen summary in a field, handleListItemClick sends the
 * search through UiEngine on a background thread, and SearchCallBack later reads that same field
 * to name the category when it opens the event list or reports no results.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.event.EventSearchParameters;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class EventSummaryResultList extends AbsCacheReaderActivity {

    /**
     * Cached result rows, read by populateList with keys 0 to size-1 and each value cast to
     * EventSummary, so the keys must run without gaps.
     */
    private Hashtable<Integer, Object> mDataSet;

    /**
     * Summaries other than "all" grouped by timestamp: the outer key is the group index in order
     * of first appearance, the inner key the position within that group starting at 0.
     */
    private Hashtable<Integer, Hashtable<Integer, EventSummary>> mSetByDate = new Hashtable<Integer, Hashtable<Integer, EventSummary>>();
    /**
     * One "all"-category summary per timestamp; the first one seen for a timestamp is kept and
     * later ones are ignored.
     */
    private Hashtable<Long, EventSummary> mSetByTime = new Hashtable<Long, EventSummary>();

    /**
     * The summary last tapped; it is read on the search thread and again in
     * SearchCallBack.OnResult, so a second tap before the reply changes the category name used for
     * the first.
     */
    private EventSummary summary;

    /**
     * Returned by getHighlightPosition; it is not assigned in this class, so it stays 0.
     */
    private int highlight;

    protected String mCate;

    /**
     * Only clamped into range by populateList in this class.
     */
    private int mCurrentShowingDay;
    private Thread mFindEventPlaceThread;
    /**
     * Copied from the cache and passed on to the follow-up search condition.
     */
    private boolean isUseCurrentGPS;
    /**
     * Search time taken from the cache extra; mCalendar is set from it, or from the clock when the
     * extra is absent, and is only logged in onCreate.
     */
    private long mFirstTime;
    private LinearLayout mListParnet;
    private final String CATEGORY_ALL = "all";
    private Calendar mCalendar;

    /**
     * Created with the activity, so it is bound to the main thread's looper; it is handed to
     * SearchCallBack.
     */
    private Handler handler = new Handler();
    private SearchCallBack callback = new SearchCallBack();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.event_summary);
        ((TextView) findViewById(R.id.l_r_title_info)).setText(R.string.IDS_EVENTS);

        // Cache info may be null; then isUseCurrentGPS stays false and mCalendar keeps the time of
        // getInstance, with no log line.
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        mCalendar = Calendar.getInstance();
        if (cache != null) {
            isUseCurrentGPS = cache.isUseCurrentGPS();

            if (cache.getExtra("EVENT_SEARCH_TIME") != null) {
                // The extra is cast to Long, so it must be stored as a Long or this throws
                // ClassCastException.
                mFirstTime = (Long) cache.getExtra("EVENT_SEARCH_TIME");
                mCalendar.setTimeInMillis(mFirstTime);
            } else {
                mCalendar.setTimeInMillis(System.currentTimeMillis());
            }

            Nimlog.i(this, "EVT" + Utilities.getDateByCalendar(mCalendar));
        }
        mListParnet = (LinearLayout)findViewById(R.id.list_parent);
    }

    /**
     * Builds the follow-up search on a new thread for each call, from the summary field set by the
     * click listener; the search point is (0, 0), GPS use follows isUseCurrentGPS, and the reply
     * goes to callback.
     */
    protected void handleListItemClick() {
        mFindEventPlaceThread = new Thread("FIND_EVT_CONTENT_REQ") {
            public void run() {
                GPSPoint templetePoint = new GPSPoint(0, 0);
                EventSearchParameters param = new EventSearchParameters(templetePoint);
                param.addFilter(summary.getSearchFilter());

                param.addSearchCategory(summary.getCategory().getCode());
                SearchCondition sc = new SearchCondition();
                sc.setWhere(3);
                sc.setSearchParameters(param);
                sc.setCacheType((byte) 3);
                sc.setNeedCurrentGPS(isUseCurrentGPS);
                UiEngine.getInstance(EventSummaryResultList.this).handleUiCmd(Constant.SearchCmd.SEARCH_EVENTSEARCH, new Object[]{sc, true, false}, callback);
            }
        };
        mFindEventPlaceThread.start();
    }

    /**
     * Groups by exact timestamp, not by calendar day. Example: rows [T1 all, T1 music, T1 sports,
     * T2 music] give mSetByTime {T1: all} and mSetByDate {0: {0: music, 1: sports}, 1: {0:
     * music}}; an "all" row never creates a group of its own.
     */
    private void populateList() {
        int count = mDataSet.size();
        int dayIndex = 0;
        // Maps each timestamp to its group index so later rows with the same time join that group.
        HashMap<Long, Integer> timestamp_dayIndex_mapping = new HashMap<Long, Integer>();

        for (int i = 0; i < count;) {
            EventSummary summary = (EventSummary) mDataSet.get(i++);

            // The category name is compared case-insensitively, so "All" and "ALL" also land here.
            if (summary.getCategory().getName().equalsIgnoreCase(CATEGORY_ALL)) {
                if (mSetByTime.get(summary.getTime()) == null) {
                    mSetByTime.put(summary.getTime(), summary);
                }
            } else {
                Integer day = timestamp_dayIndex_mapping.get(summary.getTime());
                if (day == null) {
                    timestamp_dayIndex_mapping.put(summary.getTime(), dayIndex);
                    Hashtable<Integer, EventSummary> oneDay = new Hashtable<Integer, EventSummary>();
                    // Inner keys use the current size, so they run 0, 1, 2 without gaps, which
                    // showListByDay relies on when it reads get(j).
                    oneDay.put(oneDay.size(), summary);
                    mSetByDate.put(dayIndex, oneDay);
                    dayIndex++;
                } else {
                    Hashtable<Integer, EventSummary> oneDay = mSetByDate.get(day);
                    oneDay.put(oneDay.size(), summary);
                }
            }
        }
        // Out-of-range values, including one left from an earlier fill when fewer groups now
        // exist, fall back to group 0.
        if (mCurrentShowingDay > mSetByDate.size() - 1 || mCurrentShowingDay < 0) {
            mCurrentShowingDay = 0;
        }
        showListByDay();
    }

    /**
     * Rebuilds the parent layout from scratch: one block per group in index order, each a ListView
     * with a date header row and one row per summary.
     */
    private void showListByDay(){

        mListParnet.removeAllViews();
        for (int i = 0; i < mSetByDate.size(); i++) {
            final Hashtable<Integer, EventSummary> day = mSetByDate.get(i);
            final int count = day.size();
            final List<String> listData = new ArrayList<String>();
            for (int j = 0; j < count; j++) {
                EventSummary summary = day.get(j);
                String cate;
                // Prefers the category name from the resource engine, falling back to the name
                // carried in the summary.
                Category poiCat = UiEngine.getInstance(this).getResourceEngine().getEventCategoryByCode(summary.getCategory()
                        .getCode());
                if(poiCat != null){
                    cate = poiCat.getName();
                }else{
                    cate = summary.getCategory().getName();
                }
                listData.add(cate);
            }

            View view = View.inflate(this, R.layout.event_summary_list, null);
            View textview = LayoutInflater.from(this).inflate(R.layout.event_summary_list_title, null);
            TextView text = (TextView)textview.findViewById(R.id.event_summary_list_title);

            // Every summary in a group shares this timestamp, so the first one stands for the
            // group; the same value keys the "all" lookup on a header tap.
            final long time = day.get(0).getTime();

            // TimeZone.getOffset returns milliseconds, so dividing by 1000 gives seconds; the
            // negated value goes into the same GPS-to-Java conversion for isToday and for the
            // shown date, so the check and the label agree.
            final int offset = Calendar.getInstance().getTimeZone().getOffset(time) / 1000;

            if(isToday(time, -offset)){
                text.setText(R.string.IDS_TODAY);
            }else{
                text.setText(Utilities.getDateByTime(DateTimeUtil.getJavaTimeFromGPSTime(time, -offset)));
            }
            // Copied to a final local so the click listener keeps this block's group index.
            final int d = i;
            ListView list = (ListView)view.findViewById(R.id.event_summary_list_view);

            // Fixed height of 60dip per row plus 28dip; for 3 rows that is 208dip, converted to
            // pixels.
            mListParnet.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    Utilities.dipToPix(this, 60) * listData.size() + Utilities.dipToPix(this, 28)));

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.event_summary_list_item,R.id.evt_sum_text, listData);

            // Added before setAdapter, so position 0 in the click listener is the header and data
            // rows start at 1.
            list.addHeaderView(textview);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // A header tap searches with the "all" summary for this timestamp; if none
                    // exists the tap does nothing.
                    if(position == 0){
                        EventSummary all = mSetByTime.get(time);
                        if (all != null) {
                            summary = all;
                            handleListItemClick();
                        }
                    }else{
                        // Position minus one skips the header to index the group's inner table.
                        summary = mSetByDate.get(d).get(position-1);
                        handleListItemClick();
                    }
                }
            });
        }
    }

    /**
     * Compares the formatted date strings of the converted time and of now, so any two times that
     * format to the same date count as today.
     */
    private boolean isToday(long time, int offset){
        long inputTime = DateTimeUtil.getJavaTimeFromGPSTime(time, offset);
        String inputDateStr = Utilities.getDateByTime(inputTime);
        long currentTime = System.currentTimeMillis();
        String currentDateStr = Utilities.getDateByTime(currentTime);
        return inputDateStr.equalsIgnoreCase(currentDateStr) ? true : false;
    }
    /**
     * Maps dialog ids to the callback's error, progress and timeout dialogs or to the exit
     * confirmation; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return (id == 3927453) ? callback.getErrorDialog()
                : (id == 3927451) ? callback.getProgressDialog()
                : (id == 3927452) ? callback.getTimeOutDialog()
                : (id == 3927450) ? UiUtilities.getExitConfirmDialog(this) : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basic_option_menu, menu);
        return true;
    }

    /**
     * Returns true only for the home and exit items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.menu_home: {
                // HOME
                MenuHelper.homeMenuPressed(this);
                ret = true;
            }
            break;
            case R.id.menu_exit: {
                // Exit
                showDialog(Constant.EXIT_CONFIRM_DIALOG);
                ret = true;
            }
            break;
            default:
                ret = false;
        }
        return ret;
    }

    /**
     * Entry point for cached data: stores the result table, then builds the lists from it.
     */
    @Override
    protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
        mDataSet = cache.getResultData();
        populateList();
    }

    @Override
    protected int getHighlightPosition() {
        return highlight;
    }

    @Override
    protected void requestForMore() {
    }

    /**
     * Receives replies for the searches started by handleListItemClick and shows or removes its
     * dialogs through the activity.
     */
    class SearchCallBack extends BaseCallback {

        SearchCallBack() {
            super(EventSummaryResultList.this, handler);
        }

        @Override
        protected void OnResult(int cmd, ISdkReply reply) {
            // The reply is cast to KeyReply; its key identifies the result set passed on to the
            // event list.
            int key = ((com.jalnetec.app.atlasbook.core.interfaces.ISdkReply.KeyReply) reply).getKey();
            if (key == -999) {
                // There is no any result from query
                // detail, so display error dialog info
                // to user
                UiUtilities.showAlertDialog(EventSummaryResultList.this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
            } else{
                // The category name is resolved as in showListByDay, from the summary field set by
                // the last tap.
                String cate;
                Category cat = UiEngine.getInstance(EventSummaryResultList.this).getResourceEngine().getEventCategoryByCode(summary.getCategory().getCode());
                if(cat != null){
                    cate = cat.getName();
                }else{
                    cate = summary.getCategory().getName();
                }
                UiEngine.getInstance(EventSummaryResultList.this).handleUiCmd(Constant.SearchCmd.OPEN_EVENT_LIST,
                        new Object[]{key, cate}, null);
            }
        }

        @Override
        protected void cancelRequest() {
            // Builds a cancel request and sends it through UiEngine with this same callback.
            EventSearchRequest req = new EventSearchRequest(1005);
            req.setRequestType(6);
            UiEngine.getInstance(EventSummaryResultList.this).handleUiCmd(
                    Constant.SearchCmd.SEARCH_EVENTSEARCH_CANCEL, new Object[]{req}, callback);
        }

        @Override
        protected void showDemandDialog(int which) {
            EventSummaryResultList.this.showDialog(which);
        }

        /**
         * removeDialog discards the managed dialog, so the next showDialog calls onCreateDialog
         * again and builds a fresh one.
         */
        @Override
        protected void dismissDemandDialog(int which) {
            EventSummaryResultList.this.removeDialog(which);
        }
    }

    /**
     * Updates the locale on the base context before every resource lookup, so strings follow the
     * app's language setting.
     */
    @Override
    public Resources getResources() {
        LanguageUtil.updateLocale(getBaseContext());
        return super.getResources();
    }
}
