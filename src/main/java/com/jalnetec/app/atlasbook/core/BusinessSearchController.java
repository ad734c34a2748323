/*
 * Turns UI commands for business searches into POISearchHandler requests and sends the results
 * back through the engine's cache manager. Each handle method stores the callback and command in
 * inherited fields. It then builds a LocalSearchRequest whose request type picks a branch in
 * postToSDKService: 0 is a new search with spelling suggestions, 1 and 2 page through results, 3
 * to 5 rerun the last SearchCondition with another sort or text, and 6 cancels. prevSC remembers
 * that last condition so that the sort and suggestion commands can rebuild a request from it.
 * Results reach onLocalSearch, which wraps them in a LocalSearchReply. handleOpenBusinessList
 * separately opens the result list screen for a cache id.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.location.Location;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.search.BusinessResultList;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.SpellingSuggestion;
import com.jalnetec.nb.search.poi.POISearchHandler;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.poi.POISearchListener;
import com.jalnetec.nb.search.poi.POISearchParameters;
import com.jalnetec.pal.android.gps.IGpsObserver;

/**
 * Acts as its own POISearchListener, so every search started here reports to onLocalSearch.
 * Replies go to the listener and command set by the most recent handle call, not necessarily the
 * call that started that search.
 */
public class BusinessSearchController extends BaseSearchController implements POISearchListener {

    private POISearchHandler lsHandler;

    /**
     * Set only by doLocalSearch, so replies to next and prev pages still carry the parameters of
     * the last new search.
     */
    private POISearchParameters lsParam;

    BusinessSearchController(UiEngine engine) {
        super(engine);
    }

    /**
     * Null until the first search. It is updated by handleLocalSearch and by a GPS fix in
     * handleMyPositionSearch, and read by the sort and suggestion handlers.
     */
    private SearchCondition prevSC;

    /**
     * Copied into every reply by onLocalSearch.
     */
    private boolean isUseCurrentGPS;

    /**
     * data[0] must be a SearchCondition. When it asks for the current GPS position and both
     * coordinates are known, it is searched at once. If either coordinate equals the -999.0
     * marker, a fix is fetched first. For example, lat 40.1 with lon -999.0 goes to
     * handleMyPositionSearch.
     */
    void handleLocalSearch(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        this.listener = callback;
        this.command = cmd;
        SearchCondition sc = (SearchCondition) data[0];
        prevSC = sc;
        isUseCurrentGPS = sc.isNeedCurrentGPS();
        if (isUseCurrentGPS) {
            // -999.0 marks an unknown position
            if (sc.getLatitude() != -999.0
                    && sc.getLongitude() != -999.0) {
                localSearch(cmd, data, callback);
            } else {
                handleMyPositionSearch(cmd, data, callback);
            }

        } else {
            localSearch(cmd, data, callback);
        }

    }

    /**
     * Expected layout: data[0] is the Integer cache id, data[1] is a Boolean flag, data[2] is a
     * SpellingSuggestion (read only when the flag is true), and data[3] is a category name. A
     * suggestion is added only when its name is non-empty.
     */
    void handleOpenBusinessList(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        int cacheID = ((Integer) data[0]).intValue();

        Intent intent = new Intent(engine.getAppContenxt(), BusinessResultList.class);
        intent.putExtra("KEY_OF_CACHE", cacheID);
        if (data.length >= 2) {
            // equals matches any Boolean whose value is true, not just this instance, so a
            // caller's Boolean.TRUE passes.
            if (data[1] != null && new Boolean(true).equals(data[1])) {
                intent.putExtra("ENABLE_BY_BING", true);
                if (data.length >= 3 && data[2] != null) {
                    SpellingSuggestion suggestion = (SpellingSuggestion)data[2];
                    if(suggestion != null && suggestion.getSuggestionName().length() > 0)
                        intent.putExtra("SPELLING_SUGGESTION", suggestion.getSuggestionName());
                }
            }
        }
        if(data.length >= 4 && data[3] != null) {
            intent.putExtra("category_name", (String)data[3]);
        } 
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        engine.getAppContenxt().startActivity(intent);

    }

