package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.ForwardingRequest;

/**
 * Base of the statistics uploads: the outcome goes on to the listener; a subclass reads the
 * reply before it passes completion on.
 */
public abstract class StatisticsRequest extends ForwardingRequest {

	public StatisticsRequest(IRequestListener listener) {
		super(listener);
	}
}
