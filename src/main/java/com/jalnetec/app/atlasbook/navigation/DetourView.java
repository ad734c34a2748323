/*
 * Builds and drives the detour dialogs of the navigation screen: a top-level menu of detour kinds,
 * a distance picker, checkable road and incident lists, a clear-all confirmation, a compare view
 * of the current and a detour trip, and a trip-detail list. Each choice either asks the hosting
 * NavigationMainActivity to show another managed dialog by id or passes DetourParameters to that
 * activity's doDetour. The activity is expected to call the create methods when it builds a dialog
 * and the get, fill and reset methods when it prepares one. This lets list views be built once and
 * reused while their adapters and state arrays are refreshed. Shared fields carry state across
 * dialogs: the check-state arrays, the single stored detour trip, the route picked for details,
 * whether a Clear All row is offered, and a cache key for incidents seen on the compare map.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.DetourAvoid;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.ui.tilemap.android.TileMapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class DetourView {
    
    /**
     * Row positions within the navigation_detour_items string array as read by getListAdapter;
     * performDetourItemClick switches on the clicked position using these same values.
     */
    public static final int INDEX_CONGESTION   = 0;
    public static final int INDEX_DISTANCE     = 1;
    public static final int INDEX_ROAD         = 2;
    public static final int INDEX_ENTIRE_ROUTE = 3;
    public static final int INDEX_INCIDENTS    = 4;
    public static final int INDEX_CLEAR_ALL    = 5;
    
    /**
     * Dialog ids passed to the activity's showDialog; the activity decides which create method of
     * this class builds each one.
     */
    public static final int DIALOG_CONGESTION    = 1010;
    public static final int DIALOG_DISTANCE      = 1011;
    public static final int DIALOG_ROAD_CHECK    = 1012;
    public static final int DIALOG_ENTIRE_ROUTE  = 1013;
    public static final int DIALOG_INCIDENTS     = 1014;
    public static final int DIALOG_CLEAR_DETOUR  = 1015;
    public static final int DIALOG_DETOUR_COMPARE= 1016;
    public static final int DIALOG_TRIP_LIST     = 1017;
    
    /**
     * Values of mCheckedRoute and of the compare view's checked index: ROUTE_DETOUR is position 0
     * in mDetourTrips, and ROUTE_CURRENT means keep the trip already running.
     */
    public static final int ROUTE_DETOUR         = 0;
    public static final int ROUTE_CURRENT        = 1;
    
    /**
     * Parallel tables of distance choices, one per unit system. A position picked in the distance
     * dialog indexes whichever table matches the unit preference, so both must keep the same
     * length as the four labels built in getDetourDistanceItems.
     */
    private static final int[] DETOUR_DIST_MILE = {1, 2, 5, 10};
    private static final int[] DETOUR_DIST_KM = { 2, 4, 8, 16};
    
    /**
     * Keys of each row map in the top-level adapter, bound to the text and arrow views of
     * navigation_detour_list_item.
     */
    private static final String KEY_TEXT = "text";
    private static final String KEY_MORE = "more";
    
    /**
     * Which route the trip-detail dialog describes; set from the compare view when Detail is
     * pressed and read by getTripList, creatTripListDialog and getExpendTrip.
     */
    private int mCheckedRoute = ROUTE_CURRENT;
    private AlertDialog                       mRoadCheckDialog = null;
    private AlertDialog                       mIncidentDialog  = null;
    /**
     * Set by getListAdapter each time it builds the menu; performDetourItemClick relies on it to
     * tell what row 4 currently holds.
     */
    private boolean                           hasIncident;
    private DetourCompareView                 mDetourCompare = null;
    private ListView       mIncidentCheckList   = null;
    private ListView                   mRoadCheckList = null;
    private ListView                   mTripList      = null;

    private Context                   context          = null;
    /**
     * Per-position checked flags of the road list, replaced by a fresh array whenever the road
     * dialog is created.
     */
    SparseBooleanArray                mRoadCheckStateArray;
    private SparseBooleanArray                mIncidentCheckStateArray = null;
    /**
     * True while a dialog is reopened through backToDialog rather than from a new user action, so
     * resetDetourCompareView leaves the compare view as it was.
     */
    private boolean isDialogBack = false;
    /**
     * Holds the detour trip offered in the compare dialog; addDetourTrip keeps at most one entry.
     */
    private ArrayList<ITrip>                  mDetourTrips = null;
    private ArrayList<TrafficIncidentPlace>   mAllIncidents   = null;
    /**
     * Set once the user accepts a detour and reset by Clear All; getListAdapter shows the Clear
     * All row only while it is true.
     */
    private boolean                           canClearDetour = false;
    private final boolean allowMoreThanTwoDetour = false;
    private int trafficIncidentTempKey;

    /**
     * Starts with an empty detour list; the current trip is always fetched from the activity
     * through getTrip.
     */
    DetourView(Context ctx, ITrip trip) {
        context = ctx;
        mDetourTrips = new ArrayList<ITrip>();
    }
    
    /**
     * Throws ClassCastException unless the context is a NavigationMainActivity.
     */
    private ITrip getTrip() {
        return ((NavigationMainActivity)context).getTrip();
    }

    /**
     * The adapter is built here, so hasIncident is refreshed before any click on this dialog
     * reaches performDetourItemClick.
     */
    AlertDialog getDetourDialog() {
        return new AlertDialog.Builder(context).setTitle(R.string.IDS_DETOUR)
                                .setAdapter(getListAdapter(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        performDetourItemClick(which);
                                    }
                                }).create();
    }
    
    /**
     * Maps a clicked row position to its action. The incidents and Clear All rows are optional, so
     * positions shift: with no incident row, Clear All sits at position 4, which is why the
     * incidents case falls back to clearAllDetour when hasIncident is false.
     */
    protected void performDetourItemClick(int which) {
        switch (which) {
            case INDEX_CONGESTION:
                detourCongestion();
                break;
            case INDEX_DISTANCE:
                detourDistance();
                break;
            case INDEX_ROAD:
                detourRoad();
                break;
            case INDEX_ENTIRE_ROUTE:
                detourEntireRoute();
                break;
            case INDEX_INCIDENTS:
                if (hasIncident)
                    detourIncidents();
                else
                    clearAllDetour();
                break;
            case INDEX_CLEAR_ALL:
                clearAllDetour();
                break;
            default:
                Nimlog.e(this, "Wrong case");
        }
    }
    
    private void clearAllDetour() {
        showDemandDialog(DIALOG_CLEAR_DETOUR);
    }
    
    /**
     * Clears isDialogBack so the next prepare treats the dialog as freshly requested.
     */
    private void showDemandDialog(int dialogID) {
        isDialogBack = false;
        ((NavigationMainActivity)context).showDialog(dialogID);
    }
    
    /**
     * Reopens a dialog after the user backs out of a child dialog, and flags the reopen so the
     * compare view state is kept.
     */
    void backToDialog(int dialogId) {
        isDialogBack = true;
        ((NavigationMainActivity)context).showDialog(dialogId);
    }

    private void detourIncidents() {
        showDemandDialog(DIALOG_INCIDENTS);
    }

    private void detourEntireRoute() {
        generateDetour(false);
    }
    
    /**
     * Congestion and entire-route detours both avoid the current route using the same fixed length
     * of 100000 and start of 0.1; only the congestion flag passed to the activity differs.
     */
    private void generateDetour(boolean isCongestionDetour) {
        byte[] routIDs = getTrip().getRouteInfo().getRouteID();
        DetourAvoid da = new DetourAvoid(routIDs);
        da.setLength(100000);
        da.setStart(0.1);
        doDetour(createDetourParameters(new DetourAvoid[] {da}), isCongestionDetour);
    }

    private void detourRoad() {
        showDemandDialog(DIALOG_ROAD_CHECK);
    }

    private void detourDistance() {
        showDemandDialog(DIALOG_DISTANCE);
    }

    private void detourCongestion() {
        generateDetour(true);
    }
    
    /**
     * Yes empties the stored detour trip, hides Clear All from the next menu and asks the activity
     * to recalculate with arguments 6 and true. No just closes the dialog, and backing out reopens
     * dialog 101.
     */
    AlertDialog createClearDetourConfirmDialog() {
        return new AlertDialog.Builder(context)
            .setTitle(R.string.IDS_CONFIRM)
            .setMessage(context.getString(R.string.IDS_CLEAR_ALL_DETOURS) + "?")
            .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int which) {
                    canClearDetour = false;
                    mDetourTrips.clear();
                    ((NavigationMainActivity)context).triggerRecalculate(6, true);
                }
            })
            .setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int which) {
                    // NO
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    backToDialog(101);
                }
            })
            .create();
    }
    
    /**
     * Offers the four distances of the current unit and starts a detour over that stretch of the
     * route, beginning at the distance the user has already travelled.
     */
    AlertDialog createDistanceDialog() {
        CharSequence[] items = getDetourDistanceItems();
        return new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.IDS_DETOUR) + " " + context.getString(R.string.IDS_FOR_THE_NEXT).toLowerCase())
        .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which) {
             
            }
        })
        .setPositiveButton(R.string.IDS_DETOUR, new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which) {
                // getCheckedItemPosition returns the position last checked, which indexes
                // DETOUR_DIST_KM or DETOUR_DIST_MILE below.
                int distanceSelected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                DetourParameters dp = new DetourParameters();
                ITrip trip = DetourView.this.getTrip();
                // Distance already travelled: for example, a 50000 m route with 30000 m remaining
                // gives a start of 20000.
                double start = trip.getRouteInfo().getTotalDistance() 
                                             - trip.getNavigationState().getTripRemainDistance();
                double d;
                // Converts the chosen entry to meters: metric position 2 gives 8 * 1000 = 8000,
                // while imperial position 1 gives 2 * Utilities.MILE2METER.
                if (PreferenceEngine.getInstance(context).isDistanceUnitMetric()) {
                    d = DETOUR_DIST_KM[distanceSelected] * 1000;
                }
                else {
                    d = DETOUR_DIST_MILE[distanceSelected] * Utilities.MILE2METER;
                }
                
                DetourAvoid da =  new DetourAvoid(trip.getRouteInfo().getRouteID());
                da.setLength(d);
                da.setStart(start);
                dp.addDetourAvoid(da);
                DetourView.this.doDetour(dp, false);
            }
        })
        .setNegativeButton(R.string.IDS_CANCEL, new DialogInterface.OnClickListener()  {
            // Resets the selection to the first item so the next showing of this managed dialog
            // starts from the first distance again; Detour leaves the last choice checked.
            public void onClick(DialogInterface dialog, int which) {
                ((AlertDialog) dialog).getListView().setItemChecked(0, true);
            }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Same reset as Cancel, then reopens dialog 101.
            public void onCancel(DialogInterface dialog) {
                ((AlertDialog) dialog).getListView().setItemChecked(0, true);
                backToDialog(101);
            }
        })
        .create();
    }
    
    /**
     * Builds labels such as "5" followed by the localized km or miles string; the first imperial
     * entry is one mile, so it uses the singular mile string.
     */
    private CharSequence[] getDetourDistanceItems() {
        boolean isMeteric = PreferenceEngine.getInstance(context).isDistanceUnitMetric();
        Resources res = context.getResources();
        // Array length follows DETOUR_DIST_MILE, while the rows below fill exactly four entries;
        // changing either table's size needs matching changes here.
        StringBuffer[] items = new StringBuffer[DETOUR_DIST_MILE.length];
        for (int i = 0; i < items.length; i++) {
             items[i] = new StringBuffer();
        }
        
        if (isMeteric) {
            items[0].append(DETOUR_DIST_KM[0]).append(" ").append(res.getString(R.string.IDS_KM));
            items[1].append(DETOUR_DIST_KM[1]).append(" ").append(res.getString(R.string.IDS_KM));
            items[2].append(DETOUR_DIST_KM[2]).append(" ").append(res.getString(R.string.IDS_KM));
            items[3].append(DETOUR_DIST_KM[3]).append(" ").append(res.getString(R.string.IDS_KM));
        }
        else {
            items[0].append(DETOUR_DIST_MILE[0]).append(" ").append(res.getString(R.string.IDS_MILE));
            items[1].append(DETOUR_DIST_MILE[1]).append(" ").append(res.getString(R.string.IDS_MILES));
            items[2].append(DETOUR_DIST_MILE[2]).append(" ").append(res.getString(R.string.IDS_MILES));
            items[3].append(DETOUR_DIST_MILE[3]).append(" ").append(res.getString(R.string.IDS_MILES));
        }
        
        return items;
    }
    
    /**
     * Attaches the list to the dialog only when the list view was just created, since a reused
     * dialog already holds it; the adapter is rebuilt either way.
     */
    ListView getIncidentCheckList(AlertDialog dialog) {
        if (getIncidentCheckableList()) {
            dialog.setView(mIncidentCheckList);
        }

        return mIncidentCheckList;
    }
    
    /**
     * Creates the incident list view and an empty incident list on first use, then always installs
     * a fresh adapter over the current trip, mAllIncidents and mIncidentCheckStateArray. Returns
     * true only when this call created the view.
     */
    private boolean getIncidentCheckableList() {
        boolean isNewOne = false;
        if (mIncidentCheckList == null) {
            // The same list instance goes to the adapter builder and later to
            // getIncidentDetourParams, so the positions in the state array are read against it.
            mAllIncidents = new ArrayList<TrafficIncidentPlace>();
            isNewOne = true;
            mIncidentCheckList = new ListView(context);
            mIncidentCheckList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                                LinearLayout.LayoutParams.FILL_PARENT));
            mIncidentCheckList.setItemsCanFocus(false);
            mIncidentCheckList.setCacheColorHint(0);
            mIncidentCheckList.setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
            // Toggles the tapped row: flips the checkbox, records the new value by position in the
            // state array and in the row's CheckableTextInfo under "st_name", then enables Detour
            // only while at least one row is checked.
            mIncidentCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckedTextView checkedText = (CheckedTextView) view.findViewById(R.id.checkable_text2);
                    boolean nowChecked = checkedText.isChecked() ? false : true;
                    checkedText.setChecked(nowChecked);
                    mIncidentCheckStateArray.put(position, nowChecked);
                    @SuppressWarnings("unchecked")
                    Hashtable<String, Object> item = (Hashtable<String, Object>) parent.getItemAtPosition(position);
                    CustomViewBinder.CheckableTextInfo c = (CustomViewBinder.CheckableTextInfo)item.get("st_name");
                    c.checked = nowChecked;
                    // mIncidentDialog is null until createIncidentDialog assigns it, so the button
                    // update is skipped then.
                    if (mIncidentDialog != null) mIncidentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(hasChecked(mIncidentCheckStateArray));
                }

            });
        }
        
        mIncidentCheckList.setAdapter(TripUtils.createIncidentCheckablListAdapter(context, getTrip(), mAllIncidents, mIncidentCheckStateArray));
        
        return isNewOne;
    }

    /**
     * Each new incident dialog starts with an empty state array before the adapter is built from
     * it, so nothing is checked on creation.
     */
    AlertDialog createIncidentDialog() {
        mIncidentCheckStateArray = new SparseBooleanArray();
        getIncidentCheckableList();
        mIncidentDialog = new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.IDS_DETOUR) + " "
                + context.getString(R.string.IDS_AROUND_INCIDENT).toLowerCase()
                + context.getString(R.string.IDS_COLON))
        .setInverseBackgroundForced(true)
        .setView(mIncidentCheckList)
        .setPositiveButton(R.string.IDS_DETOUR, new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which) {
                // Builds avoid parameters from the checked positions of the incident list and the
                // incidents it was built from.
                doDetour(TripUtils.getIncidentDetourParams(mIncidentCheckStateArray, getTrip(), mAllIncidents), false);
            }
        })
        .setNegativeButton(R.string.IDS_CANCEL, new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which) {
                // no operation
            }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                backToDialog(101);
            }
        })
        .create();
        
        return mIncidentDialog;

    }

    /**
     * Called when the dialog is prepared; with no checked rows, as with a fresh state array, the
     * Detour button is disabled.
     */
    void fillIncidentDialogState(AlertDialog incidentDialog) {
        incidentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(hasChecked(mIncidentCheckStateArray));
    }
    
    /**
     * Same reuse rule as getIncidentCheckList, except the road adapter is not rebuilt here; the
     * list keeps the adapter set when the dialog was created.
     */
    ListView getRoadCheckList(AlertDialog dialog) {
        if (getRoadCheckableList()) {
            dialog.setView(mRoadCheckList);
        }

        return mRoadCheckList;
    }
    
    /**
     * Creates the road list view and its toggle listener only once and returns true only on that
     * call; it sets no adapter.
     */
    private boolean getRoadCheckableList() {
        boolean isNewOne = false;
        if (mRoadCheckList == null) {
            isNewOne = true;
            mRoadCheckList = new ListView(context);
            mRoadCheckList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                                LinearLayout.LayoutParams.FILL_PARENT));
            mRoadCheckList.setItemsCanFocus(false);
            mRoadCheckList.setCacheColorHint(0);
            mRoadCheckList.setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
            mRoadCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                // Mirrors the incident list toggle for roads, keeping mRoadCheckStateArray and the
                // row's CheckableTextInfo in step and enabling Detour only while some road is
                // checked.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckedTextView checkedText = (CheckedTextView) view.findViewById(R.id.checkable_text2);
                    boolean nowChecked = checkedText.isChecked() ? false : true;
                    checkedText.setChecked(nowChecked);
                    mRoadCheckStateArray.put(position, nowChecked);
                    @SuppressWarnings("unchecked")
                    Hashtable<String, Object> item = (Hashtable<String, Object>) parent.getItemAtPosition(position);
                    CustomViewBinder.CheckableTextInfo c = (CustomViewBinder.CheckableTextInfo)item.get("st_name");
                    c.checked = nowChecked;
                    if (mRoadCheckDialog != null) mRoadCheckDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(hasChecked(mRoadCheckStateArray));
                }

            });
        }
        
        return isNewOne;
    }
    
    /**
     * Returns true as soon as any stored flag is true; a null or empty array, or one holding only
     * false, gives false. For example, {0: false, 3: true} gives true.
     */
    private boolean hasChecked(SparseBooleanArray array) {
        if (array != null) {
            boolean result = false;
            for (int i = 0; i < array.size(); i++) {
                if (array.get(array.keyAt(i))) {
                    result = true;
                    break;
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Order matters: the state array is replaced before the adapter is built from it, and the list
     * view must exist before the adapter is set on it.
     */
    AlertDialog creatRoadCheckDialog() {
        mRoadCheckStateArray = new SparseBooleanArray();
        getRoadCheckableList();
        mRoadCheckList.setAdapter(TripUtils.createRoadCheckableListAdapter(context, getTrip(), mRoadCheckStateArray));
        mRoadCheckDialog = new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.IDS_DETOUR) + " "
                + context.getString(R.string.IDS_AROUND_ROAD).toLowerCase()
                + context.getString(R.string.IDS_COLON))
        .setView(mRoadCheckList)
        .setInverseBackgroundForced(true)
        .setPositiveButton(R.string.IDS_DETOUR, new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which) {
                doDetour(TripUtils.getRoadDetourParams(mRoadCheckStateArray, getTrip()), false);
            }
        })
        .setNegativeButton(R.string.IDS_CANCEL, new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                backToDialog(101);
            }
        })
        .create();
        
        return mRoadCheckDialog;
    }
    
    void fillRoadCheckDialogState(AlertDialog roadCheckDialog) {
        roadCheckDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(hasChecked(mRoadCheckStateArray));
    }

    /**
     * Builds up to six rows from the string array. It omits the incidents row when the trip has no
     * traffic incident and the Clear All row until a detour has been accepted, so later rows move
     * up one position for each skipped row.
     */
    SimpleAdapter getListAdapter() {
        String[] items = context.getResources().getStringArray(R.array.navigation_detour_items);
        ArrayList<Hashtable<String, Object>> set = new ArrayList<Hashtable<String, Object>>();
        int length = 6;
        for (int i = 0; i < length; i++) {
            if (i == 4) {
                if (!TripUtils.hasTrafficIncident(getTrip())){
                    hasIncident = false;
                    continue;
                }else
                    hasIncident = true;
            }
            if (i == INDEX_CLEAR_ALL && !canClearDetour)
                continue;
            
            Hashtable<String, Object> row = new Hashtable<String, Object>();
            row.put(KEY_TEXT, items[i]);
            // Positions 1, 2 and 4 get the more arrow; positions 0, 3 and 5 get a blank image.
            row.put(KEY_MORE, (i != 0 && i != 3 && i != 5) ? R.drawable.more : R.drawable.blank);
            set.add(row);
        }
        SimpleAdapter adapter = new SimpleAdapter(context, set, R.layout.navigation_detour_list_item, 
                                new String[] { KEY_TEXT, KEY_MORE }, 
                                new int[] { R.id.nd_text, R.id.nd_more });
        
        return adapter;
    }
    
    /**
     * Wraps each avoid, in array order, into one DetourParameters; an empty array gives parameters
     * with no avoids.
     */
    DetourParameters createDetourParameters(DetourAvoid[] avoids) {
        DetourParameters dp = new DetourParameters();
        for (int i = 0; i < avoids.length; i++) {
            dp.addDetourAvoid(avoids[i]);
        }
        return dp;
    }
    
    private void doDetour(DetourParameters dp, boolean isCongestionDetour) {
        ((NavigationMainActivity)context).doDetour(dp, isCongestionDetour);
    }
    
    /**
     * Replaces any earlier detour trip with this one, so ROUTE_DETOUR (position 0) always names
     * the newest, then opens the compare dialog.
     */
    void addDetourTrip(ITrip trip) {
        mDetourTrips.clear();
        mDetourTrips.add(trip);
        showAllTrips();
    }

    private void showAllTrips() {
        showDemandDialog(DIALOG_DETOUR_COMPARE);
    }

    /**
     * Does nothing on a back-navigation reopen. Otherwise the compare view is created and attached
     * on first use or repopulated with the current trip and stored detour, and Accept is enabled
     * only while isTracking is true.
     */
    void resetDetourCompareView(AlertDialog dialog, ITrip trip, boolean isTracking) {
        if (!isDialogBack) {
            if(mDetourCompare == null){
                mDetourCompare = new DetourCompareView(context, trip, mDetourTrips);
                dialog.setView(mDetourCompare);
            }
            else{
                mDetourCompare.populateView(trip, mDetourTrips);
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isTracking);
        }
    }
    
    void changeOrietation(int orientation) {
        if (mDetourCompare != null)
            mDetourCompare.changeOrientation(orientation);
    }
    
    /**
     * Uses MenuEnabledDialog so the options menu keeps working while this dialog is up;
     * addMenuItems adds its traffic and incident entries for this dialog id.
     */
    AlertDialog creatDetourCompareDialog() {
        mDetourCompare = new DetourCompareView(context, getTrip(), mDetourTrips);
        AlertDialog d = new MenuEnabledDialog(context);

        d.setTitle(context.getString(R.string.IDS_CHOOSE_ONE) + context.getString(R.string.IDS_COLON));
        d.setView(mDetourCompare);
        d.setInverseBackgroundForced(true);

        d.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.IDS_ACCEPT), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startDetour(mDetourCompare.getCheckedDetourIndex()); 
            }
        });
        
        d.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.IDS_DETAIL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {  
                // Remembers which route the user picked so the trip-detail dialog and
                // getExpendTrip describe it.
                mCheckedRoute = mDetourCompare.getCheckedDetourIndex();
                showDemandDialog(DIALOG_TRIP_LIST);
            }
        });
        
        // Backing out drops the offered detour trip and the activity's detour parameters, so
        // nothing remains to accept.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (mDetourTrips!=null)
                    mDetourTrips.clear();
                ((NavigationMainActivity)context).clearDetourParams();
            }
        });

        return d;
    }

    /**
     * ROUTE_CURRENT discards the offered detour and keeps the current trip. Any other index starts
     * the stored detour trip at that position and enables Clear All in the next detour menu.
     */
    protected void startDetour(int index) {
        if(index == ROUTE_CURRENT) {
            getTrip();
            mDetourTrips.clear();
            ((NavigationMainActivity)context).clearDetourParams();
        } else {
            canClearDetour = true;
            ITrip toDetour = mDetourTrips.get(index);
            ((NavigationMainActivity)context).startDetour(toDetour);
        }
    }
    
    /**
     * The title is set on every call because the reused dialog may now describe a different route
     * than when it was created.
     */
    ListView getTripList(AlertDialog dialog){
        if(getTripList()){
            dialog.setView(mTripList);
        }
        int res = R.string.IDS_DETOUR_DETAILS;
        if (mCheckedRoute == ROUTE_CURRENT)
            res = R.string.IDS_CURRENT_DETAILS;
        dialog.setTitle(context.getString(res) + context.getString(R.string.IDS_COLON));
        return mTripList;
    }

    /**
     * Creates the detail list view once; returns true only on the creating call so the caller
     * knows to attach it.
     */
    private boolean getTripList(){
        boolean isNewOne = false;
        if(mTripList == null){
            isNewOne = true;
            mTripList = new ListView(context);
            mTripList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                                LinearLayout.LayoutParams.FILL_PARENT));
            mTripList.setCacheColorHint(0);
            mTripList.setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
        }   

        return isNewOne;
    }

    AlertDialog creatTripListDialog() {
        getTripList();

        int res = R.string.IDS_DETOUR_DETAILS;
        if (mCheckedRoute == ROUTE_CURRENT)
            res = R.string.IDS_CURRENT_DETAILS;

        AlertDialog d = new AlertDialog.Builder(context)
        .setTitle(context.getString(res) + context.getString(R.string.IDS_COLON))
        .setView(mTripList)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Backing out of the details returns to the compare dialog, marked as a
            // back-navigation so its view is not rebuilt.
            public void onCancel(DialogInterface dialog) {
                backToDialog(DIALOG_DETOUR_COMPARE);
            }
        })
        .create();

        return d;
    }

    /**
     * Returns the current trip for ROUTE_CURRENT, otherwise the stored detour at mCheckedRoute,
     * which requires a detour to have been added.
     */
    ITrip getExpendTrip() {
        ITrip toShow;
        if (mCheckedRoute == ROUTE_CURRENT) {
            toShow = getTrip();
        }
        else {
            toShow = mDetourTrips.get(mCheckedRoute);
        }
        return toShow; 
    }
    
    /**
     * Drops all cached views and dialogs so they are rebuilt next time; the detour trip survives
     * only when remainData is true.
     */
    void destroy(boolean remainData) {
        mDetourCompare = null;
        mRoadCheckList = null;
        mTripList      = null;
        mIncidentCheckList = null;
        if (mAllIncidents != null)
            mAllIncidents.clear();
        mRoadCheckDialog =  null;
        mIncidentDialog = null;
        if (!remainData && mDetourTrips != null) {
            mDetourTrips.clear();
        }
    }

    boolean isDetourDialog(int id) {
        return (id == DIALOG_DETOUR_COMPARE);
    }

    /**
     * Adds menu items only for the compare dialog, only while its map is visible and only when
     * TripUtils.isPedMode is false. Item 27 toggles traffic, with text and icon chosen from the
     * current traffic state; item 29 for incidents is added only when hasIncidents finds some on
     * the map.
     */
    void addMenuItems(int id, Menu menu) {
        if ((id == DIALOG_DETOUR_COMPARE) && (mDetourCompare != null) && mDetourCompare.isMapVisible() && !TripUtils.isPedMode(context)){
            String menuName;
            if (mDetourCompare.isTrafficView())
                menuName = context.getString(R.string.IDS_HIDE)+ " " + context.getString(R.string.IDS_TRAFFIC);
            else
                menuName = context.getString(R.string.IDS_SHOW)+ " " + context.getString(R.string.IDS_TRAFFIC);
            
            int i = mDetourCompare.isTrafficView() ? R.drawable.menu_traffic_off : R.drawable.menu_show_traffic;
            menu.add(0, 27, 0, menuName)
            .setIcon(i);
            
            if (hasIncidents(mDetourCompare.getDetourMap()))
                menu.add(0, 29, 0,
                     context.getString(R.string.IDS_INCIDENTS))
                     .setIcon(R.drawable.menu_incidents);
        }
    }
    
    /**
     * Reads the cached traffic incidents for the map, keeps the TrafficIncidentPOI entries inside
     * the map's boundary, sorts them nearest first and saves them as a new cache entry whose key
     * showIncidents later uses. Returns false and stores -999 as the key when nothing is cached,
     * and returns false when no incident lies inside the boundary.
     */
    private boolean hasIncidents(TileMapView mMap) {
        boolean result;
        CacheManager.ResultCacheInfo info = UiEngine.getInstance().getCacheManager().readCache(mMap.getController().getTrafficIncidentCacheKey());
        if (info == null) {
            result = false;
            trafficIncidentTempKey = -999;
        }else{
            ArrayList<TrafficIncidentPOI> withinScreenIncidents = new ArrayList<TrafficIncidentPOI>();
            for(int i = 0; i < info.getResultData().size(); ++i) {
                if (info.getResultData().get(i) instanceof TrafficIncidentPOI) {
                    Location incident = ((TrafficIncidentPOI) (info.getResultData().get(i))).getTrafficIncidentPlace().getLocation();
                    if (!mMap.getController().isBeyondBoundary(incident)) {
                        withinScreenIncidents.add((TrafficIncidentPOI) (info.getResultData().get(i)));
                    }
                }
            }
            if(withinScreenIncidents.size() == 0){
                result = false;
            }else{
                // Sorts ascending by getDistance: distances 300 and 120 come out as 120, 300.
                // Equal distances compare as 0 and keep their order, since Collections.sort is
                // stable.
                Comparator<TrafficIncidentPOI> comp = new Comparator<TrafficIncidentPOI>() {  
                                                            public int compare(TrafficIncidentPOI object1, TrafficIncidentPOI object2) {  
                                                                return (object1.getDistance() < object2.getDistance() ? -1 : (object1.getDistance() > object2.getDistance() ? 1 : 0));  
                                                            }
                                                        };
                Collections.sort(withinScreenIncidents, comp);
                // Keys 0 to n-1 follow the sorted order, so key 0 is the nearest incident.
                Hashtable<Integer, Object> tempTab = new Hashtable<Integer, Object>();
                for(int i = 0; i < withinScreenIncidents.size(); i++)
                    tempTab.put(i, withinScreenIncidents.get(i));
                trafficIncidentTempKey = UiEngine.getInstance().getCacheManager().saveCache((byte) 15, tempTab, (short)1);
                result = true;
            }
        }
        return result;
    }

    /**
     * AlertDialog that forwards every options menu callback to the hosting activity, which
     * requires the context to be an Activity.
     */
    public class MenuEnabledDialog extends AlertDialog{

        public MenuEnabledDialog(Context context, boolean cancelable,
                DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);

        }

        public MenuEnabledDialog(Context context, int theme) {
            super(context, theme);

        }

        public MenuEnabledDialog(Context context) {
            super(context);

        }
        
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            return ((Activity)DetourView.this.context).onCreateOptionsMenu(menu);            
        }
        
        
        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            return ((Activity)DetourView.this.context).onPrepareOptionsMenu(menu);            
        }
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return ((Activity)DetourView.this.context).onOptionsItemSelected(item);            
        }
        
        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return ((Activity)DetourView.this.context).onMenuItemSelected(featureId, item);            
        }
        
    }
    
    /**
     * Uses the cache key saved by the last hasIncidents call, so addMenuItems must have run for
     * the compare dialog first.
     */
    void showIncidents(){
        NavigationMenuHelper.showIncidents((NavigationMainActivity) context, 0, (byte) 1, trafficIncidentTempKey);
    }
    
    void showHideTraffic(){
        if (mDetourCompare!=null)
            mDetourCompare.showHideTraffic();
    }
}
