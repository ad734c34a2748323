package com.jalnetec.nb.navigation;

import com.jalnetec.nb.navigation.internal.Trip;

/**
 * What has been announced for the current maneuver of a trip (continue, prepare, instruction)
 * and for its traffic, plus the announcement handed to the player and not yet played.
 */
public class AnnouncementState {

	private Trip trip;
	private boolean continuePlayed;
	private boolean prepPlayed;
	private boolean instructPlayed;
	private boolean instructOnNext;
	private boolean initialTrafficAnnounced;
	private boolean updateTrafficAnnouncementAvailable;
	private Object audioData;

	public AnnouncementState(Trip trip) {
		this.trip = trip;
	}

	/**
	 * Takes over the announcement progress of another trip's state (a new route for the same
	 * session).
	 */
	public void copy(AnnouncementState src) {
		continuePlayed = src.continuePlayed;
		prepPlayed = src.prepPlayed;
		instructPlayed = src.instructPlayed;
		instructOnNext = src.instructOnNext;
		initialTrafficAnnounced = src.initialTrafficAnnounced;
		updateTrafficAnnouncementAvailable = src.updateTrafficAnnouncementAvailable;
		audioData = src.audioData;
	}

	/**
	 * @return true while a recalculation announcement is still waiting to be played, so another
	 *         one is not queued
	 */
	public boolean isNoRecalcMessage() {
		if (audioData instanceof NavAudio) {
			byte type = ((NavAudio) audioData).getAnnouncementType();
			return type >= 11 && type <= 14;
		}
		return false;
	}

	public boolean isContinuePlayed() {
		return continuePlayed;
	}

	public void setContinuePlayed(boolean continuePlayed) {
		this.continuePlayed = continuePlayed;
	}

	public boolean isPrepPlayed() {
		return prepPlayed;
	}

	public void setPrepPlayed(boolean prepPlayed) {
		this.prepPlayed = prepPlayed;
	}

	public boolean isInstructPlayed() {
		return instructPlayed;
	}

	public void setInstructPlayed(boolean instructPlayed) {
		this.instructPlayed = instructPlayed;
	}

	/**
	 * @return true when the next update is to announce the current instruction at once (a new
	 *         route arrived)
	 */
	public boolean isInstructOnNext() {
		return instructOnNext;
	}

	public void setInstructOnNext(boolean instructOnNext) {
		this.instructOnNext = instructOnNext;
	}

	public boolean isInitialTrafficAnnounced() {
		return initialTrafficAnnounced;
	}

	public void setInitialTrafficAnnounced(boolean initialTrafficAnnounced) {
		this.initialTrafficAnnounced = initialTrafficAnnounced;
	}

	public boolean isUpdateTrafficAnnouncementAvailable() {
		return updateTrafficAnnouncementAvailable;
	}

	public void setUpdateTrafficAnnouncementAvailable(boolean available) {
		this.updateTrafficAnnouncementAvailable = available;
	}

	/**
	 * @param audioData the announcement handed to the player, or null once it has been played
	 */
	public void setAudioData(Object audioData) {
		this.audioData = audioData;
	}
}
