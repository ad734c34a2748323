/*
 * Represents one queued announcement: a Vector of audio file names plus a type code, with flags
 * that track playback. The player calls onAudioStarted and then onAudioPlayed. onAudioPlayed uses
 * the type code to choose which object supplied through addCustomData gets marked as announced,
 * updates the shared AnnouncementState for some types, and clears that state's pending audio data.
 * Type codes 1 through 5 count as traffic announcements.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.SpeedCameraPlace;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.navigation.AnnouncementState;
import com.jalnetec.nb.navigation.NavAudio;

import java.util.Enumeration;
import java.util.Vector;

public class NavAudioImpl implements
NavAudio {
	/**
	 * Nothing resets either flag, so isInProgress still returns true after onAudioPlayed has run.
	 */
	private boolean startedPlaying, donePlaying;

	private Vector audiodata;

	private byte annoucementType;

	private Object customData;

	private AnnouncementState announcementState;

	// announcementState is updated once this announcement has been played
	public NavAudioImpl(Vector audiodata, byte annoucementType, AnnouncementState as) {
		this.audiodata = audiodata;
		this.annoucementType = annoucementType;
		this.announcementState = as;
		// #debug
		if (BuildConfig.DEBUG) {
			Debug.log("Announcement " + audiodata, Debug.DEBUG_SOURCE_ANNOUNCEMENT, Debug.DEBUG_LEVEL_INFO);
		}
	}

	public void addCustomData(Object data) {
		customData = data;
	}

	public byte getAnnouncementType() {
		return annoucementType;
	}

	public Enumeration getAudioFileNames() {
		return audiodata.elements();
	}

	public Object getCustomData() {
		return customData;
	}

	public boolean isDonePlaying() {
		return donePlaying;
	}

	public boolean isInProgress() {
		return startedPlaying;
	}

	public boolean isTrafficAnnouncement() {
		byte type = getAnnouncementType();
		if (type == 1
				|| type == 4
				|| type == 3
				|| type == 2
				|| type == 5) {
			return true;
		}
		return false;
	}

	public void onAudioPlayed() {
		// #debug
		if (BuildConfig.DEBUG) {
			Debug.log("On Audio Played "
					+ NavUtil.getNavAnnouncementType(annoucementType) + " " + customData,
					Debug.DEBUG_SOURCE_ANNOUNCEMENT, Debug.DEBUG_LEVEL_INFO);
		}
		donePlaying = true;
		// Each cast assumes addCustomData received the matching object: a DataTrafficRegion for
		// types 2 and 3, a SpeedCameraPlace for 15 and 16, and a TrafficIncidentPlace for 4. Any
		// other object throws ClassCastException here.
		switch (annoucementType) {
			case 2:
				if (customData != null) {
					((DataTrafficRegion) customData).setAnnounced(true);
				}
				break;
			case 3:
				if (customData != null) {
					((DataTrafficRegion) customData).setAnnounced(true);
					((DataTrafficRegion) customData).setInCongAnnounced(true);
				}
				break;
			case 16:
				if (customData != null) {
					((SpeedCameraPlace) customData).isSpeedingAnnounced = true;
				}
				break;
			case 15:
				if (customData != null) {
					((SpeedCameraPlace) customData).isAnnounced = true;
				}
				break;
			case 4:
				if (customData != null) {
					((TrafficIncidentPlace) customData).announced = true;
				}
				break;
			case 5:
				announcementState.setUpdateTrafficAnnouncementAvailable(false);
				break;
			case 1:
				announcementState.setInitialTrafficAnnounced(true);
				break;
		}
		if (announcementState != null) {
			announcementState.setAudioData(null);
		}
		// /#ifdef QA
		if (BuildConfig.QA_LOGGING) {
			// Types below 6 are logged with category 3 and all others with 1; for example, type 4
			// gives 3 and type 15 gives 1.
			QALogger.logGuidancePlayed((byte) 0,
					annoucementType < 6 ? (byte) 3
							: (byte) 1, audiodata);
		}
		// /#endif
	}

	public void onAudioStarted() {
		startedPlaying = true;
	}
}
