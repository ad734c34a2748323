/*
 * Carries an event, theater or movie search to its controller through the BaseSearchRequest type,
 * point and SearchCondition, and adds two flags that callers set by chaining the setters.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * An event (1005), theater (1008) or movie (1009) search; the type is also the GPS instance id.
 */
public class EventSearchRequest extends ISdkRequest.BaseSearchRequest {
	/**
	 * A request starts as new, and only setNewRequest(false) clears this.
	 */
	private boolean newRequest = true;
	/**
	 * False by default; EventSearchReply has a flag of the same name.
	 */
	private boolean requestForEventPOI;

	public EventSearchRequest(int type) {
		super(type);
	}

	public EventSearchRequest(int type, double lat, double lon, SearchCondition sc) {
		super(type, lat, lon, sc);
	}

	public boolean isNewRequest() {
		return newRequest;
	}

	/**
	 * Returns this, so the flag can be set in the same expression that builds the request.
	 */
	public EventSearchRequest setNewRequest(boolean newRequest) {
		this.newRequest = newRequest;
		return this;
	}

	public boolean isRequestForEventPOI() {
		return requestForEventPOI;
	}

	public EventSearchRequest setRequestForEventPOI(boolean requestForEventPOI) {
		this.requestForEventPOI = requestForEventPOI;
		return this;
	}
}
