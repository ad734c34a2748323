/*
 * Lets the user write a message, pick a place from a drop-down, and hand both to UiEngine as a
 * Facebook update command. onCreate wires the drop-down, the message field with its length
 * counter, and the post button. The post button passes the work to the inherited performAction,
 * which gets a GPS-check flag and a runnable that calls postMessage. postMessage builds a Place
 * from the drop-down's location type and dispatches it. Its callback turns each status into a
 * Handler message whose what value is a dialog id, and the Handler calls showDialog with it.
 * checkChanged compares the current text and place against the values saved at the end of
 * onCreate, and back and home use it to ask before discarding edits.
 */
package com.jalnetec.app.atlasbook.share;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

/**
 * activity update Location to facebook
 * 
 */

public class FacebookUpdateActivity extends BaseActivity {

    /**
     * Menu item ids start at Menu.FIRST, and CLEARALL is the next id, so the two items never share
     * an id.
     */
    private static final int ENTER_VERIFICATION_KEY = Menu.FIRST;

    private static final int CLEARALL = Menu.FIRST + 1;

    /**
     * The update callback sets this before it sends errorDialog, and the OK button of that dialog
     * branches on the value.
     */
    private int errorId;

    /**
     * Must be set before errorDialog is shown, because onPrepareDialog copies it into the cached
     * dialog each time.
     */
    private String errorInfo;

    private LocWizardDropDownBtn locWizardBtn;

    private ProgressDialog progressDialog;

    /**
     * The limit only appears in the counter text; nothing in this class truncates the message or
     * blocks a longer one.
     */
    private static final int MESSAGE_LENGTH_LIMIT = 420;

    private EditText messageEdit;

    private TextView textCounter;

    /**
     * Dialog ids 0 to 3 double as Handler message codes, because handleMessage passes msg.what
     * straight to showDialog.
     */
    private final int updProgressDialog = 0;

    private final int errorDialog = 1;

    private final int resultDialog = 2;

    private final int gpsProgressDialog = 3;

    /**
     * Baselines for checkChanged. They are captured once at the end of onCreate, after any wizard
     * reset.
     */
    private String initMsgContent = "";

