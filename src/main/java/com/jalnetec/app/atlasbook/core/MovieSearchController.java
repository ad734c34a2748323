/*
 * Runs movie event searches for the UI engine and hands the results to the cache manager.
 * handleMovieSearch picks the search position from the condition's coordinates, a fresh GPS fix or
 * the last used location, and records it. It then builds a request that postToSDKService routes by
 * request type to a new search, next page, previous page or cancel. All of these share one
 * EventSearchHandler held in a field, so paging and cancelling need an earlier new search. Results
 * come back through onEventSearch, which replies to the command and callback stored by the most
 * recent handle call.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.location.Location;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.search.MovieResultList;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.event.EventSearchHandler;
import com.jalnetec.nb.search.event.EventSearchInformation;
import com.jalnetec.nb.search.event.EventSearchListener;
import com.jalnetec.nb.search.event.MovieSearchParameters;
import com.jalnetec.pal.android.gps.IGpsObserver;

/**
 * Registers itself as the EventSearchListener of every handler it creates, so each result,
 * including paged ones, comes back through onEventSearch.
 */
public class MovieSearchController extends BaseSearchController implements EventSearchListener
{
    /**
     * Stays null until the first new search. next, prev and cancel do nothing while it is null.
     */
    private EventSearchHandler eventSearchHandler = null;

    /**
     * Parameters of the latest new search. Every reply carries them, even replies to next or prev,
     * which page with their own parameter object.
     */
    private MovieSearchParameters eParam;

    /**
     * Copied into every reply. It is only updated by handleMovieSearch, so paging replies repeat
     * the value from the last new search.
     */
    private boolean isUseCurrentGPS;

    MovieSearchController(UiEngine engine)
    {
        super(engine);
    }

    /**
     * Three paths set the position. Current GPS with known coordinates uses them directly. Current
     * GPS with either coordinate at -999.0 waits for a GPS fix. Without current GPS, a where of
     * PREVIOUS_SEARCH_LOCATION reuses the stored coordinates and where, and any other where uses
     * the condition's own coordinates.
     */
    public void handleMovieSearch(int command, Object[] data, UiEngine.UiCallBack callback)
    {
        // Set true here and false by the paging handlers, so it tells a fresh search from a page.
        isNewSearch = true;
        listener = callback;
        this.command = command;

        SearchCondition sc = (SearchCondition) data[0];
        int where = sc.getWhere();
        isUseCurrentGPS = sc.isNeedCurrentGPS();

        if (isUseCurrentGPS)
        {
            // -999.0 marks a location that has not been set yet
            if (sc.getLatitude() != -999.0 && sc.getLongitude() != -999.0)
            {
                mLastUsedLantitude = sc.getLatitude();
                mLastUsedLongitude = sc.getLongitude();
                mLastSearchWhere = sc.getWhere();
                EventSearchRequest req = new EventSearchRequest(1009, sc.getLatitude(), sc
                        .getLongitude(), sc);
                postToSDKService(req, callback);
            }
            else
            {
                // Only where is stored now. The coordinates are stored when the GPS fix arrives.
                mLastSearchWhere = sc.getWhere();
                this.handleQuickMovieSearch(data, callback);
            }
        }
        else
        {
            // repeat the search at the last used location
            if (where == Constant.SearchCondition.PREVIOUS_SEARCH_LOCATION)
            {
                // The stored coordinates and where are reused as they are, and this path records
                // nothing new.
                EventSearchRequest req = new EventSearchRequest(1009, mLastUsedLantitude,
                        mLastUsedLongitude, sc.setWhere(mLastSearchWhere));
                postToSDKService(req, callback);
            }
            else
            {
                mLastUsedLantitude = sc.getLatitude();
                mLastUsedLongitude = sc.getLongitude();
                mLastSearchWhere = sc.getWhere();
                EventSearchRequest req = new EventSearchRequest(1009, sc.getLatitude(), sc
                        .getLongitude(), sc);
                postToSDKService(req, callback);
            }
        }
    }

