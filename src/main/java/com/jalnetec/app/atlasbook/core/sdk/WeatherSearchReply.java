package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;

/**
 * A weather search result on its way to the cache.
 */
public class WeatherSearchReply extends ISdkReply.BaseSearchReply {

	public WeatherSearchReply(WeatherSearchInformation result) {
		super(result);
	}
}
