package com.jalnetec.pal.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays navigation voice prompts: a list of parts, each the application file
 * "annouces_&lt;name&gt;.amr", one after another on {@link #ANNOUCE_STREAM}. When the last part
 * ends (parts that cannot be played are skipped) the listener is told on the main thread, with
 * the object given to {@link #setAudio(Object)}.
 */
public class MediaPlayerImpl {

    /** The audio stream that prompts and tones use. */
    public static final int ANNOUCE_STREAM = AudioManager.STREAM_MUSIC;

    /**
     * Told when a whole prompt has been played.
     */
    public interface OnAudioPlayedListener {
        public void onAudioPlayed(Object source);
    }

    private final Context context;
    private final AudioManager audioManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String[] parts;
    private int partIndex;
    private Object audio;
    private OnAudioPlayedListener listener;
    private boolean playing = false;

    public MediaPlayerImpl(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnAudioPlayedListener(OnAudioPlayedListener listener) {
        this.listener = listener;
    }

    /**
     * The object handed back to the listener when the current prompt ends.
     */
    public void setAudio(Object source) {
        this.audio = source;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * Sets the prompt stream's volume (clamped to the stream's range) and plays the parts in order.
     */
    public synchronized void play(String[] names, int streamVolume) {
        stopPlayer();
        changePlayingVolume(streamVolume);
        parts = names;
        partIndex = 0;
        playing = true;
        playNext();
    }

    /**
     * Sets the prompt stream's volume, clamped to the stream's range.
     */
    public void changePlayingVolume(int volume) {
        if (audioManager != null) {
            int max = audioManager.getStreamMaxVolume(ANNOUCE_STREAM);
            audioManager.setStreamVolume(ANNOUCE_STREAM, Math.max(0, Math.min(max, volume)), 0);
        }
    }

    /**
     * Stops at once; the listener is not told.
     */
    public synchronized void stop() {
        stopPlayer();
        playing = false;
        parts = null;
    }

    private void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.release();
            player = null;
        }
    }

    private synchronized void playNext() {
        stopPlayer();
        while (parts != null && partIndex < parts.length) {
            String fileName = "annouces_" + parts[partIndex++] + ".amr";
            FileInputStream in = null;
            try {
                in = context.openFileInput(fileName);
                MediaPlayer mp = new MediaPlayer();
                mp.setAudioStreamType(ANNOUCE_STREAM);
                mp.setDataSource(in.getFD());
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        playNext();
                    }
                });
                mp.prepare();
                player = mp;
                mp.start();
                return;
            } catch (IOException e) {
                // a part that cannot be read or played is skipped
            } catch (IllegalStateException e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (playing) {
            playing = false;
            // posted, so the source set right after play() is the one reported
            handler.post(new Runnable() {
                public void run() {
                    OnAudioPlayedListener l = listener;
                    if (l != null) {
                        l.onAudioPlayed(audio);
                    }
                }
            });
        }
    }
}
