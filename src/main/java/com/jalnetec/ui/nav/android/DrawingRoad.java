package com.jalnetec.ui.nav.android;

import java.nio.FloatBuffer;

/**
 * A road of a converted tile. Each part n is a triangle strip in the tile's vertex buffer
 * (fgVertexIndexes[n], fgVertexCounts[n] vertices) with its left and right edge lines
 * (bgLeftLine[n], bgRightLine[n], bgLineCounts[n] points each) in tile coordinates.
 */
public class DrawingRoad {

    /** Drawing order, 1 (first) to 7 (last). */
    public int priority;
    public NavMapConfig.RoadFormat roadFormat;
    public String label;
    public int[] fgVertexIndexes;
    public int[] fgVertexCounts;
    public int[] bgLineCounts;
    public FloatBuffer[] bgLeftLine;
    public FloatBuffer[] bgRightLine;
}
