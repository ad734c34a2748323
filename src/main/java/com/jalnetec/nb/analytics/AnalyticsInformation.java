/*
 * Carries the server's analytics configuration and turns it to and from bytes for storage.
 * serialize and deserialize share one layout: the result code as a long, then a count followed by
 * the sixteen limits and priorities as ints in the order of values(), then a count followed by the
 * error categories as UTF strings. values() and setValues() fix that order, and equals and
 * hashCode reuse values() as well. getPriority maps an event's type byte to one of the priority
 * fields, using the gold event flags of the internal AnalyticsManager.
 */
package com.jalnetec.nb.analytics;

import com.jalnetec.nb.analytics.internal.AnalyticsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The analytics configuration sent by the server: upload limits (hold time in seconds, data age
 * in minutes, request size in bytes) and a priority per event category, 0 meaning "do not
 * log". Kept in the analytics store between runs; the uploaded events ride along so that they
 * can be cleared once the server has them.
 */
public class AnalyticsInformation {

	private long resultCode;

	private int maxHoldTime;

	private int maxDataAge;

	private int maxRequestSize;

	private int goldEventPriority;

	private int goldEventsMaxHoldTime;

	private int poiPriority;

	private int routeTrackingPriority;

	private int gpsProbePriority;

	private int gpsProbeSampleRate;

	private int wifiProbePriority;

	private int wifiMaxSpeed;

	private int wifiMinInterval;

	private int wifiMinDistance;

	private int wifiMaxHorizontalUncertainty;

	private int feedbackPriority;

	private int appErrorPriority;

	/**
	 * Starts empty and this class never sets it to null, so serialize, equals and deserialize use
	 * it directly; addAppErrorCategory appends and keeps duplicates.
	 */
	private Vector appErrorCategories = new Vector();

	/**
	 * Stays null until setAnalyticEvents; it is neither serialized nor compared, so a stored and
	 * reloaded configuration has none.
	 */
	private Vector analyticEvents;

	public AnalyticsInformation() {
	}

