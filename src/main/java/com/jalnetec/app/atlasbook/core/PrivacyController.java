/*
 * Reads or writes the user's "privacy" profile value through a ProfileHandler. Each handler
 * callback is relayed to the UiCallBack stored in listener, tagged with the stored command.
 * handlePrivacySetting must run first because it sets both fields, and most callbacks use listener
 * without a null check.
 */
package com.jalnetec.app.atlasbook.core;

import com.jalnetec.ab.profile.ProfileHandler;
import com.jalnetec.ab.profile.ProfileInformation;
import com.jalnetec.ab.profile.ProfileListener;
import com.jalnetec.ab.profile.ProfileParameters;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.PrivacySettingReply;
import com.jalnetec.app.atlasbook.core.sdk.PrivacySettingRequest;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.poi.POISearchHandler;
import com.jalnetec.nb.search.poi.POISearchParameters;

public class PrivacyController extends BaseSearchController implements ProfileListener{

	ProfileHandler profileHandler;
	PrivacyController(UiEngine engine) {
		super(engine);
	}

	/**
	 * data[0] must be a String array whose first element picks get or set.
	 */
	void handlePrivacySetting(int cmd, Object[] data,UiCallBack callback){
		listener = callback;
		command = cmd;
		PrivacySettingRequest req = new PrivacySettingRequest((String[])data[0]);
		this.doPrivacySetting(req.getRequestTypes());
	}

	private POISearchHandler lsHandler;
	private POISearchParameters lsParam;

	protected void cancelRequest(int cmd, ISdkRequest req, UiCallBack callback) {

	}

	/**
	 * request_type[0] is parsed as an integer. With 1, "privacy" is requested with request_type[1]
	 * as the value. With 2, request_type[1] is searched for PRIVACY_VALUE_ALLOW, ASK and DENY in
	 * that order and set to "allow", "ask" or "deny", or to an empty string if none match. Other
	 * numbers add nothing. Example: {"2", "PRIVACY_VALUE_DENY"} sets privacy to "deny".
	 */
	public void doPrivacySetting(String[] request_type){

		ProfileParameters profileParameter = new ProfileParameters();
		switch (new Integer(request_type[0]))
		{
		case 1: // Get profile
			Pair profile_parameter = new Pair("privacy", request_type[1]);
			profileParameter.addGetValue(profile_parameter);
			break;

		case 2: // Set profile
			String privacyValue = "";
			if(request_type[1].indexOf("PRIVACY_VALUE_ALLOW")!= -1){
				privacyValue = "allow";
			}else if(request_type[1].indexOf("PRIVACY_VALUE_ASK")!= -1){
				privacyValue = "ask";
			}else if(request_type[1].indexOf("PRIVACY_VALUE_DENY")!= -1){
				privacyValue = "deny";
			}
			profile_parameter = new Pair("privacy", privacyValue);
			profileParameter.addSetValue(profile_parameter);
			break;
		}


		// If getting or starting the handler throws, InternalError is reported through
		// onRequestError, but only when a listener exists.
		try{
			profileHandler = ProfileHandler.getHandler(this, engine.getNBContext());
			profileHandler.startRequest(profileParameter);
		}catch(Exception e){
			e.printStackTrace();
			if(listener != null)
				onRequestError(NBException.InternalError, profileHandler);
		}
	}

	public void onProfile(ProfileInformation profileSettingResult,
			ProfileHandler pHandler) {
		// The reply passes through packageReply before the listener receives [0, reply].
		PrivacySettingReply reply = new PrivacySettingReply(profileSettingResult);
		packageReply(reply);
		if(listener != null)
			listener.onStatusChanged(command, UiCallBack.STATUS_GET_RESULT,new Object[]{0,reply});
	}

	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this,"On Request cancelled");
		listener.onStatusChanged(command, UiCallBack.STATUS_CANCELED, null);
	}


	public void onRequestComplete(NBHandler handler) {
		Nimlog.i(this,"On Req complete");
		listener.onStatusChanged(command, UiCallBack.STATUS_COMPLETE, null);
	}

	public void onRequestError(NBException exception, NBHandler handler) {

		Nimlog.i(this,"On Req error");
		NimExceptionReply errorReply = new NimExceptionReply(exception);
		// The error result array holds only the NimExceptionReply, with no info value before it.
		listener.onStatusChanged(command, UiCallBack.STATUS_ERROR, new Object[]{errorReply});

	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		Nimlog.i(this,"percentage "+ percentage);
		listener.onStatusChanged(command, UiCallBack.STATUS_IN_PROGRESS, new Object[]{percentage});
	}

	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this,"On Req Start");
		listener.onStatusChanged(command, UiCallBack.STATUS_START, null);
	}

	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this,"On Req time out");
		listener.onStatusChanged(command, UiCallBack.STATUS_TIME_OUT, null);
	}

}
