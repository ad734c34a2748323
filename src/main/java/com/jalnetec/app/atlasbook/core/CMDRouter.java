/*
 * Routes integer command codes sent to the UI engine to the matching controller method. routeCMD
 * picks a handler by which numeric range the code falls in. Each handler then matches the exact
 * code and calls a controller fetched from the shared UiEngine, usually passing on the same cmd,
 * data array and callback. Results reach the caller through the callback handed to the controller
 * or, for some map tile commands, by being written back into the caller's own data array. Codes
 * that match no range are dropped without a trace, while most handlers log codes inside their
 * range that they do not recognise.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.preference.AdvancedPreferenceScreen;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.maptile.MapTile;
import com.jalnetec.nb.maptile.MapTileParameters;
import com.jalnetec.ui.tilemap.android.MapTilesOverlay;

/**
 * Keeps no state besides the engine reference, and it caches no controllers. Every handler looks
 * up its controller through the engine getter each time a command arrives.
 */
public class CMDRouter {

	/**
	 * Set once by the constructor and never reassigned here. Every handler dereferences it, so a
	 * null engine would fail on the first routed command.
	 */
	private UiEngine engine;

	/**
	 * Package-private, so only code in the core package can build a router.
	 */
	CMDRouter(UiEngine engine) {
		this.engine = engine;
	}

