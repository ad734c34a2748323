package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.internal.data.Point;
import com.jalnetec.nb.navigation.internal.AverageSpeed;
import com.jalnetec.nb.navigation.internal.RoutePosition;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.StringUtil;

/**
 * Mutable snapshot of navigation progress for one trip: maneuver position, distances and times,
 * GPS fix data and display flags. Nothing here is synchronized, and copies share most referenced
 * objects with their source.
 */
public class NavigationState {
	private int currManeuverNumber;
	private boolean showStack;
	/**
	 * Stays null until setInitialFix is called; copy() carries over whatever reference the source
	 * holds.
	 */
	private GPSPosition initialFix = null;
	/**
	 * Starts as an empty GPSPositionData rather than null, so toString can read its latitude and
	 * longitude before any fix arrives.
	 */
	private GPSPosition currentFix = new GPSPositionData();
	private long gpsTime;
	/**
	 * -999 lies outside any compass heading, so it cannot be mistaken for a measured heading.
	 */
	private double lastHeading = -999.0;
	private long lastHeadingTime;
	private int wrongWayCount;
	private int recalcCount;
	private int initialRouteMatchesNeeded;
	private boolean initialRouteMatch = false;
	/**
	 * -1 is not a maneuver index, since maneuver numbers start at 0 as the loop in
	 * getDistanceFromStartofTrip shows.
	 */
	private int lastDistManeuver = -1;
	private double lastDist;

	private int maneuverProgress;
	private int segmentProgress;
	private NavManeuver currentManeuver;
	private short status;
	private boolean recalcRoute;
	private int recalcReason = 0;
	/**
	 * Both route positions start non-null; toString and getDistanceFromStartofTrip read
	 * currRoutePos without a null check.
	 */
	private IRoutePosition currRoutePos = new RoutePosition();
	private IRoutePosition nextRoutePos = new RoutePosition();
	private String currentStreet;
	private String currentSecondaryStreet;
	private int stackManeuverNum;
	private double stackDistance;
	private double turnRemainDistance;
	private long turnRemainTime;

	private double tripRemainDistance;
	private long tripRemainTime;
	private short pos = -1;
	private double turnLatitude;
	private double turnLongitude;
	private long trafficDelayTime;
	private double heading;
	private double startupHeading;
	private double fixSpeed;
	private double currentSpeed;
	private double latitude;
	private double longitude;
	private int gpsQuality;
	private boolean onRoute;
	private boolean speeding;
	/**
	 * Starts true, so a new state reads as if a recalculation had just happened until
	 * setJustDidRecalc(false) is called.
	 */
	private boolean justDidRecalc = true;
	private double tapeDist;
	private double showTapeDist;
	private boolean showTape;
	private boolean showTurnMap;
	private boolean instructStarting;
	private boolean firstFixDone;
	private FormattedTextBlock maneuverText;
	private FormattedTextBlock arrivalText;
	private FormattedTextBlock stackText;
	private int ferryStatus = -1;
	private int relcDeniedCounter = 4;
	private int error;

	private String turnImageId;
	private String turnImageSmallId;
	private String stackImageId;
	private StreetInfo destStreet;
	private AverageSpeed avgSpeed;
	private String turnCode;
	
	private short resumeStatus;
	private short warmResumeStatus;
	private short routeUpdateStatus;
	private boolean inLookAheadView;
	private boolean inTurnMapView;
	
	private Trip trip;
	private Point[] frustum;
	
	/**
	 * -999 lies outside the latitude and longitude ranges; toString prints it as is until the
	 * setters are called.
	 */
	private double adjustedLatitude = -999;
	private double adjustedLongitude = -999;
	
	private boolean onRouteEver = false;
	
	private boolean maneuverChanged;
	
	private boolean isOverheadSignInfoAvailable;
	private NavOverheadSignInformation overheadSignInformation;
	
	private MapFrameData currentFrame;
	private boolean isEnhancedFrameDataAvailable;

