/*
 * Lets the user look for a place by recording speech or typing it, with each step sent through
 * UiEngine commands. The engine's session is opened at creation and ended at destruction. find
 * hands the RecordBar's data to recognition with SpeechCallback. On success the callback fills the
 * text field and starts a local search with itself as the callback. The search result then either
 * brings up a no-results alert or opens the business list.
 */
package com.jalnetec.app.atlasbook.asr;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.jalnetec.ab.asr.SpeechRecognitionData;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;

/**
 * Speech input for a place search: hold the button (or the CALL key) and say the place, or type
 * it, then Find. The recording or the text goes to recognition (40002); the recognised place is
 * searched near the current location (40005) and the results open as a business list (8011).
 */
public class ASRActivity extends Activity {

	/**
	 * SpeechCallback asks for these ids, and onCreateDialog maps each one back to the dialog the
	 * callback builds.
	 */
	private static final int DIALOG_PROGRESS = 1;

	private static final int DIALOG_TIMEOUT = 2;

	private static final int DIALOG_ERROR = 3;

	private Handler handler = new Handler();

	private RecordBar bar;

	private EditText place;

	private SpeechCallback callback;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asr_layout);
		place = (EditText) findViewById(R.id.asr_place_text);
		bar = new RecordBar(findViewById(R.id.ASRTableRow01), "local-search-poi", handler);
		bar.setOnRecordListener(new RecordBar.OnRecordListener() {
			public void onStart(RecordBar bar) {
			}

			public void onStop(RecordBar bar) {
			}

			// A null message from the record bar shows no toast.
			public void onError(String message) {
				if (message != null) {
					Utilities.showToast(ASRActivity.this, message);
				}
			}
		});
		callback = new SpeechCallback();
		findViewById(R.id.asr_button_find).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				find();
			}
		});
		// Opens the engine's speech session; onDestroy closes it with DO_END.
		UiEngine.getInstance(this).handleUiCmd(Constant.ASRCmd.DO_START, null, null);
	}

	protected void onDestroy() {
		UiEngine.getInstance(this).handleUiCmd(Constant.ASRCmd.DO_END, null, null);
		super.onDestroy();
	}

	/**
	 * Typed text replaces a recording; an emptied field drops the text of the last search.
	 */
	private void find() {
		String text = place.getText().toString().trim();
		SpeechRecognitionData data = bar.getSpeechRecognitionData();
		if (text.length() > 0) {
			bar.setRecognitionText(text);
		} else if (data != null && "text".equals(data.getDataType())) {
			bar.reset();
		}
		// The data is read again because setRecognitionText or reset may have replaced it.
		data = bar.getSpeechRecognitionData();
		if (data == null) {
			Utilities.showToast(this, getString(R.string.ASR_MISSING_DATA_ERROR));
			return;
		}
		UiEngine.getInstance(this).handleUiCmd(Constant.ASRCmd.DO_RECOGNITION, new Object[] { data }, callback);
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_PROGRESS:
				return callback.getProgressDialog();
			case DIALOG_TIMEOUT:
				return callback.getTimeOutDialog();
			case DIALOG_ERROR:
				return callback.getErrorDialog();
			default:
				return null;
		}
	}

	private class SpeechCallback extends ASRBaseCallback {

		SpeechCallback() {
			super(ASRActivity.this, handler);
		}

		protected void cancelRequest() {
			UiEngine.getInstance(ASRActivity.this).handleUiCmd(Constant.ASRCmd.DO_CANCEL, null, null);
		}

		protected int getProgressDialogId() {
			return DIALOG_PROGRESS;
		}

		protected int getTimeoutDialogId() {
			return DIALOG_TIMEOUT;
		}

		protected int getErrorDialogId() {
			return DIALOG_ERROR;
		}

		protected void showDemandDialog(int id) {
			showDialog(id);
		}

		protected void dismissDemandDialog(int id) {
			// removeDialog rather than dismissDialog, so the next showDialog calls onCreateDialog
			// again and picks up the callback's current dialog.
			removeDialog(id);
		}

		protected void resultError(int cmd, Object[] result) {
			// Marks the recording as failed on the bar before the base class handles the error.
			bar.recognitionFailure();
			super.resultError(cmd, result);
		}

		/**
		 * A recognition gives the place to search; a search gives the key of its results.
		 */
		protected void onResult(int cmd, Object[] result) {
			if (cmd == Constant.ASRCmd.DO_RECOGNITION) {
				bar.recognitionSuccess();
				place.setText((String) result[0]);
				// The search reuses this callback, so its result comes back here with a command
				// other than DO_RECOGNITION.
				SearchCondition sc = new SearchCondition();
				sc.setWhere(1);
				sc.setCateCode("");
				sc.setSearchText((String) result[0]);
				sc.setCacheType((byte) 0);
				UiEngine.getInstance(ASRActivity.this).handleUiCmd(Constant.ASRCmd.DO_LOCAL_SEARCH, new Object[] { sc }, this);
			} else {
				int key = ((ISdkReply.KeyReply) result[1]).getKey();
				// A key of -999 gets the no-results alert; any other key opens that result list.
				if (key == -999) {
					UiUtilities.showAlertDialog(ASRActivity.this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
				} else {
					UiEngine.getInstance(ASRActivity.this).handleUiCmd(Constant.SearchCmd.OPEN_BUSINESS_LIST,
							new Object[] { Integer.valueOf(key), null, null, getString(R.string.IDS_ALL) }, null);
				}
			}
		}
	}
}
