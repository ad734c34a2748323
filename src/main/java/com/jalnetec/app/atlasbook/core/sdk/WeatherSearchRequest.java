package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * A weather search at a point; it uses GPS instance 1004.
 */
public class WeatherSearchRequest extends ISdkRequest.BaseSearchRequest {

	public WeatherSearchRequest(double lat, double lon, SearchCondition sc) {
		super(1004, lat, lon, sc);
	}
}
