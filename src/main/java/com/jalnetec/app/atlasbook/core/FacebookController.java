/*
 * Drives Facebook activation and message sharing for the UI. doStart opens the update screen once
 * activation is saved in preferences, and the activate screen otherwise. Activation and the
 * activation-URL lookup each use their own ProfileHandler and listener, while posting a message
 * uses a ShareHandler. All three listeners forward the SDK request lifecycle to the UI callback as
 * status changes, using the shared listener and command fields set by the latest request.
 * updateMessage shares at once when the Place has a location; otherwise it chains a GPS fix, a
 * reverse geocode and then the share.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.location.Location;

import com.jalnetec.ab.profile.ProfileHandler;
import com.jalnetec.ab.profile.ProfileInformation;
import com.jalnetec.ab.profile.ProfileListener;
import com.jalnetec.ab.profile.ProfileParameters;
import com.jalnetec.ab.share.ContentMessage;
import com.jalnetec.ab.share.ShareHandler;
import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.ab.share.ShareListener;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;
import com.jalnetec.ab.share.ShareParameters;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.atlasbook.share.FacebookActivateActivity;
import com.jalnetec.app.atlasbook.share.FacebookUpdateActivity;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.android.gps.IGpsObserver;

/**
 * Keeps one handler per request kind, each created on first use and reused afterwards.
 */
public class FacebookController {
	/**
	 * Command id echoed in every status callback. Set by doActivate, getKeyURL and updateMessage.
	 */
	private int command;
	/**
	 * Callback that all three SDK listeners report to. It must be set by a request method before
	 * any handler event arrives.
	 */
	private UiEngine.UiCallBack listener;
	private ProfileHandler profileHandler;
	private ShareHandler shareHandler;
	/**
	 * A ProfileHandler kept apart from profileHandler, so cancelling the URL lookup does not touch
	 * an activation request.
	 */
	private ProfileHandler urlHandler;
	private UiEngine engine;
	/**
	 * Becomes true once a GPS fix has led to a reverse geocode request. cancelUpdate checks it to
	 * decide whether to cancel that lookup.
	 */
	private boolean isRevGeocode;

	FacebookController(UiEngine aUiEngine) {
		engine = aUiEngine;
	}

	/**
	 * If facebook is already activated, go to update activity, otherwise go to activate activity
	 */
	public final void doStart(Object [] data) {
		if (isActivate()) {// already activate
			startUpdateActivity(data);
		} else {// to activation
			startActivateActivity(data);
		}
	}

	/**
	 * start activity: activate activity.
	 */
	public final void startActivateActivity(Object [] data) {
		Intent intent = new Intent(engine.getAppContenxt(),
				FacebookActivateActivity.class);
		// When data is given, data[0] must be a Boolean and data[1] a String. Both are passed to
		// the screen as extras.
		if (data != null) {
			intent.putExtra("clean_wizard", (Boolean) data[0]);
			intent.putExtra("msg_content", (String) data[1]);
		}
		engine.getAppContenxt().startActivity(intent);
	}

	/**
	 * start activity: update activity.
	 */
	private final void startUpdateActivity(Object [] data) {
		Intent intent = new Intent(engine.getAppContenxt(),
				FacebookUpdateActivity.class);
		if (data != null) {
			intent.putExtra("clean_wizard", (Boolean) data[0]);
			intent.putExtra("msg_content", (String) data[1]);
		}
		engine.getAppContenxt().startActivity(intent);
	}

	/**
	 * kick off a new request to activate Facebook.
	 * 
	 * @param data
	 *            , data[0] is the code for activation.
	 */
	public final void doActivate(int cmd, Object[] data, UiEngine.UiCallBack cb) {
		Nimlog.i(this, "doActivate");
		listener = cb;
		command = cmd;
		// toString accepts any object in data[0], but a null there throws NullPointerException.
		String activateCode = data[0].toString();// data[0] is activateCode
		// Bound to profileListener, whose successful onProfile saves the activated state.
		if (profileHandler == null) {
			profileHandler = ProfileHandler.getHandler(profileListener,
					engine.getConfigEngine().getNBContext());	
		}
		ProfileParameters profileParameters = new ProfileParameters();
		profileParameters.setUser("");
		profileParameters.addSetValue(new Pair(
				"fb:activation-code", activateCode));
		profileHandler.startRequest(profileParameters);
	}

