/*
 * Parses location elements into Location objects and writes Location objects back as location
 * elements. Each constructor fills different state: the element constructor fills name, address
 * and point for toLocation, while the Location constructor fills only location for toTPS(), so
 * each instance method needs its matching constructor.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.LocationMatch;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

public class DataLocation {
    public String name;
    public DataAddress address;
    public DataPoint point;
    private Location location;

    public DataLocation(Location loc) {
        location = loc;
    }

    public DataLocation(TPSElement element) {
        address = new DataAddress(tpschild.getone(element, "address"));
        point = new DataPoint(tpschild.getone(element, "point"));
        name = tpsstr.getsafe(element, "name");
    }

    public static LocationMatch getLocationMatch(TPSElement t) {
        TPSElement loc = tpschild.getone(t, "location");
        Location location = null;
        // location stays null when there is no location child; incomplete is true only if an
        // incomplete child exists.
        if (loc != null) {
            DataLocation location2 = new DataLocation(loc);
            if (location2 != null)
                location = location2.toLocation();
        }

        boolean incomplete = tpschild.exists(t, "incomplete");

        byte accuracy = LocationMatch.UNKNOWN_ACCURACY;

        // accuracy is read unsigned and cast to byte, so values above 127 wrap, e.g. 200 becomes
        // -56; without the attribute it stays UNKNOWN_ACCURACY.
        if (t.hasAttr("accuracy"))
            accuracy = (byte) tpsuint.get(t, "accuracy");

        return new LocationMatch(location, accuracy, incomplete);

    }

    public Location toLocation() {
        Location l = new Location();
        // Type 1 is the default; a non-empty cross street makes it 2, and only when there is none
        // does a non-empty airport make it 3.
        l.setType(1);
        if (address.crossStreet != null && address.crossStreet.length() > 0)
            l.setType(2);
        else if (address.airport != null && address.airport.length() > 0)
            l.setType(3);
        l.setAreaName(name);
        l.setAddress(address.streetNumber);
        l.setStreet(address.street);
        l.setCrossStreet(address.crossStreet);
        l.setCity(address.city);
        l.setCounty(address.county);
        l.setState(address.state);
        l.setPostal(address.postal);
        l.setCountry(address.country);
        l.setAirport(address.airport);
        l.updateLatLon(point.latitude, point.longitude);
        return l;
    }

    public MutableTPSElement toTPS() {
        return toTPS(this.location);
    }

    public static MutableTPSElement toTPS(Location loc) {
        MutableTPSElement r = new MutableTPSElement("location");
        tpsstr.set(r, "name", loc.getAreaName());
        r.attach(new DataAddress(loc).toTPS());
        DataPoint p = new DataPoint(loc.getLatitude(), loc.getLongitude());
        r.attach(p.toTPS());

        return r;
    }
}
