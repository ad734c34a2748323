/*
 * Runs event searches for UI commands through an EventSearchHandler and turns each handler
 * callback into an EventSearchReply for the cache manager. handleEventSearch picks the search
 * point from one of three sources: coordinates given in the SearchCondition, the position and area
 * remembered from the previous search, or a fresh GPS fix fetched by handleQuickEventSearch. Every
 * route ends in postToSDKService, which dispatches on the request type and starts a search with
 * doEventSearch. next and prev page by reissuing eParam on eventSearchHandler with lastResult as
 * the cursor, so they depend on an earlier search and its reply. listener and command are
 * overwritten by each handle call, so a reply goes to the caller of the latest command.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.location.Location;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.search.EventPOIResultList;
import com.jalnetec.app.atlasbook.search.EventSummaryResultList;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.event.EventSearchHandler;
import com.jalnetec.nb.search.event.EventSearchInformation;
import com.jalnetec.nb.search.event.EventSearchListener;
import com.jalnetec.nb.search.event.EventSearchParameters;
import com.jalnetec.pal.android.gps.IGpsObserver;

/**
 * Handles event search requests and their results.
 * 
 */
public class EventSearchController extends BaseSearchController implements EventSearchListener {
	/**
	 * Information from the most recent onEventSearch. next and prev pass it as the paging cursor.
	 */
	private EventSearchInformation lastResult;
	/**
	 * Copied from the search condition on each handleEventSearch and echoed into every reply.
	 */
	private boolean isUseCurrentGPS;
	/**
	 * Set from the request in postToSDKService and echoed into the reply built by onEventSearch.
	 */
	private boolean isRequestForPOI;
	/**
	 * Cache type chosen in onEventSearch from the reply's event count and returned by
	 * getSearchType.
	 */
	private byte mSearchType;
	/**
	 * Parameters of the last started search, kept so paging can reissue them with an iteration
	 * command.
	 */
	private EventSearchParameters eParam;
	/**
	 * Replaced by getHandler on each new search. Its in-progress flag gates both new searches and
	 * next.
	 */
	EventSearchHandler eventSearchHandler;

	EventSearchController(UiEngine engine) {
		super(engine);
	}

	/**
	 * data[0] must be a SearchCondition and data[1] a Boolean new-search flag. data[2] may be
	 * null, which leaves the POI flag false, but the array needs at least three slots.
	 */
	void handleEventSearch(int cmd, Object[] data, UiEngine.UiCallBack cb) {
		listener = cb;
		command = cmd;
		SearchCondition sc = (SearchCondition) data[0];
		boolean isNew = ((Boolean) data[1]).booleanValue();
		boolean requestForEventPOI = false;
		if (data[2] != null) {
			requestForEventPOI = (Boolean) data[2];
		}

		int where = sc.getWhere();
		isUseCurrentGPS = sc.isNeedCurrentGPS();

		EventSearchRequest req = null;

		// With current GPS requested, supplied coordinates are used directly when both are set.
		// Otherwise only the area is stored now, and the GPS callback stores the coordinates
		// later.
		if (isUseCurrentGPS) {
			// A value of -999 in either coordinate sends the search down the GPS route.
			if (sc.getLatitude() != -999 && sc.getLongitude() != -999) {
				mLastUsedLantitude = sc.getLatitude();
				mLastUsedLongitude = sc.getLongitude();
				mLastSearchWhere = sc.getWhere();
				req = new EventSearchRequest(1005, sc.getLatitude(), sc.getLongitude(), sc);
				postToSDKService(cmd, req.setNewRequest(isNew).setRequestForEventPOI(requestForEventPOI), cb);
			} else {
				// no position given yet: fetch the current GPS fix first
				mLastSearchWhere = sc.getWhere();
				handleQuickEventSearch(cmd, data, cb);
			}
		} else {
			if (where == Constant.SearchCondition.PREVIOUS_SEARCH_LOCATION) {
				// reuse the position and area of the last search
				req = new EventSearchRequest(1005, mLastUsedLantitude, mLastUsedLongitude, sc
						.setWhere(mLastSearchWhere));
				postToSDKService(cmd, req.setNewRequest(isNew).setRequestForEventPOI(requestForEventPOI), cb);
			} else {
				// Storing position and area here lets a later PREVIOUS_SEARCH_LOCATION request
				// reuse them.
				mLastUsedLantitude = sc.getLatitude();
				mLastUsedLongitude = sc.getLongitude();
				mLastSearchWhere = sc.getWhere();
				req = new EventSearchRequest(1005, sc.getLatitude(), sc.getLongitude(), sc);
				postToSDKService(cmd, req.setNewRequest(isNew).setRequestForEventPOI(requestForEventPOI), cb);
			}
		}
	}

