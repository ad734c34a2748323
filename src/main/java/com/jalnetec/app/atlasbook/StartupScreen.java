/*
 * Runs the start-up activity. On create it either shows the carrier data-usage prompt or, when
 * that was accepted before for the same phone number, passes itself and its listener to the
 * UiEngine as command 30031. Its public show methods store text and flags in fields and then call
 * showDialog, and onCreateDialog builds the matching dialog from those fields, so the fields must
 * be set before the id is shown. User choices go back to the IStartUpHandler listener, either
 * directly or through a main-thread Handler with short delays, or to the engine as numbered
 * commands. closeDialog always brings the connect-wait spinner back. The activity ends either by
 * launching the main menu in prepareToStart or through finish, which stops the screen listen
 * service and notifies the engine when the main menu was not started.
 */
package com.jalnetec.app.atlasbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.PercentageProgressDialog;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.service.ScreenListenService;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.preference.PrivacySettingActivity;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

public class StartupScreen extends BaseActivity {
    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog; DIALOG_ERROR's value 1 is
     * also posted as a Handler message code so callbacks can raise the error dialog.
     */
    public static final int DIALOG_ERROR = 1;
    public static final int DIALOG_EULA = 2;
    public static final int DIALOG_MOTD = 3;
    public static final int PROGRESS_DOWNLOAD = 4;
    public static final int PROGRESS_CONFIRM = 5;
    public static final int DIALOG_OTA = 6;
    public static final int DIALOG_GPSREQUESTFORMATORY = 7;
    public static final int DIALOG_GPSREQUESTFORPERFORMANCE = 8;
    private static final int DIALOG_ROAMING_PROMPTION = 9;
    public static final int DIALOG_TIMEOUT_ERROR = 10;
    public static final int DIALOG_DOWNLOADING_ANNOUNCEMENTS = 11;
    public static final int DIALOG_PROBES_EULA = 12;
    public static final int DIALOG_EXPIRED_LICENSE = 13;
    public static final int DIALOG_CHECKAUTHERROR=14;
    public static final int DIALOG_EULA_CONFIRM = 15;
    public static final int DIALOG_WIFIDISABLEREQUEST=16;
    public static final int DIALOG_NOT_CDMA_ERROR=17;
    public static final int DIALOG_INPUT_MDN=18;
    public static final int DIALOG_MDN_ERROR=19;
    public static final int DIALOG_DATA_USAGE=20;
    /**
     * PROGRESS_CONNECT_WAIT is the spinner that closeDialog re-shows after any other dialog is
     * removed; INPUT_LICENSE is an activity request code, not a dialog id, so sharing the value 1
     * with DIALOG_ERROR does not clash.
     */
    public static final int PROGRESS_CONNECT_WAIT = 0;
    public static final int INPUT_LICENSE = 1;
	/**
	 * Exact number of characters a typed MDN must have after trimming; for example "555123456",
	 * with nine digits, raises DIALOG_MDN_ERROR.
	 */
	private static int mdn_length = 10;
    /**
     * Handler message codes kept in the thousands so they never equal a dialog id such as
     * DIALOG_ERROR, which the same handler also accepts; the three confirm codes are also passed
     * to the listener as the msgType of onConfirmMessage.
     */
    private final int HANDLE_SHOW_DIALOG = 1000;
    public final int HANDLE_CONFIRM_TRUE = 2000;
    public final int HANDLE_CONFIRM_FALSE = 3000;
    public final int HANDLE_CONFIRM_END = 4000;
    private ProgressDialog wait_progress;
    private NBException exception;
    private Handler handler;
    /**
     * Set by onDestroy and finish; while it is true the show methods return false instead of
     * showing a dialog.
     */
    private boolean isFinish;
    /**
     * Receives cancel, button, dismiss and confirm events; it is assigned only through
     * setIServerMessage.
     */
    private IStartUpHandler listener;
    /**
     * Texts for the current server message dialog, filled by showServerMessageDialog or
     * showMessageDialog and read when onCreateDialog builds that dialog.
     */
    private String strAccept;
    private String strDecline;
    private String strTitle;
    private String strMessage;
    /**
     * Horizontal percentage dialog for file downloads, kept so that showDownloadProgress and
     * onKeyDown can inspect it.
     */
    private PercentageProgressDialog download_progress;
    /**
     * File-set name used as the download dialog's message; showProperDownloadDialog sets it before
     * showing the dialog.
     */
    private String fileSetName;
    /**
     * When true, declining or cancelling a message dialog ends the activity, after a confirmation
     * round if one is required, instead of only dismissing the dialog.
     */
    private boolean isExitOnDel;
    /**
     * When true, a user choice first goes through PROGRESS_CONFIRM and a delayed HANDLE_CONFIRM_*
     * message rather than straight to the listener.
     */
    private boolean isConfirmRequire;
    /**
     * Launch-source flags read from intent extras and forwarded to MainViewActivity by
     * prepareToStart.
     */
    private boolean isStartFromAPP = false;
    private boolean isStartFromSMS = false;
    private boolean isStartForSync = false;
    private int smsCount = 0;
    /**
     * Set by prepareToStart just before finish, so that finish knows the main menu took over and
     * leaves the service and engine running.
     */
    private boolean isStarted = false;
    /**
     * Update link from the server message; a non-empty value makes the OTA accept button open it
     * in a viewer and then finish.
     */
    private String otaUrl = "";
    /**
     * True while an invalid MDN entry is being reported; the save handler checks it to skip
     * notifying the listener, and the error dialog's button clears it.
     */
    private boolean is_Dialog_MDN_error;

