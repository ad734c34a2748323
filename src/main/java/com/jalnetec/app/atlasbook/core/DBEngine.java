/*
 * Builds and caches one instance of each persistence manager, all created from the Context given
 * to the engine. Each getter creates its manager on its first call and returns that same instance
 * on every later call, so callers share one manager per kind instead of constructing their own.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;

import com.jalnetec.app.atlasbook.core.persistence.AirportRecordMgr;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlaceMgr;
import com.jalnetec.app.atlasbook.core.persistence.MySearchMgr;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageMgr;
import com.jalnetec.app.atlasbook.core.persistence.RasterMapCacheMgr;
import com.jalnetec.app.atlasbook.core.persistence.RecentSearchMgr;
import com.jalnetec.app.atlasbook.core.persistence.SearchHistoryMgr;

public class DBEngine {

    /**
     * Stored as given, unlike DeviceMonitorEngine which keeps the application context, and passed
     * unchanged to every manager this engine creates.
     */
    private Context context;

    private RecentSearchMgr mRecentSearchMgr;

    private SearchHistoryMgr mSearchHistoryMgr;

    private FavoritePlaceMgr mFavoritePlaceMgr;

    private AirportRecordMgr mAirportRecordMgr;

    private PlaceMessageMgr mPlaceMsgMgr;

    private RasterMapCacheMgr mCacheMapMgr;

    private MySearchMgr mMySearchMgr;

    /**
     * Package-private, so engines can only be created by code in this package; no manager is built
     * here, only on the first call of the matching getter.
     */
    DBEngine(Context context) {
        this.context = context;
    }

    /**
     * The null check makes creation lazy: the first call builds the manager, and later calls skip
     * the constructor and return the cached one.
     */
    public AirportRecordMgr getAirportRecordMgr() {
        if (mAirportRecordMgr == null) {
            mAirportRecordMgr = new AirportRecordMgr(context);
        }
        return mAirportRecordMgr;
    }

    public FavoritePlaceMgr getFavoritePlaceManager() {
        if (mFavoritePlaceMgr == null) {
            mFavoritePlaceMgr = new FavoritePlaceMgr(context);
        }
        return mFavoritePlaceMgr;
    }

    public RecentSearchMgr getRecentSearchMgr() {
        if (mRecentSearchMgr == null) {
            mRecentSearchMgr = new RecentSearchMgr(context);
        }
        return mRecentSearchMgr;
    }

    public SearchHistoryMgr getSearchHistoryMgr() {
        if (mSearchHistoryMgr == null) {
            mSearchHistoryMgr = new SearchHistoryMgr(context);
        }
        return mSearchHistoryMgr;
    }

    public PlaceMessageMgr getPlaceMsgMgr() {
        if (mPlaceMsgMgr == null) {
            mPlaceMsgMgr = new PlaceMessageMgr(context);
        }
        return mPlaceMsgMgr;
    }

    public RasterMapCacheMgr getCacheMapMgr() {
        if (mCacheMapMgr == null) {
            mCacheMapMgr = new RasterMapCacheMgr(context);
        }
        return mCacheMapMgr;
    }

    public MySearchMgr getMySearchMgr() {
        if (mMySearchMgr == null) {
            mMySearchMgr = new MySearchMgr(context);
        }
        return mMySearchMgr;
    }
}
