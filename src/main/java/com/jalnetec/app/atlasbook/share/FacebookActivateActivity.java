/*
 * Lets the user activate Facebook sharing with a key: Submit checks that the trimmed key is not
 * empty and then calls activate, while Get key calls getKeyUrl. Both requests follow the same
 * pattern: status updates move to the UI thread, the start status shows a progress dialog and each
 * end status removes it. Failures go through showError, which sets errorInfo before the error
 * dialog is shown. onPrepareDialog copies errorInfo into the dialog because a created dialog is
 * reused. Back in a progress dialog sends the cancel command for the request that dialog belongs
 * to.
 */
package com.jalnetec.app.atlasbook.share;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.jalnetec.ab.profile.ProfileInformation;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.nb.data.Pair;

import java.util.Vector;

/**
 * Facebook activation: the user gets a verification key (Get key asks the server for the
 * activation page through 11008 and opens it) and enters it; Submit sends it with 11004 (a profile
 * request "fb:activation-code"). On success FacebookController has stored the activated state and
 * FacebookUpdateActivity opens with this screen's clean_wizard and msg_content extras.
 */
public class FacebookActivateActivity extends BaseActivity {

	/**
	 * Dialog ids; they must differ from the exit-dialog id 3927450.
	 */
	private final int DIALOG_ACTIVATE_PROGRESS = 0;

	private final int DIALOG_URL_PROGRESS = 1;

	private final int DIALOG_ERROR = 2;

	private EditText codeEdit;

	/**
	 * Set before every showSafeDialog(DIALOG_ERROR); onCreateDialog and onPrepareDialog read it.
	 */
	private String errorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_facebook_activate);
		codeEdit = (EditText) findViewById(R.id.facebook_activate_code);

		((Button) findViewById(R.id.facebook_activate_submit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = codeEdit.getText().toString().trim();
				// The key is trimmed first, so a key made only of spaces also shows the enter-key
				// error and sends nothing.
				if (code.length() == 0) {
					errorInfo = getString(R.string.IDS_ENTER_FACEBOOK_KEY);
					showSafeDialog(DIALOG_ERROR);
					return;
				}
				activate(code);
			}
		});
		((Button) findViewById(R.id.facebook_get_key)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getKeyUrl();
			}
		});
	}

	private void activate(String code) {
		UiEngine.getInstance(this).handleUiCmd(Constant.FacebookCmd.FACEBOOK_ACTIVATE, new Object[] { code },
				new UiEngine.UiCallBack() {
					public void onStatusChanged(int cmd, final int status, final Object[] result) {
						// The switch shows and removes dialogs and starts activities, so it runs
						// on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								switch (status) {
								case STATUS_START:
									showSafeDialog(DIALOG_ACTIVATE_PROGRESS);
									break;
								case STATUS_GET_RESULT:
									removeDialog(DIALOG_ACTIVATE_PROGRESS);
									Intent i = new Intent(FacebookActivateActivity.this,
											FacebookUpdateActivity.class);
									// When the extras are missing, clean_wizard is forwarded as
									// true and msg_content as null.
									i.putExtra("clean_wizard", getIntent().getBooleanExtra(
											"clean_wizard", true));
									i.putExtra("msg_content", getIntent().getStringExtra("msg_content"));
									startActivity(i);
									// Finishing means Back from the update screen does not return
									// to the activation form.
									finish();
									break;
								case STATUS_ERROR:
								case STATUS_TIME_OUT:
									removeDialog(DIALOG_ACTIVATE_PROGRESS);
									// The invalid-code text is only the fallback; an exception
									// reply in result[1] supplies its own text.
									showError(result, R.string.IDS_ERROR_INVALID_ACTIVATION_CODE);
									break;
								case STATUS_CANCELED:
								case STATUS_COMPLETE:
									removeDialog(DIALOG_ACTIVATE_PROGRESS);
									break;
								default:
									break;
								}
							}
						});
					}
				});
	}

	/**
	 * The reply's value "fb:activation-code-url" is the page where the user gets a key; it opens
	 * in the browser.
	 */
	private void getKeyUrl() {
		UiEngine.getInstance(this).handleUiCmd(Constant.FacebookCmd.FACEBOOK_GET_KEY, null, new UiEngine.UiCallBack() {
			public void onStatusChanged(int cmd, final int status, final Object[] result) {
				runOnUiThread(new Runnable() {
					public void run() {
						switch (status) {
						case STATUS_START:
							showSafeDialog(DIALOG_URL_PROGRESS);
							break;
						case STATUS_GET_RESULT:
							removeDialog(DIALOG_URL_PROGRESS);
							// result[1] holds the profile reply. Each pair keyed
							// fb:activation-code-url with a non-empty value opens a view intent,
							// so the page opens once per matching pair.
							Vector values = ((ProfileInformation) result[1]).getGetValues();
							for (int i = 0; i < values.size(); i++) {
								Pair p = (Pair) values.elementAt(i);
								if ("fb:activation-code-url".equals(p.getKey()) && p.getValue() != null
										&& p.getValue().length() > 0) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p.getValue())));
								}
							}
							break;
						case STATUS_ERROR:
						case STATUS_TIME_OUT:
							removeDialog(DIALOG_URL_PROGRESS);
							showError(result, R.string.IDS_ERROR_CONNECTING_TO_FACEBOOK);
							break;
						case STATUS_CANCELED:
						case STATUS_COMPLETE:
							removeDialog(DIALOG_URL_PROGRESS);
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}

	private void showError(Object[] result, int defaultText) {
		errorInfo = getString(defaultText);
		// The exception reply replaces the default text when result has a second element of that
		// type.
		if (result != null && result.length > 1 && result[1] instanceof NimExceptionReply) {
			errorInfo = ErrorController.getNBExceptionErrStringId(((NimExceptionReply) result[1])
					.getException());
		}
		showSafeDialog(DIALOG_ERROR);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ACTIVATE_PROGRESS:
		case DIALOG_URL_PROGRESS:
			// Kept final so the key listener below knows which request to cancel.
			final boolean activating = id == DIALOG_ACTIVATE_PROGRESS;
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(activating ? R.string.IDS_REQUESTING_ACTIVATION
					: R.string.IDS_SENDING_REQUEST) + getString(R.string.IDS_ELLIPSIS));
			progress.setIndeterminate(true);
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back cancels the request: 11005 the activation, 11009 the key page.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						UiEngine.getInstance().handleUiCmd(activating ? 11005 : 11009, null, null);
					}
					// Returning false leaves Back unconsumed, so the dialog's own handling still
					// closes it.
					return false;
				}
			});
			return progress;
		case DIALOG_ERROR:
			return new ErrorDialog(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, errorInfo);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// A created dialog is kept and shown again, so its message is refreshed here from the
		// latest errorInfo.
		if (id == DIALOG_ERROR) {
			((ErrorDialog) dialog).setMessage(errorInfo);
		}
	}
}
