package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * Names a geocode request to cancel (request type 6).
 */
public class GeocodeRequest extends ISdkRequest.BaseSearchRequest {

	public GeocodeRequest() {
		super(0);
	}
}
