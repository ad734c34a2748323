package com.jalnetec.nb.analytics;

import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.search.Cookie;
import com.jalnetec.nb.search.EnhancedPOIData;
import com.jalnetec.nb.search.internal.SearchInfo;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.internal.CoreTPSUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Feedback events contain feedback data which can be generated during any user tap of on-device data.
 */
public class FeedbackEvent {

	/**
	 * Screen ID for address details screen.
	 */
	public static final String SCREEN_ADDRESS_DETAILS = "address_details";

	/**
	 * Screen ID for turn-by-turn auto navigation dashboard screen.
	 */
	public static final String SCREEN_AUTO_DASHBOARD = "auto_nav_dashboard";

	/**
	 * Screen ID for Auto Navigation screen.
	 */
	public static final String SCREEN_AUTO_NAV_2D = "auto_nav_2d";

	/**
	 * Screen ID for arrival screen in Auto Navigation.
	 */
	public static final String SCREEN_AUTO_NAV_ARRIVAL = "auto_nav_arrival";

	/**
	 * Screen ID for 3D screen in Auto Navigation.
	 */
	public static final String SCREEN_AUTO_NAV_3D = "auto_nav_3d";

	/**
	 * Screen ID for Auto Navigation list screen.
	 */
	public static final String SCREEN_AUTO_NAV_LIST = "auto_nav_list";

	/**
	 * Screen ID for traffic details screen in Auto Navigation.
	 */
	public static final String SCREEN_AUTO_NAV_TRAFFIC_DETAILS = "auto_nav_traffic_details";

	/**
	 * Screen ID for traffic list screen in Auto Navigation.
	 */
	public static final String SCREEN_AUTO_NAV_TRAFFIC_LIST = "auto_nav_traffic_list";

	/**
	 * Screen ID for auto nav screen in maneuver view.
	 */
	public static final String SCREEN_AUTO_NAV_TURN = "auto_nav_turn";

	/**
	 * Screen ID for search result screen in gas POI investigations.
	 */
	public static final String SCREEN_GAS_RESULTS = "gas_results";

	/**
	 * Screen ID for search input screen.
	 */
	public static final String SCREEN_NAV_INPUT = "nav_input";

	/**
	 * Screen ID for route preview screen
	 */
	public static final String SCREEN_NAV_PREVIEW = "nav_preview";

	/**
	 * Screen ID for pedestrian turn-by-turn navigation screen.
	 */
	public static final String SCREEN_PED_NAV = "ped_nav";

	/**
	 * Screen ID for place detail screen.
	 */
	public static final String SCREEN_POI_DETAILS = "poi_details";

	/**
	 * Screen ID for POI result screen, includes both the list screen and map POI details screen.
	 */
	public static final String SCREEN_POI_RESULTS = "poi_results";

	/**
	 * Issue type strings are written to the stream and read back verbatim. Renaming a value
	 * changes what is sent and what earlier stored events contain.
	 */
	public static final String TYPE_ADDRESS_INCORRECT = "ADDRESS_INCORRECT";

	public static final String TYPE_DIRECTION_INCORRECT = "DIRECTION_INCORRECT";

	public static final String TYPE_IS_RESIDENCE = "IS_RESIDENCE";

	public static final String TYPE_LOCATION_DNE = "LOCATION_DNE";

	public static final String TYPE_NAME_INCORRECT = "NAME_INCORRECT";

	public static final String TYPE_ONEWAY_STREET = "ONEWAY_STREET";

	public static final String TYPE_OTHER = "OTHER";

	public static final String TYPE_PHONE_INCORRECT = "PHONE_INCORRECT";

	public static final String TYPE_TRAFFIC = "TRAFFIC";

	/**
	 * Presence flags for the place block. The reader only tests for SER_PLACE_NONE, so any nonzero
	 * value counts as present.
	 */
	private static final int SER_PLACE_EXIST = 1;

	private static final int SER_PLACE_NONE = 0;

	// Serialization type constants.
	private static final int SER_TYPE_GPS = 3;

