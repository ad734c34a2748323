package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.search.poi.POISearchInformation;

/**
 * A business search result on its way to the cache.
 */
public class LocalSearchReply extends ISdkReply.BaseSearchReply {

	public LocalSearchReply(POISearchInformation result) {
		super(result);
	}
}
