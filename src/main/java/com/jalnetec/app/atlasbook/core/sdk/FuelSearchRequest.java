package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * A fuel price search, page or cancel request; it uses GPS instance 1003.
 */
public class FuelSearchRequest extends ISdkRequest.BaseSearchRequest {

	public FuelSearchRequest() {
		super(1003);
	}

	public FuelSearchRequest(double lat, double lon, SearchCondition sc) {
		super(1003, lat, lon, sc);
	}
}