	/**
	 * The trip must be non-null: its preferences are read here to seed the match count and build a
	 * fresh AverageSpeed.
	 */
	public NavigationState(Trip t) {
		trip = t;
		Preferences p = t.getNavPreference();
		// Read once at construction; a later preference change does not alter this value, which
		// only setInitialRouteMatchesNeeded can change.
		initialRouteMatchesNeeded = p.getStartupMinMatches();
		avgSpeed = new AverageSpeed(p.getAvgSpeedA(), p.getNumPtsForValid(),
				p.getDefaultManeuverSpeed(), p.getAvgSpeedThreshold(),
				p.getAvgSpeedUpdateBelow(), p.getAvgSpeedUpdateAbove());

	}

	/**
	 * Builds a state on the same trip and then overwrites it from this one. The AverageSpeed made
	 * by the constructor is discarded in favour of this state's own object.
	 */
	public NavigationState copy() {
		NavigationState ns = new NavigationState(trip);
		ns.copy(this);
		return ns;
	}

	/*
	 * Shallow copy of the given state's fields
	 */
	public void copy(NavigationState in) {
		// Fields not assigned here keep this instance's values: trip, overheadSignInformation,
		// isOverheadSignInfoAvailable and isEnhancedFrameDataAvailable. Object fields are shared,
		// not duplicated, so changing the contents of a route position, fix, text block or frustum
		// array shows through in both states.
		currentManeuver = in.currentManeuver;
		currManeuverNumber = in.currManeuverNumber;
		showStack = in.showStack;
		initialFix = in.initialFix;
		currentFix = in.currentFix;
		gpsTime = in.gpsTime;
		lastHeading = in.lastHeading;
		lastHeadingTime = in.lastHeadingTime;
		wrongWayCount = in.wrongWayCount;
		recalcCount = in.recalcCount;
		initialRouteMatchesNeeded = in.initialRouteMatchesNeeded;
		initialRouteMatch = in.initialRouteMatch;
		lastDistManeuver = in.lastDistManeuver;
		lastDist = in.lastDist;
		maneuverProgress = in.maneuverProgress;
		segmentProgress = in.segmentProgress;
		status = in.status;
		recalcRoute = in.recalcRoute;
		recalcReason = in.recalcReason;
		currRoutePos = in.currRoutePos; 
		nextRoutePos = in.nextRoutePos;
		currentStreet = in.currentStreet;
		currentSecondaryStreet = in.currentSecondaryStreet;
		stackManeuverNum = in.stackManeuverNum;
		stackDistance = in.stackDistance;
		turnRemainDistance = in.turnRemainDistance;
		turnRemainTime = in.turnRemainTime;

		tripRemainDistance = in.tripRemainDistance;
		tripRemainTime = in.tripRemainTime;
		pos = in.pos;
		turnLatitude = in.turnLatitude;
		turnLongitude = in.turnLongitude;
		trafficDelayTime = in.trafficDelayTime;
		heading = in.heading;
		startupHeading = in.startupHeading;
		fixSpeed = in.fixSpeed;
		currentSpeed = in.currentSpeed;
		latitude = in.latitude;
		longitude = in.longitude;
		gpsQuality = in.gpsQuality;
		onRoute = in.onRoute;
		speeding = in.speeding;
		tapeDist = in.tapeDist;
		showTapeDist = in.showTapeDist;
		showTape = in.showTape;
		showTurnMap = in.showTurnMap;
		instructStarting = in.instructStarting;
		justDidRecalc = in.justDidRecalc;
		firstFixDone = in.firstFixDone;
		maneuverText = in.maneuverText;
		arrivalText = in.arrivalText;
		stackText = in.stackText;
		ferryStatus = in.ferryStatus;
		relcDeniedCounter = in.relcDeniedCounter;
		error = in.error;
		turnImageId = in.turnImageId;
		turnImageSmallId = in.turnImageSmallId;
		stackImageId = in.stackImageId;
		destStreet = in.destStreet;
		// Shares the source's AverageSpeed, so speed samples added through either state feed the
		// same average.
		avgSpeed = in.avgSpeed;
		turnCode = in.turnCode;
		
		resumeStatus = in.resumeStatus;
		warmResumeStatus = in.warmResumeStatus;
		routeUpdateStatus = in.routeUpdateStatus;
		inLookAheadView = in.inLookAheadView;
		inTurnMapView = in.inTurnMapView;
		
		adjustedLatitude = in.adjustedLatitude;
		adjustedLongitude = in.adjustedLongitude;
		onRouteEver = in.onRouteEver;
		
		maneuverChanged = in.maneuverChanged;
		
		currentFrame = in.currentFrame;
		// The array itself is shared, so writing into an element changes both states.
		frustum = in.frustum;
	}

