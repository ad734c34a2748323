/*
 * Turns each GPS fix for a trip into a position along the route and refreshes the trip's
 * NavigationState from it. process stores the trip, status, route information and listener, then
 * optionally filters the fix and adds it to the GPS history. beforeProcess drops repeated fixes
 * and fixes that arrive while the route is being updated. processInternal drops fixes with poor
 * uncertainty once the first fix is done, and calls findRoutePosition. That method gathers
 * candidate segment matches from the route's maneuvers, picks the best one and fills the next
 * route position. updateNavState then derives ferry status, off-route and wrong-way counters,
 * maneuver changes, instruction position, remaining distances and times, images, text and overhead
 * sign data before the listener is notified.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.analytics.internal.AnalyticsManager;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.contentmgr.internal.EnhancedDataManagerInternal;
import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.internal.DataItemIdentifier;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.navigation.internal.CollapseManeuversInfo;
import com.jalnetec.nb.navigation.internal.ContentRegionImpl;
import com.jalnetec.nb.navigation.internal.DataSourceException;
import com.jalnetec.nb.navigation.internal.InstructionSet;
import com.jalnetec.nb.navigation.internal.IDataSource;
import com.jalnetec.nb.navigation.internal.ISegMatch;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavManeuverImpl;
import com.jalnetec.nb.navigation.internal.NavOverheadSignInformationImpl;
import com.jalnetec.nb.navigation.internal.NavStatus;
import com.jalnetec.nb.navigation.internal.NavUtil;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.SegMatch;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.nb.navigation.internal.TurnInfo;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.pal.gps.Position;
import com.jalnetec.util.GPSFilter;
import com.jalnetec.util.MathVector;
import com.jalnetec.util.Spatial;
import com.jalnetec.util.StringUtil;
import com.jalnetec.util.internal.Logger;

import java.util.Vector;

/**
 * The trip, status, route information and listener fields are assigned only in process, and the
 * private methods read those fields instead of taking parameters, so none of them may run before
 * the first process call.
 */
public class PositionProcessor extends NavProcessor {

    //maximum number of segment matches we will process
    private static final int NAV_MODE_MAX_MATCHES = 16;

    /**
     * Built only when the preferences ask for GPS filtering, with its parameters read once in the
     * constructor. updateGPSHistory touches it only under that same preference, so it may stay
     * null otherwise.
     */
    private GPSFilter gpsFilter;
    /**
     * Latest fix after optional filtering. process passes this value, not its raw argument, to
     * every later stage, so matching and state updates all see the filtered fix.
     */
    private GPSPosition fix;

    //avoid allocating these within routines at runtime

    private static final double[] startLat = new double[1];
    /**
     * One-element out-parameters for DataPolyLine.get, holding the start and end point, length and
     * heading of the segment under test. They are static, so every instance shares them and each
     * value is good only until the next call that writes it.
     */
    private static final double[] startLon = new double[1];
    private static final double[] endLat = new double[1];
    private static final double[] endLon = new double[1];
    private static final double[] startLength = new double[1];
    private static final double[] startHeading = new double[1];
    private static final double[] endLength = new double[1];
    private static final double[] endHeading = new double[1];
    /**
     * Outputs of MathVector.projectPointToLine: the fix projected onto the segment, and the
     * distance from the fix to that projected point.
     */
    private static final double[] projLat = new double[1];
    private static final double[] projLon = new double[1];
    private static final double[] distance = new double[1];

    /**
     * Receives the remaining trip distance from NavUtil.tripRemain, as used in findSegmentMatches,
     * updateNavStartupState and updateRoutePosition.
     */
    private static final double[] replyDistance = new double[1];
    /**
     * Out flag that bestMatch sets to tell findBestMatch whether the current candidate replaced
     * the best one so far. findBestMatch resets it before each comparison.
     */
    private static final boolean[] changed = new boolean[1];

    /**
     * tripRemain writes two time parts here, and callers always add element 0 and element 1
     * together to get a single remaining time.
     */
    private static final long[] replyTime = new long[2];

    /**
     * Replaced on every process call. routeInfo is the trip's route information cast to its
     * implementation type, which is needed for setRouteError and setArrivingRadius.
     */
    private Trip trip;
    private NavStatus navStatus;
    private RouteInformationImpl routeInfo;
    private NavListener listener;

    /**
     * Preallocated pool of candidates that findSegmentMatches overwrites in place. Only the first
     * count entries it returns are current, and entries past that count still hold data from
     * earlier fixes.
     */
    private ISegMatch[] segMatches = new ISegMatch[NAV_MODE_MAX_MATCHES];

    /**
     * Fills every slot of the pool up front so that segment matching can write into existing
     * objects and never allocates per fix.
     */
    PositionProcessor(NavContext context) {
        super(context);
        for (int i = 0, size = segMatches.length; i < size; i++) {
            segMatches[i] = new SegMatch();
        }
        // The filter gets the averaging, heading-speed, minimum-speed, heading-delay and
        // heading-calculation settings as they are at this moment.
        if (navPreferences.isFilterGPSFix()) {
            gpsFilter = new GPSFilter(navPreferences.getAvgSpeedA(),
                    navPreferences.getHeadingSpeed(),
                    navPreferences.getMinSpeedValidHeading(),
                    navPreferences.getHeadingDelay(),
                    navPreferences.isCalcHeading());
        }
    }

    /**
     * Returns false to skip the fix in two cases: a fix equal to the stored current fix after the
     * first fix is done, or any fix while the trip status is UPDATING_ROUTE. In every other case
     * it returns true.
     */
    private boolean beforeProcess(GPSPosition fix, NavigationState navigationState) {
        if (navigationState.getCurrentFix() != null
                && navigationState.isFirstFixDone()
                && fix.equals(navigationState.getCurrentFix())) {
            return false;
        }
        short status = navigationState.getStatus();

        // A trip still in CREATED moves to INITIAL_ROUTE on its first accepted fix, and processing
        // goes ahead with that fix.
        if (status == ITrip.STATUS_CREATED) {
            navStatus.updateStatus(ITrip.STATUS_INITIAL_ROUTE);
        } else if (status == ITrip.STATUS_UPDATING_ROUTE) {
            // Fixes are ignored while the route is being updated, so matching never runs against a
            // route that is about to be replaced.
            return false;
        }		// We are at the very beginning. The trip is starting.
        // Allow init the trip and use anything.
        return true;
    }

    /**
     * @param curr - Position to compare
     * @param best - Best position found so far
     * @param checkSpeed - If true speed should be checked
     * @return If one segment match is better than the other based on various logic criteria
     */
    private ISegMatch bestMatch(ISegMatch curr, ISegMatch best, boolean checkSpeed, boolean[] changed) {

        // Speed rule, checked first: when speeds are compared and the best so far has speed 55 or
        // less while the candidate has 55 or more, the best is kept no matter what the match types
        // are. Example: best at 40 and candidate at 60 keeps the best, and best at 55 with
        // candidate at 55 also keeps it. Candidates that still carry the -1 placeholder speed
        // never trigger this rule or the next speed rule. Because && binds tighter than ||,
        // checkSpeed guards only the two speed disjuncts and not the match-type rules.
        if (checkSpeed && best.getTravelSpeed() <= 55 && curr.getTravelSpeed() >= 55) {
            changed[0] = false;
            curr = best;
        } else if (checkSpeed && best.getTravelSpeed() > 55 && curr.getTravelSpeed() <= 55
                || (best.getMatchType() == 3 ||
                best.getMatchType() == 4) &&
                curr.getMatchType() == 1 &&
                curr.getDirMatch()
                || (best.getMatchType() == 3 ||
                best.getMatchType() == 4) &&
                curr.getMatchType() == 2 &&
                curr.getDirMatch()
                || best.getMatchType() == 1 &&
                !best.getDirMatch() &&
                curr.getMatchType() == 2 &&
                curr.getDirMatch()
                || best.getMatchType() == 2 &&
                curr.getMatchType() == 1 &&
                curr.getDirMatch()
                || best.getMatchType() == 1 &&
                !best.getDirMatch() &&
                curr.getMatchType() == 1 &&
                curr.getDirMatch()
                || best.getMatchType() == 1 &&
                best.getDirMatch() &&
                curr.getMatchType() == 1 &&
                curr.getDirMatch() &&
                curr.getDistance() < best.getDistance()) {
            // The candidate wins when any of these holds: best faster than 55 and candidate 55 or
            // less; best of type 3 or 4 and candidate of type 1 or 2 with a direction match; best
            // of type 1 without a direction match and candidate of type 1 or 2 with one; best of
            // type 2 and candidate of type 1 with one; or both of type 1 with direction matches
            // and the candidate strictly closer. Equal distances keep the earlier candidate.
            changed[0] = true;
        } else {
            changed[0] = false;
            curr = best;
        }

        // Returns the winning object itself, which is either curr or best. The changed flag is the
        // only way the caller can tell which one it was.
        return curr;
    }

