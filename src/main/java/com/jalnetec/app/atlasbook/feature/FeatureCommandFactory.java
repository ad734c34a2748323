package com.jalnetec.app.atlasbook.feature;

import android.content.Intent;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.UiEngine;

/**
 * Builds feature commands and submits them to the feature engine, which runs the callback of the
 * outcome: enabled, unavailable, upgradable (purchase) or limited while roaming. Callbacks not
 * given default to doing nothing (unavailable), offering the purchase screen filtered by the
 * feature and countries (upgradable) and telling that the feature does not work while roaming.
 */
public class FeatureCommandFactory {

	private static FeatureCommandFactory instance;

	/** A callback that does nothing. */
	public static final FeatureCallBack doNothingCallback = new FeatureCallBack() {
		public void run() {
		}
	};

	/** What to continue with once an upgrade asked for by a command has been bought. */
	static FeatureCallBack mContinueCallback;

	private FeatureCommandFactory() {
	}

	public static synchronized FeatureCommandFactory getInstance() {
		if (instance == null) {
			instance = new FeatureCommandFactory();
		}
		return instance;
	}

	public FeatureCallBack getContinueCallback() {
		return mContinueCallback;
	}

	public void clearContinueCallback() {
		mContinueCallback = null;
	}

	/**
	 * Asks whether to upgrade; yes opens the purchase list filtered by the command's feature and
	 * countries.
	 */
	private FeatureCallBack createUpgradeCallback() {
		return new FeatureCallBack() {
			public void run() {
				final FeatureCommand command = getFeatureCommand();
				DialogActivityHelper.showAlertDialog(UiEngine.getInstance().getAppContenxt()
						.getString(R.string.IDS_THIS_FEATURE_REQUIRES_AN_UPGRADE), R.string.IDS_YES,
						R.string.IDS_NO, new DialogActivityHelper.IDialogAction() {
							public void onYesClick() {
								DialogActivityHelper.dismissDialog();
								Intent intent = new Intent(UiEngine.getInstance().getAppContenxt(),
										BundleListActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("filter_featureId", command.getFeatureID());
								intent.putExtra("filter_countrycode", command.getCountryCodes());
								UiEngine.getInstance().getAppContenxt().startActivity(intent);
							}

							public void onNoClick() {
								DialogActivityHelper.dismissDialog();
							}

							public void onCancel() {
							}
						});
			}
		};
	}

	private FeatureCallBack createRoamingCallback() {
		return new FeatureCallBack() {
			public void run() {
				DialogActivityHelper.showAlertDialog(R.string.IDS_ERROR_NOT_A_ROAMING_FEATURE);
			}
		};
	}

	private void submit(String featureId, FeatureCallBack enable, FeatureCallBack unavailable,
			FeatureCallBack upgradable, FeatureCallBack roaming, boolean needContinue,
			FeatureCallBack continueCb, boolean checkRegion, String[] countryCodes) {
		FeatureCommand command = new FeatureCommand(featureId, countryCodes);
		command.setNeedContinue(needContinue);
		command.setCallback(enable, unavailable, upgradable, roaming, continueCb);
		UiEngine.getInstance().submitCommand(command, checkRegion, countryCodes);
	}

	// ----------------------------------------------- without region check

	public void createFeatureCommandWithoutRegionCheck(String featureId, FeatureCallBack enable) {
		submit(featureId, enable, doNothingCallback, createUpgradeCallback(), createRoamingCallback(),
				false, null, false, null);
	}

	public void createFeatureCommandWithoutRegionCheck(String featureId, FeatureCallBack enable,
			FeatureCallBack unavailable, FeatureCallBack upgradable) {
		submit(featureId, enable, unavailable, upgradable, unavailable, false, null, false, null);
	}

	public void createFeatureCommandWithoutRegionCheck(String featureId, FeatureCallBack enable,
			boolean needContinue, FeatureCallBack continueCb) {
		submit(featureId, enable, doNothingCallback, createUpgradeCallback(), createRoamingCallback(),
				needContinue, continueCb, false, null);
	}

	public void createFeatureCommandWithoutRegionCheck(String featureId, FeatureCallBack enable,
			FeatureCallBack unavailable, FeatureCallBack upgradable, boolean needContinue,
			FeatureCallBack continueCb) {
		submit(featureId, enable, unavailable, upgradable, unavailable, needContinue, continueCb,
				false, null);
	}

	/**
	 * Runs enable when the feature is usable; every other outcome does nothing.
	 */
	public void createFeatureCommandDefaultDoNothing(String featureId, FeatureCallBack enable) {
		submit(featureId, enable, doNothingCallback, doNothingCallback, doNothingCallback, false,
				null, false, null);
	}

	// ----------------------------------------------- with region check

	public void createAndSubmitFeatureCommand(String featureId, FeatureCallBack enable,
			String countryCode) {
		createAndSubmitFeatureCommand(featureId, enable, new String[] { countryCode });
	}

	public void createAndSubmitFeatureCommand(String featureId, FeatureCallBack enable,
			String[] countryCodes) {
		submit(featureId, enable, doNothingCallback, createUpgradeCallback(), createRoamingCallback(),
				false, null, true, countryCodes);
	}

	public void createAndSubmitFeatureCommand(String featureId, FeatureCallBack enable,
			boolean needContinue, FeatureCallBack continueCb, String[] countryCodes) {
		submit(featureId, enable, doNothingCallback, createUpgradeCallback(), createRoamingCallback(),
				needContinue, continueCb, true, countryCodes);
	}

	public void createAndSubmitFeatureCommand(String featureId, FeatureCallBack enable,
			FeatureCallBack unavailable, FeatureCallBack upgradable, String[] countryCodes) {
		submit(featureId, enable, unavailable, upgradable, unavailable, false, null, true,
				countryCodes);
	}

	public void createAndSubmitFeatureCommand(String featureId, FeatureCallBack enable,
			FeatureCallBack unavailable, FeatureCallBack upgradable, boolean needContinue,
			FeatureCallBack continueCb, String[] countryCodes) {
		submit(featureId, enable, unavailable, upgradable, unavailable, needContinue, continueCb,
				true, countryCodes);
	}

	/**
	 * Checks the feature in the given countries; a feature limited while roaming says so.
	 */
	public void createFeatureCommandWithRoamingLimitationCheck(String featureId,
			FeatureCallBack enable, boolean needContinue, FeatureCallBack continueCb,
			String[] countryCodes) {
		submit(featureId, enable, doNothingCallback, createUpgradeCallback(), createRoamingCallback(),
				needContinue, continueCb, true, countryCodes);
	}
}
