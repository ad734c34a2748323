/*
 * Runs one sync of favorites and recents through UiEngine and shows its progress and outcome as
 * managed dialogs. onCreate reads three intent extras and posts a first event to mHandler. The
 * handler shows or removes dialogs and issues the engine command, and the engine's callback turns
 * each status into a further handler event. Counts and flags from a result are stored in fields
 * that the completion dialog reads. With automatic_sync set, the progress and completion dialogs
 * are skipped and a finished sync just closes the activity, but errors still show the error
 * dialog.
 */
package com.jalnetec.app.atlasbook.mainmenu;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.SyncFavAndRecentReply;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.log.Nimlog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

public class SyncActivity extends BaseActivity {

    /**
     * Handler event codes. SyncHelper sends the same values in the handle_sync extra, so both
     * copies must stay in step.
     */
    private static final int HANDLE_BEGIN_SYNC = 0x64;

    private static final int HANDLE_CANCEL_SYNC = 0x65;

    private static final int HANDLE_COMPLETE_SYNC = 0x67;

    private static final int HANDLE_EXCEPTION_SYNC = 0x68;

    private static final int HANDLE_ASK_FOR_SYNC = 0x69;

    /**
     * Gathers the full flags from each result reply. Because it is a set, duplicates collapse, and
     * it is never cleared here. getSyncCompletedNotification checks it only for the values 0 and
     * 1.
     */
    private Set<Integer> fullFlag = new HashSet<Integer>();

    /**
     * Managed dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_PROGRESSING_SYNC = 0x3E8;

    private static final int DIALOG_COMPLETE_SYNC = 0x3E9;

    private static final int DIALOG_ERROR_SYNC = 0x3EA;

    private static final int DIALOG_ASK_FOR_SYNC = 0x3EB;

    /**
     * Kept so the back-key listener and onPrepareDialog can change the message of the instance
     * built in onCreateDialog.
     */
    private ProgressDialog progressingDiaglog = null;

    private AlertDialog completedDialog = null;

    /**
     * Counts stored as text. They are filled from the reply before HANDLE_COMPLETE_SYNC is posted
     * and are null until then.
     */
    private String recentCount;

    private String favoriteCount;

    private boolean immediate = false;

    private boolean automatic = false;

    private TimerTask scheduledSync = null;

    private static final int SYNC_TIMER = 60000;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiEngine uiEngine = UiEngine.getInstance(this);
        // Gives the engine this activity as its context before any sync command is sent from here.
        uiEngine.setAppContenxt(this);
        
