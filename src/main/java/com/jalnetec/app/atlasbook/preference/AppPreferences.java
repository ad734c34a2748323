/*
 * Builds the settings screen from the preference XML and binds its entries to PreferenceEngine. In
 * debug builds it also wires the developer-only entries: QA log toggle and buttons, heap dump,
 * server switch, GPS source list, and GPS, cell-ID and billing checkboxes. In release builds it
 * turns QA logging off and removes the whole DevTools group instead. The audio entry is removed by
 * a feature-command callback when that feature is unavailable or its region is unsubscribed. A QA
 * log change is only flagged by its listener and is applied in onPause. Dialogs are created by int
 * id, and the EULA dialog reads dialogTitle and dialogMessage.
 */
package com.jalnetec.app.atlasbook.preference;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Debug;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.atlasbook.navigation.TripUtils;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.app.util.log.QALogUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Read and save preference
 */
public class AppPreferences extends PreferenceActivity {
	/**
	 * Server list entry, filled from a fixed comma-separated list in setupServerSwitching.
	 */
	private ListPreference listServerChooser;

	/**
	 * Title for the START_EULA_RESULT dialog; it must be set before that dialog is first shown.
	 */
	public CharSequence dialogTitle;

	/**
	 * HTML body for the START_EULA_RESULT dialog; it is parsed with Html.fromHtml when the dialog
	 * is built.
	 */
	public String dialogMessage;

	public final static int PROGRESS_CONNECT_WAIT = 10;

	public final static int START_EULA_RESULT = 11;

	public final static int DIALOG_ERROR = 12;

	public final static int DIALOG_MASTER_CLEAR = 13;

	private CheckBoxPreference qalogPreference;

	/**
	 * Set by the QA log checkbox listener and cleared in onPause, so logging is started or stopped
	 * at most once per pause.
	 */
	private boolean updateQAlog;

	private Preference copyQalogButton;

	private Preference uploadQalogButton;
	
	private Preference dumpHeapButton;
	/**
	 * Static, so the heap-dump counter keeps counting across instances of this activity within the
	 * process.
	 */
	private static int num = 0;

	private CheckBoxPreference gpsPreference;
	private CheckBoxPreference cellidPreference;
	private CheckBoxPreference billingPreference;
	
	private ListPreference listPreferenceGpsChooser;