    /**
     * This routines determines if we are off course, and if so if we should
     * recalculate the route.
     */
    private void determineStillOnRoute(Trip trip) {

        // Works on local copies of the counters held in NavigationState and writes every one of
        // them back at the end, so one call per accepted fix advances the state by exactly one
        // step. It reads the next route position just filled by findRoutePosition and may copy it
        // into the current position.
        RouteInformation routeInfo = trip.getRouteInfo();
        NavigationState nextState = trip.getNavigationState();
        boolean initialMatch = nextState.isInitialRouteMatch();
        boolean doRecalc = false;
        int recalcReason = 0;
        int initialMatches = nextState.getInitialRouteMatchesNeeded();
        int recalc = nextState.getRecalcCount();
        int wrongways = nextState.getWrongWayCount();
        IRoutePosition nextPos = nextState.getNextRoutePos();
        IRoutePosition currPos = nextState.getCurrRoutePos();
        boolean maneuverChanged = false;
        // maneuverChanged is used only to decide the QA log line below, and it is true only when
        // both positions exist and their closest maneuvers differ.
        if (nextPos != null && currPos != null
                && nextPos.getClosestManeuver() != currPos.getClosestManeuver()) {
            maneuverChanged = true;
        }
        //if user is on a recalculated route don't change off route state until the higher
        //level has had time to respond and update the route.
        boolean justDidRecalc = nextState.isJustDidRecalc();

        // The counters move only while the state says on route. Off route, they keep their stored
        // values, no recalculation is requested, and the reason goes back to 0.
        if (nextState.isOnRoute()) {

            //This counter prevents us from excessive recalcs.
            int relcDeniedCounter = nextState.getRelcDeniedCounter();
            // Counts down by one on each on-route fix until it reaches zero. The setter name is
            // spelled as the state class defines it.
            if (relcDeniedCounter > 0) {
                nextState.setRelcDeniedCouter(--relcDeniedCounter);
            }

            //Check for a starting off course counter
            if (initialMatch) {
                // After the initial route match, the countdown is pinned at 0. Before it, only
                // fixes that are not wrong-way and have a valid heading count down. Example: with
                // 3 needed, three such fixes make initialMatch true.
                initialMatches = 0;
            } else {
                if (nextPos.isWrongWay() == false && nextPos.isValidHeading()) {
                    initialMatches--;
                }
            }

            // A fix just after a recalculation counts as matched right away, so the new route is
            // accepted without waiting for the countdown.
            if (initialMatches <= 0 || justDidRecalc) {
                initialMatch = true;
            }

            // Each consecutive wrong-way fix adds one. A recalculation is requested only after the
            // initial match, once the count reaches the wrong-way ignore preference. Example: with
            // an ignore value of 3, the third wrong-way fix in a row sets doRecalc. Reason 5 is
            // recorded even on fixes that don't yet trigger it.
            if (nextPos.isWrongWay()) {
                wrongways++;
                if (initialMatch && wrongways >= navPreferences.getWwIgnore()) {
                    doRecalc = true;
                }
                recalcReason = 5;
            } else {
                //We are not wrong way at this time. Reset counters
                wrongways = 0;
                recalc = 0;
            }
        }

        // The current position adopts the next one only on a clean fix: no recalc count, no
        // wrong-way count, and the initial match done. Otherwise currPos keeps the last accepted
        // position, and updateNavState works from that.
        if (!doRecalc) {
            if (recalc == 0 && wrongways == 0 && initialMatch) {
                currPos.copy(nextPos);
            }
        } else {
            //If we had just calculated the route and this happens the route
            //is no good. Mark the route with an error.
            if (justDidRecalc && currPos.getMatchType() == 0) {
                //We are totally off course after doing a recalc
                currPos.clear();
                // When a recalculation is requested right after one has just happened and the
                // current position has match type 0, the position is cleared, the route gets error
                // 3008, and the first-fix flag is reset. The next accepted fix is then stored as
                // the initial fix again.
                nextState.setFirstFixDone(false);
                ((RouteInformationImpl) routeInfo).setRouteError((short) 3008);
            }
        }

        // All locals are written back here. justDidRecalc is cleared so that it affects only the
        // one fix that follows a recalculation.
        nextState.setInitialRouteMatchesNeeded(initialMatches);
        nextState.setRecalcCount(recalc);
        nextState.setWrongWayCount(wrongways);
        nextState.setInitialRouteMatch(initialMatch);
        nextState.setRecalcRoute(doRecalc);
        nextState.setRecalcReason(recalcReason);
        nextState.setJustDidRecalc(false);

        // In QA builds, the off-route line is logged only when a counter is nonzero or a
        // recalculation is involved. Verbose mode logs every next position; otherwise the current
        // position is logged only when the maneuver changed.
        if (BuildConfig.QA_LOGGING) {
            String state = "NONE";
            if (doRecalc) {
                state = "RECALC";
            } else if (justDidRecalc) {
                state = "NEW";
            }
            if (recalc != 0 || wrongways != 0 || doRecalc || justDidRecalc) {
                QALogger.logOffRoute((byte) recalc, (byte) wrongways, state);
            }
            if (BuildConfig.QA_LOGGING_VERBOSE) {
                //Log everything when in verbose mode
                NBQALogger.logNavPos(nextPos,
                        (short) (byte) recalc,
                        (short) (byte) wrongways,
                        state);
            } else if (currPos != null
                    && maneuverChanged) {
                //Log only when maneuver has changed
                NBQALogger.logNavPos(currPos,
                        (short) (byte) recalc,
                        (short) (byte) wrongways,
                        state);
            }
        }
    }

    /**
     * @return The index for the best match.
     */
    private int findBestMatch(ISegMatch[] sm, int matches) {

        // Returns -1 when there are no candidates, and findRoutePosition treats that as off route.
        if (matches <= 0) {
            return -1;
        }
        // Runs a single pass: each later candidate is compared with the winner so far, and the
        // index moves only when bestMatch reports that the candidate replaced it. Example: with
        // three candidates where only the third beats the first, the result is 2.
        ISegMatch currentBestMatch = sm[0];
        int currentBestMatchIndex = 0;
        for (int i = 1; i < matches; i++) {
            changed[0] = false;
            currentBestMatch = bestMatch(sm[i], currentBestMatch, true, changed);
            if (changed[0]) {
                currentBestMatchIndex = i;
            }
        }

        return currentBestMatchIndex;
    }

    private boolean findRoutePosition(GPSPosition fix, NavigationState navState) {
        boolean onRoute = false;

        // Starts from the stored last heading and replaces it with the fix heading only when the
        // fix is moving fast enough for its heading to count as valid.
        double lastHeading = navState.getLastHeading();
        //If we can't reliably get the heading use the last known good heading
        IRoutePosition nextPos = navState.getNextRoutePos();
        IRoutePosition currPos = navState.getCurrRoutePos();

        boolean headingGood = fix.isHeadingGood(navPreferences.getMinSpeedValidHeading());
        if (headingGood) {
            lastHeading = fix.getHeading();
        }

        // Fills segMatches from index 0 and returns how many entries are current for this fix.
        int numMatches = findSegmentMatches(fix, lastHeading, currPos, navState);

        int bestMatch = findBestMatch(segMatches, numMatches);

        // Candidates are logged when verbose QA logging is on, or when QA logging is on while
        // recalc or wrong-way counters are running. The chosen index is flagged in the log.
        if (BuildConfig.QA_LOGGING_VERBOSE
                || (BuildConfig.QA_LOGGING
                && (trip.getNavigationState().getRecalcCount() != 0
                || trip.getNavigationState().getWrongWayCount() != 0))) {
            if (numMatches > 0) {
                for (int i = 0; i < numMatches; i++) {
                    NBQALogger.logSegMatch(segMatches[i], bestMatch == i);
                }
            }
        }

        // Copies the winning candidate into the next route position. nextPos was cleared in
        // processInternal, so any field not set here keeps its cleared value.
        if (bestMatch != -1) {
            onRoute = true;
            ISegMatch sm = segMatches[bestMatch];
            nextPos.setTime(sm.getTime());
            nextPos.setClosestSegment(sm.getSegment());
            nextPos.setClosestManeuver(sm.getManeuver());
            nextPos.setSegmentRemain(sm.getRemain());
            nextPos.setSegmentDistance(sm.getDistance());
            nextPos.setProjLat(sm.getProjLat());
            nextPos.setProjLon(sm.getProjLon());
            nextPos.setSegmentHeading(sm.getHeading());
            nextPos.setValidHeading(headingGood);

            // The adjusted position shown to the user is snapped to the projected point on the
            // matched segment.
            trip.getNavigationState().setAdjustedLatitude(sm.getProjLat());
            trip.getNavigationState().setAdjustedLongitude(sm.getProjLon());

            // Collapses the candidate types into the two that route positions use. Type 2 stays 2,
            // type 4 is handled case by case, and every other type, including 3, becomes 1.
            switch (sm.getMatchType()) {
                case 2:
                    nextPos.setMatchType((short) 2);
                    break;
                case 4:
                    NavManeuver maneuver = routeInfo.getManeuver(nextPos.getClosestManeuver());
                    if (maneuver != null) {
                        // getNumSegments counts polyline points here, since findSegmentMatches
                        // uses points i and i+1 for segment i. Example: 5 points give numSegments
                        // 4, so a type 4 match on segment 3, the last one, becomes type 2. Any
                        // other segment becomes type 1, and a null maneuver leaves the cleared
                        // type in place.
                        int numSegments = maneuver.getDataPolyLine().getNumSegments() - 1;
                        if (nextPos.getClosestManeuver() != ITrip.MANEUVER_NONE
                                && nextPos.getClosestSegment() == numSegments - 1) {
                            nextPos.setMatchType((short) 2);
                            break;
                        }
                        nextPos.setMatchType((short) 1);
                    }
                    break;

                default:
                    nextPos.setMatchType((short) 1);
                    break;
            }   //end switch

            // Determine if heading is OK
            if (!NavUtil.compareHeading(lastHeading,
                    nextPos.getSegmentHeading(),
                    navPreferences.getHeadingMargin(), null)
                    && nextPos.getMatchType() != 2
                    && headingGood
                    && !navState.isJustDidRecalc()) {
                // Marked wrong-way only when all of these hold: the heading differs from the
                // segment heading by more than the margin, the match is not type 2, this fix's own
                // heading is valid, and no recalculation has just happened. The speed along the
                // route is set to -1. Pedestrian navigation never flags wrong-way.
                nextPos.setEstSpeedAlongRoute(-1.0);
                if (!navPreferences.isPedestrianNavigation()) {//check if we are not walking then only
                    nextPos.setWrongWay(true);
                } else {
                    nextPos.setWrongWay(false);
                }
            } else {
                // With an acceptable heading, the raw fix speed is used as the speed along the
                // route.
                nextPos.setEstSpeedAlongRoute(fix.getSpeed());
                nextPos.setWrongWay(false);
            }
        } else {
            //Set the adjusted values to the current value.
            NavigationState navigationState = trip.getNavigationState();
            // With no match, the adjusted position falls back to the current fix that process
            // stored before processInternal, and the heading falls back to the last good heading.
            Position currentFix = navigationState.getCurrentFix();
            navigationState.setAdjustedLatitude(currentFix.getLatitude());
            navigationState.setAdjustedLongitude(currentFix.getLongitude());
            navigationState.setHeading(lastHeading);
        }

        // Distances, speeds and trip remainders are derived only for a matched position. An
        // unmatched position keeps its cleared values.
        if (onRoute) {
            //The current route position.
            updateRoutePosition(nextPos, navState);
        }

        return onRoute;
    }

