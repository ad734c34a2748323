/*
 * Map layer for the current GPS position. It keeps the last ten fixes, newest first, and in map
 * mode 1 draws them as fading red dots; otherwise it draws its placemarks through the parent
 * layer. The setGPSPlacemark methods replace every placemark with one location marker, selected or
 * not. setGPSPosition and clearCurrentPosition remove all placemarks, and clearCurrentPosition
 * also empties the history.
 */
package com.jalnetec.ui.tilemap.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.gps.GPSPosition;
import com.alvedor.DROID.R;

import java.util.Vector;

/**
 * Supports gps layer display
 * 
 */
public class GPSLayer extends PlacemarkLayer {

    /**
     * Newest fix at index 0, capped at 10 entries by updateGpsHistory.
     */
    private Vector<GPSPosition> gpsHistory = new Vector<GPSPosition>();
    private Paint crumbPaint;

    public GPSLayer(TileMapView map) {
        super(map);

        crumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        crumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Selected form of the marker: clears old placemarks, adds one marker built with true, and
     * requests a redraw.
     */
    private void setGPSPlacemark(Location loc) {
        for (Placemark placemark : placemarkList) {
            placemark.clear();
        }

        placemarkList.clear();

        Intent intent = new Intent();
        intent.putExtra("map_poi_handle_type", 2);

        Bitmap bitmap = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.gps_location);
        BitmapPlacemark gps = new BitmapPlacemark(true, new Place("", loc), bitmap, null, 1, intent, -1);
        gps.setOffset(-1, bitmap.getHeight() / 2);

        placemarkList.add(gps);

        mapView.postInvalidate();
    }

    /**
     * Same steps for both flags; only the first BitmapPlacemark argument differs, true when
     * selected and false otherwise.
     */
    public void setGPSPlacemark(Location loc, boolean isSelected) {
        if (isSelected) {
            setGPSPlacemark(loc);
        } else {

            for (Placemark placemark : placemarkList) {
                placemark.clear();
            }

            placemarkList.clear();

            Intent intent = new Intent();
            intent.putExtra("map_poi_handle_type", 2);

            Bitmap bitmap = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.gps_location);
            BitmapPlacemark gps = new BitmapPlacemark(false, new Place("", loc), bitmap, null, 1, intent, -1);
            gps.setOffset(-1, bitmap.getHeight() / 2);

            placemarkList.add(gps);

            mapView.postInvalidate();
        }
    }

    /**
     * Returns the location of the first placemark whose markType is 1, or null when there is none.
     */
    public Location getCurrentIconLocation() {
        for (Placemark placemark : placemarkList) {
            if (placemark.markType == 1) {
                return placemark.place.getLocation();
            }
        }

        return null;
    }

    /**
     * Records the fix and drops every placemark, including a marker set by setGPSPlacemark.
     */
    public void setGPSPosition(GPSPosition gpsData, boolean centerMap) {
        GeoPoint g = new GeoPoint(gpsData.getLatitude(), gpsData.getLongitude());

        if (centerMap) {
            mapView.setMapCenter(g);
        }

        updateGpsHistory(gpsData);

        for (Placemark placemark : placemarkList) {
            placemark.clear();
        }

        placemarkList.clear();

        mapView.postInvalidate();
    }

    public void clearCurrentPosition() {
        mapView.clearTextBubble(1);
        for (Placemark placemark : placemarkList) {
            placemark.clear();
        }

        placemarkList.clear();
        gpsHistory.clear();
        mapView.postInvalidate();
    }

    public boolean onSingleTapUp(MotionEvent event, TileMapView mapView) {
        return super.onSingleTapUp(event, mapView);
    }

    /**
     * Breadcrumbs replace the parent's placemark drawing only in map mode 1 with history present.
     */
    protected void onDraw(Canvas c, TileMapView map) {

        if (gpsHistory.size() > 0 && map.getMapMode() == 1) {
            this.drawBreadCrumbs(c, map);
        } else {
            super.onDraw(c, map);
        }
    }

    /**
     * Walks from the oldest entry down to index 1, so the newest fix at index 0 is never dotted; a
     * single-entry history draws nothing. The same Point is reused for each projection.
     */
    private void drawBreadCrumbs(Canvas c, TileMapView map) {
        int size = gpsHistory.size();
        Point point = null;

        for (int i = (size - 1); i >= 1; i--) {
            // Older entries get a higher value and so a paler dot: with 10 entries, i = 9 gives
            // 229 and i = 1 gives 25. Since i < size, the value stays within 0 to 254.
            int color = (i * 255) / size;

            GeoPoint g = null;
            g = new GeoPoint(gpsHistory.get(i).getLatitude(), gpsHistory.get(i).getLongitude());

            point = map.getProjection().toMapPixels(g, point);

            this.drawBreadCrumbs(c, point, color);
        }
    }

    /**
     * Makes a colour with red fixed at 255 and green and blue both set to grey, so 0 is pure red
     * and higher values move toward white.
     */
    private void drawBreadCrumbs(Canvas c, Point point, int grey) {
        // full red, blended towards white by the given amount
        int fillColorBase = 0xff0000;
        // grey × 65536 + grey × 256 + grey puts the same byte in the red, green and blue
        // positions, e.g. 25 gives 0x191919. OR with 0xff0000 forces red to 0xff.
        int whiteBlend = (((grey * 256) + grey) * 256) + grey;

        int tmp = fillColorBase | whiteBlend;
        int start = Color.argb(255, Color.red(tmp), Color.green(tmp), Color.blue(tmp));

        crumbPaint.setColor(start);

        c.drawCircle(point.x, point.y, 3, crumbPaint);
    }

    /**
     * Inserts at the front, then trims from the end, so at most 10 fixes are kept and the oldest
     * is dropped first.
     */
    private void updateGpsHistory(GPSPosition gpsData) {
        int size = gpsHistory.size();
        if (size > 0) {
            gpsHistory.insertElementAt(gpsData, 0);
            while (gpsHistory.size() > 10) {
                gpsHistory.removeElementAt(gpsHistory.size() - 1);
            }
        } else {
            gpsHistory.insertElementAt(gpsData, 0);
        }
    }

    /**
     * With keepimage true the breadcrumb history survives.
     */
    protected void onDestory(boolean keepimage) {
        if (!keepimage) {
            gpsHistory.clear();
        }

        super.onDestory(keepimage);
    }
}
