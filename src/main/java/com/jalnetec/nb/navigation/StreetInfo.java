package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.Place;

/**
 * This class abstracts the concept of a Street.
 */
public class StreetInfo {

    /**
     * @param place
     *            the location
     */
    public StreetInfo(Place place) {
        // A street is described either by a place or by street names. Each setter clears the other
        // form, so only one is set at a time.
        this.location = place;
    }

    /**
     * @param street
     *            the street name
     * @param secondaryStreet
     *            the second street name
     */
    public StreetInfo(String street, String secondaryStreet) {
        this.destinationStreet = street;
        this.destinationSecondaryStreet = secondaryStreet;
    }

    private String destinationSecondaryStreet;

    private String destinationStreet;

    private Place location;

    /**
     * @return the secondary street name
     */
    public String getDestinationSecondaryStreet() {
        return destinationSecondaryStreet;
    }

    /**
     * @return the street name
     */
    public String getDestinationStreet() {
        return destinationStreet;
    }

    /**
     * @return the place
     */
    public Place getLocation() {
        return location;
    }

    /**
     * @param destinationSecondaryStreet
     *            the secondary street name
     */
    public void setDestinationSecondaryStreet(String destinationSecondaryStreet) {
        this.destinationSecondaryStreet = destinationSecondaryStreet;
        // Setting either name drops the place, and the other name is kept.
        location = null;
    }

    /**
     * @param destinationStreet
     *            the street name
     */
    public void setDestinationStreet(String destinationStreet) {
        this.destinationStreet = destinationStreet;
        location = null;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(Place location) {
        // Setting a place drops both names, even when the place is null.
        this.location = location;
        destinationStreet = null;
        destinationSecondaryStreet = null;
    }
}
