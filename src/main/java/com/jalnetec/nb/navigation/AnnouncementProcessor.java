package com.jalnetec.nb.navigation;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.navigation.internal.DataSource;
import com.jalnetec.nb.navigation.internal.IDataSource;
import com.jalnetec.nb.navigation.internal.InstructionSet;
import com.jalnetec.nb.navigation.internal.NavAudioImpl;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavUtil;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.pal.gps.GPSPosition;

import java.util.Vector;

/**
 * Voice guidance. On each fix, while the trip is on route or arriving, the maneuver position set by
 * the position processor decides the prompt: continue (0), prepare (2), turn instruction (3),
 * each once per maneuver; a new route announces its current position at once. The played flags
 * are kept even when announcing is off, since arrival waits for the destination instruction.
 * Traffic is announced after the guidance: the trip's delay once, each traffic update, and the
 * incident or congestion ahead once it comes within the preferences' announcement distance. Prompts are built from the voice instruction set and handed to the
 * AnnouncementListener as NavAudio.
 */
public class AnnouncementProcessor extends NavProcessor {

	private InstructionSet voiceSet;
	private AnnouncementListener listener;
	private Trip trip;

	public AnnouncementProcessor(NavContext context, InstructionSet voiceSet,
			AnnouncementListener listener) {
		super(context);
		this.voiceSet = voiceSet;
		this.listener = listener;
	}

	public void process(GPSPosition position, Trip trip, NavListener navListener) throws NBException {
		super.process(position, trip, navListener);
		this.trip = trip;
		if (trip.isStaticTrip())
			return;
		NavigationState ns = trip.getNavigationState();
		AnnouncementState as = trip.getAnnounceState();
		IDataSource ds = trip.getDataSource();
		ds.setPreferences(navPreferences);
		int status = ns.getStatus();
		if ((status != ITrip.STATUS_NAVIGATING && status != ITrip.STATUS_ARRIVING) || ns.getCurrentManeuver() == null)
			return;

		short pos = ns.getPos();
		int step = ns.getCurrManeuverNumber();
		if (as.isInstructOnNext()) {
			as.setInstructOnNext(false);
			markPlayed(as, pos);
			play(step, (short) -1, NavUtil.mapAnnouncementType(pos), as, ds, null);
		} else if (pos == InstructionSet.MANEUVER_TURN_POS && !as.isInstructPlayed()) {
			markPlayed(as, pos);
			if (navPreferences.isAnnouncingManInstruct())
				play(step, (short) -1, NavUtil.mapAnnouncementType(pos), as, ds, null);
		} else if (pos == InstructionSet.MANEUVER_PREPARE_POS && !as.isPrepPlayed()) {
			markPlayed(as, pos);
			if (navPreferences.isAnnouncingManPrep())
				play(step, (short) -1, NavUtil.mapAnnouncementType(pos), as, ds, null);
		} else if (pos == InstructionSet.MANEUVER_CONTINUE_POS && !as.isContinuePlayed()) {
			markPlayed(as, pos);
			play(step, (short) -1, NavUtil.mapAnnouncementType(pos), as, ds, null);
		}

		announceTrafficAhead(trip, ds, false);
	}

	/**
	 * Marks the prompts of the position and of the farther positions as played.
	 */
	private void markPlayed(AnnouncementState as, short pos) {
		as.setContinuePlayed(true);
		if (pos >= InstructionSet.MANEUVER_PREPARE_POS)
			as.setPrepPlayed(true);
		if (pos >= InstructionSet.MANEUVER_TURN_POS)
			as.setInstructPlayed(true);
	}

	/**
	 * Builds the prompt of a maneuver step and hands it to the listener. Nothing is played while
	 * announcing is off or when the voice set has no prompt for the situation.
	 * 
	 * @param posOverride the position to announce, or -1 for the trip's own position
	 * @param customData the traffic object marked announced once played, or null
	 */
	private void play(int step, short posOverride, byte type, AnnouncementState as, IDataSource ds,
			Object customData) {
		if (listener == null || voiceSet == null || !navPreferences.isAnnouncing())
			return;
		Vector audio = null;
		try {
			if (posOverride != -1)
				ds.setPosOverride(posOverride);
			ds.setThrowOnPronunMissing(navPreferences.isStreetAudioNeeded());
			if (type >= 1 && type <= 5)
				audio = voiceSet.getTrafficAudioData(step, false, true, false, ds);
			else
				audio = voiceSet.getAudioData(step, navPreferences.getAudioMode(), false, true,
						false, ds);
		} catch (RuntimeException e) {
			Debug.log("Announcement not built: " + e, Debug.DEBUG_SOURCE_ANNOUNCEMENT, Debug.DEBUG_LEVEL_SEVERE);
		} finally {
			ds.clearPosOverride();
		}
		if (audio == null)
			return;
		NavAudioImpl navAudio = new NavAudioImpl(audio, type, as);
		if (customData != null)
			navAudio.addCustomData(customData);
		if (as != null)
			as.setAudioData(navAudio);
		listener.play(navAudio);
	}

