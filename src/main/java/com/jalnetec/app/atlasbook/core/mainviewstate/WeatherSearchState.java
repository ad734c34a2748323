package com.jalnetec.app.atlasbook.core.mainviewstate;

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
		return 24;
	}

	protected int getSearchCommand() {
		return 8005;
	}

	protected Object[] getSearchData(SearchCondition sc) {
		return new Object[] { sc };
	}

	protected int getCancelCommand() {
		return 8041;
	}

	protected Object[] getCancelData() {
		return null;
	}

	public void openSearchList(UiEngine.UiCallBack callback, com.jalnetec.nb.data.Location location) {
		if (cacheKey != -999) {
			UiEngine.getInstance().handleUiCmd(8038, new Object[] { Integer.valueOf(cacheKey),
					location }, callback);
		}
	}
}