	/**
	 * Return the adjusted latitude
	 * 
	 * @return The adjusted latitude
	 */
	public double getAdjustedLatitude() {
		return adjustedLatitude;
	}
	
	/**
	 * Return the adjusted longitude
	 * 
	 * @return The adjusted longitude
	 */
	public double getAdjustedLongitude() {
		return adjustedLongitude;
	}
	
	/**
	 * @return The arrival point text
	 */
	public FormattedTextBlock getArrivalText() {
		return arrivalText;
	}

	/**
	 * @return the avgSpeed
	 */
	public AverageSpeed getAvgSpeed() {
		return avgSpeed;
	}

	/**
	 * @return the currManeuverNumber
	 */
	public int getCurrManeuverNumber() {
		return currManeuverNumber;
	}

	public IRoutePosition getCurrRoutePos() {
		return currRoutePos;
	}
	
	/**
	 * @return The current fix
	 */
	public GPSPosition getCurrentFix() {
		return currentFix;
	}
	
	/**
	 * @return The current maneuver
	 */
	public NavManeuver getCurrentManeuver() {
		return currentManeuver;
	}
	
	/**
	 * @return The current secondary street
	 */
	public String getCurrentSecondaryStreet() {
		return currentSecondaryStreet;
	}
	
	/**
	 * @return the currentSpeed
	 */
	public double getCurrentSpeed() {
		return currentSpeed;
	}
	
	/**
	 * @return The current street
	 */
	public String getCurrentStreet() {
		return currentStreet;
	}

	/**
	 * @return The destination street
	 */
	public StreetInfo getDestStreet() {
		return destStreet;
	}

	/**
	 * Distance already covered on the route: the full length of every maneuver before the current
	 * one, plus the part of the current maneuver already driven. Example: maneuvers of 500, 300
	 * and 200 with current maneuver 2 and 50 remaining give 500 + 300 + (200 - 50) = 950.
	 */
	public double getDistanceFromStartofTrip() {
		double totalDist = 0;
		// A negative maneuver number gives 0 without touching the trip.
		if (currManeuverNumber >= 0) {
			RouteInformation ri = trip.getRouteInfo();
			int numberOfManeuvers = ri.getManeuverCount();
			for (int i = 0; i < numberOfManeuvers; i++) {
				if (currManeuverNumber == i) {
					// Fetched from the route info by index, not taken from the field of the same
					// name, which this local hides.
					NavManeuver currentManeuver = ri.getManeuver(this
							.getCurrManeuverNumber());
					if (currentManeuver != null) {
						// If the remaining distance is greater than the maneuver length, this adds
						// a negative amount.
						totalDist += currentManeuver.getDistance()
								- currRoutePos.getManeuverDistanceRemaining();
					}
					// Later maneuvers are never counted. If the current maneuver number is at or
					// past the maneuver count, this branch never runs and the result is the whole
					// route length.
					break;
				} else {
					// Null maneuvers add nothing, so a gap in the route info shortens the total
					// rather than failing.
					NavManeuver tempNm = ri.getManeuver(i);
					if (tempNm != null) {
						totalDist += tempNm.getDistance();
					}
				}
			}
		}
		return totalDist;
	}
	/**
	 * @return The error code
	 */
	public int getError() {
		return error;
	}

	/**
	 * @return the ferryStatus
	 */
	public int getFerryStatus() {
		return ferryStatus;
	}

	/**
	 * @return An array of Points that surround the frustum
	 */
	public Point[] getFrustum() {
		return frustum;
	}

	/**
	 * @return The current GPS quality
	 */
	public int getGpsQuality() {
		return gpsQuality;
	}

	/**
	 * @return The current GPS time
	 */
	public long getGpsTime() {
		return gpsTime;
	}

