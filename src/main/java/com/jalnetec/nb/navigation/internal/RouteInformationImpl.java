package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.internal.data.DataLocation;
import com.jalnetec.nb.internal.data.DataRouteMap;
import com.jalnetec.nb.navigation.GuidanceInformation;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.nb.vectormap.internal.VectorTilesImpl;
import com.jalnetec.pal.gps.Point;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.TPSAttribute;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.internal.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class contains an array of NavManeuver objects, origin, destination and error status. It is a group of information
 * which defines a route.
 *
 */
public class RouteInformationImpl implements RouteInformation {
  private byte[]         routeID;
  private Vector         maneuvers       = new Vector();
  private Trip           trip;
  private Place          origin;
  private Place          destination;
  /**
   * This table is static, so every instance shares it. addVoiceFile, clearVoiceFiles, destroy and
   * setVoiceFiles on any route act on the voice files of all routes.
   */
  private static Hashtable voiceFiles      = new Hashtable();
  private double         startupRadius;
  private double         arrivingRadius;
  private double         routeStartLat;                     // latitude of route start
  private double         routeStartLon;                     // longitude of route start
  private double         totalDistance;
  private double         totalTime;
  private Vector         onRouteCities   = new Vector();    //  data set IDs of the regions on the route
  private Vector         extendedContentRegions;            //  regions returned from loading regional payload
  private int            numFerryManeuver;

  /**
   * 3000 is the starting code. processReply always overwrites it.
   */
  private short          routeError      = 3000;

  /**
   * This holds two points, [max, min], or null until a route-extents element is processed.
   */
  private Point[]        routeExtent;
  /**
   * Creates route information for the given trip
   *
   * @param myTrip -
   *            trip instance
   */
  public RouteInformationImpl(Trip myTrip)
  {
    // The trip must stay non-null until destroy, because the text, image and traffic methods read
    // its data source and navigation state.
    trip = myTrip;
  }

  /**
   * Helper method used to verify if the specified location contains needed to support user friendly addresses
   *
   * @param loc -
   *            location to be verified
   * @return - <code>true</code> if this location has all needed data elements, <code>false</code> - otherwise
   */
  private boolean hasAddress(Location loc)
  {
    // Type 1 counts as addressed if address and street are both non-empty, if postal code is
    // non-empty, or if city, state and country are all non-empty. Type 2 needs a cross street and
    // type 3 needs an airport. All other types return false. The fields read here are compared
    // with equals, so they must be non-null.
    if (loc.getType() == 1)
      return (!(loc.getAddress().equals("") || loc.getStreet().equals("")) ||
             (!loc.getPostalCode().equals("") || (!loc.getCity().equals("") && !loc.getCountry().equals("") && !loc
          .getState().equals(""))));
    else if (loc.getType() == 2)
      return (!loc.getCrossStreet().equals(""));
    else if (loc.getType() == 3)
      return (!loc.getAirport().equals(""));
    else
      return false;
  }

  /**
   * Verifies if the given city is already recorded in a list of "about-to-be-visited" cities
   *
   * @param cities -
   *            list of cities which are about to be visited
   * @param city -
   *            city under verification
   * @return <code>true</code> if city already exists in a list.
   */
  private boolean isExistingCity(Vector cities, String city)
  {
    int citySize = cities.size();
    for (int k = 0; k < citySize; k++) {
      // Elements must be Strings. A null city never matches.
      if (((String) cities.elementAt(k)).equals(city))
        return true;
    }
    return false;
  }

  /**
   * Verifies validity of provided Location
   *
   * @param loc -
   *            Location to be verified
   * @return <code>true</code> if is, <code>false</code> - otherwise
   */
  private boolean isValidLocation(Location loc)
  {

    // A latitude or longitude equal to -999 makes the location invalid. Otherwise, at least one
    // listed text field must be non-null and non-empty.
    return (loc.getLatitude() != -999 && loc.getLongitude() != -999 && (loc.getAreaName() != null &&
                                                                       loc.getAreaName().length() > 0 ||
                                                                       loc.getStreet() != null &&
                                                                       loc.getStreet().length() > 0 ||
                                                                       loc.getCity() != null &&
                                                                       loc.getCity().length() > 0 ||
                                                                       loc.getCounty() != null &&
                                                                       loc.getCounty().length() > 0 ||
                                                                       loc.getState() != null &&
                                                                       loc.getState().length() > 0 ||
                                                                       loc.getPostalCode() != null &&
                                                                       loc.getPostalCode().length() > 0 ||
                                                                       loc.getCountry() != null &&
                                                                       loc.getCountry().length() > 0 ||
                                                                       loc.getAirport() != null &&
                                                                       loc.getAirport().length() > 0 ||
                                                                       loc.getAddress() != null &&
                                                                       loc.getAddress().length() > 0));
  }

