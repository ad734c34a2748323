/*
 * Runs the app's startup as a numbered state machine. Each STATUS_ value is one step, and update
 * runs the step for currentStatus whenever the private SimpleObservable broadcasts. A step either
 * finishes at once and calls doNextActionIfNecessary, which adds one to currentStatus and
 * broadcasts again, or it starts asynchronous work whose callback, a later onResume or a button
 * press advances it. doStart must come first: it stores the screen, resets the flags and moves
 * from STATUS_NULL to the first step. Three checks started around STATUS_CHECKALL run side by side
 * and meet through shared boolean flags, and STATUS_COMPLETE saves preferences, starts background
 * work and drops the observable.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.jalnetec.ab.auth.AuthInformation;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.ab.servermessage.ServerMessageInformation;
import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.LicensePanelActivity;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.core.interfaces.PrivacySettingCheckListener;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageRequest;
import com.jalnetec.app.atlasbook.core.sdk.ServerMsgStatusReply;
import com.jalnetec.app.atlasbook.feature.BundlePriceListActivity;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.atlasbook.fileset.FilesetDownloader;
import com.jalnetec.app.atlasbook.preference.PrivacySettingActivity;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.app.util.log.QALogUtility;
import com.jalnetec.nb.IdenInformation;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBGlobalListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the screen's handler and as the only observer of its own observable, so every
 * broadcast re-enters update on the thread that broadcast it.
 */
public class StartupController implements StartupScreen.IStartUpHandler, Observer{
	
	private final static boolean NEED_PRIVACY_QUERY = true;
	
	/**
	 * Steps run in numeric order, not declaration order, because doNextActionIfNecessary only adds
	 * one. After STATUS_NULL (-1) come GETMDN (0), CHECKMDN (1), GETGUID (2) and so on up to
	 * STATUS_COMPLETE (17). Inserting a step means renumbering every step after it.
	 */
	private final static int STATUS_NULL = -1;
    private final static int STATUS_GETMDN = 0;
    private final static int STATUS_GETGUID = 2;
    private final static int STATUS_COMPLETE = 17;
    private final static int STATUS_CHECKMDN = 1;
    private final static int STATUS_CHECKWIFISETTING = 3;
    private final static int STATUS_NETWORK_CHECK = 4;
    private final static int STATUS_CHECKSUPPORTLANGUAGE = 5;
    private final static int STATUS_READDEFAULTLANGUAGE = 6;
    private final static int STATUS_CHECKV6AUTH = 7;
    private final static int STATUS_CHECKALL = 8;
    private final static int STATUS_SERVERMESSAGE = 9;
    private final static int STATUS_CHECKV5AUTH = 10;
    private final static int STATUS_CHEGPSSETTING = 11;
    private final static int STATUS_PRIVACYSETTING = 12;
    private final static int STATUS_DOWNLOADDATAFILESET= 13;//data ctry
    private final static int STATUS_DOWNLOADIMAGESFILESET = 14;//res
    private final static int STATUS_DOWNLOADVOICESFILESET = 15;//voice
    private final static int STATUS_DOWNLOADCUSTOMPOI = 16; //custom poi
    
    /**
     * Type selectors for getDownloadFileset. DATA to CPOI also index FILESET_TYPE_NAME, so
     * FILESET_TYPE_NAME[VOICE] is its fourth entry, IDS_DOWNLOADING_VOICES. ALLDATA (5) has no
     * label entry and would be out of range there.
     */
    private final static int SUPPORTLANG = 0;
    private static final int DATA = 1;
	private static final int IMAGE = 2;
	private static final int VOICE = 3;
	private static final int CPOI = 4;
	private static final int ALLDATA = 5;
    
    // Localizable
    public final static int[] FILESET_TYPE_NAME = new int[]{
    	R.string.IDS_DOWNLOADING_DATA,
    	R.string.IDS_DOWNLOADING_RESOURCES,
    	R.string.IDS_DOWNLOADING_IMAGES,
    	R.string.IDS_DOWNLOADING_VOICES,
    	R.string.IDS_CUSTOM_CATEGORY};
    
    //must make sure finish download language fileset then go to next step
	private boolean isInstalling = true;//means setup application,it is true in startup with downloading langfileset
	
	//when check Filesets downloading and get serverMessgae is finish ,it will go to next step
	private boolean isFilesetCheckFinish = false;
	/**
	 * Set when the server message status check reports status 1. The fileset check and the GBB
	 * check also test it, so only the last of the three to finish advances past STATUS_CHECKALL.
	 */
	private boolean isServerMsgCheckFinish = false;
	/**
	 * Set when the status reply says a message is pending, and read at STATUS_SERVERMESSAGE to
	 * choose between fetching the messages and skipping the step. doStart clears it.
	 */
	private boolean isServerMsgUpgrade = false;
	
	//add gbb check callback
	private boolean hasGBBCheckFinish = true;
	
    /**
     * Index of the step update will run. It is STATUS_NULL before doStart and after onCancel, and
     * doNextActionIfNecessary never raises it past STATUS_COMPLETE.
     */
    private int currentStatus;
    
	private UiEngine engine;
    /**
     * Number stored before checkMDN overwrote it, kept so compareMDN can tell whether the device
     * number changed since the last run.
     */
    private String lastMDN;
    /**
     * Position in infoArray of the server message being shown; onDialogDismiss moves it on and
     * onConfirmMessage confirms the message at it.
     */
    private int index;
    /**
     * Sorted server messages shown one at a time; their batch timestamp is saved once all are
     * handled.
     */
    private ServerMessageInformation infoArray;
    private WifiManager wifiMan;
    private ConnectivityManager conMan;
    Timer netDisableTimer;
    long mobileNetExpireTime;
    /**
     * Milliseconds the mobile network poll waits after wifi is turned off before giving up.
     */
    long mobileNetExpireTimeout = 30000;
    /**
     * Filesets the STATUS_CHECKALL check reported as updateable, or null when there are none. Each
     * download step keeps only those of its own names found in this list.
     */
    private List<FilesetProperty> filesetToDownload;
    /**
     * Voice fileset name, recorded when the VOICE or ALLDATA list is built and saved as the voice
     * preference at STATUS_COMPLETE.
     */
    private String voiceFile;
    /**
     * Holds the GUID listener until beforeComplete removes it from the NB context.
     */
    private NBGlobalListener nbListener;//record for deregister
    
    
    /**
     * Screen of the current run, set by doStart and by each downloadFileset call; callbacks show
     * their dialogs on it.
     */
    private StartupScreen activity;
    /**
     * Created lazily by getObserver and set to null at completion, on cancel and in destoryMemory;
     * update returns at once while it is null.
     */
    private SimpleObservable observabler;
    
    /**
     * True while the user is away in the location settings screen, so the next onResume advances;
     * every advance clears it.
     */
    private boolean inPendingState;
    
    public StartupController(UiEngine engine) {
    	this.engine = engine;
    }
    
