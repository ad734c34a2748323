/*
 * Serves location requests from the device's providers through LocationManager. With the
 * ACTIVE_GPS switch on, "gps" is always reported available and is served by an EmulatedGPSProvider
 * started per request, kept in a map by listener. requestGPS and cancelRequestGPS must be called
 * with the same listener object, because it is the key for both the LocationManager registration
 * and the emulated provider.
 */
package com.jalnetec.pal.android.gps;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The device's own providers ("gps", "network", ...) through Android's LocationManager. While
 * {@link #ACTIVE_GPS} is set, "gps" requests are served by an {@link EmulatedGPSProvider} instead.
 */
public class EmulatedGPSImplementation implements IGPSImplementation {

    /** Debug switch: serve "gps" from the emulated provider. */
    public static boolean ACTIVE_GPS = false;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Lets cancelRequestGPS find and stop the emulated provider it started for a listener; every
     * access synchronizes on the map.
     */
    private final HashMap<NimLocationListener, EmulatedGPSProvider> emulated = new HashMap<NimLocationListener, EmulatedGPSProvider>();

    public EmulatedGPSImplementation(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public List<String> getAvailableProviders() {
        List<String> names = new ArrayList<String>();
        for (String name : locationManager.getAllProviders()) {
            if (isProviderAvaliable(name)) {
                names.add(name);
            }
        }
        // Returns null, not an empty list, when no provider is available, so callers must check
        // for null.
        return names.isEmpty() ? null : names;
    }

    public boolean isProviderAvaliable(String providerName) {
        // With emulation on, "gps" counts as available even when the device lacks it or has it
        // disabled.
        if (ACTIVE_GPS && LocationManager.GPS_PROVIDER.equals(providerName)) {
            return true;
        }
        return locationManager.getAllProviders().contains(providerName)
                && locationManager.isProviderEnabled(providerName);
    }

    /**
     * An application cannot switch a device provider on, so this is always false.
     */
    public boolean enableGPSProvider(String providerName) {
        return false;
    }

    /**
     * Asks every available provider named in the settings for updates every cycle time.
     */
    public void requestGPS(GPSSettings settings, NimLocationListener listener) {
        for (String name : settings.gpsProviderNames) {
            if (!isProviderAvaliable(name)) {
                continue;
            }
            // Only "gps" is emulated; all other names still go to LocationManager in the branch
            // below.
            if (ACTIVE_GPS && LocationManager.GPS_PROVIDER.equals(name)) {
                EmulatedGPSProvider provider = new EmulatedGPSProvider(context, listener);
                synchronized (emulated) {
                    emulated.put(listener, provider);
                }
                provider.start();
            } else {
                try {
                    // Updates come every cycleTime ms with no minimum distance and are delivered
                    // on the main looper.
                    locationManager.requestLocationUpdates(name, settings.cycleTime, 0, listener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // A missing location permission is reported to the listener as error 2, the
                    // same code GpsFactory uses for a provider nothing serves.
                    listener.onLocationError(2);
                }
            }
        }
    }

    public void cancelRequestGPS(NimLocationListener listener) {
        // Both device updates and any emulated provider are stopped, since one request may have
        // used both.
        locationManager.removeUpdates(listener);
        EmulatedGPSProvider provider;
        synchronized (emulated) {
            provider = emulated.remove(listener);
        }
        if (provider != null) {
            provider.stop();
        }
    }

    public void roamingStateChange(boolean inRoaming) {
    }
}
