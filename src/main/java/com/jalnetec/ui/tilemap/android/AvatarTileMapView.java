/*
 * Stacks two children in one frame: a TileMapView filling the frame, and an avatar slot above it
 * that holds a blank View until a position arrives. setCurrentGPS sends each fix to the map
 * controller and then either updates the GPSAvatarView already in the slot or swaps one in and
 * registers it with the map. clearCurrentGPS reverses this. updatePedNavMap redraws a pedestrian
 * trip: route and centre on a recalculation or the first call, origin and destination marks every
 * time, position updates filtered by distance, and route POIs at zoom 14 and closer.
 */
package com.jalnetec.ui.tilemap.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.pal.gps.GPSPosition;
import com.alvedor.DROID.R;

/**
 * Components for composition of Map spite and Avatar sprite.
 * 
 */
public class AvatarTileMapView extends FrameLayout {
    /**
     * Child indexes used by getChildAt, addView and removeViewAt; every constructor adds the map
     * first and the avatar second, so these indexes stay valid.
     */
    final private int MAP = 0;
    final private int AVATAR = 1;

    /**
     * Minimum move, in the units GeoPoint.distanceTo returns, that a new fix must make from
     * lastGPS before updatePedNavMap shows it.
     */
    public final int  DISTANTLIMIT = 10;

    /**
     * Read only when a new GPSAvatarView is built in setCurrentGPS, so changing it does not affect
     * an avatar already on screen.
     */
    private boolean showUncertainIcon = false;

    /**
     * The map fills the frame; the placeholder View holds the AVATAR index until a real avatar
     * replaces it.
     */
    public AvatarTileMapView(Context context, int mode) {
        super(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        this.addView(new TileMapView(context, mode), MAP, lp);
        this.addView(new View(context), AVATAR);
    }

    public AvatarTileMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        this.addView(new TileMapView(context, attrs), MAP, lp);
        this.addView(new View(context), AVATAR);
    }

