package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * A business (POI) search, page or cancel request; it uses GPS instance 1002.
 */
public class LocalSearchRequest extends ISdkRequest.BaseSearchRequest {

	public LocalSearchRequest() {
		super(1002);
	}

	public LocalSearchRequest(double lat, double lon, SearchCondition sc) {
		super(1002, lat, lon, sc);
	}
}
