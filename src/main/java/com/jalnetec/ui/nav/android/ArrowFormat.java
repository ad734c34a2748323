package com.jalnetec.ui.nav.android;

/**
 * Size of a maneuver arrow in screen pixels: the stem drawn along the route before and after the
 * turn point, and the arrow head.
 */
public class ArrowFormat {

    private final int pxBefore;
    private final int pxAfter;
    private final int headWidth;
    private final int headLength;

    public ArrowFormat(int pxBefore, int pxAfter, int headWidth, int headLength) {
        this.pxBefore = pxBefore;
        this.pxAfter = pxAfter;
        this.headWidth = headWidth;
        this.headLength = headLength;
    }

    public int getManArrowPxBefore() {
        return pxBefore;
    }

    public int getManArrowPxAfter() {
        return pxAfter;
    }

    public int getManArrowHeadWidth() {
        return headWidth;
    }

    public int getManArrowHeadLength() {
        return headLength;
    }
}
