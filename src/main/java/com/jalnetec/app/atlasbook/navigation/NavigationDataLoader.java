package com.jalnetec.app.atlasbook.navigation;

import com.jalnetec.app.atlasbook.Constant;
import android.content.Context;

import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NavigationRequest;
import com.jalnetec.app.util.log.Nimlog;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is a data loader helper for Navigation page. It restore the state and
 * data before user leave the page and help Navigation page to resume all the
 * data.
 */
public final class NavigationDataLoader {

    /**
     * Keys of the state table written by saveData and read back by readOutState. Each constant
     * must stay distinct, or one entry overwrites another.
     */
    static final int STATE_CURR_SHOWING = 2;

    static final int STATE_IS_GPS_ALERT = 9;

    static final int STATE_LEAVE_REQUESTING = 8;

    static final int STATE_MAINVIEW_CAN_RESUME = 7;

    static final int STATE_NAVIGATOR_MODE = 1;

    /**
     * -1 means no state has been restored. loadState and readOutState overwrite it from the saved
     * table.
     */
    private static byte mLeaveNavState = -1;

    private static boolean isGPSAlert = false;

    private static byte mLeaveRequesting = -1;

    /**
     * -1 means no saved page. resumeLeaveState maps 0 to 4 to pages and logs any other value.
     */
    private static short mLeaveShowing = -1; // receive value from

    // NavigationMainActivity

    private static int mOutStateKey;

    /**
     * Constructor of NavigationDataLoader
     */
    private NavigationDataLoader() {
    }

    /**
     * Loads the saved state and requests resuming the previous trip if there
     * is one.
     * 
     * @param context
     * @param navCallback
     *            navigationCallback returned from NavigationMainActivity
     * @return true if the previous trip is being resumed
     */
    static boolean loadData(Context context, NavigationMainActivity.NavigationCallBack navCallback) {
        // A trip is resumed unless nothing was showing (-1 or 0) and no request was pending (-1).
        // For example, showing 0 with requesting 1 still resumes.
        boolean isResume = false;

        // get mOutState data
        loadState(context);

        // if has resume data
        if ((getLeaveShowing() == -1 || getLeaveShowing() == 0) && getLeaveRequesting() == -1) {
            Nimlog.i(context, "Previous state is deactive.");
            isResume = false;

        } else {
            isResume = true;
            // resume previous trip
            NavigationRequest req = new NavigationRequest();
            req.setNaviRequestType(NavigationRequest.NAVI_REQUSET_RESUME_NAVIGATION);
            UiEngine.getInstance(context).handleUiCmd(Constant.NavigationCmd.RESUME_NAVIGATION, new Object[] { req }, navCallback);
        }

        return isResume;
    }

    /**
     * Loads data
     * 
     * @param context
     */
    static void loadState(Context context) {
        // readOutState clears the cache entry and sets the key to -1, so this read uses up the
        // saved state.
        Hashtable<Integer, Object> resultData = readOutState(context);
        if (resultData != null) {
            // These casts need saveData to have stored a Short and two Bytes. A missing key
            // unboxes null and throws NullPointerException.
            setLeaveShowing((Short) resultData.get(STATE_CURR_SHOWING));
            setLeaveNavState((Byte) resultData.get(STATE_NAVIGATOR_MODE));
            setLeaveRequesting((Byte) resultData.get(STATE_LEAVE_REQUESTING));
            Nimlog.i(context, "mLeaveShowing=" + getLeaveShowing() + " mLeaveNavState=" + getLeaveNavState()
                    + " mLeaveRequesting=" + getLeaveRequesting());
        }
    }

    /**
     * Resume leave state while back.
     * 
     * @param activity
     */
    static void resumeLeaveState(NavigationMainActivity activity) {
        Nimlog.i(activity, "resume leave state. mLeaveShowing=" + getLeaveShowing());
        // Values 0 to 4 are the page codes saved through saveData. -1 is the default when nothing
        // was saved.
        switch (getLeaveShowing()) {
        case -1:
            // load default main view page
            activity.showMainView();
            break;

        case 0:
            // On page 0, a pending request picks the page instead of the navigation main view.
            if (getLeaveRequesting() != -1) {
                recoverProperState(activity);
            } else {
                activity.loadNavMainView();
            }
            break;

        case 1:
            activity.showTripSummary();
            break;

        case 2:
            activity.showNavigation();
            break;

        case 3:
            activity.showDirection();
            break;

        case 4:
            activity.resumeManueverDetail();
            break;

        default:
            Nimlog.e("NavigationDataLoader", "Wrong Case .");
            break;
        }
    }

    /**
     * Uses mLeaveRequesting to decide how to recover the page state.
     * 
     * @param activity
     */
    private static void recoverProperState(NavigationMainActivity activity) {
        // Request codes are 0 for navigation, 1 for direction and 2 for trip summary. Any other
        // value leaves the page unchanged.
        switch (getLeaveRequesting()) {
        case 0:
            activity.showNavigation();
            break;

        case 1:
            activity.showDirection();
            break;

        case 2:
            activity.showTripSummary();
            break;

        default:
            Nimlog.e("NavigationDataLoader", "Wrong Case .");
            break;

        }
    }

