package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.geocode.GeocodeInformation;

/**
 * A page of geocoded addresses on its way to the cache.
 */
public class GeocodeReply extends ISdkReply.BaseSearchReply {

	public GeocodeReply(GeocodeInformation result) {
		super(result);
	}
}