	/**
	 * Called when the activity is first created.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.IDS_PREFERENCES);

		super.onCreate(savedInstanceState);
		// Publishes this instance through a static field of PrivacySettingActivity; it is
		// reassigned on every creation.
		PrivacySettingActivity.store_AppPreferences_activity = this;
		// Must run before the setup calls below, because findPreference only finds entries once
		// the XML has been inflated.
		this.addPreferencesFromResource(R.xml.preference);
		if (AppBuildConfig.isDebugMode()) {
			setupQAlogSetting();
			setupDumpHeap();
			setupServerSwitching();
			setupGpsSelectorSetting();
			setupEnableGps();
			setupCellId();
			setupBilling();
		}else{
			/*turn off QAlog when user use release version*/
			PreferenceEngine.getInstance(this).setQALogEnabled(false);
			Preference devtools= findPreference("DevTools");
			// Removing the group drops every developer entry at once, so none of the debug setup
			// methods are needed in this branch.
			this.getPreferenceScreen().removePreference(devtools);
		}

		// Runs in both build types, so the audio entry can be removed in release builds as well.
		configAudio();
	}
	
	private void setupBilling() {
		billingPreference = (CheckBoxPreference) findPreference("checkbox_billing");
		// Each checkbox listener writes the new Boolean to PreferenceEngine and returns true so
		// the checkbox keeps the change; the initial state is then read back from the engine.
		billingPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				PreferenceEngine.getInstance(AppPreferences.this).setBillingEnabled((Boolean) newValue);
				return true;
			}
		});
		billingPreference.setChecked(PreferenceEngine.getInstance(this).isBillingEnabled());
	}

	private void configAudio() {
		// Available means no action; unavailable and region-unsubscribed share one callback, and
		// both remove the "audio" entry from the root screen.
		FeatureCallBack onAvailableCallBack = FeatureCommandFactory.doNothingCallback;
		FeatureCallBack onUnavailableCallBack = new FeatureCallBack(){

			public void run() {
				getPreferenceScreen().removePreference(findPreference("audio"));
			}
		};
		FeatureCallBack onRegionUnSubscribedCallBack = onUnavailableCallBack;
		
		FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck("NAVITRF",
				onAvailableCallBack, onUnavailableCallBack, onRegionUnSubscribedCallBack);

	}

	private void setupCellId() {
		cellidPreference = (CheckBoxPreference) findPreference("checkbox_cellid");
		cellidPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				PreferenceEngine.getInstance(AppPreferences.this).setCellIdEnabled((Boolean)newValue);
				return true;
			}});
		cellidPreference.setChecked(PreferenceEngine.getInstance(this).isCellIdEnabled());	
	}

	private void setupEnableGps(){
		gpsPreference = (CheckBoxPreference) findPreference("checkbox_gps");
		gpsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				PreferenceEngine.getInstance(AppPreferences.this).setGPSEnabled((Boolean)newValue);
				return true;
			}});
		gpsPreference.setChecked(PreferenceEngine.getInstance(this).isGPSEnabled());
	}
	
	private void setupGpsSelectorSetting(){
		listPreferenceGpsChooser = (ListPreference)findPreference(this.getString(R.string.GPS_CHOOSER));
		ArrayList<String> gpsArray = getGpsFiles();
		// The two fixed sources take indexes 0 and 1, so discovered files start at index 2; for
		// example, one asset "a.gps" gives [real GPS label, "Standalone GPS", "data/a.gps"].
		gpsArray.add(0, this.getString(R.string.REAL_GPS));
		gpsArray.add(1,"Standalone GPS");
		
		gpsArray.trimToSize();
		final int count = gpsArray.size();
		String[] files = new String[count];
		files = gpsArray.toArray(files);
		listPreferenceGpsChooser.setEntries(files);
		// Entries and values are the same strings, so the stored value is the label or path
		// itself.
		listPreferenceGpsChooser.setEntryValues(files);
		listPreferenceGpsChooser.setDefaultValue(files[0]);
		// With no stored value yet, the real GPS source at index 0 is selected.
		if (listPreferenceGpsChooser.getValue() == null) {
			listPreferenceGpsChooser.setValueIndex(0);
		}
	}

	private void setupQAlogSetting()
	{
		qalogPreference = (CheckBoxPreference) findPreference("checkbox_usingqalog");
		if (qalogPreference != null)
		{
			qalogPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						/** flag to handle QA log set **/
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Only records that the value changed; the actual start or stop of
							// logging happens in onPause.
							updateQAlog = true;
							return true;

						}

					});
		}
		// The checkbox state comes from PreferenceEngine rather than from the checkbox's own
		// stored value.
		qalogPreference.setChecked(PreferenceEngine.getInstance(this)
				.isQALogEnabled());
		copyQalogButton = findPreference("button_copyqalog");
		if (copyQalogButton != null)
		{
			copyQalogButton
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						public boolean onPreferenceClick(Preference preference) {
							// The toast reports whether SaveQALog returned true.
							if (QALogUtility.SaveQALog())
							{
								Toast.makeText(AppPreferences.this,
										"Save complete", Toast.LENGTH_LONG).show();
							} else
							{
								Toast.makeText(AppPreferences.this,
										"Can't save or no log exist", Toast.LENGTH_LONG).show();
							}
							return true;

						}

					});
		}
		uploadQalogButton = findPreference("button_uploadqalog");
		if (uploadQalogButton != null)
		{
			uploadQalogButton
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						public boolean onPreferenceClick(Preference preference) {
			                boolean result = QALogUtility
			                .uploadQALog(AppPreferences.this);

							// A false result only shows a toast; nothing else happens.
							if (!result)
							{
								Toast.makeText(AppPreferences.this,
										"QA log doesn't exist", Toast.LENGTH_LONG).show();
								// No QA log exist, no upload
							}

							return true;
						}

					});
		}

	}
	private void setupDumpHeap()
	{
		dumpHeapButton = findPreference("button_dumpheap");
		if (dumpHeapButton != null)
		{
			dumpHeapButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					
					Nimlog.w(this, "memory usage:(currently)");
					Nimlog.w(this, "Globle" + '\t' + '\t' + "Native"
						+ '\t' + " External");

					// Logs three process-wide counters from android.os.Debug before the dump.
					Nimlog.w(this, Debug.getGlobalAllocSize() + "\t\t"
							+ Debug.getGlobalExternalAllocSize() + "\t\t"
							+ Debug.getGlobalExternalFreedSize());

                    // Post-increment: the first dump passes 0, the next passes 1, and so on.
                    TripUtils.recordHprof(num ++);
                    Toast.makeText(AppPreferences.this, "Dump complete",
							Toast.LENGTH_LONG).show();
					return true;

				}

			});
		}

	}

	/**
	 * Get a list of GPS files from assets/data and /sdcard/gps folder
	 * 
	 * @return ArrayList - list of GPS file paths
	 */
	private ArrayList<String> getGpsFiles()
	{
		ArrayList<String> result = new ArrayList<String>();
		String[] list = null;

		AssetManager assetManager = getAssets();
		try
		{
			// If listing the "data" asset folder throws, list stays null and the asset scan is
			// skipped.
			list = assetManager.list("data");
		} catch (IOException ex)
		{
			Nimlog.v(this, ex.toString());
		}
		if (list != null && list.length > 0)
		{
			for (String s : list)
			{
				// Keeps names whose text after the last dot equals "gps" in any case; "route.GPS"
				// is kept, while "gps" with no dot and "a." with an empty suffix are skipped.
				int index = s.lastIndexOf(".");
				if (index != -1)
				{
					String suffix = s.substring(index + 1);
					if (suffix != null && suffix.length() > 0)
					{
						if (suffix.equalsIgnoreCase("gps"))
						{
							// Asset matches get the relative "data/" prefix, while external
							// matches further down get an absolute path; assets are always listed
							// first.
							result.add("data/" + s);
						}
					}
				}
			}
		}

		// Any exception while reading the external folder is logged, and the asset results found
		// so far are still returned.
		try
		{
			File dir = new File("/sdcard/gps");
			if (dir.isDirectory())
			{
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++)
				{
					String s = files[i].getName();
					int index = s.lastIndexOf(".");
					if (index != -1)
					{
						String suffix = s.substring(index + 1);
						if (suffix != null && suffix.length() > 0)
						{
							if (suffix.equalsIgnoreCase("gps"))
							{
								result.add("/sdcard/gps/" + s);
							}
						}
					}
				}
			}
		} catch (Exception ex)
		{
			Nimlog.i(this, "Read external gps files error.");
		}

		return result;
	}

	/**
	 * Initialize and switch between server
	 * 
	 */
	private void setupServerSwitching()
	{
		listServerChooser = (ListPreference) findPreference(this
				.getString(R.string.SWITCH_SERVER));

		String tempServer = "qa3,dev3,cs3,dev11,qa11,cs11,prod";
		// The split yields seven names, which become both the entries and the values.
		String[] servers = tempServer.split(",");

		if (servers.length > 1)
		{
			listServerChooser.setEntries(servers);
			listServerChooser.setEntryValues(servers);

			// Shows the server currently saved in PreferenceEngine as selected.
			listServerChooser.setValue(PreferenceEngine
					.getInstance(this).getServer());

			listServerChooser
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
					{
						public boolean onPreferenceChange(Preference preference,
								Object newValue)
						{
							// The choice is saved first and then passed to the config engine's
							// switchServer; returning true lets the list store it too.
							PreferenceEngine.getInstance(
									AppPreferences.this).saveServer(
									(String) newValue);
							UiEngine.getInstance(preference.getContext())
									.getConfigEngine()
									.switchServer((String) newValue);
							return true;
						}
					});
		} else
		{
			PreferenceScreen ss = (PreferenceScreen) this
					.getPreferenceScreen().findPreference("DevTools");
			ss.removePreference(listServerChooser);
		}
	}

	/**
	 * called if in pause state
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Reads the engine's QA log setting rather than the checkbox value, then starts or stops
		// logging to match it.
		if (updateQAlog)
		{
			boolean isEnable = PreferenceEngine.getInstance(this)
					.isQALogEnabled();
			if (isEnable)
			{
				// qalog enable then start to log
				QALogUtility.QALogStart();
			} else
			{
				// qalog doesn't enable then stop to log
				QALogUtility.StopQALog();
			}
		}

		updateQAlog = false;
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.basic_option_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String mainMenuTheme = PreferenceEngine.getInstance(this).getMainMenuTheme();
		// With the "map" main menu theme, the home item is hidden.
		if(mainMenuTheme.equals("map")) {
			menu.findItem(R.id.menu_home).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home and exit are handled here, and every item is still passed on to the superclass.
		switch(item.getItemId()) {
		case R.id.menu_home :
			MenuHelper.backToHomeByFlag(this);
			break;
		case R.id.menu_exit:
			showDialog(Constant.EXIT_CONFIRM_DIALOG);
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case PROGRESS_CONNECT_WAIT:
			ProgressDialog waitProgress = new ProgressDialog(this);
			waitProgress.setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ getString(R.string.IDS_ELLIPSIS));
			// Cancelling the wait dialog dismisses it and sends the cancel-OTA command to
			// UiEngine.
			waitProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					UiEngine.getInstance().
						handleUiCmd(Constant.MainViewCmd.MAINVIEW_CANCEL_OTA,
								null, null);
				}
			});
			dialog = waitProgress;
			break;
		case START_EULA_RESULT:
			AlertDialog.Builder builderEula = new AlertDialog.Builder(this);
			builderEula.setTitle(dialogTitle);
			// Not cancelable, so only the OK button closes this dialog.
			builderEula.setMessage(Html.fromHtml(dialogMessage))
			       .setCancelable(false)
			       .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			           }
			       });
			dialog = builderEula.create();
			break;
			
		case DIALOG_ERROR:
			dialog = new ErrorDialog(
					this, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming the error dialog closes the whole settings activity.
							AppPreferences.this.finish();
						}
					}, 
					R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
			break;
		case Constant.EXIT_CONFIRM_DIALOG:
			dialog = UiUtilities.getExitConfirmDialog(this);
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;

		}
		return dialog;
	}
	
    @Override
    public Resources getResources() {
        // Refreshes the base context's locale on every call, so each resource lookup follows the
        // app's language setting.
        LanguageUtil.updateLocale(getBaseContext());
        return super.getResources();
    }
}