	/**
	 * @return the stored form of the configuration (the events are not part of it)
	 */
	public byte[] serialize() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try {
			out.writeLong(resultCode);
			// The int count is written before the values so that deserialize knows how many to
			// read.
			int[] v = values();
			out.writeInt(v.length);
			for (int i = 0; i < v.length; i++) {
				out.writeInt(v[i]);
			}
			out.writeInt(appErrorCategories.size());
			for (int i = 0; i < appErrorCategories.size(); i++) {
				out.writeUTF((String) appErrorCategories.elementAt(i));
			}
			out.flush();
		} catch (IOException e) {
			// cannot happen on a byte array
		}
		// Example with no error categories: 8 bytes of result code, 4 of count, 16 times 4 of
		// values and 4 of category count, 80 bytes in all.
		return bos.toByteArray();
	}

	/**
	 * @return the configuration read from its stored form
	 * @throws IOException when the data is not a stored configuration
	 */
	public static AnalyticsInformation deserialize(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		AnalyticsInformation info = new AnalyticsInformation();
		info.resultCode = in.readLong();
		// The count comes from the data; a negative count makes the array allocation throw
		// NegativeArraySizeException, and a short stream makes readInt throw EOFException.
		int n = in.readInt();
		int[] v = new int[n];
		for (int i = 0; i < n; i++) {
			v[i] = in.readInt();
		}
		// setValues throws IllegalArgumentException, not IOException, when fewer than 16 values
		// were stored; values past the sixteenth are read and then ignored.
		info.setValues(v);
		n = in.readInt();
		for (int i = 0; i < n; i++) {
			info.appErrorCategories.addElement(in.readUTF());
		}
		return info;
	}

	/**
	 * The order of this array is the stored layout and must match the indexes in setValues; a new
	 * field belongs at the end of both.
	 */
	private int[] values() {
		return new int[] { maxHoldTime, maxDataAge, maxRequestSize, goldEventPriority,
				goldEventsMaxHoldTime, poiPriority, routeTrackingPriority, gpsProbePriority,
				gpsProbeSampleRate, wifiProbePriority, wifiMaxSpeed, wifiMinInterval, wifiMinDistance,
				wifiMaxHorizontalUncertainty, feedbackPriority, appErrorPriority };
	}

	private void setValues(int[] v) {
		if (v.length < 16)
			throw new IllegalArgumentException("Bad analytics configuration");
		maxHoldTime = v[0];
		maxDataAge = v[1];
		maxRequestSize = v[2];
		goldEventPriority = v[3];
		goldEventsMaxHoldTime = v[4];
		poiPriority = v[5];
		routeTrackingPriority = v[6];
		gpsProbePriority = v[7];
		gpsProbeSampleRate = v[8];
		wifiProbePriority = v[9];
		wifiMaxSpeed = v[10];
		wifiMinInterval = v[11];
		wifiMinDistance = v[12];
		wifiMaxHorizontalUncertainty = v[13];
		feedbackPriority = v[14];
		appErrorPriority = v[15];
	}

	/**
	 * Equal when every limit, priority and error category is the same.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AnalyticsInformation))
			return false;
		AnalyticsInformation other = (AnalyticsInformation) obj;
		int[] a = values();
		int[] b = other.values();
		// Both arrays come from values() and so have the same length.
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i])
				return false;
		}
		// Vector.equals compares the categories element by element in order, so the same
		// categories in another order are unequal.
		return resultCode == other.resultCode
				&& appErrorCategories.equals(other.appErrorCategories);
	}

	public int hashCode() {
		// Only the low 32 bits of the result code are used and the categories are left out; equal
		// objects still get equal hashes because equals compares more fields, not fewer.
		int h = (int) resultCode;
		int[] a = values();
		for (int i = 0; i < a.length; i++) {
			h = 31 * h + a[i];
		}
		return h;
	}

	public String toString() {
		return "AnalyticsInformation[result=" + resultCode + ", maxHoldTime=" + maxHoldTime
				+ ", maxDataAge=" + maxDataAge + ", maxRequestSize=" + maxRequestSize + ", gold="
				+ goldEventPriority + "/" + goldEventsMaxHoldTime + ", poi=" + poiPriority
				+ ", route=" + routeTrackingPriority + ", gps=" + gpsProbePriority + "/"
				+ gpsProbeSampleRate + ", wifi=" + wifiProbePriority + ", feedback="
				+ feedbackPriority + ", appErrors=" + appErrorPriority + appErrorCategories + "]";
	}

	/**
	 * @return the priority of the event's category; 0 means the event is not wanted
	 */
	public int getPriority(AnalyticsEvent event) {
		byte type = event.getEventType();
		// Example: a type 5 event whose place has a golden cookie returns goldEventPriority even
		// when goldEvents[5] is false; the same event without a place falls back to poiPriority
		// unless goldEvents[5] is set. Type 1 always uses the POI priority, and any type outside
		// 1-15 gets 0.
		switch (type) {
		case 1:
			return poiPriority;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 11:
		case 12:
			// goldEvents has 16 entries, so every type that reaches this check indexes inside it.
			if (AnalyticsManager.goldEvents[type]
					|| (event.getEventPlace() != null && event.getEventPlace().getGoldenCookie() != null))
				return goldEventPriority;
			return poiPriority;
		case 7:
		case 8:
		case 9:
			return routeTrackingPriority;
		case 10:
			return gpsProbePriority;
		case 13:
			return wifiProbePriority;
		case 14:
			return feedbackPriority;
		case 15:
			return appErrorPriority;
		default:
			return 0;
		}
	}

	public long getResultCode() {
		return resultCode;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}

	public int getMaxHoldTime() {
		return maxHoldTime;
	}

	public void setMaxHoldTime(int seconds) {
		this.maxHoldTime = seconds;
	}

	public int getMaxDataAge() {
		return maxDataAge;
	}

	public void setMaxDataAge(int minutes) {
		this.maxDataAge = minutes;
	}

	public int getMaxRequestSize() {
		return maxRequestSize;
	}

	public void setMaxRequestSize(int bytes) {
		this.maxRequestSize = bytes;
	}

	public int getGoldEventPriority() {
		return goldEventPriority;
	}

	public void setGoldEventPriority(int priority) {
		this.goldEventPriority = priority;
	}

	public int getGoldEventsMaxHoldTime() {
		return goldEventsMaxHoldTime;
	}

	public void setGoldEventsMaxHoldTime(int seconds) {
		this.goldEventsMaxHoldTime = seconds;
	}

	public int getPOIPriority() {
		return poiPriority;
	}

	public void setPOIPriority(int priority) {
		this.poiPriority = priority;
	}

	public int getRouteTrackingPriority() {
		return routeTrackingPriority;
	}

	public void setRouteTrackingPriority(int priority) {
		this.routeTrackingPriority = priority;
	}

	public int getGpsProbePriority() {
		return gpsProbePriority;
	}

	public void setGpsProbePriority(int priority) {
		this.gpsProbePriority = priority;
	}

	public int getGpsProbeSampleRate() {
		return gpsProbeSampleRate;
	}

	public void setGpsProbeSampleRate(int seconds) {
		this.gpsProbeSampleRate = seconds;
	}

	public int getWifiProbePriority() {
		return wifiProbePriority;
	}

	public void setWifiProbePriority(int priority) {
		this.wifiProbePriority = priority;
	}

	public int getWifiMaxSpeed() {
		return wifiMaxSpeed;
	}

	public void setWifiMaxSpeed(int speed) {
		this.wifiMaxSpeed = speed;
	}

	public int getWifiMinInterval() {
		return wifiMinInterval;
	}

	public void setWifiMinInterval(int seconds) {
		this.wifiMinInterval = seconds;
	}

	public int getWifiMinDistance() {
		return wifiMinDistance;
	}

	public void setWifiMinDistance(int meters) {
		this.wifiMinDistance = meters;
	}

	public int getWifiMaxHorizontalUncertainty() {
		return wifiMaxHorizontalUncertainty;
	}

	public void setWifiMaxHorizontalUncertainty(int meters) {
		this.wifiMaxHorizontalUncertainty = meters;
	}

	public int getFeedbackPriority() {
		return feedbackPriority;
	}

	public void setFeedbackPriority(int priority) {
		this.feedbackPriority = priority;
	}

	public int getAppErrorPriority() {
		return appErrorPriority;
	}

	public void setAppErrorPriority(int priority) {
		this.appErrorPriority = priority;
	}

	public void addAppErrorCategory(String category) {
		appErrorCategories.addElement(category);
	}

	/** @return the error categories (Strings) the server wants reported */
	public Vector getAppErrorCategories() {
		return appErrorCategories;
	}

	/** @return the events of the upload this configuration answered, or null */
	public Vector getAnalyticEvents() {
		return analyticEvents;
	}

	public void setAnalyticEvents(Vector events) {
		this.analyticEvents = events;
	}
}
