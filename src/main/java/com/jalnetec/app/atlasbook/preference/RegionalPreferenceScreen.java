/*
 * Shows the regional preference screen from the regional XML, keeping language, temperature and
 * distance visible and taking the country and roaming entries off the screen. onCreate wires the
 * list summaries; onResume refreshes the language, country and roaming summaries from
 * PreferenceEngine. onResume also moves distance to the end of the screen and disables language
 * while the device is roaming with roaming setting "0".
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;

import java.util.Map;

public class RegionalPreferenceScreen extends PreferenceActivity
{
	private ChildPreference language_screen;
	private ChildPreference country_screen;
	private ChildPreference roaming_screen;
	private Preference distance_screen;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The title is set before super.onCreate.
		setTitle(R.string.IDS_REGIONAL);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.regional);
		showSummary(R.string.general_temperature);
		language_screen = (ChildPreference)findPreference(getText(R.string.preference_language));
		country_screen = (ChildPreference)findPreference(getText(R.string.preference_country));
		if (UiEngine.getInstance().getConfigEngine().getSupportedCountryTable().size() > 1) {
		}
		// Country and roaming are disabled and then removed from the screen, but the fields keep
		// them, so onResume still updates their summaries.
		country_screen.setEnabled(false);
		roaming_screen = (ChildPreference)findPreference(getText(R.string.GENERAL_ROAMING));
		roaming_screen.setEnabled(false);
		// Kept in a field so onResume can add the same preference back after removing it.
		distance_screen = findPreference(getText(R.string.general_distance));
		getPreferenceScreen().removePreference(roaming_screen);
		getPreferenceScreen().removePreference(country_screen);

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (language_screen != null) {
			String language = PreferenceEngine.getInstance(this).getLanguagePreference();
			String strId = LanguageUtil.getLanguageResourceIDByCode(this, language);
			language_screen.setSummary(strId);
		}

		if (country_screen != null) {
			Map<String, String> mapSupportedCountryTable = UiEngine.getInstance(this).getConfigEngine().getSupportedCountryTable();
			String strKey = PreferenceEngine.getInstance(this).getPreferenceCountryCode();
			// A null table gives an empty summary; a country code missing from the table gives
			// null.
			String strCountryLabel = mapSupportedCountryTable != null ? mapSupportedCountryTable.get(strKey) : "";
			country_screen.setSummary(strCountryLabel);
		}

		showRoamingSummary();
		// Re-add the distance preference so it appears at the end of the screen
		Preference preference  = getPreferenceScreen().findPreference(getText(R.string.general_distance));
		getPreferenceScreen().removePreference(preference);
		getPreferenceScreen().addPreference(distance_screen);

		// Runs on every resume, setting the current entry as the summary and attaching a fresh
		// change listener.
		showSummary(R.string.general_distance);

		if (!isRoaming()) {
			 findPreference(getText(R.string.preference_language)).setEnabled(true);
		} else {
			 findPreference(getText(R.string.preference_language)).setEnabled(false);
		}
	}

	private void showSummary(int preferenceId) {
		// Looks up a ListPreference by key and shows its current entry as the summary. On change,
		// the listener maps the new value to its entry. Returning true lets the new value be
		// stored. A value outside the entry values gives index -1, and the array access then
		// throws.
		ListPreference temperaturePref = (ListPreference) findPreference(getText(preferenceId));
		temperaturePref.setSummary(temperaturePref.getEntry());
		temperaturePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				ListPreference lp = (ListPreference) arg0;
				CharSequence entry = lp.getEntries()[lp.findIndexOfValue(arg1.toString())];
				lp.setSummary(entry);
				return true;
	        }
		});
	}

	private boolean isRoaming() {
		// True only if the device monitor reports roaming and the stored roaming setting is "0"; a
		// setting of "1" while roaming gives false.
		return UiEngine.getInstance(this).getDeviceMonitorEngine().isRoamingState() && PreferenceEngine.getInstance(this).getRoamingSetting().equals("0");
	}

	private void showRoamingSummary()
	{
		String roamingvalue = PreferenceEngine.getInstance(this).getRoamingSetting();
		String[] rvalue = getResources().getStringArray(R.array.entryvalue_roaming_type);
		String[] rstatus = getResources().getStringArray(R.array.entry_roaming_type);
		// If no value matches, the summary is left as it was.
		for (int i=0; i<rvalue.length; ++i) {
			if (rvalue[i].equals(roamingvalue)) {
				roaming_screen.setSummary(rstatus[i]);
				break;
			}
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's locale after a configuration change.
		LanguageUtil.updateLocaleInfo(this);
	}
}