	/**
	 * @return The current heading
	 */
	public double getHeading() {
		return heading;
	}
	public GPSPosition getInitialFix() {
		return initialFix;
	}

	/**
	 * @return the initialRouteMatchesNeeded
	 */
	public int getInitialRouteMatchesNeeded() {
		return initialRouteMatchesNeeded;
	}

	/**
	 * @return the lastDist
	 */
	public double getLastDist() {
		return lastDist;
	}

	/**
	 * @return the lastDistManeuver
	 */
	public int getLastDistManeuver() {
		return lastDistManeuver;
	}

	/**
	 * @return the lastHeading
	 */
	public double getLastHeading() {
		return lastHeading;
	}

	/**
	 * @return the lastHeadingTime
	 */
	public long getLastHeadingTime() {
		return lastHeadingTime;
	}

	/**
	 * @return The current latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return The current longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return The maneuverProgress
	 */
	public int getManeuverProgress() {
		return maneuverProgress;
	}

	/**
	 * @return The maneuver text
	 */
	public FormattedTextBlock getManeuverText() {
		return maneuverText;
	}

	/**
	 * @return The current map frame data
	 */
	public MapFrameData getMapFrameData() {
		return currentFrame;
	}
	
	public IRoutePosition getNextRoutePos() {
		return nextRoutePos;
	}
	
	/**
	 * @return The Overhead Street Sign Information
	 */
	public NavOverheadSignInformation getOverheadSignInformation() {
		return overheadSignInformation;
	}
	
	public short getPos() {
		return pos;
	}

	/**
	 * @return the recalcCount
	 */
	public int getRecalcCount() {
		return recalcCount;
	}

	public int getRecalcReason() {
		return recalcReason;
	}

	public int getRelcDeniedCounter() {
		return relcDeniedCounter;
	}

	/**
	 * @return the resumeStatus
	 */
	public short getResumeStatus() {
		return resumeStatus;
	}
	
	/**
	 * @return the routeUpdateStatus
	 */
	public short getRouteUpdateStatus() {
		return routeUpdateStatus;
	}
	
	/**
	 * @return the segmentProgress
	 */
	public int getSegmentProgress() {
		return segmentProgress;
	}

	/**
	 * @return the showTapeDist
	 */
	public double getShowTapeDist() {
		return showTapeDist;
	}

	/**
	 * Returns fixSpeed, the value stored through setSpeed. It is separate from currentSpeed, which
	 * only setCurrentSpeed changes.
	 */
	public double getSpeed() {
		return fixSpeed;
	}

	/**
	 * @return the stackDistance
	 */
	public double getStackDistance() {
		return stackDistance;
	}

	/**
	 * @return the stackImageId
	 */
	public String getStackImageId() {
		return stackImageId;
	}

	/**
	 * @return the stackManeuverNum
	 */
	public int getStackManeuverNum() {
		return stackManeuverNum;
	}

	/**
	 * @return The stack text
	 */
	public FormattedTextBlock getStackText() {
		return stackText;
	}

	/**
	 * @return the startupHeading
	 */
	public double getStartupHeading() {
		return startupHeading;
	}

	/**
	 * @return the status
	 */
	public short getStatus() {
		return status;
	}

	/**
	 * @return the tapeDist
	 */
	public double getTapeDist() {
		return tapeDist;
	}

	/**
	 * @return Traffic delay time
	 */
	public long getTrafficDelayTime() {
		return trafficDelayTime;
	}

	public double getTripRemainDistance() {
		return tripRemainDistance;
	}

	public long getTripRemainTime() {
		return tripRemainTime;
	}
	
	/**
	 * @return The turn code
	 */
	public String getTurnCode() {
		return turnCode;
	}
	
	/**
	 * @return the turnImageId
	 */
	public String getTurnImageId() {
		return turnImageId;
	}

	/**
	 * @return the turnImageSmallId
	 */
	public String getTurnImageSmallId() {
		return turnImageSmallId;
	}

	/**
	 * @return the turnLatitude
	 */
	public double getTurnLatitude() {
		return turnLatitude;
	}

	/**
	 * @return the turnLongitude
	 */
	public double getTurnLongitude() {
		return turnLongitude;
	}