    /**
     * Find all the good segments that are within  the bounding box and sets any
     * interesting (MARGIN OR DISTANCE) information to the array of Segment matches (segMatches).
     *
     * @return number of segment matches in the segMatches object
     */
    private int findSegmentMatches(GPSPosition fix, double lastHeading, IRoutePosition currPos, NavigationState navState) {
        // The search starts at the stored maneuver progress, so maneuvers before it are never
        // considered. updateNavState resets that progress to 0 whenever the current position is
        // not of type 1 or 2.
        int matchCount = 0;

        int totalManeuvers = routeInfo.getManeuverCount();
        int currPosManeuver = trip.getNavigationState().getManeuverProgress();

        // Check all the maneuvers starting from current maneuver
        while (currPosManeuver < totalManeuvers && matchCount < (NAV_MODE_MAX_MATCHES - 1)) {
            NavManeuver navManeuver = routeInfo.getManeuver(currPosManeuver);
            if (navManeuver != null) {
                // The next maneuver is looked up only to borrow a heading when a segment's end
                // point has none. It may be null at the end of the route.
                NavManeuver nextNavManeuver = routeInfo.getManeuver(currPosManeuver + 1);
                int segRemain;
                int numSegments = navManeuver.getDataPolyLine().getNumSegments();
                // Skips maneuvers with fewer than two points, and maneuvers whose polyline box,
                // widened by the bounding-box buffer, does not contain the fix.
                if (numSegments >= 2 && navManeuver.getDataPolyLine().isInBounds(fix.getLatitude(), fix.getLongitude(),
                        navPreferences.getBoundingBoxBuffer())) {

                    // Segment i spans points i and i+1, so the last valid segment index is the
                    // point count minus 2.
                    segRemain = numSegments - 1;  // how many segments left to consider

                    // All the segments before the current position on the
                    // current maneuver can be safely ignored
                    int currPosSegment = 0;
                    // The segment progress applies only to the maneuver where progress stands.
                    // Every later maneuver is scanned from its first segment.
                    if (currPosManeuver == trip.getNavigationState().getManeuverProgress()) {
                        currPosSegment = navState.getSegmentProgress();
                    }

                    // Check all the segments starting from currPosSegment
                    while (currPosSegment < segRemain && matchCount < NAV_MODE_MAX_MATCHES) {
                        DataPolyLine dpl = navManeuver.getDataPolyLine();
                        // A per-segment box test that cheaply filters out segments before any
                        // projection is done.
                        if (dpl.segmentInBounds(currPosSegment, fix.getLatitude(), fix.getLongitude(),
                                navPreferences.getBoundingBoxBuffer())) {
                            // Fills the shared static arrays with the segment's two end points,
                            // their lengths and their headings.
                            dpl.get(currPosSegment, startLat, startLon, startLength, startHeading);
                            dpl.get(currPosSegment + 1, endLat, endLon, endLength, endHeading);

                            // An end heading of -999 means none is present, so the heading, and
                            // the length, of the next maneuver's first point are used instead.
                            // Null latitude and longitude arrays are passed because only those two
                            // values are read.
                            if (endHeading[0] == -999.0
                                    && nextNavManeuver != null
                                    && nextNavManeuver.getDataPolyLine().getNumSegments() > 1) {
                                nextNavManeuver.getDataPolyLine().get(0, null, null, endLength, endHeading);
                            }
                            //Skip segments of zero length.
                            if (startLat[0] != endLat[0] || startLon[0] != endLon[0]) {
                                // The return value later decides the candidate type: 0 becomes
                                // type 1, a negative result becomes type 3, and a positive result
                                // becomes type 4. projLat, projLon and distance are filled as out
                                // values.
                                int matchType = MathVector.projectPointToLine(fix.getLatitude(), fix.getLongitude(),
                                        startLat[0], startLon[0],
                                        endLat[0], endLon[0],
                                        projLat, projLon,
                                        distance);

                                double uncertaintyRadius;

                                // The accuracy radius is either measured toward the projected
                                // point or taken as the fix's uncertainty magnitude, depending on
                                // the preference.
                                if (navPreferences.getEllErrorEnable()) {
                                    //Change uncertainty function based on projected point
                                    uncertaintyRadius = NavUtil.uncertaintyToPoint(fix, projLat[0], projLon[0]);
                                } else {
                                    uncertaintyRadius = fix.getUncertaintyMag();
                                }

                                //If the uncertainty is too small or large
                                if (uncertaintyRadius < navPreferences.getMinErrorRadius()) {
                                    // Clamped into the preference range. Example: with min 10 and
                                    // max 50, a radius of 5 becomes 10 and a radius of 80 becomes
                                    // 50.
                                    uncertaintyRadius = navPreferences.getMinErrorRadius();
                                }
                                if (uncertaintyRadius > navPreferences.getMaxErrorRadius()) {
                                    uncertaintyRadius = navPreferences.getMaxErrorRadius();
                                }

                                //Tweak the matching algorithm depending on the ferry status
                                int ferryMargin = trip.getNavigationState().getFerryStatus() == 0 ? 2 : 1;
                                // When the ferry status is 0, heading margins are doubled and
                                // distance thresholds are multiplied by four. Any other status
                                // leaves them unchanged. Example: a tier margin of 20 and
                                // threshold of 30 become 40 and 120.
                                int ferryThresh = trip.getNavigationState().getFerryStatus() == 0 ? 4 : 1;

                                // A segment counts when the fix lies within the clamped accuracy
                                // radius, or when any of the six tiers finds both the heading
                                // within that tier's margin of the segment start heading and the
                                // distance within that tier's threshold. In pedestrian mode, being
                                // closer than the pedestrian uncertainty is also enough.
                                boolean matchOnRoute = distance[0] <= uncertaintyRadius ||
                                        (NavUtil.compareHeading(lastHeading,
                                                startHeading[0], ferryMargin * navPreferences.getL6HeadingMargin(), null)
                                                && distance[0] <= (navPreferences.getL6DistanceThreshold() * ferryThresh))
                                        || (NavUtil.compareHeading(lastHeading,
                                                startHeading[0], ferryMargin * navPreferences.getL5HeadingMargin(), null)
                                                && distance[0] <= (navPreferences.getL5DistanceThreshold() * ferryThresh))
                                        || (NavUtil.compareHeading(lastHeading,
                                                startHeading[0], ferryMargin * navPreferences.getL4HeadingMargin(), null)
                                                && distance[0] <= (navPreferences.getL4DistanceThreshold() * ferryThresh))
                                        || (NavUtil.compareHeading(lastHeading,
                                                startHeading[0], ferryMargin * navPreferences.getL3HeadingMargin(), null)
                                                && distance[0] <= (navPreferences.getL3DistanceThreshold() * ferryThresh))
                                        || (NavUtil.compareHeading(lastHeading,
                                                startHeading[0], ferryMargin * navPreferences.getL2HeadingMargin(), null)
                                                && distance[0] <= (navPreferences.getL2DistanceThreshold() * ferryThresh))
                                        || (NavUtil.compareHeading(lastHeading,
                                                startHeading[0], ferryMargin * navPreferences.getL1HeadingMargin(), null)
                                                && distance[0] <= (navPreferences.getL1DistanceThreshold() * ferryThresh))
                                        || (navPreferences.isPedestrianNavigation() && distance[0] < navPreferences.getPedUncertainity());

                                // Stays false when the segment did not match, which leaves room
                                // for the advanced match below on the same segment.
                                boolean dirMatch = false;
                                if (matchOnRoute) {
                                    // -1 is the speed placeholder. It is replaced only by the
                                    // speed pass at the end of this method, and bestMatch's speed
                                    // rules ignore it.
                                    segMatches[matchCount].setTime(fix.getTime());
                                    segMatches[matchCount].setTravelSpeed(-1.0);
                                    segMatches[matchCount].setManeuver(currPosManeuver);
                                    segMatches[matchCount].setSegment(currPosSegment);
                                    // The remaining distance on the segment is measured from the
                                    // projected point to the segment's end point.
                                    segMatches[matchCount].setRemain(Spatial.losDistance(endLat[0], endLon[0],
                                            projLat[0], projLon[0], null));
                                    segMatches[matchCount].setDistance(distance[0]);
                                    segMatches[matchCount].setProjLat(projLat[0]);
                                    segMatches[matchCount].setProjLon(projLon[0]);
                                    segMatches[matchCount].setHeading(startHeading[0]);

                                    // Calculate direction match
                                    dirMatch = NavUtil.compareHeading(lastHeading,
                                            startHeading[0], navPreferences.getHeadingMargin(), null);
                                    // The direction flag uses the general heading margin, not the
                                    // wider tier margins that admitted the segment.
                                    segMatches[matchCount].setDirMatch(dirMatch);

                                    // Maps the projection result onto candidate types 1, 3 and 4.
                                    // Type 2 is reserved for the advanced entry below.
                                    segMatches[matchCount].setMatchType(matchType == 0 ? (short) 1
                                            : matchType < 0 ? (short) 3 : (short) 4);
                                    matchCount++;
                                }

                                // try advanced immediate matching for the last segment
                                if (matchCount < (NAV_MODE_MAX_MATCHES - 1) &&
                                        !dirMatch &&
                                        endHeading[0] != -999 &&
                                        distance[0] < navPreferences.getTurnThreshold() &&
                                        Spatial.losDistance(fix.getLatitude(), fix.getLongitude(),
                                                endLat[0], endLon[0], null) < navPreferences.getTurnThreshold()
                                        && NavUtil.headingBetween(startHeading[0],
                                                endHeading[0], lastHeading,
                                                navPreferences.getTurnBuffer())) {
                                    // Add an advanced segment
                                    segMatches[matchCount].setTime(fix.getTime());
                                    // This advanced entry is added when all of these hold: there
                                    // is still a free slot below the last one, there is no
                                    // direction match, the end heading exists, the fix is within
                                    // the turn threshold of both the segment and its end point,
                                    // and the heading lies between the segment's start and end
                                    // headings within the turn buffer. It may be added whether or
                                    // not the regular entry was, and it is always stored as a
                                    // direction match of type 2.
                                    segMatches[matchCount].setTravelSpeed(-1.0);
                                    segMatches[matchCount].setManeuver(currPosManeuver);
                                    segMatches[matchCount].setSegment(currPosSegment);
                                    segMatches[matchCount].setRemain(Spatial.losDistance(endLat[0], endLon[0],
                                            projLat[0], projLon[0], null));
                                    segMatches[matchCount].setDistance(distance[0]);
                                    segMatches[matchCount].setProjLat(projLat[0]);
                                    segMatches[matchCount].setProjLon(projLon[0]);
                                    segMatches[matchCount].setHeading(startHeading[0]);
                                    segMatches[matchCount].setDirMatch(true);
                                    segMatches[matchCount].setMatchType((short) 2);
                                    matchCount++;
                                }
                            } //End Valid length segment
                        }
                        // Segments that fail the box test or have zero length still advance the
                        // index, so each segment is visited once.
                        currPosSegment++;
                    }
                }
            }
            // Moves to the next maneuver whether or not this one was usable.
            currPosManeuver++;
        }

        // Calculate speeds for all sm's
        if (matchCount > 1 && currPos.getMatchType() != 0) {
            // Speeds are estimated only when there are at least two candidates to rank and a
            // previous position with a maneuver, a segment and a time no later than this fix. A
            // single candidate keeps its -1 speed.
            if (currPos.getClosestManeuver() != ITrip.MANEUVER_NONE
                    && currPos.getClosestSegment() != -1
                    && currPos.getTime() <= fix.getTime()) {
                for (int i = 0; i < matchCount; i++) {
                    ISegMatch sm = segMatches[i];
                    // Distance to the trip end from the candidate is its own remaining distance in
                    // its maneuver plus the remainder after that maneuver, as returned by
                    // tripRemain.
                    double remainDist = NavUtil.maneuverRemainDistance(
                            sm.getManeuver(),
                            sm.getSegment(),
                            sm.getRemain(),
                            routeInfo);
                    NavUtil.tripRemain(navPreferences, trip, sm.getManeuver(), replyDistance, null);
                    remainDist += replyDistance[0];
                    // A zero time gap is raised to 1 so the division below never divides by zero.
                    long timeDiff = sm.getTime() - currPos.getTime();
                    if (timeDiff == 0) {
                        timeDiff = 1;
                    }
                    // Speed is how much the remaining trip distance shrank since the previous
                    // position, divided by the elapsed time. Example: 1000 remaining before, 970
                    // now, gap 2 gives 15. A candidate behind the previous position gets a
                    // negative speed.
                    double estSpeed = ((currPos.getTripDistanceAfter()
                            + currPos.getManeuverDistanceRemaining()) - remainDist)
                            / timeDiff;
                    sm.setTravelSpeed(estSpeed);
                } //end for
            } //end check
        }
        // Count of current entries at the front of segMatches. It never exceeds the pool size.
        return matchCount;
    }

