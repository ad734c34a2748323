/*
 * Holds the current trip's navigation state and runs the countdown dialog shown after a failed
 * recalculation. Trip, error and retry status are static, so every instance and every static
 * caller sees the same values until reset() clears them. The caller first builds the dialog once
 * with getRetryDialog, then calls initRetryDialog each time it is shown. That call restarts a
 * five-second countdown that DialogRefreshHandler advances once per second. When the countdown
 * ends, or when the user taps OK while retries remain, the retry status becomes
 * TRIP_RECALC_RETRY_REQUESTING_CURRENT_FIX; tapping OK after the limit quits to the main view.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;

public class NavStateObserver {
	/**
	 * Trip status codes from -1 to 10 are ordered, and hasNavigationStarted and isTracking compare
	 * them by range, so their relative order must be kept.
	 */
	public static final int TRIP_NOT_INITIALED = -1;
    public static final int TRIP_PROCESSING = 0;
    public static final int TRIP_STATIC_NAV = 1;
    public static final int TRIP_NAV_FROM_STATIC = 2;
    public static final int TRIP_NAV_INITIAL = 3;
    public static final int TRIP_NAV_TRACKING = 4;
    public static final int TRIP_NAV_RECALCULATING = 5;
    public static final int TRIP_NAV_CONFIRM_REC = 6;
    public static final int TRIP_NAV_ERROR = 7;
    public static final int TRIP_NAV_ERROR_RETRY = 8;
    public static final int TRIP_NAV_PAUSE = 9;
    public static final int TRIP_NAV_ARRIVED = 10;
    /**
     * These values lie outside the ordered -1..10 range; if one were stored as the trip status,
     * isTracking would report true and hasNavigationStarted false.
     */
    public static final int TRIP_RECALC_RETRY_GPS_RECOVERED = 10000;
    public static final int TRIP_DOWNLOADING_GPS_NOTIFY = 10001;
    public static final int TRIP_TURN_ANNOUCEMENT_PLAYED = 10002;
    
    public static final int TRIP_GIVEUP_RETRY = -2;
    public static final byte TRIP_ERROR_GPS_ERROR = 100;
    public static final byte TRIP_ERROR_GPS_TIME_OUT = 101;
    public static final byte TRIP_ERROR_NETWORK_ERROR = 102;
    public static final byte TRIP_ERROR_OTHER = 103;
    public static final byte TRIP_NO_ERROR = 0;
    
    public static final byte TRIP_RECALC_RETRY_NONE = -1;
    public static final byte TRIP_RECALC_RETRY_PENDING = 0;
    public static final byte TRIP_RECALC_RETRY_REQUESTING_CURRENT_FIX = 1;
    public static final byte TRIP_RECALC_RETRY_REQUESTING_ROUTE = 2;
    public static final byte TRIP_RECALC_RETRY_GPS_ERROR_POPUP = 3;
    public static final byte TRIP_RECALC_TIME_OUT_AND_VOICE_CALLING = 4;
    
    /**
     * Static state is shared across all instances and outlives any one observer; only reset()
     * restores all of it, while retrySuccess() restores the retry part.
     */
    private static boolean isRecalculating = false;
    private static int mTripStatus = TRIP_NOT_INITIALED;
    private static byte mTripErrorStatus = TRIP_NO_ERROR;
    private static byte mTripRetryStatus = TRIP_RECALC_RETRY_NONE;
    
    private static final int SLEEP_INTERVAL = 1000;
    private static final int INTERVAL_TO_COUNTER = 1000;
    public static final int RETRY_INTERVAL = 5000;
    public static final int RETRY_LIMITED = 3;
    private static int mRetryTimes = 0;
    /**
     * Countdown in seconds: 5000 / 1000 = 5.
     */
    private static int mCountDown = RETRY_INTERVAL / INTERVAL_TO_COUNTER;
    
    
    private Context context;
    private AlertDialog mErrorRetryDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this observer, so
     * construction must happen on a thread with a Looper, normally the UI thread.
     */
    private DialogRefreshHandler mHandler = new DialogRefreshHandler();
    
    public static boolean hasNavigationStarted(){
        // Started means status 1 through 9; not initialised (-1), processing (0) and arrived (10)
        // all return false.
        return (mTripStatus > TRIP_PROCESSING && mTripStatus < TRIP_NAV_ARRIVED);
    }
    
    public static int getNavigationStatus(){
        return mTripStatus;
    }
    
    static void setNavigationStatus(int status){
        mTripStatus = status;
    }
    
    static byte getNavErrorStatus(){
        return mTripErrorStatus;
    }
    
    static void setNavErrorStatus(byte errorStatus){
        mTripErrorStatus = errorStatus;
    }
    
    public static void setNavRetryStatus(byte retryStatus){
        Nimlog.i("RETRY STATUS", " set to " + retryStatus);
        mTripRetryStatus = retryStatus;
    }
    
    public static byte getNavRetryStatus(){
        return mTripRetryStatus;
    }

	static boolean hasNavigationPaused() {
		// The error-retry state counts as paused, not just the explicit pause state.
		return mTripStatus == TRIP_NAV_PAUSE || isRetrying();
	}

    static boolean isRetrying(){
        return mTripStatus== TRIP_NAV_ERROR_RETRY;
    }
    
    static boolean isTracking(){
        // True for status 3 and above, which also covers recalculating, error, retry, pause and
        // arrived.
        return mTripStatus>=TRIP_NAV_INITIAL;
    }
    
    static boolean hasNavigationArrived(){
        return mTripStatus == TRIP_NAV_ARRIVED;
    }
    
    public static void updateRecalcStatus(int tripStatus){
        // Only TRIP_NAV_INITIAL sets the flag; any other status clears it.
        isRecalculating = tripStatus == TRIP_NAV_INITIAL;
    }
    
    public static boolean isRecalculating(){
        return isRecalculating;
    }
    
    NavStateObserver (Context context){
        this.context = context;
    }
    
    void reset(){
		mTripStatus = TRIP_NOT_INITIALED;
		mTripErrorStatus = TRIP_NO_ERROR;
		mTripRetryStatus = TRIP_RECALC_RETRY_NONE;
		mRetryTimes = 0;
		mCountDown = RETRY_INTERVAL / INTERVAL_TO_COUNTER;
		mErrorRetryDialog = null;
		// The handler only posts messages with what = 0, so this cancels any pending countdown
		// tick.
		mHandler.removeMessages(0);
    }
    
    void addRetryTime(){
        mRetryTimes++;
    }
    
    /**
     * limit number of retrying
     */
    boolean ableToRetry(){
        // Uses <=, so the check stays true through three increments and turns false only after the
        // fourth.
        return mRetryTimes <= RETRY_LIMITED;
    }
    
    boolean ableToCountDown(){
        return mCountDown > 0;
    }

    void retryFailed() {
    }

    /**
     * Restores only the retry counters, leaving trip status, error status and the cached dialog
     * untouched.
     */
    void retrySuccess() {
        // reset the retry time and retry status
		mTripRetryStatus = TRIP_RECALC_RETRY_NONE;
		mRetryTimes = 0;
		mCountDown = RETRY_INTERVAL / INTERVAL_TO_COUNTER;
    }
    
    void giveUpRetry(){
        Nimlog.i(this, "Give up retry.");
    }
    
    Dialog getRetryDialog(Context ctx) {
        // The dialog is built once and cached; its message holds mCountDown as of creation, and
        // initRetryDialog rewrites it on each show.
        if(this.mErrorRetryDialog == null) {
            this.mErrorRetryDialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.IDS_RETRY)
                .setMessage( ctx.getString(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST)
                                                  + Utilities.formatString(ctx,
                                                          R.string.IDS_PRESS_OK_TO_RETRY_IN_SECONDS,
                                                          new Object[] { Integer.valueOf(mCountDown) }))
                    .setCancelable(false)
                    .setPositiveButton(R.string.IDS_OK,
                                       new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int whichButton) {
                                           	// Cancels pending ticks so the countdown cannot also
                                           	// expire and request a fix after the user has already
                                           	// answered.
                                           	NavStateObserver.this.mHandler.removeMessages(0);
                                           	if (NavStateObserver.this.ableToRetry()) {
                                           	    // user wants to retry, request the current fix
                                           	    NavStateObserver.setNavRetryStatus(TRIP_RECALC_RETRY_REQUESTING_CURRENT_FIX);
                                           	}else {
                                           	    // stop to retry
                                           		((NavigationMainActivity) context).quitToMainView();
                                           }
                                           }
                                       })
                                       .create();
        }
        return this.mErrorRetryDialog;
    }
    
    /**
     * every time dialog show up, check if it should change the content of its message
     *
     * @param dialog to be change the message
     */
    void initRetryDialog(AlertDialog dialog){
        if (ableToRetry()) {
            // Each showing restarts the countdown at 5, and any old tick is removed before the new
            // chain starts, so only one chain runs at a time.
            mCountDown = RETRY_INTERVAL / INTERVAL_TO_COUNTER;
            dialog.setMessage(context.getString(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST)
                    + Utilities.formatString(context, R.string.IDS_PRESS_OK_TO_RETRY_IN_SECONDS,
                                             new Object[] { mCountDown }));
            mHandler.removeMessages(0);
            mHandler.sleep(SLEEP_INTERVAL);
        }else if(mErrorRetryDialog!=null){
            mErrorRetryDialog.setMessage(context.getString(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST));
        }
    }

    class DialogRefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Ticks do nothing after reset() has dropped the dialog.
            if(mErrorRetryDialog!=null){
                // Trace from 5: at 1 s the tick shows 5 and drops to 4, and so on, until at 5 s it
                // shows 1 and drops to 0; at 6 s the dialog is dismissed and a current fix is
                // requested.
                if(ableToCountDown()){
                    mErrorRetryDialog.setMessage(context.getString(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST)
                            + Utilities.formatString(context, R.string.IDS_PRESS_OK_TO_RETRY_IN_SECONDS,
                                                     new Object[] { mCountDown }));
                    mCountDown--;
                sleep(SLEEP_INTERVAL);
            } else {
                mErrorRetryDialog.dismiss();
                    setNavRetryStatus(TRIP_RECALC_RETRY_REQUESTING_CURRENT_FIX);
                }
            }
        }
        
        public void sleep(long delay) {
            // Message what = 0 matches every removeMessages(0) call, so those calls can cancel it.
            Message m = this.obtainMessage(0);
            sendMessageDelayed(m, delay);
        }
    };

}
