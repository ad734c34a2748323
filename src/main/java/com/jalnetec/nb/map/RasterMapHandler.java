package com.jalnetec.nb.map;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.map.internal.MapHandlerImpl;

/**
 * RasterMapHandler is the handler object for {@link RasterMapListener}. It is
 * used for starting a request for getting a raster map based on the input
 * {@link RasterMapParameters}. It is also used for getting information about
 * the status of the request.
 * 
 */
public abstract class RasterMapHandler implements NBHandler {
	/**
	 * Protected so that instances come from getHandler() or from subclasses.
	 */
	protected RasterMapHandler() {
	}

	/**
	 * Call this factory method to get a RasterMapHandler instance.
	 * 
	 * @param listener
	 *            A listener which will be notified about the request.
	 * @param context
	 *            NBContext to use
	 * @return An initialized RasterMapHandler object
	 */
	public static RasterMapHandler getHandler(RasterMapListener listener,
                                              NBContext context) {
		// Each call creates a new, independent handler bound to the given listener and context;
		// handlers are never shared between calls.
		return new MapHandlerImpl(listener, context);
	}

	/**
	 * Cancels an in-progress request.
	 */
	public abstract void cancelRequest();

	/** Queries whether a request is in progress. */
	public abstract boolean isRequestInProgress();

	/**
	 * Starts a raster map request based on the input {@link RasterMapParameters}
	 * @param request The request's parameters
	 */
	public abstract void startRequest(RasterMapParameters request);
}
