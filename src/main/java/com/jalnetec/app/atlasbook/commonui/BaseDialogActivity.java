package com.jalnetec.app.atlasbook.commonui;

/**
 * An activity whose only content is a dialog. DialogActivityHelper hands it the listener that the
 * showing call gave, and updates its message and progress.
 */
public class BaseDialogActivity extends BaseActivity {

	protected DialogActivityHelper.IDialogAction listener;

	public void setListener(DialogActivityHelper.IDialogAction listener) {
		this.listener = listener;
	}

	/**
	 * Shows a new message; dialogs with a changing text override it.
	 */
	public void setMessage(String message) {
	}

	/**
	 * Shows the progress in percent; dialogs with a progress bar override it.
	 */
	public void setDialogProgress(int progress) {
	}
}
