/*
 * Runs the gas prices page's search, cancels it and opens its list under the fuel cache type and
 * commands.
 */
package com.jalnetec.app.atlasbook.core.mainviewstate;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;

/**
 * The gas prices page: the nearest fuel stations with the low and average price.
 */
public class GasSearchState extends MainViewState {

	public GasSearchState(MainviewController controller, String code) {
		super(controller, code);
	}

	protected byte getCacheType() {
		return Constant.CacheType.MAINVIEW_SEARCH_FUEL;
	}

	protected int getSearchCommand() {
		return Constant.SearchCmd.SEARCH_FUELSEARCH;
	}

	protected Object[] getSearchData(SearchCondition sc) {
		// The category always comes from the build configuration, so the page's own code plays no
		// part in the search.
		sc.setCateCode(AppBuildConfig.GAS_CATEGORY_CODE);
		return new Object[] { sc };
	}

	protected int getCancelCommand() {
		return Constant.SearchCmd.SEARCH_FUELSEARCH_CANCEL;
	}

	protected Object[] getCancelData() {
		FuelSearchRequest req = new FuelSearchRequest();
		// Request type 6 marks the request as a cancel.
		req.setRequestType(6);
		return new Object[] { req };
	}

	public void openSearchList(UiEngine.UiCallBack callback, com.jalnetec.nb.data.Location location) {
		// With no cached result this does nothing and the callback is never called.
		if (cacheKey != CacheManager.NO_RESULT_KEY) {
			UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.OPEN_GAS_LIST, new Object[] { Integer.valueOf(cacheKey) },
					callback);
		}
	}
}