  /**
   * Translates TPS text trip status into corresponding error code
   *
   * @param descr -
   *            text error message
   * @return - error code
   */
  private short processErrorStatus(String descr)
  {
    // Unknown or null types map to 3000, the same value as the default routeError.
    if ("bad-origin".equals(descr))
      return 3003;
    else if ("bad-destination".equals(descr))
      return 3002;
    else if ("no-route".equals(descr))
      return 3004;
    else if ("no-detour".equals(descr))
      return 3010;
    else if ("empty-route".equals(descr))
      return 3005;

    else if ("ped-route-too-long".equals(descr))
      return 3011;
    
    else
      return 3000;
  }

  /**
   * Creates a list of regional packages which have to be downloaded in order to access destination place by NavMan.
   *
   * @param rm -
   *            TPS element which describes route information
   */
  private void processExtendedContentRegions(TPSElement rm)
  {
    //build a list of regional content needed to navigate this trip
    //Store this in RouteInformation for access by NavMan

    Vector extendedContentRegionsBuffer = new Vector();
    for (Enumeration extcontentEnum = rm.enumChildren(); extcontentEnum.hasMoreElements();) {
      TPSElement extendedElement = (TPSElement) extcontentEnum.nextElement();
      if (extendedElement.getName().equalsIgnoreCase("extended-content-region")) {
        ContentRegionImpl region = new ContentRegionImpl(extendedElement, this);
        extendedContentRegionsBuffer.addElement(region);
        if (!isExistingCity(onRouteCities, region.getDataSetID())) {
          onRouteCities.addElement(region.getDataSetID());
        }
        Logger.navInfo(region.toString());
      }
    }
    //Keep track of this separately
    if (extendedContentRegionsBuffer.size() > 0) {
      Logger.navInfo("Received extended content regions");
      setExtendedContentRegions(extendedContentRegionsBuffer);
    }
  }

  /**
   * Adds a new maneuver to a maneuver list
   *
   * @param nm -
   *            maneuver
   */
  public void addManeuver(NavManeuver nm)
  {
    maneuvers.addElement(nm);
  }

  /**
   * Adds a new voice file to the voice file list
   *
   * @param id -
   *            voice id
   * @param data -
   *            voice data
   */
  public void addVoiceFile(String id, byte[] data)
  {
    voiceFiles.put(id, data);
  }

  /**
   * Calculates time and distance for route
   */
  public void calcDistTime()
  {

    int n = getManeuverCount();

    // The totals are reset first so repeated calls do not add up. With no maneuvers both stay 0.
    totalDistance = 0;
    totalTime = 0;

    for (int i = 0; i < n; i++) {
      totalTime += this.getManeuver(i).getActualTripTime();
      totalDistance += this.getManeuver(i).getDistance();
    }

  }

  public void clearManeuvers()
  {
    int size = maneuvers.size();

    // Every element must be a NavManeuverImpl. Each one is cleared before the list is emptied.
    for (int i = 0; i < size; i++) {
      ((NavManeuverImpl) maneuvers.elementAt(i)).clear();
    }

    maneuvers.removeAllElements();
  }

  public void clearVoiceFiles()
  {
    voiceFiles.clear();
  }

  /**
   * This function is used to collapse multiple mneuvers into one maneuver, which combines all the contents of relative fields.
   *
   * @param fromIndex
   *            Index of maneuver where collapse starts
   * @param goOn
   *            Whether the following group of maneuvers should be collapsed as well
   * @return The information of the colapsed maneuver, including the interval distance, time interval, the compute maneuver
   *         informations in that interval, and the index of the last maneuver in that interval.
   */

