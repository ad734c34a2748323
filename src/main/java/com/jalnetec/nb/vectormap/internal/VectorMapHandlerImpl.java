package com.jalnetec.nb.vectormap.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.VectorMapHandler;
import com.jalnetec.nb.navigation.VectorMapInformation;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;

/**
 * Drives one VectorMapRequest at a time over a VectorTilesImpl it owns. The inProgress flag is the
 * only guard against overlapping requests.
 */
public class VectorMapHandlerImpl extends VectorMapHandler implements IRequestListener {
    private VectorMapRequest request;
    private VectorMapProperty properties;
    private VectorMapListener listener;
    
    // a boolean indicates whether a request is in progress
    private boolean inProgress;    
    
    private VectorTilesImpl vectorTiles;

    /**
     * Construct an instance of VectorMapHandlerImpl based on given VectorMap properties.
     * 
     * @param properties an instance of VectorMapProperty
     * @param listener an instance of VectorMapListener
     */
    public VectorMapHandlerImpl(VectorMapProperty properties, VectorMapListener listener) {
        this.properties = properties;
        this.listener = listener;
        vectorTiles = new VectorTilesImpl(properties);
    }

    /**
     * Cancel a request.
     */
    public void cancelRequest() {
        // The flag is cleared before cancel(), so a cancel callback arriving during the call
        // already finds it false. A second call does nothing.
        if (inProgress) {
            inProgress = false;
            request.cancel();
        }
    }

    /**
     * Clear all the members.
     */
    public void destroy() {
        // Cancelling must happen while request is still set, because cancelRequest dereferences
        // it.
        if (request != null) {
            cancelRequest();
            request.destroy();
            request = null;
        }
        
        listener = null;
        properties = null;
        
        if (vectorTiles != null) {
            vectorTiles.destroy();
            vectorTiles = null;
        }
    }

    /**
     * Do nothing.
     */
    public void discard() {
    }

    /**
     * Get built vector map.
     * 
     * @return an instance of VectorMapInformation which represents the built vector map information
     */
    public VectorMapInformation getVectorMap() {
        // Returns the same tile store on every call. Later requests fill it in place rather than
        // replacing it.
        return vectorTiles;
    }

    /**
     * Get vector map properties for building vector maps.
     * 
     * @return an instance of VectorMapProperty
     */
    public VectorMapProperty getVectorMapProperty() {
        return properties;
    }

    /**
     * Tell whether a vector map retrieving process is in progress.
     * 
     * @return true if an retrieving operation is in progress and false otherwise
     */
    public boolean isRequestInProgress() {
        return inProgress;
    }

    /**
     * Callback of request cancel event, invoked by request.
     * 
     * @param request an instance of request
     */
    public void requestCancelled(Request request) {
        inProgress = false;
        
        if (listener != null) {
            listener.onRequestCancelled(this);
        }
    }

    /**
     * Callback of request complete event, invoked by request.
     * 
     * @param request an instance of request
     * @param reponseRoot the response root element
     */
    public void requestComplete(Request request, TPSElement reponseRoot) {
        try {
            // Only children named vector-tile are read. An empty response adds nothing but still
            // reports completion to the listener.
            Enumeration enumeration = reponseRoot.enumChildren("vector-tile");
            
            while (enumeration.hasMoreElements()) {
                TPSElement child = (TPSElement) enumeration.nextElement();                
                DataVectorTile tile = new DataVectorTile(child);
                // addTile may silently drop the tile when no cached slot can be freed.
                vectorTiles.addTile(tile);
            }
            
            if (listener != null) {
                listener.onRequestComplete(this);
                listener.onVectorMapComplete(vectorTiles, this);
            }

            // Cleared only after the listener calls. Inside onRequestComplete and
            // onVectorMapComplete, isRequestInProgress still returns true and startRequest throws.
            inProgress = false;
        } catch (Exception e) {
            inProgress = false;
            
            Debug.log(
                "Internal Exception on Map Handling", 
                Debug.DEBUG_SOURCE_MAP, 
                Debug.DEBUG_LEVEL_SEVERE);
            
            Debug.log(
                e.getMessage(), 
                Debug.DEBUG_SOURCE_MAP, 
                Debug.DEBUG_LEVEL_SEVERE);
            
            // Tiles added before the failing child stay in the cache.
            listener.onRequestError(new NBException(66, e),
                this);
        }
    }

    /**
     * Callback of request error event, invoked by request.
     * 
     * @param request an instance of request
     * @param ex the NBException instance
     */
    public void requestError(Request request, NBException ex) {
        inProgress = false;
        
        if (listener != null) {
            listener.onRequestError(ex, this);
        }
    }

    /**
     * Callback of request progress event, invoked by request.
     * 
     * @param request an instance of request
     * @param count the progress value
     */
    public void requestProgress(Request request, int count) {
        if (listener != null) {
            listener.onRequestProgress(count, this);
        }
    }

    /**
     * Callback of request timeout event, invoked by request.
     * 
     * @param request an instance of request
     */
    public void requestTimedOut(Request request) {
        inProgress = false;
        
        if (listener != null) {
            listener.onRequestTimedOut(this);
        }
    }

    /**
     * Set the listener of vector map processing.
     * 
     * @param listener an instance of VectorMapListener
     */
    public void setListener(VectorMapListener listener) {
        this.listener = listener;
    }

    /**
     * Start retrieving the pending vector tiles according to current properties.
     */
    public void startRequest() throws IllegalStateException {
        if (inProgress) {
            throw new IllegalStateException();
        }
        
        // With no pending tiles nothing happens: no request is built and the listener receives no
        // callback.
        if (vectorTiles.getPendingTilesSize() > 0) {
            inProgress = true;
            
            request = new VectorMapRequest(properties, vectorTiles, this);            
            
            if (listener != null) {
                // Reported before start(), so the listener sees the start before any progress or
                // result callback.
                listener.onRequestStart(this);
            }

            request.start();
        }
    }
}
