package com.jalnetec.pal.android.gps;

import java.util.List;

/**
 * A source of fixes for some named providers, plugged into {@link GpsFactory}.
 */
public interface IGPSImplementation {

    /**
     * @return the provider names served now, or null when none
     */
    public List<String> getAvailableProviders();

    public boolean isProviderAvaliable(String providerName);

    public boolean enableGPSProvider(String providerName);

    /**
     * Starts delivering fixes of the request to the listener.
     */
    public void requestGPS(GPSSettings settings, NimLocationListener listener);

    public void cancelRequestGPS(NimLocationListener listener);

    public void roamingStateChange(boolean inRoaming);
}