  public CollapseManeuversInfo collapseManeuvers(int fromIndex, boolean goOn)
  {
    // -3 and -1 mark "no current maneuver". The result has maneuver index -1 and no maneuvers,
    // which tells the caller to stop.
    if (fromIndex == -3 || fromIndex == -1)
      return new CollapseManeuversInfo(0, 0, 0, false, null, null, -1, 0.0, 0, 0.0, false, null, -1); // stop running

    int arrivingIndex, lastInformationalIndex = -1, addManeuverNumber = -1, currTime = 0, addTime = 0;
    double currDist = 0, currDelay = 0, maneuverTurnTime, addDistance = 0, addDelay = 0;
    boolean currStack = false, addStack = false;
    NavManeuver currManeuver, arrivingManeuver = null, addToManeuver = null;
    currManeuver = getManeuver(fromIndex);
    int maneuverCount = getManeuverCount();
    // look for arriving maneuver - skip all informationals right after currenct maneuver
    for (arrivingIndex = fromIndex; arrivingIndex < maneuverCount; arrivingIndex++) {
      arrivingManeuver = getManeuver(arrivingIndex);
      if (arrivingIndex != fromIndex) {
        currDist += arrivingManeuver.getDistance();
        maneuverTurnTime = arrivingManeuver.getSpeed() != 0 ? arrivingManeuver.getDistance() / arrivingManeuver.getSpeed() : 0;
        currTime += (int) maneuverTurnTime;
        currDelay += arrivingManeuver.getTotalDelay();
      }
      if (!NavUtil.isInformational(arrivingManeuver.getCommand()))
        break;
      lastInformationalIndex = arrivingIndex;
    }
    // no significant maneuver found: the interval ends with the last informational one
    if (arrivingIndex >= maneuverCount)
      arrivingIndex = lastInformationalIndex;

    // The stack flag is the AND of getStackAdvise over fromIndex, every maneuver up to
    // arrivingIndex, and any informational maneuvers directly after it. One false flag clears it.
    for (int i = fromIndex; i < maneuverCount; i++) {
      NavManeuver toMan = getManeuver(i);
      if (i <= arrivingIndex || NavUtil.isInformational(toMan.getCommand())) {
        if (i != fromIndex) {
          if (currStack && toMan.getStackAdvise())
            currStack = true;
          else
            currStack = false;
        }
        else
          currStack = toMan.getStackAdvise();
      }
      else
        break;
    }
    // Recursion goes only one level deep, because the nested call always passes goOn = false.
    if (goOn) {
      CollapseManeuversInfo subInfo = collapseManeuvers(arrivingIndex + 1, false);
      addDistance = subInfo.getAddDistance();
      addTime = subInfo.getAddTime();
      addDelay = subInfo.getAddDelay();
      addStack = subInfo.getStack();
      addToManeuver = subInfo.getManeuver();
      addManeuverNumber = subInfo.getManeuverNum();
    }
    return new CollapseManeuversInfo(currDist, currTime, currDelay, currStack, currManeuver, arrivingManeuver, arrivingIndex, addDistance,
                                     addTime, addDelay, addStack, addToManeuver, addManeuverNumber);
  }

  /** This function is used to take every non-informational maneuver and collapse it's inforational maneuvers. */
  public void collapseManeuvers()
  {

    Vector collapsibleManeuvers = new Vector();
    NavManeuverImpl currManeuver;
    int count = maneuvers.size();
    // Informational maneuvers are gathered until the next significant one, which receives them.
    // Informational maneuvers after the last significant maneuver are never attached to anything.
    for (int i = 0; i < count; i++) {
      currManeuver = (NavManeuverImpl) maneuvers.elementAt(i);

      if (this.isSignificantManeuver(i) == false)
        collapsibleManeuvers.addElement(currManeuver);
      else if (collapsibleManeuvers.size() > 0) {
        currManeuver.setCollapsedManeuver(collapsibleManeuvers);
        // The same Vector instance that was just passed to setCollapsedManeuver is emptied here.
        collapsibleManeuvers.removeAllElements();
      }
    }
  }

  public void destroy()
  {
    // After this call, methods that use trip, such as the text getters, hasNoTraffic and
    // getTripDelayPercentage(), no longer work.
    trip = null;
    if (maneuvers != null) {
      maneuvers.removeAllElements();
      maneuvers = null;
    }

    routeID = null;
    origin = null;
    destination = null;

    // This empties the shared static voice table, not just this route's entries.
    voiceFiles.clear();
  }

  /**
   * Calculates total actual route trip time (with estimate traffic effect)for the rest of the route or part of the route which
   * begins with specified route maneuver.
   *
   * @param firstAppliedManeuver -
   *            starting maneuver number
   * @return total actual route trip time (with estimate traffic effect)
   */
  @Override
  public long getActualTripTime(int firstAppliedManeuver)
  {
    // A negative start is clamped to 0. The sum is truncated to a whole number of seconds.
    if (firstAppliedManeuver < 0)
      firstAppliedManeuver = 0;
    int count = getManeuverCount();
    double sum = 0;

    while (firstAppliedManeuver < count) {
      NavManeuver nm = getManeuver(firstAppliedManeuver++);
      sum += nm.getActualTripTime();
    }

    return (long) sum;
  }