    /**
     * Reports STATUS_START before asking for the fix, so the callback hears about the search while
     * the GPS request is still running. The request is posted only from onLocationChanged.
     */
    private void handleQuickMovieSearch(final Object[] data, final UiEngine.UiCallBack callback)
    {
        callback.onStatusChanged(command, UiEngine.UiCallBack.STATUS_START, new Object[]
        { Byte.valueOf((byte) 0) });

        engine.getGPSEngine().getCurrentGPS(1009, "localsearch", new IGpsObserver()
        {
            public void onLocationChanged(Location location)
            {
                // The condition is read when the fix arrives, not when the GPS request is made.
                SearchCondition sc = (SearchCondition) data[0];
                mLastUsedLantitude = location.getLatitude();
                mLastUsedLongitude = location.getLongitude();
                EventSearchRequest req = new EventSearchRequest(1009, location
                        .getLatitude(), location.getLongitude(), sc);
                postToSDKService(req, callback);
            }

            public void onLocationError(int errorCode)
            {
                // Code 1 reports a cancel. Codes 2 to 4 each report an error carrying a different
                // NBException. Any other code sends no status at all, so the callback hears
                // nothing further.
                if (errorCode == 1)
                {
                    callback.onStatusChanged(command, UiEngine.UiCallBack.STATUS_CANCELED, null);
                }
                else if (errorCode == 2)
                {
                    callback.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[]
                    { Integer.valueOf(0), new NimExceptionReply(new NBException(1001)) });
                }
                else if (errorCode == 3)
                {
                    callback.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[]
                    { Integer.valueOf(0), new NimExceptionReply(new NBException(1012)) });
                }
                else if (errorCode == 4)
                {
                    callback.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[]
                    { Integer.valueOf(0), new NimExceptionReply(new NBException(1002)) });
                }
            }
        });
    }

    void handleOpenMovieList(int cmd, Object[] data, UiEngine.UiCallBack callback)
    {
        // data[0] must be an Integer key into the result cache. MovieResultList receives it as the
        // KEY_OF_CACHE extra.
        int key = ((Integer) data[0]).intValue();
        Intent intent = new Intent(UiEngine.getInstance().getAppContenxt(), MovieResultList.class);
        intent.putExtra("KEY_OF_CACHE", key);
        engine.getAppContenxt().startActivity(intent);
    }

    void handleMovieNext(int cmd, Object[] data, UiEngine.UiCallBack callback)
    {
        isNewSearch = false;
        this.command = cmd;
        listener = callback;

        EventSearchRequest req = new EventSearchRequest(1009);
        // When this returns false, nothing is posted. Request type 1 makes postToSDKService page
        // forward.
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback))
        {
            req.setRequestType(1);
            postToSDKService(req, callback);
        }

    }

    void handleMoviePrev(int cmd, Object[] data, UiEngine.UiCallBack callback)
    {
        isNewSearch = false;
        this.command = cmd;
        listener = callback;
        EventSearchRequest req = new EventSearchRequest(1009);
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback))
        {
            // Request type 2 pages backward through the same dispatcher.
            req.setRequestType(2);
            postToSDKService(req, callback);
        }

    }

    /**
     * The request object is ignored. Only the stored callback and command change before the
     * running handler request is cancelled.
     */
    protected void cancelRequest(int command, ISdkRequest req, UiEngine.UiCallBack callback)
    {
        listener = callback;
        this.command = command;
        cancel();
    }

    /**
     * Dispatches the request to search, next, previous or cancel by its request type.
     */
    private void postToSDKService(EventSearchRequest req, UiEngine.UiCallBack callback)
    {
        // Skipped when the request carries no condition, which leaves the previous search type in
        // place.
        if (req.getSearchCondition() != null)
        {
            this.setSearchType(req.getSearchCondition().getCacheType());
        }

        switch (req.getRequestType())
        {
            case 0:
            {
                // prepareSearch runs before the condition's parameters are read and handed to
                // doMovieSearch.
                prepareSearch(req);
                SearchParameters sf = req.getSearchCondition().getSearchParameters();
                doMovieSearch(req.getSearchCondition().getSearchText(), req.getSearchCondition().getWhen(), sf);
                break;
            }
            case 1:
            {
                // Casts assume the request holds the parameters and result of an earlier movie
                // search.
                next((MovieSearchParameters) req.getSearchParam(), (EventSearchInformation) req.getSearchResult());
                break;
            }
            case 2:
            {
                prev((MovieSearchParameters) req.getSearchParam(), (EventSearchInformation) req.getSearchResult());
                break;
            }
            case 6:
            {
                cancel();
                break;
            }
            default:
            {
                Nimlog.e(this, "Unhandled CMD");
                break;
            }
        }

    }

    private void doMovieSearch(String searchName, long startTime, SearchParameters sf)
    {
        // While a request is in progress, a new search is dropped without any callback.
        if (null == eventSearchHandler || !eventSearchHandler.isRequestInProgress())
        {
            GPSPoint searchPoint = new GPSPoint(0.0, 0.0);

            if (sf != null)
            {
                // The condition's own parameter object is stored and changed in place, not copied.
                eParam = (MovieSearchParameters) sf;
                sf.setPosition(searchPoint);
            }
            else
            {
                eParam = null;
                eParam = new MovieSearchParameters(searchPoint);
            }
            packageParameter(eParam);
            // Each new search takes a handler from getHandler and replaces the field, so later
            // paging and cancels act on this handler.
            eventSearchHandler = EventSearchHandler.getHandler(this, engine.getNBContext());

            if (searchName != null)
            {
                eParam.setSearchName(searchName);
            }

            eventSearchHandler.startRequest(eParam);

        }
    }

    private void next(final MovieSearchParameters searchParam, final EventSearchInformation searchResult)
    {
        // Does nothing without a prior search or while a request is running, and sends no status
        // in either case.
        if (null != eventSearchHandler && !eventSearchHandler.isRequestInProgress())
        {
            // The previous result is passed along so the handler can move on from it.
            searchParam.setIterationCommand(SearchParameters.ITERATION_NEXT, searchResult);
            eventSearchHandler.startRequest(searchParam);
        }
    }

    private void prev(final MovieSearchParameters searchParam, final EventSearchInformation searchResult)
    {
        if (null != eventSearchHandler && !eventSearchHandler.isRequestInProgress())
        {
            searchParam.setIterationCommand(SearchParameters.ITERATION_PREV, searchResult);
            eventSearchHandler.startRequest(searchParam);
        }
    }

    private void cancel()
    {
        // Without a handler there is nothing to cancel, and the call returns quietly.
        if (null != eventSearchHandler)
        {
            eventSearchHandler.cancelRequest();
        }
    }

    public void onEventSearch(EventSearchInformation eventSearchInformation, EventSearchHandler handler)
    {
        Nimlog.i(this, "On EventSearch Result");
        EventSearchReply reply = new EventSearchReply(eventSearchInformation);
        // The result is both passed to the constructor and set again afterwards.
        reply.setResult(eventSearchInformation);
        reply.setHasMore(eventSearchInformation.hasMoreResults());
        reply.setSearchParam(eParam);
        reply.setUseCurrentGPS(isUseCurrentGPS);

        packageReply(reply);
        // Without a callback the reply is still packaged but never reaches the cache manager.
        if (listener != null)
        {
            engine.getCacheManager().handleReply(command, listener, reply);
        }
    }

}
