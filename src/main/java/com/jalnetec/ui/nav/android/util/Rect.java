package com.jalnetec.ui.nav.android.util;

/**
 * An integer rectangle given by its corner (x, y) and size (w, h), as the label placement uses it.
 * Edges count as inside.
 */
public class Rect {

    public int x;
    public int y;
    public int w;
    public int h;

    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public boolean contains(int px, int py) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }

    /**
     * True when the other rectangle lies wholly inside this one.
     */
    public boolean contains(Rect r) {
        return r.x >= x && r.y >= y && r.x + r.w <= x + w && r.y + r.h <= y + h;
    }

    public boolean intersects(Rect r) {
        return r.x <= x + w && x <= r.x + r.w && r.y <= y + h && y <= r.y + r.h;
    }
}
