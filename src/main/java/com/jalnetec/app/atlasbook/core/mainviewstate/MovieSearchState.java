package com.jalnetec.app.atlasbook.core.mainviewstate;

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
		return 22;
	}

	protected int getSearchCommand() {
		return 8035;
	}

	protected Object[] getSearchData(SearchCondition sc) {
		return new Object[] { sc };
	}

	protected int getCancelCommand() {
		return 8040;
	}

	protected Object[] getCancelData() {
		EventSearchRequest req = new EventSearchRequest(1009);
		req.setRequestType(6);
		return new Object[] { req };
	}

	public void openSearchList(UiEngine.UiCallBack callback, com.jalnetec.nb.data.Location location) {
		if (cacheKey != -999) {
			UiEngine.getInstance().handleUiCmd(8017, new Object[] { Integer.valueOf(cacheKey) },
					callback);
		}
	}
}
