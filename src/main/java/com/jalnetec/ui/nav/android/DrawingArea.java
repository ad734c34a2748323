package com.jalnetec.ui.nav.android;

/**
 * An area of a converted tile: a run of triangles in the tile's vertex buffer and its format.
 */
public class DrawingArea {

    public NavMapConfig.AreaFormat areaFormat;
    public int vertexIndex;
    public int vertexCount;
}
