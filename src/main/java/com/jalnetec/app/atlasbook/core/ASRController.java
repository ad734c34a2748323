package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.content.Intent;

import com.jalnetec.ab.asr.SpeechRecognitionData;
import com.jalnetec.ab.asr.SpeechRecognitionRequest;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.asr.ASRActivity;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

/**
 * Speech input commands 40000-40007 and 80000. 40001 opens the speech screen; a recognition
 * request (40002) sends a field's recording or typed text to the server and answers the
 * recognised texts (result[0] the best); a local search asked for by a speech session (40005) runs
 * as a business search (8004); its data (40006) is stored on, fetched from and deleted from the
 * server's data store. Disambiguation is not supported.
 * While a session is open (40000 to 40007 or the end of a request, 80000) the controller is busy.
 */
public class ASRController {

	/** The error a recognition request ends with: no recognition service. */
	private static final int ERROR_NOT_SUPPORTED = 5;

	private UiEngine engine;

	private boolean inSession;

	private SpeechRecognitionRequest request;

	ASRController(UiEngine engine) {
		this.engine = engine;
	}

	/**
	 * @return whether a speech session is open
	 */
	synchronized boolean isInSession() {
		return inSession;
	}

	/**
	 * Ends the session after a request finished.
	 */
	public synchronized void ResetStatus() {
		inSession = false;
	}

	/**
	 * Reports (to the log) the unread place messages waiting once a speech session ended.
	 */
	public void ShowPlaceMessage() {
		int unread = engine.getDBEngine().getPlaceMsgMgr().getUnReadPlaceMsg();
		Nimlog.i(this, "unread place messages after speech session: " + unread);
	}

	void doStart(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		synchronized (this) {
			inSession = true;
		}
		if (callback != null) {
			callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_COMPLETE, null);
		}
	}

	/**
	 * data[0] is the Context asking.
	 */
	void openASRActivity(int cmd, Object[] data) {
		Context context = (Context) data[0];
		context.startActivity(new Intent(context, ASRActivity.class));
	}

	/**
	 * data[0] is the SpeechRecognitionData. Nothing recognised ends in an error.
	 */
	void doRecognition(final int cmd, Object[] data, final UiEngine.UiCallBack callback) {
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_START, null);
		request = new SpeechRecognitionRequest((SpeechRecognitionData) data[0],
				new SpeechRecognitionRequest.Listener() {
					public void onRecognized(String[] texts) {
						if (texts.length == 0) {
							callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
									engine.getAppContenxt().getString(R.string.ASR_DATA_ERROR) });
						} else {
							callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_GET_RESULT, texts);
							callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_COMPLETE, null);
						}
					}

					public void onError(NBException error) {
						callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] { Integer.valueOf(error.getErrorCode()) });
					}

					public void onTimedOut() {
						callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_TIME_OUT, null);
					}
				});
		request.start();
	}

	void doDisambiguate(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		notSupported(cmd, callback);
	}

	/**
	 * data[0] is the DataStoreParameters of a store, retrieve or delete.
	 */
	void doDataStore(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		engine.getDataStoreController().startRequest(cmd, data, callback);
	}

	/**
	 * data as for 8004: data[0] is the SearchCondition.
	 */
	void doLocalSearch(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		engine.handleUiCmd(Constant.SearchCmd.SEARCH_LOCALSEARCH, data, callback);
	}

	void doCancel() {
		if (request != null) {
			request.cancel();
		}
		ResetStatus();
	}

	void doEnd(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		ResetStatus();
		if (callback != null) {
			callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_COMPLETE, null);
		}
	}

	private void notSupported(int cmd, UiEngine.UiCallBack callback) {
		if (callback != null) {
			callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] { Integer.valueOf(0),
					new NimExceptionReply(new NBException(ERROR_NOT_SUPPORTED)) });
		}
	}
}
