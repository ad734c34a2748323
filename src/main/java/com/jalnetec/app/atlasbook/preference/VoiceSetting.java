/*
 * Lists the voice styles from the resource engine's voice config and switches the voice preference
 * to the one picked. A click on the voice already stored just closes the screen; otherwise
 * downloadFileSetIfNeeded runs, with getDownloadFileset and downloadDialogTextId supplying the
 * selected fileset and the progress text. downloadFinished then deletes the previously stored
 * fileset when it differs, saves the new name and closes.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.VoiceConfigReader;
import com.jalnetec.app.util.LanguageUtil;

public class VoiceSetting extends DownloadFilesetPreferenceActivity {

    private FakeTitleMaker titleMaker = new FakeTitleMaker(this, R.layout.pref_fake_title_with_separator);

    /**
     * Parallel arrays: index i holds the display name and the fileset name of the same voice
     * style. Both stay null when no config is available, and in that case no adapter is set.
     */
    private String voiceFileSet[];
    private String voiceName[];
    private int selectedIndex;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleMaker.customizeTitle();

        readVoiceInfoFromFileset();
        if (voiceName != null) {
            setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, voiceName));
        }

        titleMaker.initFakeTitle(getResources().getString(R.string.IDS_NAVIGATION_VOICES));
    }

    private void readVoiceInfoFromFileset() {
        VoiceConfigReader.VoiceConfig config = UiEngine.getInstance(this).getResourceEngine().getVoiceConfig();
        if (config != null) {
            int size = config.getVoiceStyleList().size();
            voiceName = new String[size];
            voiceFileSet = new String[size];
            for (int i = 0; i < size; i++) {
                voiceName[i] = config.getVoiceStyleList().get(i).getDisplayName();
                voiceFileSet[i] = config.getVoiceStyleList().get(i).getFileSetName();
            }
        }
    }

    protected boolean downloadFinished() {
        // Names are compared ignoring case here, so a stored name that differs only in case is
        // kept, not deleted.
        if (!PreferenceEngine.getInstance(this).getVoicePreference().equalsIgnoreCase(voiceFileSet[selectedIndex])) {
            deleteFileset(PreferenceEngine.getInstance(this).getVoicePreference());
        }

        PreferenceEngine.getInstance(this).saveVoicePreference(voiceFileSet[selectedIndex]);
        finish();
        return true;
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedIndex = position;
        // selectedIndex is stored before this check, so getDownloadFileset and downloadFinished
        // use this row. This comparison is case-sensitive.
        if (voiceFileSet[selectedIndex].equals(PreferenceEngine.getInstance(this).getVoicePreference())) {
            finish();
        } else {
            downloadFileSetIfNeeded();
        }
    }

    protected FilesetProperty[] getDownloadFileset() {
        return new FilesetProperty[] { new FilesetProperty(voiceFileSet[selectedIndex]) };
    }

    protected int downloadDialogTextId() {
        return R.string.IDS_DOWNLOADING_VOICES;
    }

    @Override
    public Resources getResources() {
        // The locale is refreshed before each resource lookup, so strings follow the language
        // chosen in the app.
        LanguageUtil.updateLocale(getBaseContext());
        return super.getResources();
    }

    /**
     * Nothing to undo: the voice preference is only saved in downloadFinished.
     */
    protected void handleCancel() {
    }
}