  /**
   * Retrieves arrival text for this route
   *
   * @param brief -
   *            specifies the type of text data (brief or full) to be used
   * @param gi -
   *            manager of text data
   * @param detailed -
   *            specifies the type of returned text (detailed or normal FormattedTextBlock type)
   * @return arrival text
   */
  @Override
  public FormattedTextBlock getArrivalText(boolean brief, GuidanceInformation gi, boolean detailed)
  {
    int maneuverCount = getManeuverCount();
    // With no maneuvers this passes index -1, the same index getTripSummary uses.
    return gi.getTextSet().getTextData(maneuverCount - 1, brief, detailed, "arrival-text", trip.getDataSource());
  }

  /**
   * Retrieves arriving radius of the route
   *
   * @return arriving radius (meters)
   */
  public double getArrivingRadius()
  {
    return arrivingRadius;
  }

  /**
   * Retrieves collapsed underlying maneuver of the given maneuver
   *
   * @param man -
   *            maneuver index
   * @return - collapsed underlying maneuver
   * @throws IllegalArgumentException -
   *             maneuver index is out of allowed range
   */

  @Override
  public NavManeuver getCollapsedManeuver(int man)
  {
    // Unlike getManeuver, which returns null, an out-of-range index throws here.
    if (man < 0 || man >= maneuvers.size())
      throw new IllegalArgumentException("Wrong maneuver index");
    NavManeuverImpl currManeuver = (NavManeuverImpl) maneuvers.elementAt(man);
    return currManeuver.getCollapsedManeuver();
  }

  /**
   * Retrieves destination of this route
   *
   * @return destination
   */
  @Override
  public Place getDestination()
  {
    return destination;
  }

  /**
   * Retrieves the list of extended content regions which are about to be visited by NavMan
   *
   * @return - list of extended content regions
   */
  @Override
  public Vector getExtendedContentRegions()
  {
    return extendedContentRegions;
  }

  /**
   * Calculates total free flow route trip time for the rest of the route or part of the route which begins with specified route
   * maneuver.
   *
   * @param firstAppliedManeuver -
   *            starting maneuver number
   * @return total free flow route trip time
   */
  @Override
  public long getFreeFlowTripTime(int firstAppliedManeuver)
  {
    // A negative start is clamped to 0. The sum is truncated to a whole number of seconds.
    if (firstAppliedManeuver < 0)
      firstAppliedManeuver = 0;
    int count = getManeuverCount();
    double sum = 0;

    while (firstAppliedManeuver < count) {
      NavManeuver nm = getManeuver(firstAppliedManeuver++);
      sum += nm.getFreeFlowTripTime();
    }

    return (long) sum;
  }

  /**
   * Retrieves maneuver which number corresponds to the given index
   *
   * @param index -
   *            maneuver number
   * @return - maneuver or <code>null</code> if index out of range
   */
  @Override
  public NavManeuver getManeuver(int index)
  {
    return (index >= 0 && index < maneuvers.size()) ? (NavManeuver) maneuvers.elementAt(index) : null;
  }

  /**
   * Retrieves total number of maneuvers
   *
   * @return total number of maneuvers
   */
  @Override
  public int getManeuverCount()
  {
    // After destroy, maneuvers is null. This method and hasFullRoute allow for that.
    return maneuvers == null ? 0 : maneuvers.size();
  }

  /**
   * Retrieves maneuver text for the given maneuver
   *
   * @param maneuver -
   *            maneuver number
   * @param brief -
   *            specifies the type of text data (brief or full) to be used
   * @param gi -
   *            manager of text data
   * @param detailed -
   *            specifies the type of returned text (detailed or normal FormattedTextBlock type)
   * @return maneuver text data
   */
  @Override
  public FormattedTextBlock getManeuverText(int maneuver, boolean brief, GuidanceInformation gi, boolean detailed)
  {
    return gi.getTextSet().getTextData(maneuver, brief, detailed, "static-text", trip.getDataSource());
  }

  /**
   * Retrieves next significant manuever(not an informative for a user) after the given maneuver
   *
   * @param currManeuver -
   *            maneuver number
   * @return next significant maneuver
   */
  @Override
  public int getNextSignificantManeuver(int currManeuver)
  {
    int nextSignificant, totalManeuver = getManeuverCount();
    // Returns -1 when currManeuver is the last maneuver or when no significant maneuver follows
    // it. -3 means no current maneuver, so the search starts at 0.
    if (currManeuver + 1 == totalManeuver)
      return -1; // this is the last maneuver
    if (currManeuver == -3)
      nextSignificant = 0;
    else
      nextSignificant = currManeuver + 1;
    while (nextSignificant < totalManeuver) {
      NavManeuver currM = getManeuver(nextSignificant);
      if (currM != null && !NavUtil.isInformational(currM.getCommand()))
        break;
      nextSignificant++;
    }
    return nextSignificant == totalManeuver ? -1 : nextSignificant;
  }

