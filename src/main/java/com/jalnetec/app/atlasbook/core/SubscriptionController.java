package com.jalnetec.app.atlasbook.core;

import com.jalnetec.ab.auth.AuthHandler;
import com.jalnetec.ab.auth.AuthInformation;
import com.jalnetec.ab.auth.AuthListener;
import com.jalnetec.ab.auth.AuthParameters;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

/**
 * Licence commands 60001-60003: binds a licence key to the account (activate) or checks the
 * stored one (authenticate) through an auth request, and cancels it. The caller gets 4 on start,
 * 6 {0, AuthInformation} with the server's verdict, 1 on completion, 3 or 5
 * {0, NimExceptionReply} on error or timeout and 0 on cancel.
 */
public class SubscriptionController implements AuthListener {

	/** The error a timed out request is reported with. */
	private static final int ERROR_TIMEOUT = 2003;

	private UiEngine engine;

	private AuthHandler authHandler;

	private UiEngine.UiCallBack listener;

	private int command;

	SubscriptionController(UiEngine engine) {
		this.engine = engine;
	}

	/**
	 * data[0] is the licence key to bind.
	 */
	void activate(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		startAuth(cmd, (String) data[0], callback);
	}

	/**
	 * Checks the licence key kept in the preferences.
	 */
	void authenticate(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		startAuth(cmd, PreferenceEngine.getInstance(engine.getAppContenxt()).getLicenseKey(),
				callback);
	}

	void cancelSubscription() {
		if (authHandler != null && authHandler.isRequestInProgress()) {
			authHandler.cancelRequest();
		}
	}

	private void startAuth(int cmd, String licenseKey, UiEngine.UiCallBack callback) {
		command = cmd;
		listener = callback;
		AuthParameters param = new AuthParameters(licenseKey);
		param.setLanguage(engine.getConfigEngine().getLocale());
		param.setWantRegionInfo(true);
		authHandler = AuthHandler.getHandler(this, engine.getNBContext());
		authHandler.startRequest(param);
	}

	private void report(int status, Object[] result) {
		if (listener != null) {
			listener.onStatusChanged(command, status, result);
		}
	}

	public void onAuth(AuthInformation information, AuthHandler handler) {
		report(6, new Object[] { Integer.valueOf(0), information });
	}

	public void onRequestStart(NBHandler handler) {
		report(4, null);
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		report(2, new Object[] { Integer.valueOf(percentage) });
	}

	public void onRequestComplete(NBHandler handler) {
		report(1, null);
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		report(3, new Object[] { Integer.valueOf(0), new NimExceptionReply(exception) });
	}

	public void onRequestTimedOut(NBHandler handler) {
		report(5, new Object[] { Integer.valueOf(0),
				new NimExceptionReply(new NBException(ERROR_TIMEOUT)) });
	}

	public void onRequestCancelled(NBHandler handler) {
		report(0, null);
	}
}
