/*
 * Shows a sorted list of country names and saves the country the user taps. CountryUtil fills two
 * parallel vectors, display names and their keys, which are copied into arrays sharing the same
 * index. A click maps the tapped name back to its key, stores that key as both the country code
 * and the distance-unit setting, then closes the activity.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.ListActivity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.CountryUtil;
import com.jalnetec.app.util.LanguageUtil;

import java.util.Vector;

/**
 * A list box for user to select country.
 * 
 */
public class CountrySetting extends ListActivity {
    private String[] mStringValuss;
    
    private String[] mStringKeys;
    
    private FakeTitleMaker titleMaker = new FakeTitleMaker(this, R.layout.pref_fake_title_with_separator);
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        titleMaker.customizeTitle();
        
    }
    
    @Override
    public void onResume() {
        // Reloaded on every resume, so the names follow the current language.
        super.onResume();
        
        Vector<String> vecValues = new Vector<String>();
        Vector<String> vecKeys = new Vector<String>();
        CountryUtil.getSorttedCountryList(this, vecValues, vecKeys);
        
        mStringValuss = new String[vecValues.size()];
        vecValues.toArray(mStringValuss);
        
        mStringKeys = new String[vecKeys.size()];
        vecKeys.toArray(mStringKeys);
        
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mStringValuss));
        
        titleMaker.initFakeTitle(getResources().getString(R.string.IDS_COUNTRY));
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The first case-insensitive match gives the index into mStringKeys; if nothing matches,
        // index stays 0 and the first key is used.
        String str = l.getAdapter().getItem(position).toString();
        int index = 0;
        for (int i = 0; i < mStringValuss.length; i++) {
            if (str.equalsIgnoreCase(mStringValuss[i])) {
            	index = i;
            	break;
            }
        }
        PreferenceEngine.getInstance(this).savePreferenceCountryCode(mStringKeys[index]);
        
        //set distance unit
        PreferenceEngine.getInstance(this).saveDistanceUnit(mStringKeys[index]);

        this.finish();
    }
    
    @Override
    public Resources getResources() {
        // Updates the locale before every resource lookup, so titles and strings come out in the
        // app's chosen language.
        LanguageUtil.updateLocale(this.getBaseContext());
        return super.getResources();
    }
    
}