	// Dispatches a command to its handler by the numeric range it falls in.
	void routeCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// Ranges are tested top to bottom and only the first matching branch runs, so if two
		// ranges shared a value the earlier branch would take it. Both bounds are inclusive: a
		// code equal to MAX_MAP_CMD still goes to HandleMapCMD. A code outside every range falls
		// off the end with no log, no exception and no callback call.
		if (cmd >= Constant.MapCmd.MIN_MAP_CMD
				&& cmd <= Constant.MapCmd.MAX_MAP_CMD) {
			HandleMapCMD(cmd, data, callback);
		} else if (cmd >= Constant.NavigationCmd.MIN_NAVIGATION_CMD
				&& cmd <= Constant.NavigationCmd.MAX_NAVIGATION_CMD) {
			HandleNavCMD(cmd, data, callback);
		} else if (cmd >= Constant.SearchCmd.MIN_SEARCH_CMD
				&& cmd <= Constant.SearchCmd.MAX_SEARCH_CMD) {
			HandleSearchCMD(cmd, data, callback);
		} else if ((cmd >= Constant.GeoPokeCmd.MIN_GEOPOKE_CMD && cmd <= Constant.GeoPokeCmd.MAX_GEOPOKE_CMD)
				|| (cmd >= Constant.LocalAdCmd.MIN_LOCALAD_CMD && cmd <= Constant.LocalAdCmd.MAX_LOCALAD_CMD)
				|| (cmd >= Constant.LocWizardCmd.MIN_LOCWIZARD_CMD && cmd <= Constant.LocWizardCmd.MAX_LOCWIZARD_CMD)) {
			// No UI, ignore.
		} else if (cmd >= Constant.MainViewCmd.MIN_MAINVIEW_CMD
				&& cmd <= Constant.MainViewCmd.MAX_MAINVIEW_CMD) {
			// Main view codes are reached only after the map, navigation, search and ignored
			// ranges have been ruled out.
			HandleMainViewCMD(cmd, data, callback);
		} else if (cmd >= Constant.MovieCmd.MIN_MOVIE_CMD
				&& cmd <= Constant.MovieCmd.MAX_MOVIE_CMD) {
			// Not handled here.
		} else if (cmd >= Constant.PlaceMessageCmd.MIN_PLACE_MSG_CMD
				&& cmd <= Constant.PlaceMessageCmd.MAX_PLACE_MSG_CMD) {
			HandlePlaceMessageCMD(cmd, data, callback);
		} else if (cmd >= Constant.FacebookCmd.MIN_FACEBOOK_CMD
				&& cmd <= Constant.FacebookCmd.MAX_FACEBOOK_CMD) {
			HandleFacebookCMD(cmd, data, callback);
		} else if (cmd >= Constant.SyncMessageCmd.MIN_SYNC_MSG
				&& cmd <= Constant.SyncMessageCmd.MAX_SYNC_MSG) {
			HandleSyncPlaceMessageCMD(cmd, data, callback);
		} else if (cmd >= 30031
				&& cmd <= 30040) {
			// Startup uses the literal bounds 30031 to 30040 rather than named constants.
			// HanldStartupApp acts on 30031 to 30034 and silently ignores the rest of this span.
			HanldStartupApp(cmd, data, callback);
		} else if (cmd >= Constant.MessageCmd.MIN_MESSAGE_CMD
				&& cmd <= Constant.MessageCmd.MAX_MESSAGE_CMD) {
			handleMessageCMD(cmd, data, callback);
		}else if (cmd >= Constant.ASRCmd.DO_START
				&& cmd <= Constant.ASRCmd.DO_END) {
			// The bounds are the first and last ASR command constants themselves, DO_START and
			// DO_END, so both endpoints are real commands handled in handleASRCMD.
			handleASRCMD(cmd, data, callback);
		}else if (cmd >= 50000
				&& cmd <= 50008) {
			// Inclusive literal range 50000 to 50008. handleAnalyticsCMD switches on AnalyticsCmd
			// constants, so only those constants whose values fall inside this span can ever reach
			// their case.
			handleAnalyticsCMD(cmd, data, callback);
		}else if (cmd >= 60000
				&& cmd <= 60100) {
			// The span runs to 60100, but the handler acts only on 60001 to 60003. Every other
			// code in it reaches the default and is logged.
			HandleSubscriptionCMD(cmd, data, callback);
		} else if (cmd >= 70000
				&& cmd <= 70011) {
			// 70000 to 70011 inclusive. HandleFeatureCMD logs any code in this span that it has no
			// case for.
			HandleFeatureCMD(cmd, data, callback);
		} else if (cmd >= Constant.SMSCmd.SHOW_PEDING_PLACEMESSAGE
		&& cmd <= Constant.SMSCmd.SHOW_PEDING_PLACEMESSAGE) {
			// Lower and upper bound are the same constant, so this branch matches exactly one
			// code.
			HandleSMSCMD(cmd, data, callback);
		} else if (cmd >= Constant.PrivacyCmd.MIN_PRIVACYSTART_UP
				&& cmd <= Constant.PrivacyCmd.MAX_PRIVACYSTART_UP) {
			HandlePrivacyCMD(cmd, data, callback);
		}
	}

	/**
	 * Codes other than SHOW_PEDING_PLACEMESSAGE do nothing here and are not logged.
	 */
	private void HandleSMSCMD(int cmd, Object[] data,
			UiEngine.UiCallBack callback) {
		switch (cmd) {
			case Constant.SMSCmd.SHOW_PEDING_PLACEMESSAGE:
				// The reset is issued before the show call. Reordering them would run
				// ShowPlaceMessage against whatever status the ASR controller last held.
				engine.getASRController().ResetStatus();
				engine.getASRController().ShowPlaceMessage();
			default:
		}
		
	}

	/**
	 * Only START_PROFILE_LOG passes cmd and callback on. The log cases pass just the data array,
	 * and upload, cancel and clear pass nothing, so those cases cannot report back through the
	 * callback given here.
	 */
	private void handleAnalyticsCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		switch (cmd) {
		case Constant.AnalyticsCmd.UPLOAD:
			engine.getAnalyticsController().upload();
			break;
		
		case Constant.AnalyticsCmd.START_PROFILE_LOG:
			engine.getAnalyticsController().startProfilelog(cmd,data,callback);
			break;

		case Constant.AnalyticsCmd.START_PROFILE_CANCEL:
			engine.getAnalyticsController().cancelRequest();
			break;
			
		case Constant.AnalyticsCmd.LOG_ROUTE_STATE:
			engine.getAnalyticsController().addRouteState(data);
			break;
			
		case Constant.AnalyticsCmd.LOG_GPS_POSITION:
			engine.getAnalyticsController().addGpsLog(data);
			break;
			
		case Constant.AnalyticsCmd.LOG_POI:
			engine.getAnalyticsController().addPOILog(data);
			break;	
			
		case Constant.AnalyticsCmd.LOG_POI_BY_ORIGIN:
			engine.getAnalyticsController().addPOILogByOrigin(data);
			break;
			
		case Constant.AnalyticsCmd.LOG_WIFI_PROBES:
			engine.getAnalyticsController().addWifiLog(data);
			break;

		case Constant.AnalyticsCmd.CLEAR:
			engine.getAnalyticsController().clear();
			break;

		default:
			// Unlike several other handlers, the log line here includes the code value, which
			// makes an out-of-range analytics code easy to spot.
			Nimlog.e(this, "Unhandled CMD:" + cmd);
			break;
		}
	}

	/**
	 * Most ASR steps receive cmd, data and callback. openASRActivity gets no callback and doCancel
	 * gets no arguments, so these two cannot answer through the callback supplied to routeCMD.
	 */
	private void handleASRCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		switch (cmd) {
	
		case Constant.ASRCmd.DO_START:
			engine.getASRController().doStart(cmd,data,callback);
			break;
			
		case Constant.ASRCmd.OPEN_ASR_ACTIVITY:
			engine.getASRController().openASRActivity(cmd,data);
			break;
			
		case Constant.ASRCmd.DO_RECOGNITION:
			engine.getASRController().doRecognition(cmd,data,callback);
			break;
			
		case Constant.ASRCmd.DO_CANCEL:
			engine.getASRController().doCancel();
			break;
			
		case Constant.ASRCmd.DO_DISABUSE:
			engine.getASRController().doDisambiguate(cmd,data,callback);
			break;
			
		case Constant.ASRCmd.DO_LOCAL_SEARCH:
			engine.getASRController().doLocalSearch(cmd,data,callback);
			break;
			
		case Constant.ASRCmd.DO_DATA_STORE:
			engine.getASRController().doDataStore(cmd,data,callback);
			break;
			
		case Constant.ASRCmd.DO_END:
			engine.getASRController().doEnd(cmd,data,callback);
			break;
			
		default:
			Nimlog.e(this, "Unhandled CMD:" + cmd);
			break;
		}
	}

	/**
	 * Status checks and newest-message fetches each have a cancel code. Both cancel codes hand the
	 * server message controller only the callback, not cmd or data.
	 */
	private void handleMessageCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		switch (cmd) {
		case Constant.MessageCmd.CHECK_SERVER_MESSAGE_STATUS:
			engine.getServerMessageController()
					.checkServerMessageStatus(cmd, data, callback);
			break;

		case Constant.MessageCmd.CHECK_SERVER_MESSAGE_STATUS_CANCEL:
			engine.getServerMessageController().cancelCheckStatus(callback);
			break;

		case Constant.MessageCmd.GET_SERVER_MESSAGE:
			engine.getServerMessageController().getNewestServerMessage(cmd,
					data, callback);
			break;

		case Constant.MessageCmd.GET_SERVER_MESSAGE_CANCEL:
			engine.getServerMessageController().cancel(callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD:" + cmd);
			break;
		}
	}


	/**
	 * Switches on literal codes 30031 to 30034. Codes 30035 to 30040 pass routeCMD's range check
	 * but land in the empty default with no log. 30032 and 30033 call the startup controller with
	 * no arguments at all.
	 */
	private void HanldStartupApp(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		switch (cmd) {
		case 30031:
			engine.getStartupController().doStart(cmd, data, callback);
			break;
			
		case 30032:
			engine.getStartupController().doNextActionIfNecessaryForGBB();
			break;
			
		case 30033:
			engine.getStartupController().finishStartupScreen();
			break;
		case 30034:
			engine.getStartupController().handleCompletePurchase(cmd,data,callback);
			break;
		default:
		}
	}

	/**
	 * Inbox syncing goes to the sync message controller, while favourite and recent syncing goes
	 * to a separate controller. Each start code has a matching cancel code that is sent to the
	 * same controller with the full cmd, data and callback.
	 */
	private void HandleSyncPlaceMessageCMD(int cmd, Object[] data,
			UiEngine.UiCallBack callback) {
		switch (cmd) {
		case Constant.SyncMessageCmd.SYNC_INBOX:
			engine.getSyncMsgController().syncPlaceInbox(cmd, data, callback);
			break;

		case Constant.SyncMessageCmd.SYNC_INBOX_CANCEL:
			engine.getSyncMsgController().syncPlaceInboxCancel(cmd, data,
					callback);
			break;

		case Constant.SyncMessageCmd.SYNC_FAV_AND_RECENT:
			engine.getSyncFavAndRecController().syncFavouriteAndRecent(cmd,
					data, callback);
			break;

		case Constant.SyncMessageCmd.SYNC_FAV_AND_RECENT_CANCELLED:
			engine.getSyncFavAndRecController().cancelsyncFavouriteAndRecent(
					cmd, data, callback);
			break;
		default:
			// The log line omits the code value, so it does not show which code was unhandled.
			Nimlog.e(this, "Unhandled CMD");
		}
	}

	/**
	 * Every place message code goes to the message controller with cmd, data and callback, except
	 * one literal code that is sent to the SMS controller.
	 */
	private void HandlePlaceMessageCMD(int cmd, Object[] data,
			UiEngine.UiCallBack callback) {
		switch (cmd) {
		case Constant.PlaceMessageCmd.SEND_SPECIFIC_LOCATION_MSG:
			engine.getMessageController().sendPlaceMsg(cmd, data, callback);
			break;
		case Constant.PlaceMessageCmd.SEND_CURRENT_LOCATION_MSG:
			engine.getMessageController().sendCurrentLocationPlaceMsg(cmd, data, callback);
			break;
		case Constant.PlaceMessageCmd.GET_TOTAL_RECEIVE_NUM:
			engine.getMessageController().getTotalReceiveMsgCount(cmd, data,
					callback);
			break;

		case Constant.PlaceMessageCmd.CLEAR_INBOX:
			engine.getMessageController().clearInbox(cmd, data, callback);
			break;

		case Constant.PlaceMessageCmd.CLEAR_SENTBOX:
			engine.getMessageController().clearSentbox(cmd, data, callback);
			break;

		case Constant.PlaceMessageCmd.GET_UNREAD_MSG_NUM:
			engine.getMessageController().getUnreadMsgCount(cmd, data, callback);
			break;
			
		case Constant.PlaceMessageCmd.GET_SEND_MSG_NUM:
			engine.getMessageController().getSendMsgCount(cmd, data, callback);
			break;

		case Constant.PlaceMessageCmd.GET_INBOX_LIST:
			engine.getMessageController().getInboxPlaceMsg(cmd, data, callback);
			break;

		case Constant.PlaceMessageCmd.GET_SENT_LIST:
			engine.getMessageController().getSentPlaceMsg(cmd, data, callback);
			break;

		case Constant.PlaceMessageCmd.OPEN_PLACE_MSG_DETAIL:
			engine.getMessageController().openMsgDetailActivity(cmd, data,
					callback);
			break;

		case Constant.PlaceMessageCmd.DEL_PLACE_MSG:
			engine.getMessageController().DeletePlaceMessage(cmd, data, callback);
			break;

		case Constant.PlaceMessageCmd.SHOW_MSG_ONMAP:
			engine.getMessageController().showMessagePOIOnMap(cmd, data,
					callback);
			break;

		case Constant.PlaceMessageCmd.CANCEL_SEND_MSG:
			engine.getMessageController().handleCancelRequest(cmd, data,
					callback);
			break;

		case Constant.PlaceMessageCmd.MESSAGE_OPEN_LIST_CMD:
			engine.getMessageController().OpenMessageBox(cmd, data, callback);
			break;
			
		case Constant.PlaceMessageCmd.CLEAR_ALL:
			engine.getMessageController().clearAllMsg(cmd, data, callback);
			break;

		// This case is reachable only because routeCMD sends codes between MIN_PLACE_MSG_CMD and
		// MAX_PLACE_MSG_CMD here. If 10016 fell outside that range, this branch could never run.
		case 10016:
			engine.getSmsController().handleSMS(cmd, data, callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}
	}

	/**
	 * The start and activate-screen codes pass only data. The three cancel codes pass nothing.
	 * Activate and update pass the full cmd, data and callback.
	 */
	private void HandleFacebookCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		switch (cmd) {
		case Constant.FacebookCmd.FACEBOOK_START:
			engine.getFacebookController().doStart(data);
			break;

		case Constant.FacebookCmd.FACEBOOK_START_ACTIVATE:
			engine.getFacebookController().startActivateActivity(data);
			break;

		case Constant.FacebookCmd.FACEBOOK_ACTIVATE:
			engine.getFacebookController().doActivate(cmd, data, callback);
			break;

		case Constant.FacebookCmd.FACEBOOK_ACTIVATE_CANCEL:
			engine.getFacebookController().cancelActivate();
			break;

		case Constant.FacebookCmd.FACEBOOK_UPDATE:
			engine.getFacebookController().updateMessage(cmd, data, callback);
			break;

		case Constant.FacebookCmd.FACEBOOK_UPDATE_CANCEL:
			engine.getFacebookController().cancelUpdate();
			break;

		case Constant.FacebookCmd.FACEBOOK_GET_KEY:
			// getKeyURL receives null instead of the caller's data array, so anything the caller
			// put in data is not seen by it.
			engine.getFacebookController().getKeyURL(cmd, null, callback);
			break;

		case Constant.FacebookCmd.FACEBOOK_GET_KEY_CANCEL:
			engine.getFacebookController().cancelGetKeyURL();
			break;

		default:
			Nimlog.e(this, "unhandled CMD");
			break;
		}

	}

	/**
	 * Literal codes 60001, 60002 and 60003 map to activate, authenticate and cancelSubscription.
	 * 60000 and 60004 to 60100 reach the default and are logged.
	 */
	private void HandleSubscriptionCMD(int cmd, Object[] data,
			UiEngine.UiCallBack callback) {
		switch (cmd) {
		case 60001:
			engine.getSubscriptionController().activate(cmd, data, callback);
			break;
		case 60002:
			engine.getSubscriptionController().authenticate(cmd, data, callback);
			break;
		case 60003:
			engine.getSubscriptionController().cancelSubscription();
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}

	/**
	 * Several cases cast data[0] directly, so the caller must put the expected object first: an
	 * Activity for MAINVIEW_OPEN_MAP and an AdvancedPreferenceScreen for code 4022. A wrong type
	 * throws ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
	 */
	private void HandleMainViewCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		switch (cmd) {
		case Constant.MainViewCmd.MAINVIEW_START_CMD:
			engine.getMainviewController().doStart(cmd,callback);
			break;

		case Constant.MainViewCmd.MAINVIEW_PAUSE_CMD:
			// The pause code is served by doCancel, so pausing the main view goes through the same
			// call as cancelling it.
			engine.getMainviewController().doCancel(cmd,callback);
			break;
		case Constant.MainViewCmd.MAINVIEW_STOPWHOLEAPP_CMD:
			engine.getMainviewController().doExitWholeApp(cmd,data, callback);
			break;
		case Constant.MainViewCmd.MAINVIEW_UNREGISTER_OBSERVER:
			// Unregistering passes no arguments, while registering passes only the callback. The
			// observer is therefore identified by the controller itself, not by anything given
			// here.
			engine.getMainviewController().unregisterObserver();
			break;
		case Constant.MainViewCmd.MAINVIEW_REGISTER_OBSERVER:
			engine.getMainviewController().registerObserver(callback);
			break;
		case Constant.MainViewCmd.MAINVIEW_UPDATE_LOCATION:
			engine.getMainviewController().updateLocation(cmd, data, callback);
			break;
		case Constant.MainViewCmd.MAINVIEW_OPEN_RESULT:
			engine.getMainviewController().showDetail(cmd,data,callback);
			break;
		case Constant.MainViewCmd.MAINVIEW_REFRESH_DATA:
			// MAINVIEW_REFRESH_DATA drops cmd, data and callback and just calls newSearch.
			engine.getMainviewController().newSearch();
			break;
		case Constant.MainViewCmd.MAINVIEW_OPEN_MAP:
			engine.getMainviewController().showMapActivity((Activity)data[0]);
			break;
		case Constant.MainViewCmd.MAINVIEW_CANCEL_OTA:
			engine.getMainviewController().cancelOTArequest();
			break;
		// The literal 4022 is matched only if it lies in the MainViewCmd range that routeCMD
		// checks before calling this method.
		case 4022:
			engine.getMainviewController().startEularequest((AdvancedPreferenceScreen)data[0]);
			break;
			
		default:
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}

	/**
	 * Every navigation code goes to the single navigation controller. REGISTER_NAV_CALLBACK hands
	 * over the callback itself as a listener, rather than passing it alongside a request.
	 */
	private void HandleNavCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		switch (cmd) {
		case Constant.NavigationCmd.START_NAV_TRACING:
			engine.getNavigationController().beginNavigation(cmd, data, callback);
			break;
		case Constant.NavigationCmd.RESUME_NAVIGATION:
			engine.getNavigationController().resumeNavigation(cmd, data, callback);
			break;
		case Constant.NavigationCmd.CANCEL_BEGINE_NAV:
			engine.getNavigationController().cancelBeginNav(cmd, data, callback);
			break;
		case Constant.NavigationCmd.DO_DETOUR:
			engine.getNavigationController().doDetour(cmd, data, callback);
			break;
		case Constant.NavigationCmd.START_TRACKING_GPS:
			engine.getNavigationController().startTracking(cmd, data, callback);
			break;
		case Constant.NavigationCmd.STOP_GPS_LISTENING:
			// Stopping GPS listening passes no arguments, so it cannot report completion through
			// the callback.
			engine.getNavigationController().stopGPSListening();
			break;
		case Constant.NavigationCmd.PLAY_ANNOUNCE:
			engine.getNavigationController().playAnnounce(cmd, data, callback);
			break;
		case Constant.NavigationCmd.START_DETOUR:
			engine.getNavigationController().startDetour(cmd, data, callback);
			break;
		case Constant.NavigationCmd.STOP_CLEAR_MEMORY:
			engine.getNavigationController().stopAndClear(cmd, data, callback);
			break;
		case Constant.NavigationCmd.TRIGGER_RECALCULATE:
			engine.getNavigationController()
					.triggerRecalculate(cmd, data, callback);
			break;
		case Constant.NavigationCmd.GET_TRIP_INFO:
			engine.getNavigationController()
					.getNavigationStatus(cmd, data, callback);
			break;
		case Constant.NavigationCmd.REGISTER_NAV_CALLBACK:
			engine.getNavigationController().registerListener(callback);
			break;
		case Constant.NavigationCmd.REGISTER_BACKGROUND_RUNNING_LISTENER:
			// data[0] must be a NavigationController.BackgroundOperationListener. Anything else
			// throws ClassCastException before the controller is reached.
			engine.getNavigationController().setBackgroundOperationListener(
					(NavigationController.BackgroundOperationListener) data[0]);
			break;
		case Constant.NavigationCmd.CHANGE_NAVIGATION_VOLUME:
			// The volume is read from data[0] as a String, not as a number. A caller passing an
			// Integer gets a ClassCastException.
			engine.getNavigationController().changePlayingVolume(
					(String) data[0]);
			break;
		case Constant.NavigationCmd.WARM_UP_GPS:
			engine.getNavigationController().warmUpGPS(cmd, data, callback);
			break;
		case Constant.NavigationCmd.START_TRACKING_WITH_ACCURACY_CHECK:
			engine.getNavigationController().startTrackingAccuracyCheck(cmd,
					data, callback);
			break;
		case Constant.NavigationCmd.CLEAR_DETOUR_PARAMS:
			engine.getNavigationController().clearDetourParams(cmd, data, callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}
	}

	/**
	 * Map commands are matched with an if-else chain on exact values instead of a switch.
	 * MAP_REQUEST_CMD and MAP_CANCEL_CMD take their branches but do nothing. Any other map-range
	 * code that matches no branch is ignored without a log.
	 */
	private void HandleMapCMD(int cmd, Object[] data, final UiEngine.UiCallBack callback) {

		if (cmd == Constant.MapCmd.MAP_REQUEST_CMD) {

		} else if (cmd == Constant.MapCmd.MAP_SHOWPOI_CMD) {
			engine.getMapController().requestShowPOI(cmd, data, callback);
		} else if (cmd == Constant.MapCmd.MAP_CANCEL_CMD) {

		} else if (cmd == Constant.MapCmd.MAP_CURRENT_GPS_CMD) {
			engine.getMapController().getCurrentLocationMap(cmd, data, callback);
		} else if (cmd == Constant.MapCmd.MAP_CONSTANT_GPS_CMD) {
			engine.getMapController().getConstantLocation(cmd, data, callback);
		}else if (cmd == Constant.MapCmd.MAP_STOP_GPS_CMD) {
			// Stopping the constant GPS listener and both current-address calls pass cmd and
			// callback but not data.
			engine.getMapController().stopConstantGPSListener(cmd, callback);
		} else if (cmd == Constant.MapCmd.MAP_CURRENT_ADDRESS_CMD) {
			engine.getMapController().getCurrentAddressLocation(cmd,
					callback);
		} else if (cmd == Constant.MapCmd.MAP_CANCEL_CURRENT_ADDRESS_CMD) {
			engine.getMapController().cancelCurrentAddressLocation(cmd,
					callback);
		} else if (cmd == Constant.MapCmd.MAP_TILE_REQUEST_TILES) {
			// Tile commands do not use the callback. data[0] must hold a MapTileParameters, which
			// is passed straight to the map controller to start the request.
			MapTileParameters tileParas = (MapTileParameters)data[0];
			engine.getMapController().startRequestTiles(tileParas);
		} else if(cmd == Constant.MapCmd.MAP_TILE_CANCEL_REQUEST_TILES) {
			engine.getMapController().cancelRequestTiles();
		} else if(cmd == Constant.MapCmd.MAP_TILE_CLEAR) {
			// The router always calls clearProvider with true, so callers cannot choose the other
			// variant through this command.
			engine.getMapController().clearProvider(true);
		} else if(cmd == Constant.MapCmd.MAP_TILE_RETURN_TILE) {
			// The three MAP_TILE_RETURN codes answer synchronously by writing into data[1] of the
			// caller's own array. The caller must therefore pass at least two slots and read
			// data[1] after routeCMD returns. For example, {tile, null} comes back as {tile,
			// result}. With a one-element array the write throws ArrayIndexOutOfBoundsException.
			MapTile tilePara = (MapTile)data[0];
			data[1] = engine.getMapController().getMapTile(tilePara);
		} else if(cmd == Constant.MapCmd.MAP_TILE_RETURN_BOOLEAN_TILEAVAILABLE) {
			MapTile tilePara = (MapTile)data[0];
			// Same layout as the tile lookup: a MapTile in data[0] is read, and the availability
			// answer overwrites whatever the caller left in data[1].
			data[1] = engine.getMapController().isTileAvailable(tilePara);
		} else if(cmd == Constant.MapCmd.MAP_TILE_RETURN_BOOLEAN_TRAFFICAVAILABLE) {
			MapTile tilePara = (MapTile)data[0];
			data[1] = engine.getMapController().isTrafficTileAvailable(tilePara);
		} else if(cmd == Constant.MapCmd.MAP_TILE_REGISTER_MAP) {
			MapTilesOverlay mapview = (MapTilesOverlay)data[0];
			// data[1] is unboxed to int, so null there throws NullPointerException and a
			// non-Integer throws ClassCastException. Register and unregister both expect the
			// overlay in data[0] and the priority in data[1].
			int priority = (Integer)data[1];
			engine.getMapController().registerMapView(priority, mapview);
		} else if(cmd == Constant.MapCmd.MAP_TILE_UNREGISTER_MAP) {
			MapTilesOverlay mapview = (MapTilesOverlay)data[0];
			int priority = (Integer)data[1];
			engine.getMapController().unregisterMapView(priority, mapview);
		} else if (cmd == Constant.MapCmd.MAP_SHOWINCIDENT_CMD) {
			engine.getMapController().requestShowIncident(cmd, data, callback);
		}
	}

	/**
	 * Each search type has its own controller. The start, list-opening, paging and cancel codes
	 * for one type all go to that same controller, while the generic detail views, the generic
	 * cancel and the GPS lookup go to getSearchController.
	 */
	private void HandleSearchCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		switch (cmd) {
		case Constant.SearchCmd.SEARCH_REVGEOCODE:
			engine.getRevGeoController().requestRevGeocode(cmd, data, callback);
			break;

		case Constant.SearchCmd.SEARCH_FUELSEARCH:
			engine.getFuelSearchController().handleFuelSearch(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.SEARCH_GEOCODE:
			engine.getGeoCodeController().handleGeocode(cmd, data, callback);
			break;

		case Constant.SearchCmd.SEARCH_LOCALSEARCH:
			engine.getBusinessSearchController().handleLocalSearch(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.SEARCH_WEATHERSEARCH:
			engine.getWeatherSearchController().handleWeatherSearch(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.SEARCH_EVENTSEARCH:
			engine.getEventSearchController().handleEventSearch(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.SEARCH_THEATERSEARCH:
			engine.getTheaterSearchController().handleTheaterSearch(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.SEARCH_MOVIESEARCH:
			engine.getMovieSearchController().handleMovieSearch(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.OPEN_DETAIL_VIEW:
			engine.getSearchController().handleOpenDetailView(cmd, data,
					callback);
			break;
		case Constant.SearchCmd.OPEN_DETAIL_FROM_MAP:
			// Opening a detail from the map uses a separate entry point on the same search
			// controller as the ordinary detail view.
			engine.getSearchController().handleOpenDetailViewFromMap(cmd, data,
					callback);
			break;
		case Constant.SearchCmd.OPEN_AIRPORT_LIST:
			engine.getAirportSearchController()
					.handleOpenAirportList(cmd, data, callback);
			break;

		case Constant.SearchCmd.OPEN_BUSINESS_LIST:
			engine.getBusinessSearchController().handleOpenBusinessList(cmd,
					data, callback);
			break;

		case Constant.SearchCmd.OPEN_EVENT_LIST:
			engine.getEventSearchController().handleOpenEventList(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.OPEN_GAS_LIST:
			engine.getFuelSearchController().handleOpenGasList(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.OPEN_MOVIE_LIST:
			engine.getMovieSearchController().handleOpenMovieList(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.OPEN_THEATER_LIST:
			engine.getTheaterSearchController().handleOpenTheaterList(cmd,
					data, callback);
			break;

		case Constant.SearchCmd.OPEN_WEATHER_DETAIL:
			engine.getWeatherSearchController().openWeatherDetail(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.OPEN_WEATHER_RESULT:
			engine.getWeatherSearchController()
					.openWeatherResult(cmd, data, callback);
			break;

		case Constant.SearchCmd.OPEN_WEATHER_BY_KEY:
			engine.getWeatherSearchController().openWeatherResultByKey(cmd,
					data, callback);
			break;

		// The next and previous codes for each result type are routed to the controller that ran
		// the original search. Paging through business results, for example, relies on state in
		// the business search controller.
		case Constant.SearchCmd.LOCAL_SEARCH_NEXT:
			engine.getBusinessSearchController().handleSearchNext(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.LOCAL_SEARCH_PREV:
			engine.getBusinessSearchController().handleSearchPrev(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.FUEL_SEARCH_NEXT:
			engine.getFuelSearchController().handleFuelNext(cmd, data, callback);
			break;

		case Constant.SearchCmd.FUEL_SEARCH_PREV:
			engine.getFuelSearchController().handleFuelPrev(cmd, data, callback);
			break;

		case Constant.SearchCmd.ADDRESS_SEARCH_NEXT:
			engine.getGeoCodeController().handleAddressSearchNext(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.ADDRESS_SEARCH_PREV:
			engine.getGeoCodeController().handleAddressSearchPrev(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.MOVIE_SEARCH_NEXT:
			engine.getMovieSearchController()
					.handleMovieNext(cmd, data, callback);
			break;

		case Constant.SearchCmd.MOVIE_SEARCH_PREV:
			engine.getMovieSearchController()
					.handleMoviePrev(cmd, data, callback);
			break;

		case Constant.SearchCmd.THEATER_SEARCH_NEXT:
			engine.getTheaterSearchController().handleTheaterNext(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.THEATER_SEARCH_PREV:
			engine.getTheaterSearchController().handleTheaterPrev(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.EVENT_SEARCH_NEXT:
			engine.getEventSearchController().handleEventNext(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.EVENT_SEARCH_PREV:
			engine.getEventSearchController().handleEventPrev(cmd, data,
					callback);
			break;

		case Constant.SearchCmd.SEARCH_CANCEL_REQUEST:
			engine.getSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case Constant.SearchCmd.SEARCH_REVGEOCODE_CANCEL:
			engine.getRevGeoController().cancelRevGeoRequest(cmd, data, callback);
			break;
		case Constant.SearchCmd.SEARCH_LOCALSEARCH_CANCEL:
			engine.getBusinessSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case Constant.SearchCmd.SEARCH_EVENTSEARCH_CANCEL:
			engine.getEventSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case Constant.SearchCmd.SEARCH_FUELSEARCH_CANCEL:
			engine.getFuelSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case Constant.SearchCmd.SEARCH_GEOCODE_CANCEL:
			engine.getGeoCodeController().handleCancelRequest(cmd, data, callback);
			break;
		case Constant.SearchCmd.SEARCH_MOVIESEARCH_CANCEL:
			engine.getMovieSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case Constant.SearchCmd.SEARCH_THEATERSEARCH_CANCEL:
			engine.getTheaterSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case Constant.SearchCmd.SEARCH_WEATHERSEARCH_CANCEL:
			// The weather cancel passes null in place of data, unlike the other cancel codes,
			// which pass the caller's array through unchanged.
			engine.getWeatherSearchController().cancelRequest(cmd, null, callback);
			break;
		case Constant.SearchCmd.SEARCH_TRAFFIC_INCIDENTS_CANCEL:
			engine.getTrafficSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case Constant.SearchCmd.SEARCH_GET_GPS_LOCATION:
			// The GPS location lookup is served by the generic search controller, not by a
			// type-specific one.
			engine.getSearchController().handleGetLanLat(cmd, data, callback);
			break;
		case Constant.SearchCmd.SEARCH_TRAFFIC_INCIDENTS:
			engine.getTrafficSearchController().handleTrafficSearch(cmd, data, callback);
			break;
		case Constant.SearchCmd.LOCAL_SEARCH_SUGGESTED:
			engine.getBusinessSearchController().handleSearchSuggested(cmd, data,
					callback);
			break;
		case Constant.SearchCmd.LOCAL_SEARCH_SORT_DISTANCE:
			engine.getBusinessSearchController().handleSearchSortDistance(cmd, data,
					callback);
			break;
		case Constant.SearchCmd.LOCAL_SEARCH_SORT_RELEVANCE:
			engine.getBusinessSearchController().handleSearchSortRelevance(cmd, data,
					callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}

	}

	/**
	 * Any code between 70000 and 70011 without a case here reaches the default and is logged as
	 * unhandled.
	 */
	private void HandleFeatureCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		switch (cmd) {
		case 70000:
			engine.getGBBPurchaseController().handleOpenMyAccountView(cmd, data, callback);
			break;		
		case 70002:
			engine.getGBBPurchaseController().handleOpenPriceChoice(cmd, data, callback);
			break;	
		case 70003:
			engine.getGBBPurchaseController().startSubscriptionRequest(cmd, data, callback);
			break;
		case 70004:
			engine.getGBBPurchaseController().startListFeaturesRequest(cmd, data, callback);
			break;
		case 70005:
			engine.getGBBPurchaseController().startUnSubscriptionRequest(cmd, data, callback);
			break;
		case 70006:
			// 70006, 70007 and 70008 all call the same cancel with only the callback. The purchase
			// controller receives identical arguments for all three.
			engine.getGBBPurchaseController().cancel(callback);
			break;
		case 70007:
			engine.getGBBPurchaseController().cancel(callback);
			break;
		case 70008:
			engine.getGBBPurchaseController().cancel(callback);
			break;
		case 70009:
			engine.getGBBPurchaseController().handleBackFromPurchase(cmd, data, callback);
			break;
		case 70010:
			// 70010 passes no cmd, data or callback, so completion is not reported through the
			// callback passed to routeCMD.
			engine.getGBBPurchaseController().reqLicenseComplete();
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}
	/**
	 * Only PRIVACYSTART_UP_APP is acted on. Any other code in the privacy range is logged without
	 * its value.
	 */
	private void HandlePrivacyCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		switch (cmd) {
		case  Constant.PrivacyCmd.PRIVACYSTART_UP_APP:
			engine.getPrivacyController().handlePrivacySetting(cmd, data, callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}
	}
}
