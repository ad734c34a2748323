/*
 * Carries one application-error record for analytics: an error code, a category derived from that
 * code through a fixed switch table, and optional GPS or network details set afterwards. The
 * stream pair reads and writes the fields in one fixed order, equality rests on a stored hash
 * rather than on field values, and the category decides which detail pairs getParameters returns
 * and whether isValidEvent accepts the record.
 */
package com.jalnetec.nb.analytics;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.util.StringUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AppErrorEvent {

	/**
	 * These int values are what writeInt stores for the category and what both getParameters and
	 * isValidEvent switch on.
	 */
	public static final int ERROR_CAT_OTHER = 0;
	public static final int ERROR_CAT_GPS_DATA = 1;
	public static final int ERROR_CAT_GPS_PRIVACY = 2;
	public static final int ERROR_CAT_GPS_DEVICE = 3;
	public static final int ERROR_CAT_NETWORK = 4;
	public static final int ERROR_CAT_CLIENT = 5;
	
	/**
	 * Same text that getErrorCategoryName returns for the matching int category.
	 */
	public static final String ERROR_CAT_OTHER_NAME = "other";
	public static final String ERROR_CAT_GPS_DATA_NAME = "gps-data";
	public static final String ERROR_CAT_GPS_PRIVACY_NAME = "gps-privacy";
	public static final String ERROR_CAT_GPS_DEVICE_NAME = "gps-device";
	public static final String ERROR_CAT_NETWORK_NAME = "network";
	public static final String ERROR_CAT_CLIENT_NAME = "client";
	
	public static final String GPG_MODE_SINGLE = "single";
	public static final String GPG_MODE_TRACKING = "tracking";

	public static final String GPS_FIX_TYPE_ACCURATE = "accurate";
	public static final String GPS_FIX_TYPE_FAST = "fast";
	public static final String GPS_FIX_TYPE_NORMAL = "normal";

	private int errorCategory;
	private long errorCode;
	/**
	 * Only equals reads this; it stays 0 for instances built by the private constructor, as
	 * readAppErrorEvent does.
	 */
	private int errorHashCode = 0;
	private String detailedCode;
	private String detailedDescription;
	private String gpsMode;
	private String gpsFixType;
	private String host;
	private String ipAddress;

	private AppErrorEvent() {
	}

	public AppErrorEvent(long errorCode) {
		this.errorCode = errorCode;
		this.errorCategory = getErrorCategoryByErrorCode(errorCode);
		// Takes the value of hashCode() once, at construction, so later setter calls do not change
		// what equals compares.
		this.errorHashCode = hashCode();
	}

	/**
	 * Generate an Analytics AppError event instance with an NBException
	 * 
	 * @param nbe The NBException to be used in Analytics
	 */
	public AppErrorEvent(NBException nbe) {
		errorCode = nbe.getErrorCode();
		this.errorCategory = getErrorCategoryByErrorCode(errorCode);
		// Events built from the same exception object share its hash and therefore compare equal.
		errorHashCode = nbe.hashCode();
		setDetailedCode(nbe.toString());
	}

	public void setDetailedDescription(String detailedDescription) {
		this.detailedDescription = detailedDescription;
	}

	public void setDetailedCode(String detailedCode) {
		this.detailedCode = detailedCode;
	}

	public void setGpsFixType(String gpsFixType) {
		this.gpsFixType = gpsFixType;
	}

	public void setGpsMode(String gpsMode) {
		this.gpsMode = gpsMode;
	}
	
	public void setHost(String host) {
		this.host = host;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	/**
	 * Read the app error event object from input stream.
	 * 
	 * @param dis DataInputStream instance
	 * @return The AppErrorEvent read from the stream
	 * @throws IOException
	 * @see writeAppErrorEvent
	 */
	static AppErrorEvent readAppErrorEvent(DataInputStream dis) throws IOException {
		// The field order here must match writeAppErrorEvent exactly; the hash is never
		// serialized, so a read event keeps 0 and equals every other event read back.
		AppErrorEvent appErrorEvent = new AppErrorEvent();
		appErrorEvent.setErrorCategory(dis.readInt());
		appErrorEvent.setErrorCode(dis.readLong());
		appErrorEvent.setDetailedCode(dis.readUTF());
		appErrorEvent.setDetailedDescription(dis.readUTF());
		appErrorEvent.setGpsMode(dis.readUTF());
		appErrorEvent.setGpsFixType(dis.readUTF());
		appErrorEvent.setHost(dis.readUTF());
		appErrorEvent.setIpAddress(dis.readUTF());
		
		return appErrorEvent;
	}
	
	/**
	 * Write the app error event object to output stream.
	 * 
	 * @param dos DataOutputStream instance
	 * @param appErrorEvent AppErrorEvent instance to be written
	 * @throws IOException
	 * @see readAppErrorEvent
	 */
	static void writeAppErrorEvent(DataOutputStream dos, AppErrorEvent appErrorEvent) throws IOException {
		dos.writeInt(appErrorEvent.getErrorCategory());
		dos.writeLong(appErrorEvent.getErrorCode());
		// writeUTF cannot take a null reference, so each optional string goes through
		// AnalyticsEvent.getSafeString first.
		dos.writeUTF(AnalyticsEvent.getSafeString(appErrorEvent.getDetailedCode()));
		dos.writeUTF(AnalyticsEvent.getSafeString(appErrorEvent.getDetailedDescription()));
		dos.writeUTF(AnalyticsEvent.getSafeString(appErrorEvent.getGpsMode()));
		dos.writeUTF(AnalyticsEvent.getSafeString(appErrorEvent.getGpsFixType()));
		dos.writeUTF(AnalyticsEvent.getSafeString(appErrorEvent.getHost()));
		dos.writeUTF(AnalyticsEvent.getSafeString(appErrorEvent.getIpAddress()));
	}
	
	public boolean equals(Object obj){
		if (obj instanceof AppErrorEvent){
			AppErrorEvent appErrorEvent = (AppErrorEvent)obj;
			// Compares only the stored hashes; code, category and details are ignored.
			return getHashCode() == appErrorEvent.getHashCode();
		}
		return false;
	}
	
	public String getDetailedCode(){
		return detailedCode;
	}
	
	public String getDetailedDescription() {
		return detailedDescription;
	}
	
	public int getErrorCategory() {
		return errorCategory;
	}

	public int getErrorCategoryByErrorCode(long errorCode) {
		int errorCat;

		// The long is narrowed to int before matching, so only its low 32 bits count: 4294968301
		// (2^32 + 1005) matches case 1005 and yields ERROR_CAT_GPS_PRIVACY. Any code not listed,
		// such as 3000, falls to ERROR_CAT_OTHER.
		switch ((int) errorCode) {
		case 15:
		case 28:
		case 29:
		case 1001:
		case 1006:
		case 1007:
		case 1008:
		case 1009:
		case 1012:
		case 1017:
		case 1018:
		case 1019:
		case 1022:
		case 1023:
		case 1026:
		case 1030:
		case 1099:
			errorCat = ERROR_CAT_GPS_DEVICE;
			break;

		case 16:
		case 23:
		case 50:
		case 99:
			errorCat = ERROR_CAT_CLIENT;
			break;

		case 22:
		case 1005:
		case 1025:
		case 1027:
			errorCat = ERROR_CAT_GPS_PRIVACY;
			break;

		case 26:
		case 27:
		case 1002:
		case 1003:
		case 1004:
		case 1010:
		case 1013:
		case 1014:
		case 1015:
		case 1016:
		case 1021:
		case 1024:
			errorCat = ERROR_CAT_GPS_DATA;
			break;

		case 2000:
		case 2002:
		case 2003:
		case 2004:
		case 2005:
		case 2006:
			errorCat = ERROR_CAT_NETWORK;
			break;

		default:
			errorCat = ERROR_CAT_OTHER;
			break;

		}

		return errorCat;
	}

	public String getErrorCategoryName(){
		// Returns null when the category is outside 0 to 5, which can happen for a value read from
		// a stream.
		switch(errorCategory){
		case ERROR_CAT_CLIENT:
			return "client";
		case ERROR_CAT_GPS_DATA:
			return "gps-data";
		case ERROR_CAT_GPS_PRIVACY:
			return "gps-privacy";
		case ERROR_CAT_GPS_DEVICE:
			return "gps-device";
		case ERROR_CAT_NETWORK:
			return "network";
		case ERROR_CAT_OTHER:
			return "other";
		default:
			return null;
		}		
	}
	
	public long getErrorCode() {
		return errorCode;
	}
	
	public String getGpsFixType() {
		return gpsFixType;
	}
	
	public String getGpsMode() {
		return gpsMode;
	}
	
	public int getHashCode() {
		return errorHashCode;
	}
	
	public String getHost() {
		return host;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}
	
	public Vector getParameters(){
		// Stays null for the other and client categories; a GPS or network category with no
		// details set returns an empty Vector instead.
		Vector v = null;
		switch (errorCategory) {
		case ERROR_CAT_GPS_DATA:
		case ERROR_CAT_GPS_PRIVACY:
		case ERROR_CAT_GPS_DEVICE:
			v = new Vector();
			// Empty or unset details are left out, so the Vector holds zero, one or two Pair
			// entries.
			if (!StringUtil.stringEmpty(gpsMode))
				v.addElement(new Pair("mode", gpsMode));
			if (!StringUtil.stringEmpty(gpsFixType))
				v.addElement(new Pair("fix-type", gpsFixType));
			break;
		case ERROR_CAT_NETWORK:
			v = new Vector();
			if (!StringUtil.stringEmpty(host))
				v.addElement(new Pair("host", host));
			if (!StringUtil.stringEmpty(ipAddress))
				v.addElement(new Pair("ip_address", ipAddress));
			break;
		}
		return v;
	}
	
	public boolean isValidEvent()
	{
		// The other category and any unknown value fall through without a case and stay invalid.
		boolean isValid = false;
		switch (errorCategory) {
		case ERROR_CAT_CLIENT:
		case ERROR_CAT_NETWORK:
			isValid = true;
			break;
		case ERROR_CAT_GPS_DATA:
		case ERROR_CAT_GPS_PRIVACY:
		case ERROR_CAT_GPS_DEVICE:
			// a single-mode GPS error also needs a fix type
			if (!StringUtil.stringEmpty(gpsMode)) {
				isValid = true;
				if (GPG_MODE_SINGLE.equals(gpsMode) && StringUtil.stringEmpty(gpsFixType))
					isValid = false;
				}
			break;			
		}
		return isValid;
	}
	
	/**
	 * Private because the category is normally derived from the error code; only readAppErrorEvent
	 * sets it directly, from the stream.
	 */
	private void setErrorCategory(int errorCategory) {
		this.errorCategory = errorCategory;
	}
	
	private void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}
}
