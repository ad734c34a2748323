package com.jalnetec.nb.search.traffic;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the results of a {@link TrafficSearchHandler}.
 */
public interface TrafficSearchListener extends NBHandlerListener {

	public void onTrafficSearch(TrafficSearchInformation information, TrafficSearchHandler handler);
}