	/**
	 * cancel current request which is activating facebook.
	 */
	public final void cancelActivate() {
		Nimlog.i(this, "cancelActivate");
		// Needs doActivate to have run first so that profileHandler exists.
		if (profileHandler.isRequestInProgress()) {
			profileHandler.cancelRequest();
		}
	}

	/**
	 * set the state to Already.
	 */
	private void saveActivateState() {
		// Only a successful activation reply calls this. After it runs, doStart opens the update
		// screen instead of the activate screen.
		PreferenceEngine.getInstance(engine.getAppContenxt())
				.saveFacebookActivateStatePreference();
	}

	/**
	 * check whether the Facebook is already activated.
	 * 
	 * @return true if already activated
	 */
	private boolean isActivate() {
		return PreferenceEngine.getInstance(engine.getAppContenxt())
				.isFacebookActivate();
	}

	/**
	 * kick off a new request to get Facebook activation url.
	 */
	public final void getKeyURL(int cmd, Object[] data, UiEngine.UiCallBack cb) {
		Nimlog.i(this, "getKeyURL");
		listener = cb;
		command = cmd;
		if (urlHandler == null) {
			urlHandler = ProfileHandler.getHandler(urlListener, engine
					.getConfigEngine().getNBContext());
		}
		ProfileParameters profileParameters = new ProfileParameters();
		profileParameters.setUser("");
		// Asks for the fb:activation-code-url value with an empty placeholder. The answer arrives
		// in urlListener.onProfile as STATUS_GET_RESULT.
		profileParameters.addGetValue(new Pair(
				"fb:activation-code-url", ""));
		urlHandler.startRequest(profileParameters);
	}

	/**
	 * cancel current request which is trying to get facebook activation url.
	 */
	public final void cancelGetKeyURL() {
		Nimlog.i(this, "cancelGetKeyURL");
		// Needs getKeyURL to have run first so that urlHandler exists.
		if (urlHandler.isRequestInProgress()) {
			urlHandler.cancelRequest();
		}
	}

	/**
	 * data[0] must be a Place and data[1] the message text. The sender is the configured MDN with
	 * an empty second field, and the recipient is fixed to facebook. Results come back through
	 * shareListener, which reports using the listener and command fields rather than these
	 * parameters.
	 */
	private void doUpdate(int cmd, Object[] data, UiEngine.UiCallBack cb) {
		if (shareHandler == null) {
			shareHandler = ShareHandler.getHandler(shareListener, engine
					.getConfigEngine().getNBContext());
		}
		ShareMessageSender sender = new ShareMessageSender(UiEngine
				.getInstance().getConfigEngine().getMdn(), "");
		ShareMessageRecipient recipient = new ShareMessageRecipient("facebook");

		ContentMessage contentMessage = new ContentMessage(data[1].toString()); // data[1]
																				// is
																				// message
		Place p = (Place) data[0]; // data[0] is place
		contentMessage.setPlace(p);

		ShareParameters sp = new ShareParameters(sender, recipient,
				contentMessage);
		shareHandler.startRequest(sp);
	}

	/**
	 * Forwards activation request events to the stored callback. An onProfile carrying an error
	 * code becomes STATUS_ERROR; success saves the activated state and then sends
	 * STATUS_GET_RESULT with the profile information.
	 */
	private ProfileListener profileListener = new ProfileListener() {

		public void onRequestStart(NBHandler handler) {
			Nimlog.i(this, "onRequestStart");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_START, null);
		}