	public double getTurnRemainDistance() {
		return turnRemainDistance;
	}

	public long getTurnRemainTime() {
		return turnRemainTime;
	}

	/**
	 * @return the warmResumeStatus
	 */
	public short getWarmResumeStatus() {
		return warmResumeStatus;
	}


	/**
	 * @return the wrongWayCount
	 */
	public int getWrongWayCount() {
		return wrongWayCount;
	}
	
	public boolean hasManeuverChanged() {
		return maneuverChanged;
	}

	/**
	 * @return the isEnhancedFrameDataAvailable
	 */
	public boolean isEnhancedFrameDataAvailable() {
		return isEnhancedFrameDataAvailable;
	}
	
	/**
	 * @return the firstFixDone
	 */
	public boolean isFirstFixDone() {
		return firstFixDone;
	}
	/**
	 * @return the inLookAheadView
	 */
	public boolean isInLookAheadView() {
		return inLookAheadView;
	}
	
	/**
	 * @return the inTurnMapView
	 */
	public boolean isInTurnMapView() {
		return inTurnMapView;
	}
	/**
	 * @return the initialRouteMatch
	 */
	public boolean isInitialRouteMatch() {
		return initialRouteMatch;
	}
	/**
	 * @return the instructStarting
	 */
	public boolean isInstructStarting() {
		return instructStarting;
	}
	/**
	 * @return the isJustDidRecalc
	 */
	public boolean isJustDidRecalc() {
		return justDidRecalc;
	}
	/**
	 * @return the onRoute
	 */
	public boolean isOnRoute() {
		return onRoute;
	}

	/**
	 * @return The overhead sign info available
	 */
	public boolean isOverheadSignInfoAvailable() {
		return isOverheadSignInfoAvailable;
	}
	/**
	 * @return the recalcRoute
	 */
	public boolean isRecalcRoute() {
		return recalcRoute;
	}
	/**
	 * @return the showStack
	 */
	public boolean isShowStack() {
		return showStack;
	}
	/**
	 * @return the showTape
	 */
	public boolean isShowTape() {
		return showTape;
	}
	/**
	 * @return the showTurnMap
	 */
	public boolean isShowTurnMap() {
		return showTurnMap;
	}
	/**
	 * @return the speeding
	 */
	public boolean isSpeeding() {
		return speeding;
	}
	public void setAdjustedLatitude(double adjustedLatitude) {
		this.adjustedLatitude = adjustedLatitude;
	}

	public void setAdjustedLongitude(double adjustedLongitude) {
		this.adjustedLongitude = adjustedLongitude;
	}

	public void setArrivalText(FormattedTextBlock arrivalText) {
		this.arrivalText = arrivalText;
	}

