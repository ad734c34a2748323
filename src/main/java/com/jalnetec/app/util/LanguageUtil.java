package com.jalnetec.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * All methods related to language

 */

public class LanguageUtil
{
    public final static String LANG_SPANISH_MEXICAN = "es-MX";

    public final static String LANG_SPANISH_CASTILIAN = "es-ES";

    public final static String LANG_SPANISH_COLUMBIAN = "es-US";

    /**
     * Static helper to get the language resource ID by the language-code lc
     * @param ctx context
     * @param langCode language code
     * @return language resource ID associated with this code
     */
    public static String getLanguageResourceIDByCode(final Context ctx, String langCode)
    {
        HashMap<String, String> langMapping = UiEngine.getInstance().getResourceEngine().getLanguageMapping();
        // Returns an empty string when the mapping is null or has no entry for the code.
        if (langMapping != null && langMapping.containsKey(langCode))
        {
            return langMapping.get(langCode);
        }
        return "";
    }

    /**
     * get alphabetically sorted language code list
     * @return String array with alphabetically sorted language code.
     */
    public static String[] getAlphabeticalLangCodes()
    {
        HashMap<String, String> langMapping = UiEngine.getInstance().getResourceEngine().getLanguageMapping();
        // Unlike getLanguageResourceIDByCode, a null mapping here throws NullPointerException.
        ArrayList<String> langNameList = new ArrayList<String> (langMapping.values());
        Collections.sort(langNameList);
        List<String> alphabetical = new ArrayList<String>();
        // Names are sorted, then matched back to codes with equals. Each name takes the first
        // matching key in HashMap iteration order.
        for (String str : langNameList)
        {
            Iterator<String> iter = langMapping.keySet().iterator();
            while (iter.hasNext())
            {
                String code = iter.next();
                String lang = langMapping.get(code);
                if (str.equals(lang))
                {
                    alphabetical.add(code);
                    break;
                }
            }
        }
        return alphabetical.toArray(new String[alphabetical.size()]);
    }

    /**
     * Return language string in current language settings for given language codes.
     * @param langCodes language code list
     * @return String array of languages in current language setting.
     */
    public static String[] getLanguageArray(String[] langCodes)
    {
        HashMap<String, String> langMapping = UiEngine.getInstance()
                .getResourceEngine().getLanguageMapping();

        // The result has one entry per input code, in the same order. Unknown codes give empty
        // strings.
        String[] ret = new String[langCodes.length];
        for (int i = 0; i < ret.length; ++i)
        {
            if (langMapping.containsKey(langCodes[i]))
            {
                ret[i] = langMapping.get(langCodes[i]);
            }
            else
            {
                ret[i] = "";
            }
        }
        return ret;
    }

    /**
     * Convert the app language code stored in preference to the device language code
     * @param langCode language code
     * @return device language code
     */
    public static String appLangToDeviceLang(String langCode)
    {
        // Only es-MX is rewritten; every other code is returned unchanged. A null langCode throws
        // NullPointerException.
        if (langCode.equals(LANG_SPANISH_MEXICAN))
        {
            // The language code in preference is different from that set by
            // device. Need to keep two set of codes synchronized.
            return LANG_SPANISH_COLUMBIAN;
        }
        return langCode;
    }

    /**
     * Convert the device language code to the app preference language code
     * @param langCode device language code
     * @return app language code
     */
    public static String deviceLangToAppLang(String langCode)
    {
        // Both device Spanish variants collapse to es-MX. So es-ES does not round-trip: converting
        // back yields es-US.
        if (langCode.equals(LANG_SPANISH_COLUMBIAN)
                || langCode.equals(LANG_SPANISH_CASTILIAN))
        {
            return LANG_SPANISH_MEXICAN;
        }
        return langCode;
    }

    /**
     * update language info
     * @param ctx context
     */
    public static void updateLocaleInfo(Context ctx)
    {
        String language = PreferenceEngine.getInstance(ctx).getLanguagePreference();
        // With no stored preference, the device locale is left untouched.
        if (language == null || language.equals(""))
        {
            return;
        }
        // This changes the application-level Resources rather than ctx's own.
        Resources resource = ctx.getApplicationContext().getResources();
        Configuration cf = resource.getConfiguration();
        DisplayMetrics dm = resource.getDisplayMetrics();

        // Set the current locale according to the preference, rather than device setting.
        String[] localeData = appLangToDeviceLang(language).split("-");
        // For example, preference "es-MX" becomes "es-US" and then Locale("es", "US"), while "en"
        // gives Locale("en"). Segments after the second are ignored.
        if (localeData.length == 1)
        {
            cf.locale = new Locale(localeData[0]);
        }
        else
        {
            cf.locale = new Locale(localeData[0], localeData[1]);
        }
        // Apply the preference locale to the application resources.
        resource.updateConfiguration(cf, dm);
    }

    /**
     * update locale
     * @param ctx context
     */
    public static void updateLocale(Context ctx)
    {
        String lang = ctx.getResources().getConfiguration().locale.getLanguage();
        // Only the language part of the current locale is compared with the stored language
        // string. On a mismatch, the preferred locale is reapplied.
        if (!lang.equals(PreferenceEngine.getInstance(ctx).getLanguageString()))
        {
            updateLocaleInfo(ctx);
        }
    }

    /**
     * get current prefer locale
     * @param ctx context
     */
    public static Locale getPrefLocale(Context ctx)
    {

        String language = PreferenceEngine.getInstance(ctx).getLanguagePreference();
        // Returns null when no preference is stored, so callers must handle null.
        if (language == null || language.equals(""))
        {
            return null;
        }
        Locale locale;
        // Set the current locale according to the preference, rather than device setting.
        String[] localeData = appLangToDeviceLang(language).split("-");
        // This parses the same way as updateLocaleInfo, but leaves the configuration unchanged.
        if (localeData.length == 1)
        {
            locale = new Locale(localeData[0]);
        }
        else
        {
            locale = new Locale(localeData[0], localeData[1]);
        }
        return locale;
    }
}
