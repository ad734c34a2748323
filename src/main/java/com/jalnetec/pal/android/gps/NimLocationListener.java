package com.jalnetec.pal.android.gps;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Carries the fixes of one GPS request from the implementations to the request's observer. Every
 * fix reaches the observer as a {@link NimLocation} (a plain fix is navigable when it comes from
 * the "gps" provider). Unless the filter is disabled, and while the settings ask for filtering,
 * fixes less accurate than the settings' accuracy are dropped.
 */
public class NimLocationListener implements LocationListener {

    /**
     * Implementations may hand fixes and errors straight to this observer.
     */
    public final IGpsObserver mGpsObserver;

    private final IGpsObserver observer;
    private final GPSSettings settings;
    private boolean filter = true;

    public NimLocationListener(GPSSettings settings, IGpsObserver observer) {
        this.settings = settings;
        this.observer = observer;
        this.mGpsObserver = new IGpsObserver() {
            public void onLocationChanged(Location location) {
                deliver(location);
            }

            public void onLocationError(int errorCode) {
                NimLocationListener.this.observer.onLocationError(errorCode);
            }
        };
    }

    IGpsObserver getObserver() {
        return observer;
    }

    public boolean isSingleShot() {
        return settings.singleShot;
    }

    /**
     * Lets every fix through, whatever its accuracy.
     */
    public void disableFilter() {
        filter = false;
    }

    private void deliver(Location location) {
        if (location == null) {
            return;
        }
        NimLocation fix = (location instanceof NimLocation) ? (NimLocation) location
                : new NimLocation(location, LocationManager.GPS_PROVIDER.equals(location.getProvider()));
        if (filter && settings.accuracyFilter && fix.hasAccuracy() && fix.getAccuracy() > settings.accuracy) {
            return;
        }
        observer.onLocationChanged(fix);
    }

    public void onLocationChanged(Location location) {
        mGpsObserver.onLocationChanged(location);
    }

    public void onLocationError(int errorCode) {
        mGpsObserver.onLocationError(errorCode);
    }

    public void onProviderDisabled(String provider) {
        mGpsObserver.onLocationError(2);
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