    /**
     * Observable that also carries the command, data array and callback given to doStart, so each
     * step can read the screen from getData()[0].
     */
    private class SimpleObservable extends Observable {
    	
    	private Object[] data;
    	private UiEngine.UiCallBack callback;
    	private int cmd;
    	    	
		public Object[] getData() {
			return data;
		}

		public int getCmd() {
			return cmd;
		}

		public UiEngine.UiCallBack getUiCallback() {
			return callback;
		}

		public SimpleObservable() {
    		super();
    	}
    	
    	/**
    	 * Without setChanged, notifyObservers does nothing. Notification is synchronous, so update
    	 * runs, and may advance further, before this returns.
    	 */
    	public void broadcastToAll() {
    		setChanged();
    		notifyObservers();
    		clearChanged();
    	}
    	
    	public void setParam(int cmd, Object[] data, UiEngine.UiCallBack callback) {
    		this.cmd = cmd;
    		this.data = data;
    		this.callback = callback;
    	}
    }

	@Override
	public void update(Observable data, Object arg) {
		
		Nimlog.i(this, "currently status = " + currentStatus);
		if (observabler == null) {
			return;
		}
		
		StartupScreen activity = null;
		// Steps that finish at once call doNextActionIfNecessary, which broadcasts and re-enters
		// this method. A run of immediate steps therefore nests on one call stack until a step
		// waits on a callback or the user.
		switch (currentStatus) {
		case STATUS_NULL:
			break;
		case STATUS_CHECKMDN:
			activity = (StartupScreen)observabler.getData()[0];
			this.compareMDN(activity);
			break;
		case STATUS_GETMDN:
			activity = (StartupScreen)observabler.getData()[0];
			this.checkMDN(activity);
			break;
		case STATUS_GETGUID:
			System.out.println("Robin   STATUS_GETGUID   "+System.currentTimeMillis());
			// The GUID is requested only when none is stored. getAndSaveGUID only registers a
			// listener, so the step advances without waiting for the GUID to arrive.
			if (!PreferenceEngine.getInstance(engine.getAppContenxt()).hasGUID()){
    			getAndSaveGUID();
    		}
			doNextActionIfNecessary();
			break;
		// Both of these steps advance straight away without any check.
		case STATUS_CHECKWIFISETTING:
			doNextActionIfNecessary();
			break;
		case STATUS_NETWORK_CHECK:
			doNextActionIfNecessary();
			break;
		case STATUS_CHECKSUPPORTLANGUAGE:
			System.out.println("Robin   STATUS_CHECKSUPPORTLANGUAGE   "+System.currentTimeMillis());
			activity = (StartupScreen)observabler.getData()[0];
			checkAndUpdateLangFileset(activity);
			break;
		case STATUS_READDEFAULTLANGUAGE:
			System.out.println("Robin   STATUS_READDEFAULTLANGUAGE   "+System.currentTimeMillis());
			// Runs only after the language fileset step has advanced, which happens once its check
			// or download ends.
			UiEngine.getInstance().getConfigEngine().ReadDefaultLocale();
			doNextActionIfNecessary();
			break;
		case STATUS_CHECKALL:
			System.out.println("Robin   STATUS_CHECKALL   "+System.currentTimeMillis());
			String currentMDN = UiEngine.getInstance().getConfigEngine().getMdn(true);
			PreferenceEngine pEngine = PreferenceEngine.getInstance(engine.getAppContenxt());
			
			// When the device number is known and differs from the stored one, it is stored and
			// the message timestamp is reset to 0, so the status check below starts from the
			// beginning.
			if (currentMDN != null && currentMDN.length() > 0 && !currentMDN.equalsIgnoreCase(pEngine.getLastMDN())) {
				pEngine.saveLastMDN(currentMDN);
				pEngine.saveLastTimestamp(0);
			}
			
			// Starts the server message check and the fileset check together. Neither advances
			// alone; the last of them and the GBB check does.
			startCheckServerMessageStatus(observabler.getCmd(), observabler.getData(), observabler.getUiCallback());
			// 5 is ALLDATA, so the data, image, voice and custom POI filesets are all checked in
			// one request.
			checkUpdateFileset((StartupScreen)observabler.getData()[0], getDownloadFileset(5));
			break;
		case STATUS_CHECKV6AUTH:
			// The literal comparison always holds, so the GBB check always runs. hasGBBCheckFinish
			// stays false until doNextActionIfNecessaryForGBB is called, which holds back the
			// STATUS_CHECKALL advance.
			if ("6".equals("6")){
				this.hasGBBCheckFinish = false;
				System.out.println("Robin   STATUS_CHECKGBBAUTH   "+System.currentTimeMillis());
				checkGBBAuth((StartupScreen)observabler.getData()[0]);
			}
			// Moves on to STATUS_CHECKALL right after starting the GBB command, without waiting
			// for its result.
			doNextActionIfNecessary();
			break;
		case STATUS_SERVERMESSAGE:
			// Messages are fetched only if the status check reported one pending; otherwise the
			// step is skipped.
			if(isServerMsgUpgrade){
				System.out.println("Robin   STATUS_SERVERMESSAGE   "+System.currentTimeMillis());
				startServerMessageReuqest(observabler.getCmd(), observabler.getData(), observabler.getUiCallback());
			}else{
				doNextActionIfNecessary();
			}
			break;
		case STATUS_CHECKV5AUTH:
			// This comparison never holds, so checkV5Auth is not reached from here and the step
			// advances.
			if ("6".equals("5")){
				checkV5Auth((StartupScreen)observabler.getData()[0]);
			}else{
				doNextActionIfNecessary();
			}
			break;
		case STATUS_CHEGPSSETTING:
			System.out.println("Robin   STATUS_CHEGPSSETTING   "+System.currentTimeMillis());
			activity = (StartupScreen)observabler.getData()[0];
			checkGpsSetting(activity);
			break;
		case STATUS_PRIVACYSETTING:
			activity = (StartupScreen)observabler.getData()[0];
			checkProfile(activity);
			break;
		case STATUS_DOWNLOADDATAFILESET:
			System.out.println("Robin   STATUS_DOWNLOADDATAFILESET   "+System.currentTimeMillis());
			
			// Keeps only the data filesets that the STATUS_CHECKALL check found updateable; with
			// none, the step is skipped without a download.
			FilesetProperty[] temp = filterFilesets(getDownloadFileset(DATA));
			if(temp.length == 0){
				Nimlog.i(this, "NO FILESETS TO DOWNLOAD");
				doNextActionIfNecessary();
				break;
			}
			// Label for the progress dialog. It stays set until a later download step replaces it.
			progressStringID = FILESET_TYPE_NAME[DATA];
			activity = (StartupScreen)observabler.getData()[0];// must update each time in case of rotation
			downloadFileset(activity, temp, false); // get activity from observabler
			break;
		case STATUS_DOWNLOADIMAGESFILESET:
			System.out.println("Robin   STATUS_DOWNLOADIMAGESFILESET   "+System.currentTimeMillis());
			FilesetProperty[] temp1 = filterFilesets(getDownloadFileset(IMAGE));
			if(temp1.length == 0){
				doNextActionIfNecessary();
				break;
			}
			progressStringID = FILESET_TYPE_NAME[IMAGE];
			activity = (StartupScreen)observabler.getData()[0];// must update each time in case of rotation
			downloadFileset(activity, temp1, false); // get activity from observabler
			break;
		case STATUS_DOWNLOADVOICESFILESET:
			System.out.println("Robin   STATUS_DOWNLOADVOICESFILESET   "+System.currentTimeMillis());
			FilesetProperty[] temp2 = filterFilesets(getDownloadFileset(VOICE));
			if(temp2.length == 0){
				doNextActionIfNecessary();
				break;
			}
			progressStringID = FILESET_TYPE_NAME[VOICE];
			activity = (StartupScreen)observabler.getData()[0];// must update each time in case of rotation
			downloadFileset(activity, temp2, false); // get activity from observabler
			break;
		case STATUS_DOWNLOADCUSTOMPOI:
			System.out.println("Robin   STATUS_DOWNLOADCUSTOMPOI   "+System.currentTimeMillis());
			FilesetProperty[] temp3 = filterFilesets(getDownloadFileset(CPOI));
			if(temp3.length == 0){
				doNextActionIfNecessary();
				break;
			}
			progressStringID = FILESET_TYPE_NAME[CPOI];
			activity = (StartupScreen)observabler.getData()[0];// must update each time in case of rotation
			downloadFileset(activity, getDownloadFileset(CPOI), false);
			break;
		case STATUS_COMPLETE:
			System.out.println("Robin   STATUS_COMPLETE   "+System.currentTimeMillis());
			// Saves the locale, voice choice and not-first-boot flag before startupComplete starts
			// threads and releases the observable. Setting observabler to null afterwards makes
			// later broadcasts return at once.
			String language = engine.getConfigEngine().getLocale();
			PreferenceEngine.getInstance(engine.getAppContenxt()).setNotFirstBoot();
			PreferenceEngine.getInstance(engine.getAppContenxt()).saveLanguagePreference(language);
			PreferenceEngine.getInstance(engine.getAppContenxt()).saveVoicePreference(voiceFile);
			this.engine.getFeatureEngine().mergeDefaultAppFeatureList();
			startupComplete();
			observabler = null;
			break;
		default:
			Nimlog.e(this, "Not implementation yet");
			break;
		}
	}
	