    private int getGpsQuality(long gpsTimeout, GPSPosition fix, long navGpsTime) {
        int gpsQuality;
        // Staleness is measured from the newer of the fix time and the stored GPS time.
        long gpsTime = Math.max(navGpsTime, fix.getTime());
        // Quality is 0 when latitude or longitude carries the -999 marker, or when the current
        // time in seconds, shifted by a fixed offset onto the fix time scale, is more than the
        // timeout past that time. Otherwise quality is 1.
        if (fix.getLatitude() == -999.0
                || fix.getLongitude() == -999.0) {
            gpsQuality = 0;
        } else if (System.currentTimeMillis() / 1000 - 315964800L - gpsTime > gpsTimeout) {
            gpsQuality = 0;
        } else {
            gpsQuality = 1;
        }
        return gpsQuality;
    }

    private String getTurnImage(int maneuverIndex, int posOverride, boolean small) {
        // The position override is set on the shared data source only for the duration of this
        // image lookup and is cleared right after it.
        trip.getDataSource().setPosOverride(posOverride);
        String imageId = context.getGuidanceInformation().getImageSet().
                getImageData(maneuverIndex,
                        small, trip.getDataSource());
        trip.getDataSource().clearPosOverride();
        return imageId;
    }

    /**
     * Returns null when no maneuver exists at the index. Otherwise it gathers the street,
     * distance, static text, optional images and turn point with its heading into a TurnInfo.
     */
    private TurnInfo getTurnInfo(int maneuverIndex, int turnFlags) {
        TurnInfo turn = null;
        IDataSource dataSource = trip.getDataSource();

        NavManeuver nextTurn = routeInfo.getManeuver(maneuverIndex);

        double lat, lng, lastHeading;
        StreetInfo destStreet = null;
        Place dest = trip.getRouteParameters().getDestination();
        if (nextTurn != null) {
            // For the destination maneuver, the street and coordinates come from the route's
            // destination place, while the heading comes from the maneuver itself.
            if (NavUtil.getManeuverType(nextTurn.getCommand()) == ITrip.MANEUVER_TYPE_DEST) {
                destStreet = new StreetInfo(trip.getRouteParameters().getDestination());
                lat = dest.getLocation().getLatitude();
                lng = dest.getLocation().getLongitude();
                lastHeading = ((NavManeuverImpl) nextTurn).getCurrentHeading();
            } else {
                //Read the streets
                for (int nextTurnIndex = maneuverIndex;
                     ;
                     nextTurnIndex++) {
                    // Walks forward from the index, remembering the last maneuver that had a
                    // nonempty primary street. It stops at the first maneuver whose turn road is
                    // not flagged unnamed, and the coordinates and heading are taken from that
                    // stopping maneuver.
                    nextTurn = routeInfo.getManeuver(nextTurnIndex);

                    if (nextTurn != null) {
                        if (nextTurn.getTurnRoadInfo().getPrimary().length() > 0) {
                            destStreet = new StreetInfo(nextTurn.getTurnRoadInfo().getPrimary(),
                                    nextTurn.getTurnRoadInfo().getSecondary());
                        }

                    }

                    // Set the lat/lon for the correct turn (might be different
                    // from the original turn, if the original turn is an unnamed
                    // street turn. The maneuver just has the priamry street turn.
                    if (nextTurn == null || !nextTurn.getTurnRoadInfo().getUnnamed()) {
                        lat = nextTurn.getPoint().latitude;
                        lng = nextTurn.getPoint().longitude;
                        lastHeading = ((NavManeuverImpl) nextTurn).getCurrentHeading();

                        break;
                    }
                }
            }

            //Walk back past informational maneuvers
            int pos = maneuverIndex;
            // Steps back while the maneuver before pos is not significant, so the distance is read
            // at the first maneuver after the last significant one. Example: index 5 with 4 and 3
            // informational and 2 significant gives pos 3. The loop never goes below 0.
            while (pos != -1
                    && pos > 0
                    && !isSignificantManeuver(pos - 1)) {
                pos--;
            }

            double dist = 0;
            // A data-source failure leaves the distance at 0 instead of failing the whole update.
            try {
                dist = dataSource.getDistanceDataSource(pos);
            } catch (DataSourceException e) {
            }

            FormattedTextBlock text = context.getGuidanceInformation().getTextSet().
                    getTextData(maneuverIndex,
                            true, navPreferences.isMetric(),
                            "static-text", dataSource);

            String imageId = null;
            String imageSmallId = null;
            // Images are looked up only when bit 0x10000, for the large image, or bit 0x20000, for
            // the small image, is set.
            if ((turnFlags & 0x30000) != 0) {
                // Default override value. With bit 2 set, the maneuver's own position from the
                // data source replaces it, and a failed read keeps the default.
                int posOverride = 3;
                if ((turnFlags & 2) != 0) {
                    try {
                        posOverride = dataSource.getNavManeuverPosDataSource(maneuverIndex);
                    } catch (DataSourceException ex) {
                    }
                    // With the display-turn-now preference on, a position of 0 is raised to 1
                    // before the image lookup.
                    if (navPreferences.isDisplayTurnNow() && posOverride == 0) {
                        posOverride = 1;
                    }
                }

                if ((turnFlags & 0x10000) != 0) {
                    imageId = getTurnImage(maneuverIndex, posOverride, false);
                }
                if ((turnFlags & 0x20000) != 0) {
                    imageSmallId = getTurnImage(maneuverIndex, posOverride, true);
                }
            }

            turn = new TurnInfo(destStreet, dist, text, imageId, imageSmallId, lat, lng, lastHeading);
        }

        return turn;
    }

