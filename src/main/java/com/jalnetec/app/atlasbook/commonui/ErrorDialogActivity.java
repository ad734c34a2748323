package com.jalnetec.app.atlasbook.commonui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalnetec.app.util.ErrorDialog;

/**
 * Activity whose only content is an error dialog showing the string whose id is the "content_resid"
 * extra. OK tells the listener and closes.
 */
public class ErrorDialogActivity extends BaseDialogActivity {

	private final int ERROR_DIALOG = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogActivityHelper.setActivity(this);
		showDialog(ERROR_DIALOG);
	}

	protected Dialog onCreateDialog(int id) {
		if (id == ERROR_DIALOG) {
			return new ErrorDialog(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onYesClick();
					}
					finish();
				}
			}, getIntent().getIntExtra("content_resid", 0));
		}
		return super.onCreateDialog(id);
	}
}
