/*
 * Runs the app's main menu screen. The view itself is a MainMenuMode, either map or carousel,
 * picked from the stored theme, and lifecycle, options-menu and unmatched dialog calls are
 * forwarded to it. Launch extras decide what happens at startup: the normal start command, an
 * app-to-app command run on first window focus, an inbox or share screen for SMS starts, a sync
 * prompt, or automatic sync. A manual sync runs two requests side by side, favourites/recents
 * through callback and place messages through syncPlaceMessage. Each request sets its own done
 * flag, and performActionIfNeed posts the stored outcome to mHandler only once both flags are set.
 * quitApp ends the session, first offering a QA log upload when that logging is enabled.
 */
package com.jalnetec.app.atlasbook.mainmenu;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.SyncFavAndRecentReply;
import com.jalnetec.app.atlasbook.core.service.ScreenListenService;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.preference.AppPreferences;
import com.jalnetec.app.atlasbook.preference.PrivacySettingActivity;
import com.jalnetec.app.atlasbook.share.MsgBoxActivity;
import com.jalnetec.app.atlasbook.share.PlaceMsgShareActivity;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.log.QALogUtility;
import com.jalnetec.debug.QALogHandler;
import com.jalnetec.debug.QALogUploadListener;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MainViewActivity extends BaseActivity
{
	/**
	 * Dialog ids handled here are 0, 1 and 1000–1006. Any id outside this set is passed to
	 * mode.onCreateDialog, so the mode's own dialog ids must not collide with these.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int EXIT_CONFIRM_DIALOG = ABOUT_DIALOG + 1;
	private static final int DIALOG_PROGRESSING_SYNC = 1000;
	private static final int DIALOG_COMPLETE_SYNC = 1001;
	private static final int DIALOG_ERROR_SYNC = 1002;
	private static final int DIALOG_UPLOAD_QALOG_CONFIRM = 1003;
	private static final int DIALOG_PROGRESSING_UPLOADING_QALOG = 1004;
	private static final int DIALOG_DO_YOU_WANT_TO_SYNC = 1005;
	private static final int DIALOG_LOCATION_SERVICE = 1006;
	
	/**
	 * Message codes for mHandler. Any other code that reaches it throws IllegalArgumentException.
	 */
	private static final int HANDLE_BEGIN_SYNC = 100;
	private static final int HANDLE_CANCEL_SYNC = 101;
	private static final int HANDLE_COMPLETE_SYNC = 103;
	private static final int HANDLE_EXCEPTION_SYNC = 104;
	
	/**
	 * Current menu presentation. onResume replaces it when the stored theme no longer matches its
	 * class.
	 */
	private MainMenuMode mode;
	/**
	 * Set from the launch intent and cleared once the app-to-app command has been dispatched on
	 * first focus. While set, onStart disables the menu and onResume skips mode.onResume.
	 */
	private boolean isStartFromAPP2App = false;
	/**
	 * Passed as the only argument of every stop-whole-app command issued here.
	 */
	private boolean misNeedShutdownForMasterClear = false;
	private boolean isStartFromSMS = false;
	/**
	 * Full flags reported by favourite/recent syncs. Entries are only ever added, so flags from
	 * earlier syncs in this activity's life still affect the completion text.
	 */
	private Set<Integer> fullFlag = new HashSet<Integer>();
	private boolean isShutdown = false;
	/**
	 * Makes the startup work in onWindowFocusChanged run on the first focus gain only.
	 */
	private boolean hasProcessCommand = false;
	// optimization options menu for carousel mode
	private boolean modeChanged = false;

	// sync
	private boolean isFavRecSynced = false;
	/**
	 * This flag and isFavRecSynced mark which half of a sync has finished. HANDLE_BEGIN_SYNC
	 * resets both, and a follow-up runs only when both are true.
	 */
	private boolean isPlaceMessageSynced = false;

	/**
	 * Kept so the back-key listener and onPrepareDialog can rewrite the message of the dialog the
	 * framework cached.
	 */
	private ProgressDialog progressingDiaglog = null;
	private ProgressDialog qaLogUploadingProgressDlg = null;
	/**
	 * Kept so onPrepareDialog can refresh the counts each time the cached dialog is shown again.
	 */
	private AlertDialog completedDialog = null;

	/**
	 * Set by the first quitApp call. After that, a sync that completes quits the app instead of
	 * showing the completion dialog, and a second quitApp does not start another automatic sync.
	 */
	private boolean exitSync = false;
	/**
	 * Outcome queued by the favourite/recent callback. It is run and cleared by
	 * performActionIfNeed.
	 */
	private Runnable syncWebAction = null;
	private String recentCount;
	private String favoriteCount;
	
	/**
	 * Non-null only while registered with TelephonyManager. quitApp unregisters it and resets it
	 * to null.
	 */
	private PhoneStateListener connListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Publishes this instance through a static field of PrivacySettingActivity.
		PrivacySettingActivity.store_MainViewActivity_activity = this;
		UiEngine.getInstance(this).setAppContenxt(this);

		// begin handle APP2App start
		isStartFromAPP2App = getIntent().getBooleanExtra("app2app_start_startupscreen", false);
		// Launches from another app or from an SMS both skip the normal start command, because
		// they have their own startup paths in onWindowFocusChanged.
		isStartFromSMS = getIntent().getBooleanExtra("sms_start_startupscreen", false);
		NavigationMainActivity.setFromApp2App(isStartFromAPP2App);
		// if app2app start, do not check method from uiengine
		if (!isStartFromAPP2App && !isStartFromSMS)
			UiEngine.getInstance(this).handleUiCmd(Constant.MainViewCmd.MAINVIEW_START_CMD, null, null);
		// end handle app2app start
		if (PreferenceEngine.getInstance(this).getMainMenuTheme().equals("map"))
			mode = new MapMode(this, R.layout.main_menu_map);
		else
			mode = new CarouselMode(this, mHandler);
		// The mode must build its view before onStart calls enableAll or disableAll on it.
		mode.initView();
		// A launch carrying SHUTDOWN_APP or the SMS sync extra skips automatic sync. Only the SMS
		// extra, and only when sync notification is enabled, asks the user whether to sync.
		if (getIntent().getExtras() != null
				&& (getIntent().getExtras().getBoolean("SHUTDOWN_APP", false) || getIntent().getExtras()
			.getBoolean("sms_start_sync_recents_favorites", false)))
		{
			if (getIntent().getExtras().getBoolean("sms_start_sync_recents_favorites", false))
			{

				if (PreferenceEngine.getInstance(this).getSyncNotification())
					showDialog(DIALOG_DO_YOU_WANT_TO_SYNC);
			}
		}
		else
		{
			// Normal launch: automatic sync starts at once, without the progress dialog used by a
			// manual sync.
			SyncHelper syncHelper = new SyncHelper(this);
			syncHelper.startAutomaticSync();
		}
	}

	private void startPhoneStateListener()
	{
	      // The data-connection listener is registered only while QA logging is enabled. quitApp
	      // unregisters it.
	      if (PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).isQALogEnabled()){
			connListener = new PhoneStateListener() 
			{
			    @Override
			    public void onDataConnectionStateChanged(int state, int networkType) 
			    {
			    	// A state or network type not listed below leaves its part empty. For example,
			    	// a connected but unlisted type logs "Data connection state change: Connected
			    	// to ".
			    	String newState = "";
			    	String type = "";
			    	switch (state){
					    case TelephonyManager.DATA_CONNECTED:
						newState = "Connected to ";
						break;
					    case TelephonyManager.DATA_CONNECTING:
					    	newState = "Connecting to";
					    	break;
					    case TelephonyManager.DATA_DISCONNECTED:
					    	newState = "Disconnected from ";
					    	break;
					    case TelephonyManager.DATA_SUSPENDED:
					    	newState = "Suspended from ";
					    	break;
			    	}
	
				switch (networkType){
						case TelephonyManager.NETWORK_TYPE_1xRTT:
								type = "1xRTT";
								break;
						case TelephonyManager.NETWORK_TYPE_CDMA:
								type = "CDMA";
								break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
								type = "EDGE";
								break;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
								type = "EVDO 0";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
								type = "EVDO A";
								break;
						case TelephonyManager.NETWORK_TYPE_GPRS:
								type = "GPRS";
								break;
						case TelephonyManager.NETWORK_TYPE_HSDPA:
								type = "HSDPA";
								break;
						case TelephonyManager.NETWORK_TYPE_HSPA:
								type = "HSPA";
								break;
						case TelephonyManager.NETWORK_TYPE_HSUPA:
								type = "HSUPA";
								break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
								type = "UMTS";
								break;
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
								type = "UNKNOWN";
								break;
	                    }
			    	QALogUtility.writeLog("Data connection state change: "+newState+type);
			    }
			};
			TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			mgr.listen(connListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
	      }
	}
	
	/**
	 * Every outcome marks the place-message half done and calls performActionIfNeed, so whichever
	 * half finishes last triggers the follow-up. Only a real result clears the stored sync state,
	 * zeroes the unread SMS counts and notifies the mode.
	 */
	protected void syncPlaceMessage()
	{
		UiEngine.getInstance(this).handleUiCmd(Constant.SyncMessageCmd.SYNC_INBOX, new Object[]
		{}, new UiEngine.UiCallBack()
		{
			@Override
			public void onStatusChanged(int cmd, int status, Object[] result)
			{
				switch (status)
				{
					case STATUS_CANCELED:
						isPlaceMessageSynced = true;
						performActionIfNeed();
						break;
					case STATUS_ERROR:
						isPlaceMessageSynced = true;
						performActionIfNeed();
						break;
					case STATUS_TIME_OUT:
						isPlaceMessageSynced = true;
						performActionIfNeed();
						break;
					case STATUS_GET_RESULT:
						isPlaceMessageSynced = true;
						PreferenceEngine.getInstance(MainViewActivity.this).savePlaceMsgSyncState(false);
						PreferenceEngine.getInstance(MainViewActivity.this).saveUnReadSmsContent(0, 0);
						if (mode != null)
							mode.onSMSSynced();
						performActionIfNeed();
						break;
				}
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A menu disabled here stays disabled until onNewIntent, the location dialog or the mode
		// re-enables it.
		if (isStartFromAPP2App)
			mode.disableAll();
		else
			mode.enableAll();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (getIntent().getExtras() != null)
		{
			// SHUTDOWN_APP is re-read on every resume. When it is set, the app quits before any
			// mode work is done.
			isShutdown = getIntent().getExtras().getBoolean("SHUTDOWN_APP", Boolean.FALSE.booleanValue());
			misNeedShutdownForMasterClear = getIntent().getExtras().getBoolean("SHUTDOWN_APP_FROM_MASTERCLEAR", Boolean.FALSE.booleanValue());
			if (isShutdown == Boolean.TRUE.booleanValue())
			{

				quitApp();
				return;
			}

		}

		// The theme may have been changed in preferences while this screen was hidden. In that
		// case the mode is rebuilt, and modeChanged makes the options menu be recreated on next
		// use.
		if (PreferenceEngine.getInstance(this).getMainMenuTheme().equals("map"))
		{

			if (mode instanceof CarouselMode)
			{
				mode = new MapMode(this, R.layout.main_menu_map);
				mode.initView();
				modeChanged = true;
			}

		}
		else if (PreferenceEngine.getInstance(this).getMainMenuTheme().equals("carousel"))
		{
			if (mode instanceof MapMode)
			{
				// The map mode is detached with unregisterStackChange before it is replaced, which
				// is not needed when leaving carousel mode.
				unregisterStackChange((MapMode) mode);
				mode = new CarouselMode(this, mHandler);
				mode.initView();
				modeChanged = true;
			}
		}
		// App-to-app and SMS starts do not resume the mode here. The app-to-app flow resumes it
		// later, for example from the location dialog.
		if (!isStartFromAPP2App && !isStartFromSMS)
			mode.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Startup commands wait for window focus so they run after the screen is actually visible.
		if (!hasProcessCommand)
		{
			if(hasFocus)
			{
				hasProcessCommand = true;
				//start APP2App command
				if (isStartFromAPP2App)
				{
					// Cleared before dispatch so later focus changes and lifecycle calls treat
					// this as a normal start.
					isStartFromAPP2App = false;
					boolean needGPS = UiEngine.getInstance().getAppInvocationController().needGPS();
					
					final Runnable action = new Runnable(){

						@Override
						public void run() {
							UiEngine.getInstance().getAppInvocationController().handleCommand();
						}
						
					};

					// The inherited performAction receives whether the command needs GPS, together
					// with the command to run.
					performAction(needGPS, action);
					return;
				}
				if (isStartFromSMS)
				{
					// The message count defaults to 0 when the extra is missing, which opens the
					// share screen.
					startActivity(goShare(getIntent().getIntExtra("sms_count_startupscreen", 0)));
					isStartFromSMS = false;
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause()
	{
		mode.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mode.onStop();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mode.onConfigurationChanged();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Lets a returning app-to-app flow re-enable the menu that onStart disabled.
		if (intent.getBooleanExtra("app2pp_enable_mainview", false))
		{
			mode.enableAll();
		}
		super.onNewIntent(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The mode's items are added first, then the general grid menu, with its grid_asr item
		// removed.
		mode.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.general_grid_menu, menu);
		// optimization options menu for carousel mode
		menu.removeItem(R.id.grid_asr);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// optimization options menu for carousel mode
		if (modeChanged)
		{
			// The menu is rebuilt from scratch after a mode swap so no items of the old mode
			// remain.
			menu.clear();
			onCreateOptionsMenu(menu);
			modeChanged = false;
		}
		mode.onPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The mode gets the first chance to handle a selection. Only unhandled items reach the
		// general menu cases.
		if (mode.onOptionsItemSelected(item))
			return true;
		boolean result = false;
		switch (item.getItemId())
		{
			case R.id.grid_preference:
				Intent intent = new Intent(this, AppPreferences.class);
				startActivity(intent);
				result = true;
				break;
			case R.id.grid_sync:
				// Manual sync goes through mHandler, the same path as the sync prompt's Yes
				// button.
				mHandler.sendEmptyMessage(HANDLE_BEGIN_SYNC);
				result = true;
				break;
			case R.id.grid_about:
				showDialog(ABOUT_DIALOG);
				result = true;
				break;
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The framework calls this once per id and caches the dialog until removeDialog. State
		// that changes between showings is refreshed in onPrepareDialog.
		Dialog dialog = null;
		switch (id)
		{
			case ABOUT_DIALOG:

				AlertDialog.Builder builderAbout = new AlertDialog.Builder(this);
				builderAbout.setMessage(constructAboutString()).setCancelable(true);
				dialog = builderAbout.create();
				break;

			case EXIT_CONFIRM_DIALOG:
				AlertDialog.Builder builderExit = new AlertDialog.Builder(this);
				String mess = getString(R.string.IDS_EXIT_PRODNAME);
				builderExit.setMessage(mess).setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						quitApp();
					}
				}).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				dialog = builderExit.create();
				break;
			case DIALOG_PROGRESSING_SYNC:
				progressingDiaglog = new ProgressDialog(this);
				progressingDiaglog.setMessage(getResources().getString(R.string.IDS_SYNCING_WITH_WEB)
					+ getResources().getString(R.string.IDS_ELLIPSIS));
				progressingDiaglog.setIndeterminate(true);
				progressingDiaglog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						// Back cancels both requests. The place-message cancel has no callback, so
						// its done flag is set here directly, while the favourite/recent cancel
						// reports through callback.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
						{
							progressingDiaglog.setMessage(getString(R.string.IDS_CANCELING_REQUEST) + getString(R.string.IDS_ELLIPSIS));
							UiEngine.getInstance(MainViewActivity.this).handleUiCmd(Constant.SyncMessageCmd.SYNC_FAV_AND_RECENT_CANCELLED, null, callback);
							UiEngine.getInstance(MainViewActivity.this).handleUiCmd(Constant.SyncMessageCmd.SYNC_INBOX_CANCEL, null, null);
							isPlaceMessageSynced = true;
							return true;
						}
						return false;
					}
				});
				dialog = progressingDiaglog;
				break;
			case DIALOG_COMPLETE_SYNC:
				AlertDialog.Builder builderComplete = new AlertDialog.Builder(this);
				builderComplete.setMessage(getSyncCompletedNotification()).setPositiveButton(R.string.IDS_OK, null);
				// The dialog is also stored in completedDialog so its text can be refreshed when
				// it is shown again.
				dialog = completedDialog = builderComplete.create();
				break;
			case DIALOG_ERROR_SYNC:
				dialog = new ErrorDialog(this,  new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Removing the dialog instead of just dismissing it means a later error
						// builds a new one.
						removeDialog(DIALOG_ERROR_SYNC);
					}
				}, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
				break;
			case DIALOG_UPLOAD_QALOG_CONFIRM:
				AlertDialog.Builder builderUploadQALogConfirm = new AlertDialog.Builder(this);
				String toUploadMessage = "QA log will be cleared. Do you want to upload QA log?";
				// The dialog cannot be cancelled, so the user must choose. OK starts the upload
				// and swaps to the progress dialog, and the upload listener finishes the app
				// later. No clears the log, stops the app and finishes at once.
				builderUploadQALogConfirm
					.setMessage(toUploadMessage)
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							QALogUtility.uploadQALog(MainViewActivity.this, getLogUploadListener());

							removeDialog(DIALOG_UPLOAD_QALOG_CONFIRM);
							showDialog(DIALOG_PROGRESSING_UPLOADING_QALOG);
						}
					}).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							QALogger.clear();
							// shut down services
							UiEngine.getInstance(MainViewActivity.this).handleUiCmd(Constant.MainViewCmd.MAINVIEW_STOPWHOLEAPP_CMD,
								new Object[] {misNeedShutdownForMasterClear}, null);
							MainViewActivity.this.finish();
						}
					}).setCancelable(false);
				dialog = builderUploadQALogConfirm.create();
				break;
			case DIALOG_PROGRESSING_UPLOADING_QALOG:
				qaLogUploadingProgressDlg = new ProgressDialog(this);
				qaLogUploadingProgressDlg.setMessage("Uploading QA log");
				// Not cancellable. Only the upload listener's outcomes dismiss it.
				qaLogUploadingProgressDlg.setCancelable(false);

				dialog = qaLogUploadingProgressDlg;
				break;
			case DIALOG_DO_YOU_WANT_TO_SYNC:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.IDS_SYNC_RECENTS_FAVORITES_WITH) + "?");
				builder.setNegativeButton(R.string.IDS_NO, null);
				builder.setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Removed before the sync starts so the next prompt is built fresh.
						removeDialog(DIALOG_DO_YOU_WANT_TO_SYNC);
						mHandler.sendEmptyMessage(HANDLE_BEGIN_SYNC);
					}
				});
				dialog = builder.create();
				break;
			case DIALOG_LOCATION_SERVICE:
                AlertDialog.Builder builderLocation = new AlertDialog.Builder(this);
                String gpsconfirm = getString(R.string.IDS_TO_OBTAIN_YOUR_CURRENT_POSITION);
                builderLocation.setMessage(gpsconfirm).setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Opens the system location settings. The result comes back under
                        // GPS_SETTING.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constant.REQUESTCODE.GPS_SETTING);
                    }
                }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    	// Declining, and cancelling below, both restore the menu the app-to-app
                    	// start disabled and drop the pending action.
                    	mode.enableAll();
                    	mode.onResume();
                        action = null;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                    	mode.enableAll();
                    	mode.onResume();
                    	action = null;
                    }
                });
                dialog = builderLocation.create();
                break;
			default:
				// Ids not handled here go to the mode first, then to the base class.
				dialog = mode.onCreateDialog(id);
				if (dialog != null) break;
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
			// Rebuilt on each showing so the GPS line reflects the current preference.
			case ABOUT_DIALOG:
				AlertDialog alert = (AlertDialog) dialog;
				alert.setMessage(constructAboutString());
				break;
			case EXIT_CONFIRM_DIALOG:
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON1).setFocusable(true);
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON2).setFocusable(true);
				break;
			case DIALOG_PROGRESSING_SYNC:
				progressingDiaglog.setMessage(getResources().getString(R.string.IDS_SYNCING_WITH_WEB)
					+ getResources().getString(R.string.IDS_ELLIPSIS));
				break;
			case DIALOG_COMPLETE_SYNC:
				// Shows the counts from the latest sync even though the dialog itself was built
				// earlier.
				completedDialog.setMessage(getSyncCompletedNotification());
				break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back never closes this screen directly. The user must confirm exit first.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			showDialog(EXIT_CONFIRM_DIALOG);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private QALogUploadListener getLogUploadListener()
	{
		// Upload callbacks may come from another thread, so every UI change is posted with
		// runOnUiThread. Cancel, timeout, error and completion each close the progress dialog and
		// show a non-cancellable dialog whose OK stops the app and finishes. Start and
		// request-complete do nothing.
		return new QALogUploadListener()
		{

			public void onRequestComplete(NBHandler requestHandler)
			{

			}

			public void onRequestCancelled(NBHandler requestHandler)
			{
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						qaLogUploadingProgressDlg.dismiss();

						AlertDialog errorDlg = new AlertDialog.Builder(MainViewActivity.this).setTitle("Upload Error")
							.setMessage("Request Canceled").setPositiveButton("OK", getDoneOkClickListener()).setCancelable(false).create();

						errorDlg.show();
					}
				});
			}

			public void onRequestTimedOut(NBHandler requestHandler)
			{
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						qaLogUploadingProgressDlg.dismiss();

						AlertDialog errorDlg = new AlertDialog.Builder(MainViewActivity.this).setTitle("Upload Error")
							.setMessage("Request Timeout").setPositiveButton("OK", getDoneOkClickListener()).setCancelable(false).create();

						errorDlg.show();
					}
				});
			}

			public void uploadComplete(String qaLogID, final int trafficLen, QALogHandler handler)
			{
				// For example, an id of "abc" with 2048 bytes gives "QA Log ID: abc\nTotal Length:
				// 2048bytes", with no space before "bytes".
				final StringBuffer msg = new StringBuffer();
				msg.append("QA Log ID: ").append(qaLogID).append("\nTotal Length: ").append(trafficLen).append("bytes");

				runOnUiThread(new Runnable()
				{

					public void run()
					{
						qaLogUploadingProgressDlg.dismiss();

						AlertDialog errorDlg = new AlertDialog.Builder(MainViewActivity.this).setTitle("Upload Complete").setMessage(msg)
							.setPositiveButton("OK", getDoneOkClickListener()).setCancelable(false).create();

						errorDlg.show();
					}
				});

			}

			public void onRequestError(final NBException nbe, NBHandler requestHandler)
			{
				final String msg = nbe.getMessage();
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						qaLogUploadingProgressDlg.dismiss();

						AlertDialog errorDlg = new AlertDialog.Builder(MainViewActivity.this).setTitle("Upload Error").setMessage(msg)
							.setPositiveButton("OK", getDoneOkClickListener()).setCancelable(false).create();

						errorDlg.show();
					}
				});

			}

			public void onRequestProgress(final int percentComplete, NBHandler requestHandler)
			{
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						qaLogUploadingProgressDlg.setProgress(percentComplete);

					}
				});
			}

			public void onRequestStart(NBHandler requestHandler)
			{

			}

		};
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the thread that creates the
	 * activity. Sync callbacks post here so every dialog change happens on that thread.
	 */
	final private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLE_BEGIN_SYNC:
					// Both flags are reset before either request starts, so a leftover result
					// cannot trigger the follow-up early.
					isFavRecSynced = false;
					isPlaceMessageSynced = false;
					showDialog(DIALOG_PROGRESSING_SYNC);
					UiEngine.getInstance(MainViewActivity.this).handleUiCmd(Constant.SyncMessageCmd.SYNC_FAV_AND_RECENT, new Object[]
					{}, callback);
					syncPlaceMessage();
					
					break;
				case HANDLE_CANCEL_SYNC:
					removeDialog(DIALOG_PROGRESSING_SYNC);
					break;
				case HANDLE_COMPLETE_SYNC:
					removeDialog(DIALOG_PROGRESSING_SYNC);
					// During quit the completion dialog is skipped and quitApp runs again. Because
					// exitSync is set, that call does not start another sync.
					if (exitSync)
					{
						quitApp();
						return;
					}
					showDialog(DIALOG_COMPLETE_SYNC);
					break;
				case HANDLE_EXCEPTION_SYNC:
					removeDialog(DIALOG_PROGRESSING_SYNC);
					showDialog(DIALOG_ERROR_SYNC);
					break;
				default:
					throw new IllegalArgumentException("not implemented yet");
			}
		}
	};

	/**
	 * Handles the favourite/recent half of a sync. A cancel removes the progress dialog at once
	 * without waiting for the other half. Error, timeout and result queue their outcome in
	 * syncWebAction and then try to run it.
	 */
	private UiEngine.UiCallBack callback = new UiEngine.UiCallBack()
	{
		@Override
		public void onStatusChanged(int cmd, int status, Object[] result)
		{
			switch (status)
			{
				case STATUS_CANCELED:
					isFavRecSynced = true;
					mHandler.sendEmptyMessage(HANDLE_CANCEL_SYNC);
					break;
				case STATUS_ERROR:
				case STATUS_TIME_OUT:
					isFavRecSynced = true;
					syncWebAction = new Runnable()
					{
						@Override
						public void run()
						{
							mHandler.sendEmptyMessage(HANDLE_EXCEPTION_SYNC);
						}
					};
					performActionIfNeed();
					break;
				case STATUS_GET_RESULT:
					isFavRecSynced = true;
					// The reply is read from index 1 of the result array. Both counts are kept as
					// strings for the completion text.
					SyncFavAndRecentReply reply = (SyncFavAndRecentReply) result[1];
					recentCount = Integer.toString(reply.getRecentCount());
					favoriteCount = Integer.toString(reply.getFavoriteCount());
					fullFlag.addAll(Arrays.asList(reply.getFullFlag()));
					syncWebAction = new Runnable()
					{
						@Override
						public void run()
						{
							mHandler.sendEmptyMessage(HANDLE_COMPLETE_SYNC);
						}
					};
					performActionIfNeed();
					break;
			}
		}

	};

	/**
	 * Example: the favourite result arrives first, sets its flag and queues the completion, but
	 * the place flag is still false, so nothing runs. When the place result arrives, its call here
	 * runs the completion and clears it so it fires only once. If no outcome is queued, as after a
	 * cancel, nothing runs.
	 */
	protected void performActionIfNeed()
	{
		if (isFavRecSynced && isPlaceMessageSynced && syncWebAction != null)
		{
			syncWebAction.run();
			syncWebAction = null;
		}
	}

	/**
	 * Used as the final OK of every upload outcome dialog. It stops the whole app and finishes
	 * this activity.
	 */
	private DialogInterface.OnClickListener getDoneOkClickListener()
	{
		return new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				// shut down services
				UiEngine.getInstance(MainViewActivity.this).handleUiCmd(Constant.MainViewCmd.MAINVIEW_STOPWHOLEAPP_CMD,
					new Object[] {misNeedShutdownForMasterClear}, null);
				MainViewActivity.this.finish();

			}
		};
	}

	/**
	 * The first call sets exitSync and starts a last automatic sync. With QA logging on, finishing
	 * is left to the upload confirm dialog's buttons. Otherwise the app is stopped and finished
	 * here. Either way the screen-listen service is stopped and any phone listener is
	 * unregistered.
	 */
	private void quitApp()
	{
		boolean finish = false;
		if (exitSync == false)
		{
			exitSync = true;
			SyncHelper syncHelper = new SyncHelper(this);
			syncHelper.startAutomaticSync();
		}
		if (PreferenceEngine.getInstance(this).isQALogEnabled())
		{
			// qa log enabled so offer to upload it first
			// this is a modal dialog box.
			showDialog(DIALOG_UPLOAD_QALOG_CONFIRM);
		}
		else
		{
			finish = true;
			// shut down services
				UiEngine.getInstance(MainViewActivity.this).handleUiCmd(Constant.MainViewCmd.MAINVIEW_STOPWHOLEAPP_CMD,
					new Object[] {misNeedShutdownForMasterClear}, null);
		}
		
		Intent i = new Intent(this, ScreenListenService.class);
		stopService(i);
		if (connListener != null)
		{
			TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			mgr.listen(connListener, PhoneStateListener.LISTEN_NONE);
			connListener = null;
		}
		if(finish)
			finish();
	}

	private Intent goShare(int count)
	{
		Intent intent = new Intent();
		// from 100 messages on, open the inbox instead of the share screen
		if (count >= 100.0)
		{
			intent.setClass(MainViewActivity.this, MsgBoxActivity.class);
			intent.putExtra("box_title", getString(R.string.IDS_INBOX));
			intent.putExtra("type", 0);
		}
		else
		{
			intent.setClass(MainViewActivity.this, PlaceMsgShareActivity.class);
			intent.putExtra("sync_new_message", true);
		}
		return intent;
	}

	private String getSyncCompletedNotification()
	{
		// Example: favoriteCount "3" and recentCount "7" give "3 " plus the lowercased favourites
		// text plus ".\n", then "7 " plus the lowercased recents text plus ".".
		String syncCompleted = favoriteCount + " " + getString(R.string.IDS_FAVORITES_SYNCED_D).toLowerCase() + ".\n";
		syncCompleted += (recentCount + " " + getString(R.string.IDS_RECENTS_SYNCED_D).toLowerCase() + ".");
		// Together with the inner check, the favourite-not-saved line is added in front only when
		// the flags contain 1 but not 0.
		if (!(fullFlag.contains(1)) || !(fullFlag.contains(0)))

		{
			if (fullFlag.contains(1))
			{
				syncCompleted = getString(R.string.IDS_FAVORITE_COULD_NOT_BE_SAVED) + "\n" + syncCompleted;
			}
			else if (fullFlag.contains(0))
			{
			}
		}
		return syncCompleted;
	}

	private String constructAboutString()
	{
		String gpsProvider = PreferenceEngine.getInstance(this).getGpsProvider();
		// A stored provider equal to the REAL_GPS string is shown with the default label. Any
		// other value is shown as simulated.
		if (gpsProvider.equals(getString(R.string.REAL_GPS)))
		{
			gpsProvider = getString(R.string.GPS_DEFAULT);
		}
		else
		{
			gpsProvider = getString(R.string.GPS_SIMULATED);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(this.getText(R.string.IDS_PRODNAME)).append("\n").append(getString(R.string.IDS_VERSION)).append(" ")
			.append("6.1.5.129").append("\n").append(getString(R.string.IDS_MODEL_NUMBER)).append(" ").append(Build.MODEL)
			.append("\n").append(getString(R.string.IDS_SERVER)).append(" ").append("prod_cdma")
			.append("\n").append(getString(R.string.IDS_GPS_CAPTION)).append(": ").append(gpsProvider).append("\n");
		sb.append("\n").append(getString(R.string.IDS_COPYRIGHT_WITH_MICROSOFT)).append("\n");
		return sb.toString();
	}

	
	@Override
	protected void openGPSSettingScreen()
	{
		// Posted to the UI thread so the location dialog can be requested from any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showDialog(DIALOG_LOCATION_SERVICE);
			}
		});
	}
	
}