    /**
     * A fix is good only when its uncertainty magnitude is neither negative nor above the sifter
     * error radius. processInternal uses this to drop poor fixes once the first fix is done.
     */
    private boolean isGpsGood(Preferences navPreferences, GPSPosition fix) {
        double uncertainty = fix.getUncertaintyMag();
        return !(uncertainty < 0)
                && !(uncertainty > navPreferences.getSifterErrorRadius());
    }

    private boolean isSignificantManeuver(int maneuverIndex) {
        boolean isSignificant = true;
        // Index -3 is treated as significant without a lookup. Any index with no maneuver counts
        // as not significant.
        if (maneuverIndex != -3) {
            NavManeuver maneuver = routeInfo.getManeuver(maneuverIndex);
            if (maneuver == null) {
                isSignificant = false;
            } else {
                isSignificant = !NavUtil.isInformational(maneuver.getCommand());
            }
        }
        return isSignificant;
    }

    /**
     * Resets stack and announcement state for the maneuver being left, then moves progress to the
     * current position's maneuver. The onRoute argument is not read.
     */
    private void maneuverChanged(int maneuverIndex, boolean onRoute, NavigationState state) {
        //Reset the stack and announcement state for the new maneuver.

        NavManeuver maneuver = routeInfo.getManeuver(maneuverIndex);
        // The first half uses the index passed by updateNavState, which is the previously accepted
        // position's maneuver, not the new one.
        if (state.isInitialRouteMatch()) {
            //If the current maneuver has a stack but is and informational maneuver then
            //we should not do anything.
            if (maneuver == null
                    || !maneuver.getStackAdvise()
                    || !NavUtil.isInformational(maneuver.getCommand())) {
                // The stack is hidden, and announcements are reset, except when the maneuver has
                // stack advice and is informational; in that case nothing changes. Example: a
                // non-informational maneuver hides the stack and resets all three announcement
                // flags.
                state.setShowStack(false);
                //Don't clear announce variables if the maneuver has an imformational command.
                if (maneuver == null
                        || !NavUtil.isInformational(maneuver.getCommand())) {
                    // The announcement flags are reset only for a missing or non-informational
                    // maneuver, so the next maneuver's prompts can play.
                    trip.getAnnounceState().setContinuePlayed(false);
                    trip.getAnnounceState().setPrepPlayed(false);
                    trip.getAnnounceState().setInstructPlayed(false);
                }
            }
        } else {
            //No initial route match yet: hide the stack and
            //mark all announcements as played.
            state.setShowStack(false);
            // Before the initial route match, all announcements are marked as played so that
            // nothing is spoken yet.
            trip.getAnnounceState().setContinuePlayed(true);
            trip.getAnnounceState().setPrepPlayed(true);
            trip.getAnnounceState().setInstructPlayed(true);
        }

        IRoutePosition currPos = state.getCurrRoutePos();

        // The second half runs only when the current position has a maneuver. That maneuver is
        // looked up without a null check.
        if (currPos.getClosestManeuver() != ITrip.MANEUVER_NONE) {
            maneuverIndex = currPos.getClosestManeuver();
            maneuver = routeInfo.getManeuver(maneuverIndex);
            // The average speed restarts from the new maneuver's base speed, and the search
            // progress moves to that maneuver.
            state.getAvgSpeed().resetAvgSpeed(maneuver.getSpeed());
            state.setManeuverProgress(maneuverIndex);
            // A turn-map prefetch is requested only when the vector map is not in sliding mode.
            if (!navPreferences.isSlidingVecMapMode()) {
                context.getVectorMapProcessor().setPrefetchTurnMap(true);
            }
            // Tells consumers of the state that the maneuver changed on this fix. updateNavState
            // clears the flag at the start of each fix.
            state.setManeuverChanged(true);
            prefetchEnhancedContent(maneuverIndex);
        }
    }

    private void prefetchEnhancedContent(int maneuverIndex) {
        RouteConfiguration routeConfig = trip.getRouteParameters().getRouteConfiguration();

        // Runs when overhead signs or motorway junction objects are enabled. Once it runs, both
        // sign images and content regions are requested.
        if (routeConfig.isEnabled(RouteConfiguration.OVERHEAD_SIGNS) ||
                routeConfig.isEnabled(RouteConfiguration.MOTORWAY_JUNCTION_OBJECTS)) {
            Logger.navInfo("PP Prefetching overheadsigns/MJO. Prefetch limit: " + navPreferences.getPrefetchSizeOverheadSigns());
            EnhancedDataManagerInternal dataManager = context.getDataManager();
            if (dataManager != null) {
                String signsDatasetId = dataManager.getRealisticSignsDatasetId();
                String mjoDatasetId = dataManager.getMotorwayJunctionObjectsDatasetId();
                // Window of maneuvers to prefetch, capped at the route's end. Example: index 10,
                // limit 5 and 12 maneuvers prefetch 10 and 11.
                int prefetchLimit = Math.min(navPreferences.getPrefetchSizeOverheadSigns() + maneuverIndex, routeInfo.getManeuverCount());

                for (int i = maneuverIndex; i < prefetchLimit; i++) {
                    NavManeuver maneuver = routeInfo.getManeuver(i);
                    NavOverheadSignInformation signInfo = maneuver.getOverheadSignInformation();
                    if (signInfo != null) {
                        // Landscape and portrait sign images are requested separately, each only
                        // when its name is nonempty, and both carry the sign's version.
                        if (!StringUtil.stringEmpty(signInfo.getOverheadSignName())) {
                            prefetchEnhancedData(DataItemIdentifier.create((byte) 4,
                                    signsDatasetId,
                                    signInfo.getOverheadSignName()),
                                    signInfo.getOverheadSignVersion());
                        }
                        if (!StringUtil.stringEmpty(signInfo.getOverheadSignNamePortrait())) {
                            prefetchEnhancedData(DataItemIdentifier.create((byte) 4,
                                    signsDatasetId,
                                    signInfo.getOverheadSignNamePortrait()),
                                    signInfo.getOverheadSignVersion());
                        }
                    }
                    // Prefetch the content regions that cover this maneuver
                    Vector sessionCRegionsSet = routeInfo.getExtendedContentRegions();
                    // Every content region is checked for every maneuver in the window. Regions of
                    // content type 1 are only logged; any other region is requested when the
                    // maneuver lies within its start and end maneuver indexes, inclusive.
                    if (sessionCRegionsSet != null && sessionCRegionsSet.size() > 0) {
                        for (int k = 0, size = sessionCRegionsSet.size(); k < size; k++) {
                            ContentRegionImpl contentRegion = (ContentRegionImpl) sessionCRegionsSet.elementAt(k);
                            if (contentRegion.getContentType() == 1) {
                                Logger.navInfo("PP This is ECM tile");
                            } else if (i >= contentRegion.getStartManIndex() && i <= contentRegion.getEndManIndex()) {
                                prefetchEnhancedData(DataItemIdentifier.create((byte) 1,
                                        mjoDatasetId,
                                        contentRegion.getId()),
                                        contentRegion.getVersion());
                            }
                        }
                    }
                }
            } else {
                Logger.navError("PP Overheadsign prefetch. dataManager not properly set");
            }
        }
    }

    private void prefetchEnhancedData(DataItemIdentifier id, String version) {
        EnhancedDataManagerInternal dataManager = context.getDataManager();
        // The expected version is recorded before availability is checked. A download is requested
        // only when the data is not available.
        dataManager.updateDataVersion(id, version);
        if (dataManager.isDataAvailable(id)) {
            Logger.navInfo("PP Data is available: " + id);
        } else {
            dataManager.requestDataDownload(new DataItemIdentifier[]{id});
            Logger.navInfo("PP Prefetching data: " + id);
        }
    }

    private void processInternal(GPSPosition fix, NavigationState navigationState) throws NBException {

        // Before the first fix is done, any fix is accepted and becomes the initial fix. After
        // that, a fix whose uncertainty fails isGpsGood is dropped without a listener call.
        boolean gpsGood = isGpsGood(navPreferences, fix);

        boolean firstFixDone = trip.getNavigationState().isFirstFixDone();

        if (!firstFixDone || gpsGood) {
            if (!firstFixDone) {
                navigationState.setInitialFix(fix);
                navigationState.setFirstFixDone(true);
            }
            // The stored GPS time only moves forward; an older fix leaves it as it was.
            navigationState.setGpsTime(Math.max(navigationState.getGpsTime(), fix.getTime()));
            // Heading validation
            if (fix.isHeadingGood(navPreferences.getMinSpeedValidHeading())) {
                // The heading and its time are saved only when the fix is fast enough for its
                // heading to be valid. findRoutePosition falls back to this saved heading
                // otherwise.
                navigationState.setLastHeading(fix.getHeading());
                navigationState.setLastHeadingTime(fix.getTime());
            }

            // Save the next position
            IRoutePosition nextPos = navigationState.getNextRoutePos();
            // Clearing first means fields from the previous fix can't leak into this one, since
            // matching sets only some of them.
            nextPos.clear();

            boolean onRoute = findRoutePosition(fix, navigationState);
            // Order matters here. Matching fills the next position, resetNavState clears the sign
            // flag, and updateNavState may set it again, all before the listener reads the trip.
            resetNavState(navigationState);
            updateNavState(fix, navigationState, onRoute);
            listener.onPositionUpdated(trip);
        }
    }

    private void resetNavOverheadSignInfo(NavigationState navState, boolean isCheckpoint) {
        NavOverheadSignInformation oldInfo = navState.getOverheadSignInformation();
        // Acts only when sign info is present. isCheckpoint picks which off state goes into the QA
        // log.
        if (oldInfo != null) {
            Logger.navInfo("PP Reset Overhead Sign info");
            navState.setOverheadSignInfo(null);
            navState.setOverheadSignInfoAvailable(false);
            if (BuildConfig.QA_LOGGING) {
                NBQALogger.logRealisticSignState(oldInfo.getOverheadSignName(), isCheckpoint ? NBQALogger.REALISTIC_SIGNS_STATE_AUTO_OFF : NBQALogger.REALISTIC_SIGNS_STATE_MANUAL_OFF,
                        navState.getLatitude(),
                        navState.getLongitude());
            }
        }
    }

