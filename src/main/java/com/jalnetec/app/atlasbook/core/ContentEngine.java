/*
 * Lazily loads configuration and resource data from named filesets and caches the parsed results
 * in fields. Each public getter checks its cached field, which is null or a -1 sentinel until
 * loaded, and on a miss calls a synchronized init method. That method finds the fileset through
 * UiEngine's fileset controller and sets the config engine's encoding on it. It then reads one
 * config element such as "device", "config", "admin" or "config.tps", passes it to a reader class,
 * stores the results and clears the fileset's cache. Several loaders try the "device" element
 * first and fall back to "config" or the admin fileset. Most loaders log failures instead of
 * throwing, leaving the field unset so that a later call tries again.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.feature.AppFeature;
import com.jalnetec.app.atlasbook.fileset.BundleConfigReader;
import com.jalnetec.app.atlasbook.fileset.CategoriesReader;
import com.jalnetec.app.atlasbook.fileset.CountriesConfigReader;
import com.jalnetec.app.atlasbook.fileset.CountryConfigReader;
import com.jalnetec.app.atlasbook.fileset.FeatureListReader;
import com.jalnetec.app.atlasbook.fileset.GpsConfigReader;
import com.jalnetec.app.atlasbook.fileset.LanguageMappingConfigReader;
import com.jalnetec.app.atlasbook.fileset.LocalConfigReader;
import com.jalnetec.app.atlasbook.fileset.MainViewReader;
import com.jalnetec.app.atlasbook.fileset.MapConfigReader;
import com.jalnetec.app.atlasbook.fileset.NavConfigReader;
import com.jalnetec.app.atlasbook.fileset.ServletsMappingReader;
import com.jalnetec.app.atlasbook.fileset.SupportLanguagesFileset;
import com.jalnetec.app.atlasbook.fileset.SyncConfigReader;
import com.jalnetec.app.atlasbook.fileset.VoiceConfigReader;
import com.jalnetec.app.atlasbook.fileset.WeatherConfigReader;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.pal.android.gps.GPSSettings;
import com.jalnetec.pal.android.gps.PDEInformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The constructor is package-private, so instances are created inside this package. Most getters
 * are not synchronized and read the cache fields without the lock. Only the init methods that fill
 * those fields hold it.
 */
public class ContentEngine {
	/**
	 * Maps level names such as "city" or "default" to zoom levels. It is filled by initMapConfig
	 * from the map config, or from a built-in table when that read fails with error code 1.
	 */
	private HashMap<String,Integer> zoom2LevelMap;
	private List<String> supportLanguages;
	/**
	 * This field, metricTable, phoneNumberFormatTable and countryCodeTable are all filled in one
	 * pass by parseFilesets. A miss on any one of them therefore loads all four.
	 */
	private Hashtable<String, Vector<int[]>> addressFormats;
	private Hashtable<String, String> metricTable;
	private MapConfigReader.MapConfigInfo mapConfigInfo;
	private Map<String, String> countryMap;
	private List<String> countryCodeList;
	/**
	 * Null means not yet loaded. getDefaultCountryCode replaces a missing or empty value with
	 * "USA" and keeps it.
	 */
	private String defaultCountryCode;
	private HashMap<String,String> localConfigMap;
	private CategoriesReader mCategories = null;
	/**
	 * Package-private, unlike the other caches. It stays null until the first
	 * getCustomCategoriesList call and is reset by clearLocalRelatedData.
	 */
	List<CategoriesReader> customCategoriesList = null;
	private List<HashMap<String, String>> weatherItemList;
	private List<MapConfigReader.MapScale> mapScaleList;
	private Hashtable<String, AppFeature> mFeatureList; 
	private Map<String, String> mBundleList;
	private Hashtable<String, String[]> phoneNumberFormatTable;
	private Hashtable<String, String> countryCodeTable;
	
	// nav config
	private float msvh = -1;
	/**
	 * Same -1 sentinel as msvh. Both are set together by initNavConfig.
	 */
	private int mNavPOICount = -1;
	private VoiceConfigReader mVoiceReader;
	private HashMap<String, GPSSettings> gpsConfigMap;
	private HashMap<String, String[]> pdeConfigMap;
	private MainViewReader mMainViewReader;
	/**
	 * -1 marks "not found". getSyncTimer reports 60000 in that case.
	 */
	private int syncTimer = -1;
	
	/*
	 * Language Mapping reader
	 */
	private LanguageMappingConfigReader lmcReader;
	
	/**
	 * Used by PreferenceEngine lookups and passed to each CategoriesReader.
	 */
	private Context context;
	
