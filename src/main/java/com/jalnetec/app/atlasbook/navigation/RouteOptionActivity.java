/*
 * Shows and edits the stored route preferences: transportation mode, route way, traffic option,
 * and the avoid and display checkboxes. onCreate binds the views and calls fillOptions, which
 * reads each value from PreferenceEngine and replays it through the matching button's click
 * listener with performClick. This keeps the fields mMode, mRoute and mTraffic in step with which
 * button looks selected. checkChange compares those fields and the checkbox states against the
 * stored preferences. The save button and the back key use that result to choose between finishing
 * at once and showing a dialog whose buttons call saveOptions before finish. Bike and pedestrian
 * modes disable the avoid, traffic and camera controls.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.util.log.Nimlog;

/**
 * The activity of route option, user can select transportation mode, route way
 * and traffic option.
 */
public class RouteOptionActivity extends BaseActivity {

    /* Dialog telling that changes are saved. */
    private static final int DIALOG_CHANGES_SAVED = 1000;

    /**
     * Dialog shown when the back key is pressed with unsaved changes; Yes saves and finishes, No
     * finishes without writing anything.
     */
    private static final int DIALOG_DO_YOU_WANT_TO_SAVE_CHANGES = 1001;

    /* Transportation mode car. */
    public static final int MODE_CAR = 0;

    /* Transportation mode truck. */
    public static final int MODE_TRUCK = 1;

    /* Transportation mode bike. */
    public static final int MODE_BIKE = 2;

    /* Transportation mode pedestrian. */
    public static final int MODE_PED = 3;

    /* Traffic option receive traffic alert and navigation. */
    public static final int TRAFFIC_NAVIGATION = 4;

    /* Traffic option alert only */
    public static final int TRAFFIC_ALERT_ONLY = 5;

    /* Traffic option receive nothing */
    public static final int TRAFFIC_NONE = 6;

    /* The way of route, the fastest one. */
    public static final int ROUTE_FAST = 7;

    /* The way of route, the shortest one. */
    public static final int ROUTE_SHORT = 8;

    /* The way of route, the simplest one. */
    public static final int ROUTE_SIMPLE = 9;

    /* The mode of transportation. */
    private int mMode;

    /* The way of route. */
    private int mRoute;

    /* The option of traffic. */
    private int mTraffic;

    /* The previously selected transportation mode button */
    private ImageButton mPrevSelectBtn;

    /* The previously selected route way radio button */
    private RadioButton mPrevSelectRb;

    /* The previously selected traffic radio button */
    private RadioButton mPrevSelectTrafficRb;

    /* Used for storing the resource of transportation mode */
    private int mImg;

    /* UI element. */
    private ImageButton carBtn;

    /* UI element. */
    private ImageButton truckBtn;

    /* UI element. */
    private ImageButton bikeBtn;

    /* UI element. */
    private ImageButton pedBtn;

    /* UI element. */
    private RadioButton fastRb;

    /* UI element. */
    private RadioButton shortRb;

    /* UI element. */
    private RadioButton simpleRb;

    /* UI element. */
    private CheckBox highWayCb;

    /* UI element. */
    private CheckBox tollCb;

    /* UI element. */
    private CheckBox hovCb;

    /* UI element. */
    private CheckBox ferryCb;

    /* UI element. */
    private CheckBox cameraCb;

    /* UI element. */
    private CheckBox placeCb;

    /* UI element. */
    private RadioButton navRb;

    /* UI element. */
    private RadioButton alertRb;

    /* UI element. */
    private RadioButton noneRb;

