/*
 * Shows a trip's maneuvers as swipeable full-screen pages, one per maneuver from the current
 * maneuver number onward, and keeps them in step with navigation updates. The constructor builds
 * pages through addOnePage and fillPage. It skips maneuvers that are missing, partial or
 * traffic-entry ones, and remembers the first such index in mPartrialIndex. A ScrollListener
 * tracks the shown page in mCurrShow; when the user keeps pushing past the last complete page, it
 * raises a downloading indicator through the activity. onGetITripInfo fills in pages once the
 * route is no longer partial, drops the first page as the current maneuver advances, and refreshes
 * the first page's distance and ticker. onRecalculateResult rebuilds all pages for a new route.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.DataRoadInfo;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.navigation.RouteInformation;

public class ManeuverDetailView extends LinearLayout implements INavCallback
{

    /**
     * Origin of the view. FROM_DIRECTION changes the header color in fillPage, and the two detour
     * values make isFromDetour true.
     */
    public static final byte FROM_DIRECTION = 0;

    public static final byte FROM_DASHBORAD = 1;

    public static final byte FROM_DETOUR_CURR = 2;

    public static final byte FROM_DETOUR_DETOUR = 3;

    private View mTransitionView;

    /**
     * Pager found inside the inflated layout. Its page 0 holds maneuver mStart, or maneuver 0 when
     * mStart is negative.
     */
    private FullScreenHorizontalScrollView mScrollView;

    /**
     * Page index inside mScrollView, counted from mStart, not a maneuver number. getCurrentShowPage
     * converts it back.
     */
    private int mCurrShow;

    /**
     * -1 when no maneuver was skipped, otherwise the index of the first skipped maneuver.
     */
    private int mPartrialIndex = -1;

    /**
     * Set the first time onPrepareScroll lands on the last complete page. A second consecutive
     * arrival there triggers showDownloading, and any other page clears it.
     */
    private boolean mLastCompleteManHit = false;

    /**
     * Set once the downloading indicator was requested. onGetITripInfo then moves one page forward
     * after filling in the rest of the route.
     */
    private boolean mShowDownloading = false;

    private ITrip mTrip;

    private Context context;

    private byte mFrom;

    private NavigationMainActivity activity;

    /**
     * Maneuver number of the first page, taken from the navigation state. It may be negative, in
     * which case pages start at maneuver 0.
     */
    private int mStart;

    ManeuverDetailView(Context ctx, ITrip trip, int initShow, byte from, NavigationMainActivity activity)
    {
        super(ctx);
        context = ctx;
        this.mCurrShow = initShow;
        this.mTrip = trip;
        this.activity = activity;
        setKeepScreenOn(true);
        mFrom = from;
        int count;
        mTransitionView = View.inflate(ctx, R.layout.nav_transition_view, null);
        setBackgroundColor(Color.BLACK);
        mScrollView = (FullScreenHorizontalScrollView) mTransitionView.findViewById(R.id.nav_transition_scrollview);
        addView(mTransitionView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        count = trip.getRouteInfo().getManeuverCount();
        mStart = trip.getNavigationState().getCurrManeuverNumber();
        // A negative initShow means no explicit request: start at the current maneuver, or at
        // maneuver 0 before one is known.
        if (mCurrShow < 0)
        {
            if (mStart < 0)
                mCurrShow = 0;
            else
                mCurrShow = mStart;
        }
        // Builds a page for each maneuver from mStart to the end, skipping negative indices. A
        // maneuver skipped inside addOnePage does not stop later ones from being added.
        for (int i = mStart; i < count; i++)
        {
            if (i < 0)
                continue;
            addOnePage(i, trip);
        }

        // The listener must be installed before showInitPage. gotoPage reports the page index
        // through onPrepareScroll, and that callback converts mCurrShow from a maneuver number to
        // a page index.
        mScrollView.setScollListener(new FullScreenHorizontalScrollView.ScrollListener() {

            public void onCompleteScroll(int index)
            {
                mCurrShow = index;
            }

            public void onPrepareScroll(int index)
            {
                mCurrShow = index;
                // Example: mStart 3 and mPartrialIndex 7 make maneuver 6 the last complete page.
                // The first arrival there sets the flag; a further forward request clamps to the
                // same page and calls showDownloading.
                if (ManeuverDetailView.this.getCurrentShowPage() == ManeuverDetailView.this.mPartrialIndex - 1)
                {
                    if (mLastCompleteManHit == false)
                        mLastCompleteManHit = true;
                    else
                    {
                        ManeuverDetailView.this.showDownloading();
                    }
                }
                else
                    mLastCompleteManHit = false;
            }
        });
        {
            // Turns the maneuver number in mCurrShow into a page index: initShow 5 with mStart 3
            // shows page 2.
            int fix = mStart >= 0 ? mStart : 0;
            showInitPage(mCurrShow - fix, trip);
        }

    }

    protected void showDownloading()
    {
        // Does nothing without an activity, or when no maneuver was skipped.
        if (activity != null && mPartrialIndex != -1)
        {
            Nimlog.i("MAN", "show downloading");
            mShowDownloading = true;
            activity.updateProgressDialog(1, 0);
        }
    }

    boolean isShowDownloading()
    {
        return mShowDownloading;
    }

    /*
     * return index of page displayed
     */
    public int getCurrentShowPage()
    {
        // Adds mStart back to the page index, so page 2 with mStart 3 is maneuver 5. With a
        // negative mStart, pages start at maneuver 0 and the index is used as is.
        return (mStart < 0) ? mCurrShow : mStart + mCurrShow;
    }

    public ITrip getRenderingTrip()
    {
        return mTrip;
    }

    public boolean isFromDetour()
    {
        return (mFrom == FROM_DETOUR_CURR || mFrom == FROM_DETOUR_DETOUR);
    }

    byte getFromInfo()
    {
        return mFrom;
    }

    private void showInitPage(int start, ITrip trip)
    {
        // Jumps without animation; gotoPage ignores an index outside the existing pages.
        mScrollView.gotoPage(start);
    }

    private void addOnePage(int index, ITrip trip)
    {
        NavManeuver nm = trip.getRouteInfo().getManeuver(index);
        // Missing, partial and traffic-entry maneuvers get no page. Only the first such index is
        // kept, so fillPartrials can resume from it.
        if (nm == null || nm.isPartial() || TripUtils.isEnterTrafficManuever(nm))
        {
            if (mPartrialIndex == -1)
                mPartrialIndex = index;
            return;
        }
        View v = createPage(index, trip);
        mScrollView.addPage(v);
    }

    private void removeOnePage()
    {

        // Removes page 0, which held the previous current maneuver; the pager shifts its own page
        // counter to match.
        mScrollView.removeFirstPage();
    }

    private View createPage(int index, ITrip trip)
    {

        View v = View.inflate(context, R.layout.nav_manueuver_info, null);
        fillPage(v, index, trip);
        return v;
    }

    private void fillPage(View v, int index, ITrip trip)
    {
        try
        {
            RouteInformation routeInfo = trip.getRouteInfo();
            NavManeuver man = routeInfo.getManeuver(index);
            View header = v.findViewById(R.id.nav_man_header);
            TextView nextRoad = (TextView) v.findViewById(R.id.nav_man_info_next_road);
            TextView nextSecRoad = (TextView) v.findViewById(R.id.nav_man_info_next_sec_road);
            TextView length = (TextView) v.findViewById(R.id.nav_man_info_length);
            TextView delay = (TextView) v.findViewById(R.id.nav_man_info_delay);
            TextView curr_road = (TextView) v.findViewById(R.id.nav_man_info_curr_name);
            TextView turn = (TextView) v.findViewById(R.id.nav_man_info_turn_text);
            final ImageView incident = (ImageView) v.findViewById(R.id.nav_man_info_incident);
            ImageView traffic = (ImageView) v.findViewById(R.id.nav_man_info_traffic_img);
            ImageView turn_img = (ImageView) v.findViewById(R.id.nav_man_info_img);

            int curr_index = 0;
            // Without a navigation state, every maneuver after 0 counts as upcoming.
            if (trip.getNavigationState() == null)
            {
                curr_index = 0;
            }
            else
            {
                curr_index = trip.getNavigationState().getCurrManeuverNumber();
            }

            // Maneuvers already reached use the header background, except when opened from
            // directions, where all pages use the blue one.
            if (index <= curr_index && mFrom != FROM_DIRECTION)
            {
                header.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.navigation_header_background));
            }
            else header.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.navigation_blue_background));
            if (index != routeInfo.getManeuverCount() - 1)// if not last one
            // maneuver, use the
            // turn's road info
            // instead
            {

                DataRoadInfo ri = man.getTurnRoadInfo();
                String primary = ri.getPrimary();
                nextRoad.setText(primary);
                String sec = ri.getSecondary();
                // An empty or missing secondary name hides the line instead of showing a blank
                // row.
                if (sec == null || sec.equals(""))
                {
                    nextSecRoad.setVisibility(View.GONE);
                }
                else
                    nextSecRoad.setText(sec);

            }
            else
            // last maneuver use destination as next road
            {
                nextRoad.setText(TripUtils.getDestinationAddress(context, trip));
                nextSecRoad.setVisibility(View.GONE); // no
                // second
                // road name
            }

            length.setText(Utilities.getDistanceByPreference(context, man.getDistance()));
            turn.setText(TripUtils.getManueverText(routeInfo, index));
            Bitmap bmp = TripUtils.getManeuverImage(context, routeInfo, index);
            turn_img.setImageBitmap(bmp);
            curr_road.setText(man.getCurrentRoadInfo().getPrimary());
            // In pedestrian mode the delay, traffic and incident views are hidden. Otherwise the
            // delay shows a dash placeholder when the maneuver has no traffic data, or the
            // formatted delay in minutes.
            if (!TripUtils.isPedMode(context))
            {
                if (man.hasNoTraffic())
                    delay
                            .setText(context.getString(R.string.IDS_DELAY)
                                    + context.getString(R.string.IDS_COLON) + " --");
                else
                    delay.setText(Utilities.formatString(context, R.string.INNER_FORMAT5,
                            new Object[] { context.getString(R.string.IDS_DELAY),
                                    Long.valueOf(man.getTotalDelayInMinutes()), context.getString(R.string.IDS_MIN) }));
                traffic.setImageResource(TripUtils.getV6XTrafficImage(routeInfo, index));
                // The incident lookup covers the stretch that starts at this maneuver's distance
                // from the trip start and runs for its own length.
                final TripUtils.IncidentState is = TripUtils.getUpcomingIncidentState(context,
                        trip.getTrafficInfo(), trip.getTrafficState(), man.getDistanceFromStartOfTrip(),
                        man.getDistance());

                // add incident detection to each maneuver info page
                if (is != null && is.has)
                {
                    incident.setImageResource(is.background);
                    incident.setOnClickListener(new OnClickListener() {

                        public void onClick(View v)
                        {
                            // Casts the stored context to NavigationMainActivity, so the view must
                            // be created with that activity as its context.
                            NavigationMenuHelper.showTrafficIncidents((NavigationMainActivity) context,
                                    Integer.parseInt(is.index) - 1, mTrip);

                        }
                    });
                }
                else
                {
                    incident.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                delay.setVisibility(View.INVISIBLE);
                incident.setVisibility(View.INVISIBLE);
                traffic.setVisibility(View.INVISIBLE);
            }

        }

        catch (NimAppException e)
        {
            // A failure leaves the page partly filled; the caller still adds it.
            Nimlog.e(this, e.toString());
            e.printStackTrace();
        }
    }

    public void addMenuItems(Menu menu, byte currentView)
    {
        // 1: static navigation
        boolean static_flag = (NavStateObserver.getNavigationStatus() == 1);
        if (static_flag)
        {
            // Static navigation offers list (11), trip summary (1) and navigate (22); navigate is
            // left out when currentView is 2.
            menu.add(0, 11, 0, context.getString(R.string.IDS_LIST))
                    .setIcon(R.drawable.menu_list);
            menu.add(0, 1, 0,
                    context.getString(R.string.IDS_TRIP_SUMMARY)).setIcon(R.drawable.menu_trip_summary);
            if (currentView != 2)
            {
                menu.add(0, 22, 0, context.getString(R.string.IDS_NAVIGATE))
                        .setIcon(R.drawable.menu_go);
            }
        }
        else
        {
            {
                // During live navigation, pedestrian mode offers a map item and other modes offer
                // the 3D and 2D views; both then add list (20) and trip summary (1).
                if (TripUtils.isPedMode(context))
                {
                    menu.add(0, 28, 0, context.getString(R.string.IDS_MAP))
                            .setIcon(R.drawable.menu_map);
                }
                else
                {
                    menu.add(0, 24, 0,
                            context.getString(R.string.IDS_3D_VIEW)).setIcon(R.drawable.menu_3d);
                    menu.add(0, 25, 0,
                            context.getString(R.string.IDS_2D_VIEW)).setIcon(R.drawable.menu_2d);
                }

                menu.add(0, 20, 0, context.getString(R.string.IDS_LIST))
                        .setIcon(R.drawable.menu_list);
                menu.add(0, 1, 0,
                        context.getString(R.string.IDS_TRIP_SUMMARY)).setIcon(R.drawable.menu_trip_summary);

            }

        }

        if (TripUtils.isRoaming(context))
        {
            // while roaming only the list and navigate items stay enabled
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem mi = menu.getItem(i);
                if (mi.getItemId() != 11
                        && mi.getItemId() != 22 && mi.getItemId() != 20)
                    mi.setEnabled(false);
            }
        }
    }

    @Override
    public void onGetITripInfo(ITrip trip)
    {
        NavigationState state = trip.getNavigationState();
        // True once the initial route match is no longer pending; it decides which distance is
        // shown below.
        boolean naving = !state.isInitialRouteMatch();

        // Once the route stops being partial, the skipped maneuvers are filled in from the new
        // trip, and the pager advances one page if the downloading indicator was shown. The marker
        // is cleared only afterward, so addOnePage inside fillPartrials does not overwrite it.
        if (mPartrialIndex != -1 && trip.isPartialRoute() == false)
        {
            mTrip = trip;
            fillPartrials();
            if (mShowDownloading)
                mScrollView.gotoPage(mCurrShow + 1);

            mPartrialIndex = -1;

        }

        int curr = trip.getNavigationState().getCurrManeuverNumber();
        // When the current maneuver advances, the first page is dropped, except at the last
        // maneuver, so the final page stays. mStart then follows the state so that
        // getCurrentShowPage keeps mapping correctly.
        if (curr != mStart)
        {
            if (curr < trip.getRouteInfo().getManeuverCount() - 1) // if not at last maneuver
                removeOnePage();
            
            mStart = trip.getNavigationState().getCurrManeuverNumber();
        }

        if (mScrollView.getFirstPage() != null)
        {
            // Without route info or maneuvers, the remaining turn distance from the state is used
            // instead.
            if (trip.getRouteInfo() == null || trip.getRouteInfo().getManeuverCount() <= 0)
                naving = false;
            double distance;
            if (naving)
            {
                distance = trip.getRouteInfo().getManeuver(0).getDistance();
            }
            else
            {
                distance = trip.getNavigationState().getTurnRemainDistance();
            }
            TextView length = (TextView) mScrollView.getFirstPage().findViewById(R.id.nav_man_info_length);
            length.setText(Utilities.getDistanceByPreference(context, distance));
            Bitmap bmp = null;
            // Clamps a negative maneuver number to 0 for the image and road name.
            int shown = curr < 0 ? 0 : curr;

            try
            {
                bmp = TripUtils.getManeuverImage(context, trip.getRouteInfo(), shown);
            }
            catch (NimAppException nae)
            {
                // On failure bmp stays null and is still passed to the ticker.
                nae.printStackTrace();
            }
            // The ticker gets the turn road of the shown maneuver and the same distance text as
            // the first page.
            UiUtilities.DrawTicker(bmp, trip.getRouteInfo().getManeuver(shown).getTurnRoadInfo()
                    .getPrimary(), Utilities.getDistanceByPreference(context, distance));

        }

    }

    private void fillPartrials()
    {
        // Refills the existing pages, then appends the rest. Example: curr 3 and mPartrialIndex 7
        // refill pages 0 to 3 with maneuvers 3 to 6, then add pages from maneuver 7 to the end.
        // mPartrialIndex must still be set while this runs.
        int total = mTrip.getRouteInfo().getManeuverCount();
        int curr = mTrip.getNavigationState().getCurrManeuverNumber();
        if (curr < 0)
            curr = 0;
        // first all filled ones, filled loading page
        for (int i = 0; i < mPartrialIndex - curr; i++)
        {
            fillPage(mScrollView.getPageByIndex(i), curr + i, mTrip);
        }

        // then add others
        for (int i = mPartrialIndex; i < total; i++)
        {
            addOnePage(i, mTrip);
        }

    }

    @Override
    protected void onAttachedToWindow()
    {
        // Requests focus when attached, so D-pad key events can reach this view tree and the
        // pager's key paging.
        this.requestFocus();

        super.onAttachedToWindow();
    }

    public void onRecalculateResult(ITrip result)
    {

        mTrip = result;
        int count = result.getRouteInfo().getManeuverCount();
        // Clears the pages while keeping the pager's inner layout. The pager's page counter is not
        // reset here; showInitPage below resets it when at least one page exists.
        mScrollView.removeAllViews();
        mStart = result.getNavigationState().getCurrManeuverNumber();
        // Reset before rebuilding so that addOnePage records the first skipped maneuver of the new
        // route.
        mPartrialIndex = -1;
        for (int i = mStart; i < count; i++)
        {
            if (i < 0)
                continue;
            addOnePage(i, result);
        }

        showInitPage(0, result);
    }

}
