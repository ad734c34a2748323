/*
 * Keeps a table of app features keyed by code and decides, for each feature command, whether it
 * runs as enabled, upgradable, disabled or roaming-limited. Store features are loaded first by
 * updateDownloadFeatures, which clears the table and gives each entry status 3. Default features
 * from the resource engine are then merged in: downloaded status, dates and regions stay, while
 * names, roaming limits and types come from the defaults. Purchase errors show a yes/no dialog;
 * both answers send UI command 70004, and only the yes path opens the bundle list when it
 * completes.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.content.Intent;

import com.jalnetec.ab.auth.Feature;
import com.jalnetec.ab.auth.PurchaseOption;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.feature.AppFeature;
import com.jalnetec.app.atlasbook.feature.BundleListActivity;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommand;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.app.util.log.QALogUtility;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Location;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FeatureEngine {

	/**
	 * Feature code to feature. Cleared on each store download, and filled lazily by processCommand
	 * when it is empty.
	 */
	private Hashtable<String, AppFeature> featureList = new Hashtable<String,AppFeature>();
	private UiEngine engine = null;

	/**
	 * Read by getLastKnownCountryCode before it falls back to the stored position country.
	 */
	private Location lastKnownLocation;//Last known location
	
	FeatureEngine(UiEngine engine)
	{
		this.engine = engine;
	}
	
	/**
	 * Check whether a feature available in given regions.
	 *  
	 * <ol>
	 * <li>feature without regions: available</li>
	 * <li><code>null</code> or empty array: current country code</li>
	 * <li>null or empty entry: current country code</li>
	 * </ol>
	 */
	private boolean isCountryAvailable(AppFeature feature, String[] countryCodes) {
		// Starts true, so a feature with no regions is available everywhere.
		boolean ret = true;
		if (feature.getRegions() != null && feature.getRegions().length != 0) {
			if (countryCodes != null && countryCodes.length != 0) {
				// Every given code must be in the feature's regions, and the first miss gives
				// false; for example, regions {US} with codes {US, CA} gives false at CA.
				for (int i = 0; i < countryCodes.length; i++) {
					// Blank entries are overwritten in the caller's own array with the last known
					// country, so the caller sees the substituted codes afterwards.
					if (countryCodes[i] == null || countryCodes[i].length() == 0) {
						countryCodes[i] = UiEngine.getInstance().getFeatureEngine().getLastKnownCountryCode();
					}
					if (!feature.existsInRegions(countryCodes[i])) {
						ret = false;
						break;
					}
				}
			}else{
				// With no codes given, only the last known country is checked.
				ret=	(feature.existsInRegions(UiEngine.getInstance().getFeatureEngine().getLastKnownCountryCode()) ? true : false); 
			}
		}

		return ret;
	}

	/**
	 * This method updates downloaded feature from store and then pass these downlaoded feature to be merged with default feature
	 * 
	 * @param FeatureList - List of all feature as presented in a downloaded Store
	 */
	public void updateDownloadAndMergeDefaultFeatures(Vector<Feature> FeatureList){
		// The download step clears the table first, so the merge then fills in defaults without
		// erasing downloaded status.
		updateDownloadFeatures(FeatureList);
		mergeDefaultAppFeatureList();
	}
	
	/**
	 * Sole function for appending retrieved list from file set to hash table list. 
	 */
	public void mergeDefaultAppFeatureList(){
		Hashtable<String, AppFeature> features = null;	
		Enumeration<String> enu = null;
		
		// When this is null, no feature is merged, but the carousel preference check below still
		// runs.
		features = engine.getResourceEngine().getFeatureList();
		
		if(features != null)
		{
			enu = features.keys();
		}
		
		while(features != null && enu.hasMoreElements())
		{
			String id = enu.nextElement();
			String message = "Feature: " + id + ", " + features.get(id).getName();
			QALogUtility.writeLog(message);
			Nimlog.i(this, message);
			// A new code is stored as the default object itself. An existing entry keeps its
			// status, end date, recurrence and regions and takes only the name, roaming limit and
			// type from the defaults.
			if(!featureList.containsKey(id))
			{
				featureList.put(id,features.get(id));
			}
			else
			{
				featureList.get(id).setName(features.get(id).getName());
				featureList.get(id).setRoamingLimitation(features.get(id).isRoamingLimited());
				featureList.get(id).setType(features.get(id).getType());
			}
		}
		// Runs after every merge, so the theme follows the merged carousel feature.
		updateHomeScreenPreference();
	}
	/**
	 *  Update home screen preference if Carousel is disabled
	 */
	private void updateHomeScreenPreference(){
		// Passed as both the second and third outcome callbacks, while the first does nothing;
		// whichever of those two fires switches the main menu theme to map.
		FeatureCallBack disableCb = new FeatureCallBack() {

			public void run() {
				PreferenceEngine.getInstance(engine.getAppContenxt()).saveMainMenuTheme("map");
			}

		};
		
		FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck("CAROSL", FeatureCommandFactory.doNothingCallback, disableCb, disableCb);
	}
	/**
	 * This method receives an {@link Vector} of {@link Feature} present in a downlaoded Store.
	 * Iterates through the list and create a similar list as an {@link Hashtable} of {@link AppFeature}
	 * @param features
	 */
	public void updateDownloadFeatures(Vector<Feature> features)
	{
		// Features missing from the new store disappear until defaults are merged back in.
		featureList.clear();
		for(int i=0;i<features.size();i++)
		{
			AppFeature feature= new AppFeature(features.get(i).getName(),"");
			feature.setRecurrenceType(features.get(i).getType());
			feature.setEndDate(features.get(i).getEndDate());
			feature.setRegions(features.get(i).getRegions());		
			// Status 3 is the value getSubscribedFeatures selects, and processCommand treats it
			// like 0, running the region and roaming checks.
			feature.setStatus((byte) 3);
			updateAppFeature(feature);
		}
	}
	/**
	 * Clears all features from the feature list
	 */
	public void clearFeatures()
	{
		featureList.clear();
	}

	private void updateAppFeature(AppFeature feature){
		String id=feature.getCode();

		String message = "Feature: " + id + ", " + feature.getName();
		QALogUtility.writeLog(message);
		Nimlog.i(this, message);

		// The map controller is reset whenever this code is applied, whether the entry is new or
		// updated.
		if(id.equalsIgnoreCase("NMDT"))
		{
			engine.getMapController().reset();
		}
		// An existing object is kept and only its end date, recurrence, regions and status are
		// overwritten. If a store lists the same code twice, the later entry's values win.
		if(!featureList.containsKey(id))
		{
			featureList.put(id,feature);
		}
		else
		{
			featureList.get(id).setEndDate(feature.getEnddate());
			featureList.get(id).setRecurrenceType(feature.getRecurrenceType());
			featureList.get(id).setRegions(feature.getRegions());
			featureList.get(id).setStatus(feature.getStatus());
		}
	}
	public ArrayList<AppFeature> getSubscribedFeatures()
	{
		ArrayList<AppFeature> features=new ArrayList<AppFeature>();
		Enumeration<String> enu = featureList.keys();
		while(enu.hasMoreElements())
		{
			String id=enu.nextElement();
			// Only status 3 counts. The order follows Hashtable enumeration, not the order in
			// which entries were added.
			if(featureList.get(id).getStatus()==3)
			{
				features.add(featureList.get(id));
			}
		}
		return features;
	}
	/***************************************************************************
	 * get feature list
	 **************************************************************************/	
	public Hashtable<String, AppFeature> getFeatureList(){
		return this.featureList;
	}
	
	/***************************************************************************
	 * Returned the status of the CPOI feature
	 *@return returned defaulted value is 1.
	 **************************************************************************/	
 public byte getCPOIFeatureStatus(){
	 
	 byte status=1;
	 
	 // Defaults to 1 when CPOI is absent, which processCommand maps to upgradable.
	 if(featureList!=null && featureList.size()>0 && featureList.containsKey("CPOI"))
	 {
		 status=featureList.get("CPOI").getStatus();
	 }
	 return status;
	 
 }
	
	void processCommand(FeatureCommand comm, boolean needCheckRegion, String[] countryCodes)
	{
		//Check feature list
		if(featureList.size()==0 )
		{
			mergeDefaultAppFeatureList();
		}
		String featureID=comm.getFeatureID();

		
		//Check global configuration
		AppFeature feature=featureList.get(featureID);
        // An unknown feature code is treated as enabled.
        if (feature == null) {
            Nimlog.i(this, "feature " + featureID + " doesn't exist");
            comm.onFeatureEnabled();
		} else if (!PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).isBillingEnabled()) {
			Nimlog.i(this, "billing is off");
			//Handle RoamingLimited case
			if (feature != null && Utilities.isRoaming() && feature.isRoamingLimited()) {
				comm.onFeatureRoamingLimited();
			} else {
				comm.onFeatureEnabled();
			}

		} else {
            byte status = feature.getStatus();
			switch (status) {
				case 0:
				case 3:
					{
						boolean noUpgradeBundle = true;
						Vector<PurchaseOption.Bundle> bundles = ClientStoredInfo.getPurchasingBundles();
						// noUpgradeBundle is true when there are no purchasable bundles.
						if (bundles == null || bundles.size() == 0) {
							noUpgradeBundle = true;
						} else {
							noUpgradeBundle = false;
						}

						//Handle RegionLimited case
						if (needCheckRegion && !isCountryAvailable(feature, countryCodes) && !noUpgradeBundle) {
							comm.onFeatureUpgradable();
						} else {
							//Handle RoamingLimited case
							if (Utilities.isRoaming() && feature.isRoamingLimited()) {
								comm.onFeatureRoamingLimited();
							} else {
								comm.onFeatureEnabled();
							}
						}
					}
					break;
				case 1:
					comm.onFeatureUpgradable();
					break;
				case 2:
					comm.onFeatureDisabled();
					break;
				// For any other status no callback fires, so the command is left without an
				// outcome.
				default:
					break;
			}
		}
	}

	public Location getLastKnownLocation() {
		return this.lastKnownLocation;
	}

	public void setLastKnownLocation(Location lastKnownLoc) {
		lastKnownLocation = lastKnownLoc;
	}
	
	public String getLastKnownCountryCode() {
		String position = null;
		// The location's country is preferred, otherwise the position country saved in preferences
		// is used.
		if (lastKnownLocation != null
				&& lastKnownLocation.getCountry() != null) {
			position = lastKnownLocation.getCountry();
		} else {
			// TODO Formulate the locale using position code as refrence
			position = PreferenceEngine.getInstance(engine.getAppContenxt()).getPositionCountryCode();
		}

		return position;
	}

	public void handleException(BaseActivity cxt, String errormsg) {

		// Other activities in the stack section are finished, keeping the caller's class and the
		// main and navigation screens, before the dialog appears.
		BaseActivity.actStack.finishSectionExcept(cxt.getClass(), MainViewActivity.class, NavigationMainActivity.class);
		
		processException(cxt, errormsg, false);
	}

	private void processException(final Context cxt, String errormsg, final boolean isFromMainMenu) {
		
		// Status 4 shows progress, 1 and 5 dismiss it, and 3 takes the exception from
		// parameters[1] and shows its mapped error string; 0, 2 and 6 are ignored.
		final UiEngine.UiCallBack cb = new UiEngine.UiCallBack() {
			public void onStatusChanged(int commandId, int status, Object[] parameters)
			{
				switch (status) {
					case 4:
						Nimlog.i(this, "Auth request start 4299");
						showProgressDialog(cxt);
						break;
					case 0:
					case 2:
					case 6:
						break;
					case 1:
						DialogActivityHelper.dismissDialog();
						break;
					case 3:
						Nimlog.i(this, "Auth request error 4299");
						NBException excp = ((NimExceptionReply)parameters[1]).getException();
						DialogActivityHelper.dismissDialog();
						showErrorDialog(cxt, ErrorController.getNBExceptionErrStringId(excp));
						break;
					case 5:
						DialogActivityHelper.dismissDialog();
						break;
					default:
						Nimlog.e(this, "Undefined switch case.");
				}
			}
		};
		
		
		DialogActivityHelper.showAlertDialog(errormsg, R.string.IDS_YES, R.string.IDS_NO, new DialogActivityHelper.IDialogAction() {
			public void onYesClick() {
				updateListFeature(cxt, isFromMainMenu);
			}
			public void onNoClick() {
				// The purchase message timestamp is reset to 0 before command 70004 is sent, in
				// the same way on No and on Cancel.
				ClientStoredInfo.setPurchaseMessageTimestamp(0);
				engine.handleUiCmd(70004, null, cb);
				
			}
			public void onCancel() {
				ClientStoredInfo.setPurchaseMessageTimestamp(0);
				engine.handleUiCmd(70004, null, cb);
			}
		});
		
	}

	public void handleMainMenuException(Context ctx, String errormsg) {
		
		processException(ctx, errormsg, true);
	}

	private void updateListFeature(final Context cxt, final boolean isFromMainMenu) {
		// This callback differs from processException's only on completion (status 1), where it
		// opens the bundle list.
		ClientStoredInfo.setPurchaseMessageTimestamp(0);
		UiEngine.getInstance(cxt).handleUiCmd(70004, null, new UiEngine.UiCallBack() {

			public void onStatusChanged(int commandId, int status, Object[] parameters) {
				switch (status) {
					case 4:
						Nimlog.i(this, "Auth request start 4299");
						showProgressDialog(cxt);
						break;
					case 0:
					case 2:
					case 6:
						break;
					case 1:
						Nimlog.i(this, "Auth request complete 4299 ");
						
						// save the theme to carousel
						if (isFromMainMenu) {
							PreferenceEngine.getInstance(engine.getAppContenxt()).saveMainMenuTheme("carousel");
						}

						Intent intent = new Intent(cxt, BundleListActivity.class);
						// The bundle list is filtered by the feature id held in ClientStoredInfo
						// and that feature's country codes.
						intent.putExtra("filter_featureId", ClientStoredInfo.getFeatureId());
						intent.putExtra("filter_countrycode", ClientStoredInfo.getCountryCodesByFeatureId(ClientStoredInfo.getFeatureId()));
						// Started from the UiEngine's application context, not from cxt.
						UiEngine.getInstance().getAppContenxt().startActivity(intent);
						// close the progress dialog
						DialogActivityHelper.dismissDialog();
						break;
					case 3:
						Nimlog.i(this, "Auth request error 4299");
						NBException excp = ((NimExceptionReply) parameters[1]).getException();
						DialogActivityHelper.dismissDialog();
						showErrorDialog(cxt, ErrorController.getNBExceptionErrStringId(excp));
						break;
					case 5:
						DialogActivityHelper.dismissDialog();
						break;
					default:
						Nimlog.e(this, "Undefined switch case.");
				}				
			}
		});
	}

	private void showErrorDialog(Context cxt, String errormsg) {
		
		// Passing 0 as the second label leaves only an OK button, and only OK dismisses the
		// dialog.
		DialogActivityHelper.showAlertDialog(errormsg, R.string.IDS_OK, 0, new DialogActivityHelper.IDialogAction() {
			public void onYesClick() {
				DialogActivityHelper.dismissDialog();
			}
			public void onNoClick()
			{

			}
			public void onCancel()
			{

			}
		});
	}

	private void showProgressDialog(Context cxt) {
		
		// The actions do nothing; the dialog closes only through dismissDialog calls in the status
		// callbacks.
		DialogActivityHelper.showProgressDialog(cxt
				.getString(R.string.IDS_VALIDATING_SUBSCRIPTION),
				new DialogActivityHelper.IDialogAction() {

					public void onYesClick() {
					}
					public void onNoClick() {
					}
					public void onCancel() {
					}
				});
	}

}
