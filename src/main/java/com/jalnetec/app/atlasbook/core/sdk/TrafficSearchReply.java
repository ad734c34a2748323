package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;

/**
 * The traffic incidents of a map box on their way to the cache.
 */
public class TrafficSearchReply extends ISdkReply.BaseSearchReply {

	public TrafficSearchReply(TrafficSearchInformation result) {
		super(result);
	}
}
