package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.search.event.EventSearchInformation;

/**
 * An event, movie or theater search result on its way to the cache.
 */
public class EventSearchReply extends ISdkReply.BaseSearchReply {

	public EventSearchReply(EventSearchInformation result) {
		super(result);
	}
	private boolean requestForEventPOI;

	public void setResult(EventSearchInformation result) {
		setResultObject(result);
	}

	public boolean isRequestForEventPOI() {
		return requestForEventPOI;
	}

	public void setRequestForEventPOI(boolean requestForEventPOI) {
		this.requestForEventPOI = requestForEventPOI;
	}
}
