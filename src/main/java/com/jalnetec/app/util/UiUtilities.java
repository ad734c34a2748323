/*
 * Collects static Android helpers for dialogs, toasts, intents, unread-message notifications, a
 * ticker view, contact lookup and a bordered background drawable. All unread-message notifications
 * post under NOTIFICATION_ID, so each one replaces the last and cancelSmsNotification removes it.
 * makeSound posts under a separate id. The ticker methods share static fields holding the last
 * image and street: these decide whether a draw starts or updates the view, and clearTicker resets
 * them. Contact lookup checks the legacy contacts class by reflection, then reads either the
 * legacy provider or the newer contract through reflected constants.
 */
package com.jalnetec.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ITickerTapeService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ServiceManager;
import android.provider.Contacts;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.search.Contact;
import com.jalnetec.app.atlasbook.share.NotificationMessageScreen;
import com.jalnetec.app.util.log.Nimlog;
import com.alvedor.DROID.R;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;

public class UiUtilities {

    /**
     * Shared id for every unread-message notification, so posting again replaces the previous one
     * instead of stacking a second entry.
     */
    public static final int NOTIFICATION_ID = 999;

    public static void showDemoToast(Context ctx) {
        Toast.makeText(ctx,
               "This action is not currently supported.",
               Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays the shake animation on the view and then moves focus to it, so the user's attention
     * and the next key input both land on that field.
     */
    public static void shakeView(Context ctx, View v) {
        Animation shake = AnimationUtils.loadAnimation(ctx, R.anim.shake);
        v.startAnimation(shake);
        v.requestFocus();
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW for its scheme. If no activity
     * matches, startActivity throws ActivityNotFoundException.
     */
    public static void goToUrl(Context ctx, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        ctx.startActivity(intent);
    }

    public static void makeCall(Context ctx, String phoneNum) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel://"+phoneNum));
        ctx.startActivity(i);
    }

    /**
     * A button id of 0 leaves that button out. A null positive listener falls back to finishing
     * the activity, and a null negative listener falls back to dismissing the dialog. The dialog
     * is shown before this returns.
     */
    public static void showAlertDialog(final Activity act, int strId,
        int positiveButtonStrId, int negativeButtonStrId,
        OnClickListener positiveListener, OnClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(strId);

        if (positiveButtonStrId != 0) {
            OnClickListener tmpPostiveListener = positiveListener;

            if (tmpPostiveListener == null) {
                tmpPostiveListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        act.finish();
                    }
                };
            }
            builder.setPositiveButton(positiveButtonStrId, tmpPostiveListener);
        }

        if (negativeButtonStrId != 0) {
            OnClickListener tmpNegativeListener = negativeListener;

            if (tmpNegativeListener == null) {
                tmpNegativeListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                };
            }
            builder.setNegativeButton(negativeButtonStrId, tmpNegativeListener);
        }

        // getButton only returns buttons once the dialog has been created, so focusing the
        // negative button has to come after show.
        Dialog al = builder.create();
        al.show();

