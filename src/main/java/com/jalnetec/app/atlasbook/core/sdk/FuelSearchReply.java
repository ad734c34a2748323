package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;

/**
 * A fuel price search result on its way to the cache.
 */
public class FuelSearchReply extends ISdkReply.BaseSearchReply {

	public FuelSearchReply(FuelSearchInformation result) {
		super(result);
	}
}
