/*
 * Builds and sends a place message. Send asks performAction to run sendMessage, checking GPS only
 * when the location wizard's type is 1. sendMessage gathers the recipients, the sender number and
 * the text, picks command 10000 or 10001, and routes every status update to onSendStatus on the UI
 * thread. The contacts button collects distinct numbers and opens a picker with
 * startActivityForResult; onActivityResult then appends the picked number to the recipient field,
 * which getRecipients later splits. Errors set errorInfo before the error dialog shows, and
 * onPrepareDialog refreshes its text.
 */
package com.jalnetec.app.atlasbook.share;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;
import com.jalnetec.ab.share.ShareParameters;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.PlaceMessageRequest;
import com.jalnetec.app.atlasbook.search.PhoneNumberList;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Composes a place message: recipients (typed, comma separated, or picked from the contacts
 * through PhoneNumberList), a place from the location wizard (type 2) and an optional text. It is
 * sent with 10000 (a chosen place) or 10001 (the current GPS location). Extras: clean_wizard
 * (default true, clears the wizard's place), msg_content, phone_number.
 */
public class PlaceMsgNewActivity extends BaseActivity {

	/**
	 * Request code for the picker; onActivityResult ignores results with any other code.
	 */
	private static final int PICK_PHONE_NUMBER = 1;

	/**
	 * Dialog ids; they must differ from the exit-dialog id 3927450.
	 */
	private final int DIALOG_PROGRESS = 0;

	private final int DIALOG_ERROR = 1;

	private LocWizardDropDownBtn locWizardBtn;

	private EditText recipientEdit;

	private EditText messageEdit;

	/**
	 * Replaced each time onCreateDialog builds the progress dialog.
	 */
	private ProgressDialog progressDialog;

	private String errorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.placemsg_new);
		if (getIntent().getBooleanExtra("clean_wizard", true)) {
			LocWizardResultHelper.getInstance(this, (byte) 2).storeLayout(0, null);
		}
		locWizardBtn = (LocWizardDropDownBtn) findViewById(R.id.drop_down_button);
		locWizardBtn.setType((byte) 2);

		recipientEdit = (EditText) findViewById(R.id.recipient_edit);
		// A phone_number extra fills the recipient field, which the user can still edit or extend.
		if (getIntent().getStringExtra("phone_number") != null) {
			recipientEdit.setText(getIntent().getStringExtra("phone_number"));
		}
		messageEdit = (EditText) findViewById(R.id.message_edit);
		if (getIntent().getStringExtra("msg_content") != null) {
			messageEdit.setText(getIntent().getStringExtra("msg_content"));
		}

		((Button) findViewById(R.id.add_recipient_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickContactNumber();
			}
		});
		((Button) findViewById(R.id.send_msg_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only location type 1 needs the GPS check; the send itself is handed to
				// performAction as a Runnable.
				boolean needCheckGPS = locWizardBtn.getLocationType() == 1;
				performAction(needCheckGPS, new Runnable() {
					public void run() {
						sendMessage();
					}
				});
			}
		});
	}

	/**
	 * Opens PhoneNumberList over every phone number in the contacts; the one picked is added to
	 * the recipients in onActivityResult.
	 */
	private void pickContactNumber() {
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor c = Utilities.getContactsCursor(this);
		try {
			// Each number is kept once, in the order first met, and null entries are skipped; the
			// finally closes the cursor even if reading fails.
			while (c.moveToNext()) {
				// Column 2 is the number (or e-mail address) in both projections.
				if (c.getString(2) != null && !numbers.contains(c.getString(2))) {
					numbers.add(c.getString(2));
				}
			}
		} finally {
			c.close();
		}
		// With no number at all, a toast shows and the picker does not open.
		if (numbers.size() == 0) {
			Utilities.showToast(this, R.string.IDS_NO_RESULTS_FOUND);
			return;
		}
		Intent i = new Intent(this, PhoneNumberList.class);
		// The list travels under a key made from the contacts URI's encoded path.
		i.putStringArrayListExtra(Contacts.People.CONTENT_URI.getEncodedPath(), numbers);
		startActivityForResult(i, PICK_PHONE_NUMBER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, a missing result or another request code leaves the field as it is.
		if (requestCode == PICK_PHONE_NUMBER && resultCode == RESULT_OK && data != null) {
			String number = data.getStringExtra("PHONE_NUMBER");
			String current = recipientEdit.getText().toString().trim();
			// An empty field takes the number alone; a field holding 555 and a picked 777 become
			// "555, 777", which getRecipients splits back into two.
			recipientEdit.setText(current.length() == 0 ? number : current + ", " + number);
		}
	}

	/**
	 * Recipients are the non-empty entries of the recipient field, split at commas and semicolons.
	 */
	private ShareMessageRecipient[] getRecipients() {
		ArrayList<ShareMessageRecipient> list = new ArrayList<ShareMessageRecipient>();
		// Both commas and semicolons separate entries. For example, "555, ;777" gives the tokens
		// "555", " " and "777"; the blank one is dropped after trimming, leaving two recipients.
		StringTokenizer st = new StringTokenizer(recipientEdit.getText().toString(), ",;");
		while (st.hasMoreTokens()) {
			String r = st.nextToken().trim();
			if (r.length() > 0) {
				list.add(new ShareMessageRecipient(r));
			}
		}
		return list.toArray(new ShareMessageRecipient[list.size()]);
	}

	private void sendMessage() {
		ShareMessageRecipient[] recipients = getRecipients();
		// Checked before anything is built, so no request goes out without a recipient.
		if (recipients.length == 0) {
			errorInfo = getString(R.string.IDS_SPECIFY_AT_LEAST_ONE_RECIPIENT);
			showSafeDialog(DIALOG_ERROR);
			return;
		}
		// The sender is this device's MDN from the config engine.
		ShareMessageSender sender = new ShareMessageSender(UiEngine.getInstance()
				.getConfigEngine().getMdn(), "");
		PlaceMessage message = new PlaceMessage(messageEdit.getText().toString());
		// Location type 1 is "my GPS": 10001 takes a fix and reverse geocodes it before sending.
		int cmd = 10001;
		// Any other location type sends the wizard's selected place with 10000.
		if (locWizardBtn.getLocationType() != 1) {
			Place place = locWizardBtn.getAndUseSelectedPlace();
			message.setPlace(place);
			cmd = 10000;
		}
		PlaceMessageRequest request = new PlaceMessageRequest(new ShareParameters(sender,
				recipients, message));
		UiEngine.getInstance(this).handleUiCmd(cmd, new Object[] { request },
				new UiEngine.UiCallBack() {
					// Status updates move to the UI thread because onSendStatus shows and removes
					// dialogs.
					public void onStatusChanged(int cmd, final int status, final Object[] result) {
						runOnUiThread(new Runnable() {
							public void run() {
								onSendStatus(status, result);
							}
						});
					}
				});
	}

	/**
	 * 4 shows the progress, 6 reports the message sent and closes, 3 and 5 show the error, 0
	 * (cancelled) only closes the progress.
	 */
	private void onSendStatus(int status, Object[] result) {
		switch (status) {
		case 4:
			showSafeDialog(DIALOG_PROGRESS);
			break;
		case 6:
			removeDialog(DIALOG_PROGRESS);
			Utilities.showToast(this, R.string.IDS_MESSAGE_SENT);
			finish();
			break;
		case 0:
			removeDialog(DIALOG_PROGRESS);
			break;
		case 3:
		case 5:
			removeDialog(DIALOG_PROGRESS);
			errorInfo = getString(R.string.IDS_ERROR_SENDING_MESSAGE);
			// An exception reply takes precedence, then a string id from the controller; otherwise
			// the generic sending error stays.
			if (result != null && result.length > 1 && result[1] instanceof NimExceptionReply) {
				errorInfo = ErrorController.getNBExceptionErrStringId(((NimExceptionReply) result[1])
						.getException());
			} else if (result != null && result.length > 0 && result[0] instanceof Integer) {
				// The controller's own message: a string id, with the recipients it concerns.
				errorInfo = getString(((Integer) result[0]).intValue());
				// Failed recipients are appended after a space and then separated by commas: with
				// 555 and 777, the text becomes the message plus " 555" and ", 777".
				if (result.length > 1 && result[1] instanceof ArrayList) {
					ArrayList<?> failed = (ArrayList<?>) result[1];
					for (int i = 0; i < failed.size(); i++) {
						errorInfo += (i == 0 ? " " : ", ")
								+ ((ShareMessageRecipient) failed.get(i)).getRecipient();
					}
				}
			}
			// Every error path ends here with errorInfo already set.
			showSafeDialog(DIALOG_ERROR);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.IDS_SENDING_MESSAGE)
					+ getString(R.string.IDS_ELLIPSIS));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back cancels the GPS fix, the reverse geocode or the send, whichever runs.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						UiEngine.getInstance().handleUiCmd(Constant.PlaceMessageCmd.CANCEL_SEND_MSG, null, null);
					}
					// Returning false leaves Back unconsumed, so the dialog still closes after the
					// cancel is sent.
					return false;
				}
			});
			return progressDialog;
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
		// The error dialog is kept between shows, so its text is refreshed from errorInfo each
		// time.
		if (id == DIALOG_ERROR) {
			((ErrorDialog) dialog).setMessage(errorInfo);
		}
	}
}
