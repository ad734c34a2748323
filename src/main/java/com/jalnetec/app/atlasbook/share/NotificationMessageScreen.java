/*
 * Shows a prompt when new place messages arrive, built from intent extras that carry the server
 * message total, the sender, and the message data. A total above 100 switches to a full-inbox
 * prompt with erase-now and erase-later buttons. Otherwise the screen resolves the sender through
 * the contacts provider, formats phone-like numbers, and shows a near-full hint from 90 upward.
 * Viewing clears the unread state and sync flag, cancels the SMS notification, and opens the
 * message screens if the app is running, or the startup screen if not. The activity registers for
 * stack changes and finishes itself when the stack check in onStackChange fails.
 */
package com.jalnetec.app.atlasbook.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;

import java.text.DecimalFormat;

/**
 * 
 * This class is for dislpay message-notify dialog when the Location Data box
 * is auto-update.
 * 
 */
public class NotificationMessageScreen extends BaseActivity implements BaseActivity.IStackChangeListener {

    // hint when total messages reach up to 90 ( if has,show hint in the message.
    private final int INBOX_HINT_COUNT = 90;

    /**
     * Parsed from a string extra into a double. It is cast to int when passed on, so 95.0 becomes
     * 95.
     */
    private double inboxCount;

    /**
     * Stays empty unless the intent names a package; an empty value makes startRecentApplication
     * and the API-7 delay in onResume do nothing.
     */
    private String recent_pkg_name = "";

    /**
     * @param savedInstanceState
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_msg);
        registerStackChange(this);
        if (getIntent().getStringExtra("notification_recent_pkgname") != null) {
            this.recent_pkg_name = getIntent().getStringExtra("notification_recent_pkgname");
        }
        // The total extra must be present and numeric. A missing extra throws a
        // NullPointerException at trim, and non-numeric text throws a NumberFormatException.
        inboxCount = Double.valueOf(getIntent().getStringExtra("notification_total_number").trim());
        Nimlog.v(this, "server count=" + inboxCount);

        // A total of 101 or more shows the full prompt. From 90 to 100 the normal screen adds the
        // hint; below 90 there is no hint.
        if (inboxCount > 100) // if inbox has been full, show the full dialog.
        {
            createFullDialog();
        } else {
            if (inboxCount >= INBOX_HINT_COUNT) {
                TextView hintText = (TextView) findViewById(R.id.msg_sms_hint);
                hintText.setVisibility(View.VISIBLE);
                // The "##" pattern prints no fraction digits, and val equals inboxCount. For
                // example, 92.0 prints as "92" and 100.0 as "100".
                DecimalFormat df = new DecimalFormat("##");
                double val = 100 * inboxCount / 100;
                hintText.setText(Utilities.formatString(this, R.string.IDS_INBOX_IS_FULL,
                        new Object[] { df.format(val) }));
            }

            // Returns the contact name when one matches; otherwise it returns the extra unchanged.
            String temp = getContactNameByNumberOrMail(getIntent().getStringExtra("notification_text"));
            // String.matches needs a whole-string match, so this is true only when the text is
            // exactly "-".
            if (temp != null && temp.matches("-")) {// if it's a website only, the
                // order text should be website
                ((TextView) findViewById(R.id.alertTitle)).setText(R.string.IDS_WEBSITE);
            } else {
                ((TextView) findViewById(R.id.alertTitle)).setText(R.string.IDS_PRODNAME);
            }

            TextView headerText = (TextView) findViewById(R.id.msg_header_title);
            if (headerText != null) {
                headerText.setText(R.string.IDS_NEW_MESSAGE);
            }

            TextView tv = (TextView) findViewById(R.id.message_text);

            // to make the phone change like, 5550001234 => 555-000-1234
            if (temp != null && temp.matches("[0-9]{9,11}")) {
                // Splits into first three, next three, then the rest. For example, "123456789"
                // becomes "123-456-789", and "12345678901" becomes "123-456-78901".
                temp = temp.substring(0, 3) + "-" + temp.substring(3, 6) + "-" + temp.substring(6);
            }

            tv.setText(temp);
            TextView dataTv = (TextView) findViewById(R.id.msg_sms_data);
            dataTv.setText(getIntent().getStringExtra("notification_data"));

            Button yesBtn = (Button) findViewById(R.id.yes_btn);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickViewNow();
                }
            });

            Button noBtn = (Button) findViewById(R.id.no_btn);
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining returns to the app that was recent before this screen, then closes
                    // it.
                    startRecentApplication();
                    finish();
                }
            });
        }
    }

    private void startRecentApplication() {
        // Does nothing when there is no package name or the package has no launch intent. A failed
        // start is only logged.
        if (recent_pkg_name.length() > 0) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(recent_pkg_name);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                try {
                    getApplicationContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Nimlog.e(this, e.getMessage());
                }
            }
        }
    }

    /**
     *
     * @see com.jalnetec.app.atlasbook.commonui.BaseActivity#needShutDown()
     */
    @Override
    protected void needShutDown() {
        // do nothing
    }

