/*
 * Emulates a "gps" provider on the main thread with a self-reposting Runnable. start posts the
 * first tick, and each tick schedules the next one. It then copies the newest last-known fix from
 * any provider and passes it on with the provider set to "gps" and the current time. stop clears
 * the running flag and removes the queued tick.
 */
package com.jalnetec.pal.android.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Emulated "gps" provider for tries without a sky view: every {@link #GPS_INTERVAL} ms it repeats
 * the newest fix Android knows of (any provider), stamped with the current time, as a "gps" fix.
 */
public class EmulatedGPSProvider {

    /** Milliseconds between emulated fixes. */
    public static int GPS_INTERVAL = 1000;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NimLocationListener listener;
    /**
     * Guarded by this object's lock; tick checks it, so a tick that runs after stop does nothing.
     */
    private boolean running = false;

    public EmulatedGPSProvider(Context context, NimLocationListener listener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    public synchronized void start() {
        // A second start while running posts no second tick chain.
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public synchronized void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private Location newestKnownFix() {
        Location newest = null;
        try {
            List<String> providers = locationManager.getAllProviders();
            for (String name : providers) {
                Location l = locationManager.getLastKnownLocation(name);
                // Keeps the fix with the latest timestamp; for example, a network fix stamped 5000
                // beats a gps fix stamped 1000.
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
        } catch (SecurityException e) {
            // Without location permission, this tick emulates no fix, but the chain keeps running.
            return null;
        }
        return newest;
    }

    private final Runnable tick = new Runnable() {
        public void run() {
            synchronized (EmulatedGPSProvider.this) {
                if (!running) {
                    return;
                }
                // The next tick is scheduled before the lookup, so ticks stay about GPS_INTERVAL
                // apart and the lookup runs outside the lock.
                handler.postDelayed(this, GPS_INTERVAL);
            }
            Location known = newestKnownFix();
            if (known != null) {
                // Copies the fix so the Location returned by getLastKnownLocation is not changed;
                // position and accuracy carry over unchanged.
                Location fix = new Location(known);
                fix.setProvider(LocationManager.GPS_PROVIDER);
                fix.setTime(System.currentTimeMillis());
                listener.onLocationChanged(fix);
            }
        }
    };
}
