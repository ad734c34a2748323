package com.jalnetec.pal.android.gps;

import android.location.Location;

/**
 * Receives the fixes and errors of one GPS request. Error codes: 1 cancelled, 2 no fix possible,
 * 4 timed out.
 */
public interface IGpsObserver {

    public void onLocationChanged(Location location);

    public void onLocationError(int errorCode);
}