  public int getNumFerryManeuver()
  {
    return numFerryManeuver;
  }

  /**
   * Retrieves a list of cities which are about to be visited
   *
   * @return - list of cities
   */
  public Vector getOnRouteCities()
  {
    return onRouteCities;
  }

  /**
   * Retrieves origin of this route
   *
   * @return origin
   */
  @Override
  public Place getOrigin()
  {
    return origin;
  }

  /**
   * Retrieves previous non-informational maneuver before the given maneuver
   *
   * @param currManeuver -
   *            maneuver number
   * @return previous non-informational maneuver
   */
  @Override
  public int getPrevSignificantManeuver(int currManeuver)
  {
    NavManeuver nm = null;
    // Returns -1 when there is no earlier significant maneuver. The loop also stops when
    // getManeuver returns null for an index out of range.
    if (currManeuver == 0)
      currManeuver = -1;
    else
      currManeuver--;

    nm = getManeuver(currManeuver);

    while (nm != null && currManeuver != -1 && NavUtil.isInformational(nm.getCommand())) {
      if (currManeuver == 0)
        currManeuver = -1;
      else
        currManeuver--;
      nm = getManeuver(currManeuver);
    }

    return currManeuver;
  }

  /**
   * Retrieves route error code
   *
   * @return error code
   */
  @Override
  public short getRouteError()
  {
    return this.routeError;
  }

  /**
   * Retrieves extent of the route
   *
   * @return the lat/lon bounding box as [] of size two [max lat & long, min lat & long]
   */
  @Override
  public Point[] getRouteExtent()
  {
    return this.routeExtent;
  }

  /**
   * Retrieves route internal ID used during current data session
   *
   * @return route Id used during current data session
   */
  @Override
  public byte[] getRouteID()
  {
    return routeID;
  }

  /**
   * Retrieves latitude of route start
   *
   * @return latitude of route start
   */
  public double getRouteStartLat()
  {
    return routeStartLat;
  }

  /**
   * Retrieves longitude of route start
   *
   * @return longitude of route start
   */
  public double getRouteStartLon()
  {
    return routeStartLon;
  }

  /**
   * Retrieves stack advice text for the given maneuver
   *
   * @param maneuver -
   *            maneuver number
   * @param brief -
   *            specifies the type of text data (brief or full) to be used
   * @param gi -
   *            manager of text data
   * @param detailed -
   *            specifies the type of returned text (detailed or normal FormattedTextBlock type)
   * @return stack advice text data
   */
  @Override
  public FormattedTextBlock getStackText(int maneuver, boolean brief, GuidanceInformation gi, boolean detailed)
  {
    return gi.getTextSet().getTextData(maneuver, brief, detailed, "stack-text", trip.getDataSource());
  }

  /**
   * Retrieves startup radius of the route
   *
   * @return startup radius (meters)
   */
  public double getStartupRadius()
  {
    return startupRadius;
  }

  /**
   * Retrieves total route distance
   *
   * @return total route distance (meters)
   */
  @Override
  public double getTotalDistance()
  {
    return this.totalDistance;
  }

  /**
   * Retrieves total route time
   *
   * @return total route time (seconds)
   */

  @Override
  public double getTotalTime()
  {
    return this.totalTime;
  }

  /**
   * Retrieves total rotue trip delay (with estimate traffic effect)
   *
   * @param firstAppliedManeuver -
   *            starting maneuver number
   * @return total route trip delay (with estimate traffic effect) in minutes
   */

  @Override
  public long getTotalTripDelay(int firstAppliedManeuver)
  {
    if (firstAppliedManeuver < 0)
      firstAppliedManeuver = 0;
    int count = getManeuverCount();
    double sum = 0;

    while (firstAppliedManeuver < count) {
      NavManeuver nm = getManeuver(firstAppliedManeuver++);
      sum += nm.getTotalDelay();
    }
    // The cast applies to (30 + sum), and the division by 60 is then done in long arithmetic, so
    // seconds round to the nearest minute. For example, 89 s gives 119 / 60 = 1, and 90 s gives
    // 120 / 60 = 2. Moving the parenthesis would change the rounding.
    return (long) (30 + sum) / 60;
  }