    /**
     * Clears sign availability on every accepted fix, so it is true only when
     * updateOverheadSignInfo finds ready data on this same fix.
     */
    private void resetNavState(NavigationState navState) {
        navState.setOverheadSignInfoAvailable(false);
    }

    private void updateArrivalRadius(NavigationState state, int maneuverIndex, int newPos, NavManeuver maneuver) {
        int nextManeuverIndex = maneuverIndex + 1;
        // Runs for a destination maneuver at the prepare position, or for a stack-advised maneuver
        // at the turn position when the next maneuver is the destination.
        if ((maneuver.isDestinationManuever() && newPos == InstructionSet.MANEUVER_PREPARE_POS) ||
                (maneuver.getStackAdvise() && nextManeuverIndex < routeInfo.getManeuverCount() &&
                        routeInfo.getManeuver(nextManeuverIndex).isDestinationManuever() && newPos == InstructionSet.MANEUVER_TURN_POS)) {
            Position currentFix = state.getCurrentFix();
            Location destinationLocation = routeInfo.getDestination().getLocation();
            double latitude = destinationLocation.getLatitude();
            double longitude = destinationLocation.getLongitude();
            // The arrival radius is the straight-line distance from the current fix to the
            // destination at the moment the instruction position changes.
            double radius = Spatial.losDistance(currentFix.getLatitude(), currentFix.getLongitude(),
                    latitude, longitude, null);
            ((RouteInformationImpl) trip.getRouteInfo()).setArrivingRadius(radius);
            if (BuildConfig.QA_LOGGING) {
                NBQALogger.logNavStartupRegion(latitude, longitude, radius, radius);
            }
        }
    }

    private void updateGPSHistory(GPSPosition fix) {
        // When filtering is on, the filtered fix replaces the raw one for the GPS history and for
        // all processing that follows.
        if (navPreferences.isFilterGPSFix()) {
            this.fix = gpsFilter.updateFilter(fix);
            if (BuildConfig.QA_LOGGING) {
                QALogger.logGpsFixFiltered(this.fix);
            }
        } else {
            this.fix = fix;
        }

        // Analytics get the fix only when the client configuration reports item 15 as enabled.
        if (NBInternal.getNBInternal().getClientConfig().isEnabled(15)) {
            AnalyticsManager.log(this.fix);
        }

        // Every fix is recorded here, before beforeProcess can drop repeats or fixes that arrive
        // during a route update.
        trip.getRouteParameters().getGpsHistory().addPosition(this.fix);
    }

    /**
     * Fills the state for a trip that has not reached its route yet, measured from the current fix
     * to the first point of the first maneuver. Nothing is done when that maneuver is missing.
     */
    private void updateNavStartupState(GPSPosition fix, NavigationState state) {
        // This route is not started yet. Figure out how far away we are from
        // the start, and how long it will take to get there.
        NavManeuver manv = routeInfo.getManeuver(0);
        if (manv != null) {
            // want the very beginning
            double[] lat = new double[1];
            double[] lon = new double[1];
            double[] length = new double[1];
            double[] heading = new double[1];
            lat[0] = 0;
            lon[0] = 0;
            length[0] = 0;
            heading[0] = 0;
            // Fresh arrays are used here instead of the shared static ones, and are zeroed before
            // the point is read.
            manv.getDataPolyLine().get(0, lat, lon, length, heading);

            double currLat = state.getCurrentFix().getLatitude();
            double currLon = state.getCurrentFix().getLongitude();

            // The heading array is passed into losDistance, and the startup heading is whatever
            // the array holds after that call.
            state.setTurnRemainDistance(Spatial.losDistance(currLat, currLon,
                    lat[0], lon[0], heading));
            state.setStartupHeading(heading[0]);
            state.setDestStreet(new StreetInfo(manv.getCurrentRoadInfo().getPrimary(), null));
            // Marks the state as the starting maneuver at the turn position, with no stack
            // maneuver.
            state.setTurnCode("OR.");
            state.setCurrManeuverNumber(ITrip.MANEUVER_START);
            state.setStackManeuverNum(ITrip.MANEUVER_NONE);
            state.setPos(InstructionSet.MANEUVER_TURN_POS);
            state.setTurnLatitude(manv.getPoint().latitude);
            state.setTurnLongitude(manv.getPoint().longitude);

            // Time to the start is the distance divided by the average speed, truncated to a long.
            state.setTurnRemainTime((long) (state.getTurnRemainDistance() / state
                    .getAvgSpeed().getAvgSpeed()));

            // Index -3 asks tripRemain for the whole trip, and the two time parts are added
            // together.
            NavUtil.tripRemain(navPreferences, trip, -3,
                    replyDistance, replyTime);
            double tripDistRemain = replyDistance[0];

            state.setTripRemainDistance(tripDistRemain);
            state.setTripRemainTime(replyTime[0] + replyTime[1]);
            state.setTrafficDelayTime(
                    routeInfo.getTotalTripDelay(
                            state.getCurrManeuverNumber()));

            // The fix heading is shown only when NavUtil judges it good; otherwise the -999 marker
            // is stored.
            if (NavUtil.isHeadingGood(navPreferences, fix)) {
                state.setHeading(fix.getHeading());
            } else {
                state.setHeading(-999.0);
            }

            state.setSpeed(fix.getSpeed());

            state.setLatitude(fix.getLatitude());
            state.setLongitude(fix.getLongitude());
            // Quality uses the GPS warning time as the staleness limit.
            state.setGpsQuality(getGpsQuality(navPreferences.getGpsWarnTime(), fix, state.getGpsTime()));
            state.setOnRoute(false);
            state.setTurnImageId(null);
            state.setStackImageId(null);
            state.setStackText(null);
            // Instruction entry 3 supplies the tape settings before the route starts.
            if (navPreferences.isMetric()) {
                state.setTapeDist(navPreferences.getInstructions()[3].getTapeMetric());
                state.setShowTapeDist(navPreferences.getInstructions()[3].getShowTapeMetric());
            } else {
                state.setTapeDist(navPreferences.getInstructions()[3].getTapeImperial());
                // Imperial show distances are in feet and are divided by 3.2808399 to get meters.
                // Example: 1000 becomes about 304.8.
                state.setShowTapeDist(navPreferences.getInstructions()[3].getShowTapeImperial() / 3.2808399);	//feets -> m
            }
            state.setShowTape(false);
            state.setShowTurnMap(false);
            state.setInstructStarting(false);
        }
    }

    private void updateNavState(GPSPosition fix, NavigationState state, boolean onRoute) throws NBException {
        state.setOnRoute(onRoute);
        // Both values are read before determineStillOnRoute may copy the next position into the
        // current one, so they describe the previously accepted position.
        int maneuverIndex = state.getCurrRoutePos().getClosestManeuver();
        short previousMatchType = state.getCurrRoutePos().getMatchType();
        //Change ferry states
        NavManeuver navManeuver = routeInfo.getManeuver(maneuverIndex);
        // Ferry status is updated only when that previous maneuver exists; otherwise it keeps its
        // value.
        if (maneuverIndex >= 0 && navManeuver != null) {
            // Command FX. sets status 0, which widens the matching margins in findSegmentMatches.
            // FE. sets 1 only within 500 m of its turn point, and farther away leaves the status
            // as it was. Every other command sets -1.
            if ("FX.".equalsIgnoreCase(navManeuver.getCommand())) {
                state.setFerryStatus(0);
                //Within 500 meter from the "FE." instruction
            } else if ("FE.".equalsIgnoreCase(navManeuver.getCommand())) {
                DataPoint turnLocation = navManeuver.getPoint();
                double losDistance = Spatial.losDistance(turnLocation.latitude,
                        turnLocation.longitude, fix.getLatitude(), fix.getLongitude(), null);
                if (losDistance <= 500) {
                    state.setFerryStatus(1);
                }
            } else {

                state.setFerryStatus(-1);
            }
        }
        // Captured before determineStillOnRoute clears the flag, so the maneuver-change test below
        // still sees the recalculation.
        boolean justDidRecalc = state.isJustDidRecalc();
        determineStillOnRoute(trip);

        //Clear speed info for previous maneuver only
        IRoutePosition currPos = state.getCurrRoutePos();
        // Progress follows the current position only for types 1 and 2. Any other type resets
        // progress to 0, so the next search starts at the beginning of the route.
        short posType = currPos.getMatchType();
        if (posType == 1
                || posType == 2) {
            state.setLastDistManeuver(currPos.getClosestManeuver());
            state.setLastDist(currPos.getManeuverDistanceRemaining());
            state.setManeuverProgress(currPos.getClosestManeuver());
            state.setSegmentProgress(currPos.getClosestSegment());
        } else {
            state.setLastDistManeuver(-1);
            state.setLastDist(0.0);
            state.setManeuverProgress(0);
            state.setSegmentProgress(0);
        }

        state.setManeuverChanged(false);
        // Unless the trip is arriving, the maneuver counts as changed when the current position
        // has no maneuver, when its maneuver differs from the previous one, when a type 1 or 2
        // position turned into type 3, or when a recalculation just happened.
        if (state.getStatus() != ITrip.STATUS_ARRIVING &&
                (currPos.getClosestManeuver() == ITrip.MANEUVER_NONE
                || maneuverIndex != currPos.getClosestManeuver()
                || (previousMatchType == 1
                && currPos.getMatchType() == 3)
                || (previousMatchType == 2
                && currPos.getMatchType() == 3)
                || justDidRecalc)) {
            maneuverChanged(maneuverIndex, state.isOnRoute(), state);
        }

        // Every accepted fix feeds the running average speed, together with whether the fix
        // reported a speed.
        state.getAvgSpeed().addAvgSpeed(fix.getSpeed(),
                fix.getTime(),
                fix.isSpeedAvailable());

        // Re-read because determineStillOnRoute may have replaced the current position.
        maneuverIndex = currPos.getClosestManeuver();
        // The startup state is written only when there is no maneuver and no initial match yet.
        // The on-route state is written only when matched, initially matched and holding a
        // maneuver. In the other combinations those fields keep their previous values.
        if (!onRoute || !state.isInitialRouteMatch() || maneuverIndex == -1) {
            if (maneuverIndex == -1 && !state.isInitialRouteMatch()) // get out of the NAV_STARTUP_MODE
            {
                updateNavStartupState(fix, state);
            }
        } else {
            updateOnRouteState(fix, state);
        }
        // Maneuver text is refreshed on every fix. Arrival text is refreshed only when the turn
        // code maps to maneuver type 2.
        state.setManeuverText(context.getGuidanceInformation().
                getTextSet().
                getTextData(state.getCurrManeuverNumber(),
                        false,
                        navPreferences.isMetric(),
                        "static-text", trip.getDataSource()));
        if (NavUtil.getManeuverType(state.getTurnCode()) ==
                2) {
            state.setArrivalText(context.getGuidanceInformation().
                    getTextSet().
                    getTextData(maneuverIndex,
                            false,
                            navPreferences.isMetric(),
                            "arrival-text", trip.getDataSource()));
        }
    }

