package com.jalnetec.pal.android.gps;

import java.util.ArrayList;

/**
 * Settings of one GPS request: the providers to ask, the accuracy wanted (metres), the first-fix
 * and cycle times and the timeout (milliseconds), and how fixes are filtered.
 */
public class GPSSettings implements Cloneable {

    public ArrayList<String> gpsProviderNames = new ArrayList<String>();
    public String mode;
    public int accuracy;
    public int minFixTime;
    public int cycleTime;
    public int timeoutDuration;
    /** One fix ends the request. */
    public boolean singleShot = false;
    /** Fixes less accurate than {@link #accuracy} are dropped. */
    public boolean accuracyFilter = true;
    /** Only navigable fixes restart the timeout. */
    public boolean timeoutOnNetwork = false;
    public PDEInformation pdeInformation;

    /**
     * The copy has its own provider list, so changing it leaves this one alone.
     */
    public GPSSettings clone() {
        try {
            GPSSettings copy = (GPSSettings) super.clone();
            if (gpsProviderNames != null) {
                copy.gpsProviderNames = new ArrayList<String>(gpsProviderNames);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
