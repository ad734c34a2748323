package com.jalnetec.app.atlasbook.feature;

import java.util.ArrayList;

import com.jalnetec.app.atlasbook.core.UiEngine;

/**
 * One feature of the application as the feature engine keeps it: code, name and type from the
 * fileset feature list, and status (0/3 usable, 1 upgradable, 2 disabled), recurrence, end date
 * and regions from the account's subscription.
 */
public class AppFeature {
	private String code;
	private String name;
	private String type;
	private byte status;
	private String recurrenceType;
	private String endDate;
	private String[] regions;
	private boolean roamingLimited;

	public AppFeature(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * A bundle can be cancelled when one of its features is subscribed (status 3).
	 */
	public static boolean isCancelable(String[] featureCodes) {
		if (featureCodes == null) {
			return false;
		}
		ArrayList<AppFeature> subscribed = UiEngine.getInstance().getFeatureEngine()
				.getSubscribedFeatures();
		for (int i = 0; i < featureCodes.length; i++) {
			for (int j = 0; j < subscribed.size(); j++) {
				if (subscribed.get(j).getCode().equals(featureCodes[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public String getRecurrenceType() {
		return recurrenceType;
	}

	public void setRecurrenceType(String recurrenceType) {
		this.recurrenceType = recurrenceType;
	}

	public String getEnddate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String[] getRegions() {
		return regions;
	}

	public void setRegions(String[] regions) {
		this.regions = regions;
	}

	/**
	 * @return whether the country code is one of the feature's regions
	 */
	public boolean existsInRegions(String countryCode) {
		if (regions == null || countryCode == null) {
			return false;
		}
		for (int i = 0; i < regions.length; i++) {
			if (countryCode.equalsIgnoreCase(regions[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean isRoamingLimited() {
		return roamingLimited;
	}

	public void setRoamingLimitation(boolean limited) {
		roamingLimited = limited;
	}
}
