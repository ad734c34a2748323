/*
 * Draws the user's position sprite for a TileMapView, with a halo for uncertainty. setGPSPosition
 * picks the image from the map mode, the uncertainty, and either the route mode or the speed and
 * heading. onDrawLayer turns the uncertainty in meters into a pixel radius and draws a translucent
 * circle and icon at the position projected by the owning map. clearHalo resets the uncertainty
 * and blanks the image.
 */
package com.jalnetec.ui.tilemap.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.pal.gps.GPSPosition;
import com.alvedor.DROID.R;

/**
 * Component for the GPS avatar sprite and its uncertainty halo.
 * 
 */

public class GPSAvatarView extends ImageView {
    private int mapMode;
    private double gpsHeading;
    private TileMapView ownerView;
    /**
     * Halo radius in meters; the halo is drawn only while it is above 0.
     */
    private double uncertainMeters = 0.0;
    private int mRadiusColor = Color.rgb(160, 210, 255);
    private Point point = null;
    private GeoPoint geopoint = null;
    /**
     * Fraction of the radius added by the animation factor; since getAnimationSize returns 0, the
     * halo is exactly the computed radius.
     */
    private final float HALO_ANIM_SPAN = 0.10F;

    public GPSAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPSAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GPSAvatarView(Context context, GPSPosition gpsData, double uncertaintyMeters, TileMapView owner,
            int mapMode, boolean showUncertainIcon) {
        super(context);
        this.mapMode = mapMode;
        this.ownerView = owner;
        // In map mode 1, a fix with uncertainty zooms the owner map to level 16 before the first
        // image is chosen.
        if ((mapMode == 1) && (uncertaintyMeters > 0)) {
            ownerView.getController().setZoom(16);
        }
        this.setGPSPosition(gpsData, uncertaintyMeters);
    }

    /**
     * With the uncertainty at 0, onDrawLayer skips the halo; the empty shape hides the sprite
     * image.
     */
    public void clearHalo() {
        uncertainMeters = 0;
        ShapeDrawable emptyShape = new ShapeDrawable();
        this.setImageDrawable(emptyShape);
    }

    /**
     * With uncertainty in mode 1 the location icon is shown; in other modes the current image is
     * kept. Without uncertainty, mode 1 uses route mode 3 for pedestrian and 2 for bicycle; other
     * modes choose by speed.
     */
    public void setGPSPosition(GPSPosition gpsData, double uncertaintyMeters) {
        geopoint = new GeoPoint(gpsData.getLatitude(), gpsData.getLongitude());
        uncertainMeters = uncertaintyMeters;
        if (uncertaintyMeters > 0) {
            if (mapMode == 1) {
                this.setImageResource(R.drawable.gps_location);
            } else {
                this.setScaleType(ScaleType.CENTER);
            }
        } else {
            if (mapMode == 1) {
                // Any route mode other than 3 or 2 throws a RuntimeException here, so mode 1
                // without uncertainty needs one of these two.
                if (PreferenceEngine.getInstance(getContext()).getRouteMode() == 3) {
                    this.setImageResource(R.drawable.ped_avatar);
                } else if (PreferenceEngine.getInstance(getContext()).getRouteMode() == 2) {
                    this.setImageResource(R.drawable.bicycle_avatar);
                } else {
                    throw new RuntimeException();
                }
            } else { // rotate by heading only when moving fast enough
                // Below the configured speed threshold the heading is reset to 0 and the plain
                // icon is drawn unrotated; at or above it the heading icon is rotated by the
                // heading, cut to whole degrees.
                if (gpsData.getSpeed() < UiEngine.getInstance().getConfigEngine().getNavMsvh()) {
                    gpsHeading = 0;
                    Bitmap bitmap = BitmapFactory.decodeResource(UiEngine.getInstance().getAppContenxt()
                            .getResources(), R.drawable.location);
                    Matrix matrix = new Matrix();
                    matrix.setScale(1f, 1f);
                    matrix.setRotate((int) gpsHeading);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    this.setImageDrawable(new BitmapDrawable(bitmap));
                } else {
                    gpsHeading = gpsData.getHeading();
                    Bitmap bitmap = BitmapFactory.decodeResource(UiEngine.getInstance().getAppContenxt()
                            .getResources(), R.drawable.location_heading);
                    Matrix matrix = new Matrix();
                    matrix.setScale(1f, 1f);
                    matrix.setRotate((int) gpsHeading);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    this.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }
        }

        this.setScaleType(ScaleType.CENTER);

        this.postInvalidate();
    }

    /**
     * Reprojects the position when the owner has a projection; otherwise the point from the last
     * successful projection is reused, and nothing is drawn until one exists.
     */
    private void createUncertainMarker(Canvas canvas, int radius) {
        if (geopoint != null) {
            if (ownerView.getProjection() != null) {
                point = ownerView.getProjection().toMapPixels(geopoint, null);

            }
        }
        if (point != null) {

            float range = radius;
            // Range is radius × (1 + 0.10 × animation size); with size 0, a radius of 40 stays 40.
            range += range * HALO_ANIM_SPAN * getAnimationSize();

            // Draw the halo location marker...
            Paint paint = new Paint();

            paint.setColor(mRadiusColor);
            paint.setStrokeWidth(3);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // 127 of 255 leaves the halo about half transparent; the alpha goes back to 255 before
            // the icon so the icon is drawn opaque.
            paint.setAlpha(127);
            canvas.drawCircle(point.x, point.y, range, paint);

            Bitmap bitmap = BitmapFactory.decodeResource(UiEngine.getInstance().getAppContenxt().getResources(),
                    R.drawable.gps_uncertain);

            paint.setAlpha(255);
            // Subtracting half the width and height, with integer division, centres the icon on
            // the point.
            canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2, point.y - bitmap.getHeight() / 2, paint);

        }

    }

    private float getAnimationSize() {
        // return 0 anyway for we do not have animation
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected void onDrawLayer(Canvas canvas) {

        if (uncertainMeters > 0) {
            // Meters divided by meters per pixel, cut to an int: 50 m at 2.5 m/px gives a 20 px
            // radius.
            int radius = (int) (uncertainMeters / ownerView.getMetersPerPx());
            this.createUncertainMarker(canvas, radius);
        }
    }
}
