package com.jalnetec.app.atlasbook.feature;

/**
 * Feature Command Control Class. This Class should be obtained from the
 * FeatureCommandFactory. After got the Feature Command object, you should
 * register the callbacks required. For the Feature Command Status Control, you
 * should call the corresponded status functions, once called the function, the
 * corresponded callback will run.
 * 
 */
public class FeatureCommand {

	private final String featureID;

	private String[] countryCodes;

	private FeatureCallBack enableCallback;
	private FeatureCallBack unavailableCallback;
	private FeatureCallBack upgradableCallback;
	private FeatureCallBack roamingLimitedCallback;
	
	/**
	 * False until setNeedContinue(true), so by default no continue callback reaches the factory.
	 */
	private boolean needContinue;
	private FeatureCallBack continueCallback;

	/**
	 * Create a Feature Command based on featureID only.
	 * 
	 * @param featureID
	 */
	FeatureCommand(String featureID) {
		this.featureID = featureID;
	}
	
	FeatureCommand(String featureID, String[] countryCodes) {
		this.featureID = featureID;
		// The array is kept as given, not copied.
		this.countryCodes = countryCodes;
	}

	/**
	 * Set Feature Enabled Status for the Feature Command Set in the
	 * FeatureCommandFactory.
	 */
	public void onFeatureEnabled() {
		// Each status method needs its callback registered through setCallback first, or it throws
		// NullPointerException. The command is attached before run() so the callback can read the
		// feature ID and country codes.
		enableCallback.setFeatureCommand(this);
		enableCallback.run();
	}


	/**
	 * Set Feature Disabled Status for the Feature Command Set in the
	 * FeatureCommandFactory.
	 */
	public void onFeatureDisabled() {
		unavailableCallback.setFeatureCommand(this);
		unavailableCallback.run();
	}

	/**
	 * Set Feature Upgradable Status for the Feature Command Set in the
	 * FeatureCommandFactory.
	 */
	public void onFeatureUpgradable() {
		//if the disabled command need continue set the needContinueCallback object to FeatureCommandFactory
		//used in case if user choose to update feature
		if(needContinue) FeatureCommandFactory.mContinueCallback = continueCallback;
		upgradableCallback.setFeatureCommand(this);
		upgradableCallback.run();
	}

	/**
	 * Set Feature Roaming Limited Status for the Feature Command Set in the
	 * FeatureCommandFactory.
	 */
	public void onFeatureRoamingLimited() {
		roamingLimitedCallback.setFeatureCommand(this);
		roamingLimitedCallback.run();
	}

	public String getFeatureID() {
		return featureID;
	}
	
	public String[] getCountryCodes() {
		return countryCodes;
	}
	
	public boolean isNeedContinue() {
		return needContinue;
	}

	public void setNeedContinue(boolean needContinue) {
		this.needContinue = needContinue;
	}

	/**
	 * Register the callbacks.
	 * 
	 * @param enableCb
	 * @param unavailableCb
	 * @param upgradableCb
	 * @param roamingLimitedCb
	 */
	void setCallback(FeatureCallBack enableCb, FeatureCallBack unavailableCb,
			FeatureCallBack upgradableCb, FeatureCallBack roamingLimitedCb) {
		// This form leaves any earlier continueCallback unchanged.
		this.enableCallback = enableCb;
		this.unavailableCallback = unavailableCb;
		this.upgradableCallback = upgradableCb;
		this.roamingLimitedCallback = roamingLimitedCb;
	}
	
	void setCallback(FeatureCallBack enableCb, FeatureCallBack unavailableCb,
			FeatureCallBack upgradableCb, FeatureCallBack roamingLimitedCb, FeatureCallBack continueCb) {
		this.enableCallback = enableCb;
		this.unavailableCallback = unavailableCb;
		this.upgradableCallback = upgradableCb;
		this.roamingLimitedCallback = roamingLimitedCb;
		this.continueCallback = continueCb;
	}
}