    /* Listener for transportation mode option. */
    private View.OnClickListener modeListener = new View.OnClickListener() {
        // Dims the previously selected mode button to alpha 120 and lights the clicked one to 255
        // (ImageView int alpha runs 0 to 255), so mPrevSelectBtn is the only record of which mode
        // looks selected.
        public void onClick(View v) {
            if (mPrevSelectBtn != null) {
                mPrevSelectBtn.setAlpha(120);
            }

            // select current mode
            ImageButton btn = (ImageButton) v;
            btn.setAlpha(255);
            mPrevSelectBtn = (ImageButton) v;

            // Buttons are matched by identity, and each mode also sets mImg to a drawable id that
            // saveOptions stores with the mode; for example truckBtn gives mMode 1 (MODE_TRUCK)
            // and mImg R.drawable.bus.
            if (btn == carBtn) {
                mMode = MODE_CAR;
                mImg = R.drawable.car_icon;
            } else if (btn == truckBtn) {
                mMode = MODE_TRUCK;
                mImg = R.drawable.bus;
            } else if (btn == bikeBtn) {
                mMode = MODE_BIKE;
                mImg = R.drawable.bike;
            } else if (btn == pedBtn) {
                mMode = MODE_PED;
                mImg = R.drawable.pedestrian;
            }

            // For bike and pedestrian the avoid, traffic and camera controls are disabled but keep
            // their checked state, and saveOptions still writes those states.
            if (mMode == MODE_PED || mMode == MODE_BIKE) {
                setEnableAvoid(false);
                setEnableTraffic(false);
                setEnableCamera(false);
            } else {
                setEnableAvoid(true);
                setEnableTraffic(true);
                setEnableCamera(true);
            }
        }
    };

    /* Listener for route way option. */
    private View.OnClickListener routeListener = new View.OnClickListener() {
        // Unchecks the previously chosen route radio button by hand, so only one of the three
        // stays checked through this listener; mRoute then takes the constant of the clicked one.
        public void onClick(View v) {
            if (mPrevSelectRb != null) {
                mPrevSelectRb.setChecked(false);
            }

            // select current route way
            RadioButton rb = (RadioButton) v;
            rb.setChecked(true);
            mPrevSelectRb = (RadioButton) v;

            if (rb == fastRb) {
                mRoute = ROUTE_FAST;
            } else if (rb == shortRb) {
                mRoute = ROUTE_SHORT;
            } else if (rb == simpleRb) {
                mRoute = ROUTE_SIMPLE;
            }
        }
    };

    /* Listener for traffic option */
    private View.OnClickListener trafficListener = new View.OnClickListener() {
        // Same single-choice handling as the route listener, applied to the three traffic radio
        // buttons and mTraffic.
        public void onClick(View v) {
            if (mPrevSelectTrafficRb != null) {
                mPrevSelectTrafficRb.setChecked(false);
            }

            // select current traffic option
            RadioButton rb = (RadioButton) v;
            rb.setChecked(true);
            mPrevSelectTrafficRb = (RadioButton) v;

            if (rb == navRb) {
                mTraffic = TRAFFIC_NAVIGATION;
            } else if (rb == alertRb) {
                mTraffic = TRAFFIC_ALERT_ONLY;
            } else if (rb == noneRb) {
                mTraffic = TRAFFIC_NONE;
            }
        }
    };

