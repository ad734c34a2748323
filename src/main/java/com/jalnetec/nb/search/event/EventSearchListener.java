package com.jalnetec.nb.search.event;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the results of an {@link EventSearchHandler}.
 */
public interface EventSearchListener extends NBHandlerListener {

	public void onEventSearch(EventSearchInformation information, EventSearchHandler handler);
}