	void handleEventNext(int cmd, Object[] data, UiEngine.UiCallBack cb) {
		listener = cb;
		command = cmd;
		next();
	}

	void handleEventPrev(int cmd, Object[] data, UiEngine.UiCallBack cb) {
		listener = cb;
		command = cmd;
		prev();
	}

	/**
	 * data[0] is a cache key and an optional data[1] a category name. The first cached item picks
	 * the screen: an EventSummary opens EventSummaryResultList and anything else opens
	 * EventPOIResultList. A key with no cache entry does nothing.
	 */
	void handleOpenEventList(int cmd, Object[] data, UiEngine.UiCallBack cb) {
		int key = ((Integer) data[0]).intValue();
		CacheManager.ResultCacheInfo cache = engine.getCacheManager().readCache(key);
		if (cache != null) {
			Intent intent = new Intent();
			if (cache.getResultData().get(0) instanceof EventSummary) {
				intent.setClass(engine.getAppContenxt(), EventSummaryResultList.class);
			} else {
				intent.setClass(engine.getAppContenxt(), EventPOIResultList.class);
			}
			if (data.length == 2) {
				intent.putExtra("category_name", (String) data[1]);
			}
			// Only the key goes into the intent, not the results themselves.
			intent.putExtra("KEY_OF_CACHE", key);
			engine.getAppContenxt().startActivity(intent);
		}
	}

	/**
	 * Cancels whatever the shared handler is running, whichever request is passed in.
	 */
	@Override
	protected void cancelRequest(int cmd, ISdkRequest req, UiEngine.UiCallBack cb) {
		listener = cb;
		command = cmd;
		cancel();
	}

