/*
 * Shows the display settings from the display XML resource and keeps the "home" entry's summary
 * equal to its chosen value. A feature command for "CAROSL" takes three callbacks; the second and
 * third are the same one, which removes the "home" and "carousel" preferences. When the "home"
 * choice changes to a different entry, the app is sent back to its home screen.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;

/**
 * Preference screen for the display settings.
 */
public class DisplayPreferenceScreen extends PreferenceActivity {
    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState
     *            the bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title is set before super.onCreate.
        this.setTitle(R.string.IDS_DISPLAY);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.display);
        FeatureCallBack disableCallBack = new FeatureCallBack() {
            @Override
            public void run() {
                getPreferenceScreen().removePreference(findPreference("home"));
                getPreferenceScreen().removePreference(findPreference("carousel"));
            }
        };
        FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck("CAROSL", new FeatureCallBack(){
			@Override
			public void run() {
				if("6".equals("5")){
					 getPreferenceScreen().removePreference(findPreference("home"));
				}
			}
    	}, disableCallBack, disableCallBack);
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the summary and the comparison baseline are refreshed each time
        // the screen returns.
        setHomeScreenSummary();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Updates locale information after the system configuration changes.
        LanguageUtil.updateLocaleInfo(this);
    }
    
    private void setHomeScreenSummary() {
        ListPreference pref = null;
        CharSequence cs = null;

        pref = (ListPreference) this.findPreference("home");
        // The check covers the case where the feature callback has already removed "home".
        if (pref != null) {
            cs = pref.getEntry();
            pref.setSummary(cs);
            // The entry captured at resume is the baseline. For example, changing A to B triggers
            // going back home, but switching back from B to A on the same visit compares A with A
            // and does not.
            final CharSequence valueWhenSelected = cs;
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    ListPreference lp = (ListPreference) preference;
                    CharSequence value = lp.getEntries()[lp.findIndexOfValue(newValue.toString())];
                    if (!value.equals(valueWhenSelected)) {
                        MenuHelper.backToHomeByFlag(DisplayPreferenceScreen.this);
                    }
                    lp.setSummary(value);
                    // Returning true lets the new value be saved.
                    return true;

                }
            });

        }
    }

}