    /**
     * Views must all be found before fillOptions runs, because the listeners it triggers and the
     * setEnable methods touch every one of them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.navigation_route_option);

        // Every mode button starts dimmed so that the performClick in fillOptions lights only the
        // stored mode.
        carBtn = (ImageButton) this.findViewById(R.id.nav_option_car);
        carBtn.setOnClickListener(modeListener);
        carBtn.setAlpha(120);

        truckBtn = (ImageButton) this.findViewById(R.id.nav_option_bus);
        truckBtn.setOnClickListener(modeListener);
        truckBtn.setAlpha(120);

        bikeBtn = (ImageButton) this.findViewById(R.id.nav_option_bike);
        bikeBtn.setOnClickListener(modeListener);
        bikeBtn.setAlpha(120);

        pedBtn = (ImageButton) this.findViewById(R.id.nav_option_ped);
        pedBtn.setOnClickListener(modeListener);
        pedBtn.setAlpha(120);

        fastRb = (RadioButton) this.findViewById(R.id.nav_option_fastest);
        fastRb.setOnClickListener(routeListener);

        shortRb = (RadioButton) this.findViewById(R.id.nav_option_shortest);
        shortRb.setOnClickListener(routeListener);

        simpleRb = (RadioButton) this.findViewById(R.id.nav_option_simplest);
        simpleRb.setOnClickListener(routeListener);

        // The checkboxes get no listeners; saveOptions and checkChange read their checked state
        // directly.
        highWayCb = (CheckBox) this.findViewById(R.id.nav_option_highway);
        tollCb = (CheckBox) this.findViewById(R.id.nav_option_toll);
        hovCb = (CheckBox) this.findViewById(R.id.nav_option_hov);
        ferryCb = (CheckBox) this.findViewById(R.id.nav_option_ferry);
        cameraCb = (CheckBox) this.findViewById(R.id.nav_option_camera);
        placeCb = (CheckBox) this.findViewById(R.id.nav_option_place);

        navRb = (RadioButton) this.findViewById(R.id.nav_traffic_nav);
        navRb.setOnClickListener(trafficListener);

        alertRb = (RadioButton) this.findViewById(R.id.nav_traffic_alert);
        alertRb.setOnClickListener(trafficListener);

        noneRb = (RadioButton) this.findViewById(R.id.nav_traffic_none);
        noneRb.setOnClickListener(trafficListener);

        // With changes, saving is deferred to the OK button of the "changes saved" dialog; without
        // changes the screen closes and nothing is written.
        Button save = (Button) this.findViewById(R.id.route_option_save);
        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (checkChange()) {
                    showDialog(DIALOG_CHANGES_SAVED);
                } else {
                    finish();
                }
            }
        });

        // Loads the stored values into the fields and the UI, so a later checkChange starts out
        // returning false.
        fillOptions();

        // The callback, when run, makes the traffic option section visible; otherwise that section
        // keeps the visibility set in the layout.
        FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing("TRFALT",
                new FeatureCallBack() {
                    public void run() {
                        findViewById(R.id.traffic_option).setVisibility(View.VISIBLE);
                    }
                });

        // Same pattern for the display option section under the "NMAP" feature name.
        FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing("NMAP",
                new FeatureCallBack() {
                    public void run() {
                        findViewById(R.id.display_option).setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Builds the two dialogs of this screen by id and leaves any other id to the superclass; both
     * dialogs are not cancelable, so the user must press one of their buttons.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog returnDialog = null;
        switch (id) {
        case DIALOG_CHANGES_SAVED: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.IDS_CHANGES_SAVED);

            // The options are written only when the user acknowledges the message, and the
            // activity then closes.
            builder.setNeutralButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    saveOptions();
                    finish();
                }
            });

            builder.setCancelable(false);
            returnDialog = builder.create();
            break;
        }
        case DIALOG_DO_YOU_WANT_TO_SAVE_CHANGES: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.IDS_DO_YOU_WANT_TO_SAVE_CHANGES);

            // Yes writes the current selections before closing.
            builder.setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    saveOptions();
                    finish();
                }
            });

            // No closes the screen and the stored preferences stay unchanged.
            builder.setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });

            builder.setCancelable(false);
            returnDialog = builder.create();
            break;
        }
        default:
            returnDialog = super.onCreateDialog(id);
        }

        return returnDialog;
    }

    /**
     * Handle backs kay to check whether user changed some options.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back with pending changes, the event is consumed by returning true so the activity
        // stays open behind the dialog; otherwise default back handling runs.
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkChange()) {
                showDialog(DIALOG_DO_YOU_WANT_TO_SAVE_CHANGES);
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }

        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * A utility method for saving options.
     */
    private void saveOptions() {
        // Passes the current fields together with the live checkbox states, including those of
        // disabled checkboxes; mImg is saved as the drawable id picked by the mode listener.
        PreferenceEngine.getInstance(RouteOptionActivity.this).saveRouteOptions(mMode, mRoute,
                mImg, mTraffic, highWayCb.isChecked(), tollCb.isChecked(), hovCb.isChecked(),
                ferryCb.isChecked(), cameraCb.isChecked(), placeCb.isChecked());
    }

