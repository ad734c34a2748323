package com.jalnetec.app.atlasbook.core;

import android.app.Activity;

import com.jalnetec.app.atlasbook.preference.AdvancedPreferenceScreen;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.maptile.MapTile;
import com.jalnetec.nb.maptile.MapTileParameters;
import com.jalnetec.ui.tilemap.android.MapTilesOverlay;

/**
 * Routes integer command codes to the controllers held by UiEngine. Each handler forwards the cmd,
 * data and callback, or a subset of them, depending on what the controller method takes.
 */
public class CMDRouter {

	private UiEngine engine;

	/**
	 * The engine is not checked for null. Every handler calls through it, so a null engine fails
	 * with NullPointerException at the first command that reaches a handler.
	 */
	CMDRouter(UiEngine engine) {
		this.engine = engine;
	}

	// Dispatches a command to its handler by the numeric range it falls in.
	void routeCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// The ranges do not overlap, so the order of the checks does not change which handler
		// runs. A number outside every range, such as 9500 or 10500, is dropped without any log
		// entry. Ranges 1000-3999 and 6000-6999 are matched only so that they are ignored.
		if (cmd >= 0
				&& cmd <= 999) {
			HandleMapCMD(cmd, data, callback);
		} else if (cmd >= 7000
				&& cmd <= 7999) {
			HandleNavCMD(cmd, data, callback);
		} else if (cmd >= 8000
				&& cmd <= 8999) {
			HandleSearchCMD(cmd, data, callback);
		} else if ((cmd >= 1000 && cmd <= 1999)
				|| (cmd >= 2000 && cmd <= 2999)
				|| (cmd >= 3000 && cmd <= 3999)) {
			// No UI, ignore.
		} else if (cmd >= 4000
				&& cmd <= 4999) {
			HandleMainViewCMD(cmd, data, callback);
		} else if (cmd >= 6000
				&& cmd <= 6999) {
			// Not handled here.
		} else if (cmd >= 10000
				&& cmd <= 10020) {
			HandlePlaceMessageCMD(cmd, data, callback);
		} else if (cmd >= 11000
				&& cmd <= 11010) {
			HandleFacebookCMD(cmd, data, callback);
		} else if (cmd >= 20021
				&& cmd <= 20030) {
			HandleSyncPlaceMessageCMD(cmd, data, callback);
		} else if (cmd >= 30031
				&& cmd <= 30040) {
			HanldStartupApp(cmd, data, callback);
		} else if (cmd >= 5000
				&& cmd <= 5999) {
			handleMessageCMD(cmd, data, callback);
		}else if (cmd >= 40000
				&& cmd <= 40007) {
			handleASRCMD(cmd, data, callback);
		}else if (cmd >= 50000
				&& cmd <= 50008) {
			handleAnalyticsCMD(cmd, data, callback);
		}else if (cmd >= 60000
				&& cmd <= 60100) {
			HandleSubscriptionCMD(cmd, data, callback);
		} else if (cmd >= 70000
				&& cmd <= 70011) {
			HandleFeatureCMD(cmd, data, callback);
		} else if (cmd >= 80000
		&& cmd <= 80000) {
			HandleSMSCMD(cmd, data, callback);
		} else if (cmd >= 50031
				&& cmd <= 50040) {
			HandlePrivacyCMD(cmd, data, callback);
		}
	}

	private void HandleSMSCMD(int cmd, Object[] data,
			UiEngine.UiCallBack callback) {
		// The ASR controller's status is reset before the place message is shown. Any other code
		// in this range does nothing.
		switch (cmd) {
			case 80000:
				engine.getASRController().ResetStatus();
				engine.getASRController().ShowPlaceMessage();
			default:
		}
		
	}

	private void handleAnalyticsCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// Every code in 50000-50008 has a case, so the default is reached only if the router's
		// range widens.
		switch (cmd) {
		case 50000:
			engine.getAnalyticsController().upload();
			break;
		
		case 50001:
			engine.getAnalyticsController().startProfilelog(cmd,data,callback);
			break;

		case 50002:
			engine.getAnalyticsController().cancelRequest();
			break;
			
		case 50003:
			engine.getAnalyticsController().addRouteState(data);
			break;
			
		case 50004:
			engine.getAnalyticsController().addGpsLog(data);
			break;
			
		case 50005:
			engine.getAnalyticsController().addPOILog(data);
			break;	
			
		case 50006:
			engine.getAnalyticsController().addPOILogByOrigin(data);
			break;
			
		case 50007:
			engine.getAnalyticsController().addWifiLog(data);
			break;

		case 50008:
			engine.getAnalyticsController().clear();
			break;

		default:
			Nimlog.e(this, "Unhandled CMD:" + cmd);
			break;
		}
	}

	private void handleASRCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// Every code in 40000-40007 has a case. 40003 takes no arguments, while the others forward
		// cmd, data and, for most, the callback.
		switch (cmd) {
	
		case 40000:
			engine.getASRController().doStart(cmd,data,callback);
			break;
			
		case 40001:
			engine.getASRController().openASRActivity(cmd,data);
			break;
			
		case 40002:
			engine.getASRController().doRecognition(cmd,data,callback);
			break;
			
		case 40003:
			engine.getASRController().doCancel();
			break;
			
		case 40004:
			engine.getASRController().doDisambiguate(cmd,data,callback);
			break;
			
		case 40005:
			engine.getASRController().doLocalSearch(cmd,data,callback);
			break;
			
		case 40006:
			engine.getASRController().doDataStore(cmd,data,callback);
			break;
			
		case 40007:
			engine.getASRController().doEnd(cmd,data,callback);
			break;
			
		default:
			Nimlog.e(this, "Unhandled CMD:" + cmd);
			break;
		}
	}

	private void handleMessageCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// The router sends all of 5000-5999 here, but only 5001-5004 are handled; 5000 and the
		// rest are logged.
		switch (cmd) {
		case 5001:
			engine.getServerMessageController()
					.checkServerMessageStatus(cmd, data, callback);
			break;

		case 5002:
			engine.getServerMessageController().cancelCheckStatus(callback);
			break;

		case 5003:
			engine.getServerMessageController().getNewestServerMessage(cmd,
					data, callback);
			break;

		case 5004:
			engine.getServerMessageController().cancel(callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD:" + cmd);
			break;
		}
	}


	private void HanldStartupApp(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// Unmatched startup commands (30035-30040) are ignored without logging.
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

	private void HandleSyncPlaceMessageCMD(int cmd, Object[] data,
			UiEngine.UiCallBack callback) {
		// 20021 and 20026-20030 also reach this switch and are only logged. 20022/20023 go to the
		// inbox sync controller, and 20024/20025 go to the favourites/recent sync controller.
		switch (cmd) {
		case 20022:
			engine.getSyncMsgController().syncPlaceInbox(cmd, data, callback);
			break;

		case 20023:
			engine.getSyncMsgController().syncPlaceInboxCancel(cmd, data,
					callback);
			break;

		case 20024:
			engine.getSyncFavAndRecController().syncFavouriteAndRecent(cmd,
					data, callback);
			break;

		case 20025:
			engine.getSyncFavAndRecController().cancelsyncFavouriteAndRecent(
					cmd, data, callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}
	}

	private void HandlePlaceMessageCMD(int cmd, Object[] data,
			UiEngine.UiCallBack callback) {
		// 10011 and 10017-10020 reach this switch and are only logged. 10016 is handled by the SMS
		// controller, not the message controller.
		switch (cmd) {
		case 10000:
			engine.getMessageController().sendPlaceMsg(cmd, data, callback);
			break;
		case 10001:
			engine.getMessageController().sendCurrentLocationPlaceMsg(cmd, data, callback);
			break;
		case 10002:
			engine.getMessageController().getTotalReceiveMsgCount(cmd, data,
					callback);
			break;

		case 10003:
			engine.getMessageController().clearInbox(cmd, data, callback);
			break;

		case 10004:
			engine.getMessageController().clearSentbox(cmd, data, callback);
			break;

		case 10005:
			engine.getMessageController().getUnreadMsgCount(cmd, data, callback);
			break;
			
		case 10006:
			engine.getMessageController().getSendMsgCount(cmd, data, callback);
			break;

		case 10007:
			engine.getMessageController().getInboxPlaceMsg(cmd, data, callback);
			break;

		case 10008:
			engine.getMessageController().getSentPlaceMsg(cmd, data, callback);
			break;

		case 10009:
			engine.getMessageController().openMsgDetailActivity(cmd, data,
					callback);
			break;

		case 10010:
			engine.getMessageController().DeletePlaceMessage(cmd, data, callback);
			break;

		case 10012:
			engine.getMessageController().showMessagePOIOnMap(cmd, data,
					callback);
			break;

		case 10013:
			engine.getMessageController().handleCancelRequest(cmd, data,
					callback);
			break;

		case 10014:
			engine.getMessageController().OpenMessageBox(cmd, data, callback);
			break;
			
		case 10015:
			engine.getMessageController().clearAllMsg(cmd, data, callback);
			break;

		case 10016:
			engine.getSmsController().handleSMS(cmd, data, callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}
	}

	private void HandleFacebookCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// 11000, 11003 and 11010 route here but are only logged.
		switch (cmd) {
		case 11001:
			engine.getFacebookController().doStart(data);
			break;

		case 11002:
			engine.getFacebookController().startActivateActivity(data);
			break;

		case 11004:
			engine.getFacebookController().doActivate(cmd, data, callback);
			break;

		case 11005:
			engine.getFacebookController().cancelActivate();
			break;

		case 11006:
			engine.getFacebookController().updateMessage(cmd, data, callback);
			break;

		case 11007:
			engine.getFacebookController().cancelUpdate();
			break;

		case 11008:
			// Any data passed with 11008 is not forwarded; the controller always receives null
			// here.
			engine.getFacebookController().getKeyURL(cmd, null, callback);
			break;

		case 11009:
			engine.getFacebookController().cancelGetKeyURL();
			break;

		default:
			Nimlog.e(this, "unhandled CMD");
			break;
		}

	}

	private void HandleSubscriptionCMD(int cmd, Object[] data,
			UiEngine.UiCallBack callback) {
		// The router sends all of 60000-60100 here, but only 60001-60003 are handled.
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

	private void HandleMainViewCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// The 4000-4999 range is sparse: only the listed codes act, and the rest are logged.
		switch (cmd) {
		case 4001:
			engine.getMainviewController().doStart(cmd,callback);
			break;

		case 4002:
			engine.getMainviewController().doCancel(cmd,callback);
			break;
		case 4003:
			engine.getMainviewController().doExitWholeApp(cmd,data, callback);
			break;
		case 4013:
			engine.getMainviewController().unregisterObserver();
			break;
		case 4014:
			engine.getMainviewController().registerObserver(callback);
			break;
		// 4105 falls inside the 4000-4999 range, so it reaches this switch even though it is out
		// of sequence with the 40xx cases around it.
		case 4105:
			engine.getMainviewController().updateLocation(cmd, data, callback);
			break;
		case 4015:
			engine.getMainviewController().showDetail(cmd,data,callback);
			break;
		case 4016:
			engine.getMainviewController().newSearch();
			break;
		case 4019:
			// data[0] must be the calling Activity. Any other type throws ClassCastException.
			engine.getMainviewController().showMapActivity((Activity)data[0]);
			break;
		case 4021:
			engine.getMainviewController().cancelOTArequest();
			break;
		case 4022:
			// data[0] must be an AdvancedPreferenceScreen.
			engine.getMainviewController().startEularequest((AdvancedPreferenceScreen)data[0]);
			break;
			
		default:
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}

	private void HandleNavCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// Gaps in 7000-7999, such as 7002, 7004 and 7007-7009, are logged as unhandled.
		switch (cmd) {
		case 7001:
			engine.getNavigationController().beginNavigation(cmd, data, callback);
			break;
		case 7003:
			engine.getNavigationController().resumeNavigation(cmd, data, callback);
			break;
		case 7005:
			engine.getNavigationController().cancelBeginNav(cmd, data, callback);
			break;
		case 7006:
			engine.getNavigationController().doDetour(cmd, data, callback);
			break;
		case 7010:
			engine.getNavigationController().startTracking(cmd, data, callback);
			break;
		case 7011:
			engine.getNavigationController().stopGPSListening();
			break;
		case 7012:
			engine.getNavigationController().playAnnounce(cmd, data, callback);
			break;
		case 7014:
			engine.getNavigationController().startDetour(cmd, data, callback);
			break;
		case 7015:
			engine.getNavigationController().stopAndClear(cmd, data, callback);
			break;
		case 7016:
			engine.getNavigationController()
					.triggerRecalculate(cmd, data, callback);
			break;
		case 7017:
			engine.getNavigationController()
					.getNavigationStatus(cmd, data, callback);
			break;
		case 7018:
			engine.getNavigationController().registerListener(callback);
			break;
		case 7019:
			// data[0] must implement NavigationController.BackgroundOperationListener.
			engine.getNavigationController().setBackgroundOperationListener(
					(NavigationController.BackgroundOperationListener) data[0]);
			break;
		case 7020:
			// data[0] must be a String. It is passed as-is to the volume change.
			engine.getNavigationController().changePlayingVolume(
					(String) data[0]);
			break;
		case 7021:
			engine.getNavigationController().warmUpGPS(cmd, data, callback);
			break;
		case 7022:
			engine.getNavigationController().startTrackingAccuracyCheck(cmd,
					data, callback);
			break;
		case 7023:
			engine.getNavigationController().clearDetourParams(cmd, data, callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}
	}

	private void HandleMapCMD(int cmd, Object[] data, final UiEngine.UiCallBack callback) {

		// Commands 101 and 104 are accepted but do nothing. Any other number in 0-999 that matches
		// no branch is dropped without a log entry, unlike the switch-based handlers.
		if (cmd == 101) {

		} else if (cmd == 103) {
			engine.getMapController().requestShowPOI(cmd, data, callback);
		} else if (cmd == 104) {

		} else if (cmd == 105) {
			engine.getMapController().getCurrentLocationMap(cmd, data, callback);
		} else if (cmd == 106) {
			engine.getMapController().getConstantLocation(cmd, data, callback);
		}else if (cmd == 107) {
			engine.getMapController().stopConstantGPSListener(cmd, callback);
		} else if (cmd == 108) {
			engine.getMapController().getCurrentAddressLocation(cmd,
					callback);
		} else if (cmd == 109) {
			engine.getMapController().cancelCurrentAddressLocation(cmd,
					callback);
		} else if (cmd == 110) {
			MapTileParameters tileParas = (MapTileParameters)data[0];
			engine.getMapController().startRequestTiles(tileParas);
		} else if(cmd == 111) {
			engine.getMapController().cancelRequestTiles();
		} else if(cmd == 112) {
			engine.getMapController().clearProvider(true);
		} else if(cmd == 113) {
			MapTile tilePara = (MapTile)data[0];
			data[1] = engine.getMapController().getMapTile(tilePara);
		} else if(cmd == 114) {
			MapTile tilePara = (MapTile)data[0];
			data[1] = engine.getMapController().isTileAvailable(tilePara);
		} else if(cmd == 115) {
			MapTile tilePara = (MapTile)data[0];
			data[1] = engine.getMapController().isTrafficTileAvailable(tilePara);
		} else if(cmd == 116) {
			// data[0] must be a MapTilesOverlay and data[1] an Integer priority. A null priority
			// throws NullPointerException when unboxed, and a wrong type throws
			// ClassCastException.
			MapTilesOverlay mapview = (MapTilesOverlay)data[0];
			int priority = (Integer)data[1];
			engine.getMapController().registerMapView(priority, mapview);
		} else if(cmd == 117) {
			MapTilesOverlay mapview = (MapTilesOverlay)data[0];
			int priority = (Integer)data[1];
			engine.getMapController().unregisterMapView(priority, mapview);
		} else if (cmd == 118) {
			engine.getMapController().requestShowIncident(cmd, data, callback);
		}
	}

	private void HandleSearchCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// Case order here does not matter; each code maps to exactly one controller call. List,
		// next/prev and cancel commands for one search type go to that type's controller.
		switch (cmd) {
		case 8001:
			engine.getRevGeoController().requestRevGeocode(cmd, data, callback);
			break;

		case 8002:
			engine.getFuelSearchController().handleFuelSearch(cmd, data,
					callback);
			break;

		case 8003:
			engine.getGeoCodeController().handleGeocode(cmd, data, callback);
			break;

		case 8004:
			engine.getBusinessSearchController().handleLocalSearch(cmd, data,
					callback);
			break;

		case 8005:
			engine.getWeatherSearchController().handleWeatherSearch(cmd, data,
					callback);
			break;

		case 8006:
			engine.getEventSearchController().handleEventSearch(cmd, data,
					callback);
			break;

		case 8032:
			engine.getTheaterSearchController().handleTheaterSearch(cmd, data,
					callback);
			break;

		case 8035:
			engine.getMovieSearchController().handleMovieSearch(cmd, data,
					callback);
			break;

		case 8009:
			engine.getSearchController().handleOpenDetailView(cmd, data,
					callback);
			break;
		case 8027:
			engine.getSearchController().handleOpenDetailViewFromMap(cmd, data,
					callback);
			break;
		case 8051:
			engine.getAirportSearchController()
					.handleOpenAirportList(cmd, data, callback);
			break;

		case 8011:
			engine.getBusinessSearchController().handleOpenBusinessList(cmd,
					data, callback);
			break;

		case 8023:
			engine.getEventSearchController().handleOpenEventList(cmd, data,
					callback);
			break;

		case 8014:
			engine.getFuelSearchController().handleOpenGasList(cmd, data,
					callback);
			break;

		case 8017:
			engine.getMovieSearchController().handleOpenMovieList(cmd, data,
					callback);
			break;

		case 8020:
			engine.getTheaterSearchController().handleOpenTheaterList(cmd,
					data, callback);
			break;

		case 8052:
			engine.getWeatherSearchController().openWeatherDetail(cmd, data,
					callback);
			break;

		case 8031:
			engine.getWeatherSearchController()
					.openWeatherResult(cmd, data, callback);
			break;

		case 8038:
			engine.getWeatherSearchController().openWeatherResultByKey(cmd,
					data, callback);
			break;

		case 8012:
			engine.getBusinessSearchController().handleSearchNext(cmd, data,
					callback);
			break;

		case 8013:
			engine.getBusinessSearchController().handleSearchPrev(cmd, data,
					callback);
			break;

		case 8015:
			engine.getFuelSearchController().handleFuelNext(cmd, data, callback);
			break;

		case 8016:
			engine.getFuelSearchController().handleFuelPrev(cmd, data, callback);
			break;

		case 8028:
			engine.getGeoCodeController().handleAddressSearchNext(cmd, data,
					callback);
			break;

		case 8029:
			engine.getGeoCodeController().handleAddressSearchPrev(cmd, data,
					callback);
			break;

		case 8018:
			engine.getMovieSearchController()
					.handleMovieNext(cmd, data, callback);
			break;

		case 8019:
			engine.getMovieSearchController()
					.handleMoviePrev(cmd, data, callback);
			break;

		case 8033:
			engine.getTheaterSearchController().handleTheaterNext(cmd, data,
					callback);
			break;

		case 8034:
			engine.getTheaterSearchController().handleTheaterPrev(cmd, data,
					callback);
			break;

		case 8021:
			engine.getEventSearchController().handleEventNext(cmd, data,
					callback);
			break;

		case 8022:
			engine.getEventSearchController().handleEventPrev(cmd, data,
					callback);
			break;

		case 8024:
			// 8024 cancels through the general search controller. Each specific search type has
			// its own cancel command below (8037-8047).
			engine.getSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case 8037:
			engine.getRevGeoController().cancelRevGeoRequest(cmd, data, callback);
			break;
		case 8043:
			engine.getBusinessSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case 8044:
			engine.getEventSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case 8039:
			engine.getFuelSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case 8045:
			engine.getGeoCodeController().handleCancelRequest(cmd, data, callback);
			break;
		case 8040:
			engine.getMovieSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case 8042:
			engine.getTheaterSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case 8041:
			// Unlike the other cancel commands, the weather cancel always passes null in place of
			// data.
			engine.getWeatherSearchController().cancelRequest(cmd, null, callback);
			break;
		case 8047:
			engine.getTrafficSearchController().handleCancelRequest(cmd, data, callback);
			break;
		case 8036:
			engine.getSearchController().handleGetLanLat(cmd, data, callback);
			break;
		case 8046:
			engine.getTrafficSearchController().handleTrafficSearch(cmd, data, callback);
			break;
		case 8055:
			engine.getBusinessSearchController().handleSearchSuggested(cmd, data,
					callback);
			break;
		case 8053:
			engine.getBusinessSearchController().handleSearchSortDistance(cmd, data,
					callback);
			break;
		case 8054:
			engine.getBusinessSearchController().handleSearchSortRelevance(cmd, data,
					callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}

	}

	private void HandleFeatureCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// 70001 and 70011 route here but are only logged.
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
			// 70006, 70007 and 70008 all do the same thing: cancel through the purchase controller
			// with the caller's callback.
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
			engine.getGBBPurchaseController().reqLicenseComplete();
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}
	private void HandlePrivacyCMD(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// Only 50031 is handled; the rest of 50032-50040 is logged.
		switch (cmd) {
		case  50031:
			engine.getPrivacyController().handlePrivacySetting(cmd, data, callback);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}
	}
}