    public AvatarTileMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        this.addView(new TileMapView(context, attrs, defStyle), MAP, lp);
        this.addView(new View(context), AVATAR);
    }

    public void setCurrentGPS(GPSPosition gpsData) {
        // Zero uncertainty means no halo flag for the controller and no halo on the avatar, and
        // the map is recentred on the fix.
        setCurrentGPS(gpsData, 0, true);
    }

    public void setShowUncertainIcon(boolean showUncertainIcon) {
        this.showUncertainIcon = showUncertainIcon;
    }

    /**
     * The controller is told whether there is uncertainty (any value above 0) before the avatar is
     * refreshed, so the map and the sprite get the same fix.
     */
    public void setCurrentGPS(GPSPosition gpsData, double uncertaintyMeters, boolean centerMap) {
        this.getTileMapView().getController().setCurrentGPS(gpsData, centerMap, uncertaintyMeters > 0);
        if (this.getChildAt(AVATAR) instanceof GPSAvatarView) {
            ((GPSAvatarView) this.getChildAt(AVATAR)).setGPSPosition(gpsData, uncertaintyMeters);
        } else {
            // The slot still holds the placeholder, so it is replaced in place at the same index,
            // keeping MAP at index 0.
            this.removeViewAt(AVATAR);
            GPSAvatarView newAvatar = new GPSAvatarView(this.getContext(), gpsData, uncertaintyMeters,
                    this.getTileMapView(), this.getTileMapView().getMapMode(), showUncertainIcon);
            this.addView(newAvatar, AVATAR, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Lets the map reach the avatar it shows; only done when a new avatar is created,
            // since an existing one is already registered.
            this.getTileMapView().setGPSAvatarView(newAvatar);
        }
    }

    /**
     * The halo is cleared at once, but the avatar leaves the view tree only when the posted
     * Runnable runs later on the UI thread.
     */
    public void clearCurrentGPS() {
        View view = this.getChildAt(AVATAR);
        if (view instanceof GPSAvatarView) {
            ((GPSAvatarView) view).clearHalo();
        }

        // Putting a fresh placeholder back at AVATAR keeps the two-child layout, so
        // getChildAt(AVATAR) still resolves and a later setCurrentGPS creates a new avatar.
        this.post(new Runnable() {
            @Override
            public void run() {
                AvatarTileMapView.this.removeViewAt(AVATAR);
                AvatarTileMapView.this.addView(new View(AvatarTileMapView.this.getContext()), AVATAR);
            }
        });

        getTileMapView().getController().clearCurrentPosition();

    }

    public TileMapView getTileMapView() {
        return (TileMapView) this.getChildAt(MAP);
    }

    /**
     * Route layer and centre are set only on a recalculation or while no fix has been accepted
     * yet; marks are rebuilt on every call.
     */
    public void updatePedNavMap(ITrip trip, int zoomLevel, boolean isRecalculate) {
        if (isRecalculate || (lastGPS == null)) {
            byte[] routeId = trip.getRouteInfo().getRouteID();

            getTileMapView().getController().setCenter(trip.getNavigationState().getCurrentFix().getLatitude(),
                    trip.getNavigationState().getCurrentFix().getLongitude(), zoomLevel);

            getTileMapView().getController().setRouteLayer(true, routeId, null,
                    UiEngine.getInstance().getConfigEngine().getTripSummaryColor(), "");
        }

        // Removes every placemark, including POI marks from earlier calls, before origin,
        // destination and POIs are added again.
        getTileMapView().getController().clearPlacemarks();

        /* DraW origin */
        Place origin = trip.getRouteInfo().getOrigin();
        Bitmap bitmapOrigin = BitmapFactory.decodeResource(UiEngine.getInstance().getAppContenxt().getResources(),
                R.drawable.tiny_start);

        BitmapPlacemark markOrigin = new BitmapPlacemark(false, origin, bitmapOrigin, bitmapOrigin, 0, null, -1);
        markOrigin.setOffset(3, -1);

        /* draw dest */
        Place dest = trip.getRouteInfo().getDestination();
        Bitmap bitmapDest = BitmapFactory.decodeResource(UiEngine.getInstance().getAppContenxt().getResources(),
                R.drawable.tiny_dt);

        BitmapPlacemark markDest = new BitmapPlacemark(false, dest, bitmapDest, bitmapDest, 0, null, -1);
        markDest.setOffset(3, -1);

        getTileMapView().getController().addPlacemark(markOrigin);
        getTileMapView().getController().addPlacemark(markDest);

        // update the current position, dropping fixes too close to the last one
        if (lastGPS == null) {
            setCurrentGPS(trip.getNavigationState().getCurrentFix());
            // The copy is the reference for the distance test on later calls; it changes only when
            // a fix is accepted.
            lastGPS = trip.getNavigationState().getCurrentFix().copy();
        } else {
            // isFartherThanLimit is true only when the fix moved more than DISTANTLIMIT. A nearer
            // fix is just logged and lastGPS is kept, so small steps add up until they pass the
            // limit against the last accepted fix.
            if ((lastGPS != null)
                    && !isFartherThanLimit(lastGPS, trip.getNavigationState().getCurrentFix())) {

                Nimlog.v("tilemap", "drop this gps lat=" + trip.getNavigationState().getCurrentFix().getLatitude()
                        + ",lon=" + trip.getNavigationState().getCurrentFix().getLongitude());
            } else {
                setCurrentGPS(trip.getNavigationState().getCurrentFix());
                lastGPS = trip.getNavigationState().getCurrentFix().copy();
            }
        }

        // POI icons are drawn only at zoom level 14 or closer; at lower levels only origin and
        // destination appear.
        if (zoomLevel >= 14) {
            drawPedPOI(trip);
        }
    }

    /**
     * Null until the first fix is shown; updatePedNavMap also treats null as the first call.
     */
    private GPSPosition lastGPS;

    /**
     * For each POI on the route, picks the first category whose code contains, ignoring case, any
     * entry of DEFAULT_NAV_POI_PED, looks it up by code, and places its icon. POIs with no
     * categories, or no usable category, get no mark.
     */
    private void drawPedPOI(ITrip trip) {

        POISearchInformation poiResult = trip.getPOIsOnRoute();
        if (poiResult == null) {
            Nimlog.v("tilemap", "there is no poi");
            return;
        }

        for (int i = 0; i < poiResult.getResultCount(); i++) {

            Place place = poiResult.getPOI(i).getPlace();
            Intent poiIntent = new Intent();

            Category cate = null;

            // do search category and choose icon
            if (poiResult.getPOI(i).getPlace().getCategoriesCount() != 0) {
                // The labeled block lets a single break leave both loops at the first match.
                // Category order comes first, then the configured order; for example a code
                // "CafeBar" matches an entry "cafe".
                cateloop: {
                    for (int j = 0; j < place.getCategoriesCount(); j++) {
                        for (int k = 0; k < AppBuildConfig.DEFAULT_NAV_POI_PED.length; k++) {
                            if (place.getCategory(j).getCode().toLowerCase()
                                    .contains(AppBuildConfig.DEFAULT_NAV_POI_PED[k].toLowerCase())) {

                                String code = place.getCategory(j).getCode();
                                Nimlog.v("tilemap", "Ped POI category display: " + code);
                                cate = UiEngine.getInstance().getResourceEngine().getCategoryByCode(code);
                                break cateloop;
                            }

                        }
                    }
                }
                // Reached when no code matched, or when the lookup returned null; the log shows
                // the POI's first category code.
                if (null == cate) {
                    Nimlog.e("tilemap", "category error,code is "
                            + poiResult.getPOI(i).getPlace().getCategory(0).getCode());
                } else {
                    String code = cate.getCode();
                    String name = cate.getName();
                    Nimlog.v("tilemap", "Ped POI category retreived: " + ((code == null) ? "code null" : code) + " "
                            + ((name == null) ? "name null" : name));
                    Bitmap bitmap = cate.getIcon();
                    // The size is in dp and is turned into pixels for this screen, so icons keep
                    // the same physical size across densities.
                    int poiIconWidth = 24;
                    int poiIconHeight = 24;
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                            Utilities.dipToPix(getContext(), poiIconWidth),
                            Utilities.dipToPix(getContext(), poiIconHeight), true);

                    BitmapPlacemark mark = new BitmapPlacemark(false, place, scaled, scaled, 0, poiIntent, 1);
                    this.getTileMapView().getController().addPlacemark(mark);
                }
            } else {
                // A POI with zero categories is skipped without a mark.
                Nimlog.v("tilemap", "No Category for pedestrian POI, display nothing");
                continue;
            }
        }
    }

    /**
     * Strictly greater than: with DISTANTLIMIT 10, a distance of 10 returns false and the fix is
     * dropped, while 10.5 returns true.
     */
    private boolean isFartherThanLimit(GPSPosition from, GPSPosition to) {
        GeoPoint fromP = new GeoPoint(from.getLatitude(), from.getLongitude());
        GeoPoint toP = new GeoPoint(to.getLatitude(), to.getLongitude());

        return (fromP.distanceTo(toP) > DISTANTLIMIT);
    }

}
