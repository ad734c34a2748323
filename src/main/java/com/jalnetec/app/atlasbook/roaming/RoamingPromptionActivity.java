/*
 * Shows a roaming notice in an alert dialog as soon as the activity is created, and the back key
 * cannot dismiss it. Pressing OK closes the activity. When the launching intent marks an
 * app-to-app start, OK also passes the intent's "context" extra, split on '&', to the app
 * invocation controller.
 */
package com.jalnetec.app.atlasbook.roaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.util.StringUtil;

public class RoamingPromptionActivity extends Activity{
    private boolean isFromApp2App = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can be shown before the flag below is read, because the flag is only used in
        // the OK handler, which runs after onCreate returns.
        showDialog(0);
        isFromApp2App = getIntent().getBooleanExtra(
                "app2app_start_startupscreen", false);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.IDS_IN_ROAMING_AREA_ROAMING_SETTINGS)
        .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RoamingPromptionActivity.this.finish();
                // Only app-to-app launches forward a command. Any other launch just closes, and so
                // does a missing "context" extra.
                if (isFromApp2App == true) {
                    String appcommand = RoamingPromptionActivity.this.getIntent().getExtras()
                            .getString("context");
                    if (appcommand != null) {
                        UiEngine.getInstance(getApplicationContext())
                                .getAppInvocationController().handleAppCommands(
                                        StringUtil.split(appcommand, '&', true));
                    }
                }
            }
        })
        .setCancelable(false);
        return builder.create();
    }
    
    @Override
    public Resources getResources() {
        // The locale is applied to the base context before every resource lookup, so the dialog
        // text follows the app's language setting.
        LanguageUtil.updateLocale(this.getBaseContext());
        return super.getResources();
    }      
}