        Intent intent = getIntent();
        this.immediate = intent.getBooleanExtra("immediate_sync", false);
        this.automatic = intent.getBooleanExtra("automatic_sync", false);
        int handleEvent = intent.getIntExtra("handle_sync", 0);
        Nimlog.i(this, "start sync activity with event " + handleEvent);
        // With no handle_sync extra, the first event depends on immediate: true begins syncing at
        // once, false asks first. A nonzero extra, such as 0x68 from SyncHelper after an error, is
        // replayed as the event itself.
        mHandler.sendEmptyMessage(
                handleEvent == 0 ? (this.immediate ? HANDLE_BEGIN_SYNC : HANDLE_ASK_FOR_SYNC) : handleEvent);
    }

    /**
     * Built on the activity's thread, so dialog work runs there. The engine callback only posts
     * events here and never touches dialogs itself.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_BEGIN_SYNC: {
                    if (!SyncActivity.this.automatic) {
                        // Without immediate, the ask dialog came first, so it is removed before
                        // the progress dialog appears.
                        if (!SyncActivity.this.immediate) {
                            removeDialog(DIALOG_ASK_FOR_SYNC);
                        }
                        showDialog(DIALOG_PROGRESSING_SYNC);
                    }
                    // 20024: start syncing favorites and recents
                    UiEngine.getInstance(SyncActivity.this).handleUiCmd(Constant.SyncMessageCmd.SYNC_FAV_AND_RECENT, new Object[] {}, callback);
                    break;
                }
                case HANDLE_CANCEL_SYNC: {
                    if (!SyncActivity.this.automatic) {
                        removeDialog(DIALOG_PROGRESSING_SYNC);
                    }
                    SyncActivity.this.finish();
                    break;
                }
                case HANDLE_COMPLETE_SYNC: {
                    // Automatic syncs have no progress or completion dialog, so they just close.
                    if (SyncActivity.this.automatic) {
                        SyncActivity.this.finish();
                    } else {
                        removeDialog(DIALOG_PROGRESSING_SYNC);
                        showDialog(DIALOG_COMPLETE_SYNC);
                    }
                    break;
                }
                case HANDLE_EXCEPTION_SYNC: {
                    if (!SyncActivity.this.automatic) {
                        removeDialog(DIALOG_PROGRESSING_SYNC);
                    }
                    // The error dialog shows even for automatic syncs, and its button closes the
                    // activity.
                    showDialog(DIALOG_ERROR_SYNC);
                    break;
                }
                case HANDLE_ASK_FOR_SYNC: {
                    showDialog(DIALOG_ASK_FOR_SYNC);
                    break;
                }
                default: {
                    // Any other code, for example an unexpected handle_sync extra, throws on this
                    // thread.
                    throw new IllegalArgumentException("not implemented yet");
                }
            }
        }

    };

    /**
     * Receives engine statuses for both the sync command and the cancel command, all routed
     * through the handler.
     */
    private UiEngine.UiCallBack callback = new UiEngine.UiCallBack() {

        public void onStatusChanged(int iCommand, int iStatus, Object[] oaResults) {
            switch (iStatus) {
                case STATUS_CANCELED: {
                    mHandler.sendEmptyMessage(HANDLE_CANCEL_SYNC);
                    break;
                }
                case STATUS_GET_RESULT: {
                    // The reply is read from the second slot of the results array.
                    SyncFavAndRecentReply reply = (SyncFavAndRecentReply) oaResults[1];
                    recentCount = String.valueOf(reply.getRecentCount());
                    favoriteCount = String.valueOf(reply.getFavoriteCount());
                    fullFlag.addAll(Arrays.asList(reply.getFullFlag()));
                    mHandler.sendEmptyMessage(HANDLE_COMPLETE_SYNC);
                    break;
                }
                case STATUS_ERROR:
                case STATUS_TIME_OUT: {
                    mHandler.sendEmptyMessage(HANDLE_EXCEPTION_SYNC);
                    break;
                }
                // Other statuses are ignored.
                default: {
                    break;
                }
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESSING_SYNC: {
                // A new instance is built whenever the dialog is created, and the field keeps the
                // latest one.
                this.progressingDiaglog = new ProgressDialog(this);
                this.progressingDiaglog.setMessage(getResources().getString(R.string.IDS_SYNCING_WITH_WEB) + getResources().getString(R.string.IDS_ELLIPSIS));
                this.progressingDiaglog.setIndeterminate(true);
                this.progressingDiaglog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        boolean eventHandled = false;

                        // Only the back key's down event is consumed. It relabels the dialog and
                        // asks the engine to cancel. The dialog stays up until the canceled status
                        // leads to HANDLE_CANCEL_SYNC.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                            progressingDiaglog.setMessage(getString(R.string.IDS_CANCELING_REQUEST) + getString(R.string.IDS_ELLIPSIS));
                            // 20025: cancel the running sync
                            UiEngine.getInstance(SyncActivity.this).handleUiCmd(Constant.SyncMessageCmd.SYNC_FAV_AND_RECENT_CANCELLED, null, callback);

                            eventHandled = true;

                        }

                        return eventHandled;
                    }
                });
                dialog = this.progressingDiaglog;
                break;
            }
            case DIALOG_COMPLETE_SYNC: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getSyncCompletedNotification()).setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SyncActivity.this.finish();
                    }
                });
                this.completedDialog = builder.create();
                dialog = this.completedDialog;
                break;
            }
            case DIALOG_ERROR_SYNC: {
                // The error dialog's button removes it before finishing, so a later showDialog
                // would build it again.
                dialog = new ErrorDialog(this, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        SyncActivity.this.removeDialog(DIALOG_ERROR_SYNC);
                        SyncActivity.this.finish();
                    }
                }, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
                break;
            }
            case DIALOG_ASK_FOR_SYNC: {
                AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
                // Yes starts the sync through the handler, while No or back closes the activity
                // without syncing.
                dialogbuilder.setMessage(this.getString(R.string.IDS_SYNC_RECENTS_FAVORITES_WITH) + "?");

                dialogbuilder.setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        SyncActivity.this.finish();
                    }
                });

                dialogbuilder.setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        SyncActivity.this.removeDialog(DIALOG_ASK_FOR_SYNC);
                        mHandler.sendEmptyMessage(HANDLE_BEGIN_SYNC);
                    }
                });

                dialogbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        SyncActivity.this.finish();
                    }
                });

                dialog = dialogbuilder.create();
                break;
            }
            default: {
                // Unknown ids fall back to the base activity.
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_PROGRESSING_SYNC: {
                this.progressingDiaglog.setMessage(getResources().getString(R.string.IDS_SYNCING_WITH_WEB)
                        + getResources().getString(R.string.IDS_ELLIPSIS));
                break;
            }
            case DIALOG_COMPLETE_SYNC: {
                this.completedDialog.setMessage(getSyncCompletedNotification());
                break;
            }
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Builds two lines: the favorites count, then the recents count, each followed by its
     * lowercased label and a period. The not-saved note goes in front only when fullFlag holds 1
     * without 0. For example, {1} gives the note, while {0, 1}, {0} or an empty set give just the
     * counts.
     */
    private String getSyncCompletedNotification() {
        String syncCompleted = "";
        syncCompleted += this.favoriteCount + " " + this.getString(R.string.IDS_FAVORITES_SYNCED_D).toLowerCase() + ".\n";
        syncCompleted += this.recentCount + " " + this.getString(R.string.IDS_RECENTS_SYNCED_D).toLowerCase() + ".";

        if (this.fullFlag.contains(1) && this.fullFlag.contains(0)) {
            // do nothing
        } else if (this.fullFlag.contains(1)) {
            syncCompleted = this.getString(R.string.IDS_FAVORITE_COULD_NOT_BE_SAVED) + "\n" + syncCompleted;
        } else if (this.fullFlag.contains(0)) {
            // do nothing
        }
        return syncCompleted;
    }

}
