/*
 * Shows the audio settings screen. The volume and audio lists display their chosen label as a
 * summary. The voice entry shows the display name of the voice file set saved in PreferenceEngine,
 * refreshed on every resume, and it is disabled while the device is roaming and the roaming
 * setting is "0".
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.VoiceConfigReader;
import com.jalnetec.app.util.LanguageUtil;

public class AudioPreferenceScreen extends PreferenceActivity {

	private ChildPreference voicePref;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.setTitle(R.string.IDS_AUDIO);

		addPreferencesFromResource(R.xml.audio);
		showSummary(R.string.navigator_volume);
		showSummary(R.string.navigator_audio);
		voicePref = (ChildPreference) findPreference(getText(R.string.voice_type));
	}

	private void showSummary(int id) {
		ListPreference voice = (ListPreference) findPreference(getText(id));
		// The summary starts from the current entry label, and the listener keeps it in step by
		// mapping each new value to its entry through findIndexOfValue.
		voice.setSummary(voice.getEntry());
		voice.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				ListPreference lp = (ListPreference) preference;
				CharSequence values[] = lp.getEntries();
				CharSequence result = values[lp.findIndexOfValue(newValue
						.toString())];
				lp.setSummary(result);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showVoiceSummary();
		// The voice entry is re-enabled or disabled on every resume, so a change in roaming state
		// takes effect when the screen returns.
		if (!isRoaming())
			findPreference(getText(R.string.voice_type)).setEnabled(true);
		else
			findPreference(getText(R.string.voice_type)).setEnabled(false);
	}

	private boolean isRoaming() {
		// Both conditions must hold: the device monitor reports roaming, and the saved roaming
		// setting equals "0".
		return UiEngine.getInstance(this).getDeviceMonitorEngine()
				.isRoamingState()
				&& PreferenceEngine.getInstance(this).getRoamingSetting()
						.equals("0");
	}

	private void showVoiceSummary() {
		if (voicePref == null) {
			return;
		}
		VoiceConfigReader.VoiceConfig vcfg = UiEngine.getInstance(this).getResourceEngine()
				.getVoiceConfig();
		// With no voice config, the voice summary is left as it was.
		if (vcfg != null) {
			int count = vcfg.getVoiceStyleList().size();
			String[] voiceDisplayText = new String[count];
			String[] voiceFileSetName = new String[count];
			for (int i = 0; i < count; i++) {
				voiceDisplayText[i] = (vcfg.getVoiceStyleList()
						.get(i)).getDisplayName();
				voiceFileSetName[i] = (vcfg.getVoiceStyleList()
						.get(i)).getFileSetName();

			}
			String voiceFileset = PreferenceEngine.getInstance(this)
					.getVoicePreference();
			String voicedisplay = "";
			// Parallel arrays share indexes; for example, if the saved file set matches
			// voiceFileSetName[1], the summary becomes voiceDisplayText[1], and with no match it
			// is the empty string.
			for (int i = 0; i < voiceFileSetName.length; i++) {

				if (voiceFileset.equals(voiceFileSetName[i])) {
					voicedisplay = voiceDisplayText[i];
					break;
				}

			}
			voicePref.setSummary(voicedisplay);

		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's locale after a configuration change.
		LanguageUtil.updateLocaleInfo(this);
	}

}