    /**
     * A utility method for reading options from the preference engine.
     */
    private void fillOptions() {
        // performClick runs modeListener, which sets mMode again along with mImg, the button alpha
        // and the enable state; for an unknown stored value only an error is logged, no button is
        // lit and mImg keeps its previous value (0 on a fresh activity).
        mMode = PreferenceEngine.getInstance(RouteOptionActivity.this).getRouteMode();

        switch (mMode) {
        case MODE_CAR:
            carBtn.performClick();
            break;
        case MODE_TRUCK:
            truckBtn.performClick();
            break;
        case MODE_BIKE:
            bikeBtn.performClick();
            break;
        case MODE_PED:
            pedBtn.performClick();
            break;
        default:
            Nimlog.e(this, "Unknown mode .");
            break;
        }

        // An unknown route value is logged and kept in mRoute as read, with no radio button
        // checked.
        mRoute = PreferenceEngine.getInstance(RouteOptionActivity.this).getRouteWay();

        switch (mRoute) {
        case ROUTE_FAST:
            fastRb.performClick();
            break;
        case ROUTE_SHORT:
            shortRb.performClick();
            break;
        case ROUTE_SIMPLE:
            simpleRb.performClick();
            break;
        default:
            Nimlog.e(this, "Unknown mode .");
            break;
        }

        // Checkbox states are set directly because they have no listeners to replay.
        highWayCb.setChecked(PreferenceEngine.getInstance(RouteOptionActivity.this)
                .getRouteOptionAvoidHighways());
        tollCb.setChecked(PreferenceEngine.getInstance(RouteOptionActivity.this)
                .getRouteOptionAvoidTollRoads());
        hovCb.setChecked(PreferenceEngine.getInstance(RouteOptionActivity.this)
                .getRouteOptionAvoidHovLanes());
        ferryCb.setChecked(PreferenceEngine.getInstance(RouteOptionActivity.this)
                .getRouteOptionAvoidFerries());
        cameraCb.setChecked(PreferenceEngine.getInstance(RouteOptionActivity.this)
                .getRouteShowCameras());
        placeCb
                .setChecked(PreferenceEngine.getInstance(RouteOptionActivity.this)
                        .getRouteShowPlaces());

        // The traffic option is restored the same way, by clicking the matching radio button so
        // that trafficListener records it as the previous selection.
        mTraffic = PreferenceEngine.getInstance(RouteOptionActivity.this).getRouteOptionTraffic();

        switch (mTraffic) {
        case TRAFFIC_NAVIGATION:
            navRb.performClick();
            break;
        case TRAFFIC_ALERT_ONLY:
            alertRb.performClick();
            break;
        case TRAFFIC_NONE:
            noneRb.performClick();
            break;
        default:
            Nimlog.e(this, "Unknown mode .");
            break;
        }

        // Applies the enable rule from mMode again; for a known mode the click above already did
        // this, and for an unknown stored mode, for example 5, it takes the else branch and
        // enables everything.
        if (mMode == MODE_PED || mMode == MODE_BIKE) {
            setEnableAvoid(false);
            setEnableTraffic(false);
            setEnableCamera(false);
        } else {
            setEnableAvoid(true);
            setEnableTraffic(true);
            setEnableCamera(true);
        }
    }

    /**
     * A utility method for setting available of camera option
     *
     * @param enabled
     */
    private void setEnableCamera(boolean enabled) {
        // Only the camera checkbox depends on the mode; placeCb stays enabled in every mode.
        cameraCb.setEnabled(enabled);
        cameraCb.setFocusable(enabled);
    }

