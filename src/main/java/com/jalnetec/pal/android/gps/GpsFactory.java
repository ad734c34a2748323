package com.jalnetec.pal.android.gps;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Routes GPS requests to the implementations that serve the named providers: the device's own
 * ({@link EmulatedGPSImplementation}) first, then the external ones added by the application, so
 * each name goes to the first implementation that has it. One instance per process.
 */
public class GpsFactory {

    private static GpsFactory instance = null;

    private final List<IGPSImplementation> implementations = new ArrayList<IGPSImplementation>();
    private final HashMap<IGpsObserver, NimLocationListener> requests = new HashMap<IGpsObserver, NimLocationListener>();
    private final IGPSImplementation deviceImplementation;

    private GpsFactory(Context context) {
        deviceImplementation = new EmulatedGPSImplementation(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public static synchronized GpsFactory getInstance(Context context) {
        if (instance == null) {
            instance = new GpsFactory(context);
        }
        return instance;
    }

    public synchronized void addExternalGPSImplementation(IGPSImplementation implementation) {
        implementations.add(implementation);
    }

    private synchronized List<IGPSImplementation> allImplementations() {
        List<IGPSImplementation> all = new ArrayList<IGPSImplementation>();
        all.add(deviceImplementation);
        all.addAll(implementations);
        return all;
    }

    /**
     * Starts the request on every implementation serving one of its providers. Each provider that
     * nothing serves is reported to the observer as error 2.
     */
    public void requestGPS(GPSSettings settings, IGpsObserver observer) {
        NimLocationListener listener = new NimLocationListener(settings, observer);
        synchronized (this) {
            requests.put(observer, listener);
        }
        List<IGPSImplementation> used = new ArrayList<IGPSImplementation>();
        int unserved = 0;
        for (String name : settings.gpsProviderNames) {
            boolean served = false;
            for (IGPSImplementation impl : allImplementations()) {
                if (impl.isProviderAvaliable(name)) {
                    served = true;
                    if (!used.contains(impl)) {
                        used.add(impl);
                    }
                    break;
                }
            }
            if (!served) {
                unserved++;
            }
        }
        for (IGPSImplementation impl : used) {
            impl.requestGPS(settings, listener);
        }
        for (int i = 0; i < unserved; i++) {
            listener.onLocationError(2);
        }
    }

    /**
     * Stops every implementation's updates for the observer's request.
     */
    public void cancelRequest(IGpsObserver observer) {
        NimLocationListener listener;
        synchronized (this) {
            listener = requests.remove(observer);
        }
        if (listener != null) {
            for (IGPSImplementation impl : allImplementations()) {
                impl.cancelRequestGPS(listener);
            }
        }
    }

    public boolean isGPSProviderEnabled(String providerName) {
        for (IGPSImplementation impl : allImplementations()) {
            if (impl.isProviderAvaliable(providerName)) {
                return true;
            }
        }
        return false;
    }

    public boolean enableGPSProvider(String providerName) {
        for (IGPSImplementation impl : allImplementations()) {
            if (impl.enableGPSProvider(providerName)) {
                return true;
            }
        }
        return false;
    }
}
