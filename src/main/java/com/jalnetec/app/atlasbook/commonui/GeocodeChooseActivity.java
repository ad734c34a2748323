/*
 * Shows a single-choice list of geocode results that are read from the cache under the key passed
 * in the intent. Picking an entry reports its index to the invocation controller's geocode-choose
 * listener. Cancelling by back or by the cancel button cancels the app-to-app request. Every path
 * finishes the activity.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.Location;

/**
 * The choice dialog.
 *
 */
public class GeocodeChooseActivity extends BaseActivity {
    /**
     * CacheManager key from the intent; -999 marks a missing extra.
     */
    private int cacheKey;

    /**
     * Reads the cache key from the intent; cancels the request if it is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheKey = getIntent().getIntExtra("geocode_cachekey", -999);
        // Without a key there is nothing to list, so the pending request is cancelled before
        // finishing.
        if (cacheKey == -999) {
            UiEngine.getInstance().getAppInvocationController().cancelApp2AppRequest();
            finish();
        } else {
            // Id 0 is the only id built in onCreateDialog.
            showDialog(0);
        }
    }

    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            // Item 0 starts checked, and which is the list index, which matches the cache index
            // used in getLocationNames.
            return new AlertDialog.Builder(this).setSingleChoiceItems(getLocationNames(cacheKey), 0,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UiEngine.getInstance().getAppInvocationController().getGeocodeChooseListener()
                                    .onGeocodeResultFinish(which);
                            GeocodeChooseActivity.this.finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    UiEngine.getInstance().getAppInvocationController().cancelApp2AppRequest();
                    GeocodeChooseActivity.this.finish();
                }
            }).setTitle(getString(R.string.IDS_DID_YOU_MEAN))
                    .setNegativeButton(R.string.IDS_CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UiEngine.getInstance().getAppInvocationController().cancelApp2AppRequest();
                            GeocodeChooseActivity.this.finish();
                        }
                    }).create();
        }

        // Other ids fall back to the default handling.
        return super.onCreateDialog(id);
    }

    private CharSequence[] getLocationNames(int cacheKey) {
        CacheManager.ResultCacheInfo cache = UiEngine.getInstance().getCacheManager().readCache(cacheKey);
        // The array is sized by the result count, and entry i is the result read with key i, so
        // indices line up with what the listener receives.
        CharSequence[] arrayLocation = new CharSequence[cache.getResultData().size()];
        for (int i = 0; i < arrayLocation.length; i++) {
            arrayLocation[i] = Utilities.formatLocation((Location) cache.getResultData().get(i));
        }
        return arrayLocation;
    }
}
