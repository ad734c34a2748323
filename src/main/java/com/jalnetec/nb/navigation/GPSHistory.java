/*
 * Keeps the latest GPS fix and the most recent fix whose heading was good at the configured
 * minimum speed. addPosition updates both, and a good-heading fix expires when a later fix without
 * a good heading is more than LAST_HEADING_VALID_TIME newer by GPS time. Readers get either fix
 * only while its valid flag is set, and getValidFixFromHistory can also reject the latest fix by
 * wall-clock age.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.pal.gps.GPSPosition;

import java.util.Vector;

public class GPSHistory
{
    private static final int LAST_HEADING_VALID_TIME = 5*60;
    private double minSpeedValidHeading;
    private GPSPosition fix;
    private boolean fix_valid;
    private long fixTime;
    private GPSPosition last_heading_fix;
    private boolean last_heading_fix_valid;
    private boolean last_heading_fix_same;

    public GPSHistory(double min_heading_speed)
    {
        minSpeedValidHeading = min_heading_speed;
        clear();
    }

    /**
     * Starts cleared, then takes copy() of each stored position, keeping its flags only when that
     * position exists.
     */
    public GPSHistory(GPSHistory src)
    {
        clear();
        minSpeedValidHeading = src.minSpeedValidHeading;
        if (src.fix != null)
        {
            fix = src.fix.copy();
            fix_valid = src.fix_valid;
            fixTime = src.fixTime;
        }
        if (src.last_heading_fix != null)
        {
            last_heading_fix = src.last_heading_fix.copy();
            last_heading_fix_valid = src.last_heading_fix_valid;
        }
        last_heading_fix_same = src.last_heading_fix_same;
    }

    /**
     * Stores the given object itself; fixTime is wall-clock seconds, used only by
     * getValidFixFromHistory.
     */
    public void addPosition(GPSPosition in)
    {
        fix = in;
        fix_valid = true;
        fixTime = System.currentTimeMillis()/1000;
        
        if (fix.isHeadingGood(minSpeedValidHeading))
        {
            last_heading_fix = fix;
            last_heading_fix_valid = true;
            last_heading_fix_same = true;
        }
        else
        {
            /* The heading of the new fix is not good, so the
             * last_heading_fix is no longer the same as the fix
             */
            last_heading_fix_same = false;
            // Expiry uses GPS fix times: a new fix more than LAST_HEADING_VALID_TIME past the
            // good-heading fix clears and invalidates it.
            if (last_heading_fix != null && fix.getTime() > last_heading_fix.getTime() + LAST_HEADING_VALID_TIME)
            {
                // The last heading expires after LAST_HEADING_VALID_TIME seconds
                last_heading_fix.clear();
                last_heading_fix_valid = false;
            }
        }
    }

    /**
     * Clears the stored position objects in place, and those are the objects passed to
     * addPosition.
     */
    public void clear()
    {
        if (fix != null)
        {
            fix.clear();
        }
        fix_valid = false;
        fixTime = 0;
        if (last_heading_fix != null)
        {
            last_heading_fix.clear();
        }
        last_heading_fix_valid = false;
        last_heading_fix_same = false;
    }

    public GPSHistory copy()
    {
        return new GPSHistory(this);
    }

    public Vector getFixHistory()
    {
        Vector hist = new Vector(2);

        if (fix_valid)
        {
            hist.addElement(fix);
        }
        // The heading fix is added only when it is not the latest fix, so the result holds zero,
        // one or two entries.
        if (last_heading_fix_valid && !last_heading_fix_same)
        {
            hist.addElement(last_heading_fix);
        }

        return hist;
    }

    public GPSPosition getLastHeadingFix()
    {
        return last_heading_fix_valid ? last_heading_fix : null;
    }

    public GPSPosition getLatest()
    {
        return fix_valid ? fix : null;
    }

    /**
     * in_age -1 skips the age test; otherwise age is seconds since addPosition, so a fix added at
     * 100 and read at 104 passes with in_age 5 but not 4.
     */
    public GPSPosition getValidFixFromHistory(int in_age)
    {
        long nowTime = System.currentTimeMillis()/1000;
        boolean valid = (fix != null && fix_valid
                && (in_age == -1 || (nowTime - fixTime < in_age)));
        return valid ? fix : null;
    }
}
