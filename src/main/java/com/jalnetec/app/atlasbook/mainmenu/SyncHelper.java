/*
 * Starts a favorites-and-recents sync through UiEngine with no UI of its own. Only when the engine
 * reports a cancel, error or timeout does it open SyncActivity in automatic mode, passing that
 * outcome as the handle_sync event. Results and other statuses are ignored, so a successful sync
 * opens nothing.
 */
package com.jalnetec.app.atlasbook.mainmenu;

import com.jalnetec.app.atlasbook.Constant;
import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.core.UiEngine;

public class SyncHelper {

    private Context context;

    /**
     * These must match SyncActivity's handler codes, because SyncActivity replays the value
     * received in the extra.
     */
    private static final int HANDLE_BEGIN_SYNC = 0x64;

    private static final int HANDLE_CANCEL_SYNC = 0x65;

    private static final int HANDLE_COMPLETE_SYNC = 0x67;

    private static final int HANDLE_EXCEPTION_SYNC = 0x68;

    private static final int HANDLE_ASK_FOR_SYNC = 0x69;

    private static final int DIALOG_PROGRESSING_SYNC = 0x3E8;

    private static final int DIALOG_COMPLETE_SYNC = 0x3E9;

    private static final int DIALOG_ERROR_SYNC = 0x3EA;

    private static final int DIALOG_ASK_FOR_SYNC = 0x3EB;

    public SyncHelper(Context context){
        this.context = context;
    }
    
    public void startAutomaticSync(){
        // 20024: start syncing favorites and recents
        UiEngine.getInstance(context).handleUiCmd(Constant.SyncMessageCmd.SYNC_FAV_AND_RECENT, new Object[] {}, callback);
    }
    
    private UiEngine.UiCallBack callback = new UiEngine.UiCallBack() {

        public void onStatusChanged(int iCommand, int iStatus, Object[] oaResults) {
            switch (iStatus) {
                case STATUS_CANCELED: {
                    handleSync(HANDLE_CANCEL_SYNC);
                    break;
                }
                case STATUS_ERROR:
                case STATUS_TIME_OUT: {
                    handleSync(HANDLE_EXCEPTION_SYNC);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context. With immediate false and automatic true, a cancel closes SyncActivity silently,
     * while an error or timeout shows its error dialog.
     */
    private void handleSync(int event){
        Intent syncIntent = new Intent(this.context,SyncActivity.class);
        syncIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        syncIntent.putExtra("immediate_sync", false);
        syncIntent.putExtra("automatic_sync", true);
        syncIntent.putExtra("handle_sync", event);
        this.context.getApplicationContext().startActivity(syncIntent);
    }

}
