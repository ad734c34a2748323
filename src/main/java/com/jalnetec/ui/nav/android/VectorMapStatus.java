package com.jalnetec.ui.nav.android;

import com.jalnetec.util.MathVector;
import com.jalnetec.util.Spatial;

import java.util.Vector;

/**
 * Where the navigation map looks: the user's Mercator position, the tiles and the lat/lon box
 * around it, the camera of the 3D view and the half width of the 2D view. World coordinates are
 * Mercator units relative to the user, times 65536. The map counts 2 metres per pixel.
 */
public class VectorMapStatus {

    /** World units per Mercator unit. */
    private static final double WC_SCALE = 65536.0;
    /** Distance in metres around the user whose tiles may be drawn. */
    private static final double VIEW_RADIUS = 1500;

    public boolean landscape = false;
    public boolean recalc = false;
    public boolean draw_labels = true;

    public float eyeOffsetLandscape;
    public float eyeHeight;
    public float eyeDistanceLandscape;
    public float eyeOffsetStaticLandscape;
    public float eyeDistanceStaticLandScape;
    public float half2DWidth;

    public int tz;
    public int min_tx, max_tx, min_ty, max_ty;
    public int m_userpos_tx, m_userpos_ty;
    public double m_mappos_x, m_mappos_y;
    public double[] min_lat = new double[1];
    public double[] min_lon = new double[1];
    public double[] max_lat = new double[1];
    public double[] max_lon = new double[1];
    /** Metres per Mercator unit at the user's latitude. */
    public double cosLatRadius = MathVector.RADIUS_METERS;

    public Vector<RoadLabel> labels = new Vector<RoadLabel>();

    private float heading;

    /**
     * Centres the map on the point and works out the tile range, the lat/lon box and the camera
     * distances for it.
     */
    public void setUserPosition(double lat, double lon, int tz) {
        double[] x = new double[1];
        double[] y = new double[1];
        Spatial.mercatorForward(lat, lon, x, y);
        this.m_mappos_x = x[0];
        this.m_mappos_y = y[0];
        this.tz = tz;
        this.cosLatRadius = Math.cos(Math.toRadians(lat)) * MathVector.RADIUS_METERS;

        int[] tx = new int[1];
        int[] ty = new int[1];
        Spatial.mercatorToTile(m_mappos_x, m_mappos_y, tz, tx, ty, 0);
        m_userpos_tx = tx[0];
        m_userpos_ty = ty[0];

        double r = VIEW_RADIUS / cosLatRadius;
        Spatial.mercatorToTile(m_mappos_x - r, m_mappos_y + r, tz, tx, ty, 0);
        min_tx = tx[0];
        min_ty = ty[0];
        Spatial.mercatorToTile(m_mappos_x + r, m_mappos_y - r, tz, tx, ty, 0);
        max_tx = tx[0];
        max_ty = ty[0];
        Spatial.mercatorReverse(m_mappos_x - r, m_mappos_y - r, min_lat, min_lon);
        Spatial.mercatorReverse(m_mappos_x + r, m_mappos_y + r, max_lat, max_lon);

        // camera of the 3D view: behind and above the user, looking ahead (less far in landscape)
        eyeHeight = metresToWc(120);
        eyeOffsetLandscape = metresToWc(landscape ? -100 : -150);
        eyeDistanceLandscape = metresToWc(landscape ? 120 : 180);
        eyeOffsetStaticLandscape = metresToWc(-60);
        eyeDistanceStaticLandScape = metresToWc(60);
        half2DWidth = metresToWc(landscape ? 300 : 200);
    }

    private float metresToWc(double metres) {
        return (float) (metres / cosLatRadius * WC_SCALE);
    }

    /**
     * @param heading direction of travel, degrees clockwise from north
     */
    public void setHeading(float heading) {
        this.heading = heading;
    }

    public float getHeading() {
        return heading;
    }

    /**
     * World x of a Mercator x.
     */
    public float mercatorXToWc(double mercatorX) {
        return (float) ((mercatorX - m_mappos_x) * WC_SCALE);
    }

    /**
     * World y of a Mercator y.
     */
    public float mercatorYToWc(double mercatorY) {
        return (float) ((mercatorY - m_mappos_y) * WC_SCALE);
    }
}