	private static final int SER_TYPE_LOCATION = 4;

	private static final int SER_TYPE_NONE = 2;

	/**
	 * Reads a feedback event from the provided input stream.
	 *
	 * @param inputStream The stream holding the feedback event packet.
	 * @return A properly configured and initialized feedback event.
	 * @throws IOException if an error occurs during reading.
	 */
	static FeedbackEvent readFeedbackEvent(DataInputStream inputStream)
			throws IOException {
		// Fields are read in exactly the order writeFeedbackEvent writes them. Any field added,
		// removed or reordered on one side must be changed on the other too, or every later field
		// is misread.
		FeedbackEvent result = new FeedbackEvent();

		result.setText(inputStream.readUTF());
		result.setScreenId(inputStream.readUTF());
		result.setNeedNavSessionId(inputStream.readBoolean());
		result.setNeedRouteRequestEventId(inputStream.readBoolean());
		result.setNavSessionId(inputStream.readLong());
		result.setRouteRequestEventId(inputStream.readInt());
		result.setSearchQueryEventId(inputStream.readInt());
		result.setProviderId(inputStream.readUTF());
		result.setPOIID(inputStream.readUTF());

		readPlace(inputStream, result);

		// The origin is read first and the destination second, matching the write order.
		readLocation(inputStream, result, true);
		readLocation(inputStream, result, false);
		readIssueTypes(inputStream, result);

		return result;
	}

	private static void readIssueTypes(DataInputStream inputStream,
			FeedbackEvent result) throws IOException {
		// A count of zero or less adds nothing and leaves issueTypes null. A null vector and an
		// empty one both go out as 0, so either comes back as null.
		int numIssueTypes = inputStream.readInt();
		if (numIssueTypes > 0) {
			for (int i = 0; i < numIssueTypes; i++) {
				result.addIssueType(inputStream.readUTF());
			}
		}
	}

	private static void readLocation(DataInputStream inputStream,
			FeedbackEvent result, boolean origin) throws IOException {
		// The code decides what follows. For 4 a full Location follows, and for 3 a
		// length-prefixed block of GPS bytes follows. Any other code, including SER_TYPE_NONE, is
		// followed by nothing and leaves both fields null.
		int origintype = inputStream.readInt();
		if (origintype == SER_TYPE_LOCATION) {
			if (origin) {
				result.setOriginLocation(readLocationObject(inputStream));
			}
			else {
				result.setDestLocation(readLocationObject(inputStream));
			}
		}
		else if (origintype == SER_TYPE_GPS) {
			// The layout is an int length and then the raw bytes, which mirrors writeLocation. An
			// empty array round-trips as length 0 and stays non-null.
			byte[] data = new byte[inputStream.readInt()];
			inputStream.readFully(data);

			if (origin) {
				result.setOriginGPSPositionData(data);
			}
			else {
				result.setDestGPSPositionData(data);
			}
		}
	}

	static private Location readLocationObject(DataInputStream inputStream)
			throws IOException {
		// Field order mirrors writeLocationObject exactly, with latitude and longitude read as
		// doubles between the airport and the freeform text.
		Location result = new Location();

		// Read the type.
		result.setType(inputStream.readInt());
		result.setAreaName(inputStream.readUTF());
		result.setAddress(inputStream.readUTF());
		result.setStreet(inputStream.readUTF());
		result.setCrossStreet(inputStream.readUTF());
		result.setCity(inputStream.readUTF());
		result.setCounty(inputStream.readUTF());
		result.setState(inputStream.readUTF());
		result.setPostal(inputStream.readUTF());
		result.setCountry(inputStream.readUTF());
		result.setAirport(inputStream.readUTF());
		result.setLatitude(inputStream.readDouble());
		result.setLongitude(inputStream.readDouble());
		result.setFreeform(inputStream.readUTF());

		return result;
	}

