/*
 * Base class for paged result screens that read a CacheManager entry, whose key comes from the
 * "KEY_OF_CACHE" intent extra. On resume and restore it reads the cache, copies the five values of
 * the range array into first, last, duration, resultStart and resultEnd, and passes the cache to
 * the subclass's fillViewsWithCache. showNext, showPrev and handleKeyReply do the same with the
 * next or previous range. On pause and on state save, the subclass's highlight position is written
 * back to the cache, raised to at least first - 1. A missing or empty cache finishes the activity.
 */
package com.jalnetec.app.atlasbook.search;

import android.os.Bundle;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.log.Nimlog;

abstract public class AbsCacheReaderActivity extends BaseActivity {
    protected int mCacheKey;
    /**
     * duration starts as 1 - 1 + 1 = 1. It is later overwritten from ranges[2] and is not
     * recomputed from first and last.
     */
    protected int first = 1, last = 1, duration = last - first + 1, resultStart = 1, resultEnd = 1;
    protected boolean hasMore;
    /**
     * The highlight as an offset within the current page: a cached highlight of 12 with first = 11
     * gives 12 - 11 + 1 = 2.
     */
    protected int listHighLight;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when no key is passed. onRestoreInstanceState finishes the activity for
        // any negative key.
        mCacheKey = getIntent().getIntExtra("KEY_OF_CACHE", -1);
        Nimlog.w(this, "Get key " + mCacheKey);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        // && binds tighter than ||, so the activity finishes when there is no cache, or when the
        // result data is missing or empty and there is also no non-empty spelling suggestion. A
        // cache with no results but a suggestion still reaches fillViewsWithCache.
        if (cache == null
                || (cache.getResultData() == null || cache.getResultData().size() == 0)
                && (cache.getSearchResult() == null
                || cache.getSearchResult().getSpellingSuggesion() == null || cache
                .getSearchResult().getSpellingSuggesion().getSuggestionName().length() == 0)) {
            finish();
            Nimlog.w(this, "No cache for key when resume " + mCacheKey + ", finish.");
            return;
        }

        int[] ranges = cache.calculateRange();
        first = ranges[0];
        last = ranges[1];
        duration = ranges[2];
        resultStart = ranges[3];
        resultEnd = ranges[4];
        listHighLight = cache.getCurrentHighLight() - first + 1;
        fillViewsWithCache(cache);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The stored value is raised to at least first - 1. With first = 11 and a highlight of 0,
        // the value 10 is stored.
        UiEngine.getInstance(this).getCacheManager().storeCurrentHighlight(mCacheKey,
                getHighlightPosition() > first - 1 ? getHighlightPosition() : first - 1);
        Nimlog.i(this, "Save key " + mCacheKey + " highlight "
                + (getHighlightPosition() > first - 1 ? getHighlightPosition() : first - 1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is saved so that onRestoreInstanceState can find the same cache after the
        // activity is recreated.
        outState.putInt("KEY_OF_CACHE", mCacheKey);

        UiEngine.getInstance(this).getCacheManager().storeCurrentHighlight(mCacheKey,
                getHighlightPosition() > first - 1 ? getHighlightPosition() : first - 1);
        Nimlog.i(this, "Save key " + mCacheKey + " highlight "
                + (getHighlightPosition() > first - 1 ? getHighlightPosition() : first - 1));
    }

    /**
     * Applies the same first - 1 lower bound as onPause, but under a key chosen by the caller.
     */
    protected void saveHighlight(int key, int highlight) {
        UiEngine.getInstance(this).getCacheManager().storeCurrentHighlight(key,
                highlight > first - 1 ? highlight : first - 1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the bundle has no key, the value set in onCreate is kept.
        mCacheKey = savedInstanceState.getInt("KEY_OF_CACHE", mCacheKey);
        Nimlog.w(this, "Restore key " + mCacheKey);

        if (mCacheKey >= 0) {
            CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
            if (cache == null || cache.getResultData().size() == 0) {
                finish();
                Nimlog.w(this, "No cache for key " + mCacheKey + ", finish.");
                return;
            }

            int[] ranges = cache.calculateRange();

            first = ranges[0];
            last = ranges[1];
            duration = ranges[2];
            resultStart = ranges[3];
            resultEnd = ranges[4];

            fillViewsWithCache(cache);
        } else {
            finish();
        }
    }

    protected abstract void fillViewsWithCache(CacheManager.ResultCacheInfo cache);

    protected abstract int getHighlightPosition();

    /**
     * The reply carries the key of a cache entry. That entry, not the one under mCacheKey, is
     * read, advanced with calculateNextRange, given the current page highlight and drawn.
     */
    protected void handleKeyReply(ISdkReply.KeyReply kp) {
        int key = kp.getKey();

        // -999 marks a reply without results
        if (key == -999) {
            emptyResult();
        } else {
            CacheManager.ResultCacheInfo cache = UiEngine.getInstance(this).getCacheManager().readCache(
                    key);
            if (cache == null || cache.getResultData() == null
                    || cache.getResultData().size() <= 0) {
                emptyResult();
            } else {
                int[] ranges = cache.calculateNextRange();
                first = ranges[0];
                last = ranges[1];
                duration = ranges[2];
                resultStart = ranges[3];
                resultEnd = ranges[4];
                saveHighlight(key, listHighLight);
                fillViewsWithCache(cache);
            }
        }
    }

    protected CacheManager.ResultCacheInfo getCacheInfoOfThisView() {
        return UiEngine.getInstance(this).getCacheManager().readCache(mCacheKey);
    }

    protected abstract void requestForMore();
    
    protected void showNext() {
        Nimlog.i(this, "show next");
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        // When the cache needs more results, the subclass is asked to fetch them and the range is
        // left unchanged here. Otherwise the next page comes straight from the cache.
        if (cache.needRequestMore()) {
            requestForMore();
        } else {
            int[] ranges = cache.calculateNextRange();
            first = ranges[0];
            last = ranges[1];
            duration = ranges[2];
            resultStart = ranges[3];
            resultEnd = ranges[4];
            fillViewsWithCache(cache);
        }
    }

    protected void showPrev() {
        Nimlog.i(this, "show prev");
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        int[] ranges = cache.calculatePrevRange();
        first = ranges[0];
        last = ranges[1];
        duration = ranges[2];
        resultStart = ranges[3];
        resultEnd = ranges[4];
        fillViewsWithCache(cache);
    }
    
    protected void emptyResult() {
        UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND,
                0, R.string.IDS_OK);
    }
}