	/**
	 * Announces, one per fix: the trip's traffic delay once, a traffic update after new traffic
	 * arrived, then the next incident or congestion when it is near enough and not yet announced.
	 * Forced, only the next incident or congestion is announced.
	 */
	private void announceTrafficAhead(Trip trip, IDataSource ds, boolean force) {
		TrafficState ts = trip.getTrafficState();
		AnnouncementState as = trip.getAnnounceState();
		int step = trip.getNavigationState().getCurrManeuverNumber();
		double maxDist = navPreferences.getMinimumDistanceBeforeTrafficAnnouncement();

		if (!force && !as.isInitialTrafficAnnounced() && ds.isTrafficDelay()) {
			as.setInitialTrafficAnnounced(true);
			play(step, InstructionSet.MANEUVER_TRAFFIC_DELAY_POS, (byte) 1, as, ds, null);
			return;
		}
		if (!force && as.isUpdateTrafficAnnouncementAvailable()) {
			as.setUpdateTrafficAnnouncementAvailable(false);
			play(step, InstructionSet.MANEUVER_TRAFFIC_ALERT_POS, (byte) 5, as, ds, null);
			return;
		}

		TrafficIncidentPlace incident = ts.getNextIncident();
		if (incident != null
				&& (force || (!incident.announced && ts.getNextIncidentDistance() <= maxDist))) {
			ds.setTrafficAnnounceMode(DataSource.TRAFFIC_INCIDENT_ANNOUNCE);
			ds.setNextTrafficIncidentPlace(incident);
			if (!force)
				incident.announced = true;
			play(step, InstructionSet.MANEUVER_TRAFFIC_INCIDENT_POS, (byte) 4, as, ds, incident);
			return;
		}

		DataTrafficRegion region = ts.getNextCongestion();
		if (region != null
				&& (force || (!region.isAnnounced() && ts.getNextCongestionDistance() <= maxDist
						&& ts.getNextCongestionLength() >= navPreferences
								.getMinimumLengthOfCongestionRequired()))) {
			boolean inside = ts.getNextCongestionDistance() <= 0;
			ds.setTrafficAnnounceMode(inside ? DataSource.TRAFFIC_IN_CONGESTION_ANNOUNCE
					: DataSource.TRAFFIC_CONGESTION_ANNOUNCE);
			if (!force)
				region.setAnnounced(true);
			play(step, inside ? InstructionSet.MANEUVER_TRAFFIC_IN_CONGESTION_POS
					: InstructionSet.MANEUVER_TRAFFIC_CONGESTION_POS, inside ? (byte) 3 : (byte) 2,
					as, ds, region);
		}
	}

	/**
	 * Plays the prompt of a position that is not a maneuver position (5 recalculating, 6 soft
	 * recalculation, 7 recalculation confirmation, 14 calculating the route) for the current trip,
	 * if any.
	 */
	public void playWithPos(short pos) {
		IDataSource ds = trip != null && !trip.isDestroyed() ? trip.getDataSource() : new DataSource();
		AnnouncementState as = trip != null ? trip.getAnnounceState() : null;
		int step = trip != null && trip.getNavigationState() != null
				? trip.getNavigationState().getCurrManeuverNumber() : -1;
		play(step, pos, NavUtil.mapAnnouncementType(pos), as, ds, null);
	}

	/**
	 * Plays the prompt of a maneuver on demand.
	 * 
	 * @param action the maneuver step, -1 for the current one
	 * @param t the trip, or null for the trip of the last fix
	 */
	public void announce(int action, Trip t) {
		Trip target = t != null ? t : trip;
		if (target == null || target.isDestroyed())
			return;
		IDataSource ds = target.getDataSource();
		ds.setPreferences(navPreferences);
		NavigationState ns = target.getNavigationState();
		int step = action == -1 ? ns.getCurrManeuverNumber() : action;
		byte type = target.isStaticTrip() ? NavUtil.mapAnnouncementType(InstructionSet.MANEUVER_TURN_POS)
				: NavUtil.mapAnnouncementType(ns.getPos());
		play(step, (short) -1, type, target.getAnnounceState(), ds, null);
	}

	/**
	 * Plays the traffic ahead of the current trip on demand, announced before or not.
	 */
	public void announceTraffic() {
		if (trip == null || trip.isDestroyed())
			return;
		announceTrafficAhead(trip, trip.getDataSource(), true);
	}

	public void reset() {
		trip = null;
	}

	public void destroy() {
		trip = null;
		listener = null;
		voiceSet = null;
		super.destroy();
	}
}
