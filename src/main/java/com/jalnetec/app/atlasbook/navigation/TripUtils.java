/*
 * Collects static helpers that the navigation screens use to turn an ITrip's route information,
 * navigation state and traffic data into display strings, drawable ids, bitmaps, list adapters and
 * detour requests. Most methods read the trip afresh on each call and keep nothing between calls.
 * The shared state is the guidance information used for turn image ids and maneuver text, plus a
 * soft-reference cache of decoded turn bitmaps keyed by image code. Incident helpers filter the
 * trip's incidents by distance from the trip start. Adapter builders turn each maneuver or
 * incident into a Hashtable row bound through CustomViewBinder, and detour helpers map checked
 * rows back to maneuvers or incidents to build DetourParameters. setUpNavPreferenceByFileset
 * copies a navigation config tree into Preferences.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Debug;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NavigationRequest;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.app.atlasbook.search.FavoriteDetailActivity;
import com.jalnetec.app.atlasbook.search.FindMainView;
import com.jalnetec.app.atlasbook.share.PlaceMsgNewActivity;
import com.jalnetec.app.util.ConfigUtil;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.DataRoadInfo;
import com.jalnetec.nb.data.DetourAvoid;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.GuidanceInformation;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.Instruction;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.nb.navigation.TrafficInformation;
import com.jalnetec.nb.navigation.TrafficState;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds only static members and cannot be subclassed; the row keys below link the Hashtable rows
 * built by the adapter methods to the column-to-view mappings passed to SimpleAdapter.
 */
public final class TripUtils {
    /**
     * Placeholder of two spaces that getValidString and the start and destination street getters
     * return in place of a missing name.
     */
    static final String       VALID_STRING        = "  ";
    /**
     * Row keys name Hashtable entries in adapter rows, and one key can carry different value types
     * in different adapters: KEY_STREET_NAME holds a plain String in the direction lists but a
     * CheckableTextInfo in the checkable and compare lists.
     */
    public static final String KEY_STREET_NAME    = "st_name";
    public static final String KEY_STREET_NAME1   = "st_name1";

    private static final String KEY_DELAY_TIME    = "dl_t";
    /**
     * In the direction and dashboard lists this key holds a delay string or NO_INFO, but in the
     * road checkable list it holds an incident icon drawable id.
     */
    private static final String KEY_TRAFFIC_INFO  = "tr_info";
    private static final String KEY_TRAFFIC_ID    = "tr_id";

    private static final String KEY_DISTANCE      = "distance";
    private static final String KEY_COLOR         = "cl";

    private static final String KEY_DIRECTION_IMG = "dr_img";
    private static final String KEY_DIRECTION_TEXT = "dr_tx";

    private static final String KEY_TRAFFIC_IMG_BIG = "tr_img_b";

    /**
     * Shown where a maneuver has no traffic data or no current maneuver can be found.
     */
    static final String         NO_INFO             = "--";
    /**
     * Guidance data passed to route-information calls for turn image ids and maneuver text; while
     * it is null, getManeuverImage and getTurnImageId both return null.
     */
    static GuidanceInformation  mGuidanceInfo;
    /**
     * Lazily created map from turn image code to decoded bitmap; the soft references let the VM
     * reclaim bitmaps under memory pressure, and getTurnMapByCode decodes again when an entry is
     * gone or recycled.
     */
    static Hashtable<String, SoftReference<Bitmap>> mTurnImgs;
    
    /**
     * Counts the device as static when the current speed is at or below the configured msvh value:
     * with msvh 2.0, speeds 1.5 and 2.0 both give true and 2.5 gives false.
     */
    public static boolean isGPSStatic(ITrip trip) {
        double msvh = UiEngine.getInstance().getConfigEngine().getNavMsvh();
        return trip.getNavigationState().getCurrentSpeed()-msvh<=0;
    }

    /**
     * Builds zoom levels from the configured minimum up to but excluding the maximum: min 12 and
     * max 16 give {12, 13, 14, 15}. Equal values give an empty array, and a maximum below the
     * minimum makes the size negative, so the allocation throws NegativeArraySizeException.
     */
    static int[] getPedNavZoomLevelsConfig(Context context) {
        int min = UiEngine.getInstance(context).getConfigEngine().getPedMinZoom();
        int max = UiEngine.getInstance(context).getConfigEngine().getPedMaxZoom();
        int[] result = new int[max-min];
        for(int i=0;i+min<max;i++){
            result[i]=i+min;
        }
        return result;
    }

    static int getPedNavDefaultZoomConfig(Context context) {
        return UiEngine.getInstance(context).getConfigEngine().getPedDefaultZoom();
    }

    public static void profileNav(String info) {
        Nimlog.w("NAV_PROFILE", info);
    }
    