    /**
     *
     * @see android.app.Activity#onKeyDown(int,
     *      android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // when key back is down, reset the flag to enable new-message-status
            PreferenceEngine.getInstance(this).savePlaceMsgSyncState(true);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * if Location Data box is closed, should launch it.
     */
    private void runStartupScreenActivity() {
        // Reorder-to-front and single-top reuse an existing startup screen. The extras tell it the
        // launch came from this prompt and pass the total as an int.
        Intent intent = new Intent(this, StartupScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("sms_start_startupscreen", true);
        intent.putExtra("sms_count_startupscreen", (int) inboxCount);
        startActivity(intent);
    }

    private String getContactNameByNumberOrMail(String NumberOrMail) {
        String phoneSelection = Contacts.Phones.NUMBER_KEY + "=?";
        // The number is reversed and trimmed before it is matched against NUMBER_KEY. A null
        // argument throws here, outside the try.
        String[] phone = new String[] { new StringBuilder(NumberOrMail).reverse().toString().trim() };
        String[] mail = new String[] { NumberOrMail.toString().trim() };

        Cursor phoneCursor = getContentResolver().query(Contacts.Phones.CONTENT_URI, Utilities.PHONE_PROJECTION, phoneSelection,
                phone, Contacts.People.DEFAULT_SORT_ORDER);

        // Mail matches need the email kind and exact data equal to the trimmed text.
        String mailSelection = Contacts.ContactMethods.KIND + "=" + Contacts.KIND_EMAIL + " AND "
                + Contacts.ContactMethods.DATA + "=?";
        Cursor mailCursor = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI, Utilities.EMAIL_PROJECTION,
                mailSelection,
                mail,
                Contacts.People.DEFAULT_SORT_ORDER); // Use the default sort
        // order.

        MergeCursor cursor = new MergeCursor(new Cursor[] { phoneCursor, mailCursor });

        try {
            // Only column 0 of the first row is used. If there is no row, or the value is empty or
            // null, the original text is returned.
            if (cursor.moveToFirst() && cursor.getString(0).length() != 0) {
                return cursor.getString(0) == null ? NumberOrMail : cursor.getString(0);
            }
            return NumberOrMail;
        } catch (NullPointerException e) {
            return NumberOrMail;
        } finally {
            // The merged cursor is closed on every return path, including the NullPointerException
            // one.
            cursor.close();
        }
    }

