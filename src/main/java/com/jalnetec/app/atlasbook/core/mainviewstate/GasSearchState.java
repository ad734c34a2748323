package com.jalnetec.app.atlasbook.core.mainviewstate;

import com.jalnetec.app.atlasbook.AppBuildConfig;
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
		return 21;
	}

	protected int getSearchCommand() {
		return 8002;
	}

	protected Object[] getSearchData(SearchCondition sc) {
		sc.setCateCode(AppBuildConfig.GAS_CATEGORY_CODE);
		return new Object[] { sc };
	}

	protected int getCancelCommand() {
		return 8039;
	}

	protected Object[] getCancelData() {
		FuelSearchRequest req = new FuelSearchRequest();
		req.setRequestType(6);
		return new Object[] { req };
	}

	public void openSearchList(UiEngine.UiCallBack callback, com.jalnetec.nb.data.Location location) {
		if (cacheKey != -999) {
			UiEngine.getInstance().handleUiCmd(8014, new Object[] { Integer.valueOf(cacheKey) },
					callback);
		}
	}
}