  /**
   * Retrieves total route trip delay in seconds (with estimate traffic effect)
   *
   * @param firstAppliedManeuver -
   *            starting maneuver number
   * @return total route trip delay (with estimate traffic effect) in seconds
   */
  @Override
  public double getTotalTripDelaySeconds(int firstAppliedManeuver)
  {
    // The same sum as getTotalTripDelay, but unrounded and in seconds.
    if (firstAppliedManeuver < 0)
      firstAppliedManeuver = 0;
    int count = getManeuverCount();
    double sum = 0;

    while (firstAppliedManeuver < count) {
      NavManeuver nm = getManeuver(firstAppliedManeuver++);
      sum += nm.getTotalDelay();
    }
    return sum;
  }

  @Override
  public String getTrafficColor()
  {
    // Returns an empty string when no maneuver from the current one onward carries traffic data.
    if (this.hasNoTraffic())
      return new String("");
    else
      return NavUtil.getTrafficColor(getTripDelayPercentage());
  }

  /**
   * Retrieves route trip delay percentage (with estimate traffic effect) starting from the current maneuver location
   *
   * @return delay percentage
   */
  @Override
  public double getTripDelayPercentage()
  {
    return getTripDelayPercentage(trip.getNavigationState().getCurrManeuverNumber());
  }

  /**
   * Retrieves route trip delay percentage (with estimate traffic effect) starting from the specified maneuver location
   *
   * @param firstManuever -
   *            starting maneuver number
   * @return total route trip delay percentage
   */
  @Override
  public double getTripDelayPercentage(int firstManuever)
  {
    if (firstManuever < 0)
      firstManuever = 0;
    double percentage = 0, delay = getTotalTripDelaySeconds(firstManuever), freeFlow = getFreeFlowTripTime(firstManuever);
    // A zero free-flow time gives 0 instead of a division by zero. For example, 120 s of delay
    // over 600 s of free flow gives 20. Free-flow time is truncated to whole seconds first.
    percentage = freeFlow == 0 ? 0 : delay / freeFlow * 100;
    return percentage;
  }

  /**
   * Retrieves trip summary text of this route
   *
   * @param gi -
   *            manager of text data
   * @param detailed -
   *            specifies the type of returned text (detailed or normal FormattedTextBlock type)
   * @return trip summary text
   */
  @Override
  public FormattedTextBlock getTripSummary(GuidanceInformation gi, boolean detailed)
  {
    return gi.getTextSet().getTextData(-1, false, detailed, "static-text", trip.getDataSource());
  }

  /**
   * Retrieves turn image ID for the given maneuver
   *
   * @param maneuver -
   *            maneuver number
   * @param size -
   *            requested image size
   * @param gi -
   *            manager of image data
   * @return image ID
   */
  @Override
  public String getTurnImageId(int maneuver, int size, GuidanceInformation gi)
  {
    // The position override applies only to this image lookup. It is cleared afterwards so other
    // lookups of the shared data source use normal positions.
    trip.getDataSource().setPosOverride(size);
    String imgID = gi.getImageSet().getImageData(maneuver, false, trip.getDataSource());
    trip.getDataSource().clearPosOverride();
    return imgID;
  }

  /**
   * Retrieves voice file to be played while navigation
   *
   * @param id -
   *            voice id
   * @return voice data
   */
  @Override
  public byte[] getVoiceFile(String id)
  {
    return (byte[]) voiceFiles.get(id);
  }

  public Enumeration getVoiceFileKeys()
  {
    return voiceFiles.keys();
  }

  public Hashtable getVoiceFiles()
  {
    // Returns the live shared table, not a copy.
    return voiceFiles;
  }

  /**
   * Test if this route is a full route to excalty match the route calculation and maneuver point, or it is a following up route
   *
   * @return <code>true</code> - if this is a full route and matches the route request
   */

  public boolean hasFullRoute()
  {
    if (maneuvers != null) {
      int count = maneuvers.size() - 1;
      // An empty list is not a full route. Otherwise the last maneuver must be the destination
      // maneuver.
      return (count < 0 ? false : ((NavManeuver) maneuvers.elementAt(count)).isDestinationManuever());
    }
    else
      return false;
  }

  /**
   * Does this route have no estimated traffic data
   *
   * @return boolean flag determining if there is estimated traffic data present in the route
   */
  @Override
  public boolean hasNoTraffic()
  {
    //test from current maneuver to end of trip
    int i = trip.getNavigationState().getCurrManeuverNumber();
    //inactive trips don't know who they are, so have to start at start of trip
    if (i < 0)
      i = 0;

    // Maneuvers are read through trip.getRouteInfo(), not through this instance.
    int count = trip.getRouteInfo().getManeuverCount();
    for (; i < count; i++) {
      if (!trip.getRouteInfo().getManeuver(i).hasNoTraffic())
        return false;
    }
    return true;
  }

