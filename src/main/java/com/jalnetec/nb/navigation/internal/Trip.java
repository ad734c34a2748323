/*
 * Bundles the per-trip objects (route, traffic, camera, navigation, announcement and map state
 * plus a data source) behind ITrip, creating each one in the constructor with this trip passed in.
 * The data source is seeded with the destination and route options from the route parameters.
 * Callers read and replace parts through getters and setters, clone a trip with copy(), and
 * release it with destroy(), after which isDestroyed() reports true and most getters return null.
 * A copy gets its own navigation state but shares most other parts with its source.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.AnnouncementState;
import com.jalnetec.nb.navigation.CameraInformation;
import com.jalnetec.nb.navigation.CameraState;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.MapState;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.nb.navigation.TrafficInformation;
import com.jalnetec.nb.navigation.TrafficState;
import com.jalnetec.nb.navigation.VectorMapInformation;
import com.jalnetec.nb.search.poi.POISearchInformation;

/**
 * Holds the route, navigation, traffic, camera and map state of a single trip.
 */
public class Trip implements ITrip {

	/**
	 * Stays null until setPOISearchInformation is called; neither the constructor nor copy fills
	 * it, and destroy leaves it set.
	 */
	private POISearchInformation poisOnRoute;

	/**
	 * Null until setVectorMapInfo is called; copy shares the source's reference and destroy clears
	 * it.
	 */
	private VectorMapInformation vectorMapInfo;
	// the route parameters used to make this trip 
	private RouteParameters routeParams;
	// the backwards reference to the nav preferences
	private Preferences navPreference; 
	// route information for this trip
	private RouteInformation routeInfo;
	private CameraInformation cameraInfo;
	/**
	 * Held as the implementation type so destroy can call its destroy(); getTrafficInfo exposes it
	 * only as TrafficInformation.
	 */
	private TrafficInformationImpl trafficInfo;
	private CameraState cameraState;
	// the navigation state of this trip
	private NavigationState navigationState;
	private TrafficState trafficState;
	private AnnouncementState announceState;
	private MapState mapState;
	private IDataSource dataSource ;
	private boolean partialRoute;
	private boolean staticTrip;
	/**
	 * Set only by destroy and never reset; a copy starts with it false.
	 */
	private boolean destroyed;


	/**
	 * rtParams must be non-null, since its destination and route options are read to seed the data
	 * source.
	 */
	protected Trip(RouteParameters rtParams, Preferences navPrefs) {
		this.routeParams = rtParams;
		navPreference = navPrefs;
		this.routeInfo = new RouteInformationImpl(this);
		cameraInfo = new CameraInformation(this);
		trafficInfo = new TrafficInformationImpl(this);
		cameraState = new CameraState(this);
		navigationState = new NavigationState(this);
		trafficState = new TrafficState(this);
		announceState = new AnnouncementState(this);
		mapState = new MapState(this);
		dataSource = new DataSource(this);
		dataSource.setDestination(rtParams.getDestination());
		dataSource.setrouteSettings(rtParams.getRouteOptions());
	}


	public ITrip copy() {
		Trip myCopy;
		// The constructor builds fresh parts, which copy(Trip) then mostly replaces with the
		// source's own objects.
		myCopy = new Trip(routeParams, navPreference);
		myCopy.copy(this);
		return myCopy;
	}


	public void copy(Trip src) {
		// Only navigation state is copied into this trip's own instance; every part assigned below
		// is the same object as in src, so destroy on either trip calls destroy on the route,
		// traffic and data-source objects both trips hold.
		navigationState.copy(src.navigationState);
		announceState = src.announceState;
		mapState = src.mapState;
		cameraInfo = src.cameraInfo;
		cameraState = src.cameraState;
		dataSource = src.dataSource;
		navPreference = src.navPreference;
		routeInfo = src.routeInfo;
		routeParams = src.routeParams;
		partialRoute = src.partialRoute;
		staticTrip = src.staticTrip;
		trafficInfo = src.trafficInfo;
		trafficState = src.trafficState;
		vectorMapInfo = src.vectorMapInfo;
	}


