/*
 * Declares what the instruction builders read per maneuver number, together with setters that
 * configure the source: destination, preferences, route options, traffic announce mode, a position
 * override and whether missing pronunciations throw. Methods declaring DataSourceException report
 * a value that does not exist for that maneuver; the exception is unchecked, so the clause
 * documents the case rather than forcing callers to catch it. Pronunciation and traffic-source
 * lookups return nothing and hand their ids back through a caller-supplied Vector.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteOptions;

/**
 * Values of the running trip that instruction sets read while building text, image and audio
 * guidance. DataSource is the implementation.
 */
public interface IDataSource {
	/**
	 * Counterpart of setPosOverride; call it to drop an override set there.
	 */
	void clearPosOverride();
	double getAheadDistanceDataSource(int maneuverNum) throws DataSourceException;
	String getAlternateNameBaseDataSource(int maneuverNum) throws DataSourceException;
	String getAlternateNameDataSource(int maneuverNum) throws DataSourceException;
	String getCardinalDirectionDataSource(int maneuverNum) throws DataSourceException;
	String getCountryCode(int maneuverNum);
	int getCurrentManeuver();
	Place getDestinationLocationDataSource() throws DataSourceException;
	/**
	 * Returns nothing: the ids come back in pronunIds, which the caller creates and keeps, as in
	 * the other Vector-taking pronunciation methods.
	 */
	void getDestinationPronunBaseDataSource(int maneuverNum, java.util.Vector pronunIds) throws DataSourceException;
	void getDestinationPronunDataSource(int maneuverNum, java.util.Vector pronunIds) throws DataSourceException;
	String getDestinationStreetNameBaseDataSource(int maneuverNum) throws DataSourceException;
	String getDestinationStreetNameDataSource(int maneuverNum) throws DataSourceException;
	double getDistanceDataSource(int maneuverNum) throws DataSourceException;
	int getFerriesRemaining();
	void getIntersectionPronunDataSource(int maneuverNum, java.util.Vector pronunIds) throws DataSourceException;
	double getManeuverDistanceDataSource(int maneuverNum) throws DataSourceException;
	double getMaxDistanceDataSource() throws DataSourceException;
	int getNavManeuverPosDataSource(int maneuverNum) throws DataSourceException;
	boolean getNavigatingDataSource() throws DataSourceException;
	double getNextCongestionDistance();
	double getNextCongestionLength();
	int getNextCongestionManeuver();
	double getNextIncidentDistance();
	int getNextIncidentMan();
	int getNextSignificantManeuver(int maneuverNum);
	double getNextSignificantManeuverDist(int maneuverNum);
	TrafficIncidentPlace getNextTrafficIncidentPlace();
	void getOriginPronunDataSource(int maneuverNum, java.util.Vector pronunIds) throws DataSourceException;
	String getOriginStreetNameDataSource(int maneuverNum) throws DataSourceException;
	double getProjectedAheadDistanceDataSource(int maneuverNum) throws DataSourceException;
	double getProjectedDistanceDataSource(int maneuverNum) throws DataSourceException;
	double getProjectedSpeedCameraRemainDistance();
	RouteOptions getRouteSettingsDataSource() throws DataSourceException;
	double getSpeedCameraRemainDistance();
	String getStackCodeDataSource(int maneuverNum) throws DataSourceException;
	/**
	 * Unlike getStackCodeDataSource, it declares no DataSourceException, so the signature does not
	 * tell callers what happens when the maneuver has no stack.
	 */
	double getStackDistanceDataSource(int maneuverNum);
	Place getStartLocationDataSource() throws DataSourceException;
	int getStepDataSource(int maneuverNum) throws DataSourceException;
	int getTotalStepsDataSource(int maneuverNum) throws DataSourceException;
	boolean getTowardDataSource(int maneuverNum) throws DataSourceException;
	int getTrafficAnnounceMode();
	long getTrafficDelay();
	int getTrafficDelayPercentage();
	long getTrafficDelayTime();
	/**
	 * Despite its name, the result also comes back through a Vector named pronunIds rather than as
	 * a return value.
	 */
	void getTrafficSource(int maneuverNum, java.util.Vector pronunIds) throws DataSourceException;
	String getTrafficTurnCodeDataSource();
	double getTripDistanceDataSource() throws DataSourceException;
	double getTripRemainDistanceDataSource() throws DataSourceException;
	long getTripRemainTimeDataSource() throws DataSourceException;
	long getTripTimeDataSource() throws DataSourceException;
	String getTurnCodeDataSource(int maneuverNum) throws DataSourceException;
	boolean getUnnamedDataSource(int maneuverNum) throws DataSourceException;
	boolean getUnnamedIntersectionDataSource(int maneuverNum) throws DataSourceException;
	String getUnnamedIntersectionPronunIdDataSource(int maneuverNum) throws DataSourceException;
	String getUnnamedOriginPronunIdDataSource(int maneuverNum) throws DataSourceException;
	String getUnnamedPronunIdDataSource(int maneuverNum) throws DataSourceException;
	boolean hasPronunVoice(String pronunVoice);
	boolean isFerryOnRoute();
	boolean isInCongestion();
	/**
	 * Asked per maneuver, so the answer may differ between maneuvers of one route.
	 */
	boolean isRightSideTraffic(int maneuverNum);
	boolean isTrafficDelay();
	boolean maneuverPronunExists(int maneuverNum);
	void setDestination(Place place);
	void setNextTrafficIncidentPlace(TrafficIncidentPlace tipOnRoute);
	void setPosOverride(int pos);
	void setPreferences(Preferences prefs);
	/**
	 * Stores the flag that shouldThrowOnPronunMissing reports back, so builders can ask the source
	 * whether a missing pronunciation throws.
	 */
	void setThrowOnPronunMissing(boolean setting);
	void setTrafficAnnounceMode(int tratype);
	/**
	 * Pairs with getRouteSettingsDataSource; the name is spelled with a lower-case r, so call
	 * sites must match it exactly.
	 */
	void setrouteSettings(RouteOptions options);
	boolean shouldThrowOnPronunMissing();
	boolean showSpeedCamera();
}