    /**
     * fillSearchContextInfoIntoRequest fills req from data. When it returns false, nothing is
     * posted. Type 1 routes to next.
     */
    void handleSearchNext(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        this.listener = callback;
        this.command = cmd;
        LocalSearchRequest req = new LocalSearchRequest();
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback)) {
            req.setRequestType(1);
            postToSDKService(cmd, req, callback);
        }
    }

    /**
     * Same as handleSearchNext, except that type 2 routes to prev.
     */
    void handleSearchPrev(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        this.listener = callback;
        this.command = cmd;
        LocalSearchRequest req = new LocalSearchRequest();
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback)) {
            req.setRequestType(2);
            postToSDKService(cmd, req, callback);
        }
    }

    /**
     * Rebuilds the request from the remembered condition and its coordinates. Type 3 reruns the
     * search sorted by "d" without spelling suggestions.
     */
    void handleSearchSortDistance(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        this.listener = callback;
        this.command = cmd;
        this.isNewSearch = true;
        LocalSearchRequest request = null;
        if (prevSC == null) {
            request = new LocalSearchRequest();
        } else {
            request = new LocalSearchRequest(prevSC.getLatitude(), prevSC.getLongitude(), prevSC);
        }
        request.setRequestType(3);
        postToSDKService(cmd, request, callback);
    }

    /**
     * Type 4 reruns the last condition sorted by "r", the only branch that does not use "d".
     */
    void handleSearchSortRelevance(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        this.listener = callback;
        this.command = cmd;
        this.isNewSearch = true;
        LocalSearchRequest request = null;
        if (prevSC == null) {
            request = new LocalSearchRequest();
        } else {
            request = new LocalSearchRequest(prevSC.getLatitude(), prevSC.getLongitude(), prevSC);
        }
        request.setRequestType(4);
        postToSDKService(cmd, request, callback);
    }

    /**
     * The suggested text overwrites prevSC's search text in place, so later sort commands also
     * search for the suggested text. Type 5 reruns the search sorted by "d".
     */
    void handleSearchSuggested(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        this.listener = callback;
        this.command = cmd;
        this.isNewSearch = true;
        if(data.length > 0) {
            String suggestionText = (String)data[0];
            if(prevSC != null) {
                prevSC.setSearchText(suggestionText);
            }
        }
        LocalSearchRequest request = null;
        if (prevSC == null) {
            request = new LocalSearchRequest();
        } else {
            request = new LocalSearchRequest(prevSC.getLatitude(), prevSC.getLongitude(), prevSC);
        }
        request.setRequestType(5);
        postToSDKService(cmd, request, callback);
    }
    
    /**
     * The req argument is ignored, and any in-flight search on lsHandler is cancelled.
     */
    @Override
    protected void cancelRequest(int cmd, ISdkRequest req, UiEngine.UiCallBack callback) {
        this.listener = callback;
        this.command = cmd;
        cancel();
    }
    
    private void localSearch(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        SearchCondition sc = (SearchCondition) data[0];
        LocalSearchRequest req = new LocalSearchRequest(sc.getLatitude(), sc.getLongitude(), sc);
        postToSDKService(cmd, req, callback);
    }

    /**
     * Reports STATUS_START with a Byte 0 payload before the fix arrives. On a fix, the coordinates
     * are written into the same SearchCondition and it is stored as prevSC, so later sort commands
     * reuse that position.
     */
    private void handleMyPositionSearch(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_START, new Object[] { Byte.valueOf((byte) 0) });
        engine.getGPSEngine().getCurrentGPS(1002, "localsearch", new IGpsObserver() {

            public void onLocationChanged(Location location) {
                SearchCondition sc = (SearchCondition) data[0];
                sc.setLatitude(location.getLatitude());
                sc.setLongitude(location.getLongitude());
                prevSC = sc;
                LocalSearchRequest req = new LocalSearchRequest(location.getLatitude(), location.getLongitude(), sc);
                postToSDKService(cmd, req, callback);
            }

            // Code 1 reports a cancel. Codes 2 to 4 report STATUS_ERROR with the payload {Integer
            // 0, NimExceptionReply}, each wrapping its own NBException code. Any other code
            // reports nothing, so the UI is left at the start status.
            public void onLocationError(int errorCode) {
                if (errorCode == 1) {
                    callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_CANCELED, null);
                } else if (errorCode == 2) {
                    callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
                            Integer.valueOf(0),
                            new NimExceptionReply(new NBException(1001)) });
                } else if (errorCode == 3) {
                    callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
                            Integer.valueOf(0),
                            new NimExceptionReply(new NBException(1012)) });
                } else if (errorCode == 4) {
                    callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
                            Integer.valueOf(0),
                            new NimExceptionReply(new NBException(1002)) });
                }
            }
        });
    }

    /**
     * Only type 0 asks for spelling suggestions. Types 3 and 5 build the same search with the same
     * "d" sort, differing only in how their handlers prepared the condition. Any unknown type is
     * only logged.
     */
    private void postToSDKService(final int cmd, final LocalSearchRequest req, final UiEngine.UiCallBack callback) {
        switch (req.getRequestType()) {
        case 0:
            prepareSearch(req);
            doLocalSearch(req.getSearchCondition().getCateCode(), req.getSearchCondition().getSearchText(), req
                    .getSearchCondition().getTopLeft(), req.getSearchCondition().getBottomRight(), "d",
                    true);
            break;
        case 1:
            next((POISearchParameters) req.getSearchParam(), (POISearchInformation) req.getSearchResult());
            break;
        case 2:
            prev((POISearchParameters) req.getSearchParam(), (POISearchInformation) req.getSearchResult());
            break;
        case 3:
            prepareSearch(req);
            doLocalSearch(req.getSearchCondition().getCateCode(), req.getSearchCondition().getSearchText(), req
                    .getSearchCondition().getTopLeft(), req.getSearchCondition().getBottomRight(), "d",
                    false);
            break;
        case 4:
            prepareSearch(req);
            doLocalSearch(req.getSearchCondition().getCateCode(), req.getSearchCondition().getSearchText(), req
                    .getSearchCondition().getTopLeft(), req.getSearchCondition().getBottomRight(), "r",
                    false);
            break;
        case 5:
            prepareSearch(req);
            doLocalSearch(req.getSearchCondition().getCateCode(), req.getSearchCondition().getSearchText(), req
                    .getSearchCondition().getTopLeft(), req.getSearchCondition().getBottomRight(), "d",
                    false);
            break;
        case 6:
            cancel();
            break;
        default:
            Nimlog.e(this, "Unhandled CMD");
            break;
        }
    }

    /**
     * This method is used to retrieve information from SDK service
     */

    public void doLocalSearch(String catCode, String poiName, GPSPoint topLeft, GPSPoint bottomRight, String sortby, boolean wantSuggestion) {
        // A new search starts only when no request is in progress. Otherwise the call is dropped
        // without notifying the listener. The request is built around a 0,0 search point. A
        // boundary is set only when both corners are given, and an empty sortby leaves the sort
        // preference unset.
        if (null == lsHandler || !lsHandler.isRequestInProgress()) {
            isNewSearch = true;
            GPSPoint searchPoint = new GPSPoint(0.0d, 0.0d);
            lsParam = null;

            lsParam = new POISearchParameters(searchPoint, UiEngine.getInstance().getResourceEngine()
                    .getSearchScheme());
            lsParam.clearSearchCategories();
            lsParam.addSearchCategory(catCode);
            lsParam.enableExtendedPOI(true, true, true);
            lsParam.setWantSpellingSuggestion(wantSuggestion);
            if (sortby.length() > 0) {
                lsParam.setSortPreference(sortby);
            }

            if (topLeft != null && bottomRight != null) {
                lsParam.setBoundary(topLeft, bottomRight);
            }

            if (poiName != null) {
                lsParam.setSearchName(poiName);
            }
            packageParameter(lsParam);
            // A fresh handler is obtained for each new search, and that handler is the one that
            // cancel and prev use afterwards.
            lsHandler = POISearchHandler.getHandler(this, engine.getNBContext());
            lsHandler.startRequest(lsParam);
        }
    }

    /**
     * Like doLocalSearch, this is dropped while a request is in progress. It reuses the caller's
     * parameters with the previous result as the iteration anchor. A handler is created only if
     * none exists yet.
     */
    public void next(POISearchParameters poiParam, POISearchInformation poiResult) {
        if (null == lsHandler || !lsHandler.isRequestInProgress()) {
            isNewSearch = false;
            poiParam.setIterationCommand(SearchParameters.ITERATION_NEXT, poiResult);
            poiParam.setWantSpellingSuggestion(false);
            if (null == lsHandler) {
                lsHandler = POISearchHandler.getHandler(this, engine.getNBContext());
            }
            lsHandler.startRequest(poiParam);
        }
    }

    /**
     * Unlike next, there is no in-progress check, and the handler left by an earlier search is
     * used.
     */
    public void prev(POISearchParameters poiParam, POISearchInformation poiResult) {
        poiParam.setIterationCommand(SearchParameters.ITERATION_PREV, poiResult);
        poiParam.setWantSpellingSuggestion(false);
        lsHandler.startRequest(poiParam);
    }

    public void cancel() {
        Nimlog.i(this, "cancel");
        if (null != lsHandler) {
            lsHandler.cancelRequest();
        }
    }

    /**
     * hasMore comes from the result itself. A listener that also implements LocalSearchReplyFilter
     * can change the reply before it is passed to the cache manager. With no listener, the reply
     * is discarded.
     */
    public void onLocalSearch(POISearchInformation localSearchResult, POISearchHandler lsHandler) {
        Nimlog.i(this, "On LocalSearch");
        LocalSearchReply reply = new LocalSearchReply(localSearchResult);
        reply.setHasMore(localSearchResult.hasMoreResults());
        reply.setSearchParam(lsParam);
        reply.setUseCurrentGPS(isUseCurrentGPS);
        packageReply(reply);
        if (listener instanceof LocalSearchReplyFilter) {
            LocalSearchReplyFilter filter = (LocalSearchReplyFilter) listener;
            filter.filter(reply);
        }

        if (listener != null) {
            engine.getCacheManager().handleReply(command, listener, reply);
        }
    }

    @Override
    protected byte getSearchType() {
        return Constant.CacheType.SEARCH_BUSINUSS;
    }
}
