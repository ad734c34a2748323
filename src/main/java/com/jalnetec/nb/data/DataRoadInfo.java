package com.jalnetec.nb.data;

import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.data.DataCountryInfo;
import com.jalnetec.tps.TPSAttributeNotFound;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/** Describes a road which may be labeled by secondary names,
 * be travel towards another place, or may not have a name at all, in
 * which case it might carry a translation code for the unnamed road.
 */
public class DataRoadInfo {
    /*=======================================================================
     * VARIABLES 
     *=======================================================================*/

    private boolean unnamed;
    private long trans;
    private boolean toward;
    private String primary;
    private String secondary;
    private String pronun;
    private boolean unpaved;
    private DataCountryInfo countryInfo;

    /*=======================================================================
     * METHODS 
     *=======================================================================*/

    public DataRoadInfo(TPSElement RoadInfoEl) {
        // A null element leaves every field at its default: no names, all flags false, trans 0 and
        // no country info.
        if (RoadInfoEl != null) {
            unnamed = tpschild.exists(RoadInfoEl, "unnamed");
            // The translation code is read only for unnamed roads and only when the build enables
            // towards-road info. Otherwise trans stays 0.
            if (BuildConfig.NEED_TOWARDS_ROAD_INFO && unnamed) {
                TPSElement unnamedEl = tpschild.getone(RoadInfoEl, "unnamed");
                try {
                    // A missing trans attribute is tolerated and leaves trans at 0.
                    trans = tpsuint.get(unnamedEl, "trans");
                } catch (TPSAttributeNotFound tpsae) {
                    // trans not exist
                }
            }

            // Flags such as toward and unpaved come from whether a child element is present, not
            // from its content.
            toward = tpschild.exists(RoadInfoEl, "toward");

            primary = tpsstr.get(RoadInfoEl, "primary");
            // The secondary name and pronunciation are read with getsafe, unlike the primary name.
            secondary = tpsstr.getsafe(RoadInfoEl, "secondary");
            pronun = tpsstr.getsafe(RoadInfoEl, "pronun");
            unpaved = tpschild.exists(RoadInfoEl, "unpaved");

            TPSElement countryInfoEl = tpschild.getone(RoadInfoEl, "country-info");
            // Without a country-info child, countryInfo stays null, and the getters below fall
            // back on that.
            if (countryInfoEl != null)
                countryInfo = new DataCountryInfo(countryInfoEl);
        }
    }

    /**
     * Debug output to standard out, one field per line under the given prefix.
     */
    public void dump(String prefix) {
        System.out.println(prefix + getClass().getName());
        System.out.println(prefix + "  " + "primary: " + primary);
        System.out.println(prefix + "  " + "secondary: " + secondary);
        System.out.println(prefix + "  " + "pronun:" + pronun);
        System.out.println(prefix + "  " + "unnamed: " + unnamed);
        System.out.println(prefix + "  " + "unpaved: " + unpaved);
        System.out.println(prefix + "  " + "trans: " + trans);
        System.out.println(prefix + "  " + "toward: " + toward);
        System.out.println(prefix + "  " + "countryInfo: " + countryInfo);
    }

    /** Return the country code associated with this road.
     * @return The country code as a string, or null if there is no country info.
     */
    public String getCountryCode() {
        return countryInfo == null ? null : countryInfo.getCountryCode();
    }

    public DataCountryInfo getCountryInfo() {
        return this.countryInfo;
    }

    /** Returns the primary name of this road, or an empty string if it is not set.
     * @return The primary name of this road.
     */
    public String getPrimary() {
        // Callers get an empty string rather than null here; getPronun has no such fallback.
        return primary == null ? "" : primary;
    }

    /** Returns the pronunciation string associated with this road.
     * @return The pronunciation string associated with this road.
     */
    public String getPronun() {
        // May return null when no pronunciation was read or set.
        return pronun;
    }

    /** Returns the secondary name(s) of this road, or an empty string if not set.
     * @return The secondary name(s) of this road.
     */
    public String getSecondary() {
        return secondary == null ? "" : secondary;
    }

    public boolean getToward() {
        return toward;
    }

    /** Returns a boolean whether this road is unnamed or not.
     * @return True if this road is unnamed else false.
     */
    public boolean getUnnamed() {
        return unnamed;
    }

    public long getUnnamedTrans() {
        return trans;
    }

    public boolean getUnpaved() {
        return unpaved;
    }

    /** Used for traffic flow on the road.
     * Returns true if the map country specifies right-side traffic.
     * Returns false if it specifies left-side traffic.
     * Defaults to true (right side traffic) if not provided.
     * @return True by default.
     */
    public boolean isRightSideTraffic() {
        // With no country info, the road counts as right-side traffic.
        return (countryInfo == null) ? true : countryInfo.isRightSideTraffic();
    }

    /** Set the primary name of this road.
     * @param primary The primary name of this road.
     */
    public void setPrimary(String primary) {
        this.primary = primary;
    }

    /** Set the pronunciation string associated with this road.
     * @param pronun The pronunciation string to associate with this road.
     */
    public void setPronun(String pronun) {
        this.pronun = pronun;
    }

    /** Set the secondary name(s) for this road.
     * @param secondary The string to use for secondary name.
     */
    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    @Override
    public String toString() {
        // Null fields appear as the text null. The unnamed, toward and unpaved flags are left out.
        StringBuffer sb = new StringBuffer();
        sb.append(primary).append("(primary), ").
                append(secondary).append("(secondary), ").
                append(pronun).append("(pronun), ").
                append(trans).
                append("(translation code). country info=").
                append(countryInfo);
        return sb.toString();
    }
}
