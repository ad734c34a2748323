/*
 * Static entry points for navigation-screen menu actions. Each one fills a shared
 * LocWizardResultHelper or a cache-manager entry and then starts the activity that reads it. Share
 * actions record a location plus an icon and label, then open PlaceMsgShareActivity with a
 * message. Find actions record a search origin, then open the find view. Incident and map actions
 * store their data in the cache and pass only the cache key in the intent.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.share.PlaceMsgShareActivity;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.pal.gps.GPSPosition;

import java.util.ArrayList;
import java.util.Hashtable;

public final class NavigationMenuHelper {
    private NavigationMenuHelper() {
    }

    public static void shareCurrentLocaiton(Context ctx, ITrip trip) {
        GPSPosition gps = TripUtils.getMyCurrentLocation(trip);
        String add = trip.getNavigationState().getCurrentStreet();
        // Falls back to the generic current-location label when the navigation state has no street
        // name or an empty one.
        if (null == add || add.length() <= 0) {
            add = ctx.getString(R.string.IDS_CURRENT_LOCATION);
        }
        LocWizardResultHelper.getInstance(ctx, (byte) 2).storeSelectedPos(1).storeLocation(gps.getLatitude(), gps.getLongitude())
                .storeLayout(R.drawable.me_icon, add);

        openShareView(ctx, ctx.getString(R.string.IDS_I_AM_HERE));
    }

    public static void shareDestination(Context ctx, ITrip trip) {
        Place p = TripUtils.getDestination(trip);
        String destAddr = Utilities.parseFormattedAddress(p);
        // An empty or null formatted address is replaced by the generic destination label; the
        // message combines the arrival prefix with the remaining-time text.
        if (null == destAddr || destAddr.length() <= 0) {
            destAddr = ctx.getString(R.string.IDS_MY_DESTINATION);
        }
        LocWizardResultHelper.getInstance(ctx, (byte) 2).storeSelectedPos(1).storePlace(p).storeLayout(R.drawable.dt, destAddr);

        String strTmp = ctx.getString(R.string.IDS_I_WILL_ARRIVE_IN) + " " + TripUtils.getTotalRemainTimeText(ctx, trip.getNavigationState());
        openShareView(ctx, strTmp);
    }

    private static void openShareView(Context ctx, String msg) {
        Intent i = new Intent(ctx, PlaceMsgShareActivity.class);
        i.putExtra("clean_wizard", false);
        i.putExtra("msg_content", msg);
        ctx.startActivity(i);
    }

    public static void findNearStep(Context ctx) {
        LocWizardResultHelper.getInstance(ctx, (byte) 1).storeSelectedPos(0).storeLayout(R.drawable.me_icon,
                ctx.getString(R.string.IDS_CURRENT_LOCATION));
        TripUtils.openFindMainView(ctx);
    }

    public static void findAtDestination(Context ctx, ITrip trip) {
        Place p = TripUtils.getDestination(trip);
        LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(ctx, (byte) 1);
        mHelper.storeSelectedPos(6).storeLayout(R.drawable.dt, Utilities.parseFormattedAddress(p));
        mHelper.storePlace(p);
        TripUtils.openFindMainView(ctx);
    }

    public static void findAlongRoute(Context ctx) {

        LocWizardResultHelper.getInstance(ctx, (byte) 1).storeSelectedPos(5).storeLayout(R.drawable.car_icon,
                ctx.getString(R.string.IDS_ALONG_MY_ROUTE));
        TripUtils.openFindMainView(ctx);
    }

    public static void showTrafficIncidents(NavigationMainActivity ctx, int which, ITrip trip) {
        showIncidents(ctx, which, trip, (byte) 3);
    }

    public static void showTrafficIncidentDetail(NavigationMainActivity ctx, int which, ITrip trip) {
        showIncidents(ctx, which, trip, (byte) 2);
    }

    private static void showIncidents(NavigationMainActivity ctx, int index, ITrip trip, byte mode) {
        // Nothing is shown while the route is recalculating, or when the trip has no incidents.
        if (!NavStateObserver.isRecalculating()) {
            Nimlog.i("Traffic", "show " + index);
            ArrayList<TrafficIncidentPOI> arr = TripUtils.getTrafficIncidentAsPOIs(trip);
            if (null != arr && arr.size() != 0) {
                // Incidents are re-keyed by list position 0..n-1 into a Hashtable for the cache;
                // the returned key and the tapped index go to TrafficIncidentActivity, which
                // answers through onActivityResult with REQUEST_TRAFFIC_INCIDENT_CODE.
                Hashtable<Integer, Object> incidents = new Hashtable<Integer, Object>();
                for (int i = 0; i < arr.size(); i++) {
                    incidents.put(i, arr.get(i));
                }
                int cacheKey = UiEngine.getInstance(ctx).getCacheManager()
                        .saveCache((byte) 14, incidents, (short) 1);
                showIncidents(ctx, index, mode, cacheKey);
            }
        }
    }

    static void showIncidents(NavigationMainActivity ctx, int index, byte mode, int cacheKey) {
        Intent i = new Intent(ctx, TrafficIncidentActivity.class);
        i.putExtra("incident_show_mode", mode);
        i.putExtra("incident_data_type", (short) 1);
        i.putExtra("incident_data_index", index);
        i.putExtra("KEY_OF_CACHE", cacheKey);
        ctx.startActivityForResult(i, NavigationConstants.REQUEST_TRAFFIC_INCIDENT_CODE);

    }

    public static void showDestOnMap(Activity context, Place dest) {

        Hashtable<Integer, Object> data = new Hashtable<Integer, Object>();
        // Caches a copy of the destination rather than the caller's Place, and the same copy is
        // handed to the map.
        Place p = new Place();
        p.copy(dest);
        data.put(0, p);

        int key = UiEngine.getInstance().getCacheManager().saveCache((byte) 27, data, (short) 1);
        Intent i = new Intent();
        i.putExtra("SEARCH_DETAIL_TYPE", 10);
        i.putExtra("map_showpoi_single", true);
        i.putExtra("KEY_OF_CACHE", key);
        MenuHelper.openMap(context, i, p);
    }

    public static boolean isDestOrigTooClose() {
        return UiEngine.getInstance().getNavigationController().isDestOrigTooClose();
    }

}