	/**
	 * Gets the current GPS fix and then sends the event search request.
	 * 
	 * @param data
	 *            the request information
	 * @param cb
	 *            the UI callback
	 */
	private void handleQuickEventSearch(final int cmd, final Object[] data, final UiEngine.UiCallBack cb) {
		// STATUS_START goes out at once, before the GPS fix arrives.
		cb.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_START, new Object[] { Byte.valueOf((byte) 0) });
		engine.getGPSEngine().getCurrentGPS(1005, "localsearch", new IGpsObserver() {

			@Override
			public void onLocationChanged(Location location) {
				// Reads the same data slots as handleEventSearch. The caller has already stored
				// the area, so only the coordinates are remembered here.
				SearchCondition sc = (SearchCondition) data[0];
				boolean isNew = ((Boolean) data[1]).booleanValue();
				boolean requestForEventPOI = false;
				if (data[2] != null) {
					requestForEventPOI = (Boolean) data[2];
				}
				EventSearchRequest req = null;

				mLastUsedLantitude = location.getLatitude();
				mLastUsedLongitude = location.getLongitude();

				req = new EventSearchRequest(1005, location.getLatitude(), location.getLongitude(), sc);
				postToSDKService(cmd, req.setNewRequest(isNew).setRequestForEventPOI(requestForEventPOI), cb);
			}

			@Override
			public void onLocationError(int errorCode) {
				// Error code 1 ends the command as cancelled. Codes 2, 3 and 4 each map to a
				// distinct NBException sent as STATUS_ERROR, and any other code sends nothing.
				if (errorCode == 1) {
					cb.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_CANCELED, null);
				} else if (errorCode == 2) {
					cb.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] { 0,
							new NimExceptionReply(new NBException(1001)) });
				} else if (errorCode == 3) {
					cb.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] { 0,
							new NimExceptionReply(new NBException(1012)) });
				} else if (errorCode == 4) {
					cb.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] { 0,
							new NimExceptionReply(new NBException(1002)) });
				}
			}

		});
	}

	/**
	 * Sets the cache type from the condition, then dispatches on the request type: 0 starts a
	 * fresh search, 1 pages forward, 2 pages back, 6 cancels and any other value is only logged.
	 */
	private void postToSDKService(int cmd, EventSearchRequest req, UiEngine.UiCallBack callback) {

		if (req.getSearchCondition() != null) {
			setSearchType(req.getSearchCondition().getCacheType());
		}

		switch (req.getRequestType()) {
		case 0:
			setIsNewSearch(req.isNewRequest());
			setIsRequestForPoi(req.isRequestForEventPOI());
			prepareSearch(req);
			// These parameters may be null. In that case doEventSearch builds default
			// EventSearchParameters.
			SearchParameters sf = (req.getSearchCondition().getSearchParameters());
			doEventSearch(req.getSearchCondition().getSearchText(), req.getSearchCondition().getWhen(), sf);
			break;
		case 1:
			next();
			break;
		case 2:
			prev();
			break;
		case 6:
			cancel();
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}
	}

	public void setIsNewSearch(boolean isNew) {
		isNewSearch = isNew;
	}

	public void setIsRequestForPoi(boolean b) {
		isRequestForPOI = b;
	}

	/**
	 * Do event search by name or category
	 * 
	 * @param searchName
	 *            , the name to search for, may be null
	 * @param when
	 *            , long
	 * @param sf
	 *            , the search parameters, may be null
	 */
	public void doEventSearch(String searchName, long when, SearchParameters sf) {
		// A new search is dropped without any callback while another request is in progress on the
		// current handler.
		if (eventSearchHandler == null || !eventSearchHandler.isRequestInProgress()) {
			// eParam holds the position (0, 0) here, and packageParameter is the only step before
			// the request starts.
			GPSPoint searchPoint = new GPSPoint(0, 0);
			if (sf != null) {
				// Non-null parameters must be EventSearchParameters, otherwise the cast throws
				// ClassCastException.
				eParam = (EventSearchParameters) sf;
				sf.setPosition(searchPoint);
			} else {
				eParam = null;
				eParam = new EventSearchParameters(searchPoint);
			}
			packageParameter(eParam);
			eventSearchHandler = EventSearchHandler.getHandler(this, engine.getNBContext());
			// A null name leaves whatever name the parameters already carry.
			if (searchName != null) {
				eParam.setSearchName(searchName);
			}
			eventSearchHandler.startRequest(eParam);
		}
	}

	/**
	 * next
	 */
	public void next() {
		if (eventSearchHandler != null && !eventSearchHandler.isRequestInProgress()) {
			// Paging relies on eParam and eventSearchHandler from an earlier doEventSearch. It
			// also relies on lastResult from the last reply as the cursor.
			isNewSearch = false;
			eParam.setIterationCommand(SearchParameters.ITERATION_NEXT, lastResult);
			eventSearchHandler.startRequest(eParam);
		}
	}

	/**
	 * prev
	 */
	public void prev() {
		eParam.setIterationCommand(SearchParameters.ITERATION_PREV, lastResult);
		eventSearchHandler.startRequest(eParam);
	}

	/**
	 * cancel
	 */
	public void cancel() {
		if (eventSearchHandler != null) {
			eventSearchHandler.cancelRequest();
		}
	}

	/**
	 * Process the EventSearch state changing.
	 * 
	 * @param information
	 *            , EventSearchInformation
	 */
	@Override
	public void onEventSearch(EventSearchInformation information, EventSearchHandler handler) {
		Nimlog.i(this, "On EventSearch");
		// Stored first so that a following next or prev pages from this result.
		lastResult = information;

		EventSearchReply reply = new EventSearchReply(information);
		reply.setResult(information);

		// Any event summaries give SEARCH_EVENT, or MAINVIEW_SEARCH_EVENT when the request had
		// that cache type. Zero summaries give SEARCH_VENUE. For example, a MAINVIEW_SEARCH_EVENT
		// request with 3 summaries keeps MAINVIEW_SEARCH_EVENT, while one with 0 becomes
		// SEARCH_VENUE.
		if (lastResult.getEventSummaryCount() > 0) {
			if (searchType != Constant.CacheType.MAINVIEW_SEARCH_EVENT) {
				mSearchType = Constant.CacheType.SEARCH_EVENT;
			} else {
				mSearchType = Constant.CacheType.MAINVIEW_SEARCH_EVENT;
			}
		} else {
			mSearchType = Constant.CacheType.SEARCH_VENUE;
		}

		reply.setUseCurrentGPS(isUseCurrentGPS);
		reply.setSearchParam(eParam);
		reply.setHasMore(lastResult.hasMoreResults());
		reply.setRequestForEventPOI(isRequestForPOI);
		packageReply(reply);
		// With no listener the reply is only logged and never reaches the cache manager.
		if (listener != null) {
			engine.getCacheManager().handleReply(command, listener, reply);
		} else {
			Nimlog.i(this, "listener is null");
		}
	}

	@Override
	protected byte getSearchType() {
		return mSearchType;
	}
}
