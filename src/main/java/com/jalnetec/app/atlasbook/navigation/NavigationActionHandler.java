/*
 * Routes the action string of a NavigationMainActivity's launching intent to one of several
 * handlers. A handler first checks whether a trip exists or is still being processed, then either
 * offers the abandon-trip dialog, returns to the navigation view, or starts a new view. The
 * start-navigation path submits a feature command, and its decision is made inside the callback.
 * Two helpers report from the same action string whether the activity should load original data or
 * show its main view.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.os.Bundle;

import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResult;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.util.log.Nimlog;

/**
 * Holds only static methods; the private constructor blocks instances.
 */
public final class NavigationActionHandler {

    private NavigationActionHandler() {
    }

    /**
     * Dispatches the intent action of the activity.
     *
     * @param activity the navigation activity
     */
    public static void handleAction(final NavigationMainActivity activity) {

        String action = null;
        if (activity.getIntent() != null) {
            action = activity.getIntent().getAction();
        }

        // A missing intent or action falls back to the main view.
        if (action == null) {
            activity.showMainView();
        } else if (action.equals("resume_if_any")) {
            handleReumeAction(activity);
        } else if (action.equals("finish")) {
            handleExitAction(activity);
        } else if (action.equals("start_nav")) {
            handleStartNavAction(activity);
        } else if (action.equals("plan_trip")) {
            handlePlanTripAction(activity);
        } else if (action
                .equals("fill_new_dest")) {
            handleNewDestAction(activity);
        } else if (action.equals("fill_new_dest_app2app")) {
        	handleNewDestActionForApp2App(activity);
        } else {
            // Unknown actions are logged only; nothing is shown.
            Nimlog.e("NavigationActionHandler", "Invalid action:" + action);
        }
    }

    /**
     * Same flow as handleNewDestAction except that the start-location wizard is not restored.
     */
    private static void handleNewDestActionForApp2App(NavigationMainActivity activity) {
    	activity.showMainView();
		if (isNavigationOngoing(activity)) {
			// While tracking (status 3 or higher) the user must confirm abandoning the trip;
			// before that the activity goes straight back to the navigation view.
			if (NavStateObserver.isTracking()) {
				activity.showDialog(NavigationConstants.DIALOG_ABANDON_TRIP_ID);
			} else {
				activity.backToNavMainView(true);
			}
		} else {
			// With no trip running, the resume button is hidden.
			activity.updateMainViewResumeBtn(false);
		}
    }
    
    private static void handleNewDestAction(final NavigationMainActivity activity) {
        activity.restoreStartLocWizard();
        activity.showMainView();

        if (isNavigationOngoing(activity)) {
            if (NavStateObserver.isTracking()) {
                activity.showDialog(NavigationConstants.DIALOG_ABANDON_TRIP_ID);
            } else {
                activity.backToNavMainView(true);
            }
        } else {
            activity.updateMainViewResumeBtn(false);
        }
    }
    
    private static void handlePlanTripAction(
            final NavigationMainActivity activity) {

        activity.showMainView();
        // Unlike the new-destination paths, any ongoing trip, tracked or not, triggers the abandon
        // dialog.
        if (isNavigationOngoing(activity)) {
            activity.showDialog(NavigationConstants.DIALOG_ABANDON_TRIP_ID);
        } else {
            activity.updateMainViewResumeBtn(false);
            activity.showDirection();
        }
    }

    private static void handleStartNavAction(
            final NavigationMainActivity activity) {

        activity.showMainView();

        LocWizardResult start = LocWizardDropDownBtn
                .obtainResult((byte) 3);
        LocWizardResult dest = LocWizardDropDownBtn
                .obtainResult((byte) 4);

        // A missing result or place result gives an empty country code instead of failing.
        String startCountryCode = start != null
                && start.getPlaceResult() != null ? start.getPlaceResult()
                .getLocation().getCountry() : "";

        String destCountryCode = dest != null && dest.getPlaceResult() != null ? dest
                .getPlaceResult().getLocation().getCountry()
                : "";
        // Placeholder order is start then destination; the same array goes to both the stored
        // check info and the command.
        String[] placeHolders = { startCountryCode, destCountryCode };

        ClientStoredInfo.setFeatureCheckInfo(
                "NAVITRF", placeHolders);

        FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand(
                "NAVITRF", new FeatureCallBack() {

                    public void run() {

                        // The ongoing check runs inside the callback, so it reflects the trip
                        // state when the callback runs, not when the command was submitted.
                        if (isNavigationOngoing(activity)) {
                            activity.showDialog(NavigationConstants.DIALOG_ABANDON_TRIP_ID);
                        } else {
                            activity.updateMainViewResumeBtn(false);
                            activity.showNavigation();
                            Bundle bundle = activity.getIntent().getExtras();
                            if (bundle != null) {
                                // The flag defaults to true when the extras lack this key; with no
                                // extras at all, the leave-view mode is not set.
                                final boolean startFromVendorUpgrade = bundle
                                        .getBoolean(
                                                "navigation_start_from_upgrade",
                                                true);
                                activity.setNavigatorLeaveViewMode(startFromVendorUpgrade);
                            }
                        }
                    }
                }, placeHolders);

    }
    
    private static void handleExitAction(NavigationMainActivity activity) {
        // An exit request while a trip is still being processed and none exists yet asks for
        // confirmation instead of exiting immediately.
        if (activity.getTrip() == null && activity.isProcessing()) {
			activity.showMainView();
        	activity.showDialog(NavigationConstants.DIALOG_ABANDON_TRIP_ID);
        } else {
        	activity.exitFromNavigation((byte) 1);
        }
    }

    private static void handleReumeAction(NavigationMainActivity activity) {
        if (isNavigationOngoing(activity)) {
		    // GPS listening is stopped before the saved leave state is restored.
		    TripUtils.stopGPSListening(activity);
            NavigationDataLoader.resumeLeaveState(activity);
        } else {
            activity.showMainView();
        }
    }

    private static boolean isNavigationOngoing(NavigationMainActivity activity) {
        // A trip counts as ongoing if it exists or is still being processed.
        return activity.getTrip() != null ? true : activity.isProcessing();
    }
    
    static boolean isNeedOringinData(NavigationMainActivity activity) {
        // True for any action except "finish"; false when the intent or its action is null.
        return activity.getIntent() != null
                && activity.getIntent().getAction() != null
                && !activity.getIntent().getAction()
                        .equals("finish");
    }

    static boolean isNeedShowMainView(NavigationMainActivity activity) {

        // Same as isNeedOringinData, but "resume_if_any" also returns false.
        return activity.getIntent() != null
                && activity.getIntent().getAction() != null
                && !activity.getIntent().getAction().equals(
                        "finish")
                && !activity.getIntent().getAction().equals(
                        "resume_if_any");
    }
}
