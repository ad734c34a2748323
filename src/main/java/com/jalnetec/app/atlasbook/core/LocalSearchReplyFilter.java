package com.jalnetec.app.atlasbook.core;

import com.jalnetec.app.atlasbook.core.sdk.LocalSearchReply;

/**
 * A UiCallBack that also implements this sees each business search reply before it is cached.
 */
public interface LocalSearchReplyFilter {

	public void filter(LocalSearchReply reply);
}
