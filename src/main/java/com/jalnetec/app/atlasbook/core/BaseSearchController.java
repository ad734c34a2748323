package com.jalnetec.app.atlasbook.core;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.SearchParameters;

/**
 * Parent of the search controllers: keeps the caller and command of the latest request, the
 * point and condition of the last new search, fills paging requests from the cache and reports
 * the handler's request states to the caller.
 */
public abstract class BaseSearchController {
	protected UiEngine engine;
	protected UiEngine.UiCallBack listener;
	protected int command;
	protected boolean isNewSearch = true;
	protected byte searchType;
	protected double mLastUsedLantitude = -999.0;
	protected double mLastUsedLongitude = -999.0;
	protected int mLastSearchWhere = Constant.SearchCondition.WHERE_MY_POSITION;

	BaseSearchController(UiEngine engine) {
		this.engine = engine;
	}

	void setSearchType(byte type) {
		searchType = type;
	}

	protected byte getSearchType() {
		return searchType;
	}

	/**
	 * 1 (create a cache entry) for a new search, 0 (append to it) for another page.
	 */
	short getOpertation() {
		return isNewSearch ? Constant.CacheOperation.OPERATION_CREATE : Constant.CacheOperation.OPERATION_APPEND;
	}

	protected abstract void cancelRequest(int cmd, ISdkRequest req, UiEngine.UiCallBack cb);

	/**
	 * data[0] is the request to cancel.
	 */
	void handleCancelRequest(int cmd, Object[] data, UiEngine.UiCallBack cb) {
		ISdkRequest req = null;
		if (data != null && data.length > 0) {
			req = (ISdkRequest) data[0];
		}
		cancelRequest(cmd, req, cb);
	}

	/**
	 * data[0] is the Integer key of the cached search to page; its parameters and result are
	 * copied into the request. Returns false when the key has no cache entry to page.
	 */
	boolean fillSearchContextInfoIntoRequest(int cmd, Object[] data,
			ISdkRequest.BaseSearchRequest req, UiEngine.UiCallBack cb) {
		CacheManager.ResultCacheInfo cache = null;
		if (data != null && data.length > 0 && data[0] instanceof Integer) {
			cache = engine.getCacheManager().readCache(((Integer) data[0]).intValue());
		}
		if (cache == null || cache.getSearchParam() == null || cache.getSearchResult() == null) {
			return false;
		}
		req.setSearchParam(cache.getSearchParam());
		req.setSearchResult(cache.getSearchResult());
		return true;
	}

	/**
	 * Records the point and condition of a new search.
	 */
	void prepareSearch(ISdkRequest.BaseSearchRequest req) {
		mLastUsedLantitude = req.getLat();
		mLastUsedLongitude = req.getLon();
		if (req.getSearchCondition() != null) {
			mLastSearchWhere = req.getSearchCondition().getWhere();
		}
	}

	/**
	 * Puts the point of the last new search into the parameters.
	 */
	void packageParameter(SearchParameters param) {
		param.setPosition(new GPSPoint(mLastUsedLantitude, mLastUsedLongitude));
	}

	/**
	 * Marks the reply with this controller's cache type and operation.
	 */
	void packageReply(ISdkReply.BaseSearchReply reply) {
		reply.setSearchType(getSearchType());
		reply.setOperation(getOpertation());
	}

	public void onRequestStart(NBHandler handler) {
		if (listener != null) {
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_START, null);
		}
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		if (listener != null) {
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_IN_PROGRESS, new Object[] { Integer.valueOf(percentage) });
		}
	}

	public void onRequestComplete(NBHandler handler) {
		if (listener != null) {
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_COMPLETE, null);
		}
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		if (listener != null) {
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[] { Integer.valueOf(0),
					new NimExceptionReply(exception) });
		}
	}

	public void onRequestTimedOut(NBHandler handler) {
		if (listener != null) {
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_TIME_OUT, null);
		}
	}

	public void onRequestCancelled(NBHandler handler) {
		if (listener != null) {
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_CANCELED, null);
		}
	}
}
