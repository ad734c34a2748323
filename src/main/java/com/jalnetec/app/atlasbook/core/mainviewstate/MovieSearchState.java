/*
 * Supplies the movies page's search to the shared flow of MainViewState. The fix goes in as a
 * search condition, the result key comes back through the base callback, and that key later opens
 * the full movie list.
 */
package com.jalnetec.app.atlasbook.core.mainviewstate;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;

/**
 * The movies page: the movies playing near the fix.
 */
public class MovieSearchState extends MainViewState {

	public MovieSearchState(MainviewController controller, String code) {
		super(controller, code);
	}

	protected byte getCacheType() {
		return Constant.CacheType.MAINVIEW_SEARCH_MOVIE;
	}

	protected int getSearchCommand() {
		return Constant.SearchCmd.SEARCH_MOVIESEARCH;
	}

	protected Object[] getSearchData(SearchCondition sc) {
		return new Object[] { sc };
	}

	protected int getCancelCommand() {
		return Constant.SearchCmd.SEARCH_MOVIESEARCH_CANCEL;
	}

	protected Object[] getCancelData() {
		// The cancel request carries request type 6, and the base cancel sends it with the movie
		// cancel command.
		EventSearchRequest req = new EventSearchRequest(1009);
		req.setRequestType(6);
		return new Object[] { req };
	}

	public void openSearchList(UiEngine.UiCallBack callback, com.jalnetec.nb.data.Location location) {
		// Until a search result has set the cache key, no list opens and the callback is never
		// called.
		if (cacheKey != CacheManager.NO_RESULT_KEY) {
			UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.OPEN_MOVIE_LIST, new Object[] { Integer.valueOf(cacheKey) },
					callback);
		}
	}
}
