/*
 * Shows a trip summary as a full-screen layout: a tile map of the route plus text rows for start,
 * end, remaining distance and time, and delay. Trip data arrives through onGetITripInfo (directly
 * or through onRecalculateResult). That method passes the trip to the map controller, asks for the
 * route summary map once until the guard is reset, and rebuilds the text rows. The map's create
 * callback also makes that request when a trip is already stored, so whichever of the two comes
 * later triggers it. The view also builds the options menu entries for navigation, the traffic
 * toggle and incidents, and caches the on-screen incidents sorted by distance so showIncidents can
 * pass their cache key to the incident screen.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.graphics.Color;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.ui.tilemap.android.TileMapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class RouteSummaryView extends LinearLayout implements INavCallback {

    private TileMapView mMap;

    private TextView mStartInfo;

    private TextView mEndInfo;

    private TextView mProcessInfo;

    private TextView mProcessInfo2;

    private TextView mTrafficHint;

    private boolean isDownloadingMap;

    private Context context;

    /**
     * Guards requestMap so the summary map is requested only once; it is cleared only when a
     * recalculation returns a route that is not partial.
     */
    private boolean hasRequestMap = false;

    private ITrip mTrip;

    /**
     * The value 2 makes refreshView show the start place's formatted location instead of the
     * current-location label.
     */
    private byte mRouteCondition; // to store that the selection is on route/walk route

    /**
     * Cache key written by hasIncidents: -999 when the map has no incident cache, otherwise the
     * key of the newly saved sorted list; it is left unchanged when no incident is on screen, and
     * showIncidents passes the last value written.
     */
    private int trafficIncidentTempKey;

    /**
     * Inflates the summary layout, wires the map listener and the traffic hint label into the map
     * controller, and keeps the screen on while the view is shown; the handler argument is not
     * used here.
     */
    public RouteSummaryView(Context ctx, Handler handler, byte routeCondition) {
        super(ctx);

        context = ctx;
        mRouteCondition = routeCondition;
        View routeSum = LayoutInflater.from(ctx).inflate(R.layout.navigation_route_summary, null);
        addView(routeSum, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setBackgroundColor(Color.BLACK);
        mMap = (TileMapView) routeSum.findViewById(R.id.navigation_route_sum_map);
        mMap.setMapEventListener(mapEventListener);
        
        mTrafficHint = (TextView) routeSum.findViewById(R.id.trip_summary_traffic);
        mMap.getController().setTrafficHintWidget(mTrafficHint);

        mStartInfo = (TextView) routeSum.findViewById(R.id.navigation_route_sum_start_info);
        mEndInfo = (TextView) routeSum.findViewById(R.id.navigation_route_sum_end_info);
        mProcessInfo = (TextView) routeSum.findViewById(R.id.navigation_route_sum_process_info);
        mProcessInfo2 = (TextView) routeSum.findViewById(R.id.navigation_route_sum_process_info_2);

        setKeepScreenOn(true);

    }

    /**
     * Stores the trip and fills the text rows at once; the map request waits for onMapCreate,
     * because hasRequestMap is still false.
     */
    public RouteSummaryView(Context ctx, Handler handler, ITrip trip, byte routeCondition) {
        this(ctx, handler, routeCondition);
        mTrip = trip;
        refreshView(trip);
    }
    
    void changeOrientation(int orientation) {
    }

    public void onDestory() {

        if (mMap != null)
            mMap.onDestoryMapView();
    }

    /**
     * Prefers the navigation state's remaining distance and time; any exception is logged and
     * leaves the labels as they were.
     */
    void refreshView(ITrip trip) {
        try {
            Place start = TripUtils.getOringination(trip);
            Place destination = TripUtils.getDestination(trip);
            long distance = (long) trip.getNavigationState()
                    .getTripRemainDistance();
            long tripTime = trip.getNavigationState().getTripRemainTime();
            // TripUtils gives the delay in minutes, and the time formatter works in seconds, so 7
            // minutes becomes 420.
            long delay = TripUtils.getDelayMins(trip) * 60L;

            // A remaining distance of 0 switches to the route totals and to its delay at index 0,
            // so the rows still show figures for the whole route.
            if (distance == 0) {
                distance = (long) trip.getRouteInfo().getTotalDistance();
                tripTime = (long) trip.getRouteInfo().getTotalTime();
                delay = (long) trip.getRouteInfo()
                        .getTotalTripDelaySeconds(0);
            }
            String startStr;

            // Every condition other than 2 labels the start as the current location.
            if (mRouteCondition != 2) {
                startStr = context.getString(R.string.IDS_CURRENT_LOCATION);
            } else {
                startStr = Utilities.formatLocation(start.getLocation(), true);
            }
            // Built as markup because Html.fromHtml below renders the start label in bold.
            startStr = "<b>"
                    + context.getString(R.string.IDS_START)
                    + context.getString(R.string.IDS_COLON)
                    + "</b>"
                    + " " + startStr;

            // Fills INNER_FORMAT3 with the distance in the user's unit, a lowercase about word and
            // the formatted trip time, in that order.
            String distanceStr = Utilities.formatString(context,
                    R.string.INNER_FORMAT3, new Object[]{Utilities
                            .getDistanceByPreference(context, distance),
                    context.getString(R.string.IDS_ABOUT).toLowerCase(),
                    Utilities.getTimeIntervalFromSecond(context, tripTime)});
            
            // Pedestrian mode hides the delay row; otherwise the row shows the delay labels with
            // the formatted delay in parentheses.
            if(TripUtils.isPedMode(context)){
                mProcessInfo2.setVisibility(View.GONE);
            }else{
                String disStr = context.getString(R.string.IDS_DELAY) + " ("
                + context.getString(R.string.IDS_UP_TO_D) + " ";
                disStr += Utilities.getTimeIntervalFromSecond(context, delay)+")";
                mProcessInfo2.setVisibility(View.VISIBLE);
                mProcessInfo2.setText(disStr);
            }

            String endStr = "<b>"
                    + context.getString(R.string.IDS_END)
                    + context.getString(R.string.IDS_COLON) + "  </b>"
                    + Utilities.formatLocation(destination.getLocation(), true);

            mStartInfo.setText(Html.fromHtml(startStr));
            mProcessInfo.setText(distanceStr);
            mEndInfo.setText(Html.fromHtml(endStr));
        } catch (Exception e) {
            Nimlog.e(this, e.toString());
            e.printStackTrace();
        }
    }

    private void requestMap(ITrip trip) {
        if (!hasRequestMap) {
            mMap.getController().requestTripSummary(trip.getRouteInfo());
            hasRequestMap = true;
        }
    }

    /**
     * A full route clears the guard so the map is requested again for the new route; a partial
     * route keeps the earlier request.
     */
    void onRecalculateResult(ITrip trip) {
        if (!trip.isPartialRoute()) {
            hasRequestMap = false;
        }
        onGetITripInfo(trip);
    }

    /**
     * Stores the trip for onMapCreate, updates the map overlay with it, asks for the summary map
     * if the guard allows it, and then rebuilds the text rows even when there is no map.
     */
    public final void onGetITripInfo(ITrip trip) {
        this.mTrip = trip;
        if (mMap != null) {
            mMap.getController().updateTripSummaryMap(trip, 0);
            requestMap(trip);
        }
        refreshView(trip);
    }

    final void showHideTraffic() {
        setTraffic(!isTrafficView());
        return;
    }

    /**
     * Turning traffic off also clears and hides the hint label that the constructor gave to the
     * map controller.
     */
    private void setTraffic(boolean val) {
        if (mMap != null)
            mMap.getController().setTraffic(val);
        // if traffic is turned off then remove traffic hint
        if (!val) {
            mTrafficHint.setText("");
            mTrafficHint.setVisibility(View.GONE);
        }
        return;
    }

    private boolean isTrafficView() {
        if (mMap != null)
            return mMap.getController().isTrafficView();
        else
            return false;
    }

    private boolean isDownloadingMap() {
        return isDownloadingMap;
    }

	/**
	 * Only the create callback acts; the other map events are ignored or, for double tap, not
	 * consumed.
	 */
	private TileMapView.IMapEventListener mapEventListener = new TileMapView.IMapEventListener() {
		
		public boolean onMapDoubleTapUp(MotionEvent event) {
			return false;
		}

		public void onMapLongPressing(MotionEvent event) {
			
		}

		public void onMapPanning() {}

		// Covers the case where the trip arrived before the map was ready.
		public void onMapCreate() {
			if (mTrip != null) {
				requestMap(mTrip);
			}
		}

        public void onMapError(int errorType, NBException nbe) {
            
        }
    };
	
	public final TileMapView getMap() {
		return mMap;
	}

	/**
	 * Navigation status 1 adds navigate (id 22) unless mainViewState is 2, plus preview (11); any
	 * other status adds navigate with id 21.
	 */
	final void addMenuItems(Menu menu, byte mainViewState) {

		if (NavStateObserver.getNavigationStatus() == 1) {

            if (mainViewState != 2) {
                menu.add(0, 22, 0, R.string.IDS_NAVIGATE).setIcon(R.drawable.menu_go);//NAVIGATE
            }
			menu.add(0, 11, 0, context.getString(R.string.IDS_PREVIEW)).setIcon(R.drawable.menu_directions);//PREVIEW

		} else {
			menu.add(0, 21, 0, R.string.IDS_NAVIGATE).setIcon(R.drawable.menu_go);//NAVIGATE
		}

		// The traffic toggle (23) takes its title and icon from the current traffic state and is
		// disabled while isDownloadingMap is true.
		if (!TripUtils.isPedMode(context)) {
			String menuName;
			if (isTrafficView())
				menuName = context.getString(R.string.IDS_HIDE) + " "
						+ context.getString(R.string.IDS_TRAFFIC);
			else
				menuName = context.getString(R.string.IDS_SHOW) + " "
						+ context.getString(R.string.IDS_TRAFFIC);
			int iconId;
			if (isTrafficView())
				iconId = R.drawable.menu_traffic_off;
			else
				iconId = R.drawable.menu_show_traffic;
			menu.add(0, 23, 0, menuName).setIcon(
					iconId).setEnabled(!isDownloadingMap());
		}

		// Calling hasIncidents here also refreshes trafficIncidentTempKey, which the incidents
		// item (26) relies on.
		if (hasIncidents()) {
			menu.add(0, 26, 0, context.getString(R.string.IDS_INCIDENTS)).setIcon(R.drawable.menu_incidents);
		}
	}
	
    /**
     * Reads the map's traffic incident cache, keeps the TrafficIncidentPOI entries for which
     * isBeyondBoundary is false, sorts them by distance and saves them as a new cache entry of
     * type 15.
     */
    private boolean hasIncidents() {

        CacheManager.ResultCacheInfo aCache = UiEngine.getInstance().getCacheManager()
                .readCache(mMap.getController().getTrafficIncidentCacheKey());

        if (aCache == null) {
            trafficIncidentTempKey = -999;
            return false;

        } else {
            ArrayList<TrafficIncidentPOI> trafficIncidentList = new ArrayList<TrafficIncidentPOI>();
            // Filter the incident out of current screen
            for (int i = 0; i < aCache.getResultData().size(); i++) {
                if (aCache.getResultData().get(i) instanceof TrafficIncidentPOI) {
                    TrafficIncidentPOI poi = ((TrafficIncidentPOI) aCache.getResultData().get(i));
                    Location loc = poi.getTrafficIncidentPlace().getLocation();
                    if (!mMap.getController().isBeyondBoundary(loc))
                        trafficIncidentList
                                .add((TrafficIncidentPOI) aCache.getResultData().get(Integer
                                        .valueOf(i)));
                }
            }

            if (trafficIncidentList.size() == 0) {
                return false;

            } else {
                // to sort the incidents
                Comparator<TrafficIncidentPOI> comp = new Comparator<TrafficIncidentPOI>() {
                    // Compares without subtraction; for distances 2.5 and 0.8 it returns 1, so the
                    // 0.8 incident comes first.
                    public int compare(TrafficIncidentPOI object1, TrafficIncidentPOI object2) {
                        return object1.getDistance() < object2.getDistance() ? -1 : object1
                                .getDistance() > object2.getDistance() ? 1 : 0;
                    };
                };

                Collections.sort(trafficIncidentList, comp);

                // Keys 0..n-1 in sorted order match how TrafficIncidentActivity.getData reads
                // entries back by index.
                Hashtable<Integer, Object> tempTab = new Hashtable<Integer, Object>();

                for (int i = 0; i < trafficIncidentList.size(); i++) {
                    tempTab.put(i, trafficIncidentList.get(i));
                }

                trafficIncidentTempKey = UiEngine.getInstance().getCacheManager().saveCache(
                        (byte) 15, tempTab, (short) 1);

                return true;
            }
        }
    }

    /**
     * Opens the incident screen in list-and-detail mode; context must be a NavigationMainActivity
     * or the cast throws.
     */
    void showIncidents() {
        byte mode = TrafficIncidentActivity.MODE_LIST_AND_DETAIL;
        NavigationMenuHelper.showIncidents(((NavigationMainActivity) context), 0, mode,
                trafficIncidentTempKey);
    }

}