	/**
	 * Clears inPendingState, moves to the next step and broadcasts so update runs it. Example: at
	 * 16 it moves to 17 and update runs the completion branch; at 17 a call changes nothing.
	 */
	void doNextActionIfNecessary() {
		inPendingState = false;
		
		if (currentStatus < STATUS_COMPLETE) {
			currentStatus += 1;
			getObserver().broadcastToAll();
		}
	}
	
	/**
	 * Called when the GBB check ends. It advances only if the fileset and server message checks
	 * are already done; otherwise the later of those does it.
	 */
	void doNextActionIfNecessaryForGBB() {
		this.hasGBBCheckFinish = true;
		if (this.isFilesetCheckFinish && this.isServerMsgCheckFinish){
			doNextActionIfNecessary();
		}
	}
	
	/**
	 * Closes the screen if it is still open, then releases the message list and observable and
	 * resets the fileset controller.
	 */
	void finishStartupScreen() {
		if (activity != null && !activity.isFinish()){
			activity.finish();
		}
		
		destoryMemory();
	}
	
	/**
	 * Handles a purchase finished on BundlePriceListActivity. After startup completes it shows
	 * dialog 12 there; before that it closes the purchase screen.
	 */
	void handleCompletePurchase(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		BundlePriceListActivity act = (BundlePriceListActivity)data[0];
		if (currentStatus >= STATUS_COMPLETE){
			act.showDialog(12);
		}else {
			act.finshPurchaseScreen();
		}
	}
	
	/**
	 * Creates the observable on first use, with this controller as its single observer.
	 */
	private SimpleObservable getObserver() {
		if (observabler == null) {
			observabler = new SimpleObservable();
			observabler.addObserver(this);
		}
		return observabler;
	}
	
	/**
	 * Registers a global listener whose onIden stores the GUID from the identity information
	 * whenever it arrives. The listener stays registered until beforeComplete removes it.
	 */
	private void getAndSaveGUID(){
		nbListener = new NBGlobalListener() {
			public void onConnectionClose() {}
			public void onConnectionOpen() {}
			public void onError(Throwable t) {}
			public void onIden(IdenInformation iden) {				
				byte[] temp = iden.getGuid();
				Nimlog.i(this, "get guid length " + temp.length);
				PreferenceEngine.getInstance(StartupController.this.engine.getAppContenxt()).saveGUID(iden.getGuid());
			}
			public void onRequestStart(String req) {}
		};
		engine.getConfigEngine().getNBContext().addNBGlobalListener(nbListener);
	}

	/**
	 * Entry point; data[0] must be the StartupScreen. Resetting to STATUS_NULL and then advancing
	 * makes STATUS_GETMDN (0) the first step, run synchronously inside this call.
	 */
	public void doStart(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		Nimlog.i(this, "doStart");
		// remember to set observabler param again if handle orientation change problem.
		currentStatus = STATUS_NULL;
		// hasGBBCheckFinish is not reset here; STATUS_CHECKV6AUTH sets it false when that step
		// runs.
		isFilesetCheckFinish = isServerMsgCheckFinish = isServerMsgUpgrade = false;
		this.activity = (StartupScreen)data[0];
		this.activity.setIServerMessage(this);
		getObserver().setParam(cmd, data, callback);
		doNextActionIfNecessary();

		//XXX  for the DeviceMontorTask initialize the mTelMgr member in DeviceMonitorEngine
        activity.runOnUiThread(new Runnable() {
            public void run() {
                StartupController.this.engine.getDeviceMonitorEngine().initTelMgr();
            }
        });
    	
	}

