package com.jalnetec.pal.media;

import java.io.OutputStream;

/**
 * Records speech into a stream and plays recorded files back.
 */
public interface MediaPlayer {

	/**
	 * @return false when recording could not start
	 */
	public boolean startCapture(OutputStream out);

	public void stopCapture();

	public boolean isCapturing();

	/**
	 * Plays the named file of the application's files directory.
	 */
	public void play(String fileName, int volume);
}
