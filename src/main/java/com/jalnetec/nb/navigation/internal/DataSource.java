/*
 * Answers the voice-guidance engine's queries about a trip: road names, pronunciation ids, turn
 * codes, distances, step counts, trip totals, traffic and speed-camera data. Each per-maneuver
 * query has two paths. While navigating (the trip is not static), dataSourcePrep collapses
 * maneuvers from the requested number, and the answer is read from the collapsed maneuver or its
 * base maneuver. On a static trip, the route's maneuver is indexed directly. Destination,
 * preferences, route settings, a position override, the traffic announce mode and the next
 * incident place are kept in fields filled by the setters and read back by the getters. Trip-based
 * queries need a Trip, which only the one-argument constructor supplies.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataRoadInfo;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteOptions;
import com.jalnetec.util.StringUtil;

public class DataSource implements IDataSource {

	/**
	 * Values for trafficAnnounceMode. Incident mode picks the incident-severity table in
	 * getTrafficTurnCodeDataSource, both congestion modes share the congestion table, and only
	 * mode 3 makes isInCongestion true.
	 */
	public static final int TRAFFIC_INCIDENT_ANNOUNCE = 1;
	public static final int TRAFFIC_CONGESTION_ANNOUNCE = 2;
	public static final int TRAFFIC_IN_CONGESTION_ANNOUNCE = 3;
	
	// variables
	private IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_NAVIGATION);
	/**
	 * Supplies route info, navigation state, traffic state and camera state. It is null after the
	 * no-argument constructor and after destroy, and most queries then dereference it.
	 */
	private Trip trip;
	/**
	 * Read by getMaxDistanceDataSource, and by the trip-remaining calculations while navigating;
	 * static trips use the trip's own nav preference instead.
	 */
	private Preferences prefs;
	private Place destination;
	private RouteOptions routeSettings;
	/**
	 * When usePosOverride is set, getNavManeuverPosDataSource returns this value instead of the
	 * navigation state's position; it is -1 while cleared.
	 */
	private int posOverride;
	private boolean usePosOverride;
	private TrafficIncidentPlace nextIncidentPlace;
	/**
	 * Only stored and reported back through shouldThrowOnPronunMissing; nothing in this class
	 * reads it otherwise.
	 */
	private boolean throwOnPronunMissing = false;
	/**
	 * Starts at 0, which matches none of the announce constants, so getTrafficTurnCodeDataSource
	 * returns "" and isInCongestion returns false until a mode is set.
	 */
	private int trafficAnnounceMode;
	
	// constructors
	public DataSource() {
		// Starts with no override, so positions come from the navigation state or the static
		// default.
		clearPosOverride();
	}

	public DataSource(Trip trip) {
		this.trip = trip;
		clearPosOverride();
	}

	/**
	 * Collapses maneuvers starting at maneuverNum through the route info (second argument true)
	 * and returns the result. It throws when nothing resolved, except for -1 and -3; callers
	 * passing those must null-check getManeuver themselves.
	 */
	private CollapseManeuversInfo dataSourcePrep(int maneuverNum) throws DataSourceException {
		// The cast requires the trip's route info to be a RouteInformationImpl; any other
		// implementation fails with ClassCastException.
		CollapseManeuversInfo cmi = ((RouteInformationImpl)trip.getRouteInfo()).collapseManeuvers(maneuverNum, true);
		// -1 (use current) and -3 (origin) may have no maneuver
		if (cmi.getManeuver() == null &&
			 maneuverNum != -1 &&
			 maneuverNum != -3) {
			throw new DataSourceException("invalid maneuver");
		}
		return cmi;
	}

	/**
	 * Distance from the vehicle to the end of maneuverNum. When the current maneuver is -1 or -3,
	 * the full lengths of maneuvers 0 through maneuverNum are summed. Otherwise, a maneuver behind
	 * the current one gives 0. A later one gives the current turn's remaining distance plus the
	 * full lengths of the maneuvers after it up to maneuverNum. Example: current 2 with 150 left,
	 * maneuvers 3 and 4 of 400 and 600, request 4 gives 150 + 400 + 600 = 1150.
	 */
	private double navDistanceToManeuver(int maneuverNum) {
		
        trip.getRouteInfo().getManeuver(maneuverNum);
        int numManeuvers = trip.getRouteInfo().getManeuverCount();
        
		double distance = 0.0;
		int curManN = trip.getNavigationState().getCurrManeuverNumber();
		if ((curManN == -1) ||
			 (curManN == -3)) {
			
			/* simple, sum the distances 
			 * Nav states are -1 (current) and -3 (origin) */
			for (int i = 0; i <= maneuverNum; i++) {
				distance += trip.getRouteInfo().getManeuver(i).getDistance();
			}		
		} else {
		
			// the maneuver may be behind the current one
			if (maneuverNum < curManN) {
				distance = 0.0;
			} else {
				
				// start with the remaining distance of the current maneuver
				distance = trip.getNavigationState().getTurnRemainDistance();
			
				// now go through all remaining maneuvers up to the requested maneuver
				for (int i = curManN + 1; i <= maneuverNum; ++i) {
					// Stops summing at the end of the route, so a maneuverNum past the last
					// maneuver yields the distance to the route's end.
					if (i < numManeuvers) {
						distance += trip.getRouteInfo().getManeuver(i).getDistance();	
					} else {
						break;
					}
				}
			}
		}
		return distance;
	}

	/**
	 * Restores normal position lookup; called from both constructors.
	 */
	@Override
	public void clearPosOverride() {
		posOverride = -1;
		usePosOverride = false;
	}

	/**
	 * Drops only these four references. Traffic mode, position override, next incident place and
	 * the pronun flag keep their values, and trip-based queries fail after this call.
	 */
	public void destroy() {
		trip = null;
		prefs = null;
		destination = null;
		routeSettings = null;
	}

	@Override
	public double getAheadDistanceDataSource(int maneuverNum) throws DataSourceException {
		// Distance is measured to the maneuver number the collapse reports, which for -1 is not
		// the requested number itself.
		CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
		return navDistanceToManeuver(cmi.getManeuverNum());
	}

	/*
	 * Return the alternative road name of the base maneuver. If there is none,
	 * the returned value will be null.
	 */
	@Override
	public String getAlternateNameBaseDataSource(int maneuverNum) throws DataSourceException {
		String alternateName;
		
		// Navigating reads the secondary name of the collapsed base maneuver's turn road. A static
		// trip reads it from the route maneuver directly, and only the upper bound is checked
		// there, so maneuverNum must be at least 0.
		if (trip.isStaticTrip() == false) {
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
			if (cmi.getBaseManeuver() == null) {
				throw new DataSourceException("null maneuver");
			}
			alternateName = cmi.getBaseManeuver().getTurnRoadInfo().getSecondary();
		} else {
			
			if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
				throw new DataSourceException("invalid maneuver");
			}
			
			alternateName =  trip
						.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getSecondary();
		}
		return alternateName;
	}

	/*
	 * Return the alternative road name for a maneuver number. If there is none,
	 * the returned value will be null.
	 */
	@Override
	public String getAlternateNameDataSource(int maneuverNum) throws DataSourceException {
		String alternateName;
		// Same as the base variant, but reads the collapsed maneuver itself rather than its base
		// maneuver.
		if (trip.isStaticTrip() == false) {
			
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
			if (cmi.getManeuver() == null) {
				throw new DataSourceException("null maneuver");
			}
			alternateName = cmi.getManeuver().getTurnRoadInfo().getSecondary();
		} else {
			if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
				throw new DataSourceException("invalid maneuver");
			}
			alternateName = 
					trip.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getSecondary();
		}
		return alternateName;
	}
	
   @Override
   public String getCardinalDirectionDataSource(int maneuverNum) throws DataSourceException    {
		String cardinalDirection;
		
        // The heading comes from the base maneuver, cast to NavManeuverImpl for getCurrentHeading,
        // and is turned into a direction string by StringUtil.formatHeading.
        if (trip.isStaticTrip() == false) {
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
			if (cmi.getManeuver() == null) {
				throw new DataSourceException("invalid maneuver");
			}
			double heading = ((NavManeuverImpl)cmi.getBaseManeuver()).getCurrentHeading();
			cardinalDirection = StringUtil.formatHeading(heading);
		} else {
			if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
				throw new DataSourceException("invalid maneuver");
			}
			cardinalDirection = StringUtil.formatHeading(
						((NavManeuverImpl)trip
							.getRouteInfo()
							.getManeuver(maneuverNum)).getCurrentHeading());
		}
		return cardinalDirection;
    }
	
	/*
	 * Return the country code for this maneuver
	 */
	@Override
	public String getCountryCode(int maneuverNum) {
		// Indexes the route maneuver directly, with no collapse and no bounds check, in both
		// navigating and static modes.
		return trip.getRouteInfo().getManeuver(maneuverNum).getCountryCode();
	}

	/*
	 * Return the maneuver number for the current state.
	 */
	@Override
	public int getCurrentManeuver() {
		// Can return the reserved numbers -1 or -3, which the distance methods treat as "sum from
		// the start".
		return trip.getNavigationState().getCurrManeuverNumber();
	}

	/*
	 * return destination
	 */
	@Override
	public Place getDestinationLocationDataSource() throws DataSourceException {
        // Fails rather than returning null until setDestination has been given a place.
        if(destination == null)
            throw new DataSourceException("null destination");
		return destination;
	}
	
	/**
	 * Appends the turn-road pronun id of the collapsed maneuver to pronunIds. For -3 it adds the
	 * origin's current-road pronun instead, by delegating with maneuver 0. A null id adds nothing,
	 * so the vector can come back unchanged.
	 */
	@Override
	public void getDestinationPronunBaseDataSource(int maneuverNum, java.util.Vector pronunIds) throws DataSourceException {
		CollapseManeuversInfo cmi = null;
		String pronunId = null;
		
		// -3 is the origin
		if (maneuverNum == -3) {
			this.getOriginPronunDataSource(0, pronunIds);
			
		} else {
			cmi = this.dataSourcePrep(maneuverNum);
				
			if (cmi.getManeuver() == null) {
				throw new DataSourceException("null maneuver");
			}
			
			pronunId = cmi.getManeuver().getTurnRoadInfo().getPronun();
			// Logging runs only in debug builds. An id starting with "NIM" only triggers a warning
			// and is still appended.
			if (BuildConfig.DEBUG) {
				debug.info("DataSourceImpl.getDestinationPronunBaseDataSource()." +
					"getDestinationPronunBaseDataSource: " + pronunId);
				if (null != pronunId && pronunId.startsWith("NIM")) {
					debug.warn("WARNING: A NAMED PRONUN SHOULD NEVER BE A" +
						" RESERVED NAME (NIMx)");
				}
			}
			
			if (null != pronunId) {
				pronunIds.addElement(pronunId);
			}
		}
	}

    /**
     * Same logic as getDestinationPronunBaseDataSource; both read the collapsed maneuver, not the
     * base maneuver.
     */
    @Override
    public void getDestinationPronunDataSource(int maneuverNum, java.util.Vector pronunIds) throws DataSourceException    {
		CollapseManeuversInfo cmi = null;
		String pronunId = null;
		
		// -3 is the origin
		if (maneuverNum == -3) {
			this.getOriginPronunDataSource(0, pronunIds);
			
		} else {
			cmi = this.dataSourcePrep(maneuverNum);
			
			if (cmi.getManeuver() == null) {
				throw new DataSourceException("null maneuver");
			}
			
			pronunId = cmi.getManeuver().getTurnRoadInfo().getPronun();
			if (BuildConfig.DEBUG) {
				debug.info("DataSourceImpl.getDestinationPronunDataSource()." +
					"getDestinationPronunDataSource: " + pronunId);
				if (null != pronunId && pronunId.startsWith("NIM")) {
					debug.warn("WARNING: A NAMED PRONUN SHOULD NEVER BE A" +
						" RESERVED NAME (NIMx)");
				}
			}
			
			if (null != pronunId) {
				pronunIds.addElement(pronunId);
			}
		}
    }

    /**
     * Navigating reads the primary name of the base maneuver's turn road; a static trip reads the
     * route maneuver's turn road.
     */
    @Override
    public String getDestinationStreetNameBaseDataSource(int maneuverNum) throws DataSourceException  {
		String streetName;
		if (trip.isStaticTrip() == false) {
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
			if (cmi.getBaseManeuver() == null) {
				throw new DataSourceException("null base maneuver");
			}
			streetName = cmi.getBaseManeuver().getTurnRoadInfo().getPrimary();
		} else {
			if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
				throw new DataSourceException("invalid maneuver");
			}
			
			streetName = trip
						.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getPrimary();
		}
		return streetName;
    }

    /**
     * Like the base variant, but the navigating path reads the collapsed maneuver's turn road.
     */
    @Override
    public String getDestinationStreetNameDataSource(int maneuverNum) throws DataSourceException   {
		String streetName;
		if (trip.isStaticTrip() == false) {
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
			if (cmi.getManeuver() == null) {
				throw new DataSourceException("null maneuver");
			}
			streetName = cmi.getManeuver().getTurnRoadInfo().getPrimary();
		} else {
			if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
				throw new DataSourceException("invalid maneuver");
			}
			
			streetName =  trip
						.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getPrimary();
		}
		return streetName;
    }

    /**
     * For the current maneuver, the navigation state's remaining turn distance is used. Any other
     * maneuver gets its base maneuver's length plus the collapse's added distance; for example, a
     * base of 300 with 120 added gives 420. Static trips return the route maneuver's own length.
     */
    @Override
    public double getDistanceDataSource(int maneuverNum) throws DataSourceException   {
		double distance;
		if (trip.isStaticTrip() == false) {
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
			if (cmi.getManeuver() == null) {
				throw new DataSourceException("invalid maneuver");
			}
			// Compares the requested number, not the collapsed one, against the current maneuver.
			if (maneuverNum == trip.getNavigationState().getCurrManeuverNumber()) {
				distance = trip.getNavigationState().getTurnRemainDistance();
			} else {
				distance = cmi.getBaseManeuver().getDistance() + cmi.getAddDistance();
			}
		} else {
			if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
				throw new DataSourceException("invalid maneuver");
			}
			distance = trip
						.getRouteInfo().getManeuver(maneuverNum).getDistance();
		}
		
		return distance;
    }

	@Override
	public int getFerriesRemaining() {
		// Counted by the route info over the route; requires the RouteInformationImpl cast to
		// succeed.
		return ((RouteInformationImpl)trip.getRouteInfo()).getNumFerryManeuver();
	}

    @Override
    public void getIntersectionPronunDataSource(int maneuverNum, java.util.Vector pronunIds) throws DataSourceException    {
		String pronUnId;
		
		CollapseManeuversInfo cmi = null;
		cmi = this.dataSourcePrep(maneuverNum);
		if (cmi.getBaseManeuver() == null) {
			throw new DataSourceException("null base maneuver");
		}
			
		pronUnId = ((NavManeuverImpl)cmi.getBaseManeuver())
							.getIntersectionRoadInfo().getPronun();
		
		if (BuildConfig.DEBUG) {
			debug.info("DataSourceImpl.getIntersectionPronunDataSource()." +
				"getIntersectionPronunDataSource: " + pronUnId);
			if (null != pronUnId && pronUnId.startsWith("NIM")) {
				debug.warn("WARNING: A NAMED PRONUN SHOULD NEVER BE A" +
					" RESERVED NAME (NIMx)");
			}
		}
		
		if (null != pronUnId) {
			pronunIds.addElement(pronUnId);
		}
    }

    /**
     * Unlike getDistanceDataSource, it never substitutes the remaining distance, so the current
     * maneuver also reports its full collapsed length.
     */
    @Override
    public double getManeuverDistanceDataSource(int maneuverNum) throws DataSourceException 
	{
		double distance;
		if (trip.isStaticTrip() == false) {
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
			if (cmi.getManeuver() == null) {
				throw new DataSourceException("invalid maneuver");
			}
			distance = cmi.getBaseManeuver().getDistance() + cmi.getAddDistance();
		} else {
			if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
				throw new DataSourceException("invalid maneuver");
			}
			distance = trip
						.getRouteInfo().getManeuver(maneuverNum).getDistance();
		}
		return distance;
    }

    @Override
    public double getMaxDistanceDataSource() throws DataSourceException {
        // Throws NullPointerException until setPreferences has been called.
        return prefs.getMaxTowardDistanceAnnounce();
    }

    /**
     * The position is chosen in this order: speed-camera maneuvers -4 and -5 always get 3, then
     * the override if one is set, then the navigation state's position while navigating, and
     * otherwise 3.
     */
    @Override
    public int getNavManeuverPosDataSource(int maneuverNum) throws DataSourceException    {
		int p = 0;
        int pos = posOverride;

		// positions are not available for the speed camera maneuvers (-4, -5); use position 3
		if ((maneuverNum == -4) || (maneuverNum == -5)) {
			p = 3;
		} else {
			// The override applies in static mode too, taking precedence over the default of 3.
			if (usePosOverride)
				p = pos;
			else {
				if (trip.isStaticTrip() == false) {
					p = trip.getNavigationState().getPos();
				} else {
					p = 3;
				}
			}
		}
		return p;
    }

    @Override
    public boolean getNavigatingDataSource() throws DataSourceException {
		// during pre-calculated, this is not navigating
        return trip.isStaticTrip() == false;
    }

    /**
     * These traffic getters pass the trip's traffic state straight through, with no collapse or
     * maneuver validation.
     */
    @Override
    public double getNextCongestionDistance() {
        return trip.getTrafficState().getNextCongestionDistance();
    }

    @Override
    public double getNextCongestionLength() {
        return trip.getTrafficState().getNextCongestionLength();
    }

    @Override
    public int getNextCongestionManeuver() {
        return trip.getTrafficState().getNextCongestionManeuver();
    }

    @Override
    public double getNextIncidentDistance() {
        return trip.getTrafficState().getNextIncidentDistance();
    }

    @Override
    public int getNextIncidentMan() {
        return trip.getTrafficState().getNextIncidentManeuver();
    }

    /**
     * Scans forward from maneuverNum inclusive and returns the second significant maneuver found,
     * or -1 if there are fewer than two. Example: 4 significant, 5 not, 6 significant, called with
     * 4, gives 6, since maneuverNum itself counts as the first.
     */
    @Override
    public int getNextSignificantManeuver(int maneuverNum) {
		// skip to the second significant maneuver
		int sigCount = 2;
		int nextSigManeuver = -1;
        
        for (int i = maneuverNum; i < trip.getRouteInfo().getManeuverCount(); i++) {
            if (trip.getRouteInfo().isSignificantManeuver(i)) {
                sigCount--;
                
                if (sigCount <= 0) {
                    nextSigManeuver = i;
                    break;
                }
            }
        }
        
        return nextSigManeuver;
    }
    
    /**
     * Returns 0 for -1. Otherwise it starts from the current turn's remaining distance, whatever
     * maneuverNum is, and adds the full lengths of maneuvers maneuverNum+1 through the second
     * significant one. Example: 200 remaining, maneuverNum 4, result 6, maneuvers 5 and 6 of 100
     * and 500 gives 800. With no second significant maneuver, only the remaining distance is
     * returned.
     */
    @Override
    public double getNextSignificantManeuverDist(int maneuverNum)    {
		// skip to the second significant maneuver
		double dist = 0.0;
		
        // maneuver number may be -1
        if (maneuverNum != -1) {
            dist = this.trip.getNavigationState().getTurnRemainDistance();
            int i = this.getNextSignificantManeuver(maneuverNum);
            
            // getNextSignificantManeuver() returns -1 if there is none
            if (i != -1) {
                for (int j = maneuverNum + 1; j <= i; j++) {
                    dist += this.trip.getRouteInfo().getManeuver(j).getDistance();
                }
            }
        }
        return dist;
    }
    

    @Override
    public TrafficIncidentPlace getNextTrafficIncidentPlace() {
		// Holds whatever setNextTrafficIncidentPlace last stored; null until then.
		return this.nextIncidentPlace;
    }

    @Override
    public void getOriginPronunDataSource(int maneuverNum, java.util.Vector pronunIds) throws DataSourceException    {
		String pronUnId;
		
		CollapseManeuversInfo cmi = null;
		cmi = this.dataSourcePrep(maneuverNum);
		if (cmi.getBaseManeuver() == null) {
			throw new DataSourceException("null base maneuver");
		}
		
		pronUnId = cmi.getBaseManeuver().getCurrentRoadInfo()
							.getPronun();
		
		if (BuildConfig.DEBUG) {
			debug.info("DataSourceImpl.getOriginPronunDataSource()." +
				"getOriginPronunDataSource: " + pronUnId);
			if (null != pronUnId && pronUnId.startsWith("NIM")) {
				debug.warn("WARNING: A NAMED PRONUN SHOULD NEVER BE A" +
					" RESERVED NAME (NIMx)");
			}
		}
		
		if (null != pronUnId) {
			pronunIds.addElement(pronUnId);
		}
	}

    @Override
    public String getOriginStreetNameDataSource(int maneuverNum) throws DataSourceException    {
		String streetName;
		if (trip.isStaticTrip() == false) {
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
			if (cmi.getBaseManeuver() == null) {
				throw new DataSourceException("null base maneuver");
			}
			streetName = cmi.getBaseManeuver()
							.getCurrentRoadInfo().getPrimary();
		} else {
			if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
				throw new DataSourceException("invalid maneuver");
			}
			streetName = trip
						.getRouteInfo().getManeuver(maneuverNum).getCurrentRoadInfo().getPrimary();
		}
		
		return streetName;
    }

   @Override
   public double getProjectedAheadDistanceDataSource(int maneuverNum) throws DataSourceException    {
		CollapseManeuversInfo cmi;
		double distance;
		double speed;
		// Distance is projected four seconds ahead at the current speed, so the announcement
		// reflects where the vehicle will be.
		double srvIntervalSecs = 4.0;


		if (this.trip.getNavigationState() != null) {
			
			// Unlike getProjectedDistanceDataSource, this has no static fallback and throws
			// whenever the navigation state is absent.
			cmi = this.dataSourcePrep(maneuverNum);

			distance = this.navDistanceToManeuver(cmi.getManeuverNum());

			speed = this.trip.getNavigationState().getSpeed();

			// guard against 0 and unset speed
			if (speed <= 0.25) {
				return distance;
			}

			// Example: 500 to the maneuver at speed 20 gives 500 - 80 = 420. At speed 150 the
			// result would be -100, so the unprojected 500 is returned instead.
			double projected = distance - (speed * srvIntervalSecs);
			if ((projected < 0.0 || projected > distance)) {
				// something is going wrong
				return distance;
			}
			distance = projected;
		} else {
			throw new DataSourceException("not supported");
		}

		return distance;
    }

   @Override
   public double getProjectedDistanceDataSource(int maneuverNum) throws DataSourceException    {
		CollapseManeuversInfo cmi;
		double distance;
		double speed;
		// Uses a three-second lead and the per-maneuver distance rules of getDistanceDataSource,
		// rather than the distance from the vehicle.
		double srvIntervalSecs = 3.0;
		
		if (this.trip.getNavigationState() != null) {
		
			cmi = this.dataSourcePrep(maneuverNum);
		
			this.navDistanceToManeuver(cmi.getManeuverNum());

			if (cmi.getManeuver() == null) {
				throw new DataSourceException("invalid maneuver");
			}

			if (maneuverNum == this.trip.getNavigationState().getCurrManeuverNumber()) {
		  
				distance = trip.getNavigationState().getTurnRemainDistance();

			} else {
		 
				distance = cmi.getBaseManeuver().getDistance() + cmi.getAddDistance();
			}

			speed = trip.getNavigationState().getSpeed();

			// guard against 0 and unset speed
			if (speed <= 0.25) {
				return distance;
			}

			// Example: a 420 maneuver at speed 10 gives 420 - 30 = 390. A result below 0 falls
			// back to the full distance.
			double projected = distance - (speed * srvIntervalSecs);
			if ((projected < 0.0 || projected > distance))
			{ // something is going wrong
				return distance;
			}
			distance = projected;
		} else {
			// Reached only when there is no navigation state; the route maneuver is then indexed
			// directly, like a static trip.
			if (maneuverNum >= this.trip.getRouteInfo().getManeuverCount()) {
				throw new DataSourceException("invalid maneuver");
			}
			distance = this.trip.getRouteInfo().getManeuver(maneuverNum).getDistance();
		}
         
		return distance;
    }

    @Override
    public double getProjectedSpeedCameraRemainDistance() {
        double distance;
        double speed;
        // Same four-second projection as getProjectedAheadDistanceDataSource, applied to the
        // camera state's remaining distance. Without a navigation state it returns 0, not the raw
        // distance.
        double srvIntervalSecs = 4.0;

        if (this.trip.getNavigationState() != null) {
			
	    /* Use a projected distance for this.*/
            distance = this.trip.getCameraState().getSpeedCameraRemainDistance();
            speed = trip.getNavigationState().getSpeed();

            // guard against 0 and unset speed
            if (speed <= 0.25) {
                return distance;
            }

            double projected = distance - (speed * srvIntervalSecs);
            if ((projected < 0.0 || projected > distance))
            { // something is going wrong
                return distance;
            }
            distance = projected;
           
        } else {
            distance = 0.0;
        }
     
        return distance;
    }

    @Override
    public RouteOptions getRouteSettingsDataSource() throws DataSourceException   {
		// Returns null until setrouteSettings has been called.
		return this.routeSettings;
    }

    @Override
    public double getSpeedCameraRemainDistance() {
       /* No projected distance is used here */
        return this.trip.getCameraState().getSpeedCameraRemainDistance();
    }

    /**
     * Speed-camera maneuvers get an empty code before any state is checked. Otherwise it throws
     * when there is no navigation state, when the position is 5, 6 or 7, and when the collapse
     * reports no maneuver, no stack or no next maneuver.
     */
    @Override
    public String getStackCodeDataSource(int maneuverNum) throws DataSourceException  {
		String stackCommand = "";

		// no stack for the speed camera maneuvers
		if (maneuverNum == -4) {
			return stackCommand;
		} else if (maneuverNum == -5) {
			return stackCommand;
		}

		if (this.trip.getNavigationState() == null) {
			throw new DataSourceException("not supported");
		}

		// these positions have no stack
		short pos = trip.getNavigationState().getPos();
		if (pos == 5 ||
			 pos == 6 ||
			 pos == 7) {
			throw new DataSourceException("Invalid State");
		}

		// for a stack, return the next maneuver
		CollapseManeuversInfo cmi = this.dataSourcePrep(maneuverNum);

		// no maneuver or no cached stack, so skip
		// the stack resume command is in the next maneuver
		if (cmi.getManeuver() == null || cmi.getStack() == false ||
			 cmi.getManeuverNext() == null) 
		{
			throw new DataSourceException("no stack");
		}
		// The code returned is the next maneuver's command, not the requested maneuver's.
		stackCommand = cmi.getManeuverNext().getCommand();     

		return stackCommand;
    }

    @Override
    public double getStackDistanceDataSource(int maneuverNum)
	{
		// maneuverNum is ignored; the stack distance always comes from the navigation state.
		return this.trip.getNavigationState().getStackDistance();
    }
    
    @Override
    public Place getStartLocationDataSource() throws DataSourceException
    {
        // This is the only trip-based getter that checks trip for null before use.
        if(trip == null)
            throw new DataSourceException("null trip");
        
		return trip.getRouteInfo().getOrigin();
    }

    /**
     * While navigating, -3 is mapped to 0 before collapsing. NavUtil.getManeuverDisplay fills
     * display with the step at index 0 and the total at index 1, and a false return throws. On a
     * static trip the step is maneuverNum + 1, so maneuver 0 is step 1.
     */
    @Override
    public int getStepDataSource(int maneuverNum) throws DataSourceException
	{
		int step;
		if (trip.isStaticTrip() == false) {
			// origin (-3) maps to the first maneuver
			if (maneuverNum == -3) {
				maneuverNum = 0;
			}
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
			int[] display = new int[2];
			if (NavUtil.getManeuverDisplay(
				 trip, cmi.getManeuverNum(), display) == false)
			{
				throw new DataSourceException("invalid maneuver");
			}
			step = display[0];
		} else {
			step = maneuverNum + 1;
		}
		return step;
    }

    /**
     * Reads index 1 of the same display pair; on a static trip the total is simply the route's
     * maneuver count.
     */
    @Override
    public int getTotalStepsDataSource(int maneuverNum) throws DataSourceException
	{
		int step;
		if (trip.isStaticTrip() == false) {
			// origin (-3) maps to the first maneuver
			if (maneuverNum == -3) {
				maneuverNum = 0;
			}
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
			int display[] = new int[2];
			boolean success = NavUtil.getManeuverDisplay(trip, cmi.getManeuverNum(), display);
			if (success == false) {
				throw new DataSourceException("invalid maneuver");
			}

			step = display[1];
		} else {
			step = trip.getRouteInfo().getManeuverCount();
		}
		return step;
    }

    @Override
    public boolean getTowardDataSource(int maneuverNum) throws DataSourceException    {
		boolean toward;
		if (this.trip.isStaticTrip() == false) {
			if (maneuverNum == -3) {
				return false;
			} else {
				CollapseManeuversInfo cmi = this.dataSourcePrep(maneuverNum);
			
			if (cmi.getBaseManeuver() == null) {
				throw new DataSourceException("invalid maneuver");
			}
			
				toward = cmi
							.getBaseManeuver().getTurnRoadInfo().getToward();
			}
		} else {
			if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
				throw new DataSourceException("invalid maneuver");
			}
			toward = trip
						.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getToward();
		}
		
		return toward;
    }

    @Override
    public int getTrafficAnnounceMode()
	{
		return this.trafficAnnounceMode;
    }

    /**
     * Uses the current maneuver while navigating, maneuver 0 on a static trip, and 0 with no trip.
     * This is the same value getTrafficDelayTime computes.
     */
    @Override
    public long getTrafficDelay() {
		// all based on the current maneuver
        return (this.trip != null)
					? this.trip.getRouteInfo().getTotalTripDelay(
			 			this.trip.isStaticTrip() == false
			 			? this.trip.getNavigationState().getCurrManeuverNumber()
			 			: 0)
					: 0;
    }

    /**
     * While navigating, the no-argument overload is used. A static trip passes maneuver 0. The
     * result is truncated by the int cast, so 12.9 becomes 12.
     */
    @Override
    public int getTrafficDelayPercentage()  {
        int percentage = 0;

        if (this.trip != null) {
			if (this.trip.isStaticTrip()) {
				percentage = (int)this.trip.getRouteInfo().getTripDelayPercentage(0);
			} else {
				percentage = (int)this.trip.getRouteInfo().getTripDelayPercentage();
			}
        }
        return percentage;
    }

	/*
	 * Return the total expected trip delay.
	 */
    @Override
    public long getTrafficDelayTime() {
        // The total delay counts from the current maneuver while navigating, or from maneuver 0 on
        // a static trip; it is 0 with no trip.
        long delay = 0;
        
		if (this.trip != null) {
	    	int currentManeuver = this.trip.isStaticTrip() 
					? 0
					: this.trip.getNavigationState().getCurrManeuverNumber();
	    
			delay = this.trip.getRouteInfo().getTotalTripDelay(currentManeuver);
		}
		
		return delay;
    }

	/*
	 * Return the sources for the maneuver
	 */
    @Override
    public void getTrafficSource(int maneuverNum, java.util.Vector pronunIds) throws DataSourceException {
		// Only the base maneuver's current-road pronun is considered.
		CollapseManeuversInfo cmi = this.dataSourcePrep(maneuverNum);
		if (cmi.getBaseManeuver() == null) {
			throw new DataSourceException("null base maneuver");
		}
	
		String pronUnId = cmi.getBaseManeuver()
							.getCurrentRoadInfo().getPronun();

		// The id is appended only when the route has a voice file for it; ids without audio are
		// dropped.
		if ((pronUnId != null) && this.hasPronunVoice(pronUnId)) {
			pronunIds.addElement(pronUnId);
	    }
    }

	// the turn command for the traffic info if one
    @Override
    public String getTrafficTurnCodeDataSource()  {
        // Maps the announce mode and the severity of the next incident or congestion to a turn
        // code. Example: congestion mode with severity 2 gives "TC.S". Any unlisted severity gives
        // "NO", and an unset mode gives "".
        String turnCode;

        switch (this.trafficAnnounceMode) {
		case TRAFFIC_INCIDENT_ANNOUNCE:
			// Incident severities 0 and 1 share one code, and 2 and 3 share another.
			switch (this.trip.getTrafficState().getNextIncidentSeverity()) {
				case 0:
					turnCode = "TI.S";
					break;
				case 1:
					turnCode = "TI.S";
					break;
				case 2:
					turnCode = "TI.";
					break;
				case 3:
					turnCode = "TI.";
					break;
				default:
					turnCode = "NO";
					break;
			}
			break;
		case TRAFFIC_CONGESTION_ANNOUNCE:
		case TRAFFIC_IN_CONGESTION_ANNOUNCE:
			switch (this.trip.getTrafficState().getNextCongestionSeverity()) {
				case 1:
					turnCode = "TC.";
					break;
				case 2:
					turnCode = "TC.S";
					break;
				default:
					turnCode = "NO";
					break;
			}
			break;
		default:
			turnCode = "";
			break;
        }
        return turnCode;
    }

    /**
     * NavUtil.tripRemain writes the distance into slot 0, and the time output is skipped by
     * passing null. Navigating uses prefs and the current maneuver; a static trip uses the trip's
     * nav preference and -1.
     */
    @Override
    public double getTripDistanceDataSource() throws DataSourceException    {
		double[] tripDistance = new double[1];

		if (this.trip.isStaticTrip() == false) {
			NavUtil.tripRemain(this.prefs, this.trip,
			 		this.trip.getNavigationState().getCurrManeuverNumber(),
			 		tripDistance, null);
		} else {
			NavUtil.tripRemain(trip.getNavPreference(),
			 		this.trip,
			 		-1,
			 		tripDistance, null);
		}      
		return tripDistance[0];
    }
    
	/**
     * Returns the remaining trip distance.
	 */  
    @Override
    public double getTripRemainDistanceDataSource() throws DataSourceException {
    	double[] remainDistance = new double[1];
    	// The navigation state must exist. Its remaining distance is used unless it is exactly
    	// 0.0, in which case the distance is recomputed from maneuver -1.
    	if(this.trip.getNavigationState().getTripRemainDistance() != 0.0){
    		remainDistance[0] = this.trip.getNavigationState().getTripRemainDistance();
    	} else {
			NavUtil.tripRemain(this.trip.getNavPreference(),
			 		this.trip,
			 		-1,
			 		remainDistance, null);
    	}
		return remainDistance[0];
	}
	/**
     * Returns the remaining trip time.
	 */  
    @Override
    public long getTripRemainTimeDataSource() throws DataSourceException {
    	// Both slots filled by tripRemain are added to give the total. A nonzero navigation-state
    	// time is used as is; a zero one triggers the recomputation.
    	long[] remainTime = new long[2];
    	
    	long remainSeconds = 0;
    	
    	if(this.trip.getNavigationState().getTripRemainTime() != 0L){
    		remainSeconds = this.trip.getNavigationState().getTripRemainTime();
    	} else {
			NavUtil.tripRemain(this.trip.getNavPreference(),
			 		this.trip,
			 		-1, null, remainTime);

			remainSeconds = remainTime[0] + remainTime[1];
    	}
		return remainSeconds;
	}
    
    
    /**
     * Sums the two time slots from tripRemain, using the same argument choice as
     * getTripDistanceDataSource.
     */
    @Override
    public long getTripTimeDataSource() throws DataSourceException    {
        long[] tripTime = new long[2];
        
		if (this.trip.isStaticTrip() == false) {
			NavUtil.tripRemain(this.prefs, this.trip,
			 		this.trip.getNavigationState().getCurrManeuverNumber(),
			 		null, tripTime);
		} else {
			NavUtil.tripRemain(trip.getNavPreference(),
			 		this.trip,
			 		-1, null, tripTime);
		}
		
		return tripTime[0] + tripTime[1];
    }

    /**
     * The reserved numbers -3, -1, -4 and -5 get fixed codes without touching the route. Any other
     * number takes its command from the collapsed maneuver while navigating, or from the route
     * maneuver on a static trip.
     */
    @Override
    public String getTurnCodeDataSource(int maneuverNum) throws DataSourceException     {
		String turnCode;

		// reserved maneuver numbers: -3 origin, -1 current, -4 and -5 speed camera
		if (maneuverNum == -3) {
			turnCode = "OR.";
		} else if (maneuverNum == -1) {
			turnCode = "TS.";
		} else if (maneuverNum == -4) {
			turnCode = "SC.";
		} else if (maneuverNum == -5) {
			turnCode = "SC.S";
		} else {
			if (this.trip.isStaticTrip() == false) {
			
				CollapseManeuversInfo cmi = this.dataSourcePrep(maneuverNum);
				if (cmi.getManeuver() == null) {
					throw new DataSourceException("null maneuver");
				}
				turnCode = cmi.getManeuver().getCommand();
			} else {
				if (maneuverNum >= this.trip.getRouteInfo().getManeuverCount()) {
					throw new DataSourceException("invalid maneuver");
				}
				turnCode = this.trip.getRouteInfo()
						.getManeuver(maneuverNum).getCommand();
			}
		}
		
		return turnCode;
    }

	// For general road names
    @Override
    public boolean getUnnamedDataSource(int maneuverNum) throws DataSourceException {
	// Reports the unnamed flag of the base maneuver's turn road; -3 is false while navigating.
	boolean unnamed;
	if (trip.isStaticTrip() == false) {
	    if (maneuverNum == -3) {
		return false;
	    } else {
		CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
		if (cmi.getBaseManeuver() == null) {
		    throw new DataSourceException("invalid maneuver");
		}
		unnamed = cmi
		    .getBaseManeuver().getTurnRoadInfo().getUnnamed();
	    }
	} else {
	    if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
		throw new DataSourceException("invalid maneuver");
	    }
	    unnamed = trip
		.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getUnnamed();
	}
	return unnamed;
    }

    @Override
    public boolean getUnnamedIntersectionDataSource(int maneuverNum) throws DataSourceException {
	// Same pattern as getUnnamedDataSource, but reads the intersection road through the
	// NavManeuverImpl cast.
	boolean unnamedIntersection;
	if (trip.isStaticTrip() == false) {
	    if (maneuverNum == -3) {
		return false;
	    } else {
		CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
		if (cmi.getBaseManeuver() == null) {
		    throw new DataSourceException("invalid maneuver");
		}
		unnamedIntersection = ((NavManeuverImpl)cmi
		    .getBaseManeuver()).getIntersectionRoadInfo().getUnnamed();
	    }
	} else {
	    if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
		throw new DataSourceException("invalid maneuver");
	    }
	    unnamedIntersection = ((NavManeuverImpl)trip
		.getRouteInfo().getManeuver(maneuverNum)).getIntersectionRoadInfo().getUnnamed();
	}
	return unnamedIntersection;
    }

	// Used to get the intersection pronun-id for unnamed intersections
    @Override
    public String getUnnamedIntersectionPronunIdDataSource(int maneuverNum) throws DataSourceException {
	// The pronun id is returned only when the intersection road is flagged unnamed, and null
	// otherwise. While navigating, -3 is always null.
	String pronunId;
	if (trip.isStaticTrip() == false) {
	    if (maneuverNum == -3) {
		pronunId = null;
	    } else {
		CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
		if (cmi.getBaseManeuver() == null) {
		    throw new DataSourceException("invalid maneuver");
		}
		DataRoadInfo roadInfo = ((NavManeuverImpl)cmi.getBaseManeuver()).getIntersectionRoadInfo();
		pronunId = roadInfo.getUnnamed() ? roadInfo.getPronun() : null;
	    }
	} else {
	    if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
		throw new DataSourceException("invalid maneuver");
	    }
	    DataRoadInfo roadInfo = ((NavManeuverImpl)trip.getRouteInfo().getManeuver(maneuverNum)).getIntersectionRoadInfo();
	    pronunId = roadInfo.getUnnamed() ? roadInfo.getPronun(): null;
	}
	return pronunId;
    }

	// Used to return the pronun-id for unnamed origins
    @Override
    public String getUnnamedOriginPronunIdDataSource(int maneuverNum) throws DataSourceException {
	// Reads the base maneuver's current road. An id is returned only for an unnamed road.
	String pronunId;
	if (trip.isStaticTrip() == false) {
	    if (maneuverNum == -3) {
		pronunId = null;
	    } else {
		CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
		if (cmi.getBaseManeuver() == null) {
		    throw new DataSourceException("invalid maneuver");
		}
		DataRoadInfo roadInfo = cmi.getBaseManeuver().getCurrentRoadInfo();
		pronunId = roadInfo.getUnnamed() ? roadInfo.getPronun(): null;
	    }
	} else {
	    if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
		throw new DataSourceException("invalid maneuver");
	    }
	    DataRoadInfo roadInfo = trip.getRouteInfo().getManeuver(maneuverNum).getCurrentRoadInfo();
	    pronunId = roadInfo.getUnnamed() ? roadInfo.getPronun(): null;
	}
	return pronunId;
    }

	// Used to return the pronun-id for generic unnamed roads
    @Override
    public String getUnnamedPronunIdDataSource(int maneuverNum) throws DataSourceException {
	// Unlike the other unnamed lookups, the navigating path reads the collapsed maneuver's turn
	// road, not the base maneuver's.
	String pronunId;
	if (trip.isStaticTrip() == false) {
	    if (maneuverNum == -3) {
		pronunId = null;
	    } else {
		CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
		if (cmi.getManeuver() == null) {
		    throw new DataSourceException("invalid maneuver");
		}
		DataRoadInfo roadInfo = cmi.getManeuver().getTurnRoadInfo();
		pronunId = roadInfo.getUnnamed()? roadInfo.getPronun(): null;
	    }
	} else {
	    if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
		throw new DataSourceException("invalid maneuver");
	    }
	    DataRoadInfo roadInfo = trip.getRouteInfo()
		.getManeuver(maneuverNum).getTurnRoadInfo();
	    pronunId = roadInfo.getUnnamed() ? roadInfo.getPronun() : null;
	}
	return pronunId;
    }

    @Override
    public boolean hasPronunVoice(String pronunVoice)
	{
	// True when the route info holds a voice file for the id; always false without a trip.
	return this.trip == null ? false : this.trip.getRouteInfo().getVoiceFile(pronunVoice) != null;
    }

    @Override
    public boolean isFerryOnRoute() {
        // True when the route holds at least one ferry maneuver.
        return ((RouteInformationImpl)trip.getRouteInfo()).getNumFerryManeuver() > 0;
    }

    @Override
    public boolean isInCongestion() {
        // True only for TRAFFIC_IN_CONGESTION_ANNOUNCE; incident mode and all other modes give
        // false.
        return this.trafficAnnounceMode != TRAFFIC_INCIDENT_ANNOUNCE
		 		? this.trafficAnnounceMode == TRAFFIC_IN_CONGESTION_ANNOUNCE
		 		: false;
    }

    @Override
    public boolean isRightSideTraffic(int maneuverNum)  {
        // Indexes the route maneuver directly, with no collapse or bounds check.
        return trip.getRouteInfo().getManeuver(maneuverNum).isRightSideTraffic();
    }

    // return true if there is a traffic delay, false otherwise
    @Override
    public boolean isTrafficDelay()  {
        // Depends on getTrafficDelayTime, so it is false with no trip.
        return this.getTrafficDelayTime() > 0;
    }

	/*
	 * Return true if the named road is in the voice
	 */
    @Override
    public boolean maneuverPronunExists(int maneuverNum) {
		// The method declares no throws clause, so DataSourceException must be unchecked; an
		// invalid maneuver from dataSourcePrep propagates to the caller. A missing base maneuver
		// answers false.
		CollapseManeuversInfo cmi = this.dataSourcePrep(maneuverNum);
		return cmi.getBaseManeuver() == null 
					? false
					: this.hasPronunVoice(cmi.getBaseManeuver().getCurrentRoadInfo().getPronun());
    }

    /*
     * Set the destination
     */
    @Override
    public void setDestination(Place place) {
    	this.destination = place;
    }

    /*
     * Set the next traffic incident
     */
    @Override
    public void setNextTrafficIncidentPlace(TrafficIncidentPlace tipOnRoute)  {
		this.nextIncidentPlace = tipOnRoute;
    }

    /**
     * Stays in force until clearPosOverride is called, in both navigating and static modes, except
     * for speed-camera maneuvers.
     */
    @Override
    public void setPosOverride(int pos) {
    	this.posOverride = pos;
		this.usePosOverride = true;
    }

    @Override
    public void setPreferences(Preferences prefs) {
    	this.prefs = prefs;
    }

    @Override
    public void setThrowOnPronunMissing(boolean setting) {
		this.throwOnPronunMissing = setting;
    }

    @Override
    public void setTrafficAnnounceMode(int tratype) {
        // No validation is done. A value outside the three constants makes
        // getTrafficTurnCodeDataSource return "".
        this.trafficAnnounceMode = tratype;
    }

    /*
     * Set the navigation route settings
     */
    @Override
    public void setrouteSettings(RouteOptions options) {
		this.routeSettings = options;
    }

    @Override
    public boolean shouldThrowOnPronunMissing() {
		return this.throwOnPronunMissing;
    }

    @Override
    public boolean showSpeedCamera() {
		// Always false on a static trip; while navigating, the camera state decides.
		return this.trip.isStaticTrip() == false
		 		? this.trip.getCameraState().isShowSpeedCamera()
		 		: false;
    }
}
