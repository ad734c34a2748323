package com.jalnetec.nb.navigation;

/**
 * Plays the voice announcements of the navigation.
 */
public interface AnnouncementListener {

	/**
	 * @param audio the announcement to play; call its onAudioPlayed when done
	 */
	public void play(NavAudio audio);
}