    /**
     * Upper bound of the download dialog, so progress values are percentages from 0 to 100.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * When the server message carries non-empty center text, that text labels a single positive
     * button and no decline button is added.
     */
    private String strCenter;
    private boolean isUseCenterText = false;

    /**
     * Callbacks through which the start-up screen reports user decisions: dialogs call
     * onButtonSelected with the dialog id and R.id.yes_btn or R.id.no_btn, and the Handler calls
     * onDialogDismiss or onConfirmMessage once a message dialog is done.
     */
    public interface IStartUpHandler {
        void onCancel();

        boolean onButtonSelected(Activity activity, int dialogId, int buttonId);

        void onDialogDismiss(StartupScreen startupScreen);

        void onConfirmMessage(boolean result, int msgType);

        void onResume();
        
        void setEnterMDN(boolean enter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, and the locale is updated
        // first so the layout inflates with strings in the user's language.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LanguageUtil.updateLocaleInfo(this);
        setContentView(R.layout.startupscreen_layout);
        // Obtains the UiEngine with the application context first; later calls in this class use
        // the no-argument getInstance.
        UiEngine.getInstance(getApplicationContext());
        // The data-usage prompt is skipped only when it was accepted before and the stored last
        // MDN equals the MDN from the config engine; a changed number, or no earlier acceptance,
        // shows DIALOG_DATA_USAGE, whose accept button sends the same command 30031.
        if(PreferenceEngine.getInstance(this).getDateUsageConfirm()&&
        		(PreferenceEngine.getInstance(this).getLastMDN().equals(UiEngine.getInstance(this).getConfigEngine().getMdn()))){
        	// Passes this activity and the listener field's current value to the engine as the
        	// arguments of command 30031.
        	UiEngine.getInstance(getApplicationContext()).handleUiCmd(30031,
                    new Object[] {this, listener}, null);
        }
        else{
			showDialog(DIALOG_DATA_USAGE);
        }
        UiEngine.getInstance().getGPSEngine();
        // Created on the UI thread, so messages posted from engine callbacks or from delayed
        // dialog clicks run on the main thread; it forwards the HANDLE_* codes to the listener and
        // turns DIALOG_ERROR into showing the error dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // HANDLE_CONFIRM_TRUE reports true, while HANDLE_CONFIRM_FALSE and
                // HANDLE_CONFIRM_END both report false; each passes its own code as msgType so the
                // listener can tell them apart.
                if (msg.what == HANDLE_SHOW_DIALOG)
                    listener.onDialogDismiss(StartupScreen.this);
                else if (msg.what == HANDLE_CONFIRM_TRUE)
                    listener.onConfirmMessage(true, HANDLE_CONFIRM_TRUE);
                else if (msg.what == HANDLE_CONFIRM_FALSE)
                    listener.onConfirmMessage(false, HANDLE_CONFIRM_FALSE);
                else if (msg.what == HANDLE_CONFIRM_END)
                    listener.onConfirmMessage(false, HANDLE_CONFIRM_END);
                else if (msg.what == DIALOG_ERROR)
                    showDialog(DIALOG_ERROR);

            }
        };
        // Launch extras are read only when the intent carries a bundle; otherwise the flags keep
        // their false defaults and smsCount stays 0.
        Intent i = getIntent();
        if (i.getExtras() != null) {
            isStartFromAPP = i.getBooleanExtra("app2app_start_startupscreen", false);
            isStartFromSMS = i.getBooleanExtra("sms_start_startupscreen", false);
            isStartForSync = i.getBooleanExtra("sms_start_sync_recents_favorites", false);
            smsCount = i.getIntExtra("sms_count_startupscreen", 0);
        }
        // Starts ScreenListenService for the start-up flow; finish stops it again unless the main
        // menu was launched.
        Intent serviceIntent = new Intent(this, ScreenListenService.class);
        startService(serviceIntent);
    }

    /**
     * Stores the texts and flags for a server message dialog, then shows the given id unless the
     * activity is finishing, and returns whether the dialog was shown.
     */
    public boolean showServerMessageDialog(String accept, String decline, String title,
            String message, boolean isExitOnDecline, int id, boolean confirm) {
        strAccept = accept;
        strDecline = decline;
        strTitle = title;
        strMessage = message;
        // A decline label of "Daily" or "Quotidien", in any letter case, forces exit-on-decline
        // off; for example, decline "daily" with isExitOnDecline true still leaves the activity
        // open after declining.
        isExitOnDel = (strDecline != null && (strDecline.equalsIgnoreCase("Daily") || strDecline
                .equalsIgnoreCase("Quotidien"))) ? false : isExitOnDecline;
        isConfirmRequire = confirm;
        // The fields are updated even when the activity is finishing; only the showDialog call is
        // skipped.
        if (isFinish)
            return false;
        showDialog(id);
        return true;
    }

    /**
     * Ends a confirmation round on the UI thread. For a known code, a true result removes
     * PROGRESS_CONFIRM and then either hands control to the listener's onDialogDismiss (TRUE and
     * FALSE codes) or finishes the activity (END code). A false result removes the spinner and
     * shows DIALOG_ERROR instead. Any other messageId is ignored.
     */
    public void onConfirmMessage(final boolean confirmed, final int messageId) {
        runOnUiThread(new Runnable() {
            public void run() {
                switch (messageId) {
                    case HANDLE_CONFIRM_TRUE:
                        if (confirmed) {
                            // closeDialog also brings the connect-wait spinner back before the
                            // listener continues.
                            closeDialog(PROGRESS_CONFIRM);
                            listener.onDialogDismiss(StartupScreen.this);
                        } else {
                            closeDialog(PROGRESS_CONFIRM);
                            showDialog(DIALOG_ERROR);
                        }
                        break;
                    case HANDLE_CONFIRM_FALSE:
                        if (confirmed) {
                            closeDialog(PROGRESS_CONFIRM);
                            listener.onDialogDismiss(StartupScreen.this);
                        } else {
                            closeDialog(PROGRESS_CONFIRM);
                            showDialog(DIALOG_ERROR);
                        }
                        break;
                    case HANDLE_CONFIRM_END:
                        if (confirmed) {
                            closeDialog(PROGRESS_CONFIRM);
                            finish();
                        } else {
                            closeDialog(PROGRESS_CONFIRM);
                            showDialog(DIALOG_ERROR);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Re-reads the launch extras from the current intent after queueing the UI work;
        // isStartForSync is not refreshed here.
        Intent i = getIntent();
        if (i.getExtras() != null) {
            isStartFromAPP = i.getBooleanExtra("app2app_start_startupscreen", false);
            isStartFromSMS = i.getBooleanExtra("sms_start_startupscreen", false);
            smsCount = i.getIntExtra("sms_count_startupscreen", 0);
            if (!isFinish && !isStartFromAPP && isStartFromSMS) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Marking the activity finished before teardown makes later show calls return false
        // instead of showing dialogs on a destroyed activity.
        isFinish = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards every resume to the listener, including the return from LicensePanelActivity or
        // PrivacySettingActivity; nothing happens if no listener has been set yet.
        if (listener != null)
            listener.onResume();
    }

    /**
     * Only the license request is handled: RESULT_OK sends command 30032 to the engine,
     * RESULT_CANCELED finishes, and any other result code or request code does nothing further.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case INPUT_LICENSE:
                if (resultCode == Activity.RESULT_OK) {
                    UiEngine.getInstance().handleUiCmd(30032, null, null);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
        }
    }

    /**
     * Refreshes the app and SMS launch flags and the SMS count from the new intent;
     * getBooleanExtra yields false and getIntExtra yields 0 when an extra is absent, and
     * isStartForSync keeps its previous value.
     */
    protected void onNewIntent(Intent intent) {
        isStartFromAPP = intent.getBooleanExtra("app2app_start_startupscreen",
                false);
        isStartFromSMS = intent.getBooleanExtra("sms_start_startupscreen", false);
        smsCount = intent.getIntExtra("sms_count_startupscreen", 0);
        super.onNewIntent(intent);
    }

    /**
     * Builds each dialog from the fields set by the show methods. Android caches the result per id
     * until closeDialog calls removeDialog, so a removed dialog is rebuilt with fresh text on the
     * next showDialog, while a cached one only passes through onPrepareDialog.
     */
    protected Dialog onCreateDialog(int id) {

        // Any dialog other than the connect-wait spinner first removes a showing spinner, so the
        // two are not up together; closeDialog does not re-show it in this case because the id
        // passed is the spinner's own.
        if (id != PROGRESS_CONNECT_WAIT) {
            if (wait_progress != null && wait_progress.isShowing()) {
                closeDialog(PROGRESS_CONNECT_WAIT);
            }
        }
        if (id == PROGRESS_CONNECT_WAIT) {
            // Cancelling the spinner tells the listener to cancel.
            wait_progress = new ProgressDialog(this);
            wait_progress.setMessage(getString(R.string.IDS_DOWNLOADING_DATA)
                    + getString(R.string.IDS_ELLIPSIS));
            wait_progress.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (listener != null)
                        listener.onCancel();
                }
            });
            return wait_progress;
        } else if (id == DIALOG_DOWNLOADING_ANNOUNCEMENTS) {
            // Shares the wait_progress field with the connect-wait spinner, so the check at the
            // top of this method also sees this dialog while it is showing.
            wait_progress = new ProgressDialog(this);
            wait_progress.setMessage(getResources().getString(R.string.IDS_DOWNLOADING_MESSAGES));
            wait_progress.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (listener != null)
                        listener.onCancel();
                }
            });
            return wait_progress;
        } else if (id == PROGRESS_DOWNLOAD) {
            // Starts at 0 of MAX_PROGRESS with the current fileSetName; onPrepareDialog resets
            // both each time the cached dialog is shown again.
            download_progress = new PercentageProgressDialog(this);
            download_progress.setProgress(0);
            download_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            download_progress.setMessage(fileSetName);
            download_progress.setMax(MAX_PROGRESS);
            download_progress.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (listener != null)
                        listener.onCancel();
                }
            });
            return download_progress;
        } else if (id == DIALOG_EULA) {
            // EULA with the server texts rendered as HTML. Cancelling or declining does not
            // dismiss it; instead it shows DIALOG_EULA_CONFIRM, whose button then runs
            // handleEULACancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(strTitle).setIcon(
                    0).setMessage(Html.fromHtml(strMessage)).setOnCancelListener(
                    new OnCancelListener() {

                        public void onCancel(DialogInterface dialog) {
                            showDialog(StartupScreen.DIALOG_EULA_CONFIRM);
                        }
                    }).setPositiveButton(isUseCenterText ? strCenter : strAccept,
                    new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Accept removes the EULA, which brings the spinner back. It then
                            // either starts a confirmation round with PROGRESS_CONFIRM and
                            // HANDLE_CONFIRM_TRUE after 100 ms, or after 50 ms lets the Handler
                            // call the listener's onDialogDismiss.
                            closeDialog(DIALOG_EULA);
                            if (isConfirmRequire) {
                                showDialog(PROGRESS_CONFIRM);
                                handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_TRUE, 100);
                            } else
                                handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
                        }
                    });

            // With center text only the single positive button exists, so the user can accept but
            // can decline only by cancelling.
            return isUseCenterText ? builder.create() : builder
                    .setNegativeButton(strDecline, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showDialog(StartupScreen.DIALOG_EULA_CONFIRM);
                        }
                    }).create();
        } else if (id == DIALOG_MOTD) {
            // Message-of-the-day dialog. Cancel and decline share one decision table:
            // exit-on-decline with confirmation posts HANDLE_CONFIRM_END, exit-on-decline alone
            // finishes at once, confirmation alone posts HANDLE_CONFIRM_FALSE, and neither posts
            // HANDLE_SHOW_DIALOG.
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(strTitle).setIcon(
                    0).setMessage(Html.fromHtml(strMessage))

            .setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    closeDialog(DIALOG_MOTD);
                    // The later else pairs with the outer isExitOnDel test, because the inner if
                    // already has its own else.
                    if (isExitOnDel)
                        if (isConfirmRequire) {
                            showDialog(PROGRESS_CONFIRM);
                            handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_END, 100);
                        } else
                            finish();
                    else if (isConfirmRequire) {
                        showDialog(PROGRESS_CONFIRM);
                        handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_FALSE, 100);
                    } else
                        handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
                }
            }).setPositiveButton(isUseCenterText ? strCenter : strAccept, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeDialog(DIALOG_MOTD);
                    if (isConfirmRequire) {
                        showDialog(PROGRESS_CONFIRM);
                        handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_TRUE, 100);
                    } else
                        handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
                }
            });

            return isUseCenterText ? builder.create() : builder
                    .setNegativeButton(strDecline, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closeDialog(DIALOG_MOTD);
                            if (isExitOnDel)
                                if (isConfirmRequire) {
                                    showDialog(PROGRESS_CONFIRM);
                                    handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_END, 100);
                                } else
                                    finish();
                            else if (isConfirmRequire) {
                                showDialog(PROGRESS_CONFIRM);
                                handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_FALSE, 100);
                            } else
                                handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
                        }
                    }).create();
        } else if (id == DIALOG_PROBES_EULA) {
            // Probe-data consent dialog. Accepting sends command 50001 with "allow" to the engine
            // while PROGRESS_CONFIRM stays up; cancel and decline both go to
            // handleProbesEulaCancel, which sends "deny".
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(strTitle)
                    .setIcon(0).setMessage(Html.fromHtml(strMessage))

                    .setOnCancelListener(new OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            handleProbesEulaCancel();
                        }
                    }).setPositiveButton(isUseCenterText ? strCenter : strAccept,
                            new OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    closeDialog(DIALOG_PROBES_EULA);
                                    showDialog(PROGRESS_CONFIRM);
                                    UiEngine.getInstance().handleUiCmd(
                                            50001,
                                            new Object[] {"allow"}, new UiCallBack() {
                                                public void onStatusChanged(int cmd, int status,
                                                        Object[] result) {
                                                    // The callback may arrive off the UI thread, so
                                                    // dialog removal is wrapped in runOnUiThread and
                                                    // later steps go through the Handler. Status 6
                                                    // records acceptance with share-traffic setting "0"
                                                    // and posts HANDLE_CONFIRM_TRUE. Status 3 or 5
                                                    // stores the NBException from result[0] so
                                                    // DIALOG_ERROR shows its text. Other statuses are
                                                    // ignored.
                                                    switch (status) {
                                                        case 6:
                                                            PreferenceEngine.getInstance(StartupScreen.this)
                                                            .saveShareTrafficHasAccepted(true);
                                                            PreferenceEngine.getInstance(StartupScreen.this)
                                                            .saveShareTrafficSetting(String.valueOf("0"));
                                                            handler
                                                                    .sendEmptyMessage(HANDLE_CONFIRM_TRUE);
                                                            break;
                                                        case 3:
                                                        case 5:
                                                            setException((NBException)result[0]);
                                                            runOnUiThread(new Runnable(){
                                                                public void run(){
                                                                    closeDialog(PROGRESS_CONFIRM);
                                                                }
                                                            });
                                                            handler
                                                                    .sendEmptyMessage(StartupScreen.DIALOG_ERROR);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            });
                                }
                            });

            return isUseCenterText ? builder.create() : builder
                    .setNegativeButton(strDecline, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handleProbesEulaCancel();
                        }
                    }).create();
        } else if (id == DIALOG_ERROR) {
            // Shows the stored exception's message when one was set, otherwise a generic
            // could-not-process text; its button always ends the activity.
            Dialog dialog = new ErrorDialog(this, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, exception == null ? getString(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST)
                    : ErrorController.getNBExceptionErrStringId(exception));

            return dialog;
        } else if (id == DIALOG_TIMEOUT_ERROR) {
            // Like DIALOG_ERROR, but its text always comes from an NBException built with code
            // 2002.
            ErrorDialog dia = new ErrorDialog(this, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, ErrorController.getNBExceptionErrStringId(new NBException(
                    2002)));

            return dia;
        } else if (id == DIALOG_EXPIRED_LICENSE) {
            // The button opens the license panel with force_input_license set; its result arrives
            // in onActivityResult as INPUT_LICENSE.
            Dialog dialog = new ErrorDialog(this, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(StartupScreen.this, LicensePanelActivity.class);
                    intent.putExtra("force_input_license", true);
                    startActivityForResult(intent, INPUT_LICENSE);
                }
            }, getString(R.string.IDS_YOUR_SUBSCRIPTION_HAS_EXPIRED));
            return dialog;
        }else if (id==DIALOG_CHECKAUTHERROR) {
            // Not cancelable, so the only way out is the Yes button, which sends command 30033 to
            // the engine.
            AlertDialog.Builder sb = new AlertDialog.Builder(this);
            sb.setMessage(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST).setCancelable(false)
                    .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            UiEngine.getInstance(StartupScreen.this).handleUiCmd(
                                    30033, null, null);
                        }
                    });
            AlertDialog msg = sb.create();
            return msg;
        } else if (id == PROGRESS_CONFIRM) {

            // Indeterminate and not cancelable, so the user cannot leave while a confirmation
            // round runs; onConfirmMessage or the error branches of the consent callbacks remove
            // it.
            ProgressDialog confirmProgress = new ProgressDialog(this);
            confirmProgress.setMessage(getString(R.string.IDS_CONFIRM)
                    + getString(R.string.IDS_ELLIPSIS));
            confirmProgress.setIndeterminate(true);
            confirmProgress.setCancelable(false);
            return confirmProgress;
        } else if (id == DIALOG_OTA) {
            // Update notice built like the MOTD; its cancel path uses the same decision table.
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(strTitle).setIcon(
                    0).setMessage(Html.fromHtml(strMessage))

            .setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (isExitOnDel)
                        if (isConfirmRequire) {
                            showDialog(PROGRESS_CONFIRM);
                            handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_END, 100);
                        } else
                            finish();
                    else if (isConfirmRequire) {
                        showDialog(PROGRESS_CONFIRM);
                        handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_FALSE, 100);
                    } else
                        handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
                }
            }).setPositiveButton(isUseCenterText ? strCenter : strAccept, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeDialog(DIALOG_OTA);
                    // With a non-empty update URL, accept opens the URL in an ACTION_VIEW
                    // activity, clears otaUrl and finishes; with an empty one it behaves like the
                    // EULA accept.
                    if (otaUrl.length() > 0) {
                        Uri uri = Uri.parse(otaUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        otaUrl = "";
                        finish();
                    } else {
                        if (isConfirmRequire) {
                            showDialog(PROGRESS_CONFIRM);
                            handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_TRUE, 100);
                        } else
                            handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
                    }
                }

            });

            return isUseCenterText ? builder.create() : builder
                    .setNegativeButton(strDecline, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closeDialog(DIALOG_OTA);
                            if (isExitOnDel)
                                if (isConfirmRequire) {
                                    showDialog(PROGRESS_CONFIRM);
                                    handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_END, 100);
                                } else
                                    finish();
                            else if (isConfirmRequire) {
                                showDialog(PROGRESS_CONFIRM);
                                handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_FALSE, 100);
                            } else
                                handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
                        }
                    }).create();
        } else if (id == DIALOG_GPSREQUESTFORMATORY) {
            // Not cancelable; each button reports the dialog id and R.id.yes_btn or R.id.no_btn to
            // the listener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setMessage(R.string.IDS_TO_OBTAIN_YOUR_CURRENT_POSITION)
                    .setCancelable(false)
                    .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            listener.onButtonSelected(StartupScreen.this,
                                    DIALOG_GPSREQUESTFORMATORY, R.id.yes_btn);
                        }
                    }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            listener.onButtonSelected(StartupScreen.this,
                                    DIALOG_GPSREQUESTFORMATORY, R.id.no_btn);
                        }
                    });
            AlertDialog alert = builder.create();
            return alert;
        } else if (id == DIALOG_GPSREQUESTFORPERFORMANCE) {
            // Same yes/no reporting as the mandatory GPS request, under the id
            // DIALOG_GPSREQUESTFORPERFORMANCE.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.IDS_ENABLE_GPS_FOR_OPTIMAL_PERFORMANCE).setCancelable(
                    false).setPositiveButton(R.string.IDS_YES,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            listener.onButtonSelected(StartupScreen.this,
                                    DIALOG_GPSREQUESTFORPERFORMANCE, R.id.yes_btn);
                        }
                    }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onButtonSelected(StartupScreen.this, DIALOG_GPSREQUESTFORPERFORMANCE,
                            R.id.no_btn);
                }
            });
            AlertDialog alert = builder.create();
            return alert;
        } else if (id == DIALOG_WIFIDISABLEREQUEST) {
            // Same yes/no reporting to the listener, under the id DIALOG_WIFIDISABLEREQUEST.
            String wifiString = getString(R.string.IDS_PRODNAME_WILL_ONLY_FUNCTION);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(wifiString).setCancelable(false).setPositiveButton(R.string.IDS_YES,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            listener.onButtonSelected(StartupScreen.this, DIALOG_WIFIDISABLEREQUEST,
                                    R.id.yes_btn);
                        }
                    }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener
                            .onButtonSelected(StartupScreen.this, DIALOG_WIFIDISABLEREQUEST,
                                    R.id.no_btn);
                }
            });
            AlertDialog alert = builder.create();
            return alert;
        } else if (id == DIALOG_NOT_CDMA_ERROR) {
            // Its only button ends the activity.
            Dialog dialog = new ErrorDialog(this, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, getString(R.string.IDS_PRODNAME_CAN_ONLY_BE_USED));
            return dialog;
        } else if (id == DIALOG_ROAMING_PROMPTION) {
            // Not cancelable; OK sends command 30031 with this activity and the listener, the same
            // call that onCreate and the data-usage accept make.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.IDS_IN_ROAMING_AREA_ROAMING_SETTINGS).setPositiveButton(
                    R.string.IDS_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            UiEngine.getInstance(getApplicationContext()).handleUiCmd(
                                    30031,
                                    new Object[] {StartupScreen.this, listener}, null);
                        }
                    }).setCancelable(false);
            AlertDialog alert = builder.create();
            return alert;
        } else if(id == DIALOG_INPUT_MDN)
        {
			// Prefills the entry with the last saved MDN when the preference engine returns one.
			LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.dialog_text_entry, null);
            EditText defaultMdn = (EditText)textEntryView.findViewById(R.id.device_mdn);
            String last_mdn = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLastMDN();
            if(last_mdn!=null)
            	defaultMdn.setText(last_mdn);
        	 return new AlertDialog.Builder(this).setView(textEntryView).setPositiveButton(
        			R.string.IDS_SAVE, new DialogInterface.OnClickListener() {
        	                public void onClick(DialogInterface dialog, int whichButton) {
        	                    // Checks the typed number twice: it must parse as a long, and its
        	                    // trimmed length must equal mdn_length. For example "55512abcde"
        	                    // fails parsing and "555123" fails the length test; either failure
        	                    // sets is_Dialog_MDN_error and queues DIALOG_MDN_ERROR.
        	                    EditText tt = (EditText)textEntryView.findViewById(R.id.device_mdn);
        	                    String input_device_mdn = tt.getText().toString();
        	                    try {
        	                        Long.parseLong(input_device_mdn);
        	                    } catch (NumberFormatException e) {
        	                    	is_Dialog_MDN_error = true;
        	                    	runOnUiThread(new Runnable() {
        	                     public void run() {
        	                    	 showDialog(DIALOG_MDN_ERROR);
        	                     }
        	                    	});
        	                    }
        	                    if(input_device_mdn.trim().length()!=mdn_length){
        	                    	is_Dialog_MDN_error = true;
        	                    	runOnUiThread(new Runnable() {
            	                     public void run() {
            	                    	 showDialog(DIALOG_MDN_ERROR);
            	                     }
            	                    	});
        	                    }
        	                    
        	                    // The typed value is saved as the last MDN whether or not it
        	                    // passed; the listener is told an MDN was entered, and is resumed,
        	                    // only when no error is pending.
        	                    PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveLastMDN(input_device_mdn);
        	                    if(!is_Dialog_MDN_error)
        	                    {
            	                    listener.setEnterMDN(true);
                                    listener.onResume(); 
        	                    }

        	                }
        	            }
        	            ).create();
        }
        else if(id == DIALOG_MDN_ERROR)
        {
        	
        	// Marks an error as pending as soon as the dialog is built. The button clears the flag
        	// and dismisses this dialog on the UI thread, then reopens the MDN entry for another
        	// try. The text comes from the stored exception when one is set.
        	is_Dialog_MDN_error = true;
        	
    		Dialog dialog = new ErrorDialog(this,new OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				runOnUiThread(new Runnable() {
                public void run() {
                	dismissDialog(DIALOG_MDN_ERROR);
                	is_Dialog_MDN_error = false;
                }
               });
    				showDialog(DIALOG_INPUT_MDN);
    			}
    		}, exception==null ?getString(R.string.IDS_THE_PHONE_NUMBER_ENTERED_IS) : ErrorController
                    .getNBExceptionErrStringId(exception));    
        return dialog;
        }else if (id==DIALOG_EULA_CONFIRM){
            // Tells the user the EULA must be accepted; both its OK button and cancelling run
            // handleEULACancel, so the EULA is not shown again from here.
            Dialog dialog = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(
                            R.string.IDS_THE_EULA_MUST_BE_ACCEPTED_IN_ORDER))
                    .setOnCancelListener(new OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            handleEULACancel();
                        }
                    }).setPositiveButton(R.string.IDS_OK, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handleEULACancel();
                        }
                    }).create();
            return dialog;
        }else if(id == DIALOG_DATA_USAGE){
            // Data-usage consent: Exit, or a back-key press, ends the activity; Accept stores the
            // confirmation and sends command 30031, the same command onCreate sends when consent
            // was given before.
            String msgaccept = getResources().getString(R.string.IDS_ACCEPT);
            String msgexit = getResources().getString(R.string.IDS_EXIT);
            String msg = getResources().getString(R.string.IDS_BASED_ON_YOUR_CARRIER_DATA);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);  
            builder.setNegativeButton(msgexit, new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                    finish();
                }  
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key-down event of back finishes, so one press does not act twice;
                    // returning false also leaves the event to the default dialog handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();   
                    }
                    return false;
                }
            });
            
            builder.setPositiveButton(msgaccept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	PreferenceEngine.getInstance(StartupScreen.this).setDataUsageConfirm(true);
                	UiEngine.getInstance(getApplicationContext()).handleUiCmd(
                            30031,
                            new Object[] {StartupScreen.this, listener}, null);

                }
            }
            );
            builder.setMessage(msg);
            Dialog dialog = builder.create();  
            return dialog;
        }
            

        // Ids not handled above go to the platform default.
        return super.onCreateDialog(id);
    }

    /**
     * Sends the "deny" choice for probe data as command 50001 while PROGRESS_CONFIRM is up. Status
     * 6 stores share-traffic setting "1" and posts HANDLE_CONFIRM_FALSE. Status 3 or 5 stores the
     * exception, removes the spinner on the UI thread and posts DIALOG_ERROR. Other statuses are
     * ignored.
     */
    private void handleProbesEulaCancel() {
        closeDialog(DIALOG_PROBES_EULA);
        showDialog(PROGRESS_CONFIRM);
        UiEngine.getInstance().handleUiCmd(50001,
                new Object[] {"deny"}, new UiCallBack() {
                    public void onStatusChanged(int cmd, int status, Object[] result) {
                        switch (status) {
                            case 6:
                                PreferenceEngine.getInstance(StartupScreen.this).saveShareTrafficSetting(
                                        String.valueOf("1"));
                                handler.sendEmptyMessage(HANDLE_CONFIRM_FALSE);
                                break;
                            case 3:
                            case 5:
                                setException((NBException)result[0]);
                                runOnUiThread(new Runnable(){
                                    public void run(){
                                        closeDialog(PROGRESS_CONFIRM);
                                    }
                                });
                                handler.sendEmptyMessage(StartupScreen.DIALOG_ERROR);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Applies the message dialogs' decline table to the EULA: exit plus confirmation posts
     * HANDLE_CONFIRM_END after 100 ms, exit alone finishes, confirmation alone posts
     * HANDLE_CONFIRM_FALSE, and otherwise HANDLE_SHOW_DIALOG after 50 ms reaches onDialogDismiss.
     */
    private void handleEULACancel() {
        closeDialog(DIALOG_EULA);
        if (isExitOnDel)
            if (isConfirmRequire) {
                showDialog(PROGRESS_CONFIRM);
                handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_END, 100);
            } else
                finish();
        else if (isConfirmRequire) {
            showDialog(PROGRESS_CONFIRM);
            handler.sendEmptyMessageDelayed(HANDLE_CONFIRM_FALSE, 100);
        } else
            handler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, 50);
    }

    /**
     * Wraps the HTML-rendered message text in a new TextView.
     */
    private TextView getLinkTextView() {
        TextView tv = new TextView(this);
        tv.setText(Html.fromHtml(strMessage));
        return tv;
    }

    /**
     * Runs before every show, cached dialogs included. The spinner is relabelled with the
     * downloading-results text; the download dialog is made cancelable, set back to 0 and given
     * the current file name; the announcements spinner gets its text again.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == PROGRESS_CONNECT_WAIT) {
            ((ProgressDialog)dialog).setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS)
                    + getString(R.string.IDS_ELLIPSIS));
        } else if (id == PROGRESS_DOWNLOAD) {
            ((ProgressDialog)dialog).setCancelable(true);
            ((ProgressDialog)dialog).setProgress(0);
            ((ProgressDialog)dialog).setMessage(fileSetName);
        } else if (id == DIALOG_DOWNLOADING_ANNOUNCEMENTS) {
            ((ProgressDialog)dialog).setMessage(getResources().getString(
                    R.string.IDS_DOWNLOADING_MESSAGES));
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Records the file name before showDialog so that onCreateDialog or onPrepareDialog label the
     * download dialog with it; does nothing once the activity is finishing.
     */
    public void showProperDownloadDialog(String fileName) {
        if (isFinishing())
            return;
        fileSetName = fileName;
        Nimlog.i(this, "showProperDownloadDialog  " + fileSetName);
        showDialog(PROGRESS_DOWNLOAD);
    }

    /**
     * Removes the dialog and its cached instance, then shows the connect-wait spinner for any
     * other id, so the screen falls back to the spinner after each closed dialog. For example,
     * closeDialog(DIALOG_EULA) leaves only the spinner up, while
     * closeDialog(PROGRESS_CONNECT_WAIT) leaves nothing.
     */
    public void closeDialog(int id) {
        removeDialog(id);

        if (id != PROGRESS_CONNECT_WAIT) {
            showDialog(PROGRESS_CONNECT_WAIT);
        }
    }

    /**
     * Updates the bar only while the download dialog is showing and the activity is not finishing;
     * values use the 0 to MAX_PROGRESS scale, so 37 means 37 of 100.
     */
    public void showDownloadProgress(final int progress) {
        if (isFinishing() || download_progress == null || !download_progress.isShowing())
            return;
        download_progress.setProgress(progress);
        if (progress == MAX_PROGRESS) {
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /**
     * Hands over to MainViewActivity. An app-to-app launch takes precedence over an SMS launch,
     * which also forwards the SMS count, and the sync flag is added independently. isStarted is
     * set before finish so that the service keeps running and the engine is not told to exit.
     */
    public void prepareToStart() {
        if (isFinishing())
            return;
        Intent intent = new Intent(this, MainViewActivity.class);
        if (isStartFromAPP) {
            intent.putExtra("app2app_start_startupscreen", true);
        } else if (isStartFromSMS) {
            intent.putExtra("sms_start_startupscreen", true);
            intent.putExtra("sms_count_startupscreen", smsCount);
        }

        if (isStartForSync) {

            intent.putExtra("sms_start_sync_recents_favorites", true);

        }

        startActivity(intent);
        isStarted = true;
        finish();

    }

    /**
     * Opens the privacy settings with check_privacy_setting set to "yes"; this activity is not
     * finished here.
     */
    public void prepareToPrivacy(){
    	Intent intent = new Intent(this, PrivacySettingActivity.class);
    	intent.putExtra("check_privacy_setting", "yes");
        startActivity(intent);
        
    }

    /**
     * Fills the dialog fields from a server message and shows the dialog its type maps to: 1 EULA,
     * 2 MOTD, 3 OTA, 6 probe consent. It returns false without showing anything for other types or
     * when finishing, though the fields are still updated.
     */
    public boolean showMessageDialog(ServerMessage msg) {
        strCenter = msg.getCenterText();
        // Non-empty center text means one button labelled with it, and strAccept and strDecline
        // then keep their old values; otherwise empty accept or decline texts fall back to the
        // localized Accept and Decline strings.
        if (strCenter != null && strCenter.length() > 0)
            isUseCenterText = true;
        else {
            isUseCenterText = false;
            strAccept = msg.getAcceptText().equals("") ? getString(R.string.IDS_ACCEPT) : msg
                    .getAcceptText();
            strDecline = msg.getDeclineText().equals("") ? getString(R.string.IDS_DECLINE) : msg
                    .getDeclineText();
        }

        strTitle = msg.getTitle();
        StringBuilder messageBuilder = new StringBuilder("");

        // Joins the non-null text blocks, each followed by a line-break tag for the HTML
        // rendering; for the blocks "A", null and "B" the message becomes "A<br>B<br>".
        for (int i = 0; i < msg.getFormattedTextBlock().getFormattedTextCount(); i++) {
            if (msg.getFormattedTextBlock().getFormattedText(i).getText() != null) {
                messageBuilder.append(msg.getFormattedTextBlock().getFormattedText(i).getText());
                messageBuilder.append("<br>");
            }
        }
        strMessage = messageBuilder.toString();
        isExitOnDel = msg.isExitOnDecine();
        isConfirmRequire = msg.isConfirmationRequired();
        otaUrl = msg.getUrl();
        if (isFinish)
            return false;
        switch (msg.getType()) {
            case 1:
                showDialog(StartupScreen.DIALOG_EULA);
                break;
            case 2:
                showDialog(StartupScreen.DIALOG_MOTD);
                break;
            case 3:
                showDialog(StartupScreen.DIALOG_OTA);
                break;
            case 6:
                showDialog(StartupScreen.DIALOG_PROBES_EULA);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Shows the mandatory GPS request unless the activity is finishing, and returns whether it was
     * shown; the next three methods do the same for their own dialogs.
     */
    public boolean showGpsRequestForMantory() {
        if (isFinish)
            return false;

        showDialog(DIALOG_GPSREQUESTFORMATORY);
        return true;
    }

    public boolean showGpsRequestForPerformance() {
        if (isFinish)
            return false;
        showDialog(DIALOG_GPSREQUESTFORPERFORMANCE);
        return true;
    }

    public boolean showWifiDisableRequest() {
        if (isFinish)
            return false;
        showDialog(DIALOG_WIFIDISABLEREQUEST);
        return true;
    }

    public boolean showNonCDMANetworkError() {
        if (isFinish)
            return false;

        showDialog(DIALOG_NOT_CDMA_ERROR);
        return true;
    }

    @Override
    public void finish() {

        Nimlog.i(this, "finish");
        // isFinish is set first so that show methods called during shutdown refuse. When the main
        // menu was not launched, the screen listen service is stopped and the engine is notified
        // of the exit; the listener's onCancel runs after super.finish on every call.
        isFinish = true;
        if (!isStarted) {
        	Nimlog.i(this, "shut down screenListenService");
        	Intent i = new Intent(this, ScreenListenService.class);
            stopService(i);
            UiEngine.getInstance().notifyExit();
        }
        Nimlog.v(this, "call finish()");
        super.finish();
        if (listener != null)
            listener.onCancel();
    }

    /**
     * Shows any dialog id unless the activity is finishing; the caller must first set any fields
     * that dialog reads.
     */
    public boolean showWantedDialog(int dialogid) {
        if (isFinish)
            return false;
        showDialog(dialogid);
        return true;
    }

    /**
     * Sets the listener used by every dialog callback; onCreate's command 30031 and onResume read
     * whatever value the field holds at that time.
     */
    public void setIServerMessage(IStartUpHandler listener) {
        this.listener = listener;
    }

    public NBException getException() {
        return exception;
    }

    /**
     * The stored exception decides the text of DIALOG_ERROR and DIALOG_MDN_ERROR when they are
     * built.
     */
    public void setException(NBException exception) {
        this.exception = exception;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the download dialog shows 100, back is consumed and nothing is cancelled;
        // otherwise the listener is told to cancel and the key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (download_progress != null && download_progress.isShowing()) {
                Dialog dialog = download_progress;
                if (dialog instanceof ProgressDialog
                        && ((ProgressDialog)dialog).getProgress() == 100)
                    return true;
            }
            if (listener != null)
                listener.onCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports whether finish or onDestroy has run.
     */
    public boolean isFinish() {
        return isFinish;
    }

}
