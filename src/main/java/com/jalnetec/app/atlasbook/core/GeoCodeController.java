/*
 * Runs geocode requests for a Location through a GeocodeHandler and pages the results ten at a
 * time, handing each page to the cache manager as a GeocodeReply. handleGeocode starts a new
 * search, and the next and previous handlers re-send the stored parameters with a new result
 * slice. Those handlers therefore need an earlier search to have set gParam, the handler and
 * results. Each handle method first records the command and callback that onGeocode later uses.
 */
package com.jalnetec.app.atlasbook.core;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.ResultSlice;
import com.jalnetec.nb.geocode.GeocodeHandler;
import com.jalnetec.nb.geocode.GeocodeInformation;
import com.jalnetec.nb.geocode.GeocodeListener;
import com.jalnetec.nb.geocode.GeocodeParameters;

public class GeoCodeController extends BaseSearchController implements GeocodeListener {
    private GeocodeHandler geocodeHandler;
    private GeocodeParameters gParam;
    private GeocodeInformation results;


    GeoCodeController(UiEngine engineInstance) {
        super(engineInstance);
    }



    /**
     * param[0] must be the Location to geocode.
     */
    void handleGeocode(int cmd, Object[] param, UiEngine.UiCallBack listener) {
        this.listener = listener;
        this.command = cmd;
        Location l = (Location) param[0];
        doGeocode(l);
    }

    void handleAddressSearchNext(int cmd, Object[] param, UiEngine.UiCallBack listener) {
        this.listener = listener;
        this.command = cmd;
        next();
    }

    void handleAddressSearchPrev(int cmd, Object[] param, UiEngine.UiCallBack listener) {
        this.listener = listener;
        this.command = cmd;
        prev();
    }

    @Override
    protected void cancelRequest(int cmd, ISdkRequest request, UiEngine.UiCallBack listener) {
        // The arguments are ignored; this cancels whatever request the current handler holds.
        cancel();
    }

    private void doGeocode(Location l) {
        // A new search is dropped while one is still in progress. Otherwise fresh parameters and a
        // fresh handler replace the old ones, and isNewSearch marks this as a first page.
        if (geocodeHandler == null || !geocodeHandler.isRequestInProgress()) {
            isNewSearch = true;
            gParam = null;
            gParam = new GeocodeParameters(l);
            geocodeHandler = GeocodeHandler.getHandler(GeoCodeController.this, engine.getNBContext());
            geocodeHandler.startRequest(gParam);
        }
    }



    private void cancel() {
        if (geocodeHandler != null) {
            geocodeHandler.cancelRequest();
        }
    }

    /**
     * Needs results from an earlier onGeocode and the handler from doGeocode. Pages by 10 from the
     * current end. With total 25 and end 10 the slice is 10–20; with end 20 it is 20–25. No
     * request is made once end reaches total.
     */
    private void next() {
        if (geocodeHandler != null && !geocodeHandler.isRequestInProgress()) {
            isNewSearch = false;
            int total = results.getResultSlice().getTotal();
            int end = results.getResultSlice().getEnd();
            ResultSlice rs = new ResultSlice();
            if (end < total) {
                if (total - end > 10) {
                    rs.setStart(end);
                    rs.setEnd(end + 10);
                } else {
                    rs.setStart(end);
                    rs.setEnd(total);
                }
                gParam.setResultSlice(rs);
                geocodeHandler.startRequest(gParam);
            }
        }
    }

    private void prev() {
        int start = results.getResultSlice().getStart();
        ResultSlice rs = new ResultSlice();
        // Only steps back when start is at least 10. Start 20 gives 10–20; start 10 gives 0–10.
        // Unlike next(), this does not check for a request in progress.
        if (start != 0 && start >= 10) {
            rs.setStart(start - 10);
            rs.setEnd(start);
            gParam.setResultSlice(rs);
            geocodeHandler.startRequest(gParam);
        }
    }

    /**
     * Stores the result so next and prev can read its slice. The reply is handed to the cache
     * manager only when a callback was recorded.
     */
    public void onGeocode(GeocodeInformation geocodeResult, GeocodeHandler handler) {
        Nimlog.i(this, "on Geocode result");
        this.results = geocodeResult;
        GeocodeReply reply = new GeocodeReply(results);
        int total = results.getResultSlice().getTotal();
        int end = results.getResultSlice().getEnd();
        // hasMore turns false once end reaches total, the same point at which next() stops
        // requesting.
        reply.setHasMore(end < total);
        packageReply(reply);
        if (listener != null) {
            this.engine.getCacheManager().handleReply(command, listener, reply);
        }
    }
    
    @Override
	protected byte getSearchType() {
		return Constant.CacheType.SEARCH_GEOCODE;
	}
}
