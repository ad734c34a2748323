package com.jalnetec.pal.android.gps;

import android.location.Location;

/**
 * A fix delivered to an {@link IGpsObserver}; navigable means it is a GPS-grade fix, good enough
 * to navigate by (a network fix is not).
 */
public class NimLocation extends Location {

    private final boolean navigable;

    public NimLocation(Location location, boolean navigable) {
        super(location);
        this.navigable = navigable;
    }

    public boolean isNavigable() {
        return navigable;
    }
}