		public void onRequestProgress(int progress, NBHandler handler) {
			Nimlog.i(this, "onRequestProgress");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_IN_PROGRESS, null);
		}

		public void onProfile(ProfileInformation profileInformation,
				ProfileHandler handler) {
			if (profileInformation.getErrorCode() != null) {
				Nimlog.e(this, "onProfile Error");
				// The error code arrives as a string. A non-numeric code makes parseInt throw
				// NumberFormatException.
				NimExceptionReply reply = new NimExceptionReply(
						new NBException(Integer.parseInt(profileInformation
								.getErrorCode())));
				listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
						0, reply });
			} else {
				Nimlog.i(this, "onProfile get result");
				// Saved before reporting, so the callback already sees the activated state.
				saveActivateState();
				listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] {
						0, profileInformation });
			}
		}

		public void onRequestComplete(NBHandler handler) {
			Nimlog.i(this, "onRequestComplete");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_COMPLETE, null);
		}

		public void onRequestError(NBException exception, NBHandler handler) {
			Nimlog.e(this, "onRequestError");
			NimExceptionReply reply = new NimExceptionReply(exception);
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
					0, reply });
		}

		@Override
		public void onRequestTimedOut(NBHandler handler) {
			Nimlog.i(this, "onRequestTimedOut");
			// A timeout is reported as STATUS_TIME_OUT, carrying NBException 2002 in the same {0,
			// reply} shape as errors.
			NimExceptionReply reply = new NimExceptionReply(new NBException(
					2002));
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_TIME_OUT, new Object[] {
					0, reply });
		}

		@Override
		public void onRequestCancelled(NBHandler handler) {
			Nimlog.i(this, "onRequestCancelled");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_CANCELED, null);
		}
	};

	/**
	 * Same reporting as profileListener, except that a successful onProfile does not save the
	 * activated state.
	 */
	private ProfileListener urlListener = new ProfileListener() {

		public void onRequestStart(NBHandler handler) {
			Nimlog.i(this, "onRequestStart");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_START, null);
		}

		public void onRequestProgress(int progress, NBHandler handler) {
			Nimlog.i(this, "onRequestProgress");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_IN_PROGRESS, null);
		}

		public void onProfile(ProfileInformation profileInformation,
				ProfileHandler handler) {
			if (profileInformation.getErrorCode() != null) {
				Nimlog.e(this, "onProfile Error");
				NimExceptionReply reply = new NimExceptionReply(
						new NBException(Integer.parseInt(profileInformation
								.getErrorCode())));
				listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
						0, reply });
			} else {
				Nimlog.i(this, "onProfile get result");
				listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] {
						0, profileInformation });
			}
		}

		public void onRequestComplete(NBHandler handler) {
			Nimlog.i(this, "onRequestComplete");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_COMPLETE, null);
		}

		public void onRequestError(NBException exception, NBHandler handler) {
			Nimlog.e(this, "onRequestError");
			NimExceptionReply reply = new NimExceptionReply(exception);
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
					0, reply });
		}

		@Override
		public void onRequestTimedOut(NBHandler handler) {
			Nimlog.i(this, "onRequestTimedOut");
			NimExceptionReply reply = new NimExceptionReply(new NBException(
					2002));
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_TIME_OUT, new Object[] {
					0, reply });
		}

		@Override
		public void onRequestCancelled(NBHandler handler) {
			Nimlog.i(this, "onRequestCancelled");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_CANCELED, null);
		}
	};

	/**
	 * Reports the share request lifecycle to the stored callback with the same status mapping as
	 * the profile listeners.
	 */
	private ShareListener shareListener = new ShareListener() {

		public void onMessageSend(ShareInformation[] arg0, ShareHandler arg1) {
			// Only the first ShareInformation is checked, so the array must hold at least one
			// element.
			if (arg0[0].getErrorCode() != null) {
				Nimlog.e(this, "onMessageSend error");
				NimExceptionReply reply = new NimExceptionReply(
						new NBException(Integer.parseInt(arg0[0].getErrorCode())));
				listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[] { 0, reply });
			} else {
				Nimlog.i(this, "onMessageSend get result");
				listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] { 0, arg0[0] });
			}
		}

		@Override
		public void onRequestCancelled(NBHandler arg0) {
			Nimlog.i(this, "onRequestCancelled");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_CANCELED, null);
		}

		@Override
		public void onRequestComplete(NBHandler arg0) {
			Nimlog.i(this, "onRequestComplete");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_COMPLETE, null);
		}

		@Override
		public void onRequestError(NBException arg0, NBHandler arg1) {
			Nimlog.e(this, "onRequestError");
			NimExceptionReply reply = new NimExceptionReply(arg0);
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[] { 0, reply });
		}

		@Override
		public void onRequestProgress(int arg0, NBHandler arg1) {
			Nimlog.i(this, "onRequestProgress");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_IN_PROGRESS, null);
		}

		@Override
		public void onRequestStart(NBHandler arg0) {
			Nimlog.i(this, "onRequestStart");
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_START, null);
		}

		@Override
		public void onRequestTimedOut(NBHandler arg0) {
			Nimlog.i(this, "onRequestTimedOut");
			NimExceptionReply reply = new NimExceptionReply(new NBException(
					2002));
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_TIME_OUT, new Object[] { 0, reply });
		}
	};

	/**
	 * data[0] must be a Place. A null location sends the request down the GPS route, which builds
	 * the place from a reverse geocode of the current fix.
	 */
	public final void updateMessage(int cmd, Object[] data, UiEngine.UiCallBack cb) {
		listener = cb;
		command = cmd;
		Place p = (Place) data[0];
		if (p.getLocation() == null) {
			updateCurrentLocationMessage(cmd, data, listener);
		} else {
			doUpdate(cmd, data, listener);
		}
	}

	/**
	 * Gets the current GPS fix, reverse geocodes it and then shares the message with that place.
	 */
	private void updateCurrentLocationMessage(final int cmd, final Object[] data,
			final UiEngine.UiCallBack callback) {
		// Cleared first so that cancelUpdate does not target a reverse geocode left over from an
		// earlier update.
		isRevGeocode = false;
		// The start status goes out under SEARCH_GET_GPS_LOCATION, not under the caller's cmd.
		callback.onStatusChanged(Constant.SearchCmd.SEARCH_GET_GPS_LOCATION, UiEngine.UiCallBack.STATUS_START, null);
		engine.getGPSEngine().getCurrentGPS(1010,
				"message", new IGpsObserver() {
					public void onLocationChanged(Location location) {
						com.jalnetec.nb.data.Location l = new com.jalnetec.nb.data.Location();
						l.setType(com.jalnetec.nb.data.Location.LAT_LON);
						l.setLatitude(location.getLatitude());
						l.setLongitude(location.getLongitude());
						// Set just before the reverse geocode starts, so from here on cancelUpdate
						// cancels that lookup unless a share is already running.
						isRevGeocode = true;
						UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.SEARCH_REVGEOCODE,
								new Object[] { location.getLatitude(),
										location.getLongitude() },
										new UiEngine.UiCallBack() {

											public void onStatusChanged(int cmdID, int status, Object[] obj) {
												// Errors pass through unchanged and timeouts are
												// rewrapped with NBException 2002, both under the
												// reverse geocode's command id. A result carries the
												// RevGeocodeReply in obj[1]; its location becomes an
												// unnamed Place that is shared with the original
												// text from data[1]. Start, progress and complete
												// are dropped.
												switch (status) {
												case STATUS_ERROR:
													callback.onStatusChanged(cmdID, status, obj);
													break;
												case STATUS_TIME_OUT:
													NBException exception = new NBException(
															2002);
													NimExceptionReply exceptionReply = new NimExceptionReply(
															exception);
													callback.onStatusChanged(cmdID, status, new Object[] { 0, exceptionReply });
													break;
												case STATUS_GET_RESULT:
													RevGeocodeReply reply = (RevGeocodeReply) obj[1];
													com.jalnetec.nb.data.Location loc = reply.getLocation();
													Place p = new Place("", loc);
													doUpdate(	cmd, new Object[] { p,data[1].toString() },callback);
													break;
                                                default:
                                                    break;
												}
											}
								});
					}

					// Same mapping as the event search GPS path: 1 cancels, while 2, 3 and 4 send
					// distinct NBException codes as STATUS_ERROR. Any other code sends nothing.
					public void onLocationError(int errorMode) {
						if (errorMode == 1) {
							callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_CANCELED,
									null);
						} else if (errorMode == 2) {
							NBException exception = new NBException(
									1001);
							callback.onStatusChanged(cmd,
									UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
											0,
											new NimExceptionReply(exception) });
						} else if (errorMode == 3) {
							NBException exception = new NBException(
									1012);
							callback.onStatusChanged(cmd,
									UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
											0,
											new NimExceptionReply(exception) });
						} else if (errorMode == 4) {
							NBException exception = new NBException(
									1002);
							callback.onStatusChanged(cmd,
									UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
											0,
											new NimExceptionReply(exception) });
						}
					}
				});
	}

	/**
	 * cancel current request which is updating message.
	 */
	public final void cancelUpdate() {
		Nimlog.i(this, "cancelUpdate");
		// Cancels only the first active stage in this order: a running share, then a pending GPS
		// fix under id 1010, then a reverse geocode if one was requested.
		if (shareHandler != null && shareHandler.isRequestInProgress()) {
			shareHandler.cancelRequest();
		} else if (engine.getGPSEngine().isRecieving(1010)) {
			engine.getGPSEngine().cancel(1010);
		} else if (isRevGeocode) {
			UiEngine.getInstance().getRevGeoController().cancelRevGeoRequest(command, null, listener);
		}
	}

}
