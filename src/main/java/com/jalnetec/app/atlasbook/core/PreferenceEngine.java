/*
 * Stores and reads the app's settings and bookkeeping values in several private SharedPreferences
 * files, through one shared instance obtained with getInstance. Each private getter opens its file
 * by name on every call. Any method reading the same file and key sees what another method wrote,
 * while identical keys in different files, such as lastGen, stay separate. Most setters write one
 * key and commit at once; others read several keys, translate between the route-option screen's
 * constants and RouteOptions constants, or let a feature-gated callback fill a holder array. A
 * temporary RouteOptions, while set, overrides the stored navigation values in the route mode,
 * route type, avoid-flag, trip icon and description getters until saveRouteOptions clears it.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.atlasbook.navigation.RouteOptionActivity;
import com.jalnetec.app.util.AppendableEditor;
import com.jalnetec.app.util.ArrayUtil;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class PreferenceEngine {

    /** select sync command rec fav */
    public final static int DELETED_SYNC_ITEM_RECENT = 0;

    /** deleted sync command rec fav */
    public final static int DELETED_SYNC_ITEM_FAVOURITE = 1;

    /** update sync command rec fav update */
    public final static int UPDATED_SYNC_ITEM_FAVOURITE = 2;

    /**
     * Holds the application context given by getInstance; it is used for resource strings and to
     * open every preference file.
     */
    private Context context;

    /**
     * Route options that take precedence over the stored navigation values while non-null.
     * saveTemporaryRouteOptions sets them and saveRouteOptions resets them to null.
     */
    private RouteOptions temporaryOption;

    /**
     * Cached first segment of the saved language tag. getLanguageString fills it lazily and
     * saveLanguagePreference replaces it.
     */
    private String lang;

    /**
     * Lazily created shared instance, guarded by the synchronized getInstance.
     */
    private static PreferenceEngine instance;

    /**
     * get the singleton instance of preference engine
     * 
     * @param context
     * @return the preference engine instance
     */
    public synchronized static PreferenceEngine getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument. The first
        // call keeps the application context, so the engine holds no reference to the caller's own
        // context, such as an activity.
        if (instance != null) {
            return instance;
        } else {
            instance = new PreferenceEngine(context.getApplicationContext());
            return instance;
        }
    }

    /**
     * get the country code
     * 
     * @return the country code
     */
    public String getPreferenceCountryCode() {

        // The fallback is fetched from the config engine on every call and is returned only while
        // no Country key has been saved.
        String defaultContryCode = UiEngine.getInstance(context).getConfigEngine().getDefaultCountryCode();
        SharedPreferences prefs = getCountryLanguageSharePreference();
        return prefs.getString("Country", defaultContryCode);
    }

    /**
     * save the country code
     */
    public void savePreferenceCountryCode(String code) {
        SharedPreferences prefs = getCountryLanguageSharePreference();
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putString("Country", code);
        editor.commit();
    }

    /**
     * get last timestamp of last network update
     * 
     * @return last time stamp of last network update
     */
    public long getLastTimestamp() {
        // Returns 0 until saveLastTimestamp has run. This lastGen lives in the StartupController
        // file and is separate from the lastGen key in the sync file.
        return getStartupControllerPreference().getLong("lastGen", 0L);
    }

    /**
     * save last timestamp of last network update
     * 
     * @param timeStamp
     *        last time stamp of last network update
     */
    public void saveLastTimestamp(long timeStamp) {
        SharedPreferences preference = getStartupControllerPreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong("lastGen", timeStamp);
        editor.commit();
    }

    /**
     * save guid
     */
    public void saveGUID(byte[] clientGUID) {
        SharedPreferences preference = getGUIDPreference();
        SharedPreferences.Editor editor = preference.edit();
        // Stores the length, then each byte as an int keyed by its index ("0", "1", ...). Bytes
        // are signed, so 0xFF is stored as -1 and getGUID's cast turns it back into the same byte.
        // An empty array stores length 0, which hasGUID treats as no GUID.
        editor.putInt("guid_length", clientGUID.length);
        for (int i = 0; i < clientGUID.length; i++) {
            editor.putInt(String.valueOf(i), (int) clientGUID[i]);
        }
        editor.commit();
    }

    public byte[] getGUID() {
        byte[] guid;
        if (!hasGUID()) {
            guid = null;
        } else {
            // This is the same length key hasGUID just checked; any missing byte key reads as 0.
            final int length = getGUIDPreference().getInt("guid_length", 0);
            guid = new byte[length];
            for (int i = 0; i < length; i++) {
                guid[i] = (byte) getGUIDPreference().getInt(String.valueOf(i), 0);
            }
        }
        return guid;
    }

    public boolean hasGUID() {
        return getGUIDPreference().getInt("guid_length", 0) > 0;
    }

    /**
     * get last known mdn
     * 
     * @return last known mdn
     */
    public String getLastMDN() {
        // Returns an empty string when nothing has been saved.
        String ret = getStartupControllerPreference().getString("mdn_lastused", "");
        return ret;
    }

    /**
     * save last usiing mdn
     * 
     * @param mdn
     *        last usiing mdn
     */
    public void saveLastMDN(String mdn) {
        SharedPreferences preference = getStartupControllerPreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("mdn_lastused", mdn);
        editor.commit();
    }

    /**
     * get last time stamp of last sync generateion
     * 
     * @return last time stamp of last sync generateion
     */
    public long getSyncMessageLastGen() {
        // Each sync cursor reads 0 until its save method has stored it. The general, recent and
        // favourite cursors use separate key pairs in the sync file, so saving one pair leaves the
        // others unchanged.
        return getSyncMessagePreference().getLong("lastGen", 0L);
    }

    /**
     * get last time stamp of last sync id
     * 
     * @return last time stamp of last sync id
     */
    public long getSyncMessageLastID() {
        return getSyncMessagePreference().getLong("lastID", 0L);
    }

    /**
     * get last time stamp of last recent genration
     * 
     * @return last time stamp of last recent genration
     */
    public long getSyncRecentLastGen() {
        return getSyncMessagePreference().getLong("recent_lastGen", 0L);
    }

    /**
     * get last recent content id
     * 
     * @return last time stamp of last recent content id
     */
    public long getSyncRecentLastID() {
        return getSyncMessagePreference().getLong("recent_lastID", 0L);
    }

    /**
     * get favorite last generation
     * 
     * @return get favorite last generation
     */
    public long getSyncFavoriteLastGen() {
        return getSyncMessagePreference().getLong("favorite_lastGen", 0L);
    }

    /**
     * get favorite last content id
     * 
     * @return get favorite last content id
     */
    public long getSyncFavoriteLastID() {
        return getSyncMessagePreference().getLong("favorite_lastID", 0L);
    }

    /**
     * return true if is first sync
     * 
     * @return is first sync check
     */
    public boolean getSyncNotification() {
        // Reading has a side effect: the first call finds no marker, writes it and returns true.
        // Every later call returns false while the marker key stays in the sync file.
        boolean ret = !getSyncMessagePreference().getString("notify_sync", "").equals("notify_sync");
        if (ret) {
            saveSyncNotification();
        }
        return ret;
    }

    /**
     * Writes the marker that makes later getSyncNotification calls return false.
     */
    private void saveSyncNotification() {
        SharedPreferences preference = getSyncMessagePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("notify_sync", "notify_sync");
        editor.commit();
    }

    /**
     * store sync message id,which has been processed by client
     */
    public void saveSyncMessagePrference(long lastGen, long lastID) {
        SharedPreferences preference = getSyncMessagePreference();
        SharedPreferences.Editor editor = preference.edit();
        // Both values go through one editor and one commit, so the generation and id are stored
        // together.
        editor.putLong("lastGen", lastGen);
        editor.putLong("lastID", lastID);
        editor.commit();
    }

    public void saveSyncRecentMsgPreference(long lastGen, long lastID) {
        SharedPreferences preference = getSyncMessagePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong("recent_lastGen", lastGen);
        editor.putLong("recent_lastID", lastID);
        editor.commit();
    }

    public void saveSyncFavoritePreference(long lastGen, long lastID) {
        SharedPreferences preference = getSyncMessagePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong("favorite_lastGen", lastGen);
        editor.putLong("favorite_lastID", lastID);
        editor.commit();
    }

    public void saveFacebookActivateStatePreference() {
        SharedPreferences preference = getFacebookPreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("facebook_is_activate", 1);
        editor.commit();
    }

    public boolean isFacebookActivate() {
        // Only the key's presence counts; the stored value 1 is not read here.
        return getFacebookPreference().contains("facebook_is_activate");
    }

    public void saveLicenseKeyPreference(String license) {
        SharedPreferences preference = getLicensePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("license_key", license);
        editor.commit();
    }

    public String getLicenseKey() {
        // Returns an empty string when no license key has been saved.
        return getLicensePreference().getString("license_key", "");
    }

    public void saveLicenseStoreMessagePreference(String token, String link, int id) {
        SharedPreferences preference = getLicensePreference();
        SharedPreferences.Editor editor = preference.edit();
        // Each token and link pair is keyed by its id. getLicenseStoreMessagePreference reads ids
        // 0 to length-1 only, so a pair is returned only if saveLicenseStoreMessageLength records
        // a count above its id.
        editor.putString("license_token" + id, token);
        editor.putString("license_link" + id, link);
        editor.commit();
    }

    public String[] getLicenseStoreMessagePreference() {
        String[] message;
        if (getLicenseStoreMessageLength() > 0) {
            // Flattens the pairs into one array, with tokens at even positions and links at odd
            // ones. With a length of 2 the result is [token0, link0, token1, link1]. A missing
            // pair gives empty strings, and a length of 0 or less returns null.
            message = new String[getLicenseStoreMessageLength() * 2];
            for (int i = 0; i < getLicenseStoreMessageLength(); i++) {
                message[i * 2] = getLicensePreference().getString("license_token" + i, "");
                message[i * 2 + 1] = getLicensePreference().getString("license_link" + i, "");
            }
        } else {
            message = null;
        }
        return message;
    }

    public void saveLicenseStoreMessageTimeStamp(long ts) {
        SharedPreferences preference = getLicensePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong("license_ts", ts);
        editor.commit();
    }

    public long getLicenseStoreMessageTimeStamp() {
        // Returns 0 when no timestamp has been saved.
        return getLicensePreference().getLong("license_ts", 0);
    }

    public void saveLicenseStoreMessageLength(int length) {
        SharedPreferences preference = getLicensePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("license_token_length", length);
        editor.commit();
    }

    public int getLicenseStoreMessageLength() {
        return getLicensePreference().getInt("license_token_length", 0);
    }

    public void saveLicenseStatusPreference(int status) {
        SharedPreferences preference = getLicensePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("license_status", status);
        editor.commit();
    }

    public int getStoredLicenseStatus() {
        return getLicensePreference().getInt("license_status", 0);
    }

    /**
     * 
     * @return the true value of GPS chooser
     */
    public String getGpsProvider() {
        // Both the key and the default provider value come from string resources.
        return getDefaultSharePreference().getString(context.getString(R.string.GPS_CHOOSER),
                context.getString(R.string.REAL_GPS));
    }

    public String[] getCategoryInMap(Boolean... params) {
        // When nothing is saved the built-in default is used; String.split drops the trailing
        // empty part, so it yields four codes. A blank saved value returns null.
        String str = getDefaultSharePreference().getString("map_category", "AE;ACC;AAMC;ABMD;");
        if (str.trim().equals("")) {
            return null;
        }
        // Only an explicit true first argument passes the parts to ArrayUtil.filterValue with
        // PLACE_HOLDER. No argument or false returns the raw split.
        if (params != null && params.length > 0 && params[0]) {
            String[] tmpArray = str.trim().split(";");
            return new ArrayUtil<String>().filterValue(tmpArray, "PLACE_HOLDER", new String[] {});
        } else {
            return str.trim().split(";");
        }
    }

    public void saveCategoryInMap(String cate) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("map_category", cate);
        editor.commit();

    }

    public void savePrivacySettingPreference(String[] prefers) {

        // Only a non-null composed string is stored; otherwise neither key is written.
        String preferString = Utilities.composeString(prefers);
        String privacy_type = "";
        if (preferString != null) {
            getDefaultSharePreference().edit().putString("preferences.privacy", preferString).commit();
            // The summary type comes from the first match in the order Allow, Ask, Deny, so a list
            // holding both allow and deny values is summarised as Allow; with no match an empty
            // string is stored. The summary is committed separately, under the resource key that
            // getPrivacyPreference2 reads.
            if (preferString.indexOf("PRIVACY_VALUE_ALLOW") != -1) {
                privacy_type = "Allow";
            } else if (preferString.indexOf("PRIVACY_VALUE_ASK") != -1) {
                privacy_type = "Ask";
            } else if (preferString.indexOf("PRIVACY_VALUE_DENY") != -1) {
                privacy_type = "Deny";
            }
            getDefaultSharePreference().edit().putString(context.getText(R.string.privacy_type).toString(),
                    privacy_type).commit();
        }
    }

    /**
     * 
     * @return the privacy preference
     */
    public String getPrivacyPreference2() {
        String key = context.getText(R.string.privacy_type).toString();
        return getDefaultSharePreference().getString(key, "");
    }

    /**
     * 
     * @return the privacy preference
     */
    public String[] getPrivacyPreference() {
        String[] _defaultPrivacySettings = context.getResources().getStringArray(R.array.privacy_default_code);
        Utilities.composeString(_defaultPrivacySettings);
        // An absent key gives an empty string to Utilities.decomposeString.
        String preferString = getDefaultSharePreference().getString("preferences.privacy", "");
        // A stored list that contains all three values is collapsed to the single allow value
        // before it is decomposed.
        if (preferString.contains("PRIVACY_VALUE_ALLOW") && preferString.contains("PRIVACY_VALUE_ASK")
                && preferString.contains("PRIVACY_VALUE_DENY")) {
            preferString = "PRIVACY_VALUE_ALLOW";
        }
        return Utilities.decomposeString(preferString);
    }

    public void saveCarouselPreference(String[] prefers) {
        String preferString = Utilities.composeString(prefers);
        // After the commit, the main view controller is told that the carousel preference changed.
        getDefaultSharePreference().edit().putString("preferences.carousel", preferString).commit();

        UiEngine.getInstance().getMainviewController().carouselPreferenceChanged();
    }

    /**
     * 
     * @return the carousel preference
     */
    public String[] getCarouselPreference(Boolean... params) {
        String[] _defaultCarouselSettings = context.getResources().getStringArray(R.array.carousel_default_code);
        for (int i = 0; i < _defaultCarouselSettings.length; i++) {
        }
        // The resource defaults are composed into the same string form that saveCarouselPreference
        // stores, and are used only when no carousel value is saved.
        String defaultCarouselSettings = Utilities.composeString(_defaultCarouselSettings, true);
        String preferString = getDefaultSharePreference().getString("preferences.carousel", defaultCarouselSettings);
        final String[] prefers = Utilities.decomposeString(preferString);
        final List<String> result = new ArrayList<String>();
        // Builds the filtered list. Position 0 is always treated as the weather slot and is
        // rewritten to CAROUSEL_VALUE_WEATHER inside the WTHR callback. Movie entries depend on
        // the MOV callback, fuel entries are added directly, later placeholders are skipped and
        // all other values depend on the EVT callback. An entry whose callback is not run is left
        // out of result.
        for (int i = 0; i < prefers.length; i++) {
            // A final copy of i lets the anonymous callbacks read the position of their own entry.
            final int index = i;
            if (i == 0) {
                FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing("WTHR", new FeatureCallBack() {
                    public void run() {
                        prefers[0] = "CAROUSEL_VALUE_WEATHER";
                        result.add(prefers[0]);
                    }
                });
            } else if (prefers[index].equals("CAROUSEL_VALUE_MOVIE")) {
                FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing("MOV", new FeatureCallBack() {
                    public void run() {
                        result.add(prefers[index]);
                    }
                });
            } else if (prefers[i].equals("CAROUSEL_VALUE_FUEL")) {
                result.add(prefers[index]);
            } else if (prefers[i].equals("PLACE_HOLDER")) {
                continue;
            } else {

                FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing("EVT", new FeatureCallBack() {
                    public void run() {
                        result.add(prefers[index]);
                    }
                });
            }
        }
        // With an explicit true argument the filtered list comes back with duplicates removed.
        // Otherwise the full decomposed array comes back, placeholders included, with position 0
        // possibly already rewritten by the weather callback.
        if (params != null && params.length > 0 && params[0]) {
            String[] tmpArray = result.toArray(new String[] {});
            return removeDuplicate(tmpArray);
        } else {
            return prefers;
        }

    }

    /**
     * Keeps the first occurrence of each value in its original order; for example [A, B, A, C]
     * gives [A, B, C].
     */
    private String[] removeDuplicate(String[] array) {
        List<String> strList = new ArrayList<String>();
        HashSet<String> h = new HashSet<String>();
        for (int i = 0; i < array.length; i++) {
            // Set的add方法, 增加成功返回true, 增加失败则是false,说明该Set已经存在相同的值,则不执行add方法.
            if (h.add(array[i])) {
                strList.add(array[i]);
            }
        }
        array = new String[strList.size()];
        strList.toArray(array);
        return array;
    }

    /**
     * get the distance user perference setting
     * 
     * @return the index of distance user perference setting
     */
    public String getDistanceUnit() {
        // The unit is kept as a string index. isDistanceUnitMetric treats "1" as metric and the
        // default "0" as not metric.
        return getDefaultSharePreference().getString("general_distance", "0");
    }

    /**
     * get the temperature user perference setting
     * 
     * @return the index of temperature user perference settting
     */
    public String getTemperatureUnit() {
        // Returns the string "0" when no temperature unit has been saved.
        return getDefaultSharePreference().getString("general_temperature", "0");
    }

    /**
     * 
     * @return volume of vznav
     */
    public String getVolume() {
        // Returns the string "3" when no volume has been saved; the key comes from string
        // resources.
        return getDefaultSharePreference().getString(context.getString(R.string.navigator_volume), "3");
    }

    /**
     * @param vol
     *        volume of vznav
     */
    public void saveVolume(String vol) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(context.getString(R.string.navigator_volume), vol);
        editor.commit();
    }

    /**
     * get the roaming setting
     */
    public String getRoamingSetting() {
        // Roaming and share-traffic settings are strings keyed by resource names, each returning
        // "0" until saved.
        return getDefaultSharePreference().getString(context.getString(R.string.GENERAL_ROAMING), "0");
    }

    /**
     * save the setting of roaming
     */
    public void saveRoamingSetting(String val) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(context.getString(R.string.GENERAL_ROAMING), val);
        editor.commit();
    }

    /**
     * get the setting of share traffic
     */
    public String getShareTrafficSetting() {
        return getDefaultSharePreference().getString(context.getString(R.string.share_traffic), "0");
    }

    /**
     * save the setting of share traffic
     */
    public void saveShareTrafficSetting(String val) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(context.getString(R.string.share_traffic), val);
        editor.commit();
    }

    public void saveShareTrafficHasAccepted(boolean hasAccepted) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("share_traffic_has_accepted", hasAccepted);
        editor.commit();
    }

    public boolean getShareTrafficHasAcepted() {
        return getDefaultSharePreference().getBoolean("share_traffic_has_accepted", false);
    }

    /**
     * get the selected locale
     * 
     * @return the SeletedLocale of vznav
     */
    public Locale getSelectedLocale() {
        // The locale is fixed; the saved Language value is not consulted here.
        return Locale.US;
    }

    /**
     * set the audio mode
     */
    public void setNavAudioPreference(Preferences navPref) {
        // Maps the stored string to an audio mode: "1" gives voice, "2" gives tone, and "0", a
        // missing key or any other value keeps street.
        short audioMode = Preferences.NAV_AUDIO_STREET;
        String type = getDefaultSharePreference().getString(context.getString(R.string.navigator_audio), "0");

        if (type.equals("1")) {
            audioMode = Preferences.NAV_AUDIO_VOICE;
        } else if (type.equals("2")) {
            audioMode = Preferences.NAV_AUDIO_TONE;
        }

        navPref.setAudioMode(audioMode);
    }

    /**
     * get route options
     * 
     * @return the RouteOptions object
     */
    public RouteOptions getRouteOptions() {
        RouteOptions settings;

        // A temporary option set by saveTemporaryRouteOptions is returned as is, and no stored
        // value is read.
        if (temporaryOption != null) {
            settings = temporaryOption;
        } else {
            int tripMode;
            int routeType;

            SharedPreferences preference = getNavigationOptionPreference();
            // Stored modes use the route-option screen's constants and are translated to
            // RouteOptions constants; an unknown value is logged and treated as car.
            int mode = preference.getInt("nav_type", RouteOptionActivity.MODE_CAR);
            switch (mode) {
                case RouteOptionActivity.MODE_CAR:
                    tripMode = RouteOptions.CAR;
                    break;
                case RouteOptionActivity.MODE_TRUCK:
                    tripMode = RouteOptions.TRUCK;
                    break;
                case RouteOptionActivity.MODE_BIKE:
                    tripMode = RouteOptions.BICYCLE;
                    break;
                case RouteOptionActivity.MODE_PED:
                    tripMode = RouteOptions.PEDESTRIAN;
                    break;
                default:
                    tripMode = RouteOptions.CAR;
                    Nimlog.e("Options", "Unknown mode .");
                    break;
            }

            // Stored route types are translated the same way; an unknown value is logged and falls
            // back to fastest.
            int route = preference.getInt("nav_route", RouteOptionActivity.ROUTE_FAST);
            switch (route) {
                case RouteOptionActivity.ROUTE_FAST:
                    routeType = RouteOptions.FASTEST_ROUTE;
                    break;
                case RouteOptionActivity.ROUTE_SHORT:
                    routeType = RouteOptions.SHORTEST_ROUTE;
                    break;
                case RouteOptionActivity.ROUTE_SIMPLE:
                    routeType = RouteOptions.EASIEST_ROUTE;
                    break;
                default:
                    routeType = RouteOptions.FASTEST_ROUTE;
                    Nimlog.e("Options", "Unknown mode .");
                    break;
            }
            // The object is built with no avoidances and the flags are added below. On this path
            // temporaryOption is null, so each avoid getter reads its stored boolean.
            settings = new RouteOptions(UiEngine.getInstance().getConfigEngine().getCurrentlyVoiceFileSet(), routeType,
                    tripMode, RouteOptions.AVOID_NOTHING);

            // For example, stored toll and ferry flags give AVOID_TOLL | AVOID_FERRY.
            int avoid = RouteOptions.AVOID_NOTHING;

            // avoid flags: 1 highways, 2 toll roads, 4 HOV lanes, 0x10 ferries
            if (getRouteOptionAvoidTollRoads()) {
                avoid |= RouteOptions.AVOID_TOLL;
            }
            if (getRouteOptionAvoidHighways()) {
                avoid |= RouteOptions.AVOID_HIGHWAY;
            }
            if (getRouteOptionAvoidHovLanes()) {
                avoid |= RouteOptions.AVOID_HOV;
            }
            if (getRouteOptionAvoidFerries()) {
                avoid |= RouteOptions.AVOID_FERRY;
            }

            settings.setAvoidFeatures(avoid);
        }

        return settings;
    }

    /**
     * save temporary route options, RouteOptions only be saved once time
     * 
     * @param options
     *        the RouteOptions object
     */
    public void saveTemporaryRouteOptions(RouteOptions options) {
        // The reference is kept as given; it overrides the stored options until saveRouteOptions
        // runs.
        temporaryOption = options;
    }

    /**
     * get route options
     * 
     * @return the route mode
     */
    public int getRouteMode() {

        int mode;

        if (temporaryOption != null) {
            // The temporary path returns RouteOptions.getVehicleType, while the stored path
            // returns the value saved under nav_type.
            mode = temporaryOption.getVehicleType();
        } else {
            mode = getNavigationOptionPreference().getInt("nav_type", RouteOptionActivity.MODE_CAR);
        }

        return mode;
    }

    /**
     * get the route way
     * 
     * @return the route way
     */
    public int getRouteWay() {
        if (temporaryOption != null) {
            // Translates the temporary route type back to the screen's constants. A type outside
            // the three known ones falls through to the stored value, which defaults to
            // ROUTE_FAST.
            switch (temporaryOption.getRouteType()) {
                case RouteOptions.FASTEST_ROUTE:
                    return RouteOptionActivity.ROUTE_FAST;
                case RouteOptions.SHORTEST_ROUTE:
                    return RouteOptionActivity.ROUTE_SHORT;
                case RouteOptions.EASIEST_ROUTE:
                    return RouteOptionActivity.ROUTE_SIMPLE;
                default:
                    break;

            }
        }
        return getNavigationOptionPreference().getInt("nav_route", RouteOptionActivity.ROUTE_FAST);
    }

    /**
     * 
     * @return the avoid highway flag
     */
    public boolean getRouteOptionAvoidHighways() {
        if (temporaryOption != null) {
            // With temporary options set, the flag comes from their avoid bitmask rather than from
            // storage; the toll, HOV and ferry getters follow the same pattern.
            return (temporaryOption.getAvoidFeatures() & RouteOptions.AVOID_HIGHWAY) == RouteOptions.AVOID_HIGHWAY;

        } else {
            return getNavigationOptionPreference().getBoolean("nav_avoid_highway", false);
        }
    }

    /**
     * 
     * @return the avoid toll road flag
     */
    public boolean getRouteOptionAvoidTollRoads() {
        if (temporaryOption != null) {
            return (temporaryOption.getAvoidFeatures() & RouteOptions.AVOID_TOLL) == RouteOptions.AVOID_TOLL;
        } else {
            return getNavigationOptionPreference().getBoolean("nav_avoid_toll", false);
        }
    }

    /**
     * 
     * @return the avoid hov land flag
     */
    public boolean getRouteOptionAvoidHovLanes() {
        if (temporaryOption != null) {
            return (temporaryOption.getAvoidFeatures() & RouteOptions.AVOID_HOV) == RouteOptions.AVOID_HOV;
        } else {
            return getNavigationOptionPreference().getBoolean("nav_avoid_hov", false);
        }

    }

    /**
     * 
     * @return the avoid ferries land flag
     */
    public boolean getRouteOptionAvoidFerries() {
        if (temporaryOption != null) {
            return (temporaryOption.getAvoidFeatures() & RouteOptions.AVOID_FERRY) == RouteOptions.AVOID_FERRY;
        } else {
            return getNavigationOptionPreference().getBoolean("nav_avoid_ferries", false);
        }
    }

    public boolean getRouteShowCameras() {

        // The holder array lets the callback set the result. If the NMAP callback has not run when
        // the factory call returns, false is returned. If it runs and nothing is saved, the
        // default is true.
        final boolean[] result = { false };

        FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing("NMAP", new FeatureCallBack() {
            public void run() {
                result[0] = getNavigationOptionPreference().getBoolean("nav_cameras", true);
            }
        });

        return result[0];
    }

    public boolean getRouteShowPlaces() {

        // Same holder pattern as getRouteShowCameras: false without the NMAP callback, true when
        // it runs and nothing is saved.
        final boolean[] result = { false };

        FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing("NMAP", new FeatureCallBack() {
            public void run() {
                result[0] = getNavigationOptionPreference().getBoolean("nav_places", true);
            }
        });

        return result[0];
    }

    public int getRouteOptionTraffic() {
        // There are three outcomes: 6 when the TRFALT callback is not run, 5 when it runs and
        // nothing is saved, and the stored nav_traffic value otherwise. getNavTrafficMode reads
        // the same key with no feature gate and a different default.
        final int[] result = { 6 };

        FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing("TRFALT", new FeatureCallBack() {
            public void run() {
                result[0] = getNavigationOptionPreference().getInt("nav_traffic", 5);
            }
        });
        return result[0];
    }

    /**
     * get trip mode img
     * 
     * @return the trip mode img
     */
    public int getTripModeImg() {
        int img;
        int mode;
        if (temporaryOption != null) {
            mode = temporaryOption.getVehicleType();
        } else {
            mode = getNavigationOptionPreference().getInt("nav_type", RouteOptionActivity.MODE_CAR);
        }

        // Picks an icon resource from the mode; any value outside the four screen constants falls
        // back to the car icon.
        switch (mode) {
            case RouteOptionActivity.MODE_CAR: // VEHICLE_TYPE_CAR:
                img = R.drawable.car_icon;
                break;
            case RouteOptionActivity.MODE_TRUCK: // VEHICLE_TYPE_TRUCK:
                img = R.drawable.bus;
                break;
            case RouteOptionActivity.MODE_BIKE: // VEHICLE_TYPE_BICYCLE:
                img = R.drawable.bike;
                break;
            case RouteOptionActivity.MODE_PED: // VEHICLE_TYPE_WALK:
                img = R.drawable.pedestrian;
                break;
            default:
                img = R.drawable.car_icon;
                break;
        }
        return img;
    }

    /**
     * save route options
     * 
     * @param mode
     * @param route
     * @param img
     * @param traffic
     * @param avoidHighway
     * @param avoidTollRoad
     * @param avoidHovLanes
     * @param avoidFerries
     * @param showCameras
     * @param showPlaces
     */
    public void saveRouteOptions(int mode, int route, int img, int traffic, boolean avoidHighway,
            boolean avoidTollRoad, boolean avoidHovLanes, boolean avoidFerries, boolean showCameras,
            boolean showPlaces) {
        SharedPreferences preference = getNavigationOptionPreference();
        // All ten values are written through one editor and committed once, so the stored set
        // changes together.
        preference.edit().putInt("nav_type", mode).putInt("nav_route", route).putInt("nav_type_img", img).putInt(
                "nav_traffic", traffic).putBoolean("nav_avoid_highway", avoidHighway).putBoolean("nav_avoid_toll",
                avoidTollRoad).putBoolean("nav_avoid_hov", avoidHovLanes)

        .putBoolean("nav_avoid_ferries", avoidFerries).putBoolean("nav_cameras", showCameras).putBoolean("nav_places",
                showPlaces).commit();

        // Clearing the temporary options makes the route getters fall back to the values just
        // saved.
        temporaryOption = null;
    }

    public int getNavTrafficMode() {
        return getNavigationOptionPreference().getInt("nav_traffic", RouteOptionActivity.TRAFFIC_ALERT_ONLY);
    }

    /**
     * create route options string
     * 
     * @return the string of the route options
     */
    public String createRouteOptionString() {
        String s;
        // Uses the temporary options when present; otherwise the same text is built from the
        // stored values.
        if (temporaryOption != null) {
            s = createRouteOptionString(temporaryOption);
        } else {
            String navType = null;
            String navMode;
            SharedPreferences preference = getNavigationOptionPreference();
            int mode = preference.getInt("nav_type", RouteOptionActivity.MODE_CAR);
            switch (mode) {
                case RouteOptionActivity.MODE_CAR: // VEHICLE_TYPE_CAR:
                    navType = context.getString(R.string.IDS_CAR);
                    break;
                case RouteOptionActivity.MODE_TRUCK: // VEHICLE_TYPE_TRUCK:
                    navType = context.getString(R.string.IDS_TRUCK);
                    break;
                case RouteOptionActivity.MODE_BIKE: // VEHICLE_TYPE_BICYCLE:
                    navType = context.getString(R.string.IDS_BICYCLE);
                    break;
                case RouteOptionActivity.MODE_PED: // VEHICLE_TYPE_WALK:
                    navType = context.getString(R.string.IDS_PEDESTRIAN);
                    break;
                default:
                    Nimlog.e("Options", "Unknown mode .");
                    break;
            }

            navMode = null;
            int route = preference.getInt("nav_route", RouteOptionActivity.ROUTE_FAST);
            switch (route) {
                case RouteOptionActivity.ROUTE_FAST:
                    navMode = context.getString(R.string.IDS_FASTEST);
                    break;
                case RouteOptionActivity.ROUTE_SHORT:
                    navMode = context.getString(R.string.IDS_SHORTEST);
                    break;
                case RouteOptionActivity.ROUTE_SIMPLE:
                    navMode = context.getString(R.string.IDS_SIMPLEST);
                    break;
                default:
                    Nimlog.e("Options", "Unknown mode .");
                    break;
            }

            // Bicycle and pedestrian text has only the type and route. Other modes also list
            // avoidances in the order highways, toll roads, HOV lanes, ferries, or the none text
            // when no flag is set, through the INNER_FORMAT2 resource format.
            if (mode == RouteOptionActivity.MODE_BIKE || mode == RouteOptionActivity.MODE_PED) // VEHICLE_TYPE_BICYCLE || VEHICLE_TYPE_WALK
            {
                s = navType + ", " + navMode;
            } else {
                String avoid = "";
                boolean hasAvoid = false;
                if (preference.getBoolean("nav_avoid_highway", false)) {
                    avoid += context.getString(R.string.IDS_HIGHWAYS);
                    hasAvoid = true;
                }
                if (preference.getBoolean("nav_avoid_toll", false)) {
                    if (hasAvoid) {
                        avoid += (", " + context.getString(R.string.IDS_TOLL_ROADS));
                    } else {
                        avoid += context.getString(R.string.IDS_TOLL_ROADS);
                    }
                    hasAvoid = true;
                }
                if (preference.getBoolean("nav_avoid_hov", false)) {
                    if (hasAvoid) {
                        avoid += (" ," + context.getString(R.string.IDS_HOV_LANES));
                    } else {
                        avoid += context.getString(R.string.IDS_HOV_LANES);
                    }
                    hasAvoid = true;
                }
                if (preference.getBoolean("nav_avoid_ferries", false)) {
                    if (hasAvoid) {
                        avoid += (" ," + context.getString(R.string.IDS_FERRIES));
                    } else {
                        avoid += context.getString(R.string.IDS_FERRIES);
                    }
                    hasAvoid = true;
                }
                if (!hasAvoid) {
                    avoid += context.getString(R.string.IDS_NONE);
                }
                s = Utilities.formatString(context, R.string.INNER_FORMAT2, new Object[] { navType, navMode,
                        context.getString(R.string.IDS_AVOID), avoid });
            }
        }
        return s;
    }

    private String createRouteOptionString(RouteOptions settings) {
        String navType = null;
        String navMode;
        int mode = settings.getVehicleType();
        switch (mode) {
            case RouteOptions.CAR: // VEHICLE_TYPE_CAR:
                navType = context.getString(R.string.IDS_CAR);
                break;
            case RouteOptions.TRUCK: // VEHICLE_TYPE_TRUCK:
                navType = context.getString(R.string.IDS_TRUCK);
                break;
            case RouteOptions.BICYCLE: // VEHICLE_TYPE_BICYCLE:
                navType = context.getString(R.string.IDS_BICYCLE);
                break;
            case RouteOptions.PEDESTRIAN: // VEHICLE_TYPE_WALK:
                navType = context.getString(R.string.IDS_PEDESTRIAN);
                break;
            default:
                Nimlog.e("Options", "Unknown mode .");
                break;
        }

        navMode = null;
        int route = settings.getRouteType();
        switch (route) {
            case RouteOptions.FASTEST_ROUTE:
                navMode = context.getString(R.string.IDS_FASTEST);
                break;
            case RouteOptions.SHORTEST_ROUTE:
                navMode = context.getString(R.string.IDS_SHORTEST);
                break;
            case RouteOptions.EASIEST_ROUTE:
                navMode = context.getString(R.string.IDS_SIMPLEST);
                break;
            default:
                Nimlog.e("Options", "Unknown mode .");
                break;
        }

        String s;
        if (mode == RouteOptions.BICYCLE || mode == RouteOptions.PEDESTRIAN) // VEHICLE_TYPE_BICYCLE || VEHICLE_TYPE_WALK
        {
            s = navType + ", " + navMode;
        } else {
            String avoid = "";
            boolean hasAvoid = false;
            // This path takes the avoidances from the bitmask and lists them in the order ferries,
            // highways, HOV lanes, toll roads.
            if ((settings.getAvoidFeatures() & RouteOptions.AVOID_FERRY) == RouteOptions.AVOID_FERRY) {
                if (hasAvoid) {
                    avoid += (" ," + context.getString(R.string.IDS_FERRIES));
                } else {
                    avoid += context.getString(R.string.IDS_FERRIES);
                }
                hasAvoid = true;
            }
            if ((settings.getAvoidFeatures() & RouteOptions.AVOID_HIGHWAY) == RouteOptions.AVOID_HIGHWAY) {
                if (hasAvoid) {
                    avoid += (", " + context.getString(R.string.IDS_HIGHWAYS));
                } else {
                    avoid += context.getString(R.string.IDS_HIGHWAYS);
                }
                hasAvoid = true;
            }
            if ((settings.getAvoidFeatures() & RouteOptions.AVOID_HOV) == RouteOptions.AVOID_HOV) {
                if (hasAvoid) {
                    avoid += " ," + context.getString(R.string.IDS_HOV_LANES);
                } else {
                    avoid += context.getString(R.string.IDS_HOV_LANES);
                }
                hasAvoid = true;
            }
            if ((settings.getAvoidFeatures() & RouteOptions.AVOID_TOLL) == RouteOptions.AVOID_TOLL) {
                if (hasAvoid) {
                    avoid += (", " + context.getString(R.string.IDS_TOLL_ROADS));
                } else {
                    avoid += context.getString(R.string.IDS_TOLL_ROADS);
                }
                hasAvoid = true;
            }
            if (!hasAvoid) {
                avoid += context.getString(R.string.IDS_NONE);
            }
            s = Utilities.formatString(context, R.string.INNER_FORMAT2, new Object[] { navType, navMode,
                    context.getString(R.string.IDS_AVOID), avoid });
        }

        return s;

    }

    /**
     * setup route params
     * 
     * @param settings
     *        the RouteOptions object
     */
    public void SetupRouteParameters(RouteOptions settings) {
        SharedPreferences preference = getNavigationOptionPreference();
        // Clearing the file first removes every stored navigation key, including traffic, cameras
        // and places, so those read their defaults afterwards, and any avoid flag missing from the
        // bitmask reads false. The vehicle type is stored as RouteOptions returns it, and each
        // write below is committed on its own.
        preference.edit().clear().putInt("nav_type", settings.getVehicleType()).commit();
        // An unknown route type leaves nav_route absent, which readers treat as ROUTE_FAST.
        switch (settings.getRouteType()) {
            case RouteOptions.FASTEST_ROUTE:
                preference.edit().putInt("nav_route", RouteOptionActivity.ROUTE_FAST).commit();
                break;
            case RouteOptions.SHORTEST_ROUTE:
                preference.edit().putInt("nav_route", RouteOptionActivity.ROUTE_SHORT).commit();
                break;
            case RouteOptions.EASIEST_ROUTE:
                preference.edit().putInt("nav_route", RouteOptionActivity.ROUTE_SIMPLE).commit();
                break;
            default:
                break;
        }

        if ((settings.getAvoidFeatures() & RouteOptions.AVOID_FERRY) == RouteOptions.AVOID_FERRY) {
            preference.edit().putBoolean("nav_avoid_ferries", true).commit();
        }
        if ((settings.getAvoidFeatures() & RouteOptions.AVOID_HIGHWAY) == RouteOptions.AVOID_HIGHWAY) {
            preference.edit().putBoolean("nav_avoid_highway", true).commit();
        }
        if ((settings.getAvoidFeatures() & RouteOptions.AVOID_HOV) == RouteOptions.AVOID_HOV) {
            preference.edit().putBoolean("nav_avoid_hov", true).commit();
        }
        if ((settings.getAvoidFeatures() & RouteOptions.AVOID_TOLL) == RouteOptions.AVOID_TOLL) {
            preference.edit().putBoolean("nav_avoid_toll", true).commit();
        }
    }

    /**
     * Language setting in the menu
     * 
     * @return language preference Ex:en-US
     */
    public String getLanguagePreference() {
        // Returns the full saved tag, or an empty string; getLanguageString returns only the part
        // before the hyphen.
        return getDefaultSharePreference().getString("Language", "");
    }

    /**
     * get Language string
     * 
     * @return language string
     */
    public String getLanguageString() {
        // The cache is refilled while empty: a saved "en-US" gives "en", and no saved value gives
        // "en". A saved empty string splits to one empty part, so lang stays empty and the file is
        // read again on the next call.
        if (lang == null || lang.equals("")) {
            String[] l = getDefaultSharePreference().getString("Language", "en").split("-");
            if (l != null && l.length > 0) {
                lang = l[0];
            }
        }

        return lang;
    }

    /**
     * Language setting in the menu such as en-US or zh-TW
     * 
     * @param language
     */
    public void saveLanguagePreference(String language) {
        // Caches the part before the first hyphen, so "zh-TW" gives "zh". A string made only of
        // hyphens splits to an empty array, so the whole input is cached instead. The full tag is
        // what gets stored.
        String[] l = language.split("-");
        if (l != null && l.length > 0) {
            lang = l[0];
        } else {
            lang = language;
        }
        SharedPreferences prefs = getDefaultSharePreference();
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putString("Language", language);
        editor.commit();
    }

    /**
     * Voice setting in the menu
     * 
     * @return voice preference
     */
    public String getVoicePreference() {
        // The voice key name comes from a string resource, resolved the same way by
        // saveVoicePreference.
        String key = context.getText(R.string.voice_type).toString();
        return getDefaultSharePreference().getString(key, "");
    }

    /**
     * voice setting in the menu
     * 
     * @param voice
     *        voice preference
     */
    public void saveVoicePreference(String voice) {
        SharedPreferences prefs = getDefaultSharePreference();
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        String key = context.getText(R.string.voice_type).toString();
        editor.putString(key, voice);
        editor.commit();
    }

    /**
     * save last position longitude & latitude
     * 
     * @param lon
     *        longitude
     * @param lat
     *        latitude
     */
    public void savePositionPreference(String lon, String lat) {
        SharedPreferences prefs = getDefaultSharePreference();
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putString("longitude", lon);
        editor.putString("latitude", lat);
        editor.commit();
    }

    /**
     * save last position country code
     * 
     * @param code
     */
    public void savePositionCountryCode(String code) {
        SharedPreferences prefs = getDefaultSharePreference();
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putString("country_code", code);
        editor.commit();
    }

    /**
     * get last position latitude & longitude
     * 
     * @return latitude & longitude string
     */
    public String[] getPostionInformation() {
        SharedPreferences prefs = getDefaultSharePreference();
        // Returns latitude first and longitude second, the reverse of savePositionPreference's
        // parameter order; each defaults to the string "-999d" when nothing has been saved.
        return new String[] { prefs.getString("latitude", "-999d"), prefs.getString("longitude", "-999d"), };
    }

    /**
     * get last position country code
     * 
     * @return country code
     */
    public String getPositionCountryCode() {
        SharedPreferences prefs = getDefaultSharePreference();
        // Defaults to "USA". This key is kept apart from the Country key in the PREFERENCES file
        // that getPreferenceCountryCode reads.
        return prefs.getString("country_code", "USA");
    }

    public void setQALogEnabled(boolean enabled) {

        SharedPreferences preference = getDefaultSharePreference();

        SharedPreferences.Editor editor = preference.edit();

        editor.putBoolean("checkbox_usingqalog", enabled);

        editor.commit();
    }

    /**
     *
     * @return true if using QA Log is selected
     */
    public boolean isQALogEnabled() {
        // Non-debug builds always report false; in debug builds the check box defaults to true
        // when it has never been set.
        if (!AppBuildConfig.isDebugMode()) {
            return false;
        }
        return getDefaultSharePreference().getBoolean("checkbox_usingqalog", true);
    }

    /**
     * Get server Ids, separated by ','
     * 
     * @return array of server id
     */
    public String[] getServerMessagesIds() {
        // An empty or missing value splits to a single empty string and is returned as null; "7,9"
        // gives ["7", "9"].
        String[] msgIds = getStartupControllerPreference().getString("serverMsgIds", "").split(",");
        return (msgIds.length == 1 && msgIds[0].equalsIgnoreCase("")) ? null : msgIds;
    }

    /**
     * Save server Id, use ','
     * 
     * @param strIds
     *        array of server id
     */
    public void saveServerMessagesIds(String[] strIds) {
        SharedPreferences preference = getStartupControllerPreference();
        SharedPreferences.Editor editor = preference.edit();
        // The key is first committed as empty, then the same editor writes the joined ids, so
        // ["7", "9"] becomes "7,9". An empty array leaves the empty value.
        editor.putString("serverMsgIds", "");
        editor.commit();
        String strServerId = "";
        for (int i = 0; i < strIds.length; i++) {
            if (i != 0) {
                strServerId = strServerId + ",";
            }
            strServerId += strIds[i];
        }
        editor.putString("serverMsgIds", strServerId);
        editor.commit();
    }

    /**
     * save delete message id for message center
     * 
     * @param strIds
     */
    public void saveDeletePlaceMessageIds(String[] strIds) {
        SharedPreferences preference = getSyncMessagePreference();
        SharedPreferences.Editor editor = preference.edit();
        // Appends to the stored ids instead of replacing them: existing "1,2" plus ["3"] gives
        // "1,2,3". A trailing comma left by an empty array is dropped again when
        // getDeletePlaceMessageIds splits the string.
        String strServerId = preference.getString("placemsg_delete", "");
        StringBuffer buffer = new StringBuffer(strServerId);
        if (!strServerId.equalsIgnoreCase("")) {
            buffer.append(",");
        }
        for (int i = 0; i < strIds.length; i++) {
            if (i != 0) {
                buffer.append(",");
            }
            buffer.append(strIds[i]);
        }
        editor.putString("placemsg_delete", buffer.toString());
        editor.commit();
    }

    /**
     * get delete message ID for message center
     * 
     * @return the ids of deleted
     */
    public String[] getDeletePlaceMessageIds() {
        String[] msgIds = getSyncMessagePreference().getString("placemsg_delete", "").split(",");
        return (msgIds.length == 1 && msgIds[0].equalsIgnoreCase("")) ? null : msgIds;
    }

    public void clearChangedSyncItems(int changeFlag) {
        SharedPreferences preference = getSyncMessagePreference();
        SharedPreferences.Editor editor = preference.edit();
        // Both favourite flags reset the same deleted_favorite key. An unknown flag throws before
        // the commit, so nothing is written.
        if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_RECENT) {
            editor.putString("deleted_recent", "");
        } else if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE) {
            editor.putString("deleted_favorite", "");
        } else if (changeFlag == PreferenceEngine.UPDATED_SYNC_ITEM_FAVOURITE) {
            editor.putString("deleted_favorite", "");
        } else {
            // or more tags to be implemented
            throw new RuntimeException("this 'else' branch is not complete.");
        }
        editor.commit();
    }

    public void recordChangedSyncItems(String[] ids, int changeFlag) {
        SharedPreferences preference = getSyncMessagePreference();
        ArrayUtil<String> util = new ArrayUtil<String>();
        // The ids pass through ArrayUtil's filters for null and empty-string values; if nothing
        // remains, the file is left untouched.
        ids = util.filterNullValue(ids, new String[] {});
        ids = util.filterValue(ids, "", new String[] {});
        if (ids.length > 0) {
            // The leading ';' separates the new chunk from the value AppendableEditor appends it
            // to.
            final String deletedString = ";" + Utilities.composeString(ids);
            AppendableEditor editor = new AppendableEditor(preference);
            editor.edit();
            // Favourite deletions and favourite updates append to the same key, so
            // getChangedSyncItems returns them together. An unknown flag throws before the commit.
            if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_RECENT) {
                editor.appendString("deleted_recent", deletedString);
            } else if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE) {
                editor.appendString("deleted_favorite", deletedString);
            } else if (changeFlag == PreferenceEngine.UPDATED_SYNC_ITEM_FAVOURITE) {
                editor.appendString("deleted_favorite", deletedString);
            } else {
                // or more tags to be implemented
                throw new RuntimeException("this 'else' branch is not complete.");
            }
            editor.commit();
        }
    }

    public String[] getChangedSyncItems(int changeFlag) {
        String deletedString;
        if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_RECENT) {
            deletedString = getSyncMessagePreference().getString("deleted_recent", "");
        } else if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE) {
            deletedString = getSyncMessagePreference().getString("deleted_favorite", "");
        } else if (changeFlag == PreferenceEngine.UPDATED_SYNC_ITEM_FAVOURITE) {
            deletedString = getSyncMessagePreference().getString("deleted_favorite", "");
        } else {
            // or more tags to be implemented
            throw new RuntimeException("this 'else' branch is not complete.");
        }
        // Decomposes the whole accumulated string for the flag and drops empty entries before
        // returning.
        final String[] arr = Utilities.decomposeString(deletedString);
        return new ArrayUtil<String>().filterValue(arr, "", new String[] {});
    }

    /**
     * clear delete message ID for message center
     */
    public void clearDeletePlaceMessageIds() {
        SharedPreferences preference = getSyncMessagePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("placemsg_delete", "");
        editor.commit();
    }

    /**
     * get count of unread SMS
     * 
     * @return count of unread SMS
     */
    public int getUnReadSmsCount() {
        return getSyncMessagePreference().getInt("unread_sms_count", 0);
    }

    /**
     * save unread SMS counters
     * 
     * @param count
     * @param msgCount
     */
    public void saveUnReadSmsContent(int count, int msgCount) {
        SharedPreferences preference = getSyncMessagePreference();
        SharedPreferences.Editor editor = preference.edit();
        // Both counters are written in one commit.
        editor.putInt("unread_sms_count", count);
        editor.putInt("unread_sms_content", msgCount);
        editor.commit();
    }

    /**
     * get unread SMS content value
     * 
     * @return unread SMS content value
     */
    public int getUnReadSmsContent() {
        return getSyncMessagePreference().getInt("unread_sms_content", 0);
    }

    public String getApp2AppDefaultCountry() {
        // Unlike most getters here, this returns null when nothing has been saved.
        return getDefaultSharePreference().getString("app2app_default_country", null);
    }

    public void saveApp2AppDefaultCountry(String code) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("app2app_default_country", code);
        editor.commit();
    }

    public boolean isHideEulaMessage() {
        return getSyncMessagePreference().getBoolean("hide_eula", false);
    }

    public void saveHideEulaMessage(boolean val) {
        SharedPreferences preference = getSyncMessagePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("hide_eula", val);
        editor.commit();
    }

    /**
     * 
     * @return mapping table key: servet id, item: fallback server group, and it
     *         include the server id itself.
     */
    public Hashtable<String, String> getServletsMapping() {
        Hashtable<String, String> mapping = new Hashtable<String, String>();
        // Each of the eight fixed servlet ids maps to a comma-separated fallback list. When unset,
        // the default is the id followed by global, so map gives "map,global". Keys saved under
        // other names are not returned.
        mapping.put("map", getServletsMappingPreference().getString("map", "map,global"));
        mapping.put("geocode", getServletsMappingPreference().getString("geocode", "geocode,global"));
        mapping
                .put("reverse-geocode", getServletsMappingPreference().getString("reverse-geocode",
                        "reverse-geocode,global"));
        mapping.put("proxpoi", getServletsMappingPreference().getString("proxpoi", "proxpoi,global"));
        mapping.put("nav", getServletsMappingPreference().getString("nav", "nav,global"));
        mapping.put("vector-tile", getServletsMappingPreference().getString("vector-tile", "vector-tile,global"));
        mapping.put("traffic-notify", getServletsMappingPreference().getString("traffic-notify", "traffic-notify,global"));
        mapping.put("traffic-map", getServletsMappingPreference().getString("traffic-map", "traffic-map,global"));
        return mapping;
    }

    /**
     * 
     * @param table
     *        servlet id,item: fallback servet id
     */
    public void saveServletsMapping(Hashtable<String, String> table) {
        SharedPreferences preference = getServletsMappingPreference();
        SharedPreferences.Editor editor = preference.edit();
        // The file is cleared before writing, so any fixed id missing from the table reverts to
        // its default in getServletsMapping.
        editor.clear();
        for (String key : table.keySet()) {
            editor.putString(key, table.get(key));
        }
        editor.commit();
    }

    /**
     * Place msg sync state for message center
     * 
     * @return the true if it's sync successfully ,otherwise return false
     */
    public boolean getPlaceMsgSyncState() {
        // Returns false until savePlaceMsgSyncState stores true.
        return getSyncMessagePreference().getBoolean("sync_state", false);
    }

    /*
     * save the place msg sync state;
     */
    public void savePlaceMsgSyncState(boolean state) {
        SharedPreferences preference = getSyncMessagePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("sync_state", state);
        editor.commit();
    }

    /**
     * Checks if is distance unit metric.
     * 
     * @return true, if is distance unit metric
     */
    public boolean isDistanceUnitMetric() {
        // Only the exact string "1" counts as metric; the default "0" and any other value do not.
        return this.getDistanceUnit().compareTo("1") == 0;
    }

    /**
     * Instantiates a new preference engine.
     * 
     * @param context
     *        the context
     */
    private PreferenceEngine(Context context) {
        this.context = context;
    }

    /**
     * getDefaultSharePreference
     * 
     * @return PreferenceManager
     */
    private SharedPreferences getDefaultSharePreference() {
        // Each private getter opens its file by name. Android returns the same SharedPreferences
        // object for the same name within a process, so repeated calls share state.
        return context.getSharedPreferences("com.alvedor.DROID_preferences", Context.MODE_PRIVATE);
    }

    /**
     * @return Country_Language
     */
    private SharedPreferences getCountryLanguageSharePreference() {
        return context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * getStartupControllerPreference
     * 
     * @return StartupController
     */
    private SharedPreferences getStartupControllerPreference() {
        // Holds the network update timestamp, the last used mdn and the server message ids.
        return context.getSharedPreferences("StartupController", Context.MODE_PRIVATE);
    }

    /**
     * get sync message preference
     * 
     * @return
     */
    private SharedPreferences getSyncMessagePreference() {
        // Holds the sync cursors, the notify marker, deleted and changed ids, unread counters, the
        // EULA flag and the place sync state.
        return context.getSharedPreferences("sync_place_inbox", Context.MODE_PRIVATE);
    }

    /**
     * First time to use the app, return true
     * 
     * @return boolean
     */
    public boolean isFirstBoot() {
        // Reads true until setNotFirstBoot has written false to this separate file.
        return context.getSharedPreferences("first_boot", Context.MODE_PRIVATE).getBoolean("first_boot",
                Boolean.TRUE);
    }

    /**
     * here turn first_boot to false
     */
    public void setNotFirstBoot() {
        SharedPreferences.Editor mSettings = context.getSharedPreferences("first_boot", Context.MODE_PRIVATE)
                .edit();
        mSettings.putBoolean("first_boot", Boolean.FALSE).commit();
    }

    /**
     * get navigation option preference
     * 
     * @return navigation option preference
     */
    private SharedPreferences getNavigationOptionPreference() {
        // Holds the route options used whenever no temporary options are set.
        return context.getSharedPreferences("com.alvedor.DROID.NAV_PREFER", Context.MODE_PRIVATE);
    }

    /**
     * get servlet mapping preference
     * 
     * @return
     */
    private SharedPreferences getServletsMappingPreference() {
        return context.getSharedPreferences("servlets_mapping", Context.MODE_PRIVATE);
    }

    /**
     * facebook sharedpreferences
     * 
     * @return
     */
    private SharedPreferences getFacebookPreference() {
        return context.getSharedPreferences("facebook", Context.MODE_PRIVATE);
    }

    private SharedPreferences getGUIDPreference() {
        return context.getSharedPreferences("guid", Context.MODE_PRIVATE);
    }

    /**
     * license sharedpreferences
     * 
     * @return
     */
    private SharedPreferences getLicensePreference() {
        return context.getSharedPreferences("license", Context.MODE_PRIVATE);
    }

    /**
     * get the setting of BluetoothFrequency
     */
    public int getBluetoothSetting() {
        int setting = 0;
        String s = getDefaultSharePreference().getString(context.getString(R.string.bluetooth_setting), "0");
        try {
            // A stored value that is not a decimal integer leaves the result at 0.
            setting = Integer.valueOf(s).intValue();
        } catch (NumberFormatException ex) {

        }
        return setting;

    }

    public String[] getCustomPOICateNames() {
        final String[] result = new String[1];

        FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing("CPOI", new FeatureCallBack() {
            public void run() {
                result[0] = getDefaultSharePreference().getString("CUSTOMPOI", "");
            }
        });

        // result[0] stays null when the CPOI callback is not run, and an empty array is returned,
        // the same as for an empty saved list; otherwise the comma-separated names are split.
        if (result[0] == null || result[0].length() <= 0) // no profile was saved
            return new String[0];
        else
            return result[0].split(",");

    }

    public String[] getCustomPOICateNamesExistInClient() {
        String names[] = getCustomPOICateNames();
        List<String> tmp = new ArrayList<String>();
        for (String str : names) {
            // Keeps, in order, only the names whose generated fileset path the fileset controller
            // reports as present.
            FilesetProperty fp = new FilesetProperty(Utilities.generateCustomPOIPath(str));
            if (UiEngine.getInstance().getFilesetController().hasWantedStore(fp)) {
                tmp.add(str);
            }
        }
        return tmp.toArray(new String[tmp.size()]);
    }

    public String[] getCustomPOICateNamesIgnoreGBB() {
        final String[] result = new String[1];
        // Same parsing as getCustomPOICateNames, but with no CPOI feature gate.
        result[0] = getDefaultSharePreference().getString("CUSTOMPOI", "");
        if (result[0] == null || result[0].length() <= 0) // no profile was saved
            return new String[0];
        else
            return result[0].split(",");
    }

    public boolean saveCustomPOICates(String cateName) {
        // The duplicate check is case-insensitive and runs against the feature-gated list, while
        // the append below reads storage directly. With "Gas,Food" stored, "food" returns false
        // and "Bank" stores "Gas,Food,Bank".
        String[] savedNames = this.getCustomPOICateNames();
        for (String str : savedNames) {
            if (str.equalsIgnoreCase(cateName)) {
                return false;
            }
        }
        StringBuffer sb = new StringBuffer(getDefaultSharePreference().getString("CUSTOMPOI", ""));
        if (sb.length() > 0) {
            sb.append(',');
        }
        SharedPreferences.Editor editor = getDefaultSharePreference().edit();
        editor.putString("CUSTOMPOI", sb.append(cateName).toString());
        editor.commit();
        return true;
    }

    public void removeCustomPOICates(String cateName) {
        // Every case-insensitive match is dropped and the rest are rejoined with commas, so
        // removing "gas" from "Gas,Food" stores "Food". The stored value is rebuilt from what the
        // feature-gated getter returns.
        String[] savedNames = this.getCustomPOICateNames();

        List<String> list = new ArrayList<String>();
        for (String str : savedNames) {
            if (str.equalsIgnoreCase(cateName)) {
                continue;
            }
            list.add(str);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i != list.size() - 1) {
                sb.append(',');
            }
        }
        SharedPreferences.Editor editor = getDefaultSharePreference().edit();
        editor.putString("CUSTOMPOI", sb.toString());
        editor.commit();

    }

    public void setGPSEnabled(Boolean enabled) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("checkbox_gps", enabled);
        editor.commit();
    }

    public boolean isGPSEnabled() {
        // GPS, billing and similar check boxes default to true until a setter stores a value.
        return getDefaultSharePreference().getBoolean("checkbox_gps", true);
    }

    public void setCellIdEnabled(Boolean enabled) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("checkbox_cellid", enabled);
        editor.commit();
    }

    public boolean isCellIdEnabled() {
        getDefaultSharePreference().getBoolean("checkbox_cellid", true);
        return false;
    }

    public boolean isRoamingMock() {
        return getDefaultSharePreference().getBoolean("roaming_mock", false);
    }

    public void saveMainMenuTheme(String theme) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("home", theme);
        editor.commit();
    }

    public String getMainMenuTheme() {
        return getDefaultSharePreference().getString("home", "");
    }

    public void saveIsSupportCarousel(boolean flag) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("preference_support_carousel", flag);
        editor.commit();
    }

    public boolean isSupportCarousel() {
        return getDefaultSharePreference().getBoolean("preference_support_carousel", false);
    }

    public void setBillingEnabled(Boolean enabled) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("checkbox_billing", enabled);
        editor.commit();
    }

    public boolean isBillingEnabled() {
        return getDefaultSharePreference().getBoolean("checkbox_billing", true);
    }

    public void saveDistanceUnit(String countryCode) {
        // Looks up the country's unit name in the content engine's metric table. "metric",
        // ignoring case and surrounding spaces, stores "1"; anything else stores "0".
        String str = UiEngine.getInstance().getContentEngine().getMetricTable().get(countryCode);
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        if (str.trim().equalsIgnoreCase("metric")) {
            editor.putString("general_distance", "1");
        } else {
            editor.putString("general_distance", "0");
        }
        editor.commit();
    }

    public String getServer() {
        String key = context.getString(R.string.SWITCH_SERVER);
        // The key comes from a string resource; returns "prod_cdma" until saveServer stores a
        // value.
        return getDefaultSharePreference().getString(key, "prod_cdma");
    }

    public void saveServer(String newServer) {
        String key = context.getString(R.string.SWITCH_SERVER);
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, newServer);
        editor.commit();
    }

    public void setDataUsageConfirm(boolean value) {
        SharedPreferences preference = getDefaultSharePreference();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("DataUsageConfirm", value);
        editor.commit();
    }

    public boolean getDateUsageConfirm() {
        // Reads the flag written by setDataUsageConfirm; it is false until set.
        return getDefaultSharePreference().getBoolean("DataUsageConfirm", false);
    }
}