    /**
     * A utility method for setting available of avoid option.
     *
     * @param enabled
     */
    private void setEnableAvoid(boolean enabled) {
        // Disabling also removes focusability, so these checkboxes cannot be reached with key
        // navigation while bike or pedestrian is chosen.
        highWayCb.setEnabled(enabled);
        highWayCb.setFocusable(enabled);
        tollCb.setEnabled(enabled);
        tollCb.setFocusable(enabled);
        hovCb.setEnabled(enabled);
        hovCb.setFocusable(enabled);
        ferryCb.setEnabled(enabled);
        ferryCb.setFocusable(enabled);
    }

    /**
     * A utility method for setting available of traffic option.
     *
     * @param enabled
     */
    private void setEnableTraffic(boolean enabled) {
        setRadioButtonEnabled(navRb, enabled);
        setRadioButtonEnabled(alertRb, enabled);
        setRadioButtonEnabled(noneRb, enabled);
    }

    /**
     * Enables or disables the radio button.
     *
     * @param rb
     *            the radio button
     * @param enabled
     *            true to enabled the radio button, false to disabled it.
     */
    private void setRadioButtonEnabled(RadioButton rb, boolean enabled) {
        // Besides enabled and focusable, the indicator drawable is swapped: the platform btn_radio
        // when enabled, and the app's btn_circle_disable when disabled.
        rb.setEnabled(enabled);
        rb.setFocusable(enabled);
        if (enabled) {
            rb.setButtonDrawable(android.R.drawable.btn_radio);
        } else {
            rb.setButtonDrawable(R.drawable.btn_circle_disable);
        }
    }

    /**
     * Check if user has changed any options.
     *
     * @return true there are some option changed, otherwise, false.
     */
    private boolean checkChange() {

        // Compares each value on screen with the stored one and returns true at the first
        // difference; for example, with car (0) stored and the bike button tapped, mMode is 2, so
        // it returns here. mImg is not compared because it follows from the mode.
        int mode = PreferenceEngine.getInstance(RouteOptionActivity.this).getRouteMode();
        if (mode != mMode) {
            return true;
        }

        int route = PreferenceEngine.getInstance(RouteOptionActivity.this).getRouteWay();
        if (route != mRoute) {
            return true;
        }

        boolean bHighway = PreferenceEngine.getInstance(RouteOptionActivity.this)
                .getRouteOptionAvoidHighways();
        if (highWayCb.isChecked() != bHighway) {
            return true;
        }

        boolean bToll = PreferenceEngine.getInstance(RouteOptionActivity.this)
                .getRouteOptionAvoidTollRoads();
        if (tollCb.isChecked() != bToll) {
            return true;
        }

        boolean bHov = PreferenceEngine.getInstance(RouteOptionActivity.this)
                .getRouteOptionAvoidHovLanes();
        if (hovCb.isChecked() != bHov) {
            return true;
        }

        boolean bFerry = PreferenceEngine.getInstance(RouteOptionActivity.this)
                .getRouteOptionAvoidFerries();
        if (ferryCb.isChecked() != bFerry) {
            return true;
        }

        boolean bCamera = PreferenceEngine.getInstance(RouteOptionActivity.this)
                .getRouteShowCameras();
        if (cameraCb.isChecked() != bCamera) {
            return true;
        }

        boolean bPlace = PreferenceEngine.getInstance(RouteOptionActivity.this).getRouteShowPlaces();
        if (placeCb.isChecked() != bPlace) {
            return true;
        }

        int traffic = PreferenceEngine.getInstance(RouteOptionActivity.this).getRouteOptionTraffic();
        if (traffic != mTraffic) {
            return true;
        }

        // Every value matches the stored preferences, so the save button finishes without a dialog
        // and the back key gets default handling.
        return false;
    }
}
