package com.jalnetec.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alvedor.DROID.R;

/**
 * Error dialog.
 */
public class ErrorDialog extends AlertDialog
{

    /**
     * ErrorDialog Constructor.
     * @param context the java interface of global information about an Android's application environment
     * @param onClickListener listen to the user dialog actions
     * @param msg the message body of the dialog
     */
    public ErrorDialog(Context context, DialogInterface.OnClickListener onClickListener, String msg)
    {
        // The cancelable flag passed here is overridden by setCancelable(false) below.
        super(context, true, null);
        setIcon(R.drawable.notice);
        setMessage(msg);
        setButton(context.getString(R.string.IDS_OK), onClickListener);
        // Back cannot dismiss the dialog, so the OK button and its listener are the only way out.
        setCancelable(false);
    }

    /**
     * Alternate constructor. Takes a resID instead of a String.
     * @param context context
     * @param onClickListener onClickListener
     * @param stringRid resourceId for the string
     */
    public ErrorDialog(Context context, DialogInterface.OnClickListener onClickListener, int stringRid)
    {
        // The string is resolved right away, so an unknown ID throws Resources.NotFoundException
        // here.
        this(context, onClickListener, context.getString(stringRid));
    }
}