	/**
	 * Set the avgSpeed object
	 * 
	 * @param avgSpeed the AverageSpeed object holding the average speed
	 */
	public void setAvgSpeed(AverageSpeed avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
	
	public void setCurrManeuverNumber(int currManeuverNumber) {
		this.currManeuverNumber = currManeuverNumber;
	}
	public void setCurrRoutePos(IRoutePosition currRoutePos) {
		this.currRoutePos = currRoutePos;
	}
	
	public void setCurrentFix(GPSPosition currentFix) {
		this.currentFix = currentFix;
	}

	/**
	 * Set the current maneuver object
	 * @param maneuver
	 */
	public void setCurrentManeuver(NavManeuver maneuver) {
		this.currentManeuver = maneuver;
	}
	
	public void setCurrentSecondaryStreet(String currentSecondaryStreet) {
		this.currentSecondaryStreet = currentSecondaryStreet;
	}
	/**
	 * @param currentSpeed the currentSpeed to set
	 */
	public void setCurrentSpeed(double currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public void setCurrentStreet(String currentStreet) {
		this.currentStreet = currentStreet;
	}

	/**
	 * Set the destination street info object
	 * 
	 * @param streetInfo
	 *            The StreetInfo object that this method stores.
	 */
	public void setDestStreet(StreetInfo streetInfo) {
		this.destStreet = streetInfo;
	}

	/**
	 * @param isEnhancedFrameDataAvailable the isEnhancedFrameDataAvailable to set
	 */
	public void setEnhancedFrameDataAvailable(boolean isEnhancedFrameDataAvailable) {
		this.isEnhancedFrameDataAvailable = isEnhancedFrameDataAvailable;
	}

	/**
	 * Set the error code
	 * @param e The error code.
	 */
	public void setError(int e) {
		this.error = e;
	}

	/**
	 * @param ferryStatus the ferryStatus to set
	 */
	public void setFerryStatus(int ferryStatus) {
		this.ferryStatus = ferryStatus;
	}

	/**
	 * @param firstFixDone the firstFixDone to set
	 */
	public void setFirstFixDone(boolean firstFixDone) {
		this.firstFixDone = firstFixDone;
	}

	public void setFrustum(Point[] frustum) {
		this.frustum = frustum;
	}

	public void setGpsQuality(int gpsQuality) {
		this.gpsQuality = gpsQuality;
	}

	public void setGpsTime(long gpsTime) {
		this.gpsTime = gpsTime;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}
	
	/**
	 * @param inLookAheadView the inLookAheadView to set
	 */
	public void setInLookAheadView(boolean inLookAheadView) {
		this.inLookAheadView = inLookAheadView;
	}
	/**
	 * @param inTurnMapView the inTurnMapView to set
	 */
	public void setInTurnMapView(boolean inTurnMapView) {
		this.inTurnMapView = inTurnMapView;
	}
	/**
	 * Stores the reference given, with no null check; getInitialFix hands back the same object.
	 */
	public void setInitialFix(GPSPosition lastGoodFix) {
		initialFix = lastGoodFix;

	}
	/**
	 * @param initialRouteMatch the initialRouteMatch to set
	 */
	public void setInitialRouteMatch(boolean initialRouteMatch) {
		this.initialRouteMatch = initialRouteMatch;
	}
	/**
	 * @param initialRouteMatchesNeeded the initialRouteMatchesNeeded to set
	 */
	public void setInitialRouteMatchesNeeded(int initialRouteMatchesNeeded) {
		this.initialRouteMatchesNeeded = initialRouteMatchesNeeded;
	}
	/**
	 * @param instructStarting the instructStarting to set
	 */
	public void setInstructStarting(boolean instructStarting) {
		this.instructStarting = instructStarting;
	}
	/**
	 * @param justDidRecalc the justDidRecalc to set
	 */
	public void setJustDidRecalc(boolean justDidRecalc) {
		this.justDidRecalc = justDidRecalc;
	}
	/**
	 * @param lastDist the lastDist to set
	 */
	public void setLastDist(double lastDist) {
		this.lastDist = lastDist;
	}
	/**
	 * @param lastDistManeuver the lastDistManeuver to set
	 */
	public void setLastDistManeuver(int lastDistManeuver) {
		this.lastDistManeuver = lastDistManeuver;
	}
	/**
	 * @param lastHeading the lastHeading to set
	 */
	public void setLastHeading(double lastHeading) {
		this.lastHeading = lastHeading;
	}
	/**
	 * @param lastHeadingTime the lastHeadingTime to set
	 */
	public void setLastHeadingTime(long lastHeadingTime) {
		this.lastHeadingTime = lastHeadingTime;
	}
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setManeuverChanged(boolean maneuverChanged) {
		this.maneuverChanged = maneuverChanged;
	}
	/**
	 * Set maneuverProgress
	 * 
	 * @param maneuverProgress The maneuverProgress to set
	 */
	public void setManeuverProgress(int maneuverProgress) {
		this.maneuverProgress = maneuverProgress;
	}
	/**
	 * @param maneuverText the maneuverText to set
	 */
	public void setManeuverText(FormattedTextBlock maneuverText) {
		this.maneuverText = maneuverText;
	}
	public void setMapFrameData(MapFrameData currentFrame) {
		this.currentFrame = currentFrame;
	}
	public void setNextRoutePos(IRoutePosition nextRoutePos) {
		this.nextRoutePos = nextRoutePos;
	}
	/**
	 * @param onRoute The onRoute to set
	 */
	public void setOnRoute(boolean onRoute) {
		this.onRoute = onRoute;
	}
	public void setOverheadSignInfo(NavOverheadSignInformation overheadSignInfo) {
		this.overheadSignInformation = overheadSignInfo;
	}
	public void setOverheadSignInfoAvailable(boolean overheadSignInfoAvailable) {
		this.isOverheadSignInfoAvailable = overheadSignInfoAvailable;
	}
	public void setPos(short pos) {
		this.pos = pos;
	}
	/**
	 * @param recalcCount the recalcCount to set
	 */
	public void setRecalcCount(int recalcCount) {
		this.recalcCount = recalcCount;
	}
	public void setRecalcReason(int recalcReason) {
		this.recalcReason = recalcReason;
	}
	/**
	 * @param recalcRoute the recalcRoute to set
	 */
	public void setRecalcRoute(boolean recalcRoute) {
		this.recalcRoute = recalcRoute;
	}
	/**
	 * @param relcDeniedCounter the relcDeniedCounter to set
	 */
	public void setRelcDeniedCouter(int relcDeniedCounter) {
		this.relcDeniedCounter = relcDeniedCounter;
	}
	/**
	 * @param resumeStatus the resumeStatus to set
	 */
	public void setResumeStatus(short resumeStatus) {
		this.resumeStatus = resumeStatus;
	}
	
	/**
	 * @param routeUpdateStatus the routeUpdateStatus to set
	 */
	public void setRouteUpdateStatus(short routeUpdateStatus) {
		this.routeUpdateStatus = routeUpdateStatus;
	}
	/**
	 * @param segmentProgress the segmentProgress to set
	 */
	public void setSegmentProgress(int segmentProgress) {
		this.segmentProgress = segmentProgress;
	}
	/**
	 * @param showStack the showStack to set
	 */
	public void setShowStack(boolean showStack) {
		this.showStack = showStack;
	}
	/**
	 * @param showTape the showTape to set
	 */
	public void setShowTape(boolean showTape) {
		this.showTape = showTape;
	}
	/**
	 * @param showTapeDist the showTapeDist to set
	 */
	public void setShowTapeDist(double showTapeDist) {
		this.showTapeDist = showTapeDist;
	}
	/**
	 * @param showTurnMap the showTurnMap to set
	 */
	public void setShowTurnMap(boolean showTurnMap) {
		this.showTurnMap = showTurnMap;
	}
	public void setSpeed(double fixSpeed) {
		this.fixSpeed = fixSpeed;
	}
	/**
	 * @param speeding the speeding to set
	 */
	public void setSpeeding(boolean speeding) {
		this.speeding = speeding;
	}
	public void setStackDistance(double stackDistance) {
		this.stackDistance = stackDistance;
	}

	/**
	 * @param stackImageId the stackImageId to set
	 */
	public void setStackImageId(String stackImageId) {
		this.stackImageId = stackImageId;
	}
	public void setStackManeuverNum(int stackManeuverNum) {
		this.stackManeuverNum = stackManeuverNum;
	}
	/**
	 * @param stackText the stackText to set
	 */
	public void setStackText(FormattedTextBlock stackText) {
		this.stackText = stackText;
	}
	/**
	 * Set the "startup heading".
	 * 
	 * @param startupHeading
	 *            The startup heading.
	 */
	public void setStartupHeading(double startupHeading) {
		this.startupHeading = startupHeading;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(short status) {
		this.status = status;
	}
	/**
	 * @param tapeDist the tapeDist to set
	 */
	public void setTapeDist(double tapeDist) {
		this.tapeDist = tapeDist;
	}
	/**
	 * Sets the traffic delay time
	 * 
	 * @param trafficDelayTime
	 *            The trafficDelayTime to set
	 */
	public void setTrafficDelayTime(long trafficDelayTime) {
		this.trafficDelayTime = trafficDelayTime;
	}
	/**
	 * The set the trip object
	 * 
	 * @param trip
	 *            The trip that this method sets.
	 */
	public void setTrip(Trip trip) {
		// Changes which route getDistanceFromStartofTrip walks and which trip later copy() calls
		// build on.
		this.trip = trip;
	}
	public void setTripRemainDistance(double tripRemainDistance) {
		this.tripRemainDistance = tripRemainDistance;
	}
	public void setTripRemainTime(long tripRemainTime) {
		this.tripRemainTime = tripRemainTime;
	}
	/**
	 * @param turnCode The turnCode to set
	 */
	public void setTurnCode(String turnCode) {
		this.turnCode = turnCode;
	}
	/**
	 * @param turnImageId the turnImageId to set
	 */
	public void setTurnImageId(String turnImageId) {
		this.turnImageId = turnImageId;
	}
	/**
	 * @param turnImageSmallId the turnImageSmallId to set
	 */
	public void setTurnImageSmallId(String turnImageSmallId) {
		this.turnImageSmallId = turnImageSmallId;
	}
	/**
	 * @param turnLatitude the turnLatitude to set
	 */
	public void setTurnLatitude(double turnLatitude) {
		this.turnLatitude = turnLatitude;
	}
	/**
	 * @param turnLongitude the turnLongitude to set
	 */
	public void setTurnLongitude(double turnLongitude) {
		this.turnLongitude = turnLongitude;
	}
	public void setTurnRemainDistance(double turnRemainDistance) {
		this.turnRemainDistance = turnRemainDistance;
	}
	public void setTurnRemainTime(long turnRemainTime) {
		this.turnRemainTime = turnRemainTime;
	}

	/**
	 * @param warmResumeStatus the warmResumeStatus to set
	 */
	public void setWarmResumeStatus(short warmResumeStatus) {
		this.warmResumeStatus = warmResumeStatus;
	}
	/**
	 * @param wrongWayCount the wrongWayCount to set
	 */
	public void setWrongWayCount(int wrongWayCount) {
		this.wrongWayCount = wrongWayCount;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Computing the distance walks the trip's route info, so toString needs a trip whose
		// getRouteInfo returns a non-null value.
		sb.append("DIST_FROM_START=" + (int)getDistanceFromStartofTrip()).toString();
		sb.append(",CURRMAN=" + getCurrManeuverNumber()).toString();
		sb.append(",CURRSEG=" + getSegmentProgress()).toString();
		// Relies on the flag being set only while overheadSignInformation is non-null; the name is
		// then dereferenced a second time for the append.
		if (isOverheadSignInfoAvailable
				&& !StringUtil.stringEmpty(overheadSignInformation.getOverheadSignName())) {
			sb.append(",SIGN=").append(overheadSignInformation.getOverheadSignName()).append(" ").
			append(getOverheadSignInformation().getOverheadSignType());
		}
		// getCurrentFix and getCurrRoutePos must be non-null here. Their setters accept null, and
		// a null passed to either makes toString throw.
		sb.append(",ORIGINAL LAT=" + getCurrentFix().getLatitude()).toString();
		sb.append(",ORIGINAL LON=" + getCurrentFix().getLongitude()).toString();
		sb.append(",ADJUSTED LAT=" + getAdjustedLatitude()).toString();
		sb.append(",ADJUSTED LON=" + getAdjustedLongitude()).toString();
		sb.append(",CURRSTREET=" + getCurrentStreet()).toString();
		sb.append(",SEGREMAINING=" + getCurrRoutePos().getSegmentRemain())
				.toString();
		sb.append(",TURN_REMAINING_TIME=" + getTurnRemainTime()).toString();
		sb.append(",TURN_REMAINING_DIST=" + getTurnRemainDistance()).toString();
		sb.append(",TURN_CODE=" + getTurnCode()).toString();
		sb.append(",TURN_IMAGE_ID=" + getTurnImageId()).toString();
		sb.append(",TRIP_REMAINING_TIME=" + getTripRemainTime()).toString();
		sb.append(",TRIP_REMAINING_DIST=" + getTripRemainDistance()).toString();
		// A null frustum is skipped, but every element of a non-null array must be non-null. Each
		// point is written as "lat,lon;" with no separator before the next field.
		if (frustum != null) {
			sb.append(",FRUSTUM=");
			for (int i = 0; i < frustum.length; ++i) {
				sb.append(frustum[i].lat + "," + frustum[i].lon + ";");
			}
		}

		return sb.toString();
	}

	
}
