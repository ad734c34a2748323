/*
 * Coordinates a single app-wide dialog through static state. Each show method stores its listener
 * in a shared field and starts a dialog activity from the application context. The started
 * activity must then call setActivity, which closes any dialog registered earlier and hands the
 * new one the stored listener. dismissDialog finishes whatever is registered. The opening and
 * dismissedOpening flags cover a dismiss that arrives after a progress dialog was started but
 * before it registered.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Activity;
import android.content.Intent;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;

public class DialogActivityHelper {
    /**
     * Set by the latest show call and handed over in setActivity, so a second show before the
     * first dialog registers gives both the second caller's listener.
     */
    private static IDialogAction actionListener;
    /**
     * The registered dialog, or null when none is shown; isShowing reports exactly this.
     */
    private static BaseDialogActivity activity;
    /** A progress dialog was started and has not registered yet; and whether it was dismissed since. */
    private static boolean opening, dismissedOpening;

    public interface IDialogAction {
        public void onYesClick();
        public void onNoClick();
        public void onCancel();
    }

    public static boolean isShowing () {
        return activity != null;
    }

    public static void showProgressDialog(String content, IDialogAction listener) {
        actionListener = listener;
        opening = true;
        dismissedOpening = false;
        Intent i = new Intent(UiEngine.getInstance().getAppContenxt(), ProgressDialogActivity.class);
        // setFlags replaces any flags, and NEW_TASK is added only when the context is not an
        // Activity, because Android requires it when starting from a non-Activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!(UiEngine.getInstance().getAppContenxt() instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("content_text", content);
        UiEngine.getInstance().getAppContenxt().startActivity(i);
    }

    public static void showErrorDialog (int contentId, IDialogAction listener) {
        actionListener = listener;
        // A zero resource id falls back to the generic could-not-process message.
        if (contentId == 0) {
            contentId = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
        }
        Intent errIntent = new Intent(UiEngine.getInstance().getAppContenxt(), ErrorDialogActivity.class);
        errIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!(UiEngine.getInstance().getAppContenxt() instanceof Activity)) {
            errIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        errIntent.putExtra("content_resid", contentId);
        UiEngine.getInstance().getAppContenxt().startActivity(errIntent);
    }

    public static void showAlertDialog (int contentId) {
        // Clearing the listener means setActivity hands null to the error dialog.
        actionListener = null;
        Intent errIntent = new Intent(UiEngine.getInstance().getAppContenxt(), ErrorDialogActivity.class);
        errIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!(UiEngine.getInstance().getAppContenxt() instanceof Activity)) {
            errIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        errIntent.putExtra("content_resid", contentId);
        UiEngine.getInstance().getAppContenxt().startActivity(errIntent);
    }

    public static void showProgressBarDialog(String content, IDialogAction listener) {
        actionListener = listener;
        Intent i = new Intent(UiEngine.getInstance().getAppContenxt(), ProgressBarDialogActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!(UiEngine.getInstance().getAppContenxt() instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("content_text", content);
        // The new activity has not registered yet, so only a dialog registered earlier receives
        // this text; the new one reads it from the content_text extra.
        setMessage(content);
        UiEngine.getInstance().getAppContenxt().startActivity(i);

    }

    public static void showAlertDialog (String content, int yesBtn, int noBtn, IDialogAction listener) {
        actionListener = listener;
        Intent alertIntent = new Intent(UiEngine.getInstance().getAppContenxt(), AlertDialogActivity.class);
        alertIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (!(UiEngine.getInstance().getAppContenxt() instanceof Activity)) {
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        alertIntent.putExtra("message", content);
        alertIntent.putExtra("btn1", yesBtn);
        alertIntent.putExtra("btn2", noBtn);
        UiEngine.getInstance().getAppContenxt().startActivity(alertIntent);
    }

    public static void showLocationDialog(IDialogAction listener) {
        actionListener = listener;
        Intent alertIntent = new Intent(UiEngine.getInstance().getAppContenxt(), AlertDialogActivity.class);
        alertIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // NEW_TASK is added regardless of the context type here.
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alertIntent.putExtra("location_service", true);
        UiEngine.getInstance().getAppContenxt().startActivity(alertIntent);
    }

    /**
     * Synchronized with setActivity so a dismiss and a registration cannot interleave.
     */
    public static synchronized void dismissDialog() {
        // Example: showProgressDialog sets opening; a dismiss now sets dismissedOpening; when the
        // progress activity registers, it is finished at once and not tracked.
        dismissedOpening = opening;
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    public static void setMessage(String string) {
        if (activity != null) {
            activity.setMessage(string);
        }
    }

    public static void setProgress(int progress) {
        activity.setDialogProgress(progress);
    }

    /**
     * Registering first dismisses the previous dialog, so at most one is tracked and it always
     * carries the current listener.
     */
    public static synchronized void setActivity(BaseDialogActivity act) {
        // A progress dialog dismissed while it was still opening closes as it registers.
        if (opening && act instanceof ProgressDialogActivity) {
            opening = false;
            if (dismissedOpening) {
                act.finish();
                return;
            }
        }
        dismissDialog();
        activity = act;
        activity.setListener(actionListener);
    }
}
