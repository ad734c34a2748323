package com.jalnetec.pal.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Plays navigation voice prompts: a list of parts, each the application file
 * "annouces_&lt;name&gt;.amr", one after another on {@link #ANNOUCE_STREAM}. When the last part
 * ends (parts that cannot be played are skipped) the listener is told on the main thread, with
 * the object given to {@link #setAudio(Object)}. Also records speech from the microphone as AMR.
 */
public class MediaPlayerImpl implements com.jalnetec.pal.media.MediaPlayer {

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
    private MediaRecorder recorder;
    private File recording;
    private OutputStream capture;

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
            try {
                MediaPlayer mp = open(fileName);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        playNext();
                    }
                });
                player = mp;
                mp.start();
                return;
            } catch (IOException e) {
                // a part that cannot be read or played is skipped
            } catch (IllegalStateException e) {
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

    /**
     * A prepared player of the application file.
     */
    private MediaPlayer open(String fileName) throws IOException {
        FileInputStream in = context.openFileInput(fileName);
        try {
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setAudioStreamType(ANNOUCE_STREAM);
                mp.setDataSource(in.getFD());
                mp.prepare();
            } catch (IOException e) {
                mp.release();
                throw e;
            } catch (RuntimeException e) {
                mp.release();
                throw e;
            }
            return mp;
        } finally {
            in.close();
        }
    }

    /**
     * Plays one file of the application's files directory at the given volume.
     */
    public synchronized void play(String fileName, int volume) {
        stop();
        changePlayingVolume(volume);
        try {
            player = open(fileName);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    synchronized (MediaPlayerImpl.this) {
                        if (mp == player) {
                            playing = false;
                        }
                    }
                }
            });
            player.start();
            playing = true;
        } catch (IOException e) {
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Records the microphone as AMR into a file of the cache directory; its bytes go to the
     * stream when the capture stops.
     */
    public synchronized boolean startCapture(OutputStream out) {
        stopCapture();
        MediaRecorder r = null;
        try {
            recording = File.createTempFile("capture", ".amr", context.getCacheDir());
            r = new MediaRecorder();
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(recording.getPath());
            r.prepare();
            r.start();
            recorder = r;
            capture = out;
            return true;
        } catch (IOException e) {
            abortCapture(r);
            return false;
        } catch (RuntimeException e) {
            // no microphone, or it is in use
            abortCapture(r);
            return false;
        }
    }

    private void abortCapture(MediaRecorder r) {
        if (r != null) {
            r.release();
        }
        if (recording != null) {
            recording.delete();
            recording = null;
        }
    }

    public synchronized boolean isCapturing() {
        return recorder != null;
    }

    public synchronized void stopCapture() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before anything was recorded
        }
        recorder.release();
        recorder = null;
        try {
            FileInputStream in = new FileInputStream(recording);
            try {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    capture.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
        }
        recording.delete();
    }
}
