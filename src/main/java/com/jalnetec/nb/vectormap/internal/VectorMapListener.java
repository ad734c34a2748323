package com.jalnetec.nb.vectormap.internal;

import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.NBHandlerListener;

/**
 * VectorMapListener provides the callback of vector map data retrieving process.
 * 
 */
public interface VectorMapListener extends NBHandlerListener {

    /**
     * A callback of vector map build completion with built vector tiles.
     * 
     * @param vectorTiles
     *            the built vector map
     * @param handler
     *            the vector map handler
     */
    void onVectorMapComplete(VectorTilesImpl vectorTiles, NBHandler handler);
}
