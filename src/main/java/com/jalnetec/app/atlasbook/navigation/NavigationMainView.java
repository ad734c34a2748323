/*
 * Hosts the trip-planning screen: a start and a destination location drop-down, plus preview, Go
 * (navigate), trip-summary and route-option controls that hand work back to
 * NavigationMainActivity. Both drop-downs report edits through change listeners, which refresh the
 * Go button and ask the activity for new route info. The button's enabled state and label come
 * from getCurrentState and the canResume flag. Preview and Go share one tap debounce: tapWait
 * blocks repeat taps until a TimerTask on tapTimer clears it. That timer exists only while the
 * view is attached to a window.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class NavigationMainView extends LinearLayout {
    /**
     * Debounce window in milliseconds; after a preview or Go tap, further taps on either button
     * are ignored until this long has passed or refreshGobuttonState clears the flag.
     */
    private static final int TAP_RESET = 3000;

    public static final byte STATE_NOT_SELECTED_DESTINATIOIN = -1;
    public static final byte STATE_ALL_MY_GPS_LOCATION = 1;
    public static final byte STATE_PLAN_TRIP_ONLY = 2;
    public static final byte STATE_PLAN_TRIP_NAVIGATION = 3;

    private TimerTask tapTask;

    private boolean canResume = false;
    /**
     * Volatile because it is set on the UI thread and cleared from the Timer's background thread.
     */
    private volatile boolean tapWait = false;

    private LocWizardDropDownBtn mStartDropDownBtn;
    private LocWizardDropDownBtn mDestDropDownBtn;

    private ImageView mOptionBtn;
    private TextView mOptionText;

    private Context context;
    private Button mGoButton;
    private Timer tapTimer;

    public NavigationMainView(NavigationMainActivity activity) {
        super(activity);
        this.context = activity;
        View navigator = LayoutInflater.from(activity).inflate(R.layout.navigation_main_activity, null);
        addView(navigator, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        TextView textView = ((TextView) navigator.findViewById(R.id.navigation_main_route_options_title));
        textView.setText(activity.getString(R.string.IDS_ROUTE_OPTIONS) + ": ");

        LinearLayout startParent = (LinearLayout) findViewById(R.id.navigation_main_start_parent);
        LinearLayout destinationParent = (LinearLayout) findViewById(R.id.navigation_main_destination_parent);
        tapWait = false;
        mStartDropDownBtn = new LocWizardDropDownBtn(activity);
        mStartDropDownBtn.setHasPrefix(false);
        mStartDropDownBtn.setType((byte) 3);
        startParent.addView(mStartDropDownBtn, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mDestDropDownBtn = new LocWizardDropDownBtn(activity);
        mDestDropDownBtn.setHasPrefix(false);
        mDestDropDownBtn.setType((byte) 4);
        destinationParent.addView(mDestDropDownBtn, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        Button directionBtn = (Button) findViewById(R.id.navigation_main_direction_btn);
        directionBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Shares tapWait with the Go button, so a preview tap also blocks Go for TAP_RESET
                // ms. Any pending reset task is cancelled first so only the newest tap's timer
                // clears the flag. Requires tapTimer, which onAttachedToWindow creates.
                if (!tapWait) {
                    if (tapTask != null)
                        tapTask.cancel();
                    tapTask = new TimerTask() {
                        public void run() {
                            tapWait = false;
                        }
                    };
                    tapTimer.schedule(tapTask, TAP_RESET);
                    tapWait = true;
                    TripUtils.profileNav("Preview Button is clicked");
                    activity.showDirection();
                }
            }
        });

        mGoButton = (Button) findViewById(R.id.navigation_main_navigation_btn);
        mGoButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if (!tapWait) {
                    Nimlog.i("taptest", "Allow click");
                    if (tapTask != null)
                        tapTask.cancel();
                    tapTask = new TimerTask() {
                        public void run() {
                            Nimlog.i("taptest", "reset tapWait");
                            tapWait = false;
                        }
                    };
                    tapTimer.schedule(tapTask, TAP_RESET);
                    tapWait = true;
                    if ("6".equals("5")) {
                        FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck("NAV",
                                new FeatureCallBack() {
                                    public void run() {
                                        TripUtils.profileNav("Go Button is clicked");
                                        activity.showNavigation();
                                    }
                                });
                    } else if ("6".equals("6")) {
                        // Builds a two-entry country array, start then destination; an entry stays
                        // "" when its place or that place's location is null, e.g. no destination
                        // chosen gives { startCountry, "" }.
                        Place sPlace = mStartDropDownBtn.getAndUseSelectedPlace();
                        Place dPlace = mDestDropDownBtn.getAndUseSelectedPlace();
                        String foot = "";
                        String carTrf = "";
                        if (sPlace != null && sPlace.getLocation() != null) {
                            foot = sPlace.getLocation().getCountry();
                        }
                        if (dPlace != null && dPlace.getLocation() != null) {
                            carTrf = dPlace.getLocation().getCountry();
                        }
                        String[] countryCodes = new String[] { foot, carTrf };
                        String s;
                        // The feature code depends on travel mode: "PMAP" for pedestrian,
                        // "NAVITRF" otherwise; the same code and countries are stored first and
                        // then passed to the feature command.
                        if (TripUtils.isPedMode(context)) {
                            s = "PMAP";
                        } else {
                            s = "NAVITRF";
                        }
                        ClientStoredInfo.setFeatureCheckInfo(s, countryCodes);
                        FeatureCallBack ennableCB = new FeatureCallBack() {
                            public void run() {
                                TripUtils.profileNav("Go Button is clicked");
                                activity.showNavigation();
                            }
                        };
                        // The same callback is passed in both callback positions, so navigation
                        // opens whichever one the command invokes.
                        FeatureCommandFactory.getInstance().createFeatureCommandWithRoamingLimitationCheck(s, ennableCB, true, ennableCB, countryCodes);
                    }
                }
            }
        });

        Button tripSumBtn = (Button) findViewById(R.id.navigation_main_trip_summary_btn);
        tripSumBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                activity.showTripSummary();
            }
        });

        mStartDropDownBtn.setOnContentChangedListener(new LocWizardDropDownBtn.OnContentChangedListener() {

            public void OnChange(Location src, Location dest) {
                Nimlog.v(this, " start locwizard on change");
                handleStartSelect();
                refreshGobuttonState();
                notifyLocWizardChange(activity);
                mStartDropDownBtn.setChangeFlag(true);
            }
        });

        mDestDropDownBtn.setOnContentChangedListener(new LocWizardDropDownBtn.OnContentChangedListener() {

            public void OnChange(Location src, Location dest) {
                Nimlog.v(this, " dest locwizard on change");
                // Changing the destination drops any resumable trip before the refresh, so the Go
                // label reverts to Navigate; a start change leaves canResume as it is.
                canResume = false;
                refreshGobuttonState();
                notifyLocWizardChange(activity);
                mDestDropDownBtn.setChangeFlag(true);

            }
        });

        mOptionBtn = (ImageView) findViewById(R.id.navigation_main_option_btn);

        mOptionText = (TextView) findViewById(R.id.navigation_main_option_button);
        mOptionText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent i = new Intent(activity, RouteOptionActivity.class);
                activity.startActivity(i);
            }
        });
        refreshRouteOptionView();
    }

    /**
     * True when either drop-down has its change flag set; a missing button counts as unchanged.
     */
    public boolean isUpdateFlag() {
        boolean res1 = false;
        boolean res2 = false;
        if (mStartDropDownBtn != null) {
            res1 = mStartDropDownBtn.isChangeFlag();
        }
        if (mDestDropDownBtn != null) {
            res2 = mDestDropDownBtn.isChangeFlag();
        }

        return res1 || res2;
    }

    /**
     * Go is allowed only in STATE_PLAN_TRIP_NAVIGATION, i.e. a destination is chosen, the start is
     * the GPS location and the destination is not.
     */
    public boolean canNavigation() {
        return getCurrentState() == STATE_PLAN_TRIP_NAVIGATION;
    }

    /**
     * When both locations are known they are compared with equals. Otherwise the pair counts as
     * the same only when the state is STATE_ALL_MY_GPS_LOCATION, i.e. both ends are the GPS
     * location.
     */
    public boolean sameStartAndDest() {
        Location src = null;
        if (mStartDropDownBtn != null && mStartDropDownBtn.getButNotUseSelectedPlace() != null) {
            src = mStartDropDownBtn.getButNotUseSelectedPlace().getLocation();
        }
        Location dst = null;
        if (mDestDropDownBtn != null && mDestDropDownBtn.getButNotUseSelectedPlace() != null) {
            dst = mDestDropDownBtn.getButNotUseSelectedPlace().getLocation();
        }
        if (src != null && dst != null) {
            return src.equals(dst);
        } else {
            return getCurrentState() == STATE_ALL_MY_GPS_LOCATION;
        }
    }

    /**
     * Trace: no destination gives -1. Start type 1 with destination type 1 gives
     * STATE_ALL_MY_GPS_LOCATION. Start type 1 with any other destination gives
     * STATE_PLAN_TRIP_NAVIGATION. Any start not of type 1 gives STATE_PLAN_TRIP_ONLY, whatever the
     * destination.
     */
    public byte getCurrentState() {
        return getHasSelectedDest() ? isStartFromMyGpsLocation() ?
                (isDestinationToMyGpsLocation() ? STATE_ALL_MY_GPS_LOCATION : STATE_PLAN_TRIP_NAVIGATION) :
                    (isDestinationToMyGpsLocation() ? STATE_PLAN_TRIP_ONLY : STATE_PLAN_TRIP_ONLY) : STATE_NOT_SELECTED_DESTINATIOIN;
    }

    public boolean getHasSelectedDest() {
        return mDestDropDownBtn.hasSelected();
    }

    public boolean isStartFromMyGpsLocation() {
        return mStartDropDownBtn.getLocationType() == 1;
    }

    public boolean isDestinationToMyGpsLocation() {
        return mDestDropDownBtn.getLocationType() == 1;
    }

    public Place getStartPlace() {
        return mStartDropDownBtn.getAndUseSelectedPlace();
    }

    public Place getDestinationPlace() {
        return mDestDropDownBtn.getAndUseSelectedPlace();
    }

    public void restoreDefaultState() {
        mStartDropDownBtn.restoreDefaultValues();
        mStartDropDownBtn.refreshState();
        mDestDropDownBtn.restoreDefaultValues();
        mDestDropDownBtn.refreshState();
    }

    public void restoreStartState() {
        mStartDropDownBtn.restoreDefaultValues();
        mStartDropDownBtn.refreshState();
    }

    public void refreshLocWizard() {
        mStartDropDownBtn.refreshState();
        mDestDropDownBtn.refreshState();
    }

    /**
     * Creates the debounce timer before any tap can schedule on it, then has the activity rebuild
     * route info for the current selections.
     */
    protected void onAttachedToWindow() {
        if (tapTimer == null) {
            tapTimer = new Timer();
        }
        notifyLocWizardChange((NavigationMainActivity) context);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Timer.cancel discards pending reset tasks, so tapWait is cleared here by hand; otherwise
        // a reattached view could stay locked. A new timer is made on the next attach.
        if (tapTimer != null) {
            tapTimer.cancel();
            tapTimer = null;
        }
        tapWait = false;
    }

    /**
     * Swapping needs a destination. It clears the resume option and swaps the drop-downs' shared
     * results through a static call. It then flags both drop-downs as changed, so isUpdateFlag
     * reports true afterwards.
     */
    protected void swap() {

        if (canSwap()) {
            enableResume(false);
            LocWizardDropDownBtn.swapNavResult();
            refreshGobuttonState();
            mStartDropDownBtn.setChangeFlag(true);
            mDestDropDownBtn.setChangeFlag(true);
        }
    }

    protected void handleStartSelect() {

    }

    private void notifyLocWizardChange(NavigationMainActivity activity) {
        activity.newRouteInfo();
    }

    private boolean canSwap() {
        return getHasSelectedDest();
    }

    void setOptionImg(int res) {
        mOptionBtn.setImageResource(res);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            refreshRouteOptionView();
        }
    }

    void refreshRouteOptionView() {
        setOptionImg(PreferenceEngine.getInstance(context).getTripModeImg());
        // Locale info is updated before the route-option string is built.
        LanguageUtil.updateLocaleInfo(context);
        setOptionText(PreferenceEngine.getInstance(context).createRouteOptionString());
    }

    void setOptionText(String str) {
        if (mOptionText != null) {
            mOptionText.setText(str);
        }
    }

    private void setGoButtonEnable(boolean enable) {
        mGoButton.setEnabled(enable);
        mGoButton.setFocusable(enable);
    }

    /**
     * Also clears the tap debounce, so any selection change or resume toggle makes the Go button
     * tappable at once. The label shows Resume when canResume is set, otherwise Navigate.
     */
    private void refreshGobuttonState() {
        Nimlog.i("tapwait", "reset go state ");
        tapWait = false;
        setGoButtonEnable(canNavigation());
        provideResumeNav(canResume);
    }

    private void provideResumeNav(boolean isProvide) {
        int i = isProvide ? R.string.IDS_RESUME : R.string.IDS_NAVIGATE;
        mGoButton.setText(i);
    }

    boolean canResume() {
        return canResume;
    }

    void enableResume(boolean enable) {
        canResume = enable;
        refreshGobuttonState();
    }

    /**
     * Reads the saved resume flag under key 7, treating a missing entry as false. With no saved
     * state at all, canResume keeps its current value and only the button is refreshed.
     */
    void restoreSavedState() {
        Hashtable<Integer, Object> state = NavigationDataLoader.readOutState(context);
        if (state != null) {
            enableResume((Boolean) state.get(Integer.valueOf(7)) == null ? false : (Boolean) state
                    .get(Integer.valueOf(7)));
        } else {
            refreshGobuttonState();
        }
    }

    /**
     * Item 1 opens the trip summary and is disabled while roaming. Item 2 reverses the trip and is
     * enabled only when a destination is selected, matching swap's own check.
     */
    void addMenuItems(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, context.getString(R.string.IDS_TRIP_SUMMARY))
                .setIcon(R.drawable.menu_trip_summary);
        menu.add(Menu.NONE, 2, Menu.NONE, context.getString(R.string.IDS_REVERSE_TRIP))
                .setIcon(R.drawable.menu_reverse_trip).setEnabled(canSwap());
        if (TripUtils.isRoaming(context)) {
            menu.findItem(1).setEnabled(false);
        }
    }
}