    private String initPlaceName = "";

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_facebook_update);
        // The extra defaults to true, so the stored wizard layout is cleared unless the caller
        // passes false. This runs before the drop-down reads the helper's state.
        if (getIntent().getBooleanExtra("clean_wizard", true)) {
            LocWizardResultHelper.getInstance(this, (byte) 2).storeLayout(0, null);
        }

        locWizardBtn = (LocWizardDropDownBtn) findViewById(R.id.drop_down_button);

        locWizardBtn.setType((byte) 5);

        locWizardBtn.setOnContentChangedListener(new LocWizardDropDownBtn.OnContentChangedListener() {

            @Override
            public void OnChange(Location oldLoc, Location selectedLoc) {
                // Any location pick marks the button as changed, so checkChanged reports a change
                // even when the place string ends up equal to the baseline.
                locWizardBtn.setChangeFlag(true);
            }

        });

        messageEdit = (EditText) findViewById(R.id.facebook_message_text);
        // The text is set before the watcher is attached, so the preset text does not update the
        // counter until the first edit.
        messageEdit.setText(getIntent().getStringExtra("msg_content"));
        messageEdit.addTextChangedListener(mTextEditorWatcher);

        textCounter = (TextView) findViewById(R.id.facebook_text_counter);

        Button post = (Button) findViewById(R.id.facebook_post);
        post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only location type 1 asks performAction for a GPS check; every other type passes
                // false.
                boolean needCheckGPS = locWizardBtn.getLocationType() == 1;
                performAction(needCheckGPS, new Runnable() {

                    @Override
                    public void run() {
                        postMessage();
                    }
                });
            }
        });

        // May be null when the caller gave no msg_content extra; checkChanged treats null the same
        // as empty.
        initMsgContent = getIntent().getStringExtra("msg_content");

        initPlaceName = LocWizardResultHelper.getInstance(this, (byte) 2)
                .getLayoutString();
    }

    private final TextWatcher mTextEditorWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateCounter(s, start, before, count);
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shows the whole current length against the limit; for example, 12 characters gives "12 /
     * 420".
     */
    private void updateCounter(CharSequence text, int start, int before, int count) {
        textCounter.setText(text.length() + " / " + MESSAGE_LENGTH_LIMIT);
        textCounter.setVisibility(View.VISIBLE);
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        Dialog eDialog = null;

        switch (id) {

        case updProgressDialog:
            // The update progress dialog reuses any existing instance. The GPS case below always
            // creates a new one and overwrites the same field.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage(getString(R.string.IDS_UPDATE_LOCATION) + getString(R.string.IDS_ELLIPSIS));

            progressDialog.setIndeterminate(true);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Back on key-down sends the cancel command. Returning false lets the dialog
                    // still run its own back handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        UiEngine.getInstance().handleUiCmd(Constant.FacebookCmd.FACEBOOK_UPDATE_CANCEL, null, null);
                    }
                    return false;
                }
            });

            eDialog = progressDialog;
            break;

        case errorDialog:
            eDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(errorInfo).setPositiveButton(
                    R.string.IDS_OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Codes 7001, 7003 and 7000 are only logged. 7002 issues the same
                            // activation command as the verification-key menu item.
                            if (errorId == 7001
                                    || errorId == 7003
                                    || errorId == 7000) {
                                Nimlog.v("FacebookUpdateActivity", "errorId =" + errorId);
                            } else if (errorId == 7002) {
                                UiEngine.getInstance().handleUiCmd(Constant.FacebookCmd.FACEBOOK_START_ACTIVATE, null, null);
                            }
                        }
                    }).create();
            break;

        case resultDialog:
            AlertDialog rDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.IDS_OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both OK and cancelling the dialog with back close the activity once
                            // the post has succeeded.
                            finish();
                        }
                    }).setMessage(R.string.IDS_LOCATION_POSTED_TO_FACEBOOK).create();
            rDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            eDialog = rDialog;
            break;

        case gpsProgressDialog:
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.IDS_GETTING_GPS) + getString(R.string.IDS_ELLIPSIS));

            progressDialog.setIndeterminate(true);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        UiEngine.getInstance().handleUiCmd(Constant.FacebookCmd.FACEBOOK_UPDATE_CANCEL, null, null);
                    }
                    return false;
                }
            });

            eDialog = progressDialog;
            break;
        case Constant.EXIT_CONFIRM_DIALOG:
            // The exit item below sends 3927450 through the handler, which becomes
            // showDialog(3927450) and reaches this switch with that id.
            eDialog = UiUtilities.getExitConfirmDialog(this);
            break;
        default:
            break;
        }

        return eDialog;
    }

    @Override
    protected final void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case errorDialog:
            ((AlertDialog) dialog).setMessage(errorInfo);
            break;
        default:
            break;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, ENTER_VERIFICATION_KEY, 0, R.string.IDS_ENTER_VERIFICATION_KEY)
                .setIcon(R.drawable.menu_key);
        menu.add(0, CLEARALL, 0, R.string.IDS_CLEAR_ALL).setIcon(R.drawable.menu_clear_fields);
        getMenuInflater().inflate(R.menu.basic_option_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

        case ENTER_VERIFICATION_KEY:
            UiEngine.getInstance().handleUiCmd(Constant.FacebookCmd.FACEBOOK_START_ACTIVATE, null, null);
            result = true;
            break;

        case CLEARALL:
            // Clear-all restores the drop-down defaults and signals completion. It then empties
            // the message, which fires the watcher and shows "0 / 420", and finally refreshes the
            // button.
            locWizardBtn.restoreDefaultValues();
            locWizardBtn.OnLocSelectCompleted();
            messageEdit.setText("");

            locWizardBtn.refreshState();
            result = true;
            break;

        case R.id.menu_home:
            // Asks for confirmation only when checkChanged is true. Yes goes home; No has a null
            // listener and leaves the screen as it is.
            if (checkChanged()) {
                UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES,
                        R.string.IDS_NO, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MenuHelper.homeMenuPressed(FacebookUpdateActivity.this);
                            }
                        }, null);

            } else {
                MenuHelper.homeMenuPressed(this);
            }
            result = true;
            break;
        case R.id.menu_exit:
            handler.sendEmptyMessage(3927450);
            result = true;
            break;
        default:
            break;
        }
        return result;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // When there are changes, the alert is shown and the key is consumed; otherwise the
            // default back behaviour runs.
            if (checkChanged()) {
                UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES,
                        R.string.IDS_NO);
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }

        }

        return result;
    }

    /**
     * A change in any of three sources counts. The message counts as changed if a non-empty
     * baseline differs from the text, or if there is no baseline and the text is non-empty; for
     * example, baseline null and text "" gives false. The place string uses the same rule against
     * initPlaceName, and the drop-down's change flag is the third source.
     */
    private boolean checkChanged() {

        boolean msgChanged = false;

        if (initMsgContent != null && !initMsgContent.equals("")) {

            if (!messageEdit.getText().toString().equals(initMsgContent)) {
                msgChanged = true;
            }
        } else {
            if (messageEdit.getText().length() != 0) {
                msgChanged = true;
            }
        }

        boolean locChanged = false;

        String currentLocation = LocWizardResultHelper.getInstance(this, (byte) 2)
                .getLayoutString();

        if (initPlaceName != null && !initPlaceName.equals("")) {

            if (!initPlaceName.equals(currentLocation)) {
                locChanged = true;
            }
        } else {
            if (currentLocation != null && !currentLocation.equals("")) {
                locChanged = true;
            }
        }

        return msgChanged || locChanged || locWizardBtn.isChangeFlag();
    }

    private void postMessage() {

        final String postMsgStr = messageEdit.getText().toString();

        Place place;

        // Type 8 wraps a fresh Location, after setTy(0), in a new Place. Types other than 1 take
        // the drop-down's selected place. Type 1 sends an empty Place.
        if (locWizardBtn.getLocationType() == 8) {
            Location currentLoc = new Location();

            currentLoc.setTy(0);
            place = new Place();
            place.setLocation(currentLoc);
        } else if (locWizardBtn.getLocationType() != 1) {
            place = locWizardBtn.getAndUseSelectedPlace();
        } else {
            place = new Place();
        }

        // The argument array is place then message. The callback tells the update command apart
        // from other commands, which it treats as the GPS step.
        UiEngine.getInstance().handleUiCmd(Constant.FacebookCmd.FACEBOOK_UPDATE, new Object[] { place, postMsgStr },
                new UiEngine.UiCallBack() {
                    public void onStatusChanged(int cmd, int status, Object[] result) {
                        if (cmd == Constant.FacebookCmd.FACEBOOK_UPDATE) {
                            switch (status) {
                            // Each terminal status removes both progress dialogs, because either
                            // one may be on screen at that point.
                            case STATUS_COMPLETE:
                                removeDialog(updProgressDialog);
                                removeDialog(gpsProgressDialog);
                                break;
                            case STATUS_CANCELED:
                                Nimlog.i(this, "update cancelled");
                                removeDialog(updProgressDialog);
                                removeDialog(gpsProgressDialog);
                                break;
                            case STATUS_START:
                                // Progress is shown through the handler rather than by calling
                                // showDialog directly.
                                handler.sendEmptyMessage(updProgressDialog);
                                break;
                            case STATUS_ERROR:
                            case STATUS_TIME_OUT:
                                removeDialog(updProgressDialog);
                                removeDialog(gpsProgressDialog);
                                // result[1] is cast to NimExceptionReply. errorId and errorInfo
                                // are assigned before errorDialog is queued, so onPrepareDialog
                                // sees the new text.
                                NimExceptionReply excReply = (NimExceptionReply) result[1];
                                errorId = excReply.getException().getErrorCode();
                                errorInfo = ErrorController.getNBExceptionErrStringId(excReply.getException());
                                handler.sendEmptyMessage(errorDialog);
                                break;
                            case STATUS_GET_RESULT:
                                removeDialog(updProgressDialog);
                                removeDialog(gpsProgressDialog);
                                handler.sendEmptyMessage(resultDialog);
                                // Success queues the result dialog, whose dismissal finishes the
                                // activity.
                                Utilities.logPOIFromCache((byte) 12);
                                break;
                            default:
                                break;
                            }
                        } else {// gettings GPS location
                            switch (status) {
                            case STATUS_CANCELED:
                            case STATUS_COMPLETE:
                                removeDialog(updProgressDialog);
                                removeDialog(gpsProgressDialog);
                                break;
                            case STATUS_START:
                                // The GPS step shows its own progress dialog; the error handling
                                // below matches the update branch.
                                handler.sendEmptyMessage(gpsProgressDialog);
                                break;
                            case STATUS_ERROR:
                            case STATUS_TIME_OUT:
                                removeDialog(updProgressDialog);
                                removeDialog(gpsProgressDialog);
                                NimExceptionReply excReply = (NimExceptionReply) result[1];
                                errorId = excReply.getException().getErrorCode();
                                errorInfo = ErrorController.getNBExceptionErrStringId(excReply.getException());
                                handler.sendEmptyMessage(errorDialog);
                                break;
                            default:
                                break;
                            }

                        }
                    }
                });
    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity. Every
     * message it receives becomes a showDialog call with the message code as the dialog id.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            showDialog(msg.what);
        }
    };

}
