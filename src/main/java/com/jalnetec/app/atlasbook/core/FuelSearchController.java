/*
 * Runs fuel searches for UI commands through the SDK's fuel search handler and passes each result
 * to the engine's cache manager. A search command either uses the coordinates in its
 * SearchCondition or, when current GPS is requested and a coordinate is -999.0, first asks the GPS
 * engine for a fix. Both paths build a FuelSearchRequest and end in postToSDKService, which picks
 * a new search, next page, previous page or cancel by request type. Every entry method overwrites
 * the listener and command fields, and onFuelSearch reads them later, so a reply goes to whoever
 * issued the most recent command. fParam keeps the parameters of the last new search and is
 * attached to every reply.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.location.Location;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.search.GasResultList;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.fuel.FuelSearchHandler;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;
import com.jalnetec.nb.search.fuel.FuelSearchListener;
import com.jalnetec.nb.search.fuel.FuelSearchParameters;
import com.jalnetec.pal.android.gps.IGpsObserver;

public class FuelSearchController extends BaseSearchController implements FuelSearchListener{

    /**
     * Set by each handleFuelSearch call and copied into every reply, including replies to later
     * next or previous page requests.
     */
    private boolean isUseCurrentGPS;

    private FuelSearchHandler fuelSearchHandler;
    private FuelSearchParameters fParam;

    FuelSearchController(UiEngine engine) {
        super(engine);
    }
    void handleFuelSearch(int cmd, Object[] data, UiEngine.UiCallBack callback){
        listener = callback;
        command = cmd;
        SearchCondition sc = (SearchCondition)data[0];
        isUseCurrentGPS = sc.isNeedCurrentGPS();
        // Without the current-GPS flag the condition's coordinates are used as given, even if they
        // are -999.0.
        if(isUseCurrentGPS){
            // -999.0 marks an unset coordinate: locate the device first
            if(sc.getLatitude() == -999.0 || sc.getLongitude() == -999.0){
                handleQuickFuelSearch(cmd, data, callback);
            } else {
                fuelSearch(cmd, data, callback);            }
        }
        else {
            fuelSearch(cmd, data, callback);
        }
    }

    /**
     * data[0] must be an Integer cache key; GasResultList receives it as the KEY_OF_CACHE extra.
     */
    void handleOpenGasList(int cmd, Object[] data, UiEngine.UiCallBack callback){
        int key = (Integer)data[0];
        Intent it = new Intent(engine.getAppContenxt(), GasResultList.class);
        it.putExtra("KEY_OF_CACHE", key);
        // The activity is started from the application context rather than an Activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK for that.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        engine.getAppContenxt().startActivity(it);
    }
    /**
     * Request type 1 selects next in postToSDKService. Nothing is posted when
     * fillSearchContextInfoIntoRequest returns false.
     */
    void handleFuelNext(int cmd, Object[] data, UiEngine.UiCallBack callback){
        listener = callback;
        command = cmd;
        FuelSearchRequest req = new FuelSearchRequest();
        if(fillSearchContextInfoIntoRequest(cmd, data, req, callback)){
            req.setRequestType(1);
            postToSDKService(cmd, req, callback);
        }
    }

    /**
     * Same as handleFuelNext, but request type 2 selects prev.
     */
    void handleFuelPrev(int cmd, Object[] data, UiEngine.UiCallBack callback){
        listener = callback;
        command = cmd;
        FuelSearchRequest req = new FuelSearchRequest();
        if(fillSearchContextInfoIntoRequest(cmd, data, req, callback)){
            req.setRequestType(2);
            postToSDKService(cmd, req, callback);
        }
    }

    @Override
    protected void cancelRequest(int cmd, ISdkRequest req, UiEngine.UiCallBack callback) {
        listener = callback;
        command = cmd;
        cancel();
    }

    private void fuelSearch(int cmd, Object[] data, UiEngine.UiCallBack callback){
        //start gas search
        SearchCondition sc = (SearchCondition)data[0];
        FuelSearchRequest req = new FuelSearchRequest(sc.getLatitude(), sc.getLongitude(), sc);
        postToSDKService(cmd, req, callback);
    }

    private void handleQuickFuelSearch(final int cmd,final Object[] data,final UiEngine.UiCallBack callback){
        // Start is reported before the GPS fix is requested, so the UI sees the command begin
        // while it waits for a location.
        callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_START, new Object[]{(byte)0});
        engine.getGPSEngine().getCurrentGPS(1003, "localsearch", new IGpsObserver() {

            @Override
            public void onLocationChanged(Location loc) {
                SearchCondition sc = (SearchCondition)data[0];
                FuelSearchRequest req = new FuelSearchRequest(loc.getLatitude(), loc.getLongitude(), sc);
                postToSDKService(cmd, req, callback);
            }

            @Override
            public void onLocationError(int errorcode) {
                // Code 1 reports a cancel, and codes 2, 3 and 4 each report an error with a
                // different NBException code. Any other code sends no status, so the caller gets
                // no further callback for this command.
                if(errorcode == 1){
                    callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_CANCELED, null);
                }
                else if(errorcode == 2){
                    callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[]{0,new NimExceptionReply(new NBException(1001))});
                }
                else if(errorcode == 3){
                    callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[]{0,new NimExceptionReply(new NBException(1012))});
                }
                else if(errorcode == 4){
                    callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[]{0,new NimExceptionReply(new NBException(1002))});
                }
            }
        });
    }


    private void postToSDKService(int cmd, FuelSearchRequest req, UiEngine.UiCallBack callback){
        // Next and previous page requests built from context may carry no condition, in which case
        // the search type from the earlier search stays in effect.
        if(req.getSearchCondition()!=null){
            setSearchType(req.getSearchCondition().getCacheType());
        }
        // Type 0 is a new search, 1 is next, 2 is previous and 6 is cancel. Any other type is only
        // logged.
        switch(req.getRequestType()){
            case 0:
                prepareSearch(req);
                this.doFuelSearch(req);
                break;
            case 2:
                this.prev((FuelSearchParameters) req.getSearchParam(), (FuelSearchInformation) req.getSearchResult());
                break;
            case 1:
                this.next((FuelSearchParameters) req.getSearchParam(), (FuelSearchInformation) req.getSearchResult());
                break;
            case 6:
                this.cancel();
                break;
            default:
                Nimlog.e(this, "Unhandled CMD");
                break;
        }
    }

    private void doFuelSearch(ISdkRequest.BaseSearchRequest req) {
        // A new search is started only when no handler exists or the current one is idle.
        // Otherwise the request is dropped without any callback.
        if (fuelSearchHandler == null
                || !fuelSearchHandler.isRequestInProgress()) {
            isNewSearch = true;
            GPSPoint searchPoint = new GPSPoint(0.0, 0.0);
            fParam = null;
            String scheme = UiEngine.getInstance().getResourceEngine()
                    .getSearchScheme();
            fParam = new FuelSearchParameters(searchPoint, scheme);
            fParam.setFuelType("r");
            fParam.setSearchName(req.getSearchCondition().getSearchText());
            fParam.addSearchCategory(req.getSearchCondition().getCateCode());
            packageParameter(fParam);
            // Main-view fuel searches add proximity matching and a carousel-lite result style, and
            // request 5 results instead of the default count.
            if(getSearchType() == Constant.CacheType.MAINVIEW_SEARCH_FUEL){
                // proximity-matched search for the carousel view

                fParam.setSearchSource((byte) 1);
                fParam.getSearchFilter().addSearchPair(new Pair("proxmatch", "1"));
                fParam.getSearchFilter().setResultStyle("carousel-lite");
                fParam.getSearchFilter().setSearchSource((byte) 1);
                fParam.setDesiredResultCount(5);
            }

            // Each new search gets a fresh handler with this controller as listener. Next and
            // previous page requests reuse it.
            fuelSearchHandler = FuelSearchHandler.getHandler(
                    this, engine.getNBContext());
            fuelSearchHandler.startRequest(fParam);
        }
    }

    private void next(FuelSearchParameters fuelParam,
                            FuelSearchInformation fuelResult) {
        if (fuelSearchHandler == null
                || !fuelSearchHandler.isRequestInProgress()) {
            // Paging clears isNewSearch. The earlier result serves as the iteration cursor for the
            // next page.
            isNewSearch = false;
            fuelParam.setIterationCommand(SearchParameters.ITERATION_NEXT,
                    fuelResult);
            fuelSearchHandler.startRequest(fuelParam);
        }
    }

    private void prev(FuelSearchParameters fuelParam,
                            FuelSearchInformation fuelResult) {

        // The previous result set is the cursor from which the previous page is fetched.
        fuelParam.setIterationCommand(
                SearchParameters.ITERATION_PREV,
                fuelResult);
        fuelSearchHandler.startRequest(fuelParam);
    }

    /**
     * Does nothing if no search has created a handler yet.
     */
    private void cancel(){
        if (fuelSearchHandler != null) {
            fuelSearchHandler.cancelRequest();
        }
    }


    /**
     * Wraps the SDK result in a FuelSearchReply with the last new search's parameters, the
     * more-results flag and the GPS flag. If no listener is set, the reply is built but not
     * delivered.
     */
    @Override
    public void onFuelSearch(FuelSearchInformation fuelSearchResult,
                                   FuelSearchHandler handler) {
        Nimlog.i(this, "On Fuel search result");

        FuelSearchReply reply = new FuelSearchReply(fuelSearchResult);
        reply.setSearchParam(fParam);
        reply.setHasMore(fuelSearchResult.hasMoreResults());
        reply.setUseCurrentGPS(isUseCurrentGPS);
        packageReply(reply);
        if(listener!=null){
            engine.getCacheManager().handleReply(command, listener, reply);
        }

    }

}