    /**
     * Builds the on-route guidance state from the current route position. Nothing happens when its
     * maneuver is missing.
     */
    private void updateOnRouteState(GPSPosition in, NavigationState navState) {
        IRoutePosition currPos = navState.getCurrRoutePos();

        int maneuverIndex = currPos.getClosestManeuver();
        NavManeuver maneuver = routeInfo.getManeuver(maneuverIndex);

        if (maneuver != null) {
            // If the partial route is exhausted only the current maneuver is set.
            if (NavUtil.partialRouteExhausted(routeInfo, maneuverIndex)) {
                //we need to prevent the maneuver index from changing.
                navState.setCurrManeuverNumber(maneuverIndex);
                // When the partial route is used up, only the maneuver number and the maneuver are
                // set, and every other guidance field keeps its previous value.
                navState.setCurrentManeuver(maneuver);
            } else {
                // Saved before it is overwritten, so the instruction position below can be kept
                // from moving backward for the same maneuver.
                NavManeuver currentManeuver = navState.getCurrentManeuver();
                ((NavManeuverImpl) maneuver).updateSpeeds(currPos.getManeuverDistanceRemaining());

                // Maneuvers folded into the current one contribute extra distance, time and delay.
                // currManeuver is the one shown, and trueManeuver supplies the street names.
                CollapseManeuversInfo maneuversInfo = routeInfo.collapseManeuvers(
                        maneuverIndex, true);

                double distance = maneuversInfo.getAddDistance();
                int totalTime = maneuversInfo.getAddTime();
                double totalDelay = maneuversInfo.getAddDelay();
                boolean needStack = maneuversInfo.getStack();
                NavManeuver trueManeuver = maneuversInfo.getBaseManeuver();
                NavManeuver currManeuver = maneuversInfo.getManeuver();

                navState.setCurrManeuverNumber(maneuverIndex);
                navState.setCurrentManeuver(currManeuver);

                // Get the next maneuver... (could be a duplicate)
                double stackDistance = maneuversInfo.getAddDistanceNext();
                // The next shown maneuver and its extra distance, used only for the stack.
                NavManeuver nextManeuver = maneuversInfo.getManeuverNext();
                int nextManeuverIndex = maneuversInfo.getManeuverNumNext();

                short turnType = NavUtil.getManeuverType(currManeuver.getCommand());

                navState.setCurrentStreet(trueManeuver.getCurrentRoadInfo().getPrimary());
                navState.setCurrentSecondaryStreet(trueManeuver.getCurrentRoadInfo().getSecondary());
                navState.setTurnCode(currManeuver.getCommand());
                navState.setStackManeuverNum(ITrip.MANEUVER_NONE);
                navState.setStackDistance(0.0);

                // Uses the higher of the fix speed and the maneuver base speed, so the instruction
                // distances don't shrink when the vehicle is slow.
                double speed = Math.max(in.getSpeed(), currPos.getManeuverBaseSpeed());

                // Distance to the turn includes the folded maneuvers. The turn time is 0 when the
                // base speed is 0, the traffic trip time when traffic data exists, and otherwise
                // distance divided by base speed; folded time and delay are then added. Example:
                // 500 remaining at 25 gives 20, plus 30 and 5 gives 55.
                navState.setTurnRemainDistance(currPos.getManeuverDistanceRemaining() + distance);
                //If the manuever has traffic information use its trip time, otherwise use the calculated speed.
                navState.setTurnRemainTime(
                        ((currPos.getManeuverBaseSpeed() != 0.0) ?
                                ((!trueManeuver.hasNoTraffic())
                                        ? (int) trueManeuver.getActualTripTime() :
                                        (int) (currPos.getManeuverDistanceRemaining() / currPos.getManeuverBaseSpeed())) :
                                0) + totalTime + (int) totalDelay);

                // Once shown, the stack stays shown, because only maneuverChanged hides it.
                if (nextManeuver != null && needStack) {
                    if (navState.getTurnRemainDistance() < NavUtil.getInstructionDistance(
                            navPreferences, speed, turnType,
                            (short) 7)) {
                        navState.setShowStack(true);
                    }

                    // Show the stack.
                    if (navState.isShowStack()) {
                        // When no stack is shown, the stack maneuver stays MANEUVER_NONE and its
                        // distance stays 0, as set above.
                        navState.setStackManeuverNum(nextManeuverIndex);
                        navState.setStackDistance(nextManeuver.getDistance() + stackDistance);
                    }
                }

                // The instruction position is picked from the distance to the turn against the
                // instruction distances for levels 3, 4 and 6, checked in that order. The first
                // threshold the distance reaches decides the position.
                double distToMan = navState.getTurnRemainDistance();
                short newPos;
                // The past position is used for a type 2 match, or when a recalculation count is
                // running and the turn is within the hide distance.
                if ((navState.getRecalcCount() > 0
                        && distToMan <= navPreferences.getHideDistanceThreshold())
                        || currPos.getMatchType() == 2) {
                    newPos = InstructionSet.MANEUVER_PAST_POS;
                } else if (distToMan >= NavUtil.getInstructionDistance(navPreferences,
                        speed, turnType, (short) 3)) {
                    newPos = InstructionSet.MANEUVER_CONTINUE_POS;
                } else if (distToMan >= NavUtil.getInstructionDistance(navPreferences,
                        speed, turnType, (short) 4)) {

                    newPos = InstructionSet.MANEUVER_SHOW_TURN_POS;
                } else if (distToMan >= NavUtil.getInstructionDistance(navPreferences,
                        speed, turnType, (short) 6)) {
                    newPos = InstructionSet.MANEUVER_PREPARE_POS;
                } else {
                    newPos = InstructionSet.MANEUVER_TURN_POS;
                }

                // Keep the previous position for the same maneuver if the new one is lower
                short pos = navState.getPos();
                // For the same maneuver with a stored position from 0 to 4, a numerically lower
                // new position is replaced by the stored one, so the instruction never steps back.
                if (currentManeuver != null
                        && currentManeuver.equals(currManeuver)
                        && pos > -1
                        && pos <= 4
                        && newPos < pos) {
                    newPos = pos;
                }
                // The arrival radius and the stored position change only when the position
                // actually changes.
                if (newPos != pos) {
                    //Update the area at the destination
                    updateArrivalRadius(navState, maneuverIndex, newPos, currManeuver);

                    navState.setPos(newPos);
                }


                // Overhead signs are looked up only at the prepare or turn position with signs
                // enabled. Otherwise any shown sign is reset as an automatic switch-off.
                if ((newPos == InstructionSet.MANEUVER_PREPARE_POS || newPos == InstructionSet.MANEUVER_TURN_POS)
                        && trip.getRouteParameters().getRouteConfiguration().isEnabled(RouteConfiguration.OVERHEAD_SIGNS)) {
                    updateOverheadSignInfo(navState, currManeuver);
                } else {
                    resetNavOverheadSignInfo(navState, true);
                }


                navState.setTurnLatitude(currManeuver.getPoint().latitude);
                navState.setTurnLongitude(currManeuver.getPoint().longitude);

                // The turn distance already counts the folded distance, which is subtracted again
                // before the distance after the closest maneuver is added. Time is handled the
                // same way.
                navState.setTripRemainDistance(navState.getTurnRemainDistance() + currPos.getTripDistanceAfter()
                        - distance);
                navState.setTripRemainTime(navState.getTurnRemainTime()
                        + currPos.getTripTimeAfter()
                        - totalTime
                        - (int) totalDelay);
                navState.setTrafficDelayTime(
                        routeInfo.getTotalTripDelay(
                                trip.getNavigationState().getCurrManeuverNumber()));
                // The shown heading is the matched segment's heading, not the fix heading.
                navState.setHeading(currPos.getSegmentHeading());
                navState.setSpeed(in.getSpeed());
                // Speed keeps the raw fix speed, while current speed keeps the higher value used
                // for the instruction distances.
                navState.setCurrentSpeed(speed);

                navState.setLatitude(in.getLatitude());
                navState.setLongitude(in.getLongitude());
                // Quality uses the same staleness test as the startup state.
                navState.setGpsQuality(getGpsQuality(navPreferences.getGpsWarnTime(), in, navState.getGpsTime()));
                navState.setOnRoute(true);

                // 196611 is 0x30003, so bits 0x10000, 0x20000 and 2 are set. getTurnInfo therefore
                // looks up both images, with the position override taken from the data source.
                TurnInfo turnInfo = getTurnInfo(maneuversInfo.getManeuverNum(),
                        196611);

                // At the destination, the street comes from the route's destination place instead
                // of the turn info.
                if (turnType == ITrip.MANEUVER_TYPE_DEST) {
                    navState.setDestStreet(new StreetInfo(trip.getRouteParameters().getDestination()));
                } else {
                    navState.setDestStreet(turnInfo.getStreetInfo());
                }
                navState.setTurnImageId(turnInfo.getImageId());
                navState.setTurnImageSmallId(turnInfo.getImageSmallId());
                // The stack image is the small image with override 3, and it is cleared whenever
                // no stack is shown.
                if (navState.isShowStack()) {
                    navState.setStackImageId(getTurnImage(navState.getStackManeuverNum(), 3, true));
                } else {
                    navState.setStackImageId(null);
                }

                // With no stack, the stack maneuver number is MANEUVER_NONE and is passed to the
                // text lookup as it is.
                FormattedTextBlock stackText = context.getGuidanceInformation().
                        getTextSet().
                        getTextData(navState.getStackManeuverNum(),
                                false,
                                navPreferences.isMetric(),
                                "stack-text", trip.getDataSource());

                short maneuverType = NavUtil.getManeuverType(currManeuver.getCommand());

                navState.setStackText(stackText);
                // Tape settings come from the instruction entry indexed by maneuver type. Imperial
                // show distances are converted from feet to meters.
                if (navPreferences.isMetric()) {
                    navState.setTapeDist(navPreferences.getInstructions()[maneuverType].getTapeMetric());
                    navState.setShowTapeDist(navPreferences.getInstructions()[maneuverType].getShowTapeMetric());
                } else {
                    navState.setTapeDist(navPreferences.getInstructions()[maneuverType].getTapeImperial());
                    navState.setShowTapeDist(navPreferences.getInstructions()[maneuverType].getShowTapeImperial() / 3.2808399);	//feets -> m
                }
                // The tape is shown once the turn is within the show distance.
                navState.setShowTape(navState.getTurnRemainDistance() <= navState.getShowTapeDist());
                // The turn map uses the level 8 instruction distance at the raw fix speed, and it
                // is shown only when automatic turn maps are enabled.
                boolean showTurnMap = navState.getTurnRemainDistance() <= NavUtil.getInstructionDistance(navPreferences,
                        navState.getSpeed(), maneuverType, (short) 8);
                navState.setShowTurnMap(navPreferences.getAutoTurnMaps() && showTurnMap);
                navState.setInstructStarting(false);
            }
        }
    }

