/*
 * Static actions shared by menus and place screens: going home, exiting, and passing a Place to
 * the favorites, sharing, nearby search, map, weather and traffic incident screens. Home and exit
 * first let the navigation controller handle the exit, and fall back to stack or intent operations
 * only when it declines. The favorite, share and nearby actions write the place and a display
 * layout into a LocWizardResultHelper instance before they start the next activity. Map and
 * weather actions add the place to the recent-search database through savePlaceToRecent.
 */
package com.jalnetec.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationExitHandler;
import com.jalnetec.app.atlasbook.navigation.TrafficIncidentActivity;
import com.jalnetec.app.atlasbook.search.FavoriteDetailActivity;
import com.jalnetec.app.atlasbook.search.FindMainView;
import com.jalnetec.app.atlasbook.search.FindMySearchActivity;
import com.jalnetec.app.atlasbook.share.PlaceMsgShareActivity;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.alvedor.DROID.R;

public final class MenuHelper
{
    /**
     * Private, so the class is used only through its static methods.
     */
    private MenuHelper()
    {
    }

    public static void homeMenuPressed(Context ctx)
    {
        // The navigation controller gets the first chance; the stack unwinds to the main view only
        // when handleExit returns false.
        if ( !UiEngine.getInstance(ctx).getNavigationController().handleExit(ctx, NavigationExitHandler.EXIT_TO_MAINVIEW))
        {
            backToHome(ctx);
        }
    }

    public static void backToHome(Context ctx)
    {
        // Finishes the activities above MainViewActivity on the shared BaseActivity stack.
        BaseActivity.actStack.finishAboveByClass(MainViewActivity.class);
    }

