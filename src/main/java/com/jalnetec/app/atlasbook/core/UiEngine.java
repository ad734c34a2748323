/*
 * Keeps one process-wide engine that builds its engines and controllers on first request and
 * shares with them the held Context, the NBIContext and the NBContext, both made from the client
 * config at construction. getInstance(Context) must run once before the no-argument getInstance,
 * which throws until then. UI commands pass through handleUiCmd to the command router, and feature
 * commands pass through submitCommand to the FeatureEngine. Some controllers are held through
 * SoftReference and rebuilt after the collector clears them, so callers may get a fresh instance
 * on a later call; the rest are kept strongly once built.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.jalnetec.app.atlasbook.config.ClientConfig;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.feature.FeatureCommand;
import com.jalnetec.nb.NBContext;
import com.alvatec.common.NBIContext;
import com.alvatec.common.internal.android.plugin.PluginFactory;

import java.lang.ref.SoftReference;

public class UiEngine {
	/** Statuses passed to UiCallBack.onStatusChanged; equal to UiCallBack.STATUS_*. */
	public static final int RESULT_REQUEST_START = 4;
	/**
	 * No RESULT_ constant matches STATUS_CANCELED (0), and the values are not declared in numeric
	 * order, so match them by name and not by position.
	 */
	public static final int RESULT_REQUEST_COMPLETE = 1;
	public static final int RESULT_REQUEST_PROGRESS = 2;
	public static final int RESULT_REQUEST_EXCEPTION = 3;
	public static final int RESULT_REQUEST_RESPONSE = 6;
	public static final int RESULT_REQUEST_TIMEOUT = 5;

	/**
	 * Set by the constructor itself and returned by both getInstance methods; nothing in this
	 * class sets it back to null.
	 */
	private static UiEngine Instance;
	private NBContext nbContext;
	/**
	 * Only notifyWirelessDisabled sets this, and nothing here clears it, so once set every later
	 * notifyExit call turns Wi-Fi back on.
	 */
	boolean wifiDisabled = false;
	private NBIContext nbiContext;
	/**
	 * Replaced by setAppContenxt; components built from this value instead of from the engine got
	 * whatever context was current when they were first requested.
	 */
	private Context context;
	private CMDRouter mCmdRouter;
	private CacheManager mCacheManager;
	private DeviceMonitorEngine mDeviceMonitorEngine;
	private ContentEngine mContentEngine;
	private ResourceEngine mResourceEngine;
	private FeatureEngine mFeatureEngine;
	private GPSEngine mGPSEngine;
	private ConfigEngine mConfigEngine;
	private DBEngine mDBEngine;
	private SoftReference<SearchController> mSearchController;
	private MovieSearchController mMovieSearchController;
	private SoftReference<WeatherSearchController> mWeatherSearchController;
	private TheaterSearchController mTheaterSearchController;
	private FuelSearchController mFuelSearchController;
	private BusinessSearchController mBusinessSearchController;
	private EventSearchController mEventSearchController;
	private GeoCodeController mGeoCodeController;
	private ServerMessageController mServerMessageController;
	private MainviewController mMainviewController;
	private SoftReference<StartupController> mStartupController;
	private SoftReference<ReverseGeocodeController> mRevGeoController;
	private SoftReference<PlaceMessageController> mMessageController;
	private SoftReference<SmsController> mSmsController;
	private SoftReference<SyncMsgController> mSyncMsgController;
	private SoftReference<SyncFavAndRecController> mSyncFavAndRecController;
	private MapController mMapController;
	private NavigationController mNavigationController;
	private SoftReference<FilesetController> mFilesetController;
	private AppInvokeController mAppInvokeController;
	private AirportSearchController mAirportSearchController;
	private ASRController mASRController;
	private TrafficSearchController mTrafficSearchController;
	private AnalyticsController mAnalyticsController;
	private DataStoreController mDataStoreController;
	private FacebookController mFacebookController;
	private PrivacyController mPrivacyController;
	private SubscriptionController mSubscriptionController;
	private GBBPurchaseController mGBBPurchaseController;
	
	private ClientStoredInfo mClientStoredinfo;
	
	private UiEngine(Context context) {
		this.context = context;
		// Assigned before the router, config and contexts are built, so any code reached from this
		// constructor that calls getInstance() receives this object and not the not-started
		// exception.
		UiEngine.Instance = this;
		mCmdRouter = new CMDRouter(this);
		// The config from the plugin factory must be a ClientConfig, or the cast throws
		// ClassCastException; its authentication token feeds the NBIContext and the whole config
		// feeds the NBContext.
		ClientConfig config = (ClientConfig) PluginFactory.getInstance().getConfig(context, null);
		// The locale passed here is fixed and does not follow the device setting.
		nbiContext = new NBIContext(context, config.getNetworkConfig().getAuthenticationToken(), "en-us");		
		nbContext = NBContext.getNBContext(null, config);
		// This call builds the ConfigEngine, so it always exists once construction finishes and
		// holds the context given to the constructor.
		getConfigEngine().setClientConfig(config);	
		
	}
	/**
	 * Get the NBContext instance depends on cached config 
	 * 
	 * @return NBContext
	 */	
	public NBContext getNBContext(){
		return nbContext;
	}

	public Context getAppContenxt() {
		return this.context;
	}
	/**
	 * set this instance of UIengine's context, this is used to handle Launch
	 * initially this context is set to application context, in case there is no
	 * Activity can be found while hen UIEngine is initialed, this happens when
	 * Application Startup were called first time
	 * 
	 * @param ctx
	 */
	public void setAppContenxt(Context ctx) {
		this.context = ctx;
		// Only a purchase controller that already exists is told about the new context.
		if(mGBBPurchaseController != null)
			mGBBPurchaseController.updateContext(context);
	}

	/**
	 * Like the other strongly held getters, builds on first call and then returns the same object
	 * each time; the null check is not synchronized.
	 */
	public CacheManager getCacheManager() {
		if (null == mCacheManager) {
			mCacheManager = new CacheManager();
		}
		return mCacheManager;
	}

	public DeviceMonitorEngine getDeviceMonitorEngine() {
		if (null == mDeviceMonitorEngine) {
			// Receives the context current at first call; a later setAppContenxt does not reach it
			// through this class.
			mDeviceMonitorEngine = new DeviceMonitorEngine(context);
		}
		return mDeviceMonitorEngine;
	}

	public ContentEngine getContentEngine() {
		if (null == mContentEngine) {
			mContentEngine = new ContentEngine(context);
		}
		return mContentEngine;
	}

	public DBEngine getDBEngine() {
		if (null == mDBEngine) {
			mDBEngine = new DBEngine(context);
		}
		return mDBEngine;
	}

	public ResourceEngine getResourceEngine() {
		if (null == mResourceEngine) {
			mResourceEngine = new ResourceEngine(context);
		}
		return mResourceEngine;
	}
	

	
	public FeatureEngine getFeatureEngine() {
		if (null == mFeatureEngine) {
			// Built from the engine, so it can reach the shared contexts and the other controllers
			// through it.
			mFeatureEngine = new FeatureEngine(this);
		}
		return mFeatureEngine;
	}

	public GPSEngine getGPSEngine() {
		if (null == mGPSEngine) {
			// Shares the NBIContext made in the constructor rather than creating one of its own.
			mGPSEngine = new GPSEngine(context, nbiContext);
		}
		return mGPSEngine;
	}

	public ConfigEngine getConfigEngine() {
		if (null == mConfigEngine) {
			mConfigEngine = new ConfigEngine(context);
		}
		return mConfigEngine;
	}

	SearchController getSearchController() {
		// Rebuilds when no reference exists yet or when the collector has cleared the softly held
		// controller; any state kept in the cleared instance is gone.
		if (null == mSearchController || mSearchController.get() == null) {
			mSearchController = new SoftReference<SearchController>(new SearchController(this));
		}
		// The result is read back from the soft reference, since the new controller is held only
		// through it.
		return mSearchController.get();
	}
	
	MovieSearchController getMovieSearchController() {
		if (null == mMovieSearchController) {
			mMovieSearchController = new MovieSearchController(this);
		}
		return mMovieSearchController;
	}
	
	WeatherSearchController getWeatherSearchController() {
		if (null == mWeatherSearchController || mWeatherSearchController.get() == null) {
			mWeatherSearchController = new SoftReference<WeatherSearchController>(new WeatherSearchController(this));
		}
		return mWeatherSearchController.get();
	}	
	

	TheaterSearchController getTheaterSearchController() {
		if (null == mTheaterSearchController) {
			mTheaterSearchController = new TheaterSearchController(this);
		}
		return mTheaterSearchController;
	}	
	
	FuelSearchController getFuelSearchController() {
		if (null == mFuelSearchController) {
			mFuelSearchController = new FuelSearchController(this);
		}
		return mFuelSearchController;
	}
	BusinessSearchController getBusinessSearchController() {
		if (null == mBusinessSearchController) {
			mBusinessSearchController = new BusinessSearchController(this);
		}
		return mBusinessSearchController;
	}
	EventSearchController getEventSearchController() {
		if (null == mEventSearchController) {
			mEventSearchController = new EventSearchController(this);
		}
		return mEventSearchController;
	}
	GeoCodeController getGeoCodeController() {
		if (null == mGeoCodeController) {
			mGeoCodeController = new GeoCodeController(this);
		}
		return mGeoCodeController;
	}	
	
	
	ServerMessageController getServerMessageController() {
		if (null == mServerMessageController) {
			mServerMessageController = new ServerMessageController(this);
		}
		return mServerMessageController;
	}
	
	MainviewController getMainviewController() {
		if (null == mMainviewController) {
			mMainviewController = new MainviewController(this);
		}
		return mMainviewController;
	}
	
	FacebookController getFacebookController() {
		if (null == mFacebookController) {
			mFacebookController = new FacebookController(this);
		}
		return mFacebookController;
	}
	
	PrivacyController getPrivacyController() {
		if (null == mPrivacyController) {
			mPrivacyController = new PrivacyController(this);
		}
		return mPrivacyController;
	}
	
	SubscriptionController getSubscriptionController() {
		if (null == mSubscriptionController) {
			mSubscriptionController = new SubscriptionController(this);
		}
		return mSubscriptionController;
	}
	
	StartupController getStartupController() {
		if (null == mStartupController || mStartupController.get() == null) {
			mStartupController = new SoftReference<StartupController>(
					new StartupController(this));
		}
		return mStartupController.get();
	}
	
	public MapController getMapController() {
		if (null == mMapController) {
			mMapController = new MapController(this);
		}
		return mMapController;
	}
	
	ReverseGeocodeController getRevGeoController() {
		if (null == mRevGeoController || mRevGeoController.get() == null) {
			mRevGeoController = new SoftReference<ReverseGeocodeController>(
					new ReverseGeocodeController(this));
		}
		return mRevGeoController.get();
	}	
	
	PlaceMessageController getMessageController() {
		if (null == mMessageController || mMessageController.get() == null) {
			mMessageController = new SoftReference<PlaceMessageController>(
					new PlaceMessageController(this));
		}
		return mMessageController.get();
	}	
	
	SmsController getSmsController() {
		if (null == mSmsController || mSmsController.get() == null) {
			mSmsController = new SoftReference<SmsController>(
					new SmsController(this));
		}
		return mSmsController.get();
	}

	
	
	SyncMsgController getSyncMsgController() {
		if (null == mSyncMsgController || mSyncMsgController.get() == null) {
			mSyncMsgController = new SoftReference<SyncMsgController>(
					new SyncMsgController(this));
		}
		return mSyncMsgController.get();
	}	
	SyncFavAndRecController getSyncFavAndRecController() {
		if (null == mSyncFavAndRecController || mSyncFavAndRecController.get() == null) {
			mSyncFavAndRecController = new SoftReference<SyncFavAndRecController>(
					new SyncFavAndRecController(this));
		}
		return mSyncFavAndRecController.get();
	}	
	
	
	public NavigationController getNavigationController() {
		if (null == mNavigationController) {
			// Gets the engine and also the context current at first call.
			mNavigationController = new NavigationController(this,context);
		}
		return mNavigationController;
	}

	public FilesetController getFilesetController() {
		if (null == mFilesetController || mFilesetController.get() == null) {
			// Built from the context alone, not from the engine.
			mFilesetController = new SoftReference<FilesetController>(
					new FilesetController(context));
		}
		return mFilesetController.get();
	}
	
	public void resetFilesetController() {
		// Dropping the reference makes the next getFilesetController build a new controller from
		// the context current at that time.
		mFilesetController = null;
	}

	public AppInvokeController getAppInvocationController() {
		if (null == mAppInvokeController) {
			// Like the fileset controller, built from the context and not from the engine.
			mAppInvokeController = new AppInvokeController(context);
		}
		return mAppInvokeController;
	}

	AirportSearchController getAirportSearchController() {
		if (null == mAirportSearchController) {
			mAirportSearchController = new AirportSearchController(this);
		}
		return mAirportSearchController;
	}	
	public  ASRController getASRController() {
		if (null == mASRController) {
			mASRController = new ASRController(this);
		}
		return mASRController;
	}
	
	TrafficSearchController getTrafficSearchController() {
		if (null == mTrafficSearchController) {
			mTrafficSearchController = new TrafficSearchController(this);
		}
		return mTrafficSearchController;
	}	
	

	AnalyticsController getAnalyticsController(){
		
		if(null == mAnalyticsController)	{
				mAnalyticsController = new AnalyticsController(this);
		}
		
		return mAnalyticsController;
	}
	
	DataStoreController getDataStoreController(){
		
		if(null == mDataStoreController)	{
			mDataStoreController = new DataStoreController(this);
		}
		
		return mDataStoreController;
	}

	public GBBPurchaseController getGBBPurchaseController(){
		if(null == mGBBPurchaseController){
			mGBBPurchaseController = new GBBPurchaseController(this);
		}
		return mGBBPurchaseController;
	}
	
	public void notifyWirelessDisabled(){
		wifiDisabled = true;
	}
	/**
	 * call this method to recover the wifi status to enabled 
	 */
	public void notifyExit(){
		if(wifiDisabled){
			// Goes through the static instance, which is this same object once it exists.
			WifiManager mgr = (WifiManager) UiEngine.getInstance().getAppContenxt().getSystemService((Context.WIFI_SERVICE));
			mgr.setWifiEnabled(true);
		}
	}
	
	/**
	 * Create a instance of uiengine . if the instance already create , but it's
	 * context is NOT an showable activity(like a service ), this context of the
	 * uiengine will be replaced by the ctx parameter, if this ctx is an
	 * activity
	 * 
	 * @param ctx
	 */
	public static synchronized UiEngine getInstance(Context ctx) {
		// Example: the first call with a Service context creates the engine around it; a later
		// call with Activity A swaps in A; once A is finishing, a call with Activity B swaps in B.
		// A call passing a non-Activity or null never swaps.
		if (UiEngine.Instance == null) {
			if (ctx == null) {
				// Null is refused only when no instance exists yet; afterwards a null context is
				// simply ignored.
				throw new IllegalStateException("Context can't be NULL!");
			}else
				UiEngine.Instance = new UiEngine(ctx);
		} else {
			// Swaps in the context to upgrade a non-Activity to an Activity, or to replace a held
			// Activity that is finishing with a new Activity.
			if ((!(UiEngine.Instance.getAppContenxt() instanceof Activity)
					|| ((Activity) UiEngine.Instance.getAppContenxt()).isFinishing())
					&& ctx instanceof Activity) {
				UiEngine.Instance.setAppContenxt(ctx);
			}
		}
		return UiEngine.Instance;
	}
	
	public static synchronized UiEngine getInstance() {
		if (UiEngine.Instance == null) {
			// Never creates the engine; getInstance(Context) must have run first.
			throw new IllegalStateException("UiEngine not start right yet");
		}
		return UiEngine.Instance;
	}	

	public void handleUiCmd(int command, Object[] params, UiCallBack ui) {
		// Command codes and the layout of params are read by the router built in the constructor;
		// results come back through ui.
		mCmdRouter.routeCMD(command, params, ui);
	}
	
	public void submitCommand(FeatureCommand comm, boolean needCheckRegion, String[] countryCodes ) {
		// Same lazy build as getFeatureEngine, so both paths share one FeatureEngine.
		if(mFeatureEngine == null){
			mFeatureEngine = new FeatureEngine(this);
		}
		mFeatureEngine.processCommand(comm,needCheckRegion, countryCodes);
		
	}
	
	public ClientStoredInfo getClientStoredInfo(){
		// Built without the context, so it does not depend on which context is held.
		if(mClientStoredinfo == null)
			mClientStoredinfo = new ClientStoredInfo();
		
		return mClientStoredinfo;
	}
	
	
	// ***************************Interface defines*********************************
	public interface UiCallBack {

		/**
		 * WeatherSearchController sends STATUS_CANCELED when the GPS lookup reports error code 1.
		 */
		int STATUS_CANCELED = 0;
		int STATUS_COMPLETE = 1;
		int STATUS_IN_PROGRESS = 2;
		int STATUS_ERROR = 3;
		int STATUS_START = 4;
		int STATUS_TIME_OUT = 5;
		int STATUS_GET_RESULT = 6;

		/**
		 * What result holds depends on the command and status; in the quick weather search, START
		 * carries a single byte 0 and ERROR carries {0, NimExceptionReply}.
		 */
		public void onStatusChanged(int command, int status, Object[] result);
	}
	
	public interface PrivacySettingCheckCallBack {

		int STATUS_PRIVACY_CHECK_COMPLETE = 1;
		int STATUS_PRIVACY_CHECK_BACK_BUTTON = 2;
		int STATUS_PRIVACY_CHECK_EXIT_APP = 3;

		public void onStatusChanged(int status);
	}
}
