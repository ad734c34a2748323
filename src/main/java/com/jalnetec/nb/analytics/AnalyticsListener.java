package com.jalnetec.nb.analytics;

import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the analytics configuration the server sent back for an upload.
 */
public interface AnalyticsListener extends NBHandlerListener {

	public void onAnalyticsInformation(AnalyticsInformation information, NBHandler handler);
}
