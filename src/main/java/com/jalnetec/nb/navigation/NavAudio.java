package com.jalnetec.nb.navigation;

import java.util.Enumeration;

/**
 * One voice announcement handed to the AnnouncementListener: the audio file names to play in
 * order and the announcement type. NavAudioImpl is the implementation.
 */
public interface NavAudio {

	/**
	 * @return the announcement type (1-5 traffic, 6-14 guidance, 15-16 camera)
	 */
	public byte getAnnouncementType();

	/**
	 * @return the names of the audio files to play, as String
	 */
	public Enumeration getAudioFileNames();

	public boolean isTrafficAnnouncement();

	/**
	 * The player calls this once the announcement has been played.
	 */
	public void onAudioPlayed();
}
