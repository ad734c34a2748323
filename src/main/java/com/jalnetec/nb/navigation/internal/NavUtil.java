/*
 * Static helpers for turn-by-turn navigation that work on headings in degrees, maneuver lists,
 * traffic regions and GPS uncertainty. Heading checks treat -999 as a missing value and wrap
 * differences around 360. Maneuver helpers skip commands starting with "NC." (informational) when
 * counting maneuvers, and add up remaining distance, time and delay from the trip's route
 * information. Traffic regions are merged in vector order into TrafficAdaptor objects. The one
 * piece of shared state is the static temp array used by uncertaintyToPoint.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.Instruction;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.nb.navigation.TrafficAdaptor;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;

import java.util.Vector;

public class NavUtil {


    // deal with heading
    private static final double   temp[] = new double[1];

    /**
     * Takes the smaller angle between two headings. For example, 350 and 10 first differ by 340,
     * which wraps to 20, so a tolerance of 30 gives true. If either heading is -999, diff_[0] is
     * set to 360 and the result is false. diff_ may be null when only the boolean is wanted.
     */
    public static boolean compareHeading(double head1_, double head2_,
            double tolerance_, double[] diff_) {
        boolean equal_ = false;
        // -999 marks an unavailable heading
        if (head1_ != -999.0 && head2_ != -999.0) {
            double diffHeading_ = 0.0;
            if (head1_ > head2_) {
                diffHeading_ = head1_ - head2_;
            }
            else {
                diffHeading_ = head2_ - head1_;
            }
            // A raw difference above 180 means the shorter way runs through north, so it folds
            // into the range 0 to 180.
            if (diffHeading_ > 180) {
                diffHeading_ = 360 - diffHeading_;
            }
            if (diff_ != null)
                diff_[0] = diffHeading_;
            equal_ = ((diffHeading_ <= tolerance_) ? true : false);
        } // end if
        else {
            if (diff_ != null)
                diff_[0] = 360;
            equal_ = false;
        } // end else
        return equal_;
    } // end compareHeading

    /**
     * The road name comes from the primary current road of the maneuver whose number the region
     * carries. trip_ must therefore have route info that holds that maneuver and a navigation
     * state.
     */
    private static TrafficAdaptor convertToAdaptor( Trip trip_, 
                                                    DataTrafficRegion dtr_,
                                                    int congestionSeverity_, 
                                                    double delay_ ) {
        TrafficAdaptor adaptor_ = null;
        adaptor_ = new TrafficAdaptor 
            ( dtr_,
              trip_.getRouteInfo().getManeuver( dtr_.getManeuverNumber() ).getCurrentRoadInfo().getPrimary() );
        adaptor_.setCongestionSeverity( congestionSeverity_ );
        adaptor_.setDelay( delay_ );
        // Records how far into the trip the vehicle was when the adaptor was built, measured as
        // distance from the start of the trip.
        adaptor_.setCurrentPositionInTrip( trip_.getNavigationState()
                                           .getDistanceFromStartofTrip() );
        return adaptor_;
    } // end convertToAdaptor
    
    /**
     * Distance is (add + speed_ * mul) * mult(level_). For example, add 100, mul 0.5,
     * distance 400 and mult 2 give 600. announcementType_ must be a valid index into the
     * instructions array.
     */
    public static double getInstructionDistance(Preferences prefs_,
            double speed_, short announcementType_, short level_) {
        Instruction instruction_ = prefs_.getInstructions()[announcementType_];
        return (instruction_.getBaseDistanceAdd() + speed_ *
                instruction_.getBaseDistanceMul()) * instruction_.getMult(level_);
    }


    /**
     * Returns a display boolean to determine if an item should be shown 
     * as well as two numbers to calculate the location of a maneuver 
     * amongst the other maneuvers in the route information.
     *
     * @param trip_ trip to check maneuver against.
     * @param maneuverIndex_ specified maneuver to check.
     * @param counts_ an int array of two slots: maneuver index number followed by
     *      how many maneuvers.
     * @return  true if ith maneuver of given trip should be displayed.
     */
    public static boolean getManeuverDisplay ( ITrip trip_, 
                                               int maneuverIndex_, 
                                               int[] counts_ ) {
        // counts_ must be caller-allocated with at least two slots; both are overwritten on every
        // path.
        boolean display_ = false;
        int maneuverCount = trip_.getRouteInfo().getManeuverCount();
        NavManeuver maneuver = trip_.getRouteInfo().getManeuver( maneuverIndex_ );
        if ( maneuver != null && !NavUtil.isInformational( maneuver.getCommand() ) ) {
            display_ = true;

            // store in counts
            counts_[ 0 ] = 0;
            counts_[ 1 ] = 0;
            // Counts only non-informational maneuvers. For maneuvers [A, NC.x, B, C] and index 2,
            // A is the only counted maneuver before B, and the +1 below turns that into position 2
            // of 3.
            for ( int i = 0; i < maneuverCount; i++ ) {
                if ( !NavUtil.isInformational( trip_.getRouteInfo().
                     getManeuver( i ).getCommand() ) ) {
                    if ( i < maneuverIndex_ ) {
                        counts_[ 0 ]++;
                    }
                    counts_[ 1 ]++;
                }
            }
            counts_[ 0 ]++;
        } else {
            // A missing or informational maneuver gives position -1 and total 0 with display
            // false.
            counts_[ 0 ] = -1;
            counts_[ 1 ] = 0;
        }
        return display_;
    } // end getManeuverDisplay

    /**
     * Returns 0 for null or for a command matching none of the prefixes. "DT.U" is tested before
     * the general "DT." prefix, so it gets 8 instead of 2.
     */
    public static short getManeuverType(String command_) {
        short type_ = 0;
        if (command_ != null) {
            if (command_.startsWith("EX.")) {
                type_ = 1;
            } // end if
            else if (command_.equalsIgnoreCase("DT.U")) {
                type_ = 8;
            } // end if
            else if (command_.startsWith("DT.")) {
                type_ = 2;
            } // end if
            else if (command_.startsWith("OR.")) {
                type_ = 3;
            } // end if
            else if (command_.startsWith("MR.")) {
                type_ = 4;
            } // end else if
        } // end if
        return type_;
    } // end getManeuverType

    public static String getNavAnnouncementType(byte type_) {
        // Names the byte codes that mapAnnouncementType produces, so the two methods must change
        // together. Any value outside 1 to 16 yields an "Unknown" string with the number appended,
        // not an exception.
        return (type_ == 1 ? "TRAFFIC_TRIP_DELAY"
                : type_ == 2 ? "TRAFFIC_CONGESTION"
                : type_ == 3 ? "TRAFFIC_IN_CONGESTION"
                : type_ == 4 ? "TRAFFIC_INCIDENT"
                : type_ == 5 ? "TRAFFIC_UPDATE"
                : type_ == 6 ? "NAV_CONTINUE"
                : type_ == 7 ? "NAV_SHOW_TURN"
                : type_ == 8 ? "NAV_PREPARE"
                : type_ == 9 ? "NAV_TURN"
                : type_ == 10 ? "NAV_PAST"
                : type_ == 11 ? "NAV_RECALC"
                : type_ == 12 ? "NAV_SOFT_RECALC"
                : type_ == 13 ? "NAV_RECALC_CONFIRM"
                : type_ == 14 ? "NAV_RECALC_TRAFFIC"
                : type_ == 15 ? "CAMERA"
                : type_ == 16 ? "CAMERA_SPEEDING"
                : new StringBuffer().append("Unknown annoncement type: ").append(type_).toString());
    }

    public static String getTrafficColor( double delayPercentage_ ) {
        // if green then 0-25, if yellow then 26-75, then red then 76-100
        if ( delayPercentage_ <= 25 ) {
            return "G";
        } else if ( delayPercentage_ <= 75 ) {
            return "Y";
        } else {
            return "R";
        }
    } // end getTrafficcolor

    /**
     * Entries whose command is null or empty act as defaults, and an exact command match stops the
     * search. So a match wins over any default listed before it. With no match the last default
     * wins, and for an empty command_ the first default is used. Returns 0 when nothing applies.
     * commands_ must be at least as long as turnTimes_.
     */
    public static int getTurnTime(Preferences prefs_, String command_) {
        String[] commands_ = prefs_.getNavTurnTimesCommands();
        int[] turnTimes_ = prefs_.getNavTurnTimes();
        int turnTime_ = 0;
        for (int i = 0; i < turnTimes_.length; i++) {
            if (commands_[i] == null || commands_[i].length() == 0) {
                turnTime_ = turnTimes_[i];
                if (command_ == null || command_.length() == 0) {
                    break;
                } // end if
            } // end if
            else if (commands_[i].equals(command_)) {
                turnTime_ = turnTimes_[i];
                break;
            } // end else if
        } // end for
        return turnTime_;
    } // end getTurnTime

    /**
     * Order of the two bounds does not matter. A span under 180 is checked directly, while a span
     * of 180 or more is taken to wrap through north. For example, 10 and 350 make 0 and 355 count
     * as between, but 180 does not. Being within tolerance of either bound counts as between.
     */
    public static boolean headingBetween(double head1_, double head2_,
            double headToCheck_, double tolerance_) {
        boolean between_ = false;
        double min_, max_;
        min_ = (head1_ < head2_ ? head1_ : head2_);
        max_ = (head1_ < head2_ ? head2_ : head1_);
        double diff_ = max_ - min_;
        if (compareHeading(min_, headToCheck_, tolerance_, null) ||
                compareHeading(max_, headToCheck_, tolerance_, null)) {
            between_ = true;
        } // end if
        else if (diff_ < 180) {
            between_ = (headToCheck_ >= min_ && headToCheck_ <= max_);
        } // end else if
        else {
            between_ = (headToCheck_ < min_ || headToCheck_ > max_);
        } // end else
        return between_;
    } // end headingBetween

    public static boolean isHeadingGood(Preferences prefs_,
            GPSPosition position_) {
        return position_.isHeadingGood(prefs_.getMinSpeedValidHeading());
    } // end isHeadingGood

    // deal with informational maneuver
    public static boolean isInformational(String command_) {
        boolean isInformational = false;
        if (command_ != null) {
            isInformational = command_.startsWith("NC.");
        } // end if
        return isInformational;
    } // end isInformational

    /**
     * Starts from the maneuver's full distance and subtracts the value that get writes into
     * value[0] for each segment 0 through segmentIndex, then adds offsetToSegment back. For
     * example, with distance 1000, segment values 200 and 300, segmentIndex 1 and offset 50, the
     * result is 1000 - 500 + 50 = 550.
     */
    public static double  maneuverRemainDistance(int maneuver,
                                                 int segmentIndex,
                                                 double   offsetToSegment,
                                                 RouteInformationImpl routeInfo_) {
        NavManeuver  manInfo = routeInfo_.getManeuver( maneuver );
        double distance = manInfo.getDistance();
        double[]     value = new double[1];
        int          count = manInfo.getDataPolyLine().getNumSegments();
        for( int i = 0; i < count && i <= segmentIndex && manInfo != null; i++) {
            manInfo.getDataPolyLine().get( i, null, null, value, null );
            distance -= value[0];                                                                      
            
        }
        distance += offsetToSegment;
        return distance;
    }

    /**
     * Codes 5 and 6 both map to 11. Any code without a case returns -1, which
     * getNavAnnouncementType reports as unknown.
     */
    public static byte mapAnnouncementType(short algRecommendation_) {
        byte result_ = -1;
        switch (algRecommendation_) {
            case 1: {
                result_ = 7;
                break;
            } // end case
            case 2: {
                result_ = 8;
                break;
            } // end case
            case 3: {
                result_ = 9;
                break;
            } // end case
            case 4: {
                result_ = 10;
                break;
            } // end case
            case 5: {
                result_ = 11;
                break;
            } // end case
            case 6: {
                result_ = 11;
                break;
            } // end case

            case 0: {
                result_ = 6;
                break;
            } // end case
            case 7: {
                result_ = 13;
                break;
            }
            case 8: {
                result_ = 14;
                break;
            }
        } // switch
        return result_;
    } // end mapAnnouncementType
    
    /**
     * Regions are taken in vector order. A region whose start, truncated to int, is not past the
     * truncated end of the previous region is folded into the most recent adaptor by adding its
     * delay. For example, a region ending at 150 followed by one starting at 150 merges, but one
     * starting at 151 opens a new adaptor. An empty input returns an empty Vector.
     */
    public static Vector mergeContinuousRegions( Trip trip_,
                                                 Vector dtrs_ ) {
        Vector continuousRegions_ = new Vector();
        int numDtrs_ = dtrs_.size();
        
        if( numDtrs_ != 0 ) {
            DataTrafficRegion previous_ = null;
            DataTrafficRegion current_ = null;
            TrafficAdaptor adaptor_ = null;
            for ( int i = 0; i < numDtrs_; i++ ) {
                current_ = ( DataTrafficRegion ) dtrs_.elementAt( i );
                // if no cache or new region does not overlap cache
                if ( previous_ == null || ( (int) (previous_.getDistanceFromStart() + 
                    previous_.getLength()) < (int) current_.getDistanceFromStart() ) ) {
                    adaptor_ = NavUtil.convertToAdaptor( trip_,
                                                        current_,
                                                        current_.getCongestionStatus(),
                                                        current_.getDelay() );
                    continuousRegions_.addElement( adaptor_ );
                    previous_ = current_;
                } else {
                    // previous end point is beyond current start point overlapping
                    adaptor_.setDelay( current_.getDelay() +
                                       adaptor_.getDelay() );

                    // set the new cache and remove the old cacheholder
                    previous_ = current_;
                }//end else
            } // end for
        } //end if
        return continuousRegions_;
    } //end mergeContinuousRegions
    
    /**
     * True when the maneuver itself is partial, or when it is informational and the next maneuver
     * is partial. A null route or a missing maneuver gives false.
     */
    public static boolean partialRouteExhausted( RouteInformation  routeInfo, int mnvIndex ) {
        if ( routeInfo != null ) {
            NavManeuver mnv = routeInfo.getManeuver( mnvIndex );

            if ( mnv != null ) {

                if ( mnv.isPartial() ||
                    ( isInformational( mnv.getCommand() ) &&
                      routeInfo.getManeuver( mnvIndex + 1 ) != null &&
                      routeInfo.getManeuver( mnvIndex + 1 ).isPartial() ) )              {

                    return true;
                } // end if
            } // end if
        }
        return false;
    }
    
    /**
     * Sums the maneuvers after maneuverIndex_, or every maneuver for -3. Time per maneuver is its
     * turn time plus its free-flow time, and delay is kept separately. Both are truncated to int
     * per maneuver before adding. Either output array may be null, and time_[1] receives the delay
     * only when time_ has at least two slots.
     */
    public static void tripRemain( Preferences prefs_,
        ITrip trip_, int maneuverIndex_, double[] distance_, long[] time_ ) {
        int i = 0;
        RouteInformation navRouteInfo_ = trip_.getRouteInfo();
        int numMans_ = navRouteInfo_.getManeuverCount();

        double distanceRemain_ = 0;
        int timeRemain_ = 0;
        int delayRemain_ = 0;

        // -3 means the position is before the route start
        if ( maneuverIndex_ == -3 ) {
            i = 0;
        } // end if
        else {
            i = maneuverIndex_ + 1;
        } // end else
        NavManeuver man_;
        for ( int j = i; j < numMans_; j++ ) {
            man_ = navRouteInfo_.getManeuver( j );
            distanceRemain_ += man_.getDistance();
            timeRemain_ += NavUtil.getTurnTime( prefs_, man_.getCommand() ) +
                           (int) man_.getFreeFlowTripTime();
            delayRemain_ += (int) man_.getTotalDelay();
        } // end for
        if ( distance_ != null ) {
            distance_[0] = distanceRemain_;
        }
        if ( time_ != null ) {
            time_[0] = timeRemain_;
            if ( time_.length >= 2 ) {
                time_[1] = delayRemain_;
            } // end if
        } // end if
    } // end tripRemain

    /**
     * The value that losDistance writes to temp[0] is used as an angle in degrees relative to the
     * uncertainty ellipse's angle. The result is sqrt(axis² cos² + perp² sin²), which gives the
     * axis length at 0 degrees and the perpendicular length at 90 degrees.
     */
    public static double uncertaintyToPoint(GPSPosition validPos_, double latto_, double lonto_){
        Spatial.losDistance(validPos_.getLatitude(),validPos_.getLongitude(),latto_,lonto_,temp);
        double drp_ = temp[0] - validPos_.getUncertaintyAngle();
        double c_ = Math.cos(Math.toRadians(drp_));
        double s_ = Math.sin(Math.toRadians(drp_));
        double ret_ = (c_*(validPos_.getUncertaintyAxis() *validPos_.getUncertaintyAxis()*c_)) +
                      (s_*(validPos_.getUncertaintyPerp()*validPos_.getUncertaintyPerp()*s_));
        return Math.sqrt(ret_); 
    }
}//end class
