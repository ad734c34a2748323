/*
 * Builds the advanced settings screen from the advanced preference XML and wires its entries,
 * options menu and dialogs to engine commands. Clicking the account entry or the update check
 * sends a command to UiEngine and gets status callbacks that show or remove progress, error and
 * result dialogs, always through runOnUiThread. The update check copies the first returned message
 * into the url and str fields before posting showDialog(START_OTA_RESULT), and onCreateDialog
 * reads those fields when it builds that dialog. Each dialog is keyed by an int id that
 * onCreateDialog maps to a builder; removeDialog drops the cached dialog so the next showDialog
 * builds it again.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageRequest;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;

public class AdvancedPreferenceScreen extends PreferenceActivity {

    /**
     * Ids 10 to 17 here, plus the exit id used in onMenuItemSelected, select a case in
     * onCreateDialog, so they must all stay distinct.
     */
    public static final int START_EULA_RESULT = 11;

    public static final int DIALOG_ERROR = 12;

    public static final int DIALOG_MASTER_CLEAR = 13;
    
    public static final int START_OTA_NO_RESULT = 14;
    
    public static final int START_OTA_RESULT = 15;
    
    public static final int PROGRESS_CHECK_FOR_UPDATE = 16;
    
    public static final int PROGRESS_AUTH_REQUEST = 17;
    
    public static final int PROGRESS_CONNECT_WAIT = 10;

    /**
     * Looked up in onCreate by the title string of the account entry; onCreate ends in a
     * NullPointerException if the XML has no match.
     */
    private Preference myAccountPreference;

    /**
     * Link opened by the accept button of START_OTA_RESULT; when it is null, accept only closes
     * the dialog.
     */
    private String url;

    /**
     * Title, HTML body and button labels of START_OTA_RESULT, written by the update callback
     * before it posts showDialog, so they are in place when onCreateDialog builds the dialog.
     */
    private String strTitle;

    private String strMessage;

    private String strAccept;

    private String strDecline;
    
    /**
     * Kept after lookup so onResume can put the entry back on the screen after removing it; a
     * removed entry could no longer be found through the screen.
     */
    private Preference customCatPreference;
    
    private Preference eulaButton;
    
    /**
     * Found by the privacy_type key; showPrivacySummary checks it for null, so the screen still
     * works without that entry.
     */
    private ChildPreference privacyPref;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.IDS_ADVANCED);
        super.onCreate(savedInstanceState);
        // Puts this instance in a static field of PrivacySettingActivity, giving that class a
        // reference to the running screen, for example to call showPrivacySummary.
        PrivacySettingActivity.store_AdvancedPreferenceScreen_activity = this;
        addPreferencesFromResource(R.xml.advanced);
        // Cast to ChildPreference, so the privacy_type entry in the XML must be of that type or
        // the cast throws.
        privacyPref = (ChildPreference) findPreference(getText(R.string.privacy_type));
        myAccountPreference = findPreference(getResources().getString(R.string.IDS_MY_ACCOUNT));
        Intent i = new Intent();
        
        if("6".equals("5")){		
        	i.setClass(AdvancedPreferenceScreen.this, MyAccountActivity.class);
        } else{
        	i.setClass(AdvancedPreferenceScreen.this, MyAccountActivityForGBB.class);
        }
        final Intent myAccountIntent = i;
        // Returning false lets the framework go on with its default click handling after the
        // command has been sent.
        myAccountPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	if("6".equals("6")) {
                // Clear purchase message timestamp
                	ClientStoredInfo.setPurchaseMessageTimestamp(0);
	                // Command 70004 reports progress through status codes: 4 shows the validating
	                // dialog, 1 removes it and opens the account intent, and 3 or 5 swap it for
	                // the error dialog.
	                UiEngine.getInstance().handleUiCmd(70004, null,
	                        new UiEngine.UiCallBack() {
	    
	                            // The callback may arrive on any thread, so every dialog or
	                            // activity call inside is posted through runOnUiThread.
	                            public void onStatusChanged(int cmd, int status, Object[] result) {
	                                switch (status) {
	                                    // removeDialog comes before startActivity so the progress
	                                    // dialog is gone and not cached when the user returns to
	                                    // this screen.
	                                    case 1:
	                                        runOnUiThread(new Runnable() {
	                                            public void run() {
	                                                removeDialog(PROGRESS_AUTH_REQUEST);
	                                                AdvancedPreferenceScreen.this.startActivity(myAccountIntent);
	                                            }
	                                        });
	                                        break;
	                                    // Shows the progress dialog; cancelling it sends command
	                                    // 70006, as set up in onCreateDialog.
	                                    case 4:
	                                        runOnUiThread(new Runnable() {
	                                            public void run() {
	                                                showDialog(PROGRESS_AUTH_REQUEST);
	                                            }
	                                        });
	                                        break;
	                                    // Both 3 and 5 lead to the error dialog, whose button
	                                    // finishes this activity.
	                                    case 3:
	                                    case 5:
	                                        runOnUiThread(new Runnable() {
	                                            public void run() {
	                                                removeDialog(PROGRESS_AUTH_REQUEST);
	                                                showDialog(DIALOG_ERROR);
	                                            }
	                                        });
	    
	                                        break;
	                                    // Statuses 0, 2 and 6 are accepted but change nothing on
	                                    // screen; any other value is only logged.
	                                    case 0:
	                                    case 2:
	                                    case 6:
	                                        // No feed back for now
	                                        break;
	                                    default:
	                                        Nimlog.e(this, "Undefined switch case.");
	                                        break;
	                                }
	                            }
	                        });
            	}
            	else if("6".equals("5")) {
            		myAccountPreference.setIntent(myAccountIntent);
            	}
                return false;
            }
        });
        // Must run after addPreferencesFromResource, because it looks up the EULA and update
        // entries that the XML creates.
        setupAdvanced();
        // Found only after all listeners are set; onResume depends on this field being non-null.
        customCatPreference =  findPreference(getResources().getString(R.string.IDS_CUSTOM_CATEGORY));
    }

    private void setupAdvanced() {
        // Looked up by the key button_eula; a missing key would leave null and throw on the next
        // line.
        eulaButton = (Preference) findPreference("button_eula");
        eulaButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Passes this activity as the only argument of command 4022 and gives no callback,
                // so this screen gets no status for it.
                UiEngine.getInstance().handleUiCmd(4022,
                        new Object[] {
                            AdvancedPreferenceScreen.this
                        }, null);
                return false;
            }
        });

        Preference checkUpdateBtn = (Preference) findPreference("check_update");
        checkUpdateBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                startOTArequest();
                // Returns true, unlike the other entries, marking the click as handled once the
                // update request is sent.
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
    	// Shows the custom category entry only when the client holds at least one custom POI
    	// category name. With zero names it is removed, and removing an entry already off the
    	// screen changes nothing.
    	if(PreferenceEngine.getInstance(getApplicationContext()).getCustomPOICateNamesExistInClient().length == 0) {
    		getPreferenceScreen().removePreference(customCatPreference);
    	}else {
    		// The lookup stops the entry from being added twice when onResume runs again while it
    		// is already shown.
    		if(getPreferenceScreen().findPreference(getResources().getString(R.string.IDS_CUSTOM_CATEGORY))==null)
    			getPreferenceScreen().addPreference(customCatPreference);
    	}
        super.onResume();
        // Refreshed on each resume so the summary shows a mode changed on another screen.
        showPrivacySummary();
    }

    // Setting privacy summary to maintain label along with
    // privacy summary
    public void showPrivacySummary() {
        // Maps the stored mode text, compared without case, to a localized label; "allow" gives
        // the IDS_ALLOW text, and a value other than Ask, Allow or Deny leaves the summary empty.
        if (privacyPref != null) {
            String modeString = PreferenceEngine.getInstance(this).getPrivacyPreference2();
            String summaryString = "";
            if (modeString.equalsIgnoreCase("Ask")) {
                summaryString = getString(R.string.IDS_ASK);
            } else if (modeString.equalsIgnoreCase("Allow")) {
                summaryString = getString(R.string.IDS_ALLOW);
            } else if (modeString.equalsIgnoreCase("Deny")) {
                summaryString = getString(R.string.IDS_DENY);
            }
            privacyPref.setSummary(summaryString);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates preference_menu; onPrepareOptionsMenu then sets the state of its items each
        // time the menu opens.
        MenuInflater menuInflator = getMenuInflater();
        menuInflator.inflate(R.menu.preference_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Master clear is turned off while isRoaming holds, and turned back on once it no longer
        // does.
        if (isRoaming()) {
            menu.findItem(R.id.master_clear).setEnabled(false);
        } else {
            menu.findItem(R.id.master_clear).setEnabled(true);
        }
        // The home item is hidden when the main menu theme is "map"; this method never sets it
        // visible again.
        if (PreferenceEngine.getInstance(this).getMainMenuTheme().equals(
                "map")) {
            menu.findItem(R.id.menu_home).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                MenuHelper.backToHomeByFlag(this);
                break;
            case R.id.menu_exit:
                // This id selects the exit confirmation dialog from UiUtilities in onCreateDialog.
                showDialog(3927450);
                break;
            case R.id.master_clear:
                // Roaming is checked again at selection time, because it can change after the menu
                // was prepared; when it holds, the error helper is called and no clear dialog is
                // shown.
                if (isRoaming()) {
                    DialogActivityHelper.showErrorDialog(0, null);
                } else {
                    showDialog(DIALOG_MASTER_CLEAR);
                }
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * True only when the device monitor reports roaming and the stored roaming setting equals "0";
     * any other setting gives false even while roaming.
     */
    private boolean isRoaming() {
        return UiEngine.getInstance(this).getDeviceMonitorEngine().isRoamingState()
                && PreferenceEngine.getInstance(this).getRoamingSetting().equals(
                        "0");
    }

    /**
     * Body text and title of the START_EULA_RESULT dialog, set from outside before it is shown;
     * its OK button only dismisses, so the cached dialog keeps the text it was first built with.
     */
    public String dialogMessage;

    public CharSequence dialogTitle;

    /**
     * Called by the framework the first time an id is shown, or again after removeDialog; ids with
     * no case go to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case START_EULA_RESULT: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(dialogTitle);
                // The message is parsed as HTML, so markup such as <br> in dialogMessage shows as
                // formatting.
                builder.setMessage(Html.fromHtml(dialogMessage))
                        .setCancelable(false)
                        .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                return builder.create();
            }
            // Confirms the master clear; No does nothing, and Yes wipes local data and sends
            // control to the main view.
            case DIALOG_MASTER_CLEAR:

                return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.IDS_WARNING)).setMessage(
                                getString(R.string.IDS_THIS_WILL_DELETE_ALL_PRODNAME)).setPositiveButton(
                                R.string.IDS_YES, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // File set and app data are cleared first, then default
                                        // preferences are restored, so the restored values are not
                                        // wiped by the clear.
                                        Utilities.clearFileset();
                                        
                                        Utilities.clearAppData(AdvancedPreferenceScreen.this);

                                        Utilities.restoreAppPreference(AdvancedPreferenceScreen.this);

                                        // CLEAR_TOP brings an existing MainViewActivity to the top
                                        // and finishes the activities above it, this one included.
                                        Intent i = new Intent(AdvancedPreferenceScreen.this,
                                                MainViewActivity.class);
                                        i
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // Both extras are set to true for MainViewActivity to read
                                        // on arrival.
                                        i.putExtra("SHUTDOWN_APP", new Boolean(true));
                                        i.putExtra("SHUTDOWN_APP_FROM_MASTERCLEAR", new Boolean(
                                                true));
                                        startActivity(i);
                                    }
                                }).setNegativeButton(R.string.IDS_NO,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).create();
            // Shared by the account and update flows for statuses 3 and 5; its button finishes
            // this activity, not just the dialog.
            case DIALOG_ERROR:
                ErrorDialog err = new ErrorDialog(this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AdvancedPreferenceScreen.this.finish();
                    }
                }, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
                return err;
            // Shown when the update reply has no message of type 3.
            case START_OTA_NO_RESULT: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.IDS_THIS_VERSION_OF_PRODNAME_IS_UP))
                        .setCancelable(false)
                        .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                return builder.create();
            }
            // Built from the str fields and url at creation time; both buttons call removeDialog
            // so the next check builds a new dialog from fresh values.
            case START_OTA_RESULT:
                return new AlertDialog.Builder(this).setTitle(strTitle).setIcon(0)
                        .setPositiveButton(strAccept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(START_OTA_RESULT);
                                // With a url, the link is opened through ACTION_VIEW and this
                                // screen is finished.
                                if (url != null) {
                                    Uri uri = Uri.parse(url);
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                    finish();
                                }
                            }
                        }).setNegativeButton(strDecline, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(START_OTA_RESULT);
                            }
                        }).setView(getLinkTextView()).create();
            // Cancelling this wait dialog sends command 4021 with no arguments or callback.
            case PROGRESS_CONNECT_WAIT: {
                ProgressDialog wait_progress = new ProgressDialog(this);
                wait_progress
                        .setMessage(getString(R.string.IDS_GETTING_LICENSE)
                                + getString(R.string.IDS_ELLIPSIS));
                wait_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        UiEngine.getInstance().handleUiCmd(4021, null,
                                null);

                    }
                });
                return wait_progress;
            }
            // Shown on status 4 of the update request; cancelling it shows a toast and sends
            // command 4021.
            case PROGRESS_CHECK_FOR_UPDATE: {
                ProgressDialog wait_progress = new ProgressDialog(this);
                wait_progress
                        .setMessage(getString(R.string.IDS_CHECK_FOR_UPDATES)
                                + getString(R.string.IDS_ELLIPSIS));
                wait_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        Utilities.showToast(AdvancedPreferenceScreen.this,
                                getString(R.string.IDS_REQUEST_CANCELED));
                        UiEngine.getInstance().handleUiCmd(4021, null,
                                null);

                    }
                });
                return wait_progress;
            }
            // Shown on status 4 of the account command; cancelling it shows a toast and sends
            // command 70006.
            case PROGRESS_AUTH_REQUEST: {
                android.app.ProgressDialog wait_progress = new android.app.ProgressDialog(this);
                wait_progress.setMessage(getString(R.string.IDS_VALIDATING_SUBSCRIPTION) + getString(R.string.IDS_ELLIPSIS));
                wait_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
        
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        Utilities.showToast(AdvancedPreferenceScreen.this,
                                getString(R.string.IDS_REQUEST_CANCELED));
                        UiEngine.getInstance().handleUiCmd(70006, null,
                                null);
        
                    }
                });
                return wait_progress;
            }
            case 3927450:
                return UiUtilities.getExitConfirmDialog(this);
        }
        // Ids with no case fall to the superclass.
        return super.onCreateDialog(id);
    }

    /**
     * After a configuration change the locale info is applied again, so strings built later use
     * the current language.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    /**
     * Sends command 5003 with a ServerMessageRequest whose timestamp is 0 and handles its
     * statuses: 4 shows progress, 6 carries the reply, 3 and 5 show the error dialog.
     */
    private void startOTArequest() {
        ServerMessageRequest request = new ServerMessageRequest();
        request.setTimeStampe(0);

        UiEngine.getInstance(this).handleUiCmd(5003,
                new Object[] {
                    request
                }, new UiEngine.UiCallBack() {
                    // Status callbacks may come from a worker thread, so each dialog call is
                    // posted with runOnUiThread.
                    public void onStatusChanged(int cmd, int status, Object[] result) {
                        switch (status) {
                            // The progress removal is only posted; parsing the reply goes on at
                            // once on the callback thread.
                            case 6:
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        removeDialog(PROGRESS_CHECK_FOR_UPDATE);
                                    }
                                });

                                // Index 1 of result must hold a ServerMessageReply for status 6,
                                // or the cast throws.
                                ServerMessageReply serverMsg = (ServerMessageReply) result[1];
                                int msgCount = serverMsg.getResult().size();

                                // Only the first message of type 3 is used; the break leaves the
                                // for loop once it has been handled.
                                if (serverMsg.getResult().hasMessageOfType(3)) {
                                    for (int i = 0; i < msgCount; i++) {
                                        if (serverMsg.getResult().getMessage(i).getType() == 3) {
                                            ServerMessage msg = serverMsg.getResult()
                                                    .getMessage(i);

                                            // Non-null text blocks are joined, each followed by
                                            // "<br>"; blocks "A", null and "B" give "A<br>B<br>".
                                            StringBuilder message = new StringBuilder("");

                                            for (int j = 0; j < msg.getFormattedTextBlock()
                                                    .getFormattedTextCount(); j++) {
                                                if (msg.getFormattedTextBlock()
                                                        .getFormattedText(j).getText() != null) {
                                                    message.append(msg
                                                            .getFormattedTextBlock()
                                                            .getFormattedText(j).getText());
                                                    message.append("<br>");
                                                }
                                            }
                                            // The fields are written before showDialog is posted,
                                            // so onCreateDialog sees this message and not an
                                            // earlier one.
                                            setUrl(msg.getUrl());
                                            setStrTitle(msg.getTitle());
                                            setStrMessage(message.toString(), msg
                                                    .getAcceptText(), msg.getDeclineText());
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    showDialog(START_OTA_RESULT);
                                                }
                                            });
                                            break;
                                        }
                                    }

                                } else {
                                    // No message of type 3 leads to the up-to-date dialog.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            showDialog(START_OTA_NO_RESULT);
                                        }
                                    });
                                }

                                break;
                            case 4:
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        showDialog(PROGRESS_CHECK_FOR_UPDATE);
                                    }
                                });
                                break;

                            // Both 3 and 5 swap the progress dialog for the error dialog.
                            case 3:
                            case 5:
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        removeDialog(PROGRESS_CHECK_FOR_UPDATE);
                                        showDialog(DIALOG_ERROR);
                                    }
                                });

                                break;
                            // Any other status, 0, 1 and 2 included, is only logged.
                            default:

                                Nimlog.e(this, "Not handled status " + status);
                                break;
                        }
                    }
                });
    }

    /**
     * Wraps strMessage, parsed as HTML, in a new TextView used as the custom view of
     * START_OTA_RESULT.
     */
    private TextView getLinkTextView() {
        TextView tv = new TextView(this);
        tv.setText(Html.fromHtml(strMessage));
        return tv;
    }

    /**
     * Called from the update callback thread before the result dialog is posted.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    /**
     * Sets body and both button labels in one call, so the three always come from the same
     * message.
     */
    public void setStrMessage(String strMessage, String strAccept, String strDecline) {
        this.strMessage = strMessage;
        this.strAccept = strAccept;
        this.strDecline = strDecline;
    }
}
