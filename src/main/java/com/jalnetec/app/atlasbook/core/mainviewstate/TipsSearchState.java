/*
 * Shows the product tips without any search. search publishes them at once and then hands control
 * to the controller for the next page. The command and data hooks are not used by the overridden
 * search and cancel, so they return 0 or null.
 */
package com.jalnetec.app.atlasbook.core.mainviewstate;

import android.location.Location;

import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;

/**
 * The tips page: the product tips of the language fileset; nothing is searched.
 */
public class TipsSearchState extends MainViewState {

	public TipsSearchState(MainviewController controller, String code) {
		super(controller, code);
	}

	public void search(Location loc) {
		// Publishing before moving on stores the tips with the controller and tells the observer
		// before the next page starts.
		publish(UiEngine.getInstance().getResourceEngine().getProductTips());
		controller.updateNextStateData(loc);
	}

	public void cancelCurrentSeaching(UiEngine.UiCallBack callback) {
		// Reports the cancel with command 0, the same value getSearchCommand returns. Nothing is
		// running, so there is nothing to cancel.
		if (callback != null) {
			callback.onStatusChanged(0, UiEngine.UiCallBack.STATUS_CANCELED, null);
		}
	}

	public void openSearchList(UiEngine.UiCallBack callback, com.jalnetec.nb.data.Location location) {
		// the tips page has no list
	}

	protected byte getCacheType() {
		return 0;
	}

	protected int getSearchCommand() {
		return 0;
	}

	protected Object[] getSearchData(SearchCondition sc) {
		return null;
	}

	protected int getCancelCommand() {
		return 0;
	}

	protected Object[] getCancelData() {
		return null;
	}
}
