package com.jalnetec.ui.nav.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.jalnetec.nb.navigation.ITrip;

/**
 * The GL view of turn-by-turn navigation. It hosts a {@link NavViewRenderer} and renders on
 * request. View modes: 1 startup, 2 follow, 3 frozen, 4 static maneuver; perspectives: 2 flat
 * (2D), 3 bird's eye (3D).
 */
public class NavView extends GLSurfaceView {

    private final NavViewRenderer renderer;
    private ITrip trip;
    private int viewMode = 2;
    private int perspective = 3;

    /**
     * @param poiCodes categories of the POIs along the route to show
     */
    public NavView(Context context, String[] poiCodes) {
        super(context);
        renderer = new NavViewRenderer(context, this, poiCodes);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setTrip(ITrip trip) {
        this.trip = trip;
        update();
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        update();
    }

    public void setViewMode(int viewMode, int perspective) {
        this.viewMode = viewMode;
        this.perspective = perspective;
        update();
    }

    public int getPerspective() {
        return perspective;
    }

    public void setPerspective(int perspective) {
        this.perspective = perspective;
        update();
    }

    /**
     * Asks for a new frame.
     */
    public void redraw() {
        requestRender();
    }

    /**
     * Frees the renderer's textures and bitmaps; call after onPause.
     */
    public void shutdown() {
        renderer.shutdown();
    }

    private void update() {
        renderer.setStatus(trip, viewMode, perspective, -1);
        requestRender();
    }
}