    public static void backToHomeByFlag(Context ctx)
    {
        Intent i = new Intent(ctx, MainViewActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainViewActivity in the
        // task and brings it to the front, without using the BaseActivity stack.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(i);
    }

    public static void exitMenuPressed(Context ctx)
    {
        // Same pattern as homeMenuPressed, with the EXIT_APP reason.
        if ( !UiEngine.getInstance(ctx).getNavigationController().handleExit(ctx, NavigationExitHandler.EXIT_APP))
        {
            exitApp(ctx);
        }
    }

    public static void exitApp(Context ctx)
    {
        Intent i = new Intent(ctx, MainViewActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The main view gets SHUTDOWN_APP set to true; this method finishes no activity itself.
        i.putExtra("SHUTDOWN_APP", Boolean.TRUE);
        ctx.startActivity(i);
    }

    public static void addToFavorite(Activity ctx, Place place, String address)
    {
        // A null place does nothing. Otherwise the helper for the search wizard type stores
        // position 1, the near-me icon with the address, and the place, and then
        // FavoriteDetailActivity starts.
        if (place != null)
        {
            LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(ctx, Constant.LocWizard.TYPE_SERCH);
            mHelper.storeSelectedPos(1)
                    .storeLayout(R.drawable.nearme_icon, address).storePlace(place);
            Intent intent = new Intent(ctx, FavoriteDetailActivity.class);

            // A FavoritePlace opens in edit mode with its store ID and phone number; any other
            // Place opens with edit set to false.
            if (place instanceof FavoritePlace)
            {
                intent.putExtra("favorite_place_store_id",
                        ((FavoritePlace) place).getStoreID());
                intent.putExtra("favorite_place_edit", true);
                intent
                        .putExtra("favorite_place_phonenumber",
                                ((FavoritePlace) place).getPhoneNumber());
            }
            else
            {
                intent.putExtra("favorite_place_edit", false);
            }
            ctx.startActivity(intent);
        }
    }

    public static void addToFavorite(Activity ctx, Place place)
    {
        // The address text comes from parseFormattedAddress, which leaves out the place name;
        // sharePlace and searchNearby use the variant that includes it.
        String address = Utilities.parseFormattedAddress(place);
        addToFavorite(ctx, place, address);
    }

    public static void sharePlace(Activity ctx, Place place)
    {
        if (place != null)
        {
            LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(ctx, Constant.LocWizard.TYPE_MESSAGE);
            // Uses the message wizard type and the address icon. The helper's layout is written
            // before PlaceMsgShareActivity starts with clean_wizard set to false.
            mHelper.storeLayout(R.drawable.address_icon,
                    Utilities.parseFormattedAddressWithPlacename(place))
                    .storePlace(place).storeSelectedPos(1);
            Intent i = new Intent(ctx, PlaceMsgShareActivity.class);
            i.putExtra("clean_wizard", false);
            ctx.startActivity(i);
        }
    }

    public static void openNavigation(Activity context, Place place)
    {
        Utilities.go(context, place);
    }

    public static void openMap(Activity ctx, Intent i, Place place)
    {
        // The intent is the only argument of MAP_SHOWPOI_CMD, and the callback ignores every
        // status, so no result reaches the caller.
        UiEngine.getInstance().handleUiCmd(Constant.MapCmd.MAP_SHOWPOI_CMD, new Object[]
        { i }, new UiEngine.UiCallBack()
        {
            @Override
            public void onStatusChanged(int cmdID, int status, Object[] o)
            {
            }
        });
        // The place is saved to recent searches once handleUiCmd returns, whatever the command's
        // outcome.
        if (place != null)
        {
            savePlaceToRecent(ctx, place);
        }
    }

    public static void openMap(Context ctx, Intent i, Location location)
    {
        UiEngine.getInstance().handleUiCmd(Constant.MapCmd.MAP_SHOWPOI_CMD, new Object[]
        { i }, new UiEngine.UiCallBack()
        {
            @Override
            public void onStatusChanged(int cmdID, int status, Object[] o)
            {
            }
        });
        if (location != null)
        {
            // A bare Location is wrapped in a new Place that holds a copy of it, so that it can be
            // stored as a recent search.
            Place place = new Place();
            place.setLocation(location.copy());
            savePlaceToRecent(ctx, place);
        }
    }

    public static void searchNearby(Activity ctx, Place place)
    {
        String address = Utilities.parseFormattedAddressWithPlacename(place);
        searchNearby(ctx, place, address);
    }

    public static void searchNearby(Activity context, Place place, String address)
    {
        if (place != null)
        {
            Intent i = new Intent();
            i.setClass(context, FindMainView.class);
            // FROM_NEARBY goes to the search screen, and the helper stores selected position -6
            // where addToFavorite stores 1.
            i.putExtra("FROM_NEARBY", true);
            LocWizardResultHelper.getInstance(context, Constant.LocWizard.TYPE_SERCH)
                        .storeLayout(R.drawable.address_icon, address)
                        .storeSelectedPos(-6)
                        .storePlace(place);
            context.startActivity(i);
        }
    }

    public static void showWeather(final Activity context, final Place place)
    {
        if (place != null)
        {
            final String countryCode = place.getLocation().getCountry();
            // The country code is recorded with ClientStoredInfo before the WTHR feature command
            // is submitted with the same code. The weather result opens only from that command's
            // callback.
            ClientStoredInfo.setFeatureCheckInfo("WTHR", countryCode);
            FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand(
                    "WTHR", new FeatureCallBack()
                    {
                        @Override
                        public void run()
                        {
                            // Arguments for OPEN_WEATHER_RESULT in order: latitude, longitude, the
                            // SPECIFIC_LOCATION condition, and the Location itself.
                            Object[] params = new Object[]
                            {
                                place.getLocation().getLatitude(),
                                place.getLocation().getLongitude(), Constant.SearchCondition.SPECIFIC_LOCATION,
                                place.getLocation(), };

                            UiEngine.getInstance(context).handleUiCmd(Constant.SearchCmd.OPEN_WEATHER_RESULT,
                                    params, null);
                            // Saved inside the callback, so the place reaches recent searches only
                            // if the feature command runs it.
                            MenuHelper.savePlaceToRecent(context, place);
                        }
                    }, countryCode);
        }
    }

    public static void savePlaceToRecent(final Context context, final Place place)
    {
        // A place at exactly 0.0 latitude and 0.0 longitude counts as having no position and is
        // not saved, while (0.0, 12.5) is saved. getLocation() is dereferenced here, so it must
        // not return null.
        if (place != null
                && (place.getLocation().getLatitude() != 0.0 || place
                        .getLocation().getLongitude() != 0.0))
        {
            Place p = new Place();
            // The insert receives a new Place filled by copy, not the caller's object.
            p.copy(place);
            try
            {
                UiEngine.getInstance().getDBEngine().getRecentSearchMgr()
                        .insert(p);
                // Sync is scheduled only after a successful insert. An insert failure is logged
                // and swallowed, so callers never see it.
                Utilities.scheduleSync(context);
            }
            catch (NimAppException e)
            {
                Nimlog.e(MenuHelper.class , "Exception happend when insert place to DB");
            }

        }
    }

    public static void mysearchMenuPressed(Context ctx)
    {
        Intent i = new Intent();
        i.setClass(ctx, FindMySearchActivity.class);
        ctx.startActivity(i);
    }

    /**
     * @param context
     *            context
     * @param cacheKey
     *            key of the cached incident data
     * @param locationToSearch
     *            data location
     * @param mode
     *            show mode
     * @param index
     *            location index of the selected markable point if we select one
     *            point, -1 other wise
     */
    public static void showTrafficIncidents(Context context, int cacheKey,
            Location locationToSearch, byte mode, int index)
    {
        Intent i = new Intent(context, TrafficIncidentActivity.class);
        // set search information
        if (locationToSearch != null)
        {
            double longitude = locationToSearch.getLongitude();
            double latitude = locationToSearch.getLatitude();
            i.putExtra("SEARCH_CONDITION_LONGITUDE", longitude);
            i.putExtra("SEARCH_CONDITION_LATITUDE", latitude);
        }

        // set search incident show mode
        i.putExtra("incident_show_mode", mode);
        i.putExtra("incident_data_type", TrafficIncidentActivity.DATA_TYPE_PLACE);
        i.putExtra("KEY_OF_CACHE", cacheKey);

        // With INVALID_INDEX the index extra is left out, which marks that no single point was
        // selected.
        if (index != TrafficIncidentActivity.INVALID_INDEX)
        {
            i.putExtra("incident_data_index", index);
        }
        context.startActivity(i);
    }

    public static void showTrafficIncidents(Context context, int cacheKey, Location location, byte mode )
    {
        // Overload for the case where no point is selected.
        showTrafficIncidents(context, cacheKey, location, mode, TrafficIncidentActivity.INVALID_INDEX);
    }
}