    @SuppressWarnings("unused")
    private int calculate() {
        int localInbox = UiEngine.getInstance(this).getDBEngine().getPlaceMsgMgr().getTotalReceivePlaceMsg();
        int localRemove = 0;
        String[] placeMsgIds = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt())
                .getDeletePlaceMessageIds();
        if (placeMsgIds != null && placeMsgIds.length > 0) {
            localRemove = placeMsgIds.length;
        }
        return ((int) inboxCount) - localInbox - localRemove;
    }

    // if InboxCount exceed 100, it'll produce this dialog
    private void createFullDialog() {

        ((TextView) findViewById(R.id.alertTitle)).setText(R.string.IDS_PRODNAME);

        // The full prompt always shows "100" in the hint, whatever the actual total is.
        TextView hintText = (TextView) findViewById(R.id.msg_sms_hint);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(Utilities.formatString(this, R.string.IDS_INBOX_IS_FULL, new Object[] { "100" }));

        TextView tv = (TextView) findViewById(R.id.message_text);
        tv.setText(getString(R.string.IDS_YOUR_INBOX_IS_FULL) + " " + getString(R.string.IDS_ERASE_MESSAGES_FROM_INBOX_TO));

        Button yesBtn = (Button) findViewById(R.id.yes_btn);
        yesBtn.setText(R.string.IDS_ERASE_NOW);
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // if local box is empty ,directly into the inbox view.
                if (UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getTotalReceivePlaceMsg() == 0) {
                    clickViewNow();
                } else {
                    // If the local inbox holds messages, this clears the unread state and sync
                    // flag and cancels the notification. It then opens MsgBoxActivity on the inbox
                    // (type 0) when the app is running, or the startup screen otherwise. The empty
                    // case goes through clickViewNow instead.
                    PreferenceEngine.getInstance(NotificationMessageScreen.this).saveUnReadSmsContent(0, 0);
                    PreferenceEngine.getInstance(NotificationMessageScreen.this).savePlaceMsgSyncState(false);
                    UiUtilities.cancelSmsNotification(getApplicationContext());
                    if (UiUtilities.isAppRunning(NotificationMessageScreen.this)) {
                        Intent intent = new Intent();
                        intent.setClass(NotificationMessageScreen.this, MsgBoxActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("box_title", getString(R.string.IDS_INBOX));
                        intent.putExtra("type", 0);
                        UiEngine.getInstance().getAppContenxt().startActivity(intent);
                    } else {
                        runStartupScreenActivity();
                    }
                    finish();
                }
            }
        });

        Button noBtn = (Button) findViewById(R.id.no_btn);
        noBtn.setText(R.string.IDS_ERASE_LATER);
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Erase-later only closes this screen; unlike the normal No button, it does not
                // relaunch the recent app.
                finish();
            }
        });
    }

    @Override
    public Resources getResources() {
        // LanguageUtil.updateLocale runs on the base context before every resource lookup,
        // including each getString in this class.
        LanguageUtil.updateLocale(getBaseContext());
        return super.getResources();
    }

    private void clickViewNow() {
        // Resets unread counts, cancels the notification, and clears the sync flag before
        // navigating. The running-app path opens PlaceMsgShareActivity and asks it to sync new
        // messages.
        PreferenceEngine.getInstance(NotificationMessageScreen.this).saveUnReadSmsContent(0, 0);
        UiUtilities.cancelSmsNotification(getApplicationContext());
        PreferenceEngine.getInstance(NotificationMessageScreen.this).savePlaceMsgSyncState(false);
        if (UiUtilities.isAppRunning(NotificationMessageScreen.this)) {
            Intent intent = new Intent();
            intent.setClass(NotificationMessageScreen.this, PlaceMsgShareActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("sync_new_message", true);
            UiEngine.getInstance().getAppContenxt().startActivity(intent);
        } else {
            runStartupScreenActivity();
        }
        finish();
    }

    /*
     * @seeandroid.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Pairs with registerStackChange in onCreate, so the listener is not kept after
        // destruction.
        unregisterStackChange(this);
        super.onDestroy();
    }

    /*
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	int SDK_INT = android.os.Build.VERSION.SDK_INT;
        // Only on API level 7, with the app running and a recent package known, this blocks the
        // calling thread in wait for up to 7000 ms before resuming; a notify on this object ends
        // the wait early.
        if (SDK_INT == Build.VERSION_CODES.ECLAIR_MR1 && UiUtilities.isAppRunning(this) && recent_pkg_name.length() > 0) {// delay resuming on API level 7
            synchronized (this) {
                try {
                    wait(7000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onResume();
        // Reposts the SMS notification on every resume, using the same total string and an action
        // type that defaults to 0.
        UiUtilities.showSMSNotification(this, getIntent().getStringExtra("notification_total_number"), getIntent()
                .getIntExtra("notification_action_type", 0));
    }
    
    @Override
    public void onStackChange() {
        // Finishes unless actStack.bottomIndexOf for this class equals the stack's last index.
        if (actStack.bottomIndexOf(this.getClass()) != actStack.size() - 1) {
            finish();
        }
    }
}