	private static void readPlace(DataInputStream inputStream,
			FeedbackEvent result) throws IOException {
		int placePresentCode = inputStream.readInt();

		if (placePresentCode != SER_PLACE_NONE) {
			Place place = new Place();

			place.setName(inputStream.readUTF());
			place.setServerModTime(inputStream.readLong());
			place.setClientModTime(inputStream.readLong());
			place.setId(inputStream.readInt());
			place.setServerID(inputStream.readInt());

			int location_type = inputStream.readInt();

			if (location_type == SER_TYPE_LOCATION) {
				place.setLocation(readLocationObject(inputStream));
			}

			int phoneNumberCount = inputStream.readInt();
			for (int i = 0; i < phoneNumberCount; i++) {
				int type = inputStream.readInt();
				String countryCode = inputStream.readUTF();
				String areaCode = inputStream.readUTF();
				String number = inputStream.readUTF();
				String extension = inputStream.readUTF();
				// The extension is not a constructor argument, so it is set after construction to
				// keep all five written fields.
				PhoneNumber phone = new PhoneNumber(type, countryCode,
						areaCode, number);
				phone.setExtension(extension);
				place.addPhoneNumber(phone);
			}

			int categoryCount = inputStream.readInt();
			for (int i = 0; i < categoryCount; i++) {
				String catCode = inputStream.readUTF();
				String catName = inputStream.readUTF();
				Category category = new Category(catCode, catName);
				place.addCategory(category);
			}

			int pairCount = inputStream.readInt();
			for (int i = 0; i < pairCount; i++) {
				String key = inputStream.readUTF();
				String value = inputStream.readUTF();
				String section = inputStream.readUTF();
				String type = inputStream.readUTF();
				boolean transientValue = inputStream.readBoolean();
				// Section, type and the transient flag are restored after construction, in the
				// order writePlace wrote them.
				Pair pair = new Pair(key, value);
				pair.setSection(section);
				pair.setType(type);
				pair.setTransientValue(transientValue);
				place.addPlaceDetail(pair);
			}

			result.setPlace(place);
		}
	}

