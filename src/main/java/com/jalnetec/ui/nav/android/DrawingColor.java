package com.jalnetec.ui.nav.android;

/**
 * An RGBA colour for GL in 16.16 fixed point: 65536 is full intensity (or opaque).
 */
public class DrawingColor {

    public int r;
    public int g;
    public int b;
    public int a;

    /**
     * @param rgba colour as 0xRRGGBBAA
     */
    public DrawingColor(int rgba) {
        r = toFixed((rgba >>> 24) & 0xff);
        g = toFixed((rgba >>> 16) & 0xff);
        b = toFixed((rgba >>> 8) & 0xff);
        a = toFixed(rgba & 0xff);
    }

    private static int toFixed(int channel) {
        // 255 maps to 65536, 0 to 0
        return (channel * 65536 + 127) / 255;
    }
}