	/**
	 * Only reached through the STATUS_CHECKV5AUTH branch. With an empty license key on first boot
	 * it opens LicensePanelActivity with force_input_license and request code 1, and does not
	 * advance. Otherwise it runs command 60002 and either advances or shows a dialog, depending on
	 * the reply.
	 */
	private void checkV5Auth(StartupScreen startupScreen) {
		String mdn = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLicenseKey();
		
		if(mdn.equals("") && PreferenceEngine.getInstance(engine.getAppContenxt()).isFirstBoot()){
			Intent intent = new Intent(startupScreen, LicensePanelActivity.class);
			intent.putExtra("force_input_license", true);
			startupScreen.startActivityForResult(intent, 1);
		}
		else {
			engine.handleUiCmd(60002, null, new UiEngine.UiCallBack() {
				public void onStatusChanged(final int cmd, final int status, final Object[] result) {
					switch(status) {
					// Statuses 3 and 5 both carry a NimExceptionReply in result[1]. The exception
					// is stored on the screen and dialog 1 is shown, leaving the step waiting.
					case 3:
					case 5:
						final NimExceptionReply reply = (NimExceptionReply)result[1];
						startupScreen.setException(reply.getException());
						startupScreen.runOnUiThread(new Runnable() {
							public void run() {
								startupScreen.showWantedDialog(1);
							}					
						});
						break;
					case 6:
						AuthInformation authinfo = (AuthInformation)result[1];
						// Status code 10 with no features shows dialog 13 when a license key
						// exists and advances otherwise. With features, they are stored only when
						// a key exists, and then the step advances.
						if(authinfo.getStatusCode() == 10){
							//must exactly focus on the return fileset is null and fileset.length ==0
							if(null== authinfo.getFeatures() || authinfo.getFeatures().size()<=0){
								//just for basic version and authored flag is true,need to check the getTeialUserValidityFlag or not
								if(!PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLicenseKey().equals("")){
									startupScreen.runOnUiThread(new Runnable() {
										public void run() {
											startupScreen.showWantedDialog(13);
										}					
									});
								}else{
									doNextActionIfNecessary();
								}
							}else{
								if(!PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLicenseKey().equals("")){
									UiEngine.getInstance().getFeatureEngine().updateDownloadFeatures(authinfo.getFeatures());
								}
								doNextActionIfNecessary();
							}
						}else{
							//user is not authored
							doNextActionIfNecessary();
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}
		
	/**
	 * Runs command 70004 with the screen and true. Statuses 3 and 5 show dialogs 14 and 10, and
	 * other statuses are ignored, so this callback itself never advances the step.
	 */
	private void checkGBBAuth(final StartupScreen act) {
		engine.handleUiCmd(70004, new Object[]{act,true},new UiEngine.UiCallBack() {
			
			@Override
			public void onStatusChanged(int cmd, int status, Object[] result) {
				switch(status) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 6:
                	break;
				case 3:
					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							act.showDialog(14);
						}
					});
					break;
				case 5:
					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							act.showDialog(10);
						}
					});
					break;
				default:
					 Nimlog.e(this, "Undefined switch case.");
                     break;
				}
			}
		});
	}
	
	/**
	 * There are three outcomes. GPS off shows the mandatory request; GPS on but a provider from
	 * checkPerformanceGpsSetting off shows the performance request; otherwise the step advances.
	 * The prompts themselves do not advance; onButtonSelected does.
	 */
	private void checkGpsSetting(final StartupScreen startupScreen) {
		
		boolean isAvailable = engine.getGPSEngine().isProviderAvailable(LocationManager.GPS_PROVIDER);
		
		if (!isAvailable) {
    		//if GPS is not EnableProviders
			// here add new message for all version as it is mantory  
    		startupScreen.runOnUiThread(new Runnable() {
    			public void run() {
    				startupScreen.showGpsRequestForMantory();
    			}					
    		});
    	}else if(!checkPerformanceGpsSetting()){
    		//mantory gps setting is available but performance setting is not available
    		startupScreen.runOnUiThread(new Runnable() {
    			public void run() {
    				startupScreen.showGpsRequestForPerformance();
    			}					
    		});
    	}else {
    		doNextActionIfNecessary();
    	}
	}
	
	 /**
	  * Every name in the comma-separated list must be available. The list holds only "gps", so
	  * this repeats the test made just before and returns true whenever that test passed.
	  */
	 private boolean checkPerformanceGpsSetting(){
	        boolean result = true;
	        
	        String providers = "gps";
	        String []strArray = providers.split(",");
	        
	        for(int i=0;i<strArray.length;i++){
	            if(!engine.getGPSEngine().isProviderAvailable(strArray[i].trim())){
	                result = false;
	                break;
	            }
	        }    
	        
	        return result;
	    }

	/**
	 * With wifi on, this asks the user to turn it off and waits for onButtonSelected; with wifi
	 * off, the step advances.
	 */
	private void checkWifiSetting(final StartupScreen startupScreen) {
		wifiMan = (WifiManager) UiEngine.getInstance().getAppContenxt().getSystemService(Context.WIFI_SERVICE);
		
		if (wifiMan.isWifiEnabled()) {
    		//if wifi is enabled
    		startupScreen.runOnUiThread(new Runnable() {
    			public void run() {
    				startupScreen.showWifiDisableRequest();
    			}					
    		});
    	}else {
    		doNextActionIfNecessary();
    	}
	}
	
	/**
	 * A device whose model is not "sdk" and that is not on CDMA gets an error dialog and does not
	 * advance.
	 */
	private void checkNetwork(final StartupScreen startupScreen) {
		if(!Build.MODEL.equalsIgnoreCase("sdk") && !UiEngine.getInstance().getDeviceMonitorEngine().isCDMA()){
			startupScreen.runOnUiThread(new Runnable() {
    			public void run() {
    				startupScreen.showNonCDMANetworkError();
    			}					
    		});
		}else {
    		doNextActionIfNecessary();
    	}
	}


	/**
	 * Status 1 advances, 2 goes back three steps, and 3 closes the screen and exits the whole app
	 * through command 4003 with a single false flag.
	 */
	private void checkProfile(StartupScreen startupScreen) {
		this.checkPrivacySetting(startupScreen, new UiEngine.PrivacySettingCheckCallBack() {
			
			@Override
			public void onStatusChanged(int status) {
				switch(status){
                case 1:
                	proceedBeyondPrivacyCheck();
                    break;
                    
                case 2:
                    inPendingState = false;
                    //move back three steps
                    currentStatus -= 3;
                    // From STATUS_PRIVACYSETTING (12) the step becomes STATUS_SERVERMESSAGE (9).
                    // The broadcast reruns it, and then the V5, GPS and privacy steps follow
                    // again.
                    getObserver().broadcastToAll();
                    break;
                    
                case 3:
                	Boolean[] b = new Boolean[1];
                	b[0] = false;
                	
                	// The screen is taken from the observable while it still exists; otherwise
                	// finishStartupScreen closes the stored one.
                	if(observabler != null){
                		StartupScreen startupScreen = (StartupScreen)observabler.getData()[0];
                		startupScreen.finish();
                	}else {
                		finishStartupScreen();
                	}
                	engine.getMainviewController().doExitWholeApp(4003, b, null);
                    break;
                default:
                    break;
                }				
			}
		});		
	}
	
	public void proceedBeyondPrivacyCheck(){
    	doNextActionIfNecessary();
    }

	public void checkPrivacySetting(StartupScreen startupScreen, final  UiEngine.PrivacySettingCheckCallBack callback) {
		callPrivacyActivity(startupScreen, new PrivacySettingCheckListener() {
            public void requstStatusChanged(int status) {
                callback.onStatusChanged(status);
            }
        });
    }
	
	/**
	 * The listener is posted before the screen is asked to open the privacy screen, so it is in
	 * place when that screen reports a status.
	 */
	public void callPrivacyActivity(StartupScreen startupScreen, PrivacySettingCheckListener listener) {
        PrivacySettingActivity.postRequest(listener);
        startupScreen.prepareToPrivacy();
    }
	
	/**
	 * Sends command 5001 with a type 1014 request holding the saved timestamp and the stored
	 * message IDs. Status 6 only records whether a message is pending. Status 1 marks this check
	 * done and advances if the fileset and GBB checks are done too.
	 */
	private void startCheckServerMessageStatus(int cmd, Object[] data, UiEngine.UiCallBack callback) {		
		final PreferenceEngine pEngine = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt());		
		long timestamp = pEngine.getLastTimestamp();		

		// initial a request to check timestamp of server message
		ServerMessageRequest req = new ServerMessageRequest();
		req.setType(1014);
		req.setTimeStampe(timestamp);
		req.setMsgIdsToCheck(PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getServerMessagesIds());
		
		engine.handleUiCmd(5001, new Object[] { req }, new UiEngine.UiCallBack() {
			public void onStatusChanged(int cmd, int status, Object[] result) {
				switch(status) {
                case 2:
                case 4:
                    break;
                case 3:
                    // show network error
                    activity.setException(((NimExceptionReply) result[1]).getException());
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.showWantedDialog(1);
                        }
                    });
                    break;
                case 0:
                    finishStartupScreen();
                    break;
                case 6:
                    ServerMsgStatusReply serverMsgStatusReply = (ServerMsgStatusReply) result[1];
                    if(serverMsgStatusReply.getStatusInfo().isMessageIsPending()) {
                        isServerMsgUpgrade = true;
                    }
                    break;
                case 1:
                    isServerMsgCheckFinish = true;
                    if(isFilesetCheckFinish && hasGBBCheckFinish){
                        doNextActionIfNecessary();
                    }
                    break;
                case 5:
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.showWantedDialog(10);
                        }
                    });
                    break;
                default:
                    Nimlog.e(this, "Not handled status " + status);
                    break;
				}
			}
		});
	}

    /**
     * Sends command 5003 with the saved timestamp. A non-empty reply saves the IDs and shows the
     * messages one by one; an empty one advances on the UI thread.
     */
    private void startServerMessageReuqest(int cmd, Object[] data, UiEngine.UiCallBack callback) {
    	activity.setIServerMessage(this);
    	final PreferenceEngine pEngine = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt());		
		long timestamp = pEngine.getLastTimestamp();		

		// initial a request to check timestamp of server message
		ServerMessageRequest req = new ServerMessageRequest();
		req.setTimeStampe(timestamp);
		
		engine.handleUiCmd(5003, new Object[] { req }, new UiEngine.UiCallBack() {
			public void onStatusChanged(int cmd, int status, Object[] result) {
				switch(status) {
    	        case 1:
    	        case 2:
    	        case 4:
    	            break;
    	        case 6:
    	        	ServerMessageReply serverMsg = (ServerMessageReply) result[1];             
    	        	if(serverMsg.getResult().size() > 0) {
    	        		saveServerMessageIds(serverMsg.getResult()); // save ids to preference
    	        		// Resets the position here, and popupMessage resets it again on the UI
    	        		// thread before showing anything.
    	        		index = 0;
    					popupMessage(serverMsg.getResult(), activity);
    				}else {
    					activity.runOnUiThread(new Runnable() {
        					public void run() {
        						doNextActionIfNecessary();
        					}
    					});
    				}
    	            break;
    	        case 5:
    	        	activity.runOnUiThread(new Runnable() {
    					public void run() {
    						activity.showWantedDialog(10);
    					}
    				});
    	            break;
    	        case 3:
    	        	activity.setException(((NimExceptionReply) result[1]).getException());
    				activity.runOnUiThread(new Runnable() {
    					public void run() {
    						activity.showWantedDialog(1);
    					}
    				});
    	            break;
    	        case 0:
    	       	 	finishStartupScreen();
    	            break;
    	        default:
    	            Nimlog.e(this, "Not handled status " + status);
    	            break;
    			}
			}
		});
    }
    
    
	/**
	 * save the download server messages to preference
	 */
	private void saveServerMessageIds(ServerMessageInformation serverMsgs) {
		// Stores the ID of every received message, in reply order, so the next status check sends
		// them.
		String[] ids = new String[serverMsgs.size()];
		for (int i = 0; i < serverMsgs.size(); i++){
			ids[i] = serverMsgs.getMessage(i).getID();
		}
		PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveServerMessagesIds(ids);
	}

    /**
     * Shows the message at value; once value is past the end, saves the batch timestamp and
     * advances. Example with two messages: 0 and 1 are shown, and dismissing 1 calls this with 2,
     * which ends the step.
     */
    private void showProperMessage(int value, StartupScreen activity) {
		if (value < infoArray.size()) {
			ServerMessage msg = infoArray.getMessage(value);

			switch (msg.getType()) {
			// Type 1 is skipped when the preference hides it, and types 2, 3 and 6 are shown. Any
			// other type is skipped through onDialogDismiss, which moves to the next message.
			case 1: {
				if (!PreferenceEngine.getInstance(activity).isHideEulaMessage()) {
					activity.showMessageDialog(msg);
				} else {
					onDialogDismiss(activity);
				}
				break;
			}
			case 2: {
				activity.showMessageDialog(msg);
				break;
			}
			case 3: {
				activity.showMessageDialog(msg);
				break;
			}
			case 6: {
				activity.showMessageDialog(msg);
				break;
			}
			default:
				onDialogDismiss(activity);
			}
		} else {
			serverMsgHandleComplete();
			doNextActionIfNecessary();
		}
	}
    
    /**
     * The saved batch timestamp is sent by the next status and message requests; onConfirmMessage
     * resets it to 0 on a decline.
     */
    private void serverMsgHandleComplete(){
    	PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveLastTimestamp(
				infoArray.getTimestamp());
    }

	/**
	 * The list is sorted and stored on the UI thread before the first message is shown, so the
	 * dialogs walk one fixed, sorted list.
	 */
	private void popupMessage(final ServerMessageInformation info, final StartupScreen startActivity) {
		startActivity.runOnUiThread(new Runnable() {
			public void run() {
				index = 0;
				info.sort(true);
				infoArray = info;
				showProperMessage(index, startActivity);
			}
		});

	}
	
	/**
	 * Resource ID of the progress label; 0 means no label and suppresses the progress dialog.
	 */
	private int progressStringID = 0;
	
	/**
	 * Downloads the given filesets and feeds the outcome back into the steps. The end advances
	 * unless isLangFileset is true. Errors and timeouts show dialog 1 and leave the step waiting,
	 * and a cancel closes the screen.
	 */
	private void downloadFileset(StartupScreen ac, FilesetProperty[] properties, boolean isLangFileset) {
		this.activity = ac;
		if (properties.length>0)
			Nimlog.i(this, "download start with " + properties[0].getName());
		FilesetController filesetController = UiEngine.getInstance().getFilesetController();

		filesetController.downloadFilesets(properties,
				new FilesetDownloader.DownloadListener() {
					@Override
					public void FilesetsDownloadEnd() {
						if (!isLangFileset) {
							doNextActionIfNecessary();
						}
					}

					@Override
					public void onFilesetRequestError(NBException ex) {
						activity.setException(ex);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								activity.showWantedDialog(1);
							}
						});
					}

					@Override
					public void onFilesetRequestTimeout() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								activity.showWantedDialog(1);
							}
						});
					}

					@Override
					public void onRequestCancel() {
						finishStartupScreen();
					}

					@Override
					public void onRequestProgress(final int progress,
							final boolean downloading) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// Progress is shown only while downloading, only with a label set,
								// and only when the first fileset is not the one at config name
								// index 0.
								if (downloading
										&& activity != null
										&& !properties[0].getName()
												.equals(UiEngine
														.getInstance()
														.getConfigEngine()
														.getFilesetName(0))
										&& StartupController.this.progressStringID != 0) {
									
										activity.showProperDownloadDialog(activity
											.getResources().getString(StartupController.this.progressStringID));
										activity.showDownloadProgress(progress);
								}
							}
						});
					}
				});
	}

	/**
	 * Checks the filesets at config name indices 0 and 9; any updateable ones are downloaded, and
	 * if there are none the step advances. isInstalling is only ever assigned its initial true, so
	 * !isInstalling passes false and the end of that download advances.
	 */
	private void checkAndUpdateLangFileset(final StartupScreen ac) {
		FilesetProperty[] properties = getDownloadFileset(0);
		FilesetController filesetController = UiEngine.getInstance().getFilesetController();

		filesetController.checkUpdateFilesets(properties,
				new FilesetDownloader.UpdateListener() {
					@Override
					public void onRequestError() {
						Nimlog.i(StartupController.this, "check fileset error");
						activity.runOnUiThread(new Runnable() {
							public void run() {
								activity.showWantedDialog(1);
							}
						});
					}

					@Override
					public void onRequestStart() {
						Nimlog.i(StartupController.this, "check fileset start");
					}

					@Override
					public void onUpdateableFileset(FilesetProperty[] properties) {
						if (null != properties && properties.length > 0) { // check if lang file need downloading, if not skip to next step
							List<FilesetProperty> LangFilesets = new ArrayList<FilesetProperty>();
							for (FilesetProperty fp : properties) {
								LangFilesets.add(fp);
							}

							downloadFileset(ac, LangFilesets.toArray(new FilesetProperty[LangFilesets.size()]), !isInstalling);
						}else {
							doNextActionIfNecessary();
						}
					}
				});
	}

	/**
	 * Clears the previous result before checking, so filterFilesets sees only this run's list.
	 */
	private void checkUpdateFileset(StartupScreen ac, FilesetProperty[] properties) {
		filesetToDownload = null;
		FilesetController filesetController = UiEngine.getInstance().getFilesetController();
		
		filesetController.checkUpdateFilesets(properties, new FilesetDownloader.UpdateListener() {
					@Override
					public void onRequestError() {
						Nimlog.e(this, "check fileset error");
						activity.runOnUiThread(new Runnable() {
							public void run() {
								activity.showWantedDialog(1);
							}
						});
					}

					@Override
					public void onRequestStart() {
						Nimlog.e(this, "check fileset start");
					}

					@Override
					public void onUpdateableFileset(FilesetProperty[] properties) {
						if (null != properties && properties.length > 0) { // record the filesets that need downloading
							filesetToDownload = new ArrayList<FilesetProperty>();
							for (FilesetProperty fp : properties) {
								filesetToDownload.add(fp);
							}
						}
						// Marked done even when nothing is updateable; in that case every download
						// step skips.
						isFilesetCheckFinish = true;
						if(isServerMsgCheckFinish && hasGBBCheckFinish){
							doNextActionIfNecessary();
						}
					}
				});
	}

	/**
	 * A null number advances. A blank one shows a dialog and stops there: the server message
	 * dialog with id 18 in debug builds, dialog 1 otherwise. Any other value is saved and
	 * advances. lastMDN is read before that save, so compareMDN can compare the old and new
	 * numbers.
	 */
	private void checkMDN(final StartupScreen activity) {
		String device_mdn = UiEngine.getInstance().getConfigEngine().getMdn(true);
		Nimlog.i(this, "device_mdn = " + device_mdn);

		PreferenceEngine pEngine = PreferenceEngine.getInstance(engine
				.getAppContenxt());		
		lastMDN = pEngine.getLastMDN();
		Nimlog.i(this, "lastMDN = " + lastMDN);
		
		if(device_mdn != null) {
			if (device_mdn.trim().length() == 0) {
				if(AppBuildConfig.isDebugMode())
					activity.showServerMessageDialog("", "", "", "", false, 18, false);
				else
					activity.showDialog(1);
			} else {
				Nimlog.i(this, "save " + device_mdn);
				pEngine.saveLastMDN(device_mdn);
				doNextActionIfNecessary();
			}
		} else {
			doNextActionIfNecessary();
		}
	}
	
	/**
	 * Example: stored "111", device "222". checkMDN saved "222" and kept "111" in lastMDN, so this
	 * sees a change, clears filesets, app data and preferences, and saves "222" again. An empty
	 * lastMDN, or unknown supported languages, skips the clear.
	 */
	private void compareMDN(final StartupScreen activity) {
		final PreferenceEngine pEngine = PreferenceEngine.getInstance(engine
				.getAppContenxt());
		
		String currentMDN = pEngine.getLastMDN();
		if (!"".equals(lastMDN) && !currentMDN.equalsIgnoreCase(lastMDN) && UiEngine.getInstance().getContentEngine().getSupportLanguages() != null) {
			// if different, clear filesets and application data
			
			Nimlog.i(this, "MDN change, trigger master clear");
			Utilities.clearFileset();
			Utilities.clearAppData(engine.getAppContenxt());
			Utilities.restoreAppPreference(engine.getAppContenxt());
			pEngine.saveLastMDN(currentMDN);
		}
		doNextActionIfNecessary();
	}
	
	/**
	 * Returns the matching entries from filesetToDownload in the order of sourceFilesets,
	 * comparing names without case. Example: source {A, B, C} and updateable {c, a} give {a, c}. A
	 * null or empty list gives an empty array.
	 */
	private FilesetProperty [] filterFilesets(FilesetProperty[] sourceFilesets){
		FilesetProperty[] propertys = null;
		
		if (null != filesetToDownload && filesetToDownload.size() > 0) {// need download filesets
			Nimlog.i(this, "FILESETS TO FILTER");
			List<FilesetProperty> temp = new ArrayList<FilesetProperty>();
			for (FilesetProperty fp : sourceFilesets) {
				for (FilesetProperty fp1 : filesetToDownload) {
					if (fp.getName().equalsIgnoreCase(fp1.getName())) {
						temp.add(fp1);
						break;
					}
				}
			}
			propertys = (FilesetProperty[]) temp
					.toArray(new FilesetProperty[temp.size()]);
		} else {
			propertys = new FilesetProperty[0];
		}
		return propertys;
	}

	/**
	 * beforeComplete runs first, then destoryMemory releases the observable. The two threads may
	 * still be running afterwards and use this.activity, which destoryMemory leaves set.
	 */
	private void startupComplete() {
		// XXX here start background process and then finish startup screen
		beforeComplete();
		
		new Thread(new Runnable() {
			public void run() {
				StartupController.this.activity.prepareToStart();
				PreferenceEngine.getInstance(StartupController.this.activity).saveServletsMapping(UiEngine.getInstance().getContentEngine().getServletsMappingFileset());
				UiEngine.getInstance().getConfigEngine().getServletsMapping();
				configHomeScreenPreference();
			} 
		}).start();
		
		new Thread(new Runnable() {
			public void run() {
				// QA logging is switched off outside debug builds before the flag is read, so only
				// debug builds can start it.
				if (!AppBuildConfig.isDebugMode()) {
					PreferenceEngine.getInstance(StartupController.this.engine.getAppContenxt()).setQALogEnabled(false);
				}
				if (PreferenceEngine.getInstance(StartupController.this.engine.getAppContenxt()).isQALogEnabled()){
					QALogUtility.QALogStart();
				}
			} 
		}).start();
		
		destoryMemory();
	}
	
	/**
	 * Swaps the GUID listener for one that sends command 70004 on every new connection. It also
	 * loads the category table and the navigation config on two background threads.
	 */
	private void beforeComplete() {

		// remove startup nb global listener
		if (nbListener != null) {			
			engine.getConfigEngine().getNBContext().removeNBGlobalListener(nbListener);
		}
		
		// add a global listener to handle new connection open
		NBGlobalListener nbListenerForAuth = new NBGlobalListener() {
			public void onConnectionClose() {}
			public void onConnectionOpen() {
				engine.handleUiCmd(70004, null, null);
			}
			public void onError(Throwable t) {}
			public void onIden(IdenInformation iden) {}
			public void onRequestStart(String req) {}
		};
		engine.getConfigEngine().getNBContext().addNBGlobalListener(nbListenerForAuth);
		
		// load the first level category table and the nav config in background
		 new Thread(new Runnable() {
	         public void run() {
	         	UiEngine.getInstance().getResourceEngine().get1stLvCategoryTable();
	     	} 
	     }).start();
		 new Thread(new Runnable() {
	         public void run() {
	         	UiEngine.getInstance().getResourceEngine().getNavConfigElement();
	     	} 
	     }).start();
			    
	}

    /**
     * Runs only when no theme is saved. The feature command's first callback saves "carousel" and
     * its other two save "map".
     */
    private void configHomeScreenPreference() {
    	if (PreferenceEngine.getInstance(engine.getAppContenxt()).getMainMenuTheme().equals("")){
	    	FeatureCallBack b1 = new FeatureCallBack() {
	    		public void run() {
	    			PreferenceEngine.getInstance(StartupController.this.engine.getAppContenxt()).saveMainMenuTheme("carousel");
	    		}
	    	};
	    	FeatureCallBack b2 = new FeatureCallBack() {
	    		public void run() {
	    			PreferenceEngine.getInstance(StartupController.this.engine.getAppContenxt()).saveMainMenuTheme("map");
	    		}
	    	};
	    	FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck("CAROSL", b1, b2, b2);
    	}	
    }
    
	/**
	 * Called when a message dialog closes. It moves to the next message, which can recurse through
	 * skipped types until one is shown or the list ends.
	 */
	public void onDialogDismiss(StartupScreen activity) {
		this.index++;
		showProperMessage(index, activity);
	}
	
	/**
	 * Cancels the running downloads first, then cleans up the downloader.
	 */
	private void onCancelDownloadFileset(){
		UiEngine.getInstance().getFilesetController().cancelDownloadFilesets();
		UiEngine.getInstance().getFilesetController().cleanFilesetDownloader();
	}

	/**
	 * in fact this function must has a return value.
	 * whether to exit or go on 
	 */
	@Override
	public void onConfirmMessage(final boolean action , final int type) {
		new Thread(new Runnable() {
			public void run() {
				String strAction;
				
				if (action) {
					strAction = "accept";
				} else {
					strAction = "decline";
				}

				ServerMessage m = infoArray.getMessage(index);

				boolean confirm = m.confirm(strAction);
				
				if(!confirm && infoArray.getMessage(index).getType() != 6) {
					Nimlog.i(this, "onConfirmMessage= false");
					activity.onConfirmMessage(false,  type);
				}
				else if (action && infoArray.getMessage(index).getType() == 1) {
				}
				if (!action) {
					// reset the timestamp so server messages are received again
					PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveLastTimestamp(0);
					
				}	
				
				activity.onConfirmMessage(true,  type);
			}			
		}).start();
	}
	
	@Override
	public boolean onButtonSelected(final Activity activity, int dialogId, final int buttonId) {
		
		new Thread(new Runnable() {
			public void run() {
				switch (currentStatus) {
				case STATUS_CHECKWIFISETTING:
					if (buttonId == R.id.yes_btn) {
						if(activity!=null){							
							wifiMan.setWifiEnabled(false);
							UiEngine.getInstance().notifyWirelessDisabled();
							conMan = (ConnectivityManager) UiEngine.getInstance().getAppContenxt().getSystemService(Context.CONNECTIVITY_SERVICE);
							mobileNetExpireTime = System.currentTimeMillis() + mobileNetExpireTimeout;
			    			// The task polls every 100 ms until mobileNetExpireTime, which is
			    			// 30000 ms later, so there are about 300 polls. The timer is created
			    			// here and cancelled by the task. A cancelled Timer cannot be
			    			// scheduled again.
			    			netDisableTimer = new Timer();
			    			netDisableTimer.scheduleAtFixedRate(new MobileNetConnectTask((StartupScreen)activity), 100, 100);
						}else{
							doNextActionIfNecessary();
						}
					} else {
						activity.finish();
					}
					break;
				case STATUS_CHEGPSSETTING:
					if (buttonId == R.id.yes_btn) {
						if(activity!=null){
							activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							inPendingState = true;
						}else{
							doNextActionIfNecessary();
						}
					} else {
						doNextActionIfNecessary();
					}
					break;
				default: 
					break;
				}
			}
		}).start();
		
		return false;
	}
	
	/**
	 * Each tick reads the mobile network state. Unavailable, or past mobileNetExpireTime, stops
	 * the timer and shows dialog 1; connected stops the timer and advances on the timer thread.
	 */
	private class MobileNetConnectTask extends TimerTask {
		StartupScreen screen;
    	public MobileNetConnectTask(StartupScreen _act) {
    		screen = _act;
		}
		public void run() {
			NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		if (!netInfo.isAvailable() || System.currentTimeMillis() >= mobileNetExpireTime) {
    			netDisableTimer.cancel();
    			netDisableTimer.purge();
    			screen.runOnUiThread(new Runnable() {
					public void run() {
						screen.showWantedDialog(1);
					}
				});
    		}    		
    		if (netInfo.isConnected()) {
    			netDisableTimer.cancel();
    			netDisableTimer.purge();
    			doNextActionIfNecessary();
    		}
		}
	}

	@Override
	public void onResume() {
		// Advances when the user returns from location settings. It also advances once when the
		// screen has set the MDN-entry flag through setEnterMDN(true), clearing that flag first.
		if (!inPendingState && getEnterMDN()){
			setEnterMDN(false);
			doNextActionIfNecessary();
		}else if(inPendingState)
			doNextActionIfNecessary();
	}
	
	@Override
	public void onCancel() {
		// Before completion, cancelling unregisters the observer so no further step runs, and
		// stops the current step's work: fileset downloads, or commands 5002 and 5004 for the two
		// server message steps. It then closes the screen and ends the process.
		if (currentStatus != STATUS_COMPLETE){
			if(observabler != null) {
				observabler.deleteObserver(this);
			}
			observabler = null;
			
			switch (currentStatus){
				case STATUS_DOWNLOADCUSTOMPOI:
				case STATUS_CHECKSUPPORTLANGUAGE:
				case STATUS_DOWNLOADDATAFILESET:
				case STATUS_DOWNLOADIMAGESFILESET:
				case STATUS_DOWNLOADVOICESFILESET:
					onCancelDownloadFileset();
					break;
				case STATUS_CHECKALL:
					engine.handleUiCmd(5002, null, null);
					break;
				case STATUS_SERVERMESSAGE:
					engine.handleUiCmd(5004, null, null);
					break;
				default:
					break;
					
			}
			
			currentStatus = STATUS_NULL;
			finishStartupScreen();
			System.exit(0);
		}
	}

	/**
	 * Builds a fileset list for a type from config name indices. Example, ALLDATA with two custom
	 * POI categories: 6 data + 1 image + 1 voice + 2 = 10 entries, with the POI ones at 8 and 9.
	 * An unknown type returns null.
	 */
	private FilesetProperty[] getDownloadFileset(int downloadType) {
		FilesetProperty[] filesets = null;
		switch (downloadType) {
		case SUPPORTLANG: // check supported languages("Lang" file, "AddonRes"
							// file)
			filesets = new FilesetProperty[2];
			filesets[0] = new FilesetProperty(UiEngine.getInstance()
					.getConfigEngine().getFilesetName(0));
			filesets[1] = new FilesetProperty(UiEngine.getInstance()
					.getConfigEngine().getFilesetName(9));
			break;
		case DATA:
			filesets = new FilesetProperty[6];
			filesets[0] = new FilesetProperty(UiEngine.getInstance()
					.getConfigEngine().getFilesetName(1));
			filesets[1] = new FilesetProperty(UiEngine.getInstance()
					.getConfigEngine().getFilesetName(6));
			filesets[2] = new FilesetProperty(UiEngine.getInstance()
					.getConfigEngine().getFilesetName(4));
			filesets[3] = new FilesetProperty(UiEngine.getInstance()
					.getConfigEngine().getFilesetName(8));
			filesets[4] = new FilesetProperty(UiEngine.getInstance()
				.getConfigEngine().getFilesetName(2));
			filesets[5] = new FilesetProperty(UiEngine.getInstance()
				.getConfigEngine().getFilesetName(7));
			break;	
		case IMAGE:
			filesets = new FilesetProperty[] {new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(3))};
			break;
		case VOICE:
			filesets = new FilesetProperty[1];
			voiceFile =UiEngine.getInstance().getConfigEngine().getFilesetName(5); 
			filesets[0] =new FilesetProperty(voiceFile);
			break;
		case CPOI:
			String[] names = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getCustomPOICateNamesIgnoreGBB();
			filesets = new FilesetProperty[names.length];
			for (int i=0;i<filesets.length;i++){
				filesets[i] = new FilesetProperty(Utilities.generateCustomPOIPath(names[i]));
			}
			break;
		case ALLDATA:
			String[] cpoi_names = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getCustomPOICateNamesIgnoreGBB();
			filesets = new FilesetProperty[6+2+cpoi_names.length];
			
			filesets[0] = new FilesetProperty(
					UiEngine.getInstance().getConfigEngine().getFilesetName(1));

			filesets[1] = new FilesetProperty(
					UiEngine.getInstance().getConfigEngine().getFilesetName(6));

			filesets[2] = new FilesetProperty(
					UiEngine.getInstance().getConfigEngine().getFilesetName(4));

			filesets[3] = new FilesetProperty(
					UiEngine.getInstance().getConfigEngine().getFilesetName(8));
			
			filesets[4] = new FilesetProperty(
					UiEngine.getInstance().getConfigEngine().getFilesetName(2));
			
			filesets[5] = new FilesetProperty(
					UiEngine.getInstance().getConfigEngine().getFilesetName(7));


			// images
			filesets[6] = new FilesetProperty(UiEngine.getInstance()
					.getConfigEngine().getFilesetName(3));
			
			//voice
			voiceFile = UiEngine.getInstance().getConfigEngine().getFilesetName(5);
			filesets[7] = new FilesetProperty(voiceFile);
			
			for (int i=0;i<cpoi_names.length;i++){
				filesets[i+8] = new FilesetProperty(Utilities.generateCustomPOIPath(cpoi_names[i]));
			}
			break;
		default:
			Nimlog.e(this, "getDownloadFileset Not implement yet");
			break;
		}

		return filesets;
	}

	/**
	 * Releases the message list and the observable and resets the fileset controller. Called on
	 * completion and by finishStartupScreen.
	 */
	private void destoryMemory() {
		// XXX clear all reference here
		 if ( infoArray != null) {
			 infoArray = null;
		 }
		 
		if(observabler != null) {
			observabler.deleteObserver(this);
			observabler = null;
		}
		UiEngine.getInstance().resetFilesetController();
	}
	
	/**
	 * Set by the screen through setEnterMDN and consumed by onResume.
	 */
	private boolean isEnterMDN = false;

	@Override
	public void setEnterMDN(boolean what) {
		isEnterMDN = what;
	}

	public boolean getEnterMDN() {
		return isEnterMDN;
	}
}
