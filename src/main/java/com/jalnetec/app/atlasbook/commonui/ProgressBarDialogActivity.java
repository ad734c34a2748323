package com.jalnetec.app.atlasbook.commonui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Activity whose only content is a horizontal progress dialog showing the "content_text" extra; its
 * progress and text are updated through DialogActivityHelper. Cancel tells the listener and closes.
 */
public class ProgressBarDialogActivity extends BaseDialogActivity {

	private final int PROGRESS_BAR_DIALOG = 0;

	private ProgressDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogActivityHelper.setActivity(this);
		showDialog(PROGRESS_BAR_DIALOG);
	}

	protected Dialog onCreateDialog(int id) {
		if (id == PROGRESS_BAR_DIALOG) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(100);
			dialog.setMessage(getIntent().getStringExtra("content_text"));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					if (listener != null) {
						listener.onCancel();
					}
					finish();
				}
			});
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	public void setMessage(String message) {
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}

	public void setDialogProgress(int progress) {
		if (dialog != null) {
			dialog.setProgress(progress);
		}
	}
}
