/*
 * Holds one navigation answer for the screens. The constructor chosen sets the reply type, and the
 * chained setters can then change it or attach guidance and the last fix. Fields that neither the
 * constructor nor a setter fills stay null, or 0 for status.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.location.Location;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.navigation.GuidanceInformation;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.pal.android.gps.NimLocation;

/**
 * A navigation answer. Reply types: 0 route or tracking update, 1 detour, 2 status only,
 * 3 summary, 4 resume, 5 directions, 6 recalculation, 7 uncertain fix, 8 certain fix (restart).
 */
public class NavigationReply implements ISdkReply {
	private byte replyType;
	private int status;
	private ITrip trip;
	private NimLocation uncertainGPS;
	private GuidanceInformation guidanceInformation;
	private Location lastKnownFix;

	/**
	 * A status-only reply.
	 */
	public NavigationReply(int status) {
		this.status = status;
		replyType = 2;
	}

	public NavigationReply(ITrip trip) {
		this.trip = trip;
		replyType = 0;
	}

	/**
	 * A fix not yet accurate enough to navigate from.
	 */
	public NavigationReply(NimLocation uncertainGPS) {
		this.uncertainGPS = uncertainGPS;
		replyType = 7;
	}

	/**
	 * Still type 7, like the single-fix constructor, but here getTrip also returns the trip that
	 * was given.
	 */
	public NavigationReply(NimLocation uncertainGPS, ITrip trip) {
		this.uncertainGPS = uncertainGPS;
		this.trip = trip;
		replyType = 7;
	}

	/**
	 * Lets a reply built by one constructor carry another type, e.g. new NavigationReply(trip)
	 * starts at 0 and setReplyType((byte) 1) marks it as a detour.
	 */
	public NavigationReply setReplyType(byte type) {
		replyType = type;
		return this;
	}

	public NavigationReply setGuidanceInformation(GuidanceInformation info) {
		guidanceInformation = info;
		return this;
	}

	public NavigationReply setLastKnownFix(Location fix) {
		lastKnownFix = fix;
		return this;
	}

	public byte getReplyType() {
		return replyType;
	}

	/**
	 * Set only by the status-only constructor; every other reply reports 0.
	 */
	public int getStatus() {
		return status;
	}

	public ITrip getTrip() {
		return trip;
	}

	public NimLocation getUncertainGPS() {
		return uncertainGPS;
	}

	public GuidanceInformation getGuidanceInformation() {
		return guidanceInformation;
	}
}
