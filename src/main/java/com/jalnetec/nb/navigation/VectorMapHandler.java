package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.vectormap.internal.VectorMapHandlerImpl;
import com.jalnetec.nb.vectormap.internal.VectorMapListener;

/**
 * Downloads the vector map tiles queued in its VectorMapInformation. Callers obtain instances
 * through getVectorMapHandler.
 */
public abstract class VectorMapHandler implements NBHandler {

	/**
	 * @param properties the tile settings
	 * @param listener receives the request callbacks; may be null
	 * @return a new handler with an empty tile store
	 */
	public static VectorMapHandler getVectorMapHandler(VectorMapProperty properties,
			VectorMapListener listener) {
		return new VectorMapHandlerImpl(properties, listener);
	}

	protected VectorMapHandler() {
	}

	/**
	 * @return the tile store the handler fills
	 */
	public abstract VectorMapInformation getVectorMap();

	public abstract VectorMapProperty getVectorMapProperty();

	/**
	 * Requests the pending tiles; does nothing when none are pending.
	 * 
	 * @throws IllegalStateException if a request is already in progress
	 */
	public abstract void startRequest() throws IllegalStateException;
}