	/**
	 * Constructor
	 * @param context
	 */
	ContentEngine(Context context){
		this.context = context;
	}
	
	
	/**
     * Get local categories
     *
     * @return Categories data or null if some eror occurs
     */
    public synchronized CategoriesReader getCategories() {
		// Synchronized, so the null check and the load cannot interleave between threads.
		CategoriesReader categories = null;
		if (mCategories != null) {
   		   return mCategories;
   		}
		
		try {
			// read the categories config from the fileset
			Fileset catconfig = UiEngine.getInstance().getFilesetController()
					.getFilesetHandler().getFileset(
							new FilesetProperty(UiEngine.getInstance()
									.getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_CATEGORIES_KEY)));
			// The encoding is set on the fileset property before any config data is read, the same
			// order every loader below follows.
			catconfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());

			// The main categories fileset keeps its data under "catconfig", while custom POI
			// filesets use "config.tps".
			ConfigElement config = catconfig.getConfigData("catconfig");
			mCategories = new CategoriesReader(config, this.context,
					catconfig.getProperty().getName());
			catconfig.clearCache();
			categories = mCategories;
		} catch (Exception e) {
			e.printStackTrace();
			Nimlog.e(this, "getCategories error with " + e);
			categories = null;
		}
		return categories;
	}
    
    /**
     * Get custom categories read from the custom POI filesets that exist in the client.
     *
     * @return Categories data
     */
    public synchronized List<CategoriesReader> getCustomCategoriesList(){
		// The list is created before the loop and cached at once. A call in which every fileset
		// fails still returns, and keeps, an empty or partial list until clearLocalRelatedData
		// resets it.
		if (customCategoriesList != null) {
			return customCategoriesList;
		}
		
		customCategoriesList = new ArrayList<CategoriesReader>();
		PreferenceEngine pe = PreferenceEngine.getInstance(context);
		String[] cateNames = pe.getCustomPOICateNamesExistInClient();
		// One CategoriesReader per custom category name the preferences report. Names whose
		// fileset store hasWantedStore rejects are skipped silently.
		for(String name : cateNames){
			FilesetProperty property = new FilesetProperty(Utilities.generateCustomPOIPath(name));
			if(UiEngine.getInstance(context).getFilesetController().hasWantedStore(property)){
				try {
					Fileset catconfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
							.getFileset(property);
					catconfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
					
					ConfigElement config = catconfig.getConfigData("config.tps");
					customCategoriesList.add(new CategoriesReader(config,this.context,property.getName()));
					catconfig.clearCache();
				} catch (FilesetException e) {
					e.printStackTrace();
					Nimlog.e(this, "getCategories error with " + e.getMessage());
				} catch (NimAppException e) {
					e.printStackTrace();
					Nimlog.e(this, "getCategories error with " + e.getMessage());
				}
			}
		}
		return customCategoriesList;
	}

    /**
     * Get weather item list
     *
     * @return weather item list
     */
	public List<HashMap<String, String>> getWeatherItemList() {
		// If initWeatherConfig fails, the field stays null, null is returned and the next call
		// tries again.
		if (weatherItemList != null) {
			return weatherItemList;
		} else {
			initWeatherConfig();
			return weatherItemList;
		}
	}
	
	/**
	 * Get weather icon item
	 * 
	 * @param iconName
	 * @return Bitmap data
	 */
	public Bitmap getBitmapByWeatherItem(String iconName) {
		// Turns the checked NimAppException from getWeatherIcon into a logged error and a null
		// result.
		Bitmap bitmap = null;
		try {
			bitmap = getWeatherIcon(iconName);
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Get weather icon
	 * 
	 * @param iconName
	 *            Icon name
	 * @return the weather icon
	 */
	private synchronized Bitmap getWeatherIcon(String iconName) throws NimAppException {
		Bitmap bitmap = null;
		// An empty name returns null without opening the fileset. iconName must not be null,
		// because length() is called on it.
		if (iconName.length() == 0) {
			return bitmap;
		}
		try {
			Fileset weather = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_WEATHER_KEY)));
			// Icon bytes are read from the weather fileset, the same one whose "config.tps"
			// element initWeatherConfig parses.
			byte[] icon = weather.getFileData(iconName);
			weather.clearCache();
			// BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image,
			// so callers must handle null on this path too.
			bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
			return bitmap;
		} catch (FilesetException e) {
			// Fileset failures surface to the caller wrapped with error code 2, unlike the loaders
			// that only log.
			throw new NimAppException(2, this, e);
		}
	}
	
	/**
	 * Get synchronized route image
	 * @param imgId image Id
	 * @return byte[] data
	 * @throws NimAppException
	 */
	synchronized byte[] getRouteImage(String imgId) throws NimAppException {
		// Returns the raw image bytes uncached; each call reopens the route images fileset.
		try {
			Fileset turnImages = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_ROUTE_IMAGES_KEY)));
			byte[] img = turnImages.getFileData(imgId);
			turnImages.clearCache();
			return img;
		} catch (FilesetException e) {
			throw new NimAppException(2, this, e);
		}
	}
	
	/**
	 * Get audio data
	 * @param audioName filename of audio file
	 * @return byte[] data
	 * @throws NimAppException
	 */
	byte[] getAudioData(String audioName) throws NimAppException {
		// Same pattern as getRouteImage, reading from the voice fileset. Errors are rethrown as
		// NimAppException code 2.
		try {
			Fileset audios = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_VOICE_KEY)));
			byte[] audio = audios.getFileData(audioName);
			audios.clearCache();
			return audio;
		} catch (FilesetException e) {
			throw new NimAppException(2, this, e);
		}
	}
	
	/**
	 * Get map scale
	 * 
	 * @return the map scale
	 */
	public List<MapConfigReader.MapScale> getMapScale() {
		// Loading goes through initMapConfig, which also sets mapConfigInfo and zoom2LevelMap.
		if (mapScaleList != null) {
			return mapScaleList;
		} else {
			initMapConfig();
			return mapScaleList;
		}
	}
	
	/**
	 * Get decimal separator
	 * @return decimal separator
	 */
	public String getDecimalSeparator() {
		// The local config is loaded on first use. The map must contain a "decimal-separator"
		// entry, because length() is called on it.
		String defaultValue = ",";

		if (localConfigMap == null) {
			initLocalConfig();
		}

		// An empty configured value gives the default: "" returns ",", while "." returns ".".
		return (localConfigMap.get("decimal-separator").length() == 0 ? defaultValue : localConfigMap.get("decimal-separator"));
	}
	
	/**
	 * Get time separator
	 * @return time separator
	 */
	public String getTimeSeparator() {
		// Same pattern as getDecimalSeparator, using the "time-separator" key and ":" as the
		// default.
		String defaultValue = ":";

		if (localConfigMap == null) {
			initLocalConfig();
		}

		return (localConfigMap.get("time-separator").length() == 0 ? defaultValue : localConfigMap.get("time-separator"));
	}
	
	/**
     * Get a list with available languages
     *
     * @return List of <code>String</code> with available languages
     * or null
     */
    public List<String> getSupportLanguages() {
		// Cached only on success. Either caught exception returns null and leaves the field null,
		// so the next call reads the fileset again. clearLocalRelatedData does not reset this
		// field.
		if (supportLanguages != null) {
			return supportLanguages;
		} else {
			try {
				Fileset languageFileset = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
						new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_LANGUAGE_KEY)));
				languageFileset.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
				
				ConfigElement config = languageFileset.getConfigData("config.tps");
				SupportLanguagesFileset list = new SupportLanguagesFileset(config);
				supportLanguages = list.getList();
				languageFileset.clearCache();
				return supportLanguages;
			} catch (FilesetException e) {
				Nimlog.e(this, e.getMessage());
				return null;
			} catch (NimAppException e) {
				Nimlog.e(this, e.getMessage());
				return null;
			}
		}
	}
    
    /**
     * Get default country code
     *
     * @return default country code
     */
    public String getDefaultCountryCode() {
		// The country config is loaded once; it also fills countryMap and countryCodeList as a
		// side effect.
		if (defaultCountryCode == null) {
			initCountryConfig();
			// For example, "CAN" from the admin config is returned as is, while null or "" falls
			// through to "USA", which is cached so later calls skip loading.
			if (defaultCountryCode != null && defaultCountryCode.length() > 0) {
				return defaultCountryCode;
			}

			defaultCountryCode = "USA";
		}

		return defaultCountryCode;
	}   
    
	/**
	 * Init map config
	 */
	private synchronized void initMapConfig() {
		// Timing logs around the load.
		Log.v("getMapConfigInfo", "initMapConfig start time="+System.currentTimeMillis());
		try {
			Fileset mapConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_CONFIG_KEY)));
			mapConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			// The "device" element is tried first. MapConfigReader returning null info there means
			// the device config has no map settings.
			ConfigElement config = mapConfig.getConfigData("device");
			MapConfigReader map = new MapConfigReader(config);
			mapConfigInfo = map.getMapConfigInfo();
			if (mapConfigInfo == null) {
				// Falls back to the "config" element. Scale list and zoom map are taken from
				// whichever reader supplied the info, so the three fields come from the same
				// element.
				config = mapConfig.getConfigData("config");
				MapConfigReader map1 = new MapConfigReader(config);
				mapConfigInfo = map1.getMapConfigInfo();
				mapScaleList = map1.getMapScaleList();
				zoom2LevelMap = map1.getZoom2LevelMap();
			} else {
				mapScaleList = map.getMapScaleList();
				zoom2LevelMap = map.getZoom2LevelMap();
			}

			
			mapConfig.clearCache();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			// Only error code 1 installs the built-in zoom table. With it, getZoomByLevel("city")
			// returns 6 and "default" returns 3. mapConfigInfo and mapScaleList stay unset, and
			// other codes leave all three unset.
			if (e.getErrorCode() == 1) {
				// fall back to default zoom levels
				zoom2LevelMap = new HashMap<String, Integer>();
				zoom2LevelMap.put("addr", 1);
				zoom2LevelMap.put("city", 6);
				zoom2LevelMap.put("state", 9);
				zoom2LevelMap.put("postal", 4);
				zoom2LevelMap.put("startup-map", 3);
				zoom2LevelMap.put("default", 3);
			}
		}
		Log.v("getMapConfigInfo", "initMapConfig end time="+System.currentTimeMillis());
	}
	
	/**
	 * Get navigation msvh
	 * @return  navigation msvh
	 */
    public float getNavMsvh() {
		// Stays at -1 when initNavConfig finds no valid config, so the file is re-read on each
		// call.
		if (msvh < 0) {
			initNavConfig();
		}
		return msvh;
	}
	
	/**
	 * Get navigation POI count
	 * @return Navigation POI count
	 */
    public int getNavPoiCount() {
		if (mNavPOICount < 0) {
			initNavConfig();
		}
		return mNavPOICount;
	}
	
	/**
	 * Init navigation config
	 */
	private synchronized void initNavConfig() {
		try {
			Fileset navConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_CONFIG_KEY)));
			navConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = navConfig.getConfigData("device");
			NavConfigReader nav = new NavConfigReader(config);
			// isValid decides the source: the device element first, otherwise the "config"
			// element. The fileset cache is cleared only when one of them is valid.
			if(nav.isValid()){
				msvh = nav.getMsvh();
				mNavPOICount = nav.getNavPoiCount();
				navConfig.clearCache();
			}else {
				NavConfigReader nav1 = new NavConfigReader(navConfig.getConfigData("config"));
				if(nav1.isValid()){
					Nimlog.i(this, "get nav config from default admin");
					msvh = nav1.getMsvh();
					mNavPOICount = nav1.getNavPoiCount();
					navConfig.clearCache();
				} else {
					Nimlog.e(this, "Can not found nav-config in fileset");
				}
			}
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
	}
    
	/**
	 * Initialize the local config
	 */
	private synchronized void initLocalConfig() {
		// Reads the "admin" element of the admin fileset. On error localConfigMap stays null.
		try {
			Fileset localConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_ADMIN_KEY)));
			localConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = localConfig.getConfigData("admin");
			LocalConfigReader local = new LocalConfigReader(config);
			localConfigMap = local.getLocalConfig();
			localConfig.clearCache();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
	}
	
	/**
	 * Initialize the Country config
	 */
	private synchronized void initCountryConfig() {
		// Sets countryMap, countryCodeList and defaultCountryCode from one reader, so all three
		// come from the same admin data.
		try {
			Fileset countryConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_ADMIN_KEY)));
			countryConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = countryConfig.getConfigData("admin");
			CountryConfigReader admin = new CountryConfigReader(config);
			countryMap = admin.getSupportCountryTable();
			countryCodeList = admin.getSupportCodeList();
			defaultCountryCode = admin.getDefaultCountryCode();
			countryConfig.clearCache();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
	}
	
	/**
	 * Init voice config
	 */
	private synchronized void initVoiceConfig() {
		try {
			Fileset voiceConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_CONFIG_KEY)));
			voiceConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			// Voice styles come from the "vstyle" element of the config fileset.
			ConfigElement config = voiceConfig.getConfigData("vstyle");
			mVoiceReader = new VoiceConfigReader(config);
			voiceConfig.clearCache();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
	}
	
	/**
	 * Initialize the weather config
	 */
	private synchronized void initWeatherConfig() {
		try {
			Fileset weatherConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_WEATHER_KEY)));
			weatherConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = weatherConfig.getConfigData("config.tps");
			WeatherConfigReader weather = new WeatherConfigReader(config);
			weatherItemList = weather.getWeatherList();
			weatherConfig.clearCache();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
	}
	
	/**
	 * Initialize the feature config
	 */
	private synchronized void initFeatureConfig(){
		try {
			
			// The feature list needs two sources: the "admin" element of the admin fileset and the
			// "config" element of the config fileset.
			Fileset adminFileset = UiEngine.getInstance().getFilesetController().getFilesetHandler()
					.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
									.getFilesetName(Constant.FileSetNameKey.FILESET_ADMIN_KEY)));
			Fileset configFileset = UiEngine.getInstance().getFilesetController().getFilesetHandler()
			.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
					.getFilesetName(Constant.FileSetNameKey.FILESET_CONFIG_KEY)));
			

			adminFileset.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			configFileset.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement adminConfig = adminFileset.getConfigData("admin");
			ConfigElement config = configFileset.getConfigData("config");
			FeatureListReader reader = new FeatureListReader(adminConfig, config);
			mFeatureList = reader.getFeatureList();
			// Both caches are cleared only after the reader succeeds. An exception skips both
			// calls.
			adminFileset.clearCache();
			configFileset.clearCache();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
	}
	
	/**
	 * 
	 * @param isPed true for pedestrian navigation config
	 * @return the navigation config element or null on error
	 */
	synchronized ConfigElement getNavConfig(boolean isPed) {
		// Not cached: each call reopens the config fileset and returns the element fresh, or null
		// if either the fileset or the element lookup fails.
		ConfigElement navConfig = null;
		try {
			Fileset configFileset = UiEngine.getInstance().getFilesetController().getFilesetHandler()
			.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
					.getFilesetName(Constant.FileSetNameKey.FILESET_CONFIG_KEY)));
			configFileset.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = configFileset.getConfigData("config");
			// For example, isPed true selects "ped-nav-config", and false selects "nav-config".
			navConfig = config.getElement(isPed?"ped-nav-config":"nav-config");
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (ConfigException e) {
			Nimlog.e(this, e.getMessage());
		}
		return navConfig;
	}

	
	/**
	 * Loads the bundle name-to-title map from the admin element. On failure mBundleList stays
	 * null, and getBundleTitlebyName then returns null.
	 */
	private synchronized void initBundleConfig(){
		try {
			Fileset bundleConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
			.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
					.getFilesetName(Constant.FileSetNameKey.FILESET_ADMIN_KEY)));
			bundleConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = bundleConfig.getConfigData("admin");
			BundleConfigReader admin = new BundleConfigReader(config);
			mBundleList = admin.getBundleList();
			bundleConfig.clearCache();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
		
	}
	
	/**
	 * Get supported countries
	 * @param countryMap Country map
	 * @param counCodeList list of country codes
	 */
	public void getSupportedCountries(Map<String, String> countryMap, List<String> counCodeList) {
		// Copies into collections the caller owns, so the caches are not exposed. Existing entries
		// in the arguments are kept; putAll overwrites equal keys, and addAll appends even if a
		// code is already present.
		if (this.countryMap == null || countryCodeList == null) {
			initCountryConfig();
		}

		countryMap.putAll(this.countryMap);
		counCodeList.addAll(this.countryCodeList);
	}

	/**
	 * Get supported countries
	 * @return a map of countries
	 */
	public Map<String, String> getSupportedCountries() {
		// Returns the cached map itself rather than a copy.
		if (countryMap == null) {
			initCountryConfig();
		}
		return countryMap;
	}

	/**
	 * Get supported country codes list
	 * @return codes list of supported countries codes 
	 */
	public List<String> getSupportedCountriesCodes() {
		if (countryCodeList == null) {
			initCountryConfig();
		}
		return countryCodeList;
	}
	

	/**
	 * Get servlets mapping
	 * @return a Hashtable containing servlet mapping 
	 */
	public Hashtable<String, String> getServletsMapping() {
		// Comes from preferences, not the fileset. getServletsMappingFileset is the path that
		// reads the fileset.
		return PreferenceEngine.getInstance(context).getServletsMapping();
	}
	
	/**
	 * Read the servlets mapping from the fileset
	 * @return a Hashtable containing servlet mapping
	 * @see com.jalnetec.app.atlasbook.core.ContentEngine#getServletsMapping()
	 */
	public Hashtable<String, String> getServletsMappingFileset(){
		// Reads the fileset on every call; the result is not cached in a field.
		return initServletsMapping();
	}
	
	/**
	 * Initialize servlets mapping
	 */
	private synchronized Hashtable<String, String> initServletsMapping(){
		// Starts empty, so any failure before a successful read returns an empty table rather than
		// null.
		Hashtable<String, String> table = new Hashtable<String, String>();
		try {
			try {
				Fileset mappingConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
				.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
						.getFilesetName(Constant.FileSetNameKey.FILESET_CONFIG_KEY)));
				
				
				mappingConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
				
				ConfigElement mapping = mappingConfig.getConfigData("device");
				ServletsMappingReader mappingReader = new ServletsMappingReader(mapping);
				table = mappingReader.getServletMappings();
				// An empty device mapping triggers a read of the "config" element, whose table
				// replaces it even if that one is empty too.
				if(table.isEmpty()){
					mapping = mappingConfig.getConfigData("config");
					ServletsMappingReader mappingReader1 = new ServletsMappingReader(mapping);
					table = mappingReader1.getServletMappings();
					Nimlog.i(this, "reading "+table.size()+"from default admin for serverlet mapping");
				}
				mappingConfig.clearCache();
			} catch (FilesetException e) {
				Nimlog.e(this, e.getMessage());
			} catch (NimAppException e) {
				Nimlog.e(this, e.getMessage());
			}
		} catch (Throwable e) {
			// any other error is ignored; whatever was read is returned
		}
		return table;
	}

	/**
	 * A miss here loads all four countries tables in one pass. Stays null if parseFilesets fails.
	 */
	public Hashtable<String, Vector<int[]>> getAddressFormats() {
		if (addressFormats == null) {
			parseFilesets();
		}
		return addressFormats;
	}

	public Hashtable<String, String> getMetricTable() {
		if (metricTable == null) {
			parseFilesets();
		}
		return metricTable;
	}

	public Hashtable<String, String[]> getPhoneNumberFormats() {
		if (phoneNumberFormatTable == null) {
			parseFilesets();
		}
		return phoneNumberFormatTable;
	}

	/**
	 * Reads "config.tps" of the countries fileset. None of the four tables set here is reset by
	 * clearLocalRelatedData.
	 */
	private synchronized void parseFilesets() {
		try {
			Fileset countryConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_COUNTRIES_KEY)));
			countryConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = countryConfig.getConfigData("config.tps");
			CountriesConfigReader countries = new CountriesConfigReader(config);
			addressFormats = countries.getFormatsTable();
			metricTable = countries.getMetricTable();
			phoneNumberFormatTable = countries.getPhoneNumberFormatTable();
			countryConfig.clearCache();
			countryCodeTable = countries.getCountryCodeTable();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage(), e);
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage(), e);
		}
	}
	
	/**
	 * Get Zoom level by level name
	 * @param levelName level name
	 * @return zoom level
	 */
	public int getZoomByLevel(String levelName) {
		// levelName must be a key in the map. For a missing key, get returns null and intValue()
		// throws NullPointerException.
		if (zoom2LevelMap != null) {
			return zoom2LevelMap.get(levelName).intValue();
		}
		initMapConfig();
		return zoom2LevelMap.get(levelName).intValue();
	}
	
	/**
	 * Get voice config
	 * @param locale language for the voice
	 * @return the voice config or null
	 */
	VoiceConfigReader.VoiceConfig getVoiceConfig(String locale) {
		// Lazily builds the voice reader. The result is null when the reader could not be built or
		// has no entry for locale.
		if (null == mVoiceReader) {
			initVoiceConfig();
		}

		VoiceConfigReader.VoiceConfig config;
		if (null == mVoiceReader) {
			Nimlog.e(this, "Populate mVoiceReader failed");
			config = null;
		} else {
			config = mVoiceReader.getVoiceStyleTable().get(locale);
		}
		return config;
	}
	/**
	 * Read the GPS configuration
	 */
	private synchronized void readGpsConfigMap(){
		// option1: load gps config from device config.tps, if it has none, option2 will be taken in
		// consideration
		// option2: load gps config from default admin
		try {
			// The map is read from the device element first; an empty map triggers a read of the
			// admin fileset's "admin" element.
			Fileset gpsConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
			.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
					.getFilesetName(Constant.FileSetNameKey.FILESET_CONFIG_KEY)));
			gpsConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = gpsConfig.getConfigData("device");
			GpsConfigReader reader = new GpsConfigReader(config);
			this.gpsConfigMap = reader.getGpsConfigMap();
			Nimlog.i(this, "reading "+this.gpsConfigMap.size()+"from device config");
			if (this.gpsConfigMap.isEmpty()) {
				// gpsConfig and reader are reassigned here. The PDE table and the cache clear
				// below then apply to the admin source when the fallback ran.
				gpsConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
				.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
						.getFilesetName(Constant.FileSetNameKey.FILESET_ADMIN_KEY)));
				config = gpsConfig.getConfigData("admin");
				reader = new GpsConfigReader(config);
				this.gpsConfigMap = reader.getGpsConfigMap();
				Nimlog.i(this, "reading "+this.gpsConfigMap.size()+"from default admin config");
			}
			// Always taken from the same reader that supplied gpsConfigMap, so GPS and PDE
			// settings share one source.
			this.pdeConfigMap = reader.getPdeConfigMap();
			gpsConfig.clearCache();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
	}
	/**
	 * 
	 * @param type feature name, such as localsearch, tracknav, followmemap, initialnav
	 * @param isRoaming
	 * @return the GPS settings for the feature
	 */
	public GPSSettings getGpsConfig(String type, boolean isRoaming){
		// The feature name and roaming flag pick a key. For example, "localsearch" while roaming
		// gives "fastshot-roaming"; "tracknav" or "followmemap" give "tracking"; "initialnav" and
		// any other name give "oneshot".
		if (null == this.gpsConfigMap) {
			readGpsConfigMap();
		}
		GPSSettings gpsSettings = null; 
		if (null != this.gpsConfigMap) {
			String gpsType;
			if ("localsearch".equals(type)) {
				if (!isRoaming) {
					gpsType = "fastshot";
				}
				else {
					gpsType = "fastshot-roaming";
				}
			}
			else if ("tracknav".equals(type) || "followmemap".equals(type)) {
				if (!isRoaming) {
					gpsType = "tracking";
				}
				else {
					gpsType = "tracking-roaming";
				}
			}
			else { // not the cases above
				if (!isRoaming) {
					gpsType = "oneshot";
				}
				else {
					gpsType = "oneshot-roaming";
				}
			}
			Nimlog.i(this, "getGpsConfig key is: " + gpsType);
						
			gpsSettings = this.gpsConfigMap.get(gpsType);
			if (gpsSettings != null) {
				// The "pde" entry must exist and hold at least five values, which fill
				// PDEInformation in order.
				String[] pdeArray = this.pdeConfigMap.get("pde");
				PDEInformation pdeInformation = new PDEInformation(pdeArray[0], pdeArray[1], pdeArray[2], pdeArray[3], pdeArray[4]);
				gpsSettings.pdeInformation = pdeInformation;
			}
		}
		// Defaults apply when no map loaded or the key had no entry. Here "initialnav" joins the
		// tracking group, unlike in the key choice above.
		if (null == gpsSettings) {
			// no gps config data in the admin fileset, generate default setting
			gpsSettings = new GPSSettings();
			if ("localsearch".equals(type)){
				gpsSettings.gpsProviderNames = new ArrayList<String>();
				gpsSettings.gpsProviderNames.add("gps");// by default, the device might have multiple GPSs. 
				gpsSettings.gpsProviderNames.add("network");// by default, the device might have multiple GPSs. 
				// localsearch uses both "gps" and "network" providers with accuracy 1000. The
				// tracking group uses "gps" alone with 64, and other types get no providers and
				// 5000.
				gpsSettings.accuracy = 1000;
				gpsSettings.cycleTime = 1000;
				gpsSettings.minFixTime = 1000;
				gpsSettings.timeoutDuration = 60000;
			} else if("followmemap".equals(type) || "initialnav".equals(type) || "tracknav".equals(type)) {
				gpsSettings.gpsProviderNames = new ArrayList<String>();
				gpsSettings.gpsProviderNames.add("gps");// by default, the device might have multiple GPSs. 
				gpsSettings.accuracy = 64;
				gpsSettings.cycleTime = 1000;
				gpsSettings.minFixTime = 1000;
				gpsSettings.timeoutDuration = 60000;
			} else {
				gpsSettings.gpsProviderNames = new ArrayList<String>();
				gpsSettings.accuracy = 5000;
				gpsSettings.cycleTime = 1000;
				gpsSettings.minFixTime = 1000;
				gpsSettings.timeoutDuration = 60000;
			}
		}
		return gpsSettings;
	}
	/**
	 * Get all GPS configurations
	 * @return Collection of GPSSettings Objects
	 */
	public Collection<GPSSettings> getGpsConfigurations(){
		// Returns a view of the map's values, or null when the GPS config could not be read.
		if(null==this.gpsConfigMap){
			readGpsConfigMap();
		}
		return this.gpsConfigMap == null? null: this.gpsConfigMap.values();
	}
	/**
	 * Read the sync timer from the device config, falling back to the default admin config
	 */
	private synchronized void readSyncConfig(){
		// The device element is tried first; getSyncTimer returning -1 means no value, which
		// triggers the admin fallback.
		try {
			Fileset syncConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
			.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
					.getFilesetName(Constant.FileSetNameKey.FILESET_CONFIG_KEY)));
			syncConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = syncConfig.getConfigData("device");
			SyncConfigReader reader = new SyncConfigReader(config);
			this.syncTimer = reader.getSyncTimer();
			Nimlog.i(this, "reading "+this.syncTimer+"from device config");
			syncConfig.clearCache();
			if (this.syncTimer==-1) {
				Fileset adminConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
				.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
						.getFilesetName(Constant.FileSetNameKey.FILESET_ADMIN_KEY)));
				config = adminConfig.getConfigData("admin");
				reader = new SyncConfigReader(config);
				// For example, no device value and 30000 in admin gives 30000. If both report -1,
				// the field stays -1 and getSyncTimer reports 60000.
				this.syncTimer = reader.getSyncTimer();
				adminConfig.clearCache();
				Nimlog.i(this, "reading "+this.syncTimer+"from default admin config");
			}
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
	}
	/**
	 * Get sync timer
	 * @return sync timer
	 */
	public int getSyncTimer() {
		if (this.syncTimer==-1) {
			readSyncConfig();
		}
		// 60000 is reported but not stored, so a missing value causes a re-read on every call.
		return this.syncTimer == -1?60000:this.syncTimer;
	}
	
	/**
	 * Get GPS fix
	 * @return float GPS fix
	 */
	public float[] getOutOfBoxGPSFix(){
		// Returns {latitude, longitude} from the admin main view config, or null if that config
		// could not be loaded.
		if(mMainViewReader == null){
			initMainViewConfig();
		}
		if(mMainViewReader != null){
			return new float[] {mMainViewReader.getLatitude(), mMainViewReader.getLongitute()};
		}else {
			return null;
		}
	}
	/**
	 * Get product tips
	 * @return List containing product tips
	 */
	public List<String> getProductTips() {
		// Shares the main view reader with getOutOfBoxGPSFix. Whichever is called first loads it
		// for both.
		if(mMainViewReader == null){
			initMainViewConfig();
		}
		if(mMainViewReader != null){
			return mMainViewReader.getProductTips();
		} else {
			return null;
		}
	}
	
	/**
	 * Initialize main view config
	 */
	private synchronized void initMainViewConfig(){
		try {
			Fileset mainViewConfig = UiEngine.getInstance().getFilesetController().getFilesetHandler()
			.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
					.getFilesetName(Constant.FileSetNameKey.FILESET_ADMIN_KEY)));
			mainViewConfig.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = mainViewConfig.getConfigData("admin");
			mMainViewReader = new MainViewReader(config);
			mainViewConfig.clearCache();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
	}

	/**
	 * Null when the admin language mapping could not be read. A failed load is retried on the next
	 * call.
	 */
	public HashMap<String, String> getLanguageMapping() {
		if(lmcReader == null){
			initLanguageMapping();
		}
		if(lmcReader != null){
			return lmcReader.getMapping();
		} else {
			return null;
		}
	}
	
	private synchronized void initLanguageMapping() {
		try {
			Fileset fileset = UiEngine.getInstance().getFilesetController().getFilesetHandler()
			.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
					.getFilesetName(Constant.FileSetNameKey.FILESET_ADMIN_KEY)));
			fileset.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
			
			ConfigElement config = fileset.getConfigData("admin");
			lmcReader = new LanguageMappingConfigReader(config);
			fileset.clearCache();
		} catch (FilesetException e) {
			Nimlog.e(this, e.getMessage());
		} catch (NimAppException e) {
			Nimlog.e(this, e.getMessage());
		}
	}
	
	/**
	 * Resets country, local, map scale and zoom, categories, weather, main view, language mapping
	 * and custom category caches so they reload. mapConfigInfo, nav, voice, GPS, sync, feature,
	 * bundle, language list and countries-fileset tables are kept.
	 */
	public void clearLocalRelatedData() {
		countryMap = null;
		countryCodeList = null;
		defaultCountryCode = null;
		localConfigMap = null;
		mapScaleList = null;
		zoom2LevelMap = null;
		mCategories = null;
		weatherItemList = null;
		mMainViewReader = null; 
		lmcReader = null;
		customCategoriesList = null;
	}
	
	/**
	 * Loaded by parseFilesets together with the address, metric and phone format tables.
	 */
	public Hashtable<String, String> getCountryPhoneNumbers() {
		if(countryCodeTable == null){
			parseFilesets();
		}
	    return countryCodeTable;
    }
	
	/**
	 * Synchronized, and it calls the synchronized initMapConfig. Java monitors are reentrant, so
	 * holding the lock twice does not block.
	 */
	public synchronized MapConfigReader.MapConfigInfo getMapConfigInfo() {
        if (mapConfigInfo == null) {
        	Log.v("getMapConfigInfo", "getMapConfigInfo time="+System.currentTimeMillis());
        	initMapConfig();
        }

        return mapConfigInfo;
    }

    /**
     * Package-private and lazily loaded. Returns null while initFeatureConfig cannot read both
     * filesets.
     */
    Hashtable<String, AppFeature> getFeatureList() {
        if (mFeatureList == null) {
        	initFeatureConfig();
        }

        return mFeatureList;
    }
    
	/**
	 * Uses the handler the caller passes in, not UiEngine's, and lets NBException propagate
	 * instead of logging. The cache is cleared once the "directions" element has been taken.
	 */
	IConfigData getDirectionsConfig(FilesetHandler fileSetHandler) throws NBException {
		Fileset directionsFileset = fileSetHandler
				.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
						.getFilesetName(Constant.FileSetNameKey.FILESET_DIRECTIONS_KEY)));
		IConfigData result = directionsFileset.getConfigData("directions");
		directionsFileset.clearCache();
		return result;
	}
	
	/**
	 * Same pattern as getDirectionsConfig, reading the "images" element of the route images
	 * fileset.
	 */
	IConfigData getImagesConfig(FilesetHandler fileSetHandler) throws NBException {
		Fileset imagesFileset = fileSetHandler
				.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
						.getFilesetName(Constant.FileSetNameKey.FILESET_ROUTE_IMAGES_KEY)));
		IConfigData result = imagesFileset.getConfigData("images");
		imagesFileset.clearCache();
		return result;
	}
	
	/**
	 * The fileset name comes from the config engine's current voice fileset rather than a fixed
	 * key, so the result follows the selected voice.
	 */
	IConfigData getVoicesConfig(FilesetHandler fileSetHandler) throws NBException {
		Fileset voicesFileset = fileSetHandler
				.getFileset(new FilesetProperty(UiEngine.getInstance().getConfigEngine()
						.getCurrentlyVoiceFileSet()));
		IConfigData result = voicesFileset.getConfigData("config.tps");
		voicesFileset.clearCache();
		return result;
	}
    
    /**
     * Null either when the bundle config failed to load or when baName has no entry.
     */
    public String getBundleTitlebyName(String baName) {
    	if(mBundleList == null){
    		initBundleConfig();
    	}
    	
        return mBundleList == null ? null : mBundleList.get(baName);
    }
	
}
