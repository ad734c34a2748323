/*
 * Activity that only shows an indeterminate ProgressDialog whose message comes from the
 * "content_text" intent extra. Cancelling the dialog notifies the listener, if one is set, and
 * finishes the activity, and leaving the screen also finishes it, so it never stays in the back
 * stack.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.core.UiEngine;

public class ProgressDialogActivity extends BaseDialogActivity
{
    
    private final int PROGRESS_DIALOG = 0;
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this activity with DialogActivityHelper before the dialog is shown.
        DialogActivityHelper.setActivity(this);
        UiEngine.getInstance(this);
        // not when it was dismissed before it opened
        if (!isFinishing())
            showDialog(PROGRESS_DIALOG);
        
    }
    
    protected void onStop()
    {
        super.onStop();
        if (!this.isFinishing())// 如果不是正在finishing,需要调用finish
        {
            finish();
        }
    }
    
    /**
     * showDialog calls this once for PROGRESS_DIALOG; other ids go to the base class.
     */
    protected Dialog onCreateDialog(int id)
    {
        if (id == PROGRESS_DIALOG)
        {
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(this.getIntent().getStringExtra("content_text"));
            // Indeterminate, so it shows only a spinner with no progress value.
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                public void onCancel(DialogInterface dialog)
                {
                    if (listener != null)
                    {
                        listener.onCancel();
                    }
                    finish();
                }
            });
            return pd;
        }
        return super.onCreateDialog(id);
    }
   
}
