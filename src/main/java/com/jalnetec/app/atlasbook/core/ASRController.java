package com.jalnetec.app.atlasbook.core;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

/**
 * Speech input commands 40000-40007 and 80000. This build has no speech recognition service, so
 * opening speech input tells the user it is not supported and a recognition request ends in an
 * error; a local search asked for by a speech session (40005) runs as a business search (8004).
 * While a session is open (40000 to 40007 or the end of a request, 80000) the controller is busy.
 */
public class ASRController {

	/** The error a recognition request ends with: no recognition service. */
	private static final int ERROR_NOT_SUPPORTED = 5;

	private UiEngine engine;

	private boolean inSession;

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
			callback.onStatusChanged(cmd, 1, null);
		}
	}

	/**
	 * data[0] is the Context asking; speech input is not supported.
	 */
	void openASRActivity(int cmd, Object[] data) {
		DialogActivityHelper.showAlertDialog(R.string.ASR_UNSUPPORT_ERROR);
	}

	void doRecognition(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		notSupported(cmd, callback);
	}

	void doDisabuse(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		notSupported(cmd, callback);
	}

	void doDataStore(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		notSupported(cmd, callback);
	}

	/**
	 * data as for 8004: data[0] is the SearchCondition.
	 */
	void doLocalSearch(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		engine.handleUiCmd(8004, data, callback);
	}

	void doCancel() {
		ResetStatus();
	}

	void doEnd(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		ResetStatus();
		if (callback != null) {
			callback.onStatusChanged(cmd, 1, null);
		}
	}

	private void notSupported(int cmd, UiEngine.UiCallBack callback) {
		if (callback != null) {
			callback.onStatusChanged(cmd, 3, new Object[] { Integer.valueOf(0),
					new NimExceptionReply(new NBException(ERROR_NOT_SUPPORTED)) });
		}
	}
}