  /**
   * Is the specified maneuver a significant maneuver (a user visible maneuver)
   *
   * @param maneuverNumber -
   *            maneuver id
   * @return true if a user visible maneuver
   */
  @Override
  public boolean isSignificantManeuver(int maneuverNumber)
  {
    boolean result = false;

    // -3, meaning no current maneuver, counts as significant. Out-of-range indexes count as not
    // significant.
    if (maneuverNumber == -3)
      result = true;
    else {
      NavManeuver nm = getManeuver(maneuverNumber);

      if (nm != null)
        result = !NavUtil.isInformational(nm.getCommand());
    }

    return result;
  }

  /**
   * Copies some aspects of the given route to this RouteInformation.
   *
   * @param info -
   *            route details to retain
   */

  public void preserve(RouteInformationImpl info)
  {
    this.startupRadius = info.startupRadius;
    this.arrivingRadius = info.arrivingRadius;
    this.routeStartLat = info.routeStartLat;
    this.routeStartLon = info.routeStartLon;

    NavManeuverImpl oldManeuver;
    NavManeuverImpl newManeuver;

    int oldManeuversSize = info.getManeuverCount();
    int newManeuversSize = this.getManeuverCount();
    int currentManeuver = 0;

    // Traffic states are carried over only for the first two maneuvers, limited by the shorter of
    // the two lists. Both lists must hold NavManeuverImpl objects.
    while ((currentManeuver < oldManeuversSize) && (currentManeuver < newManeuversSize) && (currentManeuver < 2)) {
      oldManeuver = (NavManeuverImpl) info.getManeuver(currentManeuver);
      newManeuver = (NavManeuverImpl) this.getManeuver(currentManeuver);
      newManeuver.preserveTrafficStates(oldManeuver);
      currentManeuver++;
    }
  }