        Button b = ((AlertDialog)al).
            getButton(DialogInterface.BUTTON_NEGATIVE);
        // When negativeButtonStrId was 0 there is no negative button, getButton returns null, and
        // focus is left where the dialog put it.
        if (b != null) {
            b.requestFocus();
        }
    }

    /**
     * Same as the overload above, except the positive button always finishes the activity and the
     * negative button always dismisses the dialog.
     */
    public static void showAlertDialog(final Activity act, int strId,
        int positiveButtonStrId, int negativeButtonStrId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(strId);

        if (positiveButtonStrId != 0) {

            builder.setPositiveButton(positiveButtonStrId,
                    new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            act.finish();
                        }
                    });
        }

        if (negativeButtonStrId != 0) {

            builder.setNegativeButton(negativeButtonStrId,
                    new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

        Dialog al = builder.create();
        al.show();

        Button b = ((AlertDialog)al).
            getButton(DialogInterface.BUTTON_NEGATIVE);
        if (b != null) {
            b.requestFocus();
        }
    }

    /**
     * Rebuilds the unread-message notification from counts stored in PreferenceEngine, without the
     * caller passing them in. It reads its context from the UiEngine singleton, so that engine
     * must already hold an application context.
     */
    public static void showBootUpSmsNotification(){

        String title = null;
        Context context = UiEngine.getInstance().getAppContenxt();
        NotificationManager notificationManager =
            (NotificationManager)
            context.getSystemService
            (Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        title = context.getString(R.string.IDS_PRODNAME);
        notification.icon = R.drawable.atlasbook;
        notification.sound =
            RingtoneManager.
            getActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_NOTIFICATION);
        int count = PreferenceEngine.getInstance(context).getUnReadSmsCount();
        notification.tickerText = Utilities.formatString(context,
                    R.string.IDS_YOU_HAVE_UNREAD_MESSAGES, new Object[]{count});
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent();
        // Tapping the notification sends a broadcast with this action, carrying the stored unread
        // content under the extra "sms_count_startupscreen".
        intent.setAction("com.nim.navbuilder.internal.sms");
        intent.putExtra("sms_count_startupscreen",
        PreferenceEngine.getInstance(context).getUnReadSmsContent());
        // Uses request code 0 with FLAG_UPDATE_CURRENT. An existing pending intent that matches
        // this one keeps its identity, but its extras are replaced with the current content.
        PendingIntent contentIntent =
            PendingIntent.
            getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String text = Utilities.formatString(context,
                R.string.IDS_YOU_HAVE_UNREAD_MESSAGES,
                new Object[]{count});

        notification.setLatestEventInfo(context, title, text, contentIntent);

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Removes the notification posted under NOTIFICATION_ID by either notification method.
     */
    public static void cancelSmsNotification(Context context) {
        NotificationManager notificationManager =
        (NotificationManager) UiEngine.getInstance(
                context).getAppContenxt().
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Derives the unread count as the reported total minus the place messages already received
     * locally, minus the ids marked as deleted. For example, total 10 with 4 local messages and 3
     * deleted ids gives 3. A null or empty id array counts as 0 removed. The result can be zero or
     * negative.
     */
    private static int calculate(Context context, int count) {
        int localInbox = UiEngine.getInstance(context).
        getDBEngine().getPlaceMsgMgr().getTotalReceivePlaceMsg();
        String []ids =
        PreferenceEngine.getInstance(
                UiEngine.getInstance().
                getAppContenxt()).
                getDeletePlaceMessageIds();

        int localRemove=0;

        if (ids != null && ids.length > 0) {
            localRemove = ids.length;
        }

        return count - localInbox - localRemove;
    }

    /**
     * Posts a notification under id 998, separate from NOTIFICATION_ID, so playing the
     * notification sound never replaces the unread-message entry.
     */
    public static void makeSound(Context context) {
        Notification notification = new Notification();
        notification.sound = RingtoneManager.getActualDefaultRingtoneUri(
                context, RingtoneManager.TYPE_NOTIFICATION);
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService
            (Context.NOTIFICATION_SERVICE);

        notificationManager.
        notify(998,
                notification);
    }

    /**
     * Returns the package whose task is on top, but only when this app's process is not in the
     * foreground and that package is a different app. Otherwise it returns null. It also returns
     * null when this app's process is not in the running list at all.
     */
    private static String getRecentAppInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list =
            am.getRunningTasks(Integer.MAX_VALUE);
        List<RunningAppProcessInfo> proInfos =
            am.getRunningAppProcesses();
        boolean isABinBackground = false;

        // At first. judging whether ab in forground
        for (RunningAppProcessInfo appInfo : proInfos) {
            if (appInfo.processName.equalsIgnoreCase(context.getPackageName())) {
                // Only the first process whose name matches this package is examined; the loop
                // breaks after it whatever its importance.
                if (appInfo.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isABinBackground = true;
                    Nimlog.v("NIM-SMS","ab not in foreground");
                }
                break;
            }
        }

        // If ab is in background
        if (isABinBackground) {
            String pkgName = "";
            // Only index 0, the most recent task, is read before the loop breaks. An empty task
            // list leaves pkgName empty, and an empty name never equals this package, so the empty
            // string is returned.
            for ( int i=0; i<list.size(); ++i) {
                ActivityManager.RunningTaskInfo  aInfor = list.get(i);
                if (i == 0) {
                    pkgName = aInfor.baseActivity.getPackageName();
                }
                break;
            }

            if (!pkgName.equalsIgnoreCase(context.getPackageName())) {
                return pkgName;
            }
        }

        return null;

    }

    /**
     * Show sms notification message
     * @param tickerText string array First sms , second sms data,
     * third total sms number
     * @param actionType action type which is from. 0:the onIncomingSms
     */
    public static void showSMSNotification(String []tickerText, int actionType){
        Context context = UiEngine.getInstance().getAppContenxt();
        Intent in = new Intent(context.getApplicationContext(),
        		NotificationMessageScreen.class);

        String pkgName = getRecentAppInfo(context);
        if (pkgName != null) {
            in.putExtra("notification_recent_pkgname",
            		pkgName);
        }

        // The activity is started from the application context rather than an Activity, which
        // requires FLAG_ACTIVITY_NEW_TASK. EXCLUDE_FROM_RECENTS keeps the popup out of the
        // recent-apps list.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        in.putExtra("notification_text",
                tickerText[0]);
        in.putExtra("notification_data",
                tickerText[1]);
        in.putExtra("notification_total_number",
                tickerText[2]);
        in.putExtra("notification_action_type",
                actionType);

        context.getApplicationContext().startActivity(in);
        // Records that a place-message sync state is set once the popup has been launched.
        PreferenceEngine.getInstance(context).
        savePlaceMsgSyncState(true);
    }

    /**
     * total_number must be a decimal integer, optionally padded with spaces. Any other text makes
     * Integer.valueOf throw NumberFormatException. The unread count comes from calculate, and if
     * it is zero or negative the method returns without posting or saving anything.
     */
    public static void showSMSNotification(Context context,
            String total_number,int actionType) {
        String title = null;
        title = context.getString(R.string.IDS_PRODNAME);
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.atlasbook;
        notification.sound = RingtoneManager.getActualDefaultRingtoneUri(
                context, RingtoneManager.TYPE_NOTIFICATION);
        int count = calculate(context,Integer.valueOf(total_number.trim()));
        if (count > 0) {
            // Stores both the derived unread count and the raw total, so showBootUpSmsNotification
            // can later rebuild the same notification from preferences.
            PreferenceEngine.getInstance(context).
            saveUnReadSmsContent(count,Integer.valueOf(total_number.trim()));
        }
        else {
            return;
        }

        notification.tickerText = Utilities.formatString(context,
                R.string.IDS_YOU_HAVE_UNREAD_MESSAGES, new Object[]{count});
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent();
        // Only the new-message action type gives the broadcast an action and extra. Any other
        // actionType leaves the intent empty.
        switch(actionType) {
            case Constant.SmsIntents.sms_new_msg_action:
                intent.setAction("com.nim.navbuilder.internal.sms");
                intent.putExtra("sms_count_startupscreen",
                        Integer.valueOf(total_number.trim()).intValue());
            break;
        }
        // Shares request code 0 and FLAG_UPDATE_CURRENT with showBootUpSmsNotification, so
        // whichever posts last sets the extras of a matching pending intent.
        PendingIntent contentIntent =
            PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        String text = "";
        if (count > 0) {
            text = Utilities.
            formatString(context,
                    R.string.IDS_YOU_HAVE_UNREAD_MESSAGES,
                    new Object[]{count});
        }

        notification.setLatestEventInfo(context, title, text, contentIntent);

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Scans at most the 20 most recent tasks. The first task whose base package is
     * "com.alvedor.DROID" decides the result: true only when its base activity's class name
     * contains "MainViewActivity". With no such task the result is false.
     */
    public static boolean isAppRunning(Context context) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) UiEngine.getInstance(context).
        getAppContenxt().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> taskInfo =
        am.getRunningTasks(20);
        for (RunningTaskInfo running : taskInfo) {
            if ((running.baseActivity.getPackageName()).
            equalsIgnoreCase("com.alvedor.DROID")) {
                isRunning = running.baseActivity.getClassName().
                contains("MainViewActivity");
                break;
            }
        }
        return isRunning;
    }

    /**
     * The last image and street sent to the ticker service. While either is null, the next draw
     * starts the view; once both are set, later draws update it.
     */
    static Bitmap currTickerImage = null;
    static String currTickerText = null;
    String currsubText = null;
    /**
     * Ticker service binder, looked up once by the name "tickertape" and then reused.
     */
    private static ITickerTapeService sbs;

    /**
     * Clears the cached image and street, so the next DrawTicker call starts the ticker view again
     * instead of updating it.
     */
    public static void clearTicker(){
    	currTickerImage = null;
    	currTickerText = null;
	}

    /**
     * Redraws with only new sub text, reusing the image and street saved by the last start call.
     */
    public static void DrawTicker(String subText){
    	DrawTicker(currTickerImage, currTickerText, subText);
    }

    public static void DrawTicker(Bitmap routeImg, String street, String subText) {
    	if("DROID".equalsIgnoreCase("schi400")) {
	    	if(sbs==null) {
	    		sbs = ITickerTapeService.Stub.asInterface(ServiceManager.getService("tickertape"));
	    		if(sbs==null)
	    			Log.i("VZTicker", "**** ITickerTapeService interface not found or connected****");
	    		else
	    			Log.i("VZTicker", "**** ITickerTapeService interface found and connected successfully****");
	    	}
        try {
            Log.d("VZTicker", "**** ITickerTapeService startVZNavView*****");
            Log.d("VZTicker", "routeIMg = " + routeImg + "street = " + street + "subText = " + subText);
            // The bitmap is sent to the service as PNG bytes at quality 100. Any exception from
            // compressing or from the service call is logged and swallowed, so a failed draw
            // leaves the cached fields unchanged.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            routeImg.compress(Bitmap.CompressFormat.PNG, 100, baos);
            Log.e("VZTicker", "sbs = " + sbs);
            if(currTickerImage == null || currTickerText == null) {
	            // The cache is only filled on the start path. Update calls never change the saved
	            // image or street, so DrawTicker(subText) keeps using the ones from the first
	            // draw.
	            sbs.startVZNavView(street, subText, baos.toByteArray(), Color.BLACK, 1, 1);
	            currTickerImage = routeImg;
	            currTickerText = street;
            }
            else {
                Log.d("VZTicker", "**** ITickerTapeService updateVZNavView***** subText = " + subText);
                sbs.updateVZNavView(street, subText, baos.toByteArray(), Color.BLACK, 1, 1);
            }
        }
        catch(Exception e) {
            Log.d("VZTicker", "Exception in DrawTicker " + e.toString());
        }
    	}
    }

    /**
     * Returns the created dialog without showing it, so the caller decides when to show it. Yes
     * exits through MenuHelper; No cancels the dialog.
     */
    public static AlertDialog getExitConfirmDialog(Activity activity) {
        AlertDialog.Builder dialog;
        final Activity act = activity;

        dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(activity.getString(R.string.IDS_EXIT_PRODNAME))
        .setPositiveButton(R.string.IDS_YES, new DialogInterface
                .OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MenuHelper.exitApp(act);
                    }
        })
        .setNegativeButton(R.string.IDS_NO, new DialogInterface
                .OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
        });
        return dialog.create();
    }

    /**
     * Returns three labels, each followed by the colon string, in the fixed order starting, genre,
     * sort.
     */
    public static String[] getMovieFilterStringArr(Context c) {
        String[] strRet = {c.getString(R.string.IDS_STARTING)
                            + c.getString(R.string.IDS_COLON),
                c.getString(R.string.IDS_GENRE)
                            + c.getString(R.string.IDS_COLON),
                c.getString(R.string.IDS_SORT)
                            + c.getString(R.string.IDS_COLON)};
        return strRet;
    }

    /**
     * Chooses the lookup path by reflection. If android.provider.Contacts loads and carries no
     * Deprecated annotation, the legacy provider is read. If it is annotated or cannot be found,
     * the ContactsContract path is used. Deprecated has runtime retention, so getAnnotations can
     * see it.
     */
    public static Contact getContactByPersion(Activity act,
            int contactId, int type) {
        boolean legacyFlag = true;
        try {
            Class<?>  c = Class.forName("android.provider.Contacts");
            for (Annotation an : c.getAnnotations()) {
               Class<? extends Annotation> antype = an.annotationType();
               if (antype.getCanonicalName().equals("java.lang.Deprecated")) {
                    legacyFlag = false;
                    break;
               }
            }

        } catch (ClassNotFoundException e) {
            legacyFlag = false;
        }

        Contact contact;

        if (legacyFlag) {
            contact = getLegacyContact(act, contactId, type);
        } else {
            contact = getContact(act,contactId,type);
        }
        return contact;
    }

    /**
     * Scans every contact row to find the one whose _ID equals contactId. For that row it sets the
     * name and address-type label, then adds each phone row found under that contact id with the
     * phone MIME type. ContactsContract classes and constants are reached only through reflection.
     */
    private static Contact  getContact(Activity act,int contactId, int type) {
        Contact contact = new Contact(act);
        contact.setPersonId(contactId);
        contact.setAddressTypeId(type);

        String strId = null;
        String strName = null;
        String strNumber = null;
        String strType = null;

        // Get contacts
        ContentResolver cr = act.getContentResolver();
        Cursor c1 = cr.query((Uri) getReflexiveContactInfo(
            "android.provider.ContactsContract$Contacts",
            "CONTENT_URI"),
                null, null, null, null);

        if (c1.getCount() > 0) {
            while (c1.moveToNext()) {
                strId = c1.getString(c1.getColumnIndex((String)
                        getReflexiveContactInfo(
                            "android.provider.ContactsContract$Contacts",
                            "_ID")));
                // Parsing each row's id as an int means an id that is not a number stops the scan
                // with NumberFormatException.
                int intId = Integer.parseInt(strId);
                // Compare ids,if equals get the name
                if (intId == contactId) {
                    strName = c1.getString(c1.getColumnIndex((String)
                        getReflexiveContactInfo(
                            "android.provider.ContactsContract$Contacts",
                            "DISPLAY_NAME")));
                    contact.setPersonName(strName);
                    contact.setAddressType(act.
                            getString(Utilities.getPostalTypeStringId(type)));
                    // Query contact phone numbers/details
                    String phoneWhere =
                        (String)getReflexiveContactInfo(
                            "android.provider.ContactsContract$Data",
                            "CONTACT_ID")
                        + " = ? AND "
                        + getReflexiveContactInfo(
                                "android.provider.ContactsContract$Data",
                                "MIMETYPE")
                        + " = ?";
                    String content = (String)getReflexiveContactInfo(
                        "android.provider.ContactsContract$CommonDataKinds$Phone",
                        "CONTENT_ITEM_TYPE");
                    String[] phoneWhereParams = new String[]
                        {strId, content};
                    Uri contentUri =
                        (Uri) getReflexiveContactInfo(
                            "android.provider.ContactsContract$Data",
                            "CONTENT_URI");
                    Cursor c2 = cr.query(contentUri, null, phoneWhere,
                            phoneWhereParams, null);

                    while (c2.moveToNext()) {
                        strNumber = c2.getString
                            (c2.getColumnIndex(
                              (String) getReflexiveContactInfo(
                                "android.provider.ContactsContract$CommonDataKinds$Phone",
                                "NUMBER")));
                        strType = c2.getString(c2.getColumnIndex(
                                (String) getReflexiveContactInfo(
                                "android.provider.ContactsContract$CommonDataKinds$Phone",
                "TYPE")));
                        // The phone TYPE column is read as a string and parsed to int before being
                        // stored with the number.
                        contact.addPhone(Integer.parseInt(strType),
                                strNumber);
                    }
                    c2.close();
                }
            }
        }
        c1.close();
        return contact;
    }

    /**
     * Reads the legacy provider in two queries. The first query filters contact methods by person,
     * postal kind and the given type; its first row supplies the name, and finding such a row also
     * sets the address-type label. The second query then adds every phone of that person, whether
     * or not the first query found a row.
     */
    private static Contact getLegacyContact(Activity activity,
            int contactId, int type) {
        String where;
        Cursor c1;
        Contact contact = new Contact(activity);
        contact.setPersonId(contactId);
        contact.setAddressTypeId(type);
        where = "person=?";
        c1 = activity.getContentResolver().query(Contacts.ContactMethods.CONTENT_URI,
                        null,
                        where + " AND kind=? AND type=?",
                        new String[] {
                                String.valueOf(contactId),
                                String.valueOf(Contacts.KIND_POSTAL),
                                String.valueOf(type) },
                        "name ASC");
                if (c1.moveToFirst()) {
                    contact.setAddressType(activity.getString(
            Utilities.getPostalTypeStringId(type)));
                    contact.setPersonName(c1.getString(c1
                            .getColumnIndex(Contacts.People.NAME)));
                }
                c1.close();
                Cursor c2 = activity.getContentResolver().query(
                        Contacts.Phones.CONTENT_URI,
                        Utilities.PHONE_PROJECTION,
                        where,
                        new String[] { String.valueOf(contactId) },
                        "name ASC");
                // A NullPointerException while reading phones is logged, and the contact is
                // returned with whatever phones were added before it. The cursor is closed in
                // every case.
                try {
                    if (c2.moveToFirst()) {
                        do {
                            int column = c2
                                    .getColumnIndex(Contacts.Phones.TYPE);
                            int type0 = c2.getInt(column);
                            column = c2.getColumnIndex(Contacts.Phones.NUMBER);
                            String number = c2.getString(column);
                            contact.addPhone(type0, number);
                        } while (c2.moveToNext());
                    }
                } catch (NullPointerException e) {
                    Nimlog.e("UiUtilities",
                            "get contact number null pointer",e);
                } finally{
                    c2.close();
                }
        return contact;
    }

    /**
     * Reads a public static field of the named class. Any failure, such as a missing class or
     * field, yields null instead of an exception, so callers receive null on platforms lacking the
     * class.
     */
    private static Object getReflexiveContactInfo(String path,String fieldName) {
        Object result = null;
        try {
            Class<?> clazz = Class.forName(path);
            Field field =  clazz.getField(fieldName);
            result = field.get(null);
        } catch (Exception  e) {
             e.toString();
        }
        return result;
    }

    /**
     * Builds a rectangle filled with the red color and outlined by a 2-pixel stroke in the
     * gps-error stroke color.
     */
    public static Drawable getGPSErroBackGround(Context context) {
        MyShapeDrawable background
                 = new MyShapeDrawable(new RectShape());
        background.getStrokePaint().setStrokeWidth(2);
        background.getPaint().setColor(context.getResources()
                .getColor(R.color.red));
        background.getStrokePaint().setColor(context.getResources().
      getColor(R.color.gps_error_stroke_color));
         return background;
    }

    /**
     * ShapeDrawable variant that draws a second, stroke-only paint over the normal fill.
     */
    private static class MyShapeDrawable extends ShapeDrawable {

        private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public MyShapeDrawable(Shape s) {
            super(s);
            // STROKE style makes this paint draw only the outline, so it does not cover the fill
            // drawn first.
            mStrokePaint.setStyle(Paint.Style.STROKE);
        }

        public Paint getStrokePaint() {
            return mStrokePaint;
        }

        /**
         * The fill is drawn before the stroke so the border stays visible on top; swapping the
         * order would let the fill cover the inner half of the stroke.
         */
        @Override
        protected void onDraw(Shape s, Canvas c, Paint p) {
            s.draw(c, p);
            s.draw(c,mStrokePaint);
        }

    }



}