    /**
     * Writes a snapshot of the navigation state to the log and returns right after the route-match
     * flag when there is no first fix yet. Any exception from the getters is caught and logged, so
     * the dump never propagates into the caller.
     */
    public static void dumpNavigationState(NavigationState navState){
        try{
            Nimlog.i("NAV_DUMP", "ISMATCHINITIAL="+navState.isInitialRouteMatch());
            if(!navState.isFirstFixDone())
            {
                Nimlog.i("NAV_DUMP", "Not have First fix , return");
                return;
            }
            Nimlog.i("NAV_DUMP", "Current Fix: "+navState.getCurrentFix().getLatitude()+" , "+navState.getCurrentFix().getLongitude());
            Nimlog.i("NAV_DUMP", "CURRMAN="+navState.getCurrentManeuver().getCurrentRoadInfo().getPrimary());
            Nimlog.i("NAV_DUMP", "CURRSTREET="+navState.getCurrentStreet());
            IRoutePosition rPos=navState.getCurrRoutePos();
            Nimlog.i("NAV_DUMP",",SEGREMAINING="+rPos.getSegmentRemain());
            Nimlog.i("NAV_DUMP",",TURN_REMAINING_TIME="+navState.getTurnRemainTime());
            Nimlog.i("NAV_DUMP",",TURN_REMAINING_DIST="+navState.getTurnRemainDistance());
            Nimlog.i("NAV_DUMP","TURN_CODE="+navState.getTurnCode());
            Nimlog.i("NAV_DUMP",",TRIP_REMAINING_TIME="+navState.getTripRemainTime());
            Nimlog.i("NAV_DUMP",",TRIP_REMAINING_DIST="+navState.getTripRemainDistance());
            Nimlog.i("NAV_DUMP",",TRIP_START="+navState.isInitialRouteMatch());
            // Each text block is flattened by appending a comma after every fragment: fragments
            // "Turn" and "left" log as "Stack_Text=Turn,left,".
            FormattedTextBlock text=navState.getStackText();
            if(text!=null){
                int count=text.getFormattedTextCount();
                StringBuffer sb=new StringBuffer("Stack_Text=");
                for(int i=0;i<count;i++){
                    sb.append(text.getFormattedText(i).getText()).append(",");
                }
                Nimlog.i("NAV_DUMP",sb.toString());
            }
            text=navState.getStackText();
            if(text!=null){
                int count=text.getFormattedTextCount();
                StringBuffer sb=new StringBuffer("Summary_Text=");
                for(int i=0;i<count;i++){
                    sb.append(text.getFormattedText(i).getText()).append(",");
                }
                Nimlog.i("NAV_DUMP",sb.toString());
            }
            text=navState.getArrivalText();
            if(text!=null){
                int count=text.getFormattedTextCount();
                StringBuffer sb=new StringBuffer("Arrival_Text=");
                for(int i=0;i<count;i++){
                    sb.append(text.getFormattedText(i).getText()).append(",");
                }
                Nimlog.i("NAV_DUMP",sb.toString());
            }
        }catch(Exception e){
            Nimlog.i("NAV_DUMP","Exception in dumpNavigationState(): "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the estimated arrival as epoch milliseconds: now plus the remaining trip time plus
     * the remaining delay, both in seconds. Example: 900 s remaining and 5 delay minutes give now
     * + (900 + 300) * 1000 ms. A remaining distance of exactly 0 switches to the route's planned
     * totals.
     */
    static long getArrivalTime(ITrip trip) {
        // This remaining distance is only tested against zero below; it never enters the sum.
        Long arrivalTime = (long)trip.getNavigationState().getTripRemainDistance();
        Long tripTime = trip.getNavigationState().getTripRemainTime();
        // getDelayMins sums minutes over the maneuvers still ahead, and multiplying by 60 puts the
        // delay in seconds like tripTime.
        Long delayTime = getDelayMins(trip)*60L;

        if (arrivalTime == 0) {
            arrivalTime = (long)trip.getRouteInfo().getTotalDistance();
            tripTime = (long)trip.getRouteInfo().getTotalTime();
            // The fallback delay comes from the route information already in seconds, so it is not
            // multiplied by 60.
            delayTime = (long)trip.getRouteInfo().getTotalTripDelaySeconds(0);
        }
        long currentTime = System.currentTimeMillis();
        currentTime += tripTime*1000;
        currentTime += delayTime*1000;
        return currentTime;
    }
    


    /**
     * Reads the device monitor's call-trigger flag, while isCurrentlyVoiceCalling below reads its
     * on-call flag; the two are separate queries.
     */
    static boolean isVoiceCalling(Context context) {
        return UiEngine.getInstance(context).getDeviceMonitorEngine().isCallTriggered();
    }

    public static boolean isCurrentlyVoiceCalling() {
    	    return UiEngine.getInstance().getDeviceMonitorEngine().isCurrentOnCall();
    }

    /**
     * Any route mode other than 0 or 1 counts here; the adapter builders use the same split when
     * deciding whether to fill the traffic columns.
     */
    static boolean isPedMode(Context context) {
        int type = getCurrentRouteType(context);
        return (type != 0)
                && (type != 1);
    }


    static boolean isRoaming(Context context) {
        return Utilities.isRoaming();
    }

    static void stopGPSListening(Context context) {
        // 7011: UI command that stops GPS listening
        UiEngine.getInstance(context).handleUiCmd(
                Constant.NavigationCmd.STOP_GPS_LISTENING, null, null);
    }

    /**
     * Straight-line distance from the route origin to the current GPS fix, or the sentinel -1 when
     * either is missing.
     */
    static double calculateDisBetweenStartAndCurr(ITrip trip) {
        double distance = -1;
        Place start = trip.getRouteInfo().getOrigin();
        GPSPosition curr = trip.getNavigationState().getCurrentFix();
        if (start != null && curr != null) {
            distance = Spatial.losDistance(
                    start.getLocation().getLatitude(),
                    start.getLocation().getLongitude(),
                    curr.getLatitude(),
                    curr.getLongitude(), null);
        }
        return distance;
    }

    /**
     * Returns null rather than a text when the distance is the -1 sentinel.
     */
    static String getDisTextBetweenStartAndCurr(Context context, ITrip trip) {
        double distance = calculateDisBetweenStartAndCurr(trip);
        return distance < 0 ? null : Utilities.getDistanceByPreference(
                context, distance);
    }

    /**
     * Copies every incident that the traffic information reports for threshold 0.0 into a typed
     * list; each element is cast, so anything other than a TrafficIncidentPlace in the vector
     * throws ClassCastException.
     */
    static ArrayList<TrafficIncidentPlace> getTrafficIncidentsInfo(TrafficInformation ti) {
        double incidentSearchThreshold = 0.0;
        ArrayList<TrafficIncidentPlace> incidents = new ArrayList<TrafficIncidentPlace>();
        Vector v = ti.getTrafficIncidents(incidentSearchThreshold);
        for (int i = 0; i < v.size(); i++) {
        	incidents.add((TrafficIncidentPlace)v.elementAt(i));
        }
        return incidents;
    }
    
    /**
     * Reads the same incident list but keeps only incidents strictly beyond currentPosi, so an
     * incident exactly at the current position is dropped.
     */
    static ArrayList<TrafficIncidentPlace> getTrafficIncidentsInfo(TrafficInformation ti, double currentPosi) {
        double incidentSearchThreshold = 0.0;
        ArrayList<TrafficIncidentPlace> incidents = new ArrayList<TrafficIncidentPlace>();
        Vector v = ti.getTrafficIncidents(incidentSearchThreshold);
        for (int i = 0; i < v.size(); i++) {
            TrafficIncidentPlace tip = (TrafficIncidentPlace)v.elementAt(i);
            if(tip.getDistanceFromStartOfTrip()>currentPosi){
                incidents.add(tip);
            }      	
        }
        Nimlog.e("getTrafficIncidentsInfo", "[getTrafficIncidentsInfo]incidents.size"+incidents.size());
        return incidents;
    }
    /**
     * Returns null when the trip has no incidents at all, but an empty list when incidents exist
     * and all lie behind the driver. Each kept incident gets its distance ahead of the driver: an
     * incident 2000 from the start with the driver at 1200 becomes a POI at 800.
     */
    static ArrayList<TrafficIncidentPOI> getTrafficIncidentAsPOIs(ITrip trip) {
        ArrayList<TrafficIncidentPOI> poi = new ArrayList<TrafficIncidentPOI>();
        ArrayList<TrafficIncidentPlace> incidents = getTrafficIncidentsInfo(trip.getTrafficInfo());
        if ((incidents == null) || (incidents.size() <=0)) {
            return null;
        }

        // Travelled distance is derived from route total minus remaining distance, the same
        // measure getTrafficIncidentState uses.
        double curr = getCurrentPositionToStartPoint(trip);

        int size  = incidents.size();
        for (int i = 0; i <size; i ++ ) {
            Double d =  incidents.get(i).getDistanceFromStartOfTrip();
            if (d > curr) {
                poi.add(new TrafficIncidentPOI(incidents.get(i), d - curr));
            }
        }
        return poi;
    }

    /**
     * Describes the next incident after positionOfTrip (inside length when length is positive) or
     * returns null. Here distance holds the incident's absolute distance from the trip start while
     * disStr formats the gap ahead of positionOfTrip; getUpcomingFirstIncidentState stores the gap
     * in distance instead.
     */
    static IncidentState getUpcomingIncidentState(Context context, TrafficInformation ti, TrafficState ts, double positionOfTrip, double length) {
        IncidentState is = new IncidentState();
        // The fresh state object receives the incident's 1-based index inside getUpcomingIncident;
        // has and the other fields are filled only when an incident is found.
        TrafficIncidentPlace tp = getUpcomingIncident(ti, positionOfTrip, length, is);
        if (tp != null) {
            is.has = true;
            is.distance = tp.getDistanceFromStartOfTrip() ;
            double dis = (tp.getDistanceFromStartOfTrip() - positionOfTrip);
            Nimlog.i("Traffic", "getUpcomingIncidentState Dis " + dis);
            is.disStr = Utilities.getDistanceByPreference(context, dis);
            int severity = tp.getSeverity();
            is.background = getTrafficIncidentIconBySeverity(severity);

        } else {
            is = null;
        }

        return is;
    }

    /**
     * Live-display variant: distance holds the gap ahead of positionOfTrip, and the result is null
     * when no incident is found or the gap exceeds 10000. Example: position 4000 with an incident
     * at 9000 gives distance 5000, while an incident at 15000 (gap 11000) gives null.
     */
    static IncidentState getUpcomingFirstIncidentState(Context context, TrafficInformation ti, TrafficState ts, double positionOfTrip, double length) {
        IncidentState is = new IncidentState();
        TrafficIncidentPlace tp = getUpcomingIncident(ti, positionOfTrip, length, is);
        if (tp != null) {
            is.has = true;

            double dis = (tp.getDistanceFromStartOfTrip() - positionOfTrip);
            if (dis > 10000) {
                Nimlog.i("Traffic", "Distance " + dis + " is larger than threshold to show.");
                is = null;
            } else {
                Nimlog.i("Traffic", "getUpcomingIncidentState Dis " + dis);
                is.distance = dis;
                is.disStr = Utilities.getDistanceByPreference(context, dis);
                int severity = tp.getSeverity();
                is.background = getTrafficIncidentIconBySeverity(severity);
            }
        } else {
            is = null;
        }

        return is;
    }

    /**
     * Takes the incidents already filtered to lie beyond positionOfTrip and picks the first one
     * inside (positionOfTrip, positionOfTrip + lenght] when lenght is positive, or simply the
     * first one otherwise. The pick's 1-based position in that filtered list is written into
     * is.index.
     */
    static TrafficIncidentPlace getUpcomingIncident(TrafficInformation ti, double positionOfTrip, double lenght, IncidentState is) {
        double upComingDis = -1;
        ArrayList<TrafficIncidentPlace> incidents = getTrafficIncidentsInfo(ti, positionOfTrip);
        TrafficIncidentPlace tp = null;

        int size = incidents.size();
        int i = 0;
        for (; i < size; i ++) {
            tp = incidents.get(i);
            final double d = tp.getDistanceFromStartOfTrip();
            // Example: position 1000 with lenght 500 accepts an incident at 1400 and passes over
            // one at 1600.
            if (lenght > 0) {
                if ((d > positionOfTrip) && (d <= (positionOfTrip + lenght))) {
                    upComingDis = d;
                    break;
                }
            } else if (d > positionOfTrip) {
                upComingDis = d;
                break;
            }
        }

        // When nothing matched, the loop has left tp on the last element examined, so it must be
        // cleared here. A match at distance 0, only possible with a negative position, also fails
        // this test and counts as none.
        if (upComingDis > 0) {
            is.index = String.valueOf(i+1);
            Nimlog.e("TrafficIncidentPlace", "[is.index]"+is.index);
        } else {
            tp = null;
        }
        return tp;
    }

    /**
     * Distance travelled along the route as planned total minus remaining: a 10000 route with 3500
     * left gives 6500.
     */
    static double getCurrentPositionToStartPoint(ITrip trip) {
    		double tripDis = trip.getRouteInfo().getTotalDistance();
    		double remainDis = trip.getNavigationState().getTripRemainDistance();
    		return (tripDis - remainDis);
    	}

    /**
     * Passes length -1, so the first incident anywhere ahead is chosen, still subject to the 10000
     * display limit.
     */
    static IncidentState getTrafficIncidentState(Context context, ITrip trip) {
        return getUpcomingFirstIncidentState(
                context,
                trip.getTrafficInfo(),
                trip.getTrafficState(),
                getCurrentPositionToStartPoint(trip),
                -1);
    }


    /**
     * Maps severity to a background: 0 red, 1 orange, 2 and 3 amber, anything else blank.
     */
    static int getTrafficIncidentBackgroundBySeverity(int severity) {
        switch (severity) {
            case 0 :
                return R.drawable.red;
            case 1 :
                return R.drawable.orange;
            case 2 :
            case 3 :
                return R.drawable.amber;
            default :
                return R.drawable.blank;
        }
    }
    /**
     * Severities 0 and 1 get their own icons; every other value, including negative ones, falls
     * back to the amber icon.
     */
    public static int getTrafficIncidentIconBySeverity(int severity) {
        switch (severity) {
            case 0 :
                return R.drawable.red_traffic;
            case 1 :
                return R.drawable.orange_traffic;
            default :
                return R.drawable.gps_amber;
        }    	
    }    
    /**
     * Unlike the incident mappings this has no fallback: values outside 0 to 2 throw
     * IllegalArgumentException, so callers must pass a checked severity.
     */
    public static int getTrafficCongestionIconBySeverity(int severity){
    	switch (severity) {
        case 0:
        	return R.drawable.traffic_congestion_yellow;	
        case 1:
        	return R.drawable.traffic_congestion_orange;
        case 2:
        	return R.drawable.traffic_congestion_red;
        default:
        	throw new IllegalArgumentException();
    	}
    }
    
    /**
     * Returns 0 for a missing trip or navigation state. Off route, the angle is the one
     * Utilities.degreeOfTwoPoints computes from the current position to the route origin. On
     * route, the reported heading is negated, so heading 90 gives -90.
     */
    static float getCompassDegree(ITrip trip){
        float compassOrientation = 0.0f;
        if (trip != null && trip.getNavigationState() != null) {
            if(!trip.getNavigationState().isOnRoute()){
                double degree=Utilities.degreeOfTwoPoints(trip.getNavigationState().getLatitude(),trip.getNavigationState().getLongitude(), 
                		trip.getRouteInfo().getOrigin().getLocation().getLatitude(),trip.getRouteInfo().getOrigin().getLocation().getLongitude());
                compassOrientation=(float)degree;
            }
            else{
                double azimuth = trip.getNavigationState().getHeading();
                // -999 marks an unknown heading
                compassOrientation = azimuth == -999.0 ? 0 : (float)-azimuth;
            }
        }
        return compassOrientation;
    }

    static void playAnounce(Context context, int announceId) {
        // 7012: UI command that plays a navigation announcement
        UiEngine.getInstance(context)
            .handleUiCmd(Constant.NavigationCmd.PLAY_ANNOUNCE,
                    new Object[] {new NavigationRequest(announceId)}, null);
    }
    
    /**
     * Dumps the heap to a fixed external-storage path named after fileNo, and an I/O failure is
     * only logged. getTurnMapByCode calls this with 0 on each out-of-memory failure, so every such
     * dump overwrites the same file.
     */
    public static void recordHprof(int fileNo) {
        try {
            String fn = "/sdcard/nav_prof_" + fileNo + ".hprof";
            Debug.dumpHprofData(fn);
            Nimlog.i("Nav_Prof", "Save " + fn);
        } catch (IOException e) {
            Nimlog.e("Nav_Prof", "I/O exception " + e.getMessage());
            e.printStackTrace();
        }
        
    }    

    public static void recordHprof(Context context,int fileNo) {
        try {
            String filename = "nav_prof_" + fileNo + ".hprof";
            // Opening and closing the output creates the file in app-private storage with
            // MODE_PRIVATE before its absolute path is handed to the heap dump.
            context.openFileOutput(filename, Context.MODE_PRIVATE).close();
            File file = context.getFileStreamPath(filename);
            Debug.dumpHprofData(file.getAbsolutePath());
            Nimlog.i("Nav_Prof", "Save " + file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            Nimlog.e("Nav_Prof", "FileNotFoundException exception " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Nimlog.e("Nav_Prof", "I/O exception " + e.getMessage());
            e.printStackTrace();
        }
        
    }

    static Place getDestination(ITrip trip) {
        return trip.getRouteInfo().getDestination();
    }

    static Place getOringination(ITrip trip) {
      return trip.getRouteInfo().getOrigin();
  }
    
    
    static GPSPosition getMyCurrentLocation(ITrip trip) {
        return trip.getNavigationState().getCurrentFix();
    }

    /**
     * Fills the location wizard result helper, created with byte 2, with the destination (selected
     * position 1, formatted address and the Place) and then starts PlaceMsgNewActivity with
     * clean_wizard false. The place itself is not put into the Intent.
     */
    static void shareArrivalPlace(Context context, ITrip trip) {
        Place place = getDestination(trip);
        LocWizardResultHelper.getInstance(context, (byte) 2)
                .storeSelectedPos(1)
                .storeLayout(R.drawable.nearme_icon, Utilities.parseFormattedAddress(place))
                .storePlace(place);

        Intent intent =  new Intent (context, PlaceMsgNewActivity.class);
        intent.putExtra("clean_wizard", false);
        context.startActivity(intent);
    }

    /**
     * Stores the maneuver's point, country code and primary road name, not a Place, in the helper
     * created with byte 1, and then opens the search screen through openFindMainView.
     */
    static void findInsideManeuver(Context context, NavManeuver manuver) {
        DataRoadInfo ri = manuver.getCurrentRoadInfo();
        LocWizardResultHelper.getInstance(context,
                (byte) 1).storeSelectedPos(
                2).storeLayout(
                R.drawable.nearme_icon, ri.getPrimary()).storeLocation(
                manuver.getPoint().latitude, manuver.getPoint().longitude,
                manuver.getCountryCode());

        openFindMainView(context);
    }

    static void openFindMainView(Context context) {
        Intent i = new Intent(context, FindMainView.class);
        i.putExtra("FROM_NAV", true);
        context.startActivity(i);
    }

    /**
     * Sets up the helper like shareArrivalPlace but with byte 1, then opens the favorite detail
     * screen with favorite_place_edit false.
     */
    static void addArrivalToFavorite(Context context, ITrip trip) {
        Place place = getDestination(trip);
        LocWizardResultHelper mHelper =  LocWizardResultHelper.getInstance(
                context, (byte) 1);
        mHelper.storeSelectedPos(1)
                .storeLayout(R.drawable.nearme_icon,
                        Utilities.parseFormattedAddress(place)).storePlace(place);

        Intent intent =  new Intent (context, FavoriteDetailActivity.class);
        intent.putExtra("favorite_place_edit", false);
        context.startActivity(intent);
    }


    /**
     * Sets up the same destination entry as addArrivalToFavorite, but opens the search screen with
     * FROM_NEARBY instead of FROM_NAV.
     */
    static void searchArrivalNearBy(Context context, ITrip trip) {
        Place p = getDestination(trip);
        LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(
                context, (byte) 1);
        mHelper.storeSelectedPos(1)
                .storeLayout(R.drawable.nearme_icon,
                        Utilities.parseFormattedAddress(p)).storePlace(p);

        Intent i = new Intent(context, FindMainView.class);
        i.putExtra("FROM_NEARBY", true);
        context.startActivity(i);
    }

    static String getValidString(String str) {
        return str == null || str.equals("") ? VALID_STRING : str;
    }

    /**
     * The first maneuver's current road stands for the start street, and a null maneuver yields
     * the two-space placeholder.
     */
    static String getStartStreetName(ITrip trip) {
        NavManeuver start = trip.getRouteInfo().getManeuver(0);
        return start == null ? VALID_STRING : start.getCurrentRoadInfo().getPrimary();
    }

    /**
     * Reads the last maneuver at index count - 1 and returns its current road, or the placeholder
     * when that maneuver is null.
     */
    static String getDestStreetName(ITrip trip) {
        NavManeuver end = trip.getRouteInfo().getManeuver(
                trip.getRouteInfo().getManeuverCount() - 1);
        return end == null ? VALID_STRING : end.getCurrentRoadInfo().getPrimary();
    }

    /**
     * Fills INNER_FORMAT5 with the delay label, the delay minutes summed from the current maneuver
     * on, and the minute label.
     */
    static String getDelayText(Context context, ITrip trip) {
        return Utilities.formatString(context,
                R.string.INNER_FORMAT5,
                new Object[] {context.getString(R.string.IDS_DELAY), getDelayMins(trip),
                context.getString(R.string.IDS_MIN)});
    }

    /**
     * Converts the remaining delay minutes to seconds before building the time entity.
     */
    static Utilities.ValueWithUnit.Time getDelayTimeEntity(Context context, ITrip trip) {
        return Utilities.getTimeEntityFromSecond(context, getDelayMins(trip) * 60);
    }

    /**
     * The total texts come from the route as planned, while the remaining texts below come from
     * the live navigation state.
     */
    static String getTotalTimeText(Context context, ITrip trip) {
        return Utilities.getTimeIntervalFromSecond(context, getTotalTime(trip));
    }

    static String getRemainingTimeText(Context context, ITrip trip) {
        return Utilities.getTimeIntervalFromSecond(context, trip.getNavigationState().getTripRemainTime());
    }

    static Utilities.ValueWithUnit.Time getRemainingTimeEntity(Context context, ITrip trip) {
        return Utilities.getTimeEntityFromSecond(context, trip.getNavigationState().getTripRemainTime());
    }

    static String getTotalDistanceText(Context context, ITrip trip) {
        return Utilities.getDistanceByPreference(context, getTotalDistance(trip));
    }

    static String getRemainingDistanceText(Context context, ITrip trip) {
        return Utilities.getDistanceByPreference(context, trip.getNavigationState().getTripRemainDistance());
    }

    /**
     * Fills INNER_FORMAT3 with total distance, the lower-cased "about" word and total time.
     */
    static String getDistanceAndTimeText(Context context, ITrip trip) {
        return Utilities.formatString(context,
                R.string.INNER_FORMAT3,
                new Object[] {getTotalDistanceText(context, trip),
                context.getString(R.string.IDS_ABOUT).toLowerCase(), getTotalTimeText(context, trip)});
    }

    /**
     * Negative indices are clamped to 0 before looking one maneuver ahead. With 5 maneuvers, index
     * 3 returns maneuver 4's road name (or the placeholder when it is empty) and index 4 returns
     * the destination string.
     */
    static String getNextManueverInfo(Context context, ITrip trip, int currentIndex) {
        currentIndex = currentIndex < 0 ? 0 : currentIndex;
        return currentIndex + 1 >= trip.getRouteInfo().getManeuverCount() ? context
                .getString(R.string.IDS_DESTINATION) : getValidString(trip
                        .getRouteInfo().getManeuver(currentIndex + 1).getCurrentRoadInfo()
                        .getPrimary());
    }

    /**
     * Off route gives the off-route string; on route gives the clamped current maneuver's primary
     * road name, or NO_INFO when that maneuver is null.
     */
    static String getCurrentRoadInfo(Context context, ITrip trip) {
        if (!trip.getNavigationState().isOnRoute()) {
            return context.getString(R.string.IDS_OFF_ROUTE);
        } else {
            NavManeuver nm = getCurrentManuever(trip);
            return nm == null ? NO_INFO : nm.getCurrentRoadInfo().getPrimary();
        }
    }

    /**
     * When the current maneuver number equals the last index, the destination's formatted location
     * replaces the turn road. Otherwise the clamped current maneuver's primary turn road name is
     * returned.
     */
    static String getCurrentTurnRoadInfo(Context context, ITrip trip) {
        if(trip.getNavigationState().getCurrManeuverNumber() == trip.getRouteInfo().getManeuverCount()-1){
            return getDestinationAddress(context, trip);
        }
        NavManeuver nm = getCurrentManuever(trip);
        return nm.getTurnRoadInfo().getPrimary();
    }
    
    static String getDestinationAddress(Context context, ITrip trip){
        return trip != null ? getDestinationAddressByRouteInfo(context, trip.getRouteInfo()) : context.getString(R.string.IDS_DESTINATION);
    }
    
    /**
     * Falls back to the destination resource string when the route or its destination is missing;
     * otherwise shows the destination location as formatted by Utilities.formatLocation.
     */
    static String getDestinationAddressByRouteInfo(Context context, RouteInformation ri){
        return ri != null && ri.getDestination() != null ? Utilities.formatLocation(ri.getDestination().getLocation()) : context.getString(R.string.IDS_DESTINATION);
    }

    /**
     * Secondary turn road name of the clamped current maneuver.
     */
    static String getCurrentTurnRoadSecInfo(Context context, ITrip trip) {
        NavManeuver nm = getCurrentManuever(trip);
        return nm.getTurnRoadInfo().getSecondary();
    }

    static long getTotalRemainTime(NavigationState ns) {
        return ns.getTripRemainTime();
    }

    static double getTotalRemainDistance(NavigationState ns) {
        return ns.getTripRemainDistance();
    }

    /**
     * The remaining trip time is handed straight to the seconds-based interval formatter, as
     * getRemainingTimeText does.
     */
    static String getTotalRemainTimeText(Context context, NavigationState ns) {
        return Utilities.getTimeIntervalFromSecond(context, getTotalRemainTime(ns));
    }

    static String getTotalRemainDistanceText(Context context, NavigationState ns) {
        return Utilities
                .getDistanceByPreference(context, getTotalRemainDistance(ns));
    }

    static Utilities.ValueWithUnit.Distance getTotalRemainDistancEntity(Context context, NavigationState ns) {
        return Utilities.getDistanceEntityByPreference(context,
                getTotalRemainDistance(ns));
    }

    /**
     * Logs the planned total time and truncates it to a long for the seconds-based formatters.
     */
    static long getTotalTime(ITrip trip) {
    	Nimlog.i("triptime", " = "+trip.getRouteInfo().getTotalTime());
        return (long)trip.getRouteInfo().getTotalTime();
    }

    static double getTotalDistance(ITrip trip) {
    	   Nimlog.i("tripdis", " = "+trip.getRouteInfo().getTotalDistance());
        return trip.getRouteInfo().getTotalDistance();
    }

    /**
     * Sums delay minutes from the current maneuver to the last one, counting from 0 when the
     * current number is negative. Example: current 2 of 5 maneuvers with delays 1, 0 and 3 for
     * maneuvers 2 to 4 gives 4.
     */
    static long getDelayMins(ITrip trip) {
        long delayMins = 0;
        int count = trip.getRouteInfo().getManeuverCount();
        int currIndex = trip.getNavigationState().getCurrManeuverNumber();

        currIndex = currIndex < 0 ? 0 : currIndex;
        for (int i = currIndex; i < count; i++) {
            delayMins += trip.getRouteInfo().getManeuver(i)
                                    .getTotalDelayInMinutes();
        }
        return delayMins;
    }

    /**
     * Returns null while no guidance information is set. Significant maneuvers get their image id
     * from the route information; all others use the fixed code "nc", and the bitmap comes from
     * the shared cache.
     */
    static Bitmap getManeuverImage(Context context, RouteInformation routeInfo, int index)
    throws NimAppException {
        Bitmap bitmap;
        if (mGuidanceInfo == null) {
            bitmap = null;
        } else {
            final String id;
            if (routeInfo.isSignificantManeuver(index)) {
                id = routeInfo.getTurnImageId(index,
                        3, mGuidanceInfo);
            } else {
                id = "nc";
            }

            bitmap = getTurnMapByCode(context, id);
        }
        return bitmap;
    }
    
    /**
     * Same id lookup as getManeuverImage without the significance check or the bitmap, and null
     * while no guidance information is set.
     */
    static String getTurnImageId(RouteInformation routeInfo, int index){
        return mGuidanceInfo == null ? null : routeInfo.getTurnImageId(index,
                3, mGuidanceInfo);
    }

    /**
     * Returns the cached bitmap for code, or decodes the route image bytes from the resource
     * engine and caches the result. Failures return null instead of throwing: a NimAppException,
     * an OutOfMemoryError (which also triggers a heap dump) and any other exception, such as null
     * image bytes, are all caught.
     */
    static Bitmap getTurnMapByCode(Context context, String code) {
    	Bitmap bitmap;
        byte[] icon;
        try {
            if (mTurnImgs == null) {
                mTurnImgs = new Hashtable<String, SoftReference<Bitmap>>();
            }

            SoftReference<Bitmap> s = mTurnImgs.get(code);
            // An entry is reloaded when it is absent, cleared by the collector, or recycled, since
            // a recycled bitmap can no longer be drawn.
            if (s == null || s.get() == null || s.get().isRecycled()) {
                icon = UiEngine.getInstance(context).getResourceEngine()
                    .getRouteImage(code);
                // decodeByteArray returns null for bytes it cannot decode; that null is wrapped
                // and stored, so the method returns null and the next call for the same code
                // decodes again.
                Bitmap b = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                SoftReference<Bitmap> newRef = new SoftReference<Bitmap>(b);
                mTurnImgs.put(code, newRef);
                bitmap = newRef.get();

            } else {
                bitmap = s.get();
            }
        } catch (NimAppException e) {
            bitmap = null;
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        		recordHprof(0);
            Nimlog.e("bitmap out of memory",e.toString());
            e.printStackTrace();
            bitmap = null;
        } catch (Exception e) {
            Nimlog.e("TURN IMAGE", "exception when get turn img. code= "+code);
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns only the first fragment of the maneuver text, built with the user's metric or
     * imperial distance setting read from preferences.
     */
    static String getManueverSimpleText(ITrip trip, int index) {
    	boolean isMetric = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).isDistanceUnitMetric();
        return trip.getRouteInfo()
                .getManeuverText (index, true, mGuidanceInfo, isMetric).getFormattedText(0).getText();
    }

    /**
     * Joins all fragments of the maneuver text in order: fragments "Turn right" and a new-line
     * "onto Elm St" give "Turn right\nonto Elm St".
     */
    static String getManueverText(RouteInformation routeInfo, int index) {
    	boolean isMetric = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).isDistanceUnitMetric();
        FormattedTextBlock text = routeInfo
                .getManeuverText (index, true, mGuidanceInfo, isMetric);
        int count = text.getFormattedTextCount();
        String str = "";
        for (int i = 0; i < count; i ++) {
            String s = text.getFormattedText(i).getText();
            // A fragment flagged as starting a new line gets a newline before it unless the
            // fragment is exactly one space.
            if (text.getFormattedText(i).isNewLine() && !s.equals(" ")) {
                str += "\n";
            }
            str += s;
        }
        return str;
    }

    /**
     * Maneuvers without traffic data get the gray icon. Otherwise the delay percentage becomes a
     * score of 10000 / (100 + delay), which is 100 with no delay and 50 at 100% delay, and
     * getTrafficImageByDelay picks the icon from that score.
     */
    static int getTrafficImage(RouteInformation routeInfo, int index) {
        NavManeuver nm = routeInfo.getManeuver(index);

        if (nm.hasNoTraffic()) {
            return  R.drawable.traffic_gray;
        } else {
            double delay =  nm.getDelayPercentage();
            return getTrafficImageByDelay(10000 / (100 + delay));
        }
    }
    /**
     * Same score as getTrafficImage, mapped onto the trfc_delay icon set with its own gray
     * fallback.
     */
    static int getV6XTrafficImage(RouteInformation routeInfo, int index){
        NavManeuver nm = routeInfo.getManeuver(index);

        if (nm.hasNoTraffic()) {
            return  R.drawable.trfc_delay_grey;
        } else {
            double delay =  nm.getDelayPercentage();
            return getV6XDelayImageByDelay(10000 / (100 + delay));
        }
    }

    /**
     * Same score for the whole trip from the trip delay percentage, with the gray icon for a null
     * trip or route.
     */
    static int getTotalTrafficImage(ITrip trip) {
        if(trip!=null&&trip.getRouteInfo()!=null){
            double delay = trip.getRouteInfo().getTripDelayPercentage();
            return getTrafficImageByDelay(10000 / (100 + delay));
        }
        return R.drawable.traffic_gray;
    }
    
    /**
     * Whole-trip score mapped onto the trfc_delay icon set, with gray for a null trip or route.
     */
    static int getV6XDelayImage(ITrip trip){
        if(trip!=null&&trip.getRouteInfo()!=null){
            double delay = trip.getRouteInfo().getTripDelayPercentage();
            return getV6XDelayImageByDelay(10000 / (100 + delay));
        }
        return R.drawable.trfc_delay_grey;
    }

    /**
     * Buckets the score: above 83.33 green, above 67.67 green-yellow, above 33.33 yellow, above
     * 16.67 yellow-red, 0 up to 16.67 red, and negative gray. Delays of 10% (score 90.9), 50%
     * (66.7) and 300% (25) land in green, yellow and yellow-red.
     */
    static int getV6XDelayImageByDelay(double d) {
        return d > 83.33 ? R.drawable.trfc_delay_green : d > 67.67 ? R.drawable.trfc_delay_green_yellow : d > 33.33 ? R.drawable.trfc_delay_yellow 
                : d > 16.67 ? R.drawable.trfc_delay_yellow_red : d >= 0 ? R.drawable.trfc_delay_red : R.drawable.trfc_delay_grey;
    }

    /**
     * Same thresholds as getV6XDelayImageByDelay, applied to the traffic_ icon set.
     */
    static int getTrafficImageByDelay(double d) {
        return d > 83.33 ? R.drawable.traffic_green : d > 67.67 ? R.drawable.traffic_grn_yllw : d > 33.33 ? R.drawable.traffic_yllw 
                : d > 16.67 ? R.drawable.traffic_yllwred : d >= 0 ? R.drawable.traffic_red : R.drawable.traffic_gray;
    }
    /**
     * Gray for maneuvers without traffic data; otherwise the delay score from getTrafficImage
     * mapped to a plain color, which the trip list uses as the delay cell background.
     */
    static int getTrafficColor(RouteInformation routeInfo, int index) {
        NavManeuver nm = routeInfo.getManeuver(index);
        if (nm.hasNoTraffic()) {
            return  Color.GRAY;
        } else {
            double delay =  nm.getDelayPercentage();
            return getTrafficColorByDelay(10000 / (100 + delay));
        }
    }
    /**
     * The same thresholds collapse to three colors: above 67.67 green... in fact above 83.33
     * green, above 33.33 yellow, 0 up to 33.33 red, negative gray. A 30% delay (score 76.9) gives
     * yellow.
     */
    static int getTrafficColorByDelay(double d) {
        return d > 83.33 ? Color.GREEN : d > 67.67 ? Color.YELLOW : d > 33.33 ? Color.YELLOW 
                : d > 16.67 ? Color.RED : d >= 0 ? Color.RED : Color.GRAY;
    }
    /**
     * False without traffic information. Otherwise asks for an incident at distance 0 when there
     * is no navigation state, and at the current distance from the trip start when there is one.
     */
    static boolean hasTrafficIncident (ITrip trip) {
        if (trip.getTrafficInfo() == null){
            return false;
        }
        if (trip.getNavigationState() == null) {
            return trip.getTrafficInfo().getTrafficIncident(0) == null ? false : true;
        } else {
            double curr = trip.getNavigationState().getDistanceFromStartofTrip();
            return trip.getTrafficInfo().getTrafficIncident(curr) == null ? false : true;
        }
    }
    
    /**
     * Queries the congestion region at the travelled distance, or at 0 when the navigation state
     * or route information is missing.
     */
    static boolean hasCongestion(ITrip trip){
        TrafficInformation ti = trip.getTrafficInfo();
        if(ti == null)
        	return false;
        double position = 0;
        if(trip.getNavigationState() != null && trip.getRouteInfo() != null)
        	position = getCurrentPositionToStartPoint(trip);
        return ti.getTrafficRegion(position) != null ? true : false;
    }

    /**
     * True only when the trip and its navigation state exist and the reported ferry status equals
     * 0.
     */
    public static boolean isOnFerry(ITrip trip) {
        return trip != null && trip.getNavigationState() != null
                && trip.getNavigationState().getFerryStatus() == 0 ? true : false;
    }

    /**
     * Joins the non-null arrival fragments with a space after each, so a non-empty result ends in
     * a space, and a null block gives an empty string.
     */
    static String getArrivalText(ITrip trip) {
        FormattedTextBlock text = trip.getRouteInfo().getArrivalText(true, mGuidanceInfo, false);
        StringBuffer sb = new StringBuffer();
        if (text != null) {
            int count = text.getFormattedTextCount();
            for (int i = 0; i < count; i ++) {
                String block = text.getFormattedText(i).getText();
                if (block != null) {
                    sb.append(block).append(" ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Route mode from preferences: values 0 and 1 take the traffic branch in the adapter builders,
     * and isPedMode reports every other value.
     */
    static int getCurrentRouteType(Context context) {
        return PreferenceEngine.getInstance(context).getRouteMode();
    }

    /**
     * Builds the full direction list with one row per maneuver, skipping partial maneuvers and
     * those with command RE., so row positions do not match maneuver indices. Modes 0 and 1 get
     * delay text, incident icon and traffic-state icon columns; other modes get byte markers in
     * those columns. Any exception yields a null adapter.
     */
    static BaseAdapter createDirectionListAdapter(Context context, RouteInformation routeInfo,
            TrafficInformation ti, TrafficState ts) {
        SimpleAdapter adapter;

        try {
            int count = routeInfo.getManeuverCount();
            int type = getCurrentRouteType(context);
            // Collapses the route mode: 0 or 1 become 1 (traffic columns filled), anything else
            // becomes 0.
            type = type == 0 || type == 1 ? 1
                    : 0;
             ArrayList<Hashtable<String, Object>> set = new ArrayList<Hashtable<String, Object>>();
             for(int i = 0; i < count; i++){
                 routeInfo.isSignificantManeuver(i);
                 NavManeuver nm = routeInfo.getManeuver(i);
                 if (nm.isPartial()) {
                      continue;
                 }
                 if (isEnterTrafficManuever(nm)) {
                      continue;
                 }
                 Hashtable<String, Object> row = new Hashtable<String, Object>();
                 Nimlog.i("CODE", "i="+i+" code="+routeInfo.getTurnImageId(i,
                                         3, mGuidanceInfo));
                 // getManeuverImage returns null while no guidance information is set; Hashtable
                 // rejects null values, so that case ends in the catch below with a null adapter.
                 row.put(KEY_DIRECTION_IMG, getManeuverImage(context, routeInfo, i));
                 row.put(KEY_DIRECTION_TEXT, context.getString(R.string.IDS_DELAY)+context.getString(R.string.IDS_COLON));
                 // The last maneuver shows the destination's formatted location instead of a turn
                 // road name.
                 if(i==count-1){
                     row.put(KEY_STREET_NAME, getDestinationAddressByRouteInfo(context, routeInfo));
                 }else{
                     row.put(KEY_STREET_NAME, nm.getTurnRoadInfo().getPrimary());
                 }
                 row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(context,nm.getDistance()));
                 if (type != 0) {
                             if (nm.hasNoTraffic()) {
                                 row.put(KEY_TRAFFIC_INFO, NO_INFO);
                             } else {
                                 row.put(KEY_TRAFFIC_INFO, nm.getTotalDelayInMinutes() + " "
                                                                     + context.getString(R.string.IDS_MIN));
                                 }
                             // Looks for an incident inside this maneuver's own stretch, from its
                             // start distance up to its start plus its length.
                             IncidentState is = getUpcomingIncidentState(context, ti, ts,
                                     nm.getDistanceFromStartOfTrip(), nm.getDistance());
                             if ( is != null && is.has ) {
                                 row.put(KEY_TRAFFIC_IMG_BIG, is.background);
                             } else {
                                 row.put(KEY_TRAFFIC_IMG_BIG, R.drawable.blank);
                                 }
                             row.put(KEY_TRAFFIC_ID, getV6XTrafficImage(routeInfo, i));
                        }
                 // pedestrian routes end up with these byte marker values in the traffic columns
                 if (type == 0) {
                 row.put(KEY_TRAFFIC_INFO, (byte) -19);
                 row.put(KEY_TRAFFIC_IMG_BIG, (byte) -89);
                 row.put(KEY_TRAFFIC_ID, (byte) -89);
                 row.put(KEY_DIRECTION_TEXT, (byte) -19);
                 }
                 set.add(row);
                 }
            // Keys and view ids pair by position, for example the image with nav_direction_img and
            // the big incident icon with nav_direction_incident_item_index; the CustomViewBinder
            // set next handles how each value type is bound.
            adapter = new SimpleAdapter( context, set, R.layout.nav_direction_list_item, 
                  new String[] {KEY_DIRECTION_IMG, KEY_DISTANCE, KEY_STREET_NAME, KEY_TRAFFIC_IMG_BIG, KEY_TRAFFIC_INFO, KEY_TRAFFIC_ID, KEY_DIRECTION_TEXT },  
                  new int[] {R.id.nav_direction_img, R.id.nav_direction_distance, R.id.nav_direction_street_name, R.id.nav_direction_incident_item_index, R.id.nav_direction_delay_info, R.id.nav_direction_traffic_statu_img, R.id.nav_direction_delay_text });  
            adapter.setViewBinder(new CustomViewBinder(context)); 
        } catch (Exception e) {
            e.printStackTrace();
            adapter = null;
       }
       return adapter;
    }

    /**
     * Reads the check state of the checkable text in each child view. A ListView only has children
     * for rows currently laid out, so rows scrolled off screen are not in the result.
     */
    static boolean[] getNavCheckableListResult(ListView list) {
        int count = list.getChildCount();
        boolean[] result = new boolean[count];

        for (int i = 0; i < count; i++) {
            CheckedTextView t = (CheckedTextView) list.getChildAt(i).findViewById(R.id.checkable_text2);
            result[i] = t.isChecked();
        }
        return result;
    }

    /**
     * Turns each checked row into an avoid segment that covers that maneuver, from its start
     * distance for its length, on the current route id. Row i is taken as maneuver i, so the list
     * needs a child for every maneuver, or result[i] goes out of range.
     */
    static DetourParameters getRoadDetourParams(ListView list, ITrip trip) {
        boolean[] result = getNavCheckableListResult(list);
        int count = trip.getRouteInfo().getManeuverCount();
        DetourParameters dp = new DetourParameters();

        for (int i = 0; i < count; i ++) {
            if (result[i] == true) {
                NavManeuver nm = trip.getRouteInfo().getManeuver(i);
                final double start = nm.getDistanceFromStartOfTrip();
                final double distance = nm.getDistance();
                final DetourAvoid da = new DetourAvoid(trip.getRouteInfo().getRouteID());
                da.setLength(distance);
                da.setStart(start);
                dp.addDetourAvoid(da);
            }
        }
        return dp;
    }

    /**
     * The array holds one entry per remaining maneuver as filled by
     * createRoadCheckableListAdapter, so row i maps to maneuver i + (count - size). Example: 12
     * maneuvers and 5 entries make row 0 maneuver 7 and row 4 maneuver 11.
     */
    static DetourParameters getRoadDetourParams(SparseBooleanArray array, ITrip trip) {
        int count = array.size();
        int current = trip.getRouteInfo().getManeuverCount()-count;
        DetourParameters dp = new DetourParameters();

        for (int i = 0; i < count; i ++) {
            if (array.get(i) == true) {
                NavManeuver nm = trip.getRouteInfo().getManeuver(i+current);
                final double start = nm.getDistanceFromStartOfTrip();
                final double distance = nm.getDistance();
                final DetourAvoid da = new DetourAvoid(trip.getRouteInfo().getRouteID());
                da.setLength(distance);
                da.setStart(start);
                dp.addDetourAvoid(da);
            }
        }
        return dp;
    }

    /**
     * Row i of the check array selects incidents.get(i), so the list must be in row order, as
     * createIncidentCheckablListAdapter fills it. Keys missing from the array read as false.
     */
    static DetourParameters getIncidentDetourParams(SparseBooleanArray array, ITrip trip, ArrayList<TrafficIncidentPlace> incidents) {
        int count = incidents.size();
        DetourParameters dp = new DetourParameters();

        for (int i = 0; i < count; i ++) {
            if (array.get(i) == true) {
                TrafficIncidentPlace tp = incidents.get(i);
                DetourAvoid da = getDetourAvoidForIncident(trip, tp);
                dp.addDetourAvoid(da);
            }
        }
        return dp;
    }

    /**
     * Avoid segment of fixed length 250 starting at the incident's distance from the trip start,
     * on the current route id.
     */
    static DetourAvoid getDetourAvoidForIncident(ITrip trip, TrafficIncidentPlace tp) {
        final double start = tp.getDistanceFromStartOfTrip();
        DetourAvoid da = new DetourAvoid(trip.getRouteInfo().getRouteID());
        da.setLength(250);
        da.setStart(start);
        return da;
    }

    /**
     * Same 250-long segment at an explicit start distance, wrapped as the only entry of a new
     * DetourParameters.
     */
    static DetourParameters getDetourParametersForIncidentStart(ITrip trip, double start) {
        DetourAvoid da = new DetourAvoid(trip.getRouteInfo().getRouteID());
        da.setLength(250);
        da.setStart(start);

        DetourParameters dp = new DetourParameters();
        dp.addDetourAvoid(da);
        return dp;
    }

    /**
     * One row per maneuver from the current one to the end, with row i showing maneuver i +
     * currIndex. The check array gets a false entry for each row key, and the SparseBooleanArray
     * overload of getRoadDetourParams relies on that size to map rows back. Any exception gives a
     * null adapter.
     */
    static BaseAdapter createRoadCheckableListAdapter(Context context, ITrip trip, SparseBooleanArray array) {
        SimpleAdapter adapter = null;

        try {
            int count = trip.getRouteInfo().getManeuverCount();
            int currIndex = trip.getNavigationState().getCurrManeuverNumber();
            currIndex = currIndex < 0 ? 0 : currIndex;
            CustomViewBinder.CheckableTextInfo ct = null;

            NavManeuver nm = null;
            ArrayList<Hashtable<String, Object>> set = new ArrayList<Hashtable<String, Object>>();

            for (int i = 0; i < count-currIndex; i ++) {
                array.put(i,  false);
                nm = trip.getRouteInfo().getManeuver(i+currIndex);
                Hashtable<String, Object> row = new Hashtable<String, Object>();
                // The checkbox text is empty, and the road name goes in the separate
                // KEY_STREET_NAME1 column.
                ct = new CustomViewBinder.CheckableTextInfo("", array.get(i));
                row.put(KEY_STREET_NAME, ct);
                row.put(KEY_STREET_NAME1, nm.getCurrentRoadInfo()
                        .getPrimary());
                row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(context,
                                nm.getDistance()));
                // Delay minutes are multiplied by 60 because the interval formatter takes seconds.
                row.put(KEY_DELAY_TIME, Utilities.getTimeIntervalFromSecond(context,
                                nm.getTotalDelayInMinutes() * 60));
                // The incident icon stays blank unless an incident lies within this maneuver's
                // stretch.
                int trafficInfoImage = R.drawable.blank;
                IncidentState is = getUpcomingIncidentState(context,
                        trip.getTrafficInfo(), trip.getTrafficState(),
                        nm.getDistanceFromStartOfTrip(), nm.getDistance());
                if (is != null && is.has) {
                    trafficInfoImage = is.background;
                }
                row.put(KEY_TRAFFIC_INFO, trafficInfoImage);
                row.put(KEY_TRAFFIC_ID, getV6XTrafficImage(trip.getRouteInfo(), i+currIndex));
                set.add(row);
            }
            adapter = new SimpleAdapter(
                    context,
                    set,
                    R.layout.detour_around_road_list_item,
                    new String[] { KEY_STREET_NAME, KEY_STREET_NAME1, KEY_DISTANCE,
                                KEY_DELAY_TIME, KEY_TRAFFIC_INFO, KEY_TRAFFIC_ID },
                    new int[] { R.id.checkable_text2, R.id.road_name,
                                R.id.road_distance, R.id.road_delay,
                                R.id.traffic_image, R.id.traffic_delay_image });
            adapter.setViewBinder(new CustomViewBinder());
        } catch (Exception e) {
            e.printStackTrace();
            adapter = null;
        }
        return adapter;
    }

    /**
     * One row per maneuver, partial ones included, with distance, current road name and a delay
     * cell whose text is the delay minutes or NO_INFO, drawn in black on the maneuver's traffic
     * color. Any exception gives a null adapter.
     */
    static BaseAdapter createTripListAdapter(Context context, ITrip trip) {
        SimpleAdapter adapter = null;

        try {
            int count = trip.getRouteInfo().getManeuverCount();

            NavManeuver nm = null;
            ArrayList<Hashtable<String, Object>> set = new ArrayList<Hashtable<String, Object>>();

            for (int i = 0; i < count; i ++) {
                nm = trip.getRouteInfo().getManeuver(i);
                Hashtable<String, Object> row = new Hashtable<String, Object>();
                row.put(KEY_STREET_NAME, nm.getCurrentRoadInfo()
                        .getPrimary());
                CustomViewBinder.ColorfulTextViewInfo c = new CustomViewBinder.ColorfulTextViewInfo();
                if (nm.hasNoTraffic()) {
                    c.text = NO_INFO;
                } else {
                    c.text = String.valueOf(nm.getTotalDelayInMinutes());
                }
                c.text_color = Color.BLACK;
                c.backgroud_color = getTrafficColor(trip.getRouteInfo(), i);
                row.put(KEY_DELAY_TIME, c);
                row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(context,
                                nm.getDistance()));//this is the formatted string
                set.add(row);
            }
            adapter = new SimpleAdapter(
                    context,
                    set,
                    R.layout.navigatioin_trip_list_item,
                    new String[] {KEY_DISTANCE, KEY_STREET_NAME,KEY_DELAY_TIME },
                    new int[] {R.id.nav_trip_list_item_distance, R.id.nav_trip_list_item_name,
                                R.id.nav_trip_list_item_delay});
            adapter.setViewBinder(new CustomViewBinder());
        } catch (Exception e) {
            e.printStackTrace();
            adapter = null;
        }
        return adapter;
    }

    /**
     * Walks each maneuver's incidents, skips those behind the current distance from the trip
     * start, and adds one row per remaining incident while appending that incident to the caller's
     * list in the same order. The list must start empty for row positions to match list indices in
     * getIncidentDetourParams. The check array gets a false entry per maneuver index.
     */
    static BaseAdapter createIncidentCheckablListAdapter(Context context, ITrip trip,
            ArrayList<TrafficIncidentPlace> incidents, SparseBooleanArray array) {
        SimpleAdapter adapter = null;

        try {
            int mnCnt = trip.getRouteInfo().getManeuverCount();
            NavManeuver nm = null;

            ArrayList<Hashtable<String, Object>> set = new ArrayList<Hashtable<String, Object>>();

            for (int i = 0; i < mnCnt; i ++) {
                array.put(i,  false);
                // The count comes from the traffic information for maneuver i, while the incidents
                // come from the maneuver's own list; an index past that list throws, and the catch
                // returns a null adapter.
                int count = trip.getTrafficInfo().getTrafficIncidentsCount(i);
                nm = trip.getRouteInfo().getManeuver(i);

                for(int j = 0; j < count; j++) {
                    TrafficIncidentPlace tp = (TrafficIncidentPlace)nm.getTrafficIncidents().get(j);
                    if(tp.getDistanceFromStartOfTrip()<trip.getNavigationState().getDistanceFromStartofTrip()){
                        //ignore out-of-date incident
                        continue;
                    }
                    Hashtable<String, Object> row = new Hashtable<String, Object>();

                    CustomViewBinder.CheckableTextInfo ct = new CustomViewBinder.CheckableTextInfo(
                            nm.getCurrentRoadInfo().getPrimary(), array.get(i));
                    row.put(KEY_STREET_NAME, ct);
                    row.put(KEY_DELAY_TIME, getTrafficIncidentIconBySeverity(tp.getSeverity()));

                    set.add(row);
                    incidents.add(tp);
                }
            }

            adapter = new SimpleAdapter(
                    context,
                    set,
                    R.layout.nav_checkable_item,
                    new String[] { KEY_DELAY_TIME, KEY_STREET_NAME },
                    new int[] { R.id.checkable_text1, R.id.checkable_text2 });
            adapter.setViewBinder(new CustomViewBinder());
        } catch (Exception e) {
            e.printStackTrace();
            adapter = null;
       }
       return adapter;
    }

    /**
     * Creates a full-size list of the detour trips followed by the current trip, with a click
     * listener that keeps one row checked at a time.
     */
    static ListView createDetourTripCompareList(Context context, ITrip currentTrip, ArrayList<ITrip> trips) {
        ListView list = new ListView(context);
        list.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        list.setAdapter(createDetourTripCompareListAdapter(context, currentTrip, trips));
        list.setItemsCanFocus(false);
        list.setCacheColorHint(0);
        list.setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Position of the row checked by the previous click, -1 until the first click; the
                // listener unchecks that row before checking the clicked one.
                private int last = -1;

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                        long arg3) {
                    if (last != -1) {
                        ((CheckedTextView) arg0.getChildAt(last)).setChecked(false);
                    }
                    ((CheckedTextView) arg1).setChecked(true);
                    last = arg2;
                }
            });
        return list;
    }

    /**
     * Returns the first checked child's index, or 0 when none is checked, which selects the first
     * row, the first detour trip when there is any.
     */
    static int getCheckedDetourIndex(ListView list) {
        int count = list.getChildCount();
        for(int i = 0; i < count; i++) {
            if(((CheckedTextView)list.getChildAt(i)).isChecked()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Detour trips are added first and the current trip last, so row i below trips.size() is
     * trips.get(i) and the final row is the current trip.
     */
    static BaseAdapter createDetourTripCompareListAdapter(Context context, ITrip currentTrip, ArrayList<ITrip> trips) {
        SimpleAdapter adapter;

        ArrayList<Hashtable<String, Object>> set = new ArrayList<Hashtable<String, Object>>();

        addDetourTrip(context, trips, set);

        addCurrentTrip(context, currentTrip, set);

        adapter = new SimpleAdapter(
                context, set, R.layout.navigation_detour_compare_item,
                new String[] { KEY_COLOR, KEY_STREET_NAME },
                new int[] { R.id.navigation_detour_compare_color, R.id.navigation_detour_compare_text });
        adapter.setViewBinder(new CustomViewBinder());
        return adapter;
    }
    
    
    // converts an "RRGGBBAA" string into an ARGB color int
	private static int convertRouteLineColor(String rgba){
		// Moves the alpha pair from the end to the front: "FF000080" becomes "#80FF0000". Strings
		// shorter than eight characters throw from substring, and non-hex text throws from
		// parseColor.
		String argb = rgba.substring(6, 8) + rgba.substring(0, 6);
        return Color.parseColor("#" + argb);
	}
	
    /**
     * Each detour row gets the configured detour line color and an unchecked entry whose text is
     * the two detour lines parsed as HTML.
     */
    private static void addDetourTrip(Context context, ArrayList<ITrip> trips, ArrayList<Hashtable<String, Object>> set) {
        for (int i = 0; i < trips.size(); i++) {
            Hashtable<String, Object> row = new Hashtable<String, Object>();
            String[] result = getDetourTripInfo(context, trips.get(i), false);
            int navigation_detour_route_color = Constant.UI.navigation_detour_route_color;
            String colorString = UiEngine.getInstance().getConfigEngine().getDetourColor();
            int color = convertRouteLineColor(colorString);
            row.put(KEY_COLOR,
                    new CustomViewBinder.ColorfulViewInfo(color));
            row.put(KEY_STREET_NAME,
                    new CustomViewBinder.CheckableTextInfo(Html.fromHtml(result[0] + result[1]), false));
            set.add(row);
        }
    }

    /**
     * The current trip row uses the configured current-route color and starts checked, matching
     * the compare list's initial selection.
     */
    private static void addCurrentTrip(Context context, ITrip currentTrip, ArrayList<Hashtable<String, Object>> set) {
        Hashtable<String, Object> row = new Hashtable<String, Object>();
        String[] result = getDetourTripInfo(context, currentTrip, true);
        int navigation_current_route_color = Constant.UI.navigation_current_route_color;
        String colorString = UiEngine.getInstance().getConfigEngine().getCurrentColor();
        int color = convertRouteLineColor(colorString);
        row.put(KEY_COLOR,
                new CustomViewBinder.ColorfulViewInfo(color));
        row.put(KEY_STREET_NAME,
                new CustomViewBinder.CheckableTextInfo(Html.fromHtml(result[0] + result[1]), true));
        set.add(row);
    }



   /**
    * Returns a headline (label plus time) and a detail line (distance and delay). The current trip
    * uses remaining time and distance from the live state, a detour uses its planned totals, and
    * both use the delay summed from the current maneuver on.
    */
   private static String[] getDetourTripInfo(Context context, ITrip trip, boolean isCurrentTrip) {
        String[] result = new String[2];

        if (isCurrentTrip) {
                result[0] = Utilities.formatString(context,
                        R.string.INNER_FORMAT1, new Object[] {context
                                        .getString(R.string.IDS_CURRENT),
                        getRemainingTimeText(context, trip)});
            result[1] = getRemainingDistanceText(context, trip) + "; "
                        + getDelayText(context, trip);
        } else {
            result[0] = Utilities.formatString(context,
                        R.string.INNER_FORMAT1, new Object[] {context
                                        .getString(R.string.IDS_DETOUR),
                        getTotalTimeText(context, trip)});
            result[1] = getTotalDistanceText(context, trip) + "; "
                        + getDelayText(context, trip);
        }
        return result;
    }

    /**
     * Result record for the incident helpers. background is an incident icon drawable id, disStr
     * the formatted distance ahead, index the 1-based position among the incidents ahead, and has
     * is true once an incident is found. distance is absolute from the trip start when set by
     * getUpcomingIncidentState but relative when set by getUpcomingFirstIncidentState.
     */
    static class IncidentState {
        int background ;
        String disStr;
        double distance;
        String index;
        boolean has;
    }

    /**
     * Like createDirectionListAdapter but starts at the current maneuver, or the one after it when
     * showCurrent is true. The last row uses the trip's destination address, and any exception
     * gives a null adapter.
     */
    static BaseAdapter createDashboardAdapter(Context context, ITrip trip, boolean showCurrent) {
        SimpleAdapter adapter;

        try {
            RouteInformation routeInfo = trip.getRouteInfo();
            int count = routeInfo.getManeuverCount();

             ArrayList<Hashtable<String, Object>> set = new ArrayList<Hashtable<String, Object>>();
             NavManeuver nm;
             int start = trip.getNavigationState().getCurrManeuverNumber();
             int offset = showCurrent ? 1 : 0;
             // Clamps the start: with 10 maneuvers and current 3, showCurrent true gives 4. A
             // current of 9 gives 10 and an empty list, and a negative current gives 0 without the
             // offset.
             start = start + offset >= count ? count :
                 start < 0 ? 0 : start + offset;
            int type = getCurrentRouteType(context);
            type = type == 0 || type == 1 ? 1
                    : 0;

             for(int i = start; i < count; i++){
                 routeInfo.isSignificantManeuver(i);
                 nm = routeInfo.getManeuver(i);
                 if (nm.isPartial()) {
                      continue;
                 }
                 if (isEnterTrafficManuever(nm)) {
                      continue;
                 }
                 Hashtable<String, Object> row = new Hashtable<String, Object>();
                 Nimlog.i("CODE", "i="+i+" code="+routeInfo.getTurnImageId(i,
                                         3, mGuidanceInfo));
                 row.put(KEY_DIRECTION_IMG, getManeuverImage(context, routeInfo, i));
                 row.put(KEY_DIRECTION_TEXT, context.getString(R.string.IDS_DELAY)+context.getString(R.string.IDS_COLON));
                 if(i==count-1){
                     row.put(KEY_STREET_NAME, getDestinationAddress(context, trip));
                 }else{
                     row.put(KEY_STREET_NAME, nm.getTurnRoadInfo().getPrimary());
                 }
                 row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(context,nm.getDistance()));
                 // Non-vehicle modes get byte markers in the text and big-icon columns and a blank
                 // traffic-state icon, whereas the direction list puts a marker in that column
                 // too.
                 if (type == 0) {
                             row.put(KEY_TRAFFIC_INFO, (byte) -19);
                             row.put(KEY_TRAFFIC_IMG_BIG, (byte) -19);
                             row.put(KEY_TRAFFIC_ID, R.drawable.blank);
                             row.put(KEY_DIRECTION_TEXT, (byte) -19);
                 } else {
                             if (nm.hasNoTraffic()) {
                                 row.put(KEY_TRAFFIC_INFO, NO_INFO);
                             } else {
                                 row.put(KEY_TRAFFIC_INFO, nm.getTotalDelayInMinutes() + " "
                                                                     + context.getString(R.string.IDS_MIN));
                                 }
                             IncidentState is = getUpcomingIncidentState(context, trip.getTrafficInfo(), trip.getTrafficState(),
                                     nm.getDistanceFromStartOfTrip(), nm.getDistance());
                             if ( is != null && is.has ) {
                                 row.put(KEY_TRAFFIC_IMG_BIG, is.background);
                             } else {
                                 row.put(KEY_TRAFFIC_IMG_BIG, R.drawable.blank);
                                 }
                             row.put(KEY_TRAFFIC_ID, getV6XTrafficImage(routeInfo, i));
                        }
                 set.add(row);
                 }
            adapter = new SimpleAdapter( context, set, R.layout.nav_direction_list_item, 
                  new String[] {KEY_DIRECTION_IMG, KEY_DISTANCE, KEY_STREET_NAME, KEY_TRAFFIC_IMG_BIG, KEY_TRAFFIC_INFO, KEY_TRAFFIC_ID, KEY_DIRECTION_TEXT },  
                  new int[] {R.id.nav_direction_img, R.id.nav_direction_distance, R.id.nav_direction_street_name, R.id.nav_direction_incident_item_index, R.id.nav_direction_delay_info, R.id.nav_direction_traffic_statu_img, R.id.nav_direction_delay_text });  
            adapter.setViewBinder(new CustomViewBinder(context)); 
        } catch (Exception e) {
            e.printStackTrace();
            adapter = null;
       }
       return adapter;
    }

    /**
     * Matches the maneuver command RE. ignoring case; such maneuvers are left out of the direction
     * and dashboard lists. A null command throws NullPointerException.
     */
    static boolean isEnterTrafficManuever(NavManeuver nm) {
        return nm.getCommand().equalsIgnoreCase("RE.");
    }

    /**
     * Clamps the current maneuver number into the route: negative gives maneuver 0 and past the
     * end gives the last, so 12 with 10 maneuvers gives maneuver 9.
     */
    static NavManeuver getCurrentManuever(ITrip trip) {
        int current = trip.getNavigationState().getCurrManeuverNumber();
        int count = trip.getRouteInfo().getManeuverCount();
        return current < 0 ? trip.getRouteInfo().getManeuver(0) :
        	             current >= count ? trip.getRouteInfo().getManeuver(count-1) : 
        	            	  trip.getRouteInfo().getManeuver(current);
    }


    /**
     * Null while the current maneuver number is negative; otherwise the live turn image id for a
     * significant maneuver, or the same "nc" code that getManeuverImage uses for the rest.
     */
    static String getCurrentManueverTurnCode(ITrip trip) {
        int current = trip.getNavigationState().getCurrManeuverNumber();
        String code = null;
        if(current >= 0) {
            if (trip.getRouteInfo().isSignificantManeuver(current)) {
                code = trip.getNavigationState().getTurnImageId();
            } else {
                code = "nc";
            }
        }
        return code;
    }
    
    /**
     * Copies navigation settings from a config tree into Preferences in a fixed order. It reads
     * top-level msvh and gps-warn, then the first nav-vecmap-config child, the
     * nav-instruct-distance children into an instruction table, and the nav-turn-cost children
     * into parallel arrays. It then reads an optional nav-speed-cameras child and finally switches
     * GPS fix filtering off.
     */
    public static void setUpNavPreferenceByFileset(Preferences preferences, ConfigElement navConfig){        
        preferences.setMinSpeedValidHeading(ConfigUtil.getFloatFromConfig(navConfig, "msvh"));
        preferences.setGpsWarnTime(ConfigUtil.getIntFromConfig(navConfig, "gps-warn"));
        final int count=navConfig.getElementCount();
        
        for(int i=0;i<count;i++){
            ConfigElement nav=navConfig.getElement(i);
            // Only the first nav-vecmap-config child is read; the break skips any later ones.
            if(nav.getName().equals("nav-vecmap-config")){
                preferences.setnavQueryNumTiles(ConfigUtil.getIntFromConfig(nav, "nav-query-num-tiles"));
                preferences.setrouteMapPasses(ConfigUtil.getIntFromConfig(nav, "nav-route-map-passes"));
                preferences.setrouteMapTz(ConfigUtil.getIntFromConfig(nav, "nav-route-map-tz"));
                preferences.setslidingModeFov(ConfigUtil.getIntFromConfig(nav, "nav-sliding-mode-horizontal-fov"));
                preferences.setCameraHeight3D(ConfigUtil.getIntFromConfig(nav, "nav-3d-camera-height"));
                preferences.setCameraHeight2D(ConfigUtil.getIntFromConfig(nav, "nav-2d-camera-height"));
                preferences.setSlidingModeMaxViewDist(ConfigUtil.getIntFromConfig(nav, "nav-sliding-max-view-dist"));
                preferences.setPrefetchTolerance(ConfigUtil.getFloatFromConfig(nav, "nav-prefetch-tolerance"));
                preferences.setInitialPrefetchDelay(ConfigUtil.getIntFromConfig(nav, "nav-initial-prefetch-delay"));
                preferences.setSlidingPrefetchDelay(ConfigUtil.getIntFromConfig(nav, "nav-sliding-prefetch-delay"));
                preferences.setTurnMapPrefetchSliding(ConfigUtil.getIntFromConfig(nav, "nav-sliding-turn-map-prefetch")==1);
                preferences.setMinPrefetch_distance(ConfigUtil.getIntFromConfig(nav, "nav-min-prefetch-distance"));
                preferences.setNumPrefetchTilesSliding(ConfigUtil.getIntFromConfig(nav, "nav-sliding-max-prefetch-tiles"));
                preferences.setNumPrefetchTilesLC(ConfigUtil.getIntFromConfig(nav, "nav-lc-max-prefetch-tiles"));
                preferences.set_num_prefetch_turnmap_maneuvers_dashboard_view(ConfigUtil.getIntFromConfig(nav, "nav-lc-max-prefetch-turns"));
                preferences.set_num_prefetch_turnmap_maneuvers_sliding_mode(ConfigUtil.getIntFromConfig(nav, "nav-sliding-max-prefetch-turns"));
                preferences.setmaxTileCache(ConfigUtil.getIntFromConfig(nav, "nav-max-tile-cache"));
                preferences.setmaxZclip(ConfigUtil.getIntFromConfig(nav, "nav-max-z-clip"));
                preferences.setminZclip(ConfigUtil.getIntFromConfig(nav, "nav-min-z-clip"));
                final int MAX_VIEW_DIST = preferences.getSlidingModeMaxViewDist();
                final int SLIDING_MODE_3D_HEIGHT = preferences.getCameraHeight3D();
                // Overwrites the configured nav-max-z-clip with sqrt(maxViewDist^2 - height3D^2):
                // 500 and 300 give 400. A height above the view distance makes the root NaN, which
                // the int cast turns into 0. The squares are int products and overflow for values
                // above 46340.
                preferences.setmaxZclip((int)(Math.sqrt(MAX_VIEW_DIST*MAX_VIEW_DIST-SLIDING_MODE_3D_HEIGHT*SLIDING_MODE_3D_HEIGHT)));
                break;
           }
        }

        // Seven slots indexed by maneuver type, but only slots 0 to 5 are ever assigned, so slot 6
        // and any type missing from the config stay null. A repeated type overwrites its earlier
        // entry.
        Instruction[] instructions = new Instruction[7];
        final int instructCount=navConfig.getElementCount();
        
        for(int i=0;i<instructCount;i++){
            ConfigElement elem=navConfig.getElement(i);
            if ( elem.getName().equals("nav-instruct-distance")){
                final String maneuverType = ConfigUtil.getStringFromConfig(elem,"name");
                final double baseDistanceMul = ConfigUtil.getFloatFromConfig(elem,"bdm");
                final double baseDistanceAdd = ConfigUtil.getFloatFromConfig(elem,"bda");
                final double multAnnounce 	= ConfigUtil.getFloatFromConfig(elem,"adm");
                final double multContinue 	= ConfigUtil.getFloatFromConfig(elem,"cdm");
                final double multPrepare 	= ConfigUtil.getFloatFromConfig(elem,"pdm");
                final double multPrepareMin 	= ConfigUtil.getFloatFromConfig(elem,"pmm");
                final double multInstruction 	= ConfigUtil.getFloatFromConfig(elem,"idm");
                final double multStack 	= ConfigUtil.getFloatFromConfig(elem,"xdm");
                final double multVector 	= ConfigUtil.getFloatFromConfig(elem,"vdm");
                final double tapeImperial 	= ConfigUtil.getFloatFromConfig(elem,"tdi");
                final double tapeMetric 	= ConfigUtil.getFloatFromConfig(elem,"tdm");
                final double showTapeImperial 	= ConfigUtil.getFloatFromConfig(elem,"stdi");
                final double showTapeMetric 	= ConfigUtil.getFloatFromConfig(elem,"stdm");
                // Names map to slots out of listed order: normal 0, highway 1, destination 2,
                // origin 3, merge 4 and camera 5. Any other name is skipped.
                int index = -1;
                if (maneuverType.equalsIgnoreCase("normal")) {
                    index = 0;
                }else if (maneuverType.equalsIgnoreCase("highway")) {
                    index = 1;
                }else if (maneuverType.equalsIgnoreCase("merge")) {
                    index = 4;
                }else if (maneuverType.equalsIgnoreCase("origin")) {
                    index = 3;
                }else if (maneuverType.equalsIgnoreCase("destination")) {
                    index = 2;
                }else if (maneuverType.equalsIgnoreCase("camera")) {
                    index = 5;
                }
                if (index == -1) {
                    continue;
                }
                instructions[index] = new Instruction(baseDistanceMul, baseDistanceAdd,
                        multAnnounce, multContinue, multPrepare, multPrepareMin, 
                        multInstruction, multStack, multVector,
                        tapeImperial, tapeMetric,showTapeImperial,showTapeMetric);
            }
        }
        preferences.setInstructions(instructions);
        
        // Collects every nav-turn-cost child first so the two arrays can be sized exactly.
        Vector children=new Vector();
        final int turnCostCount=navConfig.getElementCount();
        for(int i=0;i<turnCostCount;i++){
            ConfigElement child=navConfig.getElement(i);
            if (child.getName().equals("nav-turn-cost")) {
                children.addElement(child);
            }
        }
        
        final int size=children.size();
        // With no turn-cost entries the preferences keep their earlier turn times; otherwise
        // command i pairs with time i in config order.
        if(size>0){
            String[] navTurnTimesCommands = new String[size];
            int[] navTurnTimes            = new int[size];
            for(int i=0;i < size;i++ ) {
                ConfigElement elem=(ConfigElement)children.elementAt(i);
                navTurnTimesCommands[i] = ConfigUtil.getStringFromConfig(elem,"command");
                navTurnTimes[i]     = ConfigUtil.getIntFromConfig(elem,"time");
            }
            preferences.setNavTurnTimes(navTurnTimes);
            preferences.setNavTurnTimesCommands(navTurnTimesCommands);
        }
        ConfigElement speedCameras = ConfigUtil.getone(navConfig, "nav-speed-cameras");

        if (speedCameras != null) {
            // The minimum camera instruction distance is set only when a nav-speed-cameras child
            // exists.
            preferences.setMinCameraInstructDistance(ConfigUtil.getFloatFromConfig(speedCameras,"min-camera-distance"));
        }    
        // GPS fix filtering is switched off after all config values, whatever the config contains.
        preferences.setFilterGPSFix(false);
    }
}
