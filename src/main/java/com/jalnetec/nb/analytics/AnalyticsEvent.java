/*
 * Holds one analytics event and turns it into, and back from, the byte record kept in the
 * analytics store. serialize writes every field in a fixed order with DataOutputStream, whatever
 * the event type, and deserialize reads them back in that same order. The two methods and each
 * write/read helper pair must therefore change together. Strings, cookies, places and optional
 * parts start with a presence boolean. Byte arrays, pair vectors and the network array start with
 * an int count, where -1 means null. The store record id is not part of this form.
 */
package com.jalnetec.nb.analytics;

import com.jalnetec.nb.analytics.internal.GPSProbeEvent;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.internal.data.Point;
import com.jalnetec.nb.location.network.WIFINetwork;
import com.jalnetec.nb.search.Cookie;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.internal.GenericCookie;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.internal.CoreTPSUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One analytics event waiting for upload. Its type decides which fields are used: 1 search
 * query; 2-6, 11, 12 place events; 7 route request; 8 route reply; 9 route state; 10 GPS probes;
 * 13 Wi-Fi probes; 14 feedback; 15 application error. {@link #serialize()} gives the record kept
 * in the analytics store until the server has the event.
 */
public class AnalyticsEvent {

	/**
	 * Type code that selects which of the fields below mean anything; type 15 also changes how
	 * equals and hashCode behave.
	 */
	private byte eventType;

	private int id;

	private long timestamp;

	private long sessionId;

	/**
	 * Not written by serialize, so an event returned by deserialize has 0 here until setRecordId
	 * is called.
	 */
	private int recordId;

	private AnalyticsEventPlace eventPlace;

	private AnalyticsEventPlace eventOrigin;

	private AnalyticsEventPlace eventDest;

	private long navSessionId;

	private int routeRequestEventId;

	private int routeReplyEventId;

	private String reason;

	private String state;

	private float distance;

	private int duration;

	/**
	 * Elements must be Pair: writePairs casts each one, so any other element type makes serialize
	 * throw ClassCastException.
	 */
	private Vector ecDisplayed;

	private SearchFilter searchFilter;

	private String scheme;

	private Point centerPoint;

	private Cookie searchEventCookie;

	private String inputMethod;

	private GPSProbeEvent gpsProbe;

	private FeedbackEvent feedbackEvent;

	private AppErrorEvent appErrorEvent;

	/**
	 * Filled by setWifiDetails with CoreTPSUtil.packGPSPosition output and stored as opaque bytes
	 * behind a length prefix.
	 */
	private byte[] wifiGpsFix;

	private WIFINetwork[] wifiNetworks;

	/**
	 * @param type the event type
	 * @param id the event id
	 * @param timestamp GPS seconds
	 * @param sessionId the client session
	 */
	public AnalyticsEvent(byte type, int id, long timestamp, long sessionId) {
		this.eventType = type;
		this.id = id;
		this.timestamp = timestamp;
		this.sessionId = sessionId;
	}

	/** @return s, or "" for null (writeUTF cannot take null) */
	public static String getSafeString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Application errors are equal when their errors are; any other events when type and id are.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AnalyticsEvent))
			return false;
		AnalyticsEvent other = (AnalyticsEvent) obj;
		if (other.eventType != eventType)
			return false;
		// An application-error event with its error set compares by that error, so two reports of
		// the same error with different ids count as equal; in every other case the id decides.
		if (eventType == 15 && appErrorEvent != null) {
			return appErrorEvent.equals(other.appErrorEvent);
		}
		return other.id == id;
	}

	public int hashCode() {
		// Every type-15 event hashes to 15, so events that equals matches by error, whatever their
		// ids, share a hash; other types hash by id, in line with the id comparison in equals.
		return eventType == 15 ? eventType : id;
	}

	/**
	 * @return the event as stored in the analytics store
	 */
	public byte[] serialize() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try {
			// Fixed header of 21 bytes: 1 for the type, 4 for the id, 8 for the timestamp and 8
			// for the session id.
			out.writeByte(eventType);
			out.writeInt(id);
			out.writeLong(timestamp);
			out.writeLong(sessionId);
			writePlace(out, eventPlace);
			writePlace(out, eventOrigin);
			writePlace(out, eventDest);
			out.writeLong(navSessionId);
			out.writeInt(routeRequestEventId);
			out.writeInt(routeReplyEventId);
			writeString(out, reason);
			writeString(out, state);
			out.writeFloat(distance);
			out.writeInt(duration);
			writePairs(out, ecDisplayed);
			// After the presence flag come the result style, the source byte and the filter's
			// pairs, gathered by index into a Vector so that writePairs can frame them.
			out.writeBoolean(searchFilter != null);
			if (searchFilter != null) {
				writeString(out, searchFilter.getResultStyle());
				out.writeByte(searchFilter.getSearchSource());
				Vector pairs = new Vector();
				for (int i = 0; i < searchFilter.getFilterCount(); i++) {
					pairs.addElement(searchFilter.getSearchPair(i));
				}
				writePairs(out, pairs);
			}
			writeString(out, scheme);
			out.writeBoolean(centerPoint != null);
			if (centerPoint != null) {
				out.writeDouble(centerPoint.lat);
				out.writeDouble(centerPoint.lon);
			}
			writeCookie(out, searchEventCookie);
			writeString(out, inputMethod);
			out.writeBoolean(gpsProbe != null);
			if (gpsProbe != null) {
				gpsProbe.write(out);
			}
			out.writeBoolean(feedbackEvent != null);
			if (feedbackEvent != null) {
				FeedbackEvent.writeFeedbackEvent(out, feedbackEvent);
			}
			out.writeBoolean(appErrorEvent != null);
			if (appErrorEvent != null) {
				AppErrorEvent.writeAppErrorEvent(out, appErrorEvent);
			}
			writeBytes(out, wifiGpsFix);
			// A count of -1 marks a null array, which reads back as null, while 0 reads back as an
			// empty array.
			out.writeInt(wifiNetworks == null ? -1 : wifiNetworks.length);
			for (int i = 0; wifiNetworks != null && i < wifiNetworks.length; i++) {
				WIFINetwork w = wifiNetworks[i];
				writeString(out, w.getMACAddress());
				out.writeInt(w.getSignalStrength());
				out.writeLong(w.getTimeDelta());
				writeString(out, w.getSSID());
				out.writeInt(w.getFrequency());
				// Per network the order is MAC, signal strength, time delta, SSID, frequency and
				// capabilities; the WIFINetwork constructor call in deserialize lists its reads in
				// this same order.
				writePairs(out, w.getCapabilities());
			}
			out.flush();
		} catch (IOException e) {
			// cannot happen on a byte array
		}
		return bos.toByteArray();
	}

	/**
	 * @return the event read from its stored form, or null when the data is not one
	 */
	public static AnalyticsEvent deserialize(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Java evaluates arguments left to right, so readByte, readInt and the two readLong
			// calls take the header in the order serialize wrote it.
			AnalyticsEvent e = new AnalyticsEvent(in.readByte(), in.readInt(), in.readLong(), in.readLong());
			e.eventPlace = readPlace(in);
			e.eventOrigin = readPlace(in);
			e.eventDest = readPlace(in);
			e.navSessionId = in.readLong();
			e.routeRequestEventId = in.readInt();
			e.routeReplyEventId = in.readInt();
			e.reason = readString(in);
			e.state = readString(in);
			e.distance = in.readFloat();
			e.duration = in.readInt();
			e.ecDisplayed = readPairs(in);
			if (in.readBoolean()) {
				SearchFilter sf = new SearchFilter();
				sf.setResultStyle(readString(in));
				sf.setSearchSource(in.readByte());
				Vector pairs = readPairs(in);
				// A pair count of -1 gives a null vector, and the filter is left with no pairs.
				for (int i = 0; pairs != null && i < pairs.size(); i++) {
					sf.addSearchPair((Pair) pairs.elementAt(i));
				}
				e.searchFilter = sf;
			}
			e.scheme = readString(in);
			if (in.readBoolean()) {
				// The first argument is evaluated first, so latitude is read before longitude, as
				// they were written.
				e.centerPoint = new Point(in.readDouble(), in.readDouble());
			}
			e.searchEventCookie = readCookie(in);
			e.inputMethod = readString(in);
			if (in.readBoolean()) {
				e.gpsProbe = GPSProbeEvent.read(in);
			}
			if (in.readBoolean()) {
				e.feedbackEvent = FeedbackEvent.readFeedbackEvent(in);
			}
			if (in.readBoolean()) {
				e.appErrorEvent = AppErrorEvent.readAppErrorEvent(in);
			}
			e.wifiGpsFix = readBytes(in);
			int n = in.readInt();
			// Any negative count, not only -1, leaves the array null.
			if (n >= 0) {
				e.wifiNetworks = new WIFINetwork[n];
				for (int i = 0; i < n; i++) {
					WIFINetwork w = new WIFINetwork(readString(in), in.readInt(), in.readLong(),
							readString(in), in.readInt());
					w.setCapabilities(readPairs(in));
					e.wifiNetworks[i] = w;
				}
			}
			return e;
		} catch (IOException ex) {
			// A record cut short makes a read throw EOFException, so truncated data gives null
			// rather than a partly filled event.
			return null;
		} catch (RuntimeException ex) {
			// A runtime error while the event is rebuilt also gives null instead of propagating to
			// the caller.
			return null;
		}
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		// Example: null is written as the single byte 0; "ab" is written as 1, then the two-byte
		// length 2, then the two bytes, five bytes in all.
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		// null is written as the int -1, four bytes, so that readBytes can tell it from an empty
		// array, which writes 0.
		out.writeInt(b == null ? -1 : b.length);
		if (b != null)
			out.write(b);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	private static void writePairs(DataOutputStream out, Vector pairs) throws IOException {
		out.writeInt(pairs == null ? -1 : pairs.size());
		for (int i = 0; pairs != null && i < pairs.size(); i++) {
			Pair p = (Pair) pairs.elementAt(i);
			// A null element is written as two null strings and reads back as a Pair of nulls, not
			// as a null element.
			writeString(out, p == null ? null : p.getKey());
			writeString(out, p == null ? null : p.getValue());
		}
	}

	private static Vector readPairs(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		Vector v = new Vector();
		for (int i = 0; i < n; i++) {
			v.addElement(new Pair(readString(in), readString(in)));
		}
		return v;
	}

	private static void writeCookie(DataOutputStream out, Cookie c) throws IOException {
		out.writeBoolean(c != null);
		if (c != null) {
			// Only the provider id and the state bytes are kept, so readCookie returns any cookie
			// as a GenericCookie built from these two values, whatever its class was.
			writeString(out, c.getProviderID());
			writeBytes(out, c.getState());
		}
	}

	private static Cookie readCookie(DataInputStream in) throws IOException {
		if (!in.readBoolean())
			return null;
		return new GenericCookie(readString(in), readBytes(in));
	}

	private static void writePlace(DataOutputStream out, AnalyticsEventPlace p) throws IOException {
		out.writeBoolean(p != null);
		if (p == null)
			return;
		// The order of these writes must match the order of the setter calls in readPlace.
		writeString(out, p.getId());
		out.writeInt(p.getSearchQueryEventId());
		out.writeInt(p.getIndex());
		out.writeBoolean(p.isGpsBased());
		writeCookie(out, p.getGoldenCookie());
		out.writeBoolean(p.isPremiumPlacement());
		out.writeBoolean(p.isEnhancedPOI());
		writeCookie(out, p.getPlaceEventCookie());
		writeString(out, p.getOrigin());
	}

	private static AnalyticsEventPlace readPlace(DataInputStream in) throws IOException {
		if (!in.readBoolean())
			return null;
		AnalyticsEventPlace p = new AnalyticsEventPlace();
		p.setId(readString(in));
		p.setSearchQueryEventId(in.readInt());
		p.setIndex(in.readInt());
		p.setGpsBased(in.readBoolean());
		p.setGoldenCookie(readCookie(in));
		p.setPremiumPlacement(in.readBoolean());
		p.setEnhancedPOI(in.readBoolean());
		p.setPlaceEventCookie(readCookie(in));
		p.setOrigin(readString(in));
		return p;
	}

	/**
	 * Keeps the fix (packed) and the networks seen near it.
	 */
	public void setWifiDetails(GPSPosition position, WIFINetwork[] networks) {
		// Only the packed form is kept; the GPSPosition object itself is not held by the event.
		this.wifiGpsFix = CoreTPSUtil.packGPSPosition(position);
		this.wifiNetworks = networks;
	}

	/** @return the packed fix of a Wi-Fi probe event */
	public byte[] getWifiGpsFix() {
		return wifiGpsFix;
	}

	public WIFINetwork[] getWifiNetworks() {
		return wifiNetworks;
	}

	public int getId() {
		return id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getSessionId() {
		return sessionId;
	}

	public byte getEventType() {
		return eventType;
	}

	/** @return the id of the event's record in the analytics store, 0 while not stored */
	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public AnalyticsEventPlace getEventPlace() {
		return eventPlace;
	}

	public void setEventPlace(AnalyticsEventPlace place) {
		this.eventPlace = place;
	}

	public AnalyticsEventPlace getEventOrigin() {
		return eventOrigin;
	}

	public void setEventOrigin(AnalyticsEventPlace origin) {
		this.eventOrigin = origin;
	}

	public AnalyticsEventPlace getEventDest() {
		return eventDest;
	}

	public void setEventDest(AnalyticsEventPlace dest) {
		this.eventDest = dest;
	}

	public long getNavSessionId() {
		return navSessionId;
	}

	public void setNavSessionId(long navSessionId) {
		this.navSessionId = navSessionId;
	}

	public int getRouteRequestEventId() {
		return routeRequestEventId;
	}

	public void setRouteRequestEventId(int id) {
		this.routeRequestEventId = id;
	}

	public int getRouteReplyEventId() {
		return routeReplyEventId;
	}

	public void setRouteReplyEventId(int id) {
		this.routeReplyEventId = id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** @return Pairs of enhanced content type and country shown during the route, or null */
	public Vector getECDisplayed() {
		return ecDisplayed;
	}

	public void setECDisplayed(Vector displayed) {
		this.ecDisplayed = displayed;
	}

	public SearchFilter getSearchFilter() {
		return searchFilter;
	}

	public void setSearchFilter(SearchFilter filter) {
		this.searchFilter = filter;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public Point getCenterPoint() {
		return centerPoint;
	}

	public void setCenterPoint(Point point) {
		this.centerPoint = point;
	}

	public Cookie getSearchEventCookie() {
		return searchEventCookie;
	}

	public void setSearchEventCookie(Cookie cookie) {
		this.searchEventCookie = cookie;
	}

	public String getInputMethod() {
		return inputMethod;
	}

	public void setInputMethod(String inputMethod) {
		this.inputMethod = inputMethod;
	}

	public GPSProbeEvent getGpsProbe() {
		return gpsProbe;
	}

	public void setGpsProbe(GPSProbeEvent probe) {
		this.gpsProbe = probe;
	}

	public FeedbackEvent getFeedbackEvent() {
		return feedbackEvent;
	}

	public void setFeedbackEvent(FeedbackEvent event) {
		this.feedbackEvent = event;
	}

	public AppErrorEvent getAppErrorEvent() {
		return appErrorEvent;
	}

	public void setAppErrorEvent(AppErrorEvent event) {
		this.appErrorEvent = event;
	}
}
