package com.jalnetec.nb.navigation;

/**
 * The realistic overhead sign shown at a maneuver. NavOverheadSignInformationImpl is the
 * implementation.
 */
public interface NavOverheadSignInformation {

	public String getOverheadSignName();

	public String getOverheadSignNamePortrait();

	public String getOverheadSignType();

	public String getOverheadSignVersion();
}
