package com.jalnetec.app.atlasbook.core;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.config.ClientConfig;
import com.jalnetec.app.atlasbook.fileset.MapConfigReader;
import com.jalnetec.app.atlasbook.fileset.VoiceConfigReader;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.nb.NBContext;

/**
 * The client's configuration: server host and port (a setting whose default comes from
 * AppBuildConfig), token, MDN, carrier, device, locale, servlets, fileset names and the map,
 * navigation, weather and country values read from the filesets through ContentEngine.
 * ClientConfig asks it for the network values while UiEngine is still being built.
 */
public class ConfigEngine {

	/** Shared preferences file holding the server setting. */
	public static final String SERVER_SETTING = "server_setting";

	public static final String KEY_HOST = "host";

	public static final String KEY_PORT = "port";

	/** Fallback locale when neither a preference nor the language fileset gives one. */
	private static final String DEFAULT_LOCALE = "en-US";

	private static final String FILESET_ENCODING = "UTF-8";

	/** The map keeps no side paddings of its own. */
	private static final int MAP_PADDING = 0;

	private Context context;

	private ClientConfig clientConfig;

	private int activeTokenIndex;

	private String mdn;

	private String defaultLocale;

	ConfigEngine(Context context) {
		this.context = context;
	}

	/**
	 * Points the client at a server; runs and tests use 127.0.0.1 and the stand-in's port.
	 */
	public static void saveServerSetting(Context ctx, String host, int port) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(SERVER_SETTING,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_HOST, host);
		editor.putInt(KEY_PORT, port);
		editor.commit();
	}

	private SharedPreferences getServerSetting() {
		return context.getSharedPreferences(SERVER_SETTING, Context.MODE_PRIVATE);
	}

	public void setClientConfig(ClientConfig config) {
		clientConfig = config;
	}

	public ClientConfig getClientConfig() {
		return clientConfig;
	}

	public NBContext getNBContext() {
		return UiEngine.getInstance().getNBContext();
	}

	// ------------------------------------------------------------ network

	public String getHostName() {
		return getServerSetting().getString(KEY_HOST, AppBuildConfig.TSL_SERVER);
	}

	public int getHostPort() {
		return getHostPort(AppBuildConfig.PORT);
	}

	/**
	 * The port setting, or the given default when none is saved.
	 */
	public int getHostPort(int defaultPort) {
		return getServerSetting().getInt(KEY_PORT, defaultPort);
	}

	/**
	 * The token of the server chosen in the preferences.
	 */
	public String getAuthenticationToken() {
		return PreferenceEngine.getInstance(context).getServer();
	}

	/**
	 * Makes the token of another server the one sent from now on.
	 */
	public void switchServer(String token) {
		PreferenceEngine.getInstance(context).saveServer(token);
		activeTokenIndex = 0;
	}

	/**
	 * Keeps the token index of the purchase option bought last.
	 */
	public void setActiveTokenIndex(int index) {
		activeTokenIndex = index;
	}

	public String getCarrier() {
		return AppBuildConfig.CARRIER;
	}

	public String getDevice() {
		return AppBuildConfig.DEVICE;
	}

	public Hashtable<String, String> getServletsMapping() {
		return PreferenceEngine.getInstance(context).getServletsMapping();
	}

	/**
	 * The phone number of the device, read once.
	 */
	public String getMdn() {
		if (mdn == null) {
			mdn = getMdn(true);
		}
		return mdn;
	}

	/**
	 * @param fromDevice read the line number from the device again
	 * @return the line number, or null when the device gives none
	 */
	public String getMdn(boolean fromDevice) {
		if (!fromDevice && mdn != null) {
			return mdn;
		}
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				number = tm.getLine1Number();
			}
		} catch (SecurityException e) {
			number = null;
		}
		if (number != null) {
			number = number.trim();
			mdn = number;
		}
		return number;
	}

	// ------------------------------------------------------------ locale

	/**
	 * The language chosen in the preferences, else the default one read from the language
	 * fileset, e.g. "en-US".
	 */
	public String getLocale() {
		String language = PreferenceEngine.getInstance(context).getLanguagePreference();
		if (language != null && language.length() > 0) {
			return language;
		}
		return defaultLocale != null ? defaultLocale : DEFAULT_LOCALE;
	}

	/**
	 * Picks the default language among those the language fileset supports: the device's own if
	 * supported, else the first one; it is saved as the language preference when none is set.
	 */
	public void ReadDefaultLocale() {
		List<String> languages = UiEngine.getInstance().getContentEngine().getSupportLanguages();
		if (languages == null || languages.size() == 0) {
			return;
		}
		Locale device = Locale.getDefault();
		String deviceLang = LanguageUtil.deviceLangToAppLang(device.getLanguage() + "-"
				+ device.getCountry());
		String chosen = languages.get(0);
		for (int i = 0; i < languages.size(); i++) {
			if (languages.get(i).equalsIgnoreCase(deviceLang)) {
				chosen = languages.get(i);
				break;
			}
		}
		defaultLocale = chosen;
		PreferenceEngine pref = PreferenceEngine.getInstance(context);
		if (pref.getLanguagePreference().length() == 0) {
			pref.saveLanguagePreference(chosen);
		}
	}

	// ------------------------------------------------------------ filesets

	public String getFilesetEncoding() {
		return FILESET_ENCODING;
	}

	/**
	 * The fileset name of a Constant.FileSetNameKey in the current language.
	 */
	public String getFilesetName(int key) {
		if (key == Constant.FileSetNameKey.FILESET_VOICE_KEY) {
			return getCurrentlyVoiceFileSet();
		}
		return getFilesetName(key, getLocale());
	}

	/**
	 * The fileset name of a Constant.FileSetNameKey in a language: 0 languages, 1 admin,
	 * 2 directions, 3 route images, 4 categories, 5 voice, 6 airports, 7 weather, 8 countries,
	 * 9 configuration.
	 */
	public String getFilesetName(int key, String language) {
		String lang = language.toLowerCase();
		switch (key) {
		case Constant.FileSetNameKey.FILESET_LANGUAGE_KEY:
			return "admin";
		case Constant.FileSetNameKey.FILESET_ADMIN_KEY:
			return AppBuildConfig.FILESET_ADMIN + lang;
		case Constant.FileSetNameKey.FILESET_DIRECTIONS_KEY:
			return AppBuildConfig.FILESET_DIRECTIONS + lang;
		case Constant.FileSetNameKey.FILESET_ROUTE_IMAGES_KEY:
			return AppBuildConfig.FILESET_ROUTING;
		case Constant.FileSetNameKey.FILESET_CATEGORIES_KEY:
			return AppBuildConfig.FILESET_CATEGORIES + lang;
		case Constant.FileSetNameKey.FILESET_VOICE_KEY:
			return getVoiceFilesetName(language, false);
		case Constant.FileSetNameKey.FILESET_AIRPORTS_KEY:
			return AppBuildConfig.FILESET_AIRPORTS;
		case Constant.FileSetNameKey.FILESET_WEATHER_KEY:
			return AppBuildConfig.FILESET_WEATHER + lang;
		case Constant.FileSetNameKey.FILESET_COUNTRIES_KEY:
			return AppBuildConfig.FILESET_COUNTRIES;
		case Constant.FileSetNameKey.FILESET_CONFIG_KEY:
			return AppBuildConfig.FILESET_NAVIGATION;
		default:
			throw new IllegalArgumentException("fileset key " + key);
		}
	}

	/**
	 * The voice fileset ("language-style") of a language: with keepStyle the chosen voice's style
	 * when the language offers it, else the language's first style.
	 */
	public String getVoiceFilesetName(String language, boolean keepStyle) {
		VoiceConfigReader.VoiceConfig config = UiEngine.getInstance().getContentEngine()
				.getVoiceConfig(language);
		if (config == null || config.getVoiceStyleList().size() == 0) {
			return language.toLowerCase() + "-default";
		}
		List<VoiceConfigReader.VoiceStyle> styles = config.getVoiceStyleList();
		if (keepStyle) {
			String current = PreferenceEngine.getInstance(context).getVoicePreference();
			String style = current.substring(current.indexOf("-") + 1);
			for (int i = 0; i < styles.size(); i++) {
				String name = styles.get(i).getFileSetName();
				if (name.substring(name.indexOf("-") + 1).equalsIgnoreCase(style)) {
					return name;
				}
			}
		}
		return styles.get(0).getFileSetName();
	}

	/**
	 * The voice fileset chosen in the preferences, else the current language's first one.
	 */
	public String getCurrentlyVoiceFileSet() {
		String voice = PreferenceEngine.getInstance(context).getVoicePreference();
		if (voice != null && voice.length() > 0) {
			return voice;
		}
		return getVoiceFilesetName(getLocale(), false);
	}

	/**
	 * Forgets the values read from the filesets of the current language and country.
	 */
	public void clearLocalRelatedData() {
		UiEngine.getInstance().getContentEngine().clearLocalRelatedData();
	}

	// ------------------------------------------------------------ countries

	public String getDefaultCountryCode() {
		return UiEngine.getInstance().getContentEngine().getDefaultCountryCode();
	}

	/**
	 * Country code to country name.
	 */
	public Map<String, String> getSupportedCountryTable() {
		return UiEngine.getInstance().getContentEngine().getSupportedCountries();
	}

	public List<String> getSupportedCountryCodes() {
		return UiEngine.getInstance().getContentEngine().getSupportedCountriesCodes();
	}

	/**
	 * The international dialling code of a country, e.g. "1" for "USA".
	 */
	public String getCountryPhoneNumber(String countryCode) {
		Hashtable<String, String> table = UiEngine.getInstance().getContentEngine()
				.getCountryPhoneNumbers();
		return table == null || countryCode == null ? null : table.get(countryCode);
	}

	/**
	 * The separators {before country code, after it, after area code} for a dialling code.
	 */
	public String[] getPhoneNumberFormat(String countryPhoneCode) {
		Hashtable<String, String[]> table = UiEngine.getInstance().getContentEngine()
				.getPhoneNumberFormats();
		return table == null || countryPhoneCode == null ? null : table.get(countryPhoneCode);
	}

	public Vector<int[]> getAddressFormat(String countryCode) {
		Hashtable<String, Vector<int[]>> table = UiEngine.getInstance().getContentEngine()
				.getAddressFormats();
		return table == null || countryCode == null ? null : table.get(countryCode);
	}

	// ------------------------------------------------------------ map

	private MapConfigReader.MapConfigInfo getMapConfig() {
		return UiEngine.getInstance().getContentEngine().getMapConfigInfo();
	}

	public int getZoomByLevel(String levelName) {
		return UiEngine.getInstance().getContentEngine().getZoomByLevel(levelName);
	}

	/**
	 * The metres per pixel of a zoom level in the map scale table, 0 when the level is not there.
	 */
	public float getScaleByZoom(int zoom) {
		List<MapConfigReader.MapScale> scales = UiEngine.getInstance().getContentEngine()
				.getMapScale();
		if (scales != null) {
			for (int i = 0; i < scales.size(); i++) {
				if (scales.get(i).level == zoom) {
					return scales.get(i).mpp;
				}
			}
		}
		return 0;
	}

	public int getMIN_ZOOM() {
		return getMapConfig().minZoom;
	}

	public int getMAX_ZOOM() {
		return getMapConfig().maxZoom;
	}

	/**
	 * Traffic is drawn from this zoom up to getTrafficMaxZoom().
	 */
	public int getTrafficMinZoom() {
		return AppBuildConfig.MAP_MIN_TRAFFIC_LEVEL;
	}

	public int getTrafficMaxZoom() {
		return getMapConfig().trafficZoom;
	}

	public int getMapTileSize() {
		return getMapConfig().tileSize;
	}

	/**
	 * Base-2 logarithm of the tile size (8 for 256).
	 */
	public int getMapTileZoom() {
		int size = getMapTileSize();
		int zoom = 0;
		while ((1 << (zoom + 1)) <= size) {
			zoom++;
		}
		return zoom;
	}

	public int getMapTileRetryLimit() {
		return getMapConfig().retryLimit;
	}

	/**
	 * Pedestrian navigation uses the levels from the pedestrian zoom up to the maximum zoom.
	 */
	public int getPedMinZoom() {
		return getMapConfig().pedestrianZoom;
	}

	public int getPedMaxZoom() {
		return getMapConfig().maxZoom + 1;
	}

	public int getPedDefaultZoom() {
		return getMapConfig().pedestrianZoom;
	}

	public int getMapPaddingLeft() {
		return MAP_PADDING;
	}

	public int getMapPaddingRight() {
		return MAP_PADDING;
	}

	public String getTripSummaryColor() {
		return getMapConfig().tripSummaryColor;
	}

	public String getCurrentColor() {
		return getMapConfig().currentColor;
	}

	public String getDetourColor() {
		return getMapConfig().detourColor;
	}

	// ------------------------------------------------------------ navigation

	public float getNavMsvh() {
		return UiEngine.getInstance().getContentEngine().getNavMsvh();
	}

	public int getNavPoiCount() {
		return UiEngine.getInstance().getContentEngine().getNavPoiCount();
	}

	// ------------------------------------------------------------ weather

	/**
	 * The weather item (code, desc, day_icon, day_icon_big, night_icon, night_icon_big) of a
	 * weather code, or an empty map.
	 */
	public Map<String, String> getWeatherItem(String code) {
		List<HashMap<String, String>> items = UiEngine.getInstance().getContentEngine()
				.getWeatherItemList();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (code.equals(items.get(i).get("code"))) {
					return items.get(i);
				}
			}
		}
		return new HashMap<String, String>();
	}

	/**
	 * The icon named under key (e.g. "day_icon_big") of a weather code, or null.
	 */
	public Bitmap getBitmapByWeatherItem(String code, String key) {
		String iconName = getWeatherItem(code).get(key);
		if (iconName == null) {
			return null;
		}
		return UiEngine.getInstance().getContentEngine().getBitmapByWeatherItem(iconName);
	}
}
