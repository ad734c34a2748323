/*
 * Supplies the weather page's search to the shared flow of MainViewState. Unlike the movies page
 * it sends no cancel data, and opening its full view passes the result key together with the
 * location.
 */
package com.jalnetec.app.atlasbook.core.mainviewstate;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;

/**
 * The weather page: current conditions and a short forecast around the fix.
 */
public class WeatherSearchState extends MainViewState {

	public WeatherSearchState(MainviewController controller, String code) {
		super(controller, code);
	}

	protected byte getCacheType() {
		return Constant.CacheType.MAINVIEW_SEARCH_WEATHER;
	}

	protected int getSearchCommand() {
		return Constant.SearchCmd.SEARCH_WEATHERSEARCH;
	}

	protected Object[] getSearchData(SearchCondition sc) {
		return new Object[] { sc };
	}

	protected int getCancelCommand() {
		return Constant.SearchCmd.SEARCH_WEATHERSEARCH_CANCEL;
	}

	/**
	 * The weather cancel command is sent without a request object.
	 */
	protected Object[] getCancelData() {
		return null;
	}

	public void openSearchList(UiEngine.UiCallBack callback, com.jalnetec.nb.data.Location location) {
		// Until a search result sets the cache key, opening does nothing and the callback is not
		// called.
		if (cacheKey != CacheManager.NO_RESULT_KEY) {
			UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.OPEN_WEATHER_BY_KEY, new Object[] { Integer.valueOf(cacheKey),
					location }, callback);
		}
	}
}