    /**
     * Saves data
     * 
     * @param context
     * @param mLeaveShowingState
     *            stores the leave showing state
     * @param naviView
     *            stores the Navigator View
     * @param navView
     *            stores the NavigationMainView
     * @param leaveRequesting
     *            user is leaving the requesting
     */
    static void saveData(Context context, short mLeaveShowingState, NavigatorView naviView,
            NavigationMainView navView, byte leaveRequesting) {
        Hashtable<Integer, Object> outState = new Hashtable<Integer, Object>();

        try {

            // Autoboxing stores a Short here and Bytes for the next entries, which matches the
            // casts in loadState and readOutState. Changing a parameter type breaks those casts.
            outState.put(STATE_CURR_SHOWING, mLeaveShowingState);
            // naviView may be null

            byte naviViewState = naviView == null ? -1 : naviView.getNavViewState();
            Nimlog.i("MODE", "Pause store " + naviViewState);
            outState.put(STATE_NAVIGATOR_MODE, naviViewState);

            // A missing main view is saved as not resumable.
            boolean canResume = navView == null ? false : navView.canResume();
            outState.put(STATE_MAINVIEW_CAN_RESUME, canResume);

            outState.put(STATE_LEAVE_REQUESTING, leaveRequesting);

            outState.put(STATE_IS_GPS_ALERT, isGPSAlert());

        } catch (Exception e) {
            // If a getter throws, the keys already put are still saved below, so later reads may
            // lack some entries.
            Nimlog.e(context, "Error occur when saving state :" + e.toString());
            e.printStackTrace();
        }
        // save out state for resume page and resume the trip
        saveOutState(outState);
    }

    static void setLeaveNavState(byte leaveNavState) {
        mLeaveNavState = leaveNavState;
    }

    static byte getLeaveNavState() {
        return mLeaveNavState;
    }

    static void setLeaveRequesting(byte leaveRequesting) {
        mLeaveRequesting = leaveRequesting;
    }

    static byte getLeaveRequesting() {
        return mLeaveRequesting;
    }

    static void setGPSAlert(boolean isAlert) {
        isGPSAlert = isAlert;
    }

    static boolean isGPSAlert() {
        return isGPSAlert;
    }

    static void setLeaveShowing(short leaveShowing) {
        mLeaveShowing = leaveShowing;
    }

    static short getLeaveShowing() {
        return mLeaveShowing;
    }

    static Hashtable<Integer, Object> readOutState(Context context) {
        Hashtable<Integer, Object> resultData = null;

        // get saved trip data
        CacheManager.ResultCacheInfo resultCacheInfo = UiEngine.getInstance(context).getCacheManager().readCache(
                getOutStateKey());
        // A null result means there is no saved state. The fields keep their values and null is
        // returned.
        if (resultCacheInfo != null) {
            resultData = resultCacheInfo.getResultData();

            // Clear cache data
            clearCacheData();

            Enumeration<Integer> ks = resultData.keys();
            while (ks.hasMoreElements()) {
                int k = ks.nextElement().intValue();
                Nimlog.i("Cache State", "Read key " + k + " -- value " + resultData.get(k).toString());
            }

            setLeaveShowing((Short) resultData.get(STATE_CURR_SHOWING));
            setLeaveNavState((Byte) resultData.get(STATE_NAVIGATOR_MODE));
            setLeaveRequesting((Byte) resultData.get(STATE_LEAVE_REQUESTING));
            Nimlog.i(context, "mLeaveShowing=" + getLeaveShowing() + " mLeaveNavState=" + getLeaveNavState()
                    + " mLeaveRequesting=" + getLeaveRequesting());
        }
        return resultData;
    }

    /**
     * Clear the cache
     */
    private static void clearCacheData() {
        // This must use the same category byte as saveOutState so the entry removed is the one
        // saved.
        UiEngine.getInstance().getCacheManager().clearCache((byte) 28);
        // -1 marks that no saved state is pending.
        setOutStateKey(-1);
    }

    /**
     * Save data of trip.
     * 
     * @param outState
     */
    private static void saveOutState(Hashtable<Integer, Object> outState) {
        // The key returned by saveCache is the only handle readOutState uses to find this entry.
        // Saving again replaces the handle.
        setOutStateKey(UiEngine.getInstance().getCacheManager().saveCache((byte) 28,
                outState, (short) 1));
        if(outState != null){
            Enumeration<Integer> ks = outState.keys();
            while (ks.hasMoreElements()) {
                int k = ks.nextElement().intValue();
                Nimlog.i("Cache State", "Save key " + k + " -- value " + outState.get(k).toString());
            }
        }
    }

    /**
     * Sets the outState key
     * 
     * @param mOutStateKey
     *            stores the outState Key
     */
    public static void setOutStateKey(int mOutStateKey) {
        NavigationDataLoader.mOutStateKey = mOutStateKey;
    }

    /** Get mOutStateKey */
    public static int getOutStateKey() {
        return mOutStateKey;
    }

}
