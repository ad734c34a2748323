/*
 * Turns UI commands into detail-view launches, one-shot current-GPS lookups and GPS cancels, and
 * reports progress through the UiEngine callback.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.location.Location;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.GpsLocationReply;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.search.DetailViewActivity;
import com.jalnetec.nb.NBException;
import com.jalnetec.pal.android.gps.IGpsObserver;

/**
 * Handles detail view and location commands for search.
 * 
 */
public class SearchController {
	private UiEngine engine;

	SearchController(UiEngine engine) {
		this.engine = engine;
	}

	/**
	 * objs[0] is the detail type and objs[1] the cache key. The array length picks at most one
	 * extra: 4 reads contact ids from [2] and [3], 5 reads a Boolean theatre flag from [4], and 6
	 * sets ENABLE_BY_BING when [5] is TRUE. Example: a length-5 array never sets contact extras,
	 * even though [2] and [3] exist.
	 */
	void handleOpenDetailView(int command, Object[] objs, UiEngine.UiCallBack callback) {
		Intent intent = new Intent(engine.getAppContenxt(),
				DetailViewActivity.class);
		int type = ((Integer) objs[0]).intValue();
		intent.putExtra("SEARCH_DETAIL_TYPE", type);
		int keyOfCache = ((Integer) objs[1]).intValue();
		intent.putExtra("KEY_OF_CACHE", keyOfCache);
		if (objs.length == 4 && objs[3] != null) {
			int personId = ((Integer) objs[2]).intValue();
			intent.putExtra("contact_person_id", personId);
			int addressType = ((Integer) objs[3]).intValue();
			intent.putExtra("contact_address_type", addressType);
			intent.putExtra("location_from_contact", true);
		}
		if (objs.length == 5 && objs[4] != null) {
			intent.putExtra("location_from_theatre", (Boolean) objs[4]);
		}
		if (objs.length == 6 && objs[5] != null) {
			if (new Boolean(true).equals(objs[5]))
				intent.putExtra("ENABLE_BY_BING", true);
		}
		engine.getAppContenxt().startActivity(intent);
	}

	void handleOpenDetailViewFromMap(int command, Object[] objs,
			UiEngine.UiCallBack callback) {
		// objs[0] must be an Intent; only its target class is changed, so its extras go to the
		// detail view.
		Intent i = (Intent) objs[0];
		i.setClass(engine.getAppContenxt(),
				DetailViewActivity.class);
		engine.getAppContenxt().startActivity(i);
	}

	void handleGetLanLat(final int command, Object[] obj,
			final UiEngine.UiCallBack callback) {
		// STATUS_START is reported before the GPS request is made.
		callback.onStatusChanged(command, UiEngine.UiCallBack.STATUS_START, new Object[] { (byte) 0 });
		engine.getGPSEngine().getCurrentGPS(1002, "localsearch",
				new IGpsObserver() {

					public void onLocationChanged(Location location) {
						GpsLocationReply gpsLocationReply = new GpsLocationReply(
								location);
						callback.onStatusChanged(command, UiEngine.UiCallBack.STATUS_GET_RESULT,
								new Object[] { Integer.valueOf(0),
										gpsLocationReply });
					}

					// GPS error 1 is reported as a cancel. Errors 2, 4 and 3 become errors
					// carrying NBException codes 1001, 1002 and 1012. Any other error sends no
					// callback.
					public void onLocationError(int error) {
						if (error == 1) {
							callback.onStatusChanged(command,
									UiEngine.UiCallBack.STATUS_CANCELED, null);
						} else if (error == 2) {
							callback.onStatusChanged(
									command,
									UiEngine.UiCallBack.STATUS_ERROR,
									new Object[] { Integer.valueOf(0),
											new NimExceptionReply(
													new NBException(1001)) });
						} else if (error == 4) {
							callback.onStatusChanged(
									command,
									UiEngine.UiCallBack.STATUS_ERROR,
									new Object[] { Integer.valueOf(0),
											new NimExceptionReply(
													new NBException(1002)) });
						} else if (error == 3) {
							callback.onStatusChanged(
									command,
									UiEngine.UiCallBack.STATUS_ERROR,
									new Object[] { Integer.valueOf(0),
											new NimExceptionReply(
													new NBException(1012)) });
						}
					}

				});
	}

	/**
	 * objs[0] must be an ISdkRequest; the cancel is sent only while the GPS engine reports it is
	 * receiving for that request's type.
	 */
	void handleCancelRequest(int command, Object[] objs, UiEngine.UiCallBack callback) {
		ISdkRequest sdkRequest = (ISdkRequest) objs[0];
		if (engine.getGPSEngine().isRecieving(sdkRequest.getType())) {
			engine.getGPSEngine().cancel(sdkRequest.getType());
		}
	}
}
