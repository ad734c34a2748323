package com.jalnetec.app.atlasbook.core.mainviewstate;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.event.EventSearchParameters;

import java.util.HashMap;

/**
 * The events page of one event category (the page's code): the events held at venues near the
 * fix, keyed 0..n-1.
 */
public class EventSearchState extends MainViewState {

	public EventSearchState(MainviewController controller, String code) {
		super(controller, code);
	}

	protected byte getCacheType() {
		return Constant.CacheType.MAINVIEW_SEARCH_EVENT;
	}

	protected int getSearchCommand() {
		return Constant.SearchCmd.SEARCH_EVENTSEARCH;
	}

	/**
	 * The venues with events of the page's category: the category goes in the filter as an
	 * "event-category" pair, as the filters of event summaries carry it.
	 */
	protected Object[] getSearchData(SearchCondition sc) {
		sc.setCateCode(code);
		EventSearchParameters param = new EventSearchParameters(new GPSPoint(0, 0));
		SearchFilter filter = new SearchFilter();
		filter.addSearchPair(new Pair("event-category", code));
		param.addFilter(filter);
		sc.setSearchParameters(param);
		return new Object[] { sc, Boolean.TRUE, Boolean.TRUE };
	}

	protected int getCancelCommand() {
		return Constant.SearchCmd.SEARCH_EVENTSEARCH_CANCEL;
	}

	protected Object[] getCancelData() {
		EventSearchRequest req = new EventSearchRequest(1005);
		req.setRequestType(6);
		return new Object[] { req };
	}

	/**
	 * The events of the result, keyed 0..n-1; empty when there are none.
	 */
	protected Object toPageData(CacheManager.ResultCacheInfo cache) {
		HashMap<Integer, ExtendedEvent> events = new HashMap<Integer, ExtendedEvent>();
		if (cache != null) {
			for (int i = 0; i < cache.getResultData().size(); i++) {
				Object row = cache.getResultData().get(Integer.valueOf(i));
				if (row instanceof ExtendedEvent) {
					events.put(Integer.valueOf(events.size()), (ExtendedEvent) row);
				}
			}
		}
		return events;
	}

	public void openSearchList(UiEngine.UiCallBack callback, com.jalnetec.nb.data.Location location) {
		if (cacheKey != CacheManager.NO_RESULT_KEY) {
			String name = UiEngine.getInstance().getResourceEngine().getEventCategoryByCode(code)
					.getName();
			UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.OPEN_EVENT_LIST, new Object[] { Integer.valueOf(cacheKey), name },
					callback);
		}
	}
}
