/*
 * Runs theater searches through an EventSearchHandler, with this controller as its listener.
 * handleTheaterSearch and handleTheaterNext build an EventSearchRequest, and postToSDKService
 * dispatches on its request type: 0 starts a new search, 1 asks for the next page, 2 for the
 * previous page, and 6 cancels. The handler, the movie parameters of the last new search and the
 * inherited callback and command are shared between calls. The callback and command stored by the
 * latest call receive the reply in onEventSearch, which wraps the result and passes it to the
 * cache manager.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.search.TheaterResultList;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.event.EventSearchHandler;
import com.jalnetec.nb.search.event.EventSearchInformation;
import com.jalnetec.nb.search.event.EventSearchListener;
import com.jalnetec.nb.search.event.MovieSearchParameters;

/**
 * Theater search: new search, next page, previous page and cancel.
 */
public class TheaterSearchController extends BaseSearchController implements
		EventSearchListener {

	private EventSearchHandler eventSearchHandler;

	private boolean isUseCurrentGPS;

	private MovieSearchParameters tParam;

	TheaterSearchController(UiEngine ue) {
		super(ue);
	}

	/**
	 * Stores the callback and command that onEventSearch later replies to; a specific-location
	 * condition overwrites the last used coordinates, while any other condition reuses the
	 * previous ones.
	 */
	void handleTheaterSearch(int cmd, Object[] args, UiCallBack cb) {
		listener = cb;
		command = cmd;
		SearchCondition sc = (SearchCondition) args[0];

		isUseCurrentGPS = sc.isNeedCurrentGPS();
		if (sc.getWhere() == Constant.SearchCondition.SPECIFIC_LOCATION) {
			mLastUsedLantitude = sc.getLatitude();
			mLastUsedLongitude = sc.getLongitude();
		}

		EventSearchRequest request = new EventSearchRequest(1008,
				mLastUsedLantitude, mLastUsedLongitude,
				sc.setWhere(mLastSearchWhere));
		postToSDKService(cmd, request, cb);
	}

	void handleTheaterNext(int cmd, Object[] args, UiCallBack cb) {
		listener = cb;
		command = cmd;
		EventSearchRequest request = new EventSearchRequest(1008);
		// Posts only when fillSearchContextInfoIntoRequest returns true; request type 1 routes the
		// request to next() in postToSDKService.
		if (fillSearchContextInfoIntoRequest(cmd, args, request, cb)) {
			request.setRequestType(1);
			postToSDKService(cmd, request, cb);
		}
	}

	void handleOpenTheaterList(int cmd, Object[] args, UiCallBack cb) {

		// args[0] is unboxed to an int, so it must be a non-null Integer naming the cached result
		// list.
		int key = (Integer) args[0];
		Intent i = new Intent(engine.getAppContenxt(), TheaterResultList.class);
		i.putExtra("KEY_OF_CACHE", key);
		engine.getAppContenxt().startActivity(i);

	}

	void handleTheaterPrev(int cmd, Object[] args, UiCallBack cb) {

	}

	@Override
	protected void cancelRequest(int cmdId, ISdkRequest request,
			UiCallBack callback) {
		listener = callback;
		command = cmdId;
		cancel();
	}

	private void postToSDKService(int command, EventSearchRequest request,
			UiCallBack callback) {

		// Set the type of request will be used to query cache
		if (request.getSearchCondition() != null) {
			// Requests without a search condition leave the previously set search type unchanged.
			setSearchType(request.getSearchCondition().getCacheType());
		}

		switch (request.getRequestType()) {

		case 0:
			// Type 0 needs a search condition, whose parameters, search text and time feed
			// doTheaterSearch.
			SearchParameters sf = request.getSearchCondition().getSearchParameters();
			prepareSearch(request);			
			doTheaterSearch(
				request.getSearchCondition().getSearchText(),
				request.getSearchCondition().getWhen(), sf);
			
			break;

		case 1:
			next(listener, (MovieSearchParameters) request.getSearchParam(),
					(EventSearchInformation) request.getSearchResult());
			break;

		case 2:
			prev(listener, (MovieSearchParameters) request.getSearchParam(),
					(EventSearchInformation) request.getSearchResult());
			break;

		case 6:
			cancel();
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
		}
	}

	/**
	 * Starts a new theater search.
	 */

	private void doTheaterSearch(String movieName, long showTimeStamp,
			SearchParameters sf) {
		// A new search starts only when no request is running; otherwise the call returns without
		// sending any request.
		if (eventSearchHandler == null
				|| !eventSearchHandler.isRequestInProgress()) {
			isNewSearch = true;
			// Set EventSearchParam
			GPSPoint gp = new GPSPoint(0.0, 0.0);
			// Supplied parameters are cast to MovieSearchParameters and reused with their position
			// set to (0.0, 0.0); otherwise fresh parameters are built at that point.
			if (sf != null) {
				tParam = (MovieSearchParameters) sf;
				tParam.setPosition(gp);
			} else {
				tParam = null;
				tParam = new MovieSearchParameters(gp);			
			}
			// A null name keeps any name already in the supplied parameters.
			if(movieName != null) {
				tParam.setSearchName(movieName);
			}
			packageParameter(tParam);
			// Each new search gets a new handler, which replaces the one that next and cancel use.
			eventSearchHandler = EventSearchHandler.getHandler(this,
					engine.getNBContext());
			eventSearchHandler.startRequest(tParam);
		}
	}

	private void next(UiCallBack listener, MovieSearchParameters tParam,
			EventSearchInformation theaterSearchResult) {
		if (eventSearchHandler == null) {
			eventSearchHandler = EventSearchHandler.getHandler(this,
					engine.getNBContext());
		}
		// A page request made while another request runs is dropped; isNewSearch is cleared so the
		// reply is treated as a page of the current search.
		if (!eventSearchHandler.isRequestInProgress()) {
			isNewSearch = false;
			tParam.setIterationCommand(SearchParameters.ITERATION_NEXT,
					theaterSearchResult);
			eventSearchHandler.startRequest(tParam);
		}
	}

	private void prev(UiCallBack listener, MovieSearchParameters tParam,
			EventSearchInformation theaterSearchResult) {
		tParam.setIterationCommand(SearchParameters.ITERATION_PREV,
				theaterSearchResult);
		eventSearchHandler.startRequest(tParam);
	}

	private void cancel() {
		if (eventSearchHandler != null) {
			eventSearchHandler.cancelRequest();
		}
	}

	/**
	 * The reply carries the tParam field, which holds the parameters of the last new search,
	 * because next and prev take their parameters as arguments and leave the field unchanged.
	 */
	public void onEventSearch(EventSearchInformation eventSearchInformation,
			EventSearchHandler handler) {
		Nimlog.i(this, "On EventSearch");
		EventSearchReply reply = new EventSearchReply(eventSearchInformation);
		reply.setSearchParam(tParam);
		reply.setHasMore(eventSearchInformation.hasMoreResults());
		reply.setUseCurrentGPS(isUseCurrentGPS);
		packageReply(reply);
		if (listener != null) {
			engine.getCacheManager().handleReply(command, listener, reply);
		}
	}
}
