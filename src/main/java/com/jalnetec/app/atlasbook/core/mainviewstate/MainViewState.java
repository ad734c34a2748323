package com.jalnetec.app.atlasbook.core.mainviewstate;

import android.location.Location;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;

/**
 * One page of the main view carousel (weather, fuel, movies, events of a category, tips). Its
 * search runs around a fix through the matching search command; the result is handed to the
 * main view controller under the page's code, the observer is told (4008, 6, {code, data}) and
 * the controller moves on to the next page. A failed search moves on without data.
 */
public abstract class MainViewState {

	protected MainviewController controller;

	protected String code;

	/** Cache key of the last result, -999 when there is none. */
	protected int cacheKey = CacheManager.NO_RESULT_KEY;

	private boolean canceled;

	protected MainViewState(MainviewController controller, String code) {
		this.controller = controller;
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public boolean hasSameCode(MainViewState state) {
		return code.equals(state.getCode());
	}

	/**
	 * Searches this page's content around the fix.
	 */
	public void search(final Location loc) {
		synchronized (this) {
			canceled = false;
		}
		SearchCondition sc = new SearchCondition();
		sc.setWhere(Constant.SearchCondition.SPECIFIC_LOCATION);
		sc.setLatitude(loc.getLatitude());
		sc.setLongitude(loc.getLongitude());
		sc.setCacheType(getCacheType());
		UiEngine.getInstance().handleUiCmd(getSearchCommand(), getSearchData(sc),
				new UiEngine.UiCallBack() {
					public void onStatusChanged(int cmd, int status, Object[] result) {
						synchronized (MainViewState.this) {
							if (canceled) {
								return;
							}
						}
						if (status == STATUS_GET_RESULT) {
							cacheKey = ((ISdkReply.KeyReply) result[1]).getKey();
							publish(toPageData(UiEngine.getInstance().getCacheManager().readCache(
									cacheKey)));
							controller.updateNextStateData(loc);
						} else if (status == STATUS_ERROR || status == STATUS_TIME_OUT) {
							controller.updateNextStateData(loc);
						}
					}
				});
	}

	/**
	 * Stores the page's data with the controller and tells the observer.
	 */
	protected void publish(Object data) {
		controller.addResultData(code, data);
		UiEngine.UiCallBack observer = controller.getObserver();
		if (observer != null) {
			observer.onStatusChanged(4008, UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] { code, data });
		}
	}

	/**
	 * Cancels the running search; callback, when given, is told with status 0.
	 */
	public void cancelCurrentSeaching(UiEngine.UiCallBack callback) {
		synchronized (this) {
			canceled = true;
		}
		UiEngine.getInstance().handleUiCmd(getCancelCommand(), getCancelData(), null);
		if (callback != null) {
			callback.onStatusChanged(getSearchCommand(), UiEngine.UiCallBack.STATUS_CANCELED, null);
		}
	}

	/**
	 * Opens the full list of the page's last result.
	 */
	public abstract void openSearchList(UiEngine.UiCallBack callback,
			com.jalnetec.nb.data.Location location);

	protected abstract byte getCacheType();

	protected abstract int getSearchCommand();

	protected abstract Object[] getSearchData(SearchCondition sc);

	protected abstract int getCancelCommand();

	protected abstract Object[] getCancelData();

	/**
	 * The data the carousel page shows for a cached result (null when there is none).
	 */
	protected Object toPageData(CacheManager.ResultCacheInfo cache) {
		return cache;
	}
}