  /**
   * This function retrieves all information from encoded data and arrages them in its own fields. This function should be called
   * before any other functions in this class.
   *
   * @param rm -
   *            This parameter contains all information encoded TLV data
   * @param trip -
   *            Current trip that this Route information is under
   * @param rp -
   *            The RouteParameters information of this trip
   */
  public void processReply(TPSElement rm, Trip trip, RouteParameters rp)
  {
    Enumeration routeMan = rm.enumChildren();
    Place org = null, dst = null;
    // The requested origin and destination are set first. The origin-location and
    // destination-location elements below may then replace them.
    this.setOrigin(rp.getOrigin());
    this.setDestination(rp.getDestination());
    short errorStatus = 3000;
    double prevDist = 0;
    int index = 0;
    while (routeMan.hasMoreElements()) {
      TPSElement tpsElem = (TPSElement) routeMan.nextElement();
      if (tpsElem.getName().equalsIgnoreCase("nav-maneuver")) {
        // Each maneuver receives the summed distance of all earlier maneuvers. With distances 100
        // and 250, the third maneuver gets prevDist 350. index counts only nav-maneuver elements.
        NavManeuverImpl tempNavMan = new NavManeuverImpl(tpsElem, prevDist, index);
        prevDist += tempNavMan.getDistance();
        addManeuver(tempNavMan);
        index++;
      }
      else if (tpsElem.getName().equalsIgnoreCase("file")) {
        String id = tpsstr.get(tpsElem, "name");
        addVoiceFile(id, tpsElem.getAttr("data"));
      }
      else if (tpsElem.getName().equalsIgnoreCase("origin-location")) {
        //check if origin location provided by user
        // is valid (has at least address element set)
        org = rp.getOrigin();
        // The origin from the reply is used only when the requested origin is missing, fails
        // isValidLocation, or lacks the address fields that hasAddress checks.
        if (org == null || (!this.isValidLocation(org.getLocation())) || (!this.hasAddress(org.getLocation()))) {
          DataLocation loc = new DataLocation(tpsElem);
          this.setOrigin(new Place(loc.name, loc.toLocation()));
        }
      }
      else if (tpsElem.getName().equalsIgnoreCase("destination-location")) {
        // we should construct the refined destination
        // in case we got it in route reply (with additional address data)
        DataLocation loc = new DataLocation(tpsElem);
        if (loc != null) {
          Logger.navInfo("Updating destination with the one from nav reply");
          dst = rp.getDestination();
          // The refined destination copies the requested Place and swaps in the reply's location,
          // so the other Place fields from the request are kept.
          Place refinedDest = new Place();
          refinedDest.copy(dst);
          refinedDest.updateLocation(loc.toLocation());
          Logger.navInfo("Updated destination: " + refinedDest);
          this.setDestination(refinedDest);
        }
      }
      else if (tpsElem.getName().equalsIgnoreCase("route-error")) {
        errorStatus = processErrorStatus(tpsstr.get(tpsElem, "type"));
      }

      else if (tpsElem.getName().equalsIgnoreCase("route-map")) {
        // The route map is read from the reply's route-map child. Its tiles are added to the
        // trip's vector map, which must be a VectorTilesImpl.
        DataRouteMap routeMapData = new DataRouteMap(tpschild.getone(rm, "route-map"), 0, 200);
        int tileCount = routeMapData.vectorTiles.size();
        VectorTilesImpl vector = (VectorTilesImpl) trip.getVectorMapInfo();

        for (int i = 0; i < tileCount; i++) {
          vector.addTile((DataVectorTile) routeMapData.vectorTiles.elementAt(i));
        }
      }

      else if (tpsElem.getName().equalsIgnoreCase("ferry-on-route")) {
        byte[] num = tpsElem.getAttr("num-ferries");
        // Only a one-byte attribute is used. The byte widens to int with its sign, giving the
        // range -128..127.
        if (num.length == 1) {
          this.setNumFerryManeuver(num[0]);
        }
      }
      else if (tpsElem.getName().equalsIgnoreCase("route-extents")) {
        TPSElement routeExtentCrnr = tpschild.getone(tpsElem, "box");
        // The first corner of the box is stored as the maximum and the second as the minimum,
        // matching the [max, min] order of getRouteExtent.
        TPSElement coordinate1 = routeExtentCrnr.getChild(0);
        TPSElement coordinate2 = routeExtentCrnr.getChild(1);

        Point maxCoord = new GPSPoint(tpsdouble.get(coordinate1, "lat"), tpsdouble.get(coordinate1, "lon"));
        Point minCoord = new GPSPoint(tpsdouble.get(coordinate2, "lat"), tpsdouble.get(coordinate2, "lon"));
        this.setRouteExtent(maxCoord, minCoord);
      }
      else if (tpsElem.getName().equalsIgnoreCase("extended-content")) {
        processExtendedContentRegions(tpsElem);
      }
    }

    // An error code of 3000 (the default, also returned for unrecognised error types) together
    // with an empty maneuver list becomes 3005, the same code an "empty-route" error gives. This
    // keeps a reply without maneuvers from passing as a usable route. If a reply holds several
    // route-error elements, the last one wins.
    setRouteError(errorStatus == 3000 && maneuvers.size() == 0 ? (short) 3005 : errorStatus);
    setRouteID(TPSAttribute.getSafeByteArray(rm,"route-id"));
  }

  public void setArrivingRadius(double arrivingRadius)
  {
    this.arrivingRadius = arrivingRadius;
  }

  public void setDestination(Place destination)
  {
    this.destination = destination;
  }

  public void setExtendedContentRegions(Vector extendedContentRegions)
  {
    this.extendedContentRegions = extendedContentRegions;
  }

  public void setManeuvers(Vector maneuvers)
  {
    // The given Vector is stored as is. Later addManeuver calls change the caller's Vector.
    this.maneuvers = maneuvers;
  }

  public void setNumFerryManeuver(int numFerryManeuver)
  {
    this.numFerryManeuver = numFerryManeuver;
  }

  public void setOrigin(Place origin)
  {
    this.origin = origin;
  }

  public void setRouteError(short errorCode)
  {
    routeError = errorCode;
  }

  void setRouteExtent(Point maxCoord, Point minCoord)
  {
    Point[] result = { maxCoord, minCoord };
    this.routeExtent = result;
  }

  public void setRouteID(byte[] routeID)
  {
    this.routeID = routeID;
  }

  public void setRouteStartLat(double routeStartLat)
  {
    this.routeStartLat = routeStartLat;
  }

  public void setRouteStartLon(double routeStartLon)
  {
    this.routeStartLon = routeStartLon;
  }

  public void setStartupRadius(double startupRadius)
  {
    this.startupRadius = startupRadius;
  }

  public void setTotalDistance(long totalDistance)
  {
    // calcDistTime overwrites this value with the sum of maneuver distances.
    this.totalDistance = (double) totalDistance;
  }

  public void setVoiceFiles(Hashtable voiceFiles)
  {
    // This replaces the shared static table for every instance, not just this one.
    RouteInformationImpl.voiceFiles = voiceFiles;
  }
}
