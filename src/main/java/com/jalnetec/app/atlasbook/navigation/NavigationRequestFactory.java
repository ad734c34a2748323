/*
 * Turns the planning view's current selections into a NavigationRequest, or returns null after
 * showing a toast when the selection cannot be routed. The view is checked in order: a destination
 * must exist, start and destination must differ, and a start-navigation request needs a GPS start.
 * Other request types choose among three constructors by which end, if either, is the device's own
 * location.
 */
package com.jalnetec.app.atlasbook.navigation;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.sdk.NavigationRequest;
import com.jalnetec.app.util.Utilities;

public final class NavigationRequestFactory {
    private NavigationRequestFactory() {
    }

    public static NavigationRequest createNavRequest(NavigationMainView mMainView, short type) {
        NavigationRequest request = null;
        if (!mMainView.getHasSelectedDest()) {
            Utilities.showToast(mMainView.getContext(), R.string.IDS_SELECT_DESTINATION);
        } else if (mMainView.sameStartAndDest()) {
                Utilities.showToast(mMainView.getContext(), R.string.IDS_DESTINATION_AND_START_LOCATIONS);
        } else {
            // Reached only after both checks pass, so the navigator leave view is reset even if
            // the start-navigation check below rejects the request.
            NavigatorView.resetNavigatorLeaveView();
            if (type == NavigationRequest.NAVI_REQUEST_START_NAVIGATION) {
                // Starting navigation needs the GPS location as the start; any other start
                // (STATE_PLAN_TRIP_ONLY) gets the same toast and a null result.
                if (mMainView.getCurrentState() == NavigationMainView.STATE_PLAN_TRIP_ONLY) {
                    Utilities.showToast(mMainView.getContext(), R.string.IDS_DESTINATION_AND_START_LOCATIONS);
                } else {
                    mMainView.getStartPlace();
                    request = new NavigationRequest(mMainView.getDestinationPlace(), NavigationRequest.NAVI_START_TYPE_MY_LOCATION, type);
                }
            } else {
                // Neither end is the GPS location: route between the two chosen places. Otherwise
                // the start check wins, so a GPS start is used even if the destination is GPS too.
                if (!isStartCurrentLocation(mMainView) && !isDestToCurrentLocation(mMainView)) {
                    request = new NavigationRequest(mMainView.getStartPlace(), mMainView.getDestinationPlace(), type);

                } else {
                    if (isStartCurrentLocation(mMainView)) {
                        request = new NavigationRequest(mMainView.getDestinationPlace(), NavigationRequest.NAVI_START_TYPE_MY_LOCATION, type);

                    } else if (isDestToCurrentLocation(mMainView)) {
                        request = new NavigationRequest(mMainView.getStartPlace(), NavigationRequest.NAVI_DEST_TYPE_MY_LOCATION, type);
                    }

                }
            }
        }
        return request;
    }

    private static boolean isStartCurrentLocation(NavigationMainView mMainView) {
        // A navigation status above 1 makes the start count as the current location regardless of
        // the view; otherwise a null view counts as false.
        return NavStateObserver.getNavigationStatus() > 1 ? true : null == mMainView ? false : mMainView
                .isStartFromMyGpsLocation();
    }

    private static boolean isDestToCurrentLocation(NavigationMainView mMainView) {
        return null == mMainView ? false : mMainView.isDestinationToMyGpsLocation();
    }

}
