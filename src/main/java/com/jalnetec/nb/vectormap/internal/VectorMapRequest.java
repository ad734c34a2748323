package com.jalnetec.nb.vectormap.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.MathVector;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One network round-trip for every tile pending when the query is built. Each callback goes to the
 * base class first, then to the listener given at construction.
 */
public class VectorMapRequest extends NBRequest  {
    private IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_VECTOR_TILES);

    private IRequestListener listener;

    private Hashtable pendings;
    
    private VectorMapProperty properties;
    private VectorTilesImpl vectorTileImpl;
    
    /**
     * Create an instance of VectorMapRequest using given properties and tiles, which may be
     * downloaded from server.
     * 
     * @param properties the VectorMapProperty
     * @param vectorTileImpl the vector tiles
     * @param listener the request listener
     */
    VectorMapRequest(VectorMapProperty properties, VectorTilesImpl vectorTileImpl,
        IRequestListener listener) {
        this.properties = properties;
        this.vectorTileImpl = vectorTileImpl;
        // This is the same Hashtable as the tile store's pending table, not a copy. destroy() here
        // therefore also empties the store's pending tiles.
        this.pendings = vectorTileImpl.pending_tiles;
        this.listener = listener;
    }

    /**
     * Generate a vector map tile descriptor with following properties:
     * <ul>
     * <li>tx: tile horizontal index (number)
     * <li>ty: tile vertical index (number)
     * <li>tz: tile scale (number)
     * <li>min-priority: min layer processing priority
     * <li>max-priority: max layer processing priority
     * <li>min-scale: min layer scale
     * </ul>
     * 
     * @param v
     *            a MathVector containg the horizontal index, vertical index and scale of a
     *            vector map tile
     * @return an instance of MutableTPSElement
     */
    private MutableTPSElement getDescriptor(MathVector v) {
        MutableTPSElement e = new MutableTPSElement("vector-tile-descriptor");
        // The components were stored from int indices in add_pending_tile, so these casts give
        // back those indices.
        tpsint.set(e, "tx", (int) v.x);
        tpsint.set(e, "ty", (int) v.y);
        tpsint.set(e, "tz", (int) v.z);

        // Priority and scale limits are fixed constants, identical for every tile in the query.
        tpsint.set(e, "min-priority", VectorMapProperty.MIN_PRIORITY);
        tpsint.set(e, "max-priority", VectorMapProperty.MAX_PRIORITY);
        tpsfloat.set(e, "min-scale", (float) VectorMapProperty.MIN_SCALE);

        if (BuildConfig.QA_LOGGING) {
            NBQALogger.logRequestTile((short) 47,
                (int) v.x, (int) v.y, (int) v.z);
        }

        return e;
    }

    /**
     * Clear all the members.
     */
    public void destroy() {
        if (pendings != null) {
            pendings.clear();
            pendings = null;
        }

        listener = null;
        vectorTileImpl = null;
        properties = null;
    }

    /**
     * Get the service type for vector tile request.
     * 
     * @return the service type of vector tile request
     */
    protected String getType() {
        return "vector-tile";
    }

    /**
     * Load descriptors of vector tiles to download from network, including following properties:
     * <ul>
     * <li> passes: pass number 
     * <li>vector-tile-descriptor: [duplicate] vector tile descriptors for each tile to be
     * downloaded
     * </ul>
     * 
     * The content of vector-tile-descriptor is defined by getDescriptor().
     * 
     * @param root the element containing the request parameters
     */
    public void loadTPSQuery(MutableTPSElement root) {
        // After destroy() the listener is null. The query is then left empty and the released
        // tables are not read.
        if (listener == null) {
            return;
        }
        // specify the number of passes
        tpsuint.set(root, "passes", properties.getPasses());

        // Specify the tiles that need to be downloaded
        Enumeration enumeration = pendings.elements();
        // One descriptor per pending entry. Entries are not moved or removed here, so they stay
        // pending until a response adds the tile.
        while (enumeration.hasMoreElements()) {
            MathVector v = (MathVector) enumeration.nextElement();
            root.attach(getDescriptor(v));
        }

        if (BuildConfig.DEBUG) {
            // total is the sum of cached, pending and downloading; discard is a running count
            // outside that sum. For example, 40 cached, 5 pending and 0 downloading log total=45.
            int n1 = vectorTileImpl.getTiles().size();
            int n2 = vectorTileImpl.getPendingTilesSize();
            int n3 = vectorTileImpl.downloading_tiles.size();
            int n4 = vectorTileImpl.discarded_tiles;

            if (BuildConfig.QA_LOGGING) {
                NBQALogger
                .logVectorTilesState((short) 49,
                    n1+n2+n3, n1, n2, n3, n4, 0, 0);
            }
            debug.info("total=" + n1 + ",pending=" + n2 + ",downloading=" + n3 + ",discard="
                + n4);
        }

    }

    /**
     * A callback, invoked by the base class NBRequest.
     * 
     * @param request
     *            the request whose processing has been cancelled
     * @see com.jalnetec.nb.internal.network.Request
     */
    public void requestCancelled(Request request) {
        super.requestCancelled(request);

        if (listener != null) {
            listener.requestCancelled(request);
        }
    }

    /**
     * A callback, invoked by the base class NBRequest.
     * 
     * @param request
     *            the request whose processing has been completed
     * @param responseRoot
     *            the element containing the vector map response
     * @see com.jalnetec.nb.internal.network.Request
     */
    public void requestComplete(Request request, TPSElement responseRoot) {
        // Nothing reaches the handler once destroy() has cleared the listener.
        if (listener == null) {
            return;
        }
        // Forwarded before the counts are read, so the log reflects the tiles just added from this
        // response.
        listener.requestComplete(request, responseRoot);

        if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
            int n1 = vectorTileImpl.getTiles().size();
            int n2 = vectorTileImpl.getPendingTilesSize();
            int n3 = vectorTileImpl.downloading_tiles.size();
            int n4 = vectorTileImpl.discarded_tiles;

            if (BuildConfig.QA_LOGGING) {
                NBQALogger
                    .logVectorTilesState((short) 49,
                        n1 + n2 + n3, n1, n2, n3, n4, 0, 0);
            }

            if (BuildConfig.DEBUG) {
                debug.info("total=" + n1 + ",pending=" + n2 + ",downloading=" + n3
                    + ",discard=" + n4);
            }
        }

    }

    /**
     * A callback, invoked by the base class NBRequest.
     * 
     * @param request
     *            the request whose processing ends with an error
     * @param ex
     *            the exception caused by the error
     * @see com.jalnetec.nb.internal.network.Request
     */
    public void requestError(Request request, NBException ex) {
        super.requestError(request, ex);

        if (listener != null) {
            listener.requestError(request, ex);
        }
    }

    /**
     * A callback, invoked by the base class NBRequest.
     * 
     * @param request
     *            the request whose processing progresses
     * @param percent
     *            the progress value
     */
    public void requestProgress(Request request, int percent) {
        super.requestProgress(request, percent);

        if (listener != null) {
            listener.requestProgress(request, percent);
        }
    }

    /**
     * A callback, invoked by the base class NBRequest.
     * 
     * @param request
     *            the request whose processing time out
     * @see com.jalnetec.nb.internal.network.Request
     */
    public void requestTimedOut(Request request) {
        super.requestTimedOut(request);

        if (listener != null) {
            listener.requestTimedOut(request);
        }
    }

}
