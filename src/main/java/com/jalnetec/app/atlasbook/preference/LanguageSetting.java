/*
 * Shows a list of languages and, when the user picks a new one, switches the app to it by
 * downloading filesets in three stages: data, then voice, then weather. The state field holds the
 * current stage and is read by getDownloadFileset and downloadDialogTextId. downloadFinished moves
 * state to the next stage and calls downloadFileSetIfNeeded again. After the weather stage,
 * downloadCompleted deletes the old language's filesets, saves the new voice and country
 * preferences, and finishes. Leaving before that point goes through finish into handleCancel,
 * which restores the old language and voice; the downloadComplete flag lets that rollback run at
 * most once.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnetec.ab.auth.AuthInformation;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.Constant.FileSetNameKey;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.core.ConfigEngine;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.log.Nimlog;

public class LanguageSetting extends DownloadFilesetPreferenceActivity
{
	/**
	 * Stage values in the order downloadFinished steps through them; state starts at
	 * state_download_data and onListItemClick resets it there for each new pick.
	 */
	private static final int state_download_data = 0;
    private static final int state_download_voice = 1;
    private static final int state_download_weather = 2;
    
    /**
     * mOldLanguage is read when the item is clicked. On success its data and weather filesets are
     * deleted; on cancel it is saved back as the preference.
     */
    private String mLanguage;
    private String mOldLanguage;

    /**
     * voicefileName stays null until getVoiceFileset runs in the voice stage, so cancelling during
     * the data stage skips the voice rollback in handleCancel.
     */
    private String voicefileName;
    private String mOldVoicefileName;
    
    private int state = 0;
    
    private String[] mStrings;
    /**
     * Set to true either by a successful run or by the first handleCancel; finish checks it to
     * decide whether a rollback is still owed.
     */
    private volatile boolean downloadComplete = false;
    private FakeTitleMaker titleMaker = new FakeTitleMaker(this, R.layout.pref_fake_title_with_separator);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        titleMaker.customizeTitle();

        // The codes are kept in the same order as the display names built from them, so a list
        // position indexes both arrays.
        mStrings = LanguageUtil.getAlphabeticalLangCodes();
        String[] languageList = getDisplayLanguageList(mStrings);
        
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, languageList));
        
        titleMaker.initFakeTitle(getResources().getString(R.string.IDS_LANGUAGE));
    }

    private String[] getDisplayLanguageList(String[] sArr)
    {
        return LanguageUtil.getLanguageArray(sArr);
    }

    /**
     * Returns true only after the weather stage; the earlier stages start the next download and
     * return false. For example, in the data stage it saves mLanguage, clears local related data,
     * sets state to voice and requests the voice fileset.
     */
    protected boolean downloadFinished()
    {
        boolean ret = false;
        switch (state)
        {
            case state_download_data:

                // Save current language preference and clear local related data.
                PreferenceEngine.getInstance(this).saveLanguagePreference(
                        mLanguage);
                // Local related data is cleared once the new data fileset is in place, so it is
                // rebuilt for the new language.
                UiEngine.getInstance().getResourceEngine()
                        .clearLocalRelatedData();

                //download_Voice
                state = state_download_voice;
                downloadFileSetIfNeeded();
                break;
            case state_download_voice:
                state = state_download_weather;
                downloadFileSetIfNeeded();
                break;
            case state_download_weather:
                downloadCompleted();
                ret = true;
                break;
        }
        return ret;
    }
    
    /**
     * Runs before the new voice is saved, so getVoicePreference still returns the old voice here;
     * that fileset is deleted only when its name differs from the new one, so a voice shared by
     * both languages is kept.
     */
    private void downloadCompleted() {
        downloadComplete = true;
        
        deleteFileset(getDataFileset(mOldLanguage));
        if (!voicefileName.equals(PreferenceEngine.getInstance(this).getVoicePreference())) {
            deleteFileset(PreferenceEngine.getInstance(this).getVoicePreference());
        }
        deleteFileset(getWeatherFileset(mOldLanguage));

        // The saved country code is reset to the config engine's default.
        LocWizardDropDownBtn.resetAllResult();
        PreferenceEngine.getInstance(LanguageSetting.this).saveVoicePreference(voicefileName);
        PreferenceEngine.getInstance(this).savePreferenceCountryCode(UiEngine.getInstance().getConfigEngine().getDefaultCountryCode());

        // Build edition checks
        if("6".equals("5")){
            //download auth info
            UiEngine.getInstance().handleUiCmd(60002, new Object [] {}, new UiEngine.UiCallBack() {
                public void onStatusChanged(int cmd, int status, Object [] result) {
                    if(status == 6){
                        AuthInformation authInfo = (AuthInformation) result[1];
                        if(authInfo.getStatusCode() == 10){
                            if(authInfo.getFeatures() !=null &&authInfo.getFeatures().size()> 0){
                              if (!PreferenceEngine.getInstance(LanguageSetting.this).getLicenseKey().equals(""))
                              {
                                  UiEngine.getInstance().getFeatureEngine().updateDownloadAndMergeDefaultFeatures(authInfo.getFeatures());
                              }
                            }else{
                              UiEngine.getInstance().getFeatureEngine().clearFeatures();
                              UiEngine.getInstance().getFeatureEngine().mergeDefaultAppFeatureList();
                            }
                        }
                    }
                }
            });
        } else if ("6".equals("6")) {
            ClientStoredInfo.setPurchaseMessageTimestamp(0);
            UiEngine.getInstance().handleUiCmd(70004, null, null);
        }
        // downloadComplete is already true at this point, so the finish call below does not
        // trigger handleCancel.
        MenuHelper.backToHomeByFlag(this);
        UiEngine.getInstance().getResourceEngine().getNavConfigElement();

        finish();
    }
    
	@Override
	public void finish() {
		// Any exit before the weather stage ends (back key or any other finish) rolls the language
		// and voice back first.
		if(!downloadComplete){
			Nimlog.e(this, "Download unfinished");
			handleCancel();
		}
		super.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Locale info is re-applied after a configuration change so the screen keeps the saved
		// language.
		LanguageUtil.updateLocaleInfo(this);
	}
	
    @Override
    public Resources getResources()
    {
    	// Called on every resource lookup, so strings follow the language preference as soon as
    	// onListItemClick saves it, including the download dialog text.
    	LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // position indexes mStrings because the adapter was built from the same ordered codes.
        mLanguage = mStrings[position];
        
        state = state_download_data;
        mOldLanguage = PreferenceEngine.getInstance(this).getLanguagePreference();
        // Choosing the current language saves nothing and starts no download; only state and
        // mOldLanguage change.
        if(!mOldLanguage.equals(mLanguage)){
            PreferenceEngine.getInstance(this).saveLanguagePreference(mLanguage);
            LanguageUtil.updateLocaleInfo(this);
            // The old voice name is captured before any download so handleCancel can restore it.
            mOldVoicefileName = PreferenceEngine.getInstance(this).getVoicePreference();
            downloadFileSetIfNeeded();
        }
    }

    /**
     * Chooses the filesets for the current stage. In the voice case it also sets voicefileName as
     * a side effect, which downloadCompleted and handleCancel rely on.
     */
    protected FilesetProperty[] getDownloadFileset()
    {
        FilesetProperty[] fileList = null;

        switch (state)
        {
            case state_download_data:
                fileList = getDataFileset(mLanguage);
                break;
            case state_download_voice:
                fileList = getVoiceFileset(mLanguage);
                break;
            case state_download_weather:
            	fileList = getWeatherFileset(mLanguage);
            	break;
        }
        return fileList;
    }

    /**
     * A one-element list whose name comes from the config engine's weather key for the given
     * language.
     */
    private FilesetProperty[] getWeatherFileset(String language){
    	FilesetProperty[] fileList = {
                new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(FileSetNameKey.FILESET_WEATHER_KEY, language))
            };
    	return fileList;
	}

	/**
	 * Besides building the list, this stores the resolved name in voicefileName.
	 */
	private FilesetProperty[] getVoiceFileset(String language)
    {
        FilesetProperty[] fileList = new FilesetProperty[1];
        voicefileName = UiEngine.getInstance().getConfigEngine().getVoiceFilesetName(
                language, false);
        System.out.println("new voice file name is:" + voicefileName);
        fileList[0] = new FilesetProperty(voicefileName);
        return fileList;
    }

    
	/**
	 * Fileset names are a prefix plus the language code, named as the readers name them. For
	 * example, "es-MX" gives admin-es-mx, poi-categories-es-mx and directions-es-mx.
	 */
	private FilesetProperty[] getDataFileset(String language) {
		ConfigEngine config = UiEngine.getInstance().getConfigEngine();
		FilesetProperty[] fileList = {
                new FilesetProperty(config.getFilesetName(FileSetNameKey.FILESET_ADMIN_KEY, language)),
                new FilesetProperty(config.getFilesetName(FileSetNameKey.FILESET_CATEGORIES_KEY, language)),
                new FilesetProperty(config.getFilesetName(FileSetNameKey.FILESET_DIRECTIONS_KEY, language))
            };
		return fileList;
    }

	@Override
	protected int downloadDialogTextId() {
        // The voice stage shows voice-download text; the data and weather stages share the
        // resources text.
        int ret = R.string.IDS_DOWNLOADING_RESOURCES;

        switch (state)
        {
            case state_download_data:
                ret = R.string.IDS_DOWNLOADING_RESOURCES;
                break;
            case state_download_voice:
                ret = R.string.IDS_DOWNLOADING_VOICES;
                break;
            case state_download_weather:
            	ret = R.string.IDS_DOWNLOADING_RESOURCES;
            	break;
        }

        return ret;
	}
	
    /**
     * Does its work only once. It restores the old language, locale and local data, deletes the
     * new language's data fileset, and then, if a new voice name was resolved and differs from the
     * old one, deletes that voice and saves the old name back.
     */
    protected void handleCancel()
    {
        if(!downloadComplete)
        {
			downloadComplete = true;
            // restore the old language preference
            if(mOldLanguage != null && ! mOldLanguage.equals(mLanguage)){
                PreferenceEngine.getInstance(LanguageSetting.this).saveLanguagePreference(
                        mOldLanguage);
                LanguageUtil.updateLocaleInfo(this);
                UiEngine.getInstance().getResourceEngine().clearLocalRelatedData();
                deleteFileset(getDataFileset(mLanguage));
            }
            // restore the old voice preference
            if(voicefileName != null && !voicefileName.equals(mOldVoicefileName)){
                deleteFileset(voicefileName);
                PreferenceEngine.getInstance(LanguageSetting.this).saveVoicePreference(mOldVoicefileName);
            }
            // The nav config element is read again after the restore, as downloadCompleted also
            // does after a success.
            UiEngine.getInstance().getResourceEngine().getNavConfigElement();
        }
    }
}
