/*
 * Runs traffic incident searches for a rectangular map area and passes each reply to the cache
 * manager. handleTrafficSearch builds parameters from the request's center point and first two
 * boundary points with severity "3", records the request's map mode under its handler in mapping,
 * and starts the request. onTrafficSearch reads that mode back to choose the cache type of the
 * reply. Every end-of-request callback first runs the base class handling and then drops the
 * handler's entry.
 */
package com.jalnetec.app.atlasbook.core;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.TrafficSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.TrafficSearchRequest;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.search.traffic.TrafficSearchHandler;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;
import com.jalnetec.nb.search.traffic.TrafficSearchListener;
import com.jalnetec.nb.search.traffic.TrafficSearchParameters;
import com.jalnetec.pal.gps.Point;
import com.jalnetec.ui.tilemap.android.TileMapView;

import java.util.HashMap;

public class TrafficSearchController extends BaseSearchController implements
		TrafficSearchListener {

	private TrafficSearchHandler handler;

	private HashMap<TrafficSearchHandler, Integer> mapping = new HashMap<TrafficSearchHandler, Integer>();

	TrafficSearchController(UiEngine ue) {
		super(ue);
	}

	void handleTrafficSearch(int cmdId, Object[] args, UiCallBack cb) {
		listener = cb;
		command = cmdId;

		TrafficSearchRequest request = (TrafficSearchRequest) args[0];

		// The boundary must hold at least two points; only the first two are used, as opposite
		// corners.
		Point[] points = request.getBoundary();

		Point pt0 = points[0];
		Point pt1 = points[1];
		TrafficSearchParameters ts = new TrafficSearchParameters(request
				.getCenterPoint());
		ts.setPosition(request.getCenterPoint());
		ts.setBoundary(pt0, pt1);
		ts.setSeverity("3");
		// The handler field holds only the latest handler, so handleCancelRequest cancels the
		// latest request, while mapping keeps one mode per handler for replies to earlier
		// requests.
		handler = TrafficSearchHandler.getHandler(this, engine.getNBContext());
		mapping.put(handler, Integer.valueOf(request.getMapMode()));
		handler.startRequest(ts);
	}

	public void onTrafficSearch(
			TrafficSearchInformation trafficSearchInformation,
			TrafficSearchHandler handler) {
		Nimlog.i(this, "onTrafficSearch");
		TrafficSearchReply reply = new TrafficSearchReply(
				trafficSearchInformation);
		reply.setHasMore(trafficSearchInformation.hasMoreResults());
		// The handler's entry must still be in mapping when the reply arrives, since its Integer
		// is unboxed for getIncidentType.
		reply.setSearchType(this.getIncidentType(mapping.get(handler)));
		reply.setOperation(getOpertation());
		if (listener != null) {
			engine.getCacheManager().handleReply(command, listener, reply);
		}
	}

	void handleCancelRequest(int cmdId, Object[] args, UiCallBack cb) {
		Nimlog.i(this, "cancel");
		listener = cb;
		command = cmdId;
		if (handler != null) {
			handler.cancelRequest();
		}
	}

	@Override
	protected void cancelRequest(int cmdId, ISdkRequest request,
			UiCallBack callback) {

	}

	@Override
	public void onRequestCancelled(NBHandler arg0) {
		// Removing the entry after each finished request keeps mapping from growing with handlers
		// that will not reply again.
		super.onRequestCancelled(arg0);
		mapping.remove(arg0);
	}

	@Override
	public void onRequestComplete(NBHandler arg0) {
		super.onRequestComplete(arg0);
		mapping.remove(arg0);
	}

	@Override
	public void onRequestError(NBException arg0, NBHandler arg1) {
		super.onRequestError(arg0, arg1);
		mapping.remove(arg1);
	}

	@Override
	public void onRequestTimedOut(NBHandler arg0) {
		super.onRequestTimedOut(arg0);
		mapping.remove(arg0);
	}

	/**
	 * A TRIPSUMMARY_MODE request maps to SEARCH_INCIDENT_TRIPSUMMARY, MAINVIEW_MODE to
	 * SEARCH_INCIDENT_MAINVIEW, and any other mode to SEARCH_TRAFFIC_INCIDENT; the chosen value is
	 * narrowed to a byte.
	 */
	private byte getIncidentType(int type) {
		int value;
		switch (type) {
		case TileMapView.TRIPSUMMARY_MODE:
			value = Constant.CacheType.SEARCH_INCIDENT_TRIPSUMMARY;
			break;
		case TileMapView.MAINVIEW_MODE:
			value = Constant.CacheType.SEARCH_INCIDENT_MAINVIEW;
			break;
		default:
			value = Constant.CacheType.SEARCH_TRAFFIC_INCIDENT;
			break;
		}
		return (byte) value;
	}
}