    private void updateOverheadSignInfo(NavigationState navState, NavManeuver maneuver) {
        Logger.navInfo("PP updateOverheadSignInfo");
        EnhancedDataManagerInternal dataManager = context.getDataManager();
        NavOverheadSignInformation signInfo = maneuver.getOverheadSignInformation();
        // Check whether there actually is an overheadSignInfo at this maneuver
        if (signInfo == null) {
            // A maneuver without sign info switches off any shown sign as an automatic reset.
            resetNavOverheadSignInfo(navState, true);
        } else if (StringUtil.stringEmpty(signInfo.getOverheadSignName())) {
            // With an empty sign name, nothing changes, and availability stays false from
            // resetNavState.
            Logger.navWarning("PP OverheadSign available but the name is emtpy");
        } else {
            if (StringUtil.stringEmpty(signInfo.getOverheadSignNamePortrait())) {
                Logger.navWarning("PP OverheadSignPortrait available but the name is emtpy");
            }

            // But it can still be outdated
            NavOverheadSignInformationImpl signInfoImpl = (NavOverheadSignInformationImpl) signInfo;
            // A sign that is no longer alive is reset as a manual switch-off.
            if (signInfoImpl.isStillAlive()) {
                byte[] binData = null;
                byte[] binDataPortrait = null;
                if (dataManager != null) {
                    Logger.navInfo("PP Show OverheadSign");
                    // Check whether the binary data has been fetched already
                    binData = signInfoImpl.getOverheadSignData();
                    binDataPortrait = signInfoImpl.getOverheadSignDataPortrait();
                    // Cached images are reused only when both landscape and portrait data are
                    // present; otherwise both are read from the data manager again.
                    if (binData != null && binDataPortrait != null) {
                        Logger.navInfo("PP OverheadSign already fetched");
                    } else {
                        binData = dataManager.getData(DataItemIdentifier.create((byte) 4,
                                signInfoImpl.getOverheadSignDatasetId(),
                                signInfo.getOverheadSignName()),
                                false);
                        // The portrait image is read only when a portrait name exists.
                        if (!StringUtil.stringEmpty(signInfo.getOverheadSignNamePortrait())) {
                            binDataPortrait = dataManager.getData(DataItemIdentifier.create((byte) 4,
                                    signInfoImpl.getOverheadSignDatasetId(),
                                    signInfo.getOverheadSignNamePortrait()),
                                    false);
                        }
                        // Usage is logged when landscape data was read from the manager on this
                        // fix.
                        if (binData != null) {
                            if (BuildConfig.QA_LOGGING) {
                                NBQALogger.logRealisticSignState(signInfoImpl.getOverheadSignName(),
                                        (byte) 1,
                                        navState.getLatitude(),
                                        navState.getLongitude());
                            }
                            AnalyticsManager.logECUsage("realistic signs",
                                    signInfoImpl.getOverheadSignDatasetId(),
                                    signInfoImpl.getOverheadSignVersion(),
                                    new String[]{signInfoImpl.getOverheadSignName()},
                                    maneuver.getCountryCode());
                        }
                    }

                    // Landscape data is required to show the sign, while portrait data is stored
                    // only if it exists. Success marks the state as available with this sign info.
                    if (binData != null) {
                        signInfoImpl.setOverheadSignData(binData);
                        if (binDataPortrait != null) {
                            signInfoImpl.setOverheadSignDataPortrait(binDataPortrait);
                        }
                        navState.setOverheadSignInfoAvailable(true);
                        navState.setOverheadSignInfo(signInfo);
                        Logger.navInfo("PP OverheadSign ready to show");
                    } else {
                        Logger.navWarning("PP OverheadSign not present in DataManager cache");
                    }
                } else {
                    Logger.navInfo("PP OverheadSign available but no datamanager set.");
                }
            } else {
                resetNavOverheadSignInfo(navState, false);
            }
        }
    }

    /**
     * Adds some extra calculations to a route position.
     *
     * @param position Route position that needs to be updated with the extra
     * calculated values.
     */
    private void updateRoutePosition(IRoutePosition position, NavigationState state) {

        // Extra values are filled only for a position with both a segment and a maneuver.
        if (position.getClosestSegment() != ITrip.SEGMENT_NONE && position.getClosestManeuver() != ITrip.MANEUVER_NONE) {

            NavManeuver maneuver = routeInfo.getManeuver(position.getClosestManeuver());

            if (maneuver != null) {
                //Get the base speed (no traffic) for this maneuver
                position.setManeuverBaseSpeed(maneuver.getSpeed());

                // Distance left in the maneuver, worked out from the closest segment and the
                // distance remaining on it.
                position.setManeuverDistanceRemaining(
                        NavUtil.maneuverRemainDistance(
                                position.getClosestManeuver(),
                                position.getClosestSegment(),
                                position.getSegmentRemain(),
                                routeInfo));

                position.setManeuverMaxInstDistance(((NavManeuverImpl) maneuver)
                        .getMaxInstructionDistance());

                // The remainder of the trip after this maneuver, with its two time parts added
                // together.
                NavUtil.tripRemain(navPreferences, trip, position.getClosestManeuver(),
                        replyDistance, replyTime);

                position.setTripDistanceAfter(replyDistance[0]);
                position.setTripTimeAfter(replyTime[0] + replyTime[1]);


                // Limit maneuver distance to not be more than the last good position
                // to avoid the OFF ROUTE TEST from one maneuver to the other.
                if (position.getManeuverDistanceRemaining() > state.getLastDist()
                        && position.getClosestManeuver() == state.getLastDistManeuver()) {
                    // Remaining distance may not grow above the last stored distance for the same
                    // maneuver. Example: last 300 on maneuver 4 and new 320 gives 300.
                    position.setManeuverDistanceRemaining(state.getLastDist());
                }
            }
        }
    }

    /**
     * Drops every reference the processor holds, so the instance must not be used after this call.
     */
    @Override
    public void destroy() {
        context = null;
        fix = null;
        gpsFilter = null;
        listener = null;
        navStatus = null;
        navPreferences = null;
        routeInfo = null;
        segMatches = null;
        trip = null;
    }

    /**
     * Forwards to the listener stored by the latest process call.
     */
    @Override
    public void onStateChanged(int state) {
        listener.onStateChange(state);
    }

    @Override
    public void process(GPSPosition fix, Trip trip, NavListener listener) throws NBException {

        // The base class runs first. After that, the trip, status, route information and listener
        // are refreshed so that every helper sees this trip.
        super.process(fix, trip, listener);
        this.trip = trip;
        navStatus = context.getNavStatus();
        navStatus.setTrip(trip);
        routeInfo = (RouteInformationImpl) trip.getRouteInfo();
        this.listener = listener;
        // Update gpsfix history used for tracebuffer upload
        updateGPSHistory(fix);

        // Process the update
        NavigationState state = trip.getNavigationState();
        // The filtered fix is checked. The current fix is stored before processInternal because
        // findRoutePosition and updateNavStartupState read it from the state.
        if (beforeProcess(this.fix, state)) {
            state.setCurrentFix(this.fix);
            processInternal(this.fix, state);
        }
    }

}
