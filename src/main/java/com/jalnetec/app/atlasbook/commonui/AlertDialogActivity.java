/*
 * Shows a two-button alert or a location-settings prompt as its own activity and reports the
 * choice through listener. The intent extras pick the mode: with "location_service" set it runs
 * the GPS check straight away, otherwise it builds a non-cancelable alert from "message", "btn1"
 * and "btn2". When GPS is off, the pending Runnable is kept in action and the settings screen is
 * opened for a result; BaseActivity routes that result back to onGPSSettingBack. Every path ends
 * by finishing this activity.
 */
package com.jalnetec.app.atlasbook.commonui;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.jalnetec.app.atlasbook.R;

public class AlertDialogActivity extends BaseDialogActivity {

    /**
     * Dialog ids for showDialog and onCreateDialog; any other id goes to the superclass.
     */
    private final int ALERT_DIALOG = 0;

    private final int LOCATION_SERVICE_DIALOG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this activity to DialogActivityHelper before any dialog is shown.
        DialogActivityHelper.setActivity(this);

        boolean isServiceDialog = false;
        if (getIntent().getExtras() != null) {
            isServiceDialog = getIntent().getExtras().getBoolean("location_service", false);
        }

        if (isServiceDialog) {
            // With GPS on this finishes and reports a yes at once; with GPS off the Runnable waits
            // in action until the settings screen returns.
            performAction(true, new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onYesClick();
                    }
                }

            });// end performAction

        } else {

            showDialog(ALERT_DIALOG);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == ALERT_DIALOG) {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(this)
                    .setMessage(getIntent().getStringExtra("message")).setCancelable(false).create();
            // btn1 and btn2 hold string resource ids; 0 (the default when the extra is missing)
            // leaves that button out.
            if (getIntent().getIntExtra("btn1", 0) != 0) {
                alertDialog.setButton(getResources().getString(getIntent().getIntExtra("btn1", 0)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onYesClick();
                                }
                                finish();
                            }
                        });
            }
            if (getIntent().getIntExtra("btn2", 0) != 0) {
                alertDialog.setButton2(getResources().getString(getIntent().getIntExtra("btn2", 0)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onNoClick();
                                }
                                finish();

                            }

                        });
            }
            dialog = alertDialog;
        } else if (id == LOCATION_SERVICE_DIALOG) {
            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(this);
            String msg = this.getString(R.string.IDS_TO_OBTAIN_YOUR_CURRENT_POSITION);
            builder.setMessage(msg).setPositiveButton(R.string.IDS_YES,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The result comes back through BaseActivity.onActivityResult to
                            // onGPSSettingBack, which runs action if GPS is now enabled.
                            startActivityForResult(
                                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    Constant.REQUESTCODE.GPS_SETTING);
                        }
                    }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Clearing action makes sure a later GPS result cannot run the pending
                    // callback.
                    action = null;
                    finish();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    action = null;
                    finish();
                }
            });

            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id);
        }// end if

        return dialog;
    }/* end onCreateDialog(int) */

    /**
     * Unlike the BaseActivity version, this finishes before running r, so the dialog activity has
     * already left actStack when the listener's code runs.
     */
    @Override
    public void performAction(boolean needCheckGPS, Runnable r) {
        if (needCheckGPS && !isGPSEnabled()) {
            if (r != null) {
                // A null r keeps any action already pending.
                action = r;
            }
            openGPSSettingScreen();
        } else {
            finish();
            if (r != null) {
                r.run();
            }
        }
    }/* end performAction() */

    /**
     * Finishes first, then the superclass runs action only if GPS is now enabled and clears it.
     */
    @Override
    protected void onGPSSettingBack() {
        finish();
        super.onGPSSettingBack();
    }/* end onGPSSettingBack() */

    /**
     * Shows this activity's own location dialog instead of going through DialogActivityHelper as
     * BaseActivity does.
     */
    @Override
    protected void openGPSSettingScreen() {

        showDialog(LOCATION_SERVICE_DIALOG);

    }/* end openGPSSettingScreen() */
}
