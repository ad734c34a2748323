/*
 * Forwards analytics events, passed in as loosely typed Object[] arrays, to the static
 * AnalyticsManager, and runs a profile request that sets the probes participation value. The
 * profile request's lifecycle is relayed to a UI callback by the inner listener, which tags every
 * status with the command it was created for. The last ProfileHandler is kept so that
 * cancelRequest can stop it. A participation value of "deny" clears the logged analytics data once
 * the profile reply arrives.
 */
package com.jalnetec.app.atlasbook.core;

import com.jalnetec.ab.profile.ProfileHandler;
import com.jalnetec.ab.profile.ProfileInformation;
import com.jalnetec.ab.profile.ProfileListener;
import com.jalnetec.ab.profile.ProfileParameters;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.analytics.AnalyticsManager;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.pal.gps.GPSPosition;

class AnalyticsController {
    private UiEngine engine;

    private ProfileHandler profileHandler = null;

    AnalyticsController(UiEngine engine) {
        this.engine = engine;
    }

    /**
     * params[0] must be the participation String. It is sent as the "probes_participation" value
     * and also given to the listener, which checks it for "deny". Each call replaces
     * profileHandler, so cancelRequest only reaches the most recent request.
     */
    void startProfilelog(int cmd, Object[] params, UiEngine.UiCallBack listener) {
        ProfileParameters profileParam = new ProfileParameters();
        profileParam.setUser("");
        profileParam.addSetValue(new Pair("probes_participation", (String) params[0]));
        profileHandler = ProfileHandler.getHandler(new ProfileLogListener(listener, cmd, (String) params[0]),
                engine.getNBContext());
        profileHandler.startRequest(profileParam);
    }

    /**
     * Two shapes are accepted: {type, ITrip} or {type, Integer duration, Float distance}. A null
     * array or any other length logs nothing. For example, {"x", 120, 3.5f} takes the
     * three-element branch.
     */
    void addRouteState(Object[] params) {
        if (params != null) {
            if (params.length == 2) {
                AnalyticsManager.logRouteState((String) params[0], (ITrip) params[1]);
                Nimlog.i(this, "[addRouteState] Type:" + params[0]);
            }
            if (params.length == 3) {
                AnalyticsManager.logRouteState((String) params[0], ((Integer) params[1]).intValue(),
                        ((Float) params[2]).floatValue());
                Nimlog.i(this, "[addRouteState] Type:" + params[0] + " Duration:" + params[1] + " Distance:" + params[2]);
            }
        }
    }

    void addGpsLog(Object[] params) {
        AnalyticsManager.log((GPSPosition) params[0]);
    }

    /**
     * Unlike addGpsLog, this hands the position to updateGpsLocation rather than to log.
     */
    void addWifiLog(Object[] params) {
        AnalyticsManager.updateGpsLocation((GPSPosition) params[0]);
    }

    /**
     * params[0] must be a Byte event type and params[1] a POI. The POI's place is formatted only
     * for the info log line.
     */
    void addPOILog(Object[] params) {
        AnalyticsManager.log(((Byte) params[0]).byteValue(), (POI) params[1], true);
        Nimlog.i(this, "[addPOILog] type:" + params[0] + " POI:"
                + Utilities.parseFormattedAddressWithPlacename(((POI) params[1]).getPlace()));
    }

    /**
     * Only an array of exactly three elements carries an origin String in params[2]. Any other
     * shape is delegated to addPOILog, which logs without an origin.
     */
    void addPOILogByOrigin(Object[] params) {
        if(params == null || params.length != 3) {
            addPOILog(params);
            return;
        }
        AnalyticsManager.log(((Byte) params[0]).byteValue(), (POI) params[1], true, (String)params[2]);
        Nimlog.i(this, "[addPOILogByOrigin] type:" + params[0] + " POI:"
                + Utilities.parseFormattedAddressWithPlacename(((POI) params[1]).getPlace())+" origin:" + params[2]);
    }

    /**
     * The upload runs on a newly created thread so the caller is not blocked. Each call starts a
     * separate thread.
     */
    void upload() {
        new Thread(new Runnable() {
            public void run() {
                AnalyticsManager.upload();
            }
        }).start();
    }

    void clear() {
        AnalyticsManager.clear();
    }

    public void cancelRequest() {
        if (profileHandler != null)
            profileHandler.cancelRequest();
    }

    /**
     * Maps each ProfileListener callback to a UiCallBack status for the stored command. Every
     * callback does nothing when the listener is null.
     */
    private class ProfileLogListener implements ProfileListener {

        private UiEngine.UiCallBack mListener;
        private int mCmd;
        private String mShareProbes;

        ProfileLogListener(UiEngine.UiCallBack listener, int cmd, String probes) {
            mListener = listener;
            mCmd = cmd;
            mShareProbes = probes;
        }

        public void onRequestCancelled(NBHandler arg0) {
            if (mListener != null) {
                mListener.onStatusChanged(mCmd, UiEngine.UiCallBack.STATUS_CANCELED, null);
            }
        }

        public void onRequestComplete(NBHandler arg0) {
            if (mListener != null) {
                mListener.onStatusChanged(mCmd, UiEngine.UiCallBack.STATUS_COMPLETE, null);
            }
        }

        public void onRequestError(NBException exception, NBHandler arg1) {
            if (mListener != null) {
                mListener.onStatusChanged(mCmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] { exception });
            }
        }

        public void onRequestProgress(int progress, NBHandler arg1) {
            if (mListener != null) {
                mListener.onStatusChanged(mCmd, UiEngine.UiCallBack.STATUS_IN_PROGRESS, new Object[] { progress });
            }
        }

        public void onRequestStart(NBHandler arg0) {
            if (mListener != null) {
                mListener.onStatusChanged(mCmd, UiEngine.UiCallBack.STATUS_START, null);
            }
        }

        /**
         * A timeout is reported with a freshly built NBException as the payload, so receivers can
         * treat it like an error.
         */
        public void onRequestTimedOut(NBHandler arg0) {
            if (mListener != null) {
                mListener.onStatusChanged(mCmd, UiEngine.UiCallBack.STATUS_TIME_OUT,
                        new Object[] { new NBException(2002) });
            }
        }

        /**
         * The "deny" clear runs first, whether or not a listener is set and whether or not the
         * reply carries an error. The error code string goes through Integer.parseInt, so a
         * non-numeric code throws NumberFormatException here.
         */
        public void onProfile(ProfileInformation info, ProfileHandler arg1) {
            if(mShareProbes.equals("deny"))
                clear();
            if (mListener != null) {
                if (info.getErrorCode() != null) {
                    mListener.onStatusChanged(mCmd, UiEngine.UiCallBack.STATUS_ERROR,
                            new Object[] { new NBException(Integer.parseInt(info.getErrorCode())) });
                } else {
                    mListener.onStatusChanged(mCmd, UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] { info });
                }
            }
        }
    }
}
