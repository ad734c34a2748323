package com.jalnetec.ui.nav.android;

import com.jalnetec.ui.nav.android.util.Rect;

/**
 * A road name to show in the 3D/2D view. Its bounds are in window pixels (y up); the label's
 * pointer tip, at the middle of its bottom edge, stands on the road point it was placed at.
 */
public class RoadLabel {

    public String labelText;
    public boolean placed = false;
    public Rect bounds = new Rect(0, 0, 0, 0);
    /** Id of the label in the LabelMaker of the frame. */
    public int id = -1;

    public RoadLabel(String labelText) {
        this.labelText = labelText;
    }

    /**
     * Puts the pointer tip at (x, y); the size stays.
     */
    public void place(int x, int y) {
        bounds.x = x - bounds.w / 2;
        bounds.y = y;
    }
}