	/**
	 * Marks the trip destroyed first, then releases parts; the null checks make a second call skip
	 * the three inner destroy calls, and announceState, mapState and poisOnRoute are left set.
	 */
	public void destroy() {
		destroyed = true;
		cameraInfo = null;
		if (routeInfo != null) {
			((RouteInformationImpl) routeInfo).destroy();
			routeInfo = null;
		}
		if (trafficInfo != null) {
			trafficInfo.destroy();
			trafficInfo = null;
		}
		vectorMapInfo = null;
		cameraInfo = null;
		cameraState = null;
		if (dataSource != null) {
			((DataSource) dataSource).destroy();
			dataSource = null;
		}
		navigationState = null;
		navPreference = null;
		routeInfo = null;
		routeParams = null;
		trafficState = null;
	}


	public AnnouncementState getAnnounceState() {
		return announceState;
	}


	public CameraInformation getCameraInfo() {
		return cameraInfo;
	}
    

	public CameraState getCameraState() {
		return cameraState;
	}
    

	public IDataSource getDataSource() {
		return dataSource;
	}
    

	public MapState getMapState() {
		return mapState;
	}
    

	public Preferences getNavPreference() {
		return navPreference;
	}
    

	public NavigationState getNavigationState() {
		return navigationState;
	}
    

	public POISearchInformation getPOIsOnRoute() {
		return poisOnRoute;
	}
    

	public RouteInformation getRouteInfo() {
		return routeInfo;
	}
    

	public RouteParameters getRouteParameters() {
		return routeParams;
	}
    

	public TrafficInformation getTrafficInfo() {
		return trafficInfo;
	}
    

	public TrafficState getTrafficState() {
		return trafficState;
	}
    

	public VectorMapInformation getVectorMapInfo() {
		return vectorMapInfo;
	}
    

	public boolean isDestroyed() {
		return destroyed;
	}
    

	public boolean isPartialRoute() {
		return partialRoute;
	}
    

	public boolean isStaticTrip() {
		return staticTrip;
	}
    

	public void setAnnounceState(AnnouncementState announceState) {
		this.announceState = announceState;
	}
    

	public void setCameraInfo(CameraInformation cameraInfo) {
		this.cameraInfo = cameraInfo;
	}
    

	public void setCameraState(CameraState cameraState) {
		this.cameraState = cameraState;
	}
    

	/**
	 * destroy casts this value to DataSource before calling its destroy, so it expects that class.
	 */
	public void setDataSource(IDataSource dataSource) {
		this.dataSource = dataSource;
	}
    

	public void setMapState(MapState mapState) {
		this.mapState = mapState;
	}
    

	public void setNavPreference(Preferences navPreference) {
		this.navPreference = navPreference;
	}
    

	public void setNavigationState(NavigationState navigationState) {
		this.navigationState = navigationState;
	}
    

	public void setPOISearchInformation(POISearchInformation poisOnRoute) {
		this.poisOnRoute = poisOnRoute;
	}
    

	public void setPartialRoute(boolean partialRoute) {
		this.partialRoute = partialRoute;
	}
    

	/**
	 * destroy casts this value to RouteInformationImpl, so it expects that class.
	 */
	public void setRouteInfo(RouteInformation routeInfo) {
		this.routeInfo = routeInfo;
	}

	public void setRouteParams(RouteParameters routeParams) {
		this.routeParams = routeParams;
	}
    

	public void setStaticTrip(boolean staticTrip) {
		this.staticTrip = staticTrip;
	}
    

	public void setTrafficInfo(TrafficInformationImpl trafficInfo) {
		this.trafficInfo = trafficInfo;
	}


	public void setTrafficState(TrafficState trafficState) {
		this.trafficState = trafficState;
	}
    

	public void setVectorMapInfo(VectorMapInformation vectorMapInfo) {
		this.vectorMapInfo = vectorMapInfo;
	}

}