	/**
	 * Writes the feedback event to the provided output stream.
	 *
	 * @param event The feedback event to write.
	 * @param outputStream The stream to write to.
	 * @throws IOException if an error occurs during writing.
	 */
	static void writeFeedbackEvent(DataOutputStream outputStream,
			FeedbackEvent event) throws IOException {

		// Every string goes through getSafeString because writeUTF cannot take null. A field that
		// was null may therefore read back as whatever getSafeString wrote in its place, not as
		// null.
		outputStream.writeUTF(AnalyticsEvent.getSafeString(event.getText()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(event.getScreenId()));

		// The two "need" flags are serialized alongside the IDs, so the flags survive a round trip
		// even when the IDs are still zero.
		outputStream.writeBoolean(event.isNeedNavSessionId());
		outputStream.writeBoolean(event.isNeedRouteRequestEventId());
		outputStream.writeLong(event.getNavSessionId());
		outputStream.writeInt(event.getRouteRequestEventId());
		outputStream.writeInt(event.getSearchQueryEventId());
		outputStream.writeUTF(AnalyticsEvent.getSafeString(event.getProviderId()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(event.getPOIID()));

		writePlace(outputStream, event.getPlace());

		writeLocation(outputStream, event.getOriginGPSPositionData(), event
				.getOriginLocation());
		writeLocation(outputStream, event.getDestGPSPositionData(), event
				.getDestLocation());
		writeIssueTypes(outputStream, event.getIssueTypes());
	}

	private static void writeIssueTypes(DataOutputStream outputStream,
			Vector issueTypes) throws IOException {
		if (issueTypes != null) {
			int numIssueTypes = issueTypes.size();
			outputStream.writeInt(numIssueTypes);
			for (int i = 0; i < numIssueTypes; i++) {
				// Issue types go out without getSafeString, so a null element makes writeUTF
				// throw. Each string must also encode to at most 65535 bytes, as for every
				// writeUTF here.
				outputStream.writeUTF((String) issueTypes.elementAt(i));
			}
		}
		else {
			outputStream.writeInt(0);
		}
	}

	private static void writeLocation(DataOutputStream outputStream,
			byte[] gpsPositionData, Location location) throws IOException {
		// GPS data wins over a Location. When both are set, only the GPS bytes are written, so the
		// Location is lost after a write and read.
		if (gpsPositionData != null) {
			outputStream.writeInt(SER_TYPE_GPS);
			outputStream.writeInt(gpsPositionData.length);
			outputStream.write(gpsPositionData);
		}
		else if (location != null) {
			outputStream.writeInt(SER_TYPE_LOCATION);
			writeLocationObject(outputStream, location);
		}
		else {
			outputStream.writeInt(SER_TYPE_NONE);
		}
	}

	static private void writeLocationObject(DataOutputStream outputStream,
			Location location) throws IOException {
		// The order must match readLocationObject: type, ten strings, latitude, longitude, then
		// freeform.
		outputStream.writeInt(location.getType());
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getAreaName()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getAddress()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getStreet()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getCrossStreet()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getCity()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getCounty()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getState()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getPostalCode()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getCountry()));
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getAirport()));
		outputStream.writeDouble(location.getLatitude());
		outputStream.writeDouble(location.getLongitude());
		outputStream.writeUTF(AnalyticsEvent.getSafeString(location.getFreeform()));
	}

	private static void writePlace(DataOutputStream outputStream, Place place)
			throws IOException {
		if (place == null) {
			outputStream.writeInt(SER_PLACE_NONE);
		}
		else {
			outputStream.writeInt(SER_PLACE_EXIST);
			outputStream.writeUTF(AnalyticsEvent.getSafeString(place.getName()));
			outputStream.writeLong(place.getServerModTime());
			outputStream.writeLong(place.getClientModTime());
			outputStream.writeInt(place.getId());
			outputStream.writeInt(place.getServerID());

			// A place's location is written only as SER_TYPE_LOCATION or SER_TYPE_NONE. readPlace
			// reads a Location only for SER_TYPE_LOCATION and reads nothing further for any other
			// code.
			Location location = place.getLocation();
			if (location != null) {
				outputStream.writeInt(SER_TYPE_LOCATION);
				writeLocationObject(outputStream, location);
			}
			else {
				outputStream.writeInt(SER_TYPE_NONE);
			}

			int phoneNumberCount = place.getPhoneNumberCount();
			outputStream.writeInt(phoneNumberCount);
			for (int i = 0; i < phoneNumberCount; i++) {
				PhoneNumber phone = place.getPhoneNumber(i);
				outputStream.writeInt(phone.getType());
				outputStream.writeUTF(AnalyticsEvent.getSafeString(phone.getCountryCode()));
				outputStream.writeUTF(AnalyticsEvent.getSafeString(phone.getAreaCode()));
				outputStream.writeUTF(AnalyticsEvent.getSafeString(phone.getNumber()));
				outputStream.writeUTF(AnalyticsEvent.getSafeString(phone.getExtension()));
			}

			int categoryCount = place.getCategoriesCount();
			outputStream.writeInt(categoryCount);
			for (int i = 0; i < categoryCount; i++) {
				Category category = place.getCategory(i);
				outputStream.writeUTF(AnalyticsEvent.getSafeString(category.getCode()));
				outputStream.writeUTF(AnalyticsEvent.getSafeString(category.getName()));
			}
			int pairCount = place.getPlaceDetailsCount();
			outputStream.writeInt(pairCount);
			for (int i = 0; i < pairCount; i++) {
				Pair pair = place.getPlaceDetail(i);
				outputStream.writeUTF(AnalyticsEvent.getSafeString(pair.getKey()));
				outputStream.writeUTF(AnalyticsEvent.getSafeString(pair.getValue()));
				outputStream.writeUTF(AnalyticsEvent.getSafeString(pair.getSection()));
				outputStream.writeUTF(AnalyticsEvent.getSafeString(pair.getType()));
				outputStream.writeBoolean(pair.isTransientValue());
			}
		}
	}

	/**
	 * Issue text, sent up with the event.
	 */
	private String text;

	/**
	 * This will match the screen ID where the event happened.
	 */
	private String screenId;

	/**
	 * This holds position data packed by CoreTPSUtil, or null. When set, it replaces
	 * originLocation in the serialized form.
	 */
	private byte[] originGPSPositionData;

	private Location originLocation;

	private byte[] destGPSPositionData;

	private Location destLocation;

	/**
	 * This holds String elements only, in insertion order. It is null until addIssueType is first
	 * called.
	 */
	private Vector issueTypes;

	private Place place;

	/**
	 * Indicates whether the nav session ID needs to be set.
	 */
	private boolean needNavSessionId;

	/**
	 * Indicates whether the route request event ID needs to be set.
	 */
	private boolean needRouteRequestEventId;

	/**
	 * ID of the navigation session in which this feedback occurred.
	 */
	private long navSessionId;

	/**
	 * ID of the route request event during which this feedback occurred.
	 */
	private int routeRequestEventId;

	/**
	 * ID of the search query event during which this feedback occurred.
	 */
	private int searchQueryEventId;

	/**
	 * ID of the data provider in association with the POI in this feedback event.
	 */
	private String providerId;

	/**
	 * ID of the POI for which this feedback event occurred.
	 */
	private String poiId;

	/**
	 * Adds an issue type to the event.
	 *
	 * @param issueType The issue type to add to the event.
	 */
	public void addIssueType(String issueType) {
		// The vector is created lazily, so issueTypes stays null until the first issue type is
		// added.
		if (issueTypes == null) {
			issueTypes = new Vector();
		}

		issueTypes.addElement(issueType);
	}

	/**
	 * Gets the GPS position data associated with issues that relate to the end point of a route.
	 * Null if the issue does not relate to an end point of a route or it does relate to the end
	 * point of a route but no GPS position was available when the issue was submitted.
	 *
	 * @return the GPS position data associated with issues that relate to the end point of a route.
	 */
	public byte[] getDestGPSPositionData() {
		return destGPSPositionData;
	}

	/**
	 * Gets the destination Location associated with issues that relate to the end point of a route.
	 * Null if the issue does not relate to an end point of a route or it does relate to the end
	 * point of a route but no destination location was available when the issue was submitted.
	 *
	 * @return the destination Location associated with issues that relate to the end point of a
	 *         route.
	 */
	public Location getDestLocation() {
		return destLocation;
	}

	/**
	 * Gets the first issue type added to the event. null if no issue type has yet been added to the
	 * event.
	 *
	 * @return the first issue type added to the event.
	 */
	public String getIssueType() {
		// Both null and an empty vector give null here.
		String result = null;

		if (issueTypes != null) {
			if (issueTypes.size() > 0) {
				result = (String) issueTypes.elementAt(0);
			}
		}

		return result;
	}

	/**
	 * Gets the vector of String instances, each the issue type added to the event. null if no issue
	 * type has yet been added to the event
	 *
	 * @return the vector of issue types added to the event.
	 */
	public Vector getIssueTypes() {
		return issueTypes;
	}

	/**
	 * Gets the ID of the navigation session in which this feedback occurred.
	 *
	 * @return the ID of the navigation session in which this feedback occurred.
	 */
	public long getNavSessionId() {
		return navSessionId;
	}

	/**
	 * Gets the GPS position data associated with issues that relate to the start point of a route.
	 * Null if the issue does not relate to an start point of a route or it does relate to the start
	 * point of a route but no GPS position was available when the issue was submitted.
	 *
	 * @return the GPS position data associated with issues that relate to the start point of a
	 *         route.
	 */
	public byte[] getOriginGPSPositionData() {
		return originGPSPositionData;
	}

	/**
	 * Gets the origin Location associated with issues that relate to the origin point of a route.
	 * Null if the issue does not relate to an origin point of a route or it does relate to the
	 * origin point of a route but no origin location was available when the issue was submitted.
	 *
	 * @return the origin Location associated with issues that relate to the origin point of a
	 *         route.
	 */
	public Location getOriginLocation() {
		return originLocation;
	}

	/**
	 * Gets the POI ID of the POI on which the user is reporting an issue.
	 *
	 * @return the POI ID of the POI on which the user is reporting an issue.
	 */
	public String getPOIID() {
		return poiId;
	}

	/**
	 * Gets the place with the newly updated edits set into its data.
	 *
	 * @return The place with field edits as a result of the feedback.
	 */
	public Place getPlace() {
		return place;
	}

	/**
	 * Gets the data provider ID of the POI associated with this feedback.
	 *
	 * @return the data provider ID of the POI associated with this feedback.
	 */
	public String getProviderId() {
		return providerId;
	}

	/**
	 * Gets the ID of the route request event during which this feedback occurred.
	 *
	 * @return the ID of the route request event during which this feedback occurred.
	 */
	public int getRouteRequestEventId() {
		return routeRequestEventId;
	}

	/**
	 * Gets the ID of the screen where the feedback event was created.
	 *
	 * @return the ID of the screen where the feedback event was created.
	 */
	public String getScreenId() {
		return screenId;
	}

	/**
	 * Gets the ID of the search query event during which this feedback occurred.
	 *
	 * @return the ID of the search query event during which this feedback occurred.
	 */
	public int getSearchQueryEventId() {
		return searchQueryEventId;
	}

	/**
	 * Gets the free text of the feedback.
	 *
	 * @return the free text of the feedback.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Indicates if the event contains at least one issue type. Events are only valid if they
	 * contain an issue type to report.
	 *
	 * @return true if the event contains at least one issue type; otherwise false
	 */
	public boolean hasValidEvent() {
		// This is false both when no vector was created and when it is empty.
		return (!(issueTypes == null || issueTypes.size() == 0));
	}

	/**
	 * Indicates whether the navigation session ID needs to be set.
	 *
	 * @return true if the navigation session ID is to be set; otherwise false
	 */
	public boolean isNeedNavSessionId() {
		return needNavSessionId;

	}

	/**
	 * Indicates whether the route request event ID needs to be set.
	 *
	 * @return true if the route request event ID is to be set; otherwise false
	 */
	public boolean isNeedRouteRequestEventId() {
		return needRouteRequestEventId;

	}

	/**
	 * Sets the GPS position associated with issues that relate to a destination point of a route.
	 * Defaults to null.
	 *
	 * @param position The GPS position data for the destination point of a route.
	 */
	public void setDestGPSPosition(GPSPosition position) {
		// The position is stored already packed. The byte form set here is what writeLocation
		// sends, and it takes precedence over destLocation.
		destGPSPositionData = CoreTPSUtil.packGPSPosition(position);
	}

	/**
	 * Sets the GPS position data associated with issues that relate to a destination point of a
	 * route. Defaults to null.
	 *
	 * @param destGPSPositionData The GPS position data for the destination point of a route.
	 */
	public void setDestGPSPositionData(byte[] destGPSPositionData) {
		this.destGPSPositionData = destGPSPositionData;
	}

	/**
	 * Sets the destination Location associated with issues that relate to a destination point of a
	 * route. Defaults to null.
	 *
	 * @param location The Location for the destination point of a route.
	 */
	public void setDestLocation(Location location) {
		destLocation = location;
	}

	/**
	 * Adds the issue type to the event.
	 *
	 * @param type The issue type to add to the event.
	 */
	public void setIssueType(String type) {
		// This appends rather than replaces. Calling it twice gives two issue types, and
		// getIssueType still returns the first one.
		addIssueType(type);
	}

	/**
	 * Sets the navigation session ID in which this feedback occurred. Defaults to zero.
	 *
	 * @param navSessionId The ID of the navigation session in which this feedback occurred.
	 */
	public void setNavSessionId(long navSessionId) {
		this.navSessionId = navSessionId;
	}

	/**
	 * Sets whether the navigation session ID needs to be set.
	 *
	 * @param needed true if the navigation session ID is to be set; otherwise false
	 */
	public void setNeedNavSessionId(boolean needed) {
		needNavSessionId = needed;
	}

	/**
	 * Sets whether the route request event ID needs to be set.
	 *
	 * @param needed true if the route request event ID is to be set; otherwise false
	 */
	public void setNeedRouteRequestEventId(boolean needed) {
		needRouteRequestEventId = needed;
	}

	/**
	 * Sets the GPS position associated with issues that relate to a start point of a route.
	 * Defaults to null.
	 *
	 * @param position The GPS position for the start point of a route.
	 */
	public void setOriginGPSPosition(GPSPosition position) {
		// The position is stored packed. These bytes take precedence over originLocation when
		// written.
		originGPSPositionData = CoreTPSUtil.packGPSPosition(position);
	}

	/**
	 * Sets the GPS position data associated with issues that relate to a start point of a route.
	 * Defaults to null.
	 *
	 * @param originGPSPositionData The GPS position data for the start point of a route.
	 */
	public void setOriginGPSPositionData(byte[] originGPSPositionData) {
		this.originGPSPositionData = originGPSPositionData;
	}

	/**
	 * Sets the origin Location associated with issues that relate to a start point of a route.
	 * Defaults to null.
	 *
	 * @param location The Location for the start point of a route.
	 */
	public void setOriginLocation(Location location) {
		originLocation = location;
	}

	/**
	 * Sets the ID of a POI when they are asking for feedback on a POI.This also sets the search
	 * event ID and data provider ID.
	 *
	 * @param poi The POI for which to set the associated POI ID.
	 */
	public void setPOI(POI poi) {
		// Each field is overwritten only when its source is present. A null POI, a missing search
		// info, missing enhanced data or a missing cookie leaves the earlier value of that field
		// in place.
		if (poi != null) {
			// Search Query Event Id
			Object o = poi.getSearchInfo();
			// The search query ID is taken only when getSearchInfo returns a SearchInfo. Any other
			// object is ignored.
			if ((o != null) && (o instanceof SearchInfo)) {
				searchQueryEventId = ((SearchInfo) o).getSearchID();
			}

			// POI Id
			EnhancedPOIData poiData = poi.getEnhancedData();
			if (poiData != null) {
				poiId = poiData.getID();

				// Provider Id
				Cookie cookie = poiData.getPlaceEventCookie();
				if (cookie != null) {
					providerId = cookie.getProviderID();
				}
			}
		}
	}

	/**
	 * Sets the POI ID of the POI on which the user is reporting an issue.
	 *
	 * @param poiId The POI ID of the POI on which the user is reporting an issue.
	 */
	public void setPOIID(String poiId) {
		this.poiId = poiId;
	}

	/**
	 * Sets the place with the newly updated edits set into the data of the POI.
	 *
	 * @param place With the new field edits as a string in certain fields.
	 */
	public void setPlace(Place place) {
		this.place = place;
	}

	/**
	 * Sets the provider ID of the POI associated with this feedback. Defaults to null.
	 *
	 * @param providerId The data provider ID of the POI associated with this feedback.
	 */
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	/**
	 * Sets the route request event ID in which this feedback occurred. Defaults to zero.
	 *
	 * @param routeRequestEventId The ID of the route request event in which this feedback occurred.
	 */
	public void setRouteRequestEventId(int routeRequestEventId) {
		this.routeRequestEventId = routeRequestEventId;
	}

	/**
	 * Sets the ID of the screen where the feedback event was created. Defaults to null.
	 *
	 * @param screenId The ID of the screen where the feedback event was created.
	 */
	public void setScreenId(String screenId) {
		this.screenId = screenId;
	}

	/**
	 * Sets the ID of the search query event during which this feedback occurred. Defaults to zero.
	 *
	 * @param searchQueryEventId The ID of the search query event during which this feedback
	 *        occurred.
	 */
	public void setSearchQueryEventId(int searchQueryEventId) {
		this.searchQueryEventId = searchQueryEventId;
	}

	/**
	 * Sets the free text of the feedback. Defaults to null.
	 *
	 * @param text The free text of the feedback.
	 */
	public void setText(String text) {
		this.text = text;
	}

}
