/*
 * Turns a vector tile's areas and roads into GL geometry measured from the tile's north-west
 * corner. convertTile sets that corner and resets the shared vertex array. It then ear-clips each
 * area outline into triangles and widens each road polyline into a strip with two vertices per
 * point. Both kinds append through addVertex, and each DrawingArea and DrawingRoad records its
 * start index and count in that array. Finally the used part of the array is copied into one
 * native-order direct FloatBuffer. toTile subtracts mX and mY, so it may only run after they are
 * set.
 */
package com.jalnetec.ui.nav.android;

import com.jalnetec.nb.data.DataArea;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.DataRoad;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.util.Spatial;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A vector tile made ready for GL: areas as triangles and roads as triangle strips with edge
 * lines, all in tile coordinates (Mercator units from the tile's north-west corner, times 65536).
 */
public class DrawingTile {

    /**
     * One Mercator unit becomes 65536 tile units, the same scale VectorMapStatus uses for world
     * coordinates.
     */
    private static final double WC_SCALE = 65536.0;

    /** Mercator x and y of the tile's north-west corner. */
    public double mX;
    public double mY;
    /** x, y pairs of every area and road vertex. */
    public FloatBuffer vertexBuffer;
    public DrawingArea[] areas = new DrawingArea[0];
    public DrawingRoad[] roads = new DrawingRoad[0];

    /**
     * Starts with room for 128 vertices and doubles in addVertex when full; it is kept between
     * conversions and only vertexCount is reset.
     */
    private float[] vertices = new float[256];
    private int vertexCount = 0;

    /**
     * Mercator x of a tile edge.
     *
     * @param corner 0 west edge, 1 east edge
     */
    public static float tileToMercatorX(int tx, int corner, int tz) {
        return (float) Spatial.tileToMercatorX(tx, corner, tz);
    }

    /**
     * Mercator y of a tile edge.
     *
     * @param corner 0 north edge, 1 south edge
     */
    public static float tileToMercatorY(int ty, int corner, int tz) {
        return (float) Spatial.tileToMercatorY(ty, corner, tz);
    }

    /**
     * Builds the drawing data of the tile. Road widths come from the config in pixels at the map's
     * 2 metres per pixel, using the latitude in the status.
     */
    public void convertTile(VectorMapStatus status, DataVectorTile tile, NavMapConfig config) {
        mX = Spatial.tileToMercatorX(tile.tx, 0, tile.tz);
        mY = Spatial.tileToMercatorY(tile.ty, 0, tile.tz);
        // Vertex indexes stored in this tile's areas and roads count from zero again.
        vertexCount = 0;

        int nAreas = tile.areas == null ? 0 : tile.areas.size();
        // One slot per input area, unlike roads, which are compacted; an area with no outline or
        // no triangles leaves a null entry, so readers must check for null.
        areas = new DrawingArea[nAreas];
        for (int i = 0; i < nAreas; i++) {
            DataArea area = (DataArea) tile.areas.elementAt(i);
            if (area.outline == null) {
                continue;
            }
            int first = vertexCount;
            float[][] pts = toTile(area.outline);
            triangulate(pts[0], pts[1]);
            // An outline with fewer than three distinct points adds no vertices and gets no
            // DrawingArea.
            if (vertexCount > first) {
                DrawingArea da = new DrawingArea();
                da.areaFormat = config.getAreaFormat(area.kind);
                da.vertexIndex = first;
                da.vertexCount = vertexCount - first;
                areas[i] = da;
            }
        }

        int nRoads = tile.roads == null ? 0 : tile.roads.size();
        DrawingRoad[] all = new DrawingRoad[nRoads];
        int kept = 0;
        for (int i = 0; i < nRoads; i++) {
            DataRoad road = (DataRoad) tile.roads.elementAt(i);
            // A single point gives no direction for the road's normal.
            if (road.polyline == null || road.polyline.getNumSegments() < 2) {
                continue;
            }
            DrawingRoad dr = new DrawingRoad();
            dr.priority = Math.max(1, Math.min(7, road.priority));
            dr.roadFormat = config.getRoadFormat(road.priority);
            dr.label = road.label;
            // Pixels times 2 metres per pixel gives metres; dividing by metres per Mercator unit
            // and scaling gives tile units, then halved. Example: width 5 and cosLatRadius
            // 4,000,000 give 10 / 4e6 * 65536 / 2 ≈ 0.082.
            float half = (float) (dr.roadFormat.getWidth() * 2 / status.cosLatRadius * WC_SCALE / 2);
            float[][] pts = toTile(road.polyline);
            convertRoad(dr, pts[0], pts[1], half);
            all[kept++] = dr;
        }
        roads = new DrawingRoad[kept];
        System.arraycopy(all, 0, roads, 0, kept);

        // Only the first vertexCount x, y pairs are copied; the rest of the array is spare room.
        vertexBuffer = makeBuffer(vertices, vertexCount * 2);
    }

    private float[][] toTile(DataPolyLine line) {
        int n = line.getNumSegments();
        float[] xs = new float[n];
        float[] ys = new float[n];
        double[] x = new double[1];
        double[] y = new double[1];
        for (int i = 0; i < n; i++) {
            Spatial.mercatorForward(line.getLat(i), line.getLon(i), x, y);
            xs[i] = (float) ((x[0] - mX) * WC_SCALE);
            ys[i] = (float) ((y[0] - mY) * WC_SCALE);
        }
        return new float[][] { xs, ys };
    }

    /**
     * One strip part: at each point a vertex on the left and on the right, half the width away
     * along the normal of the neighbouring segments; the edge lines join those vertices.
     */
    private void convertRoad(DrawingRoad dr, float[] xs, float[] ys, float half) {
        int n = xs.length;
        float[] left = new float[n * 2];
        float[] right = new float[n * 2];
        int first = vertexCount;
        for (int i = 0; i < n; i++) {
            // Endpoints use their one neighbouring segment; inner points use the chord from the
            // previous to the next point.
            int a = Math.max(0, i - 1);
            int b = Math.min(n - 1, i + 1);
            float dx = xs[b] - xs[a];
            float dy = ys[b] - ys[a];
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            // When both neighbours coincide the offset is zero, so both vertices collapse onto the
            // point instead of dividing by zero.
            float nx = len == 0 ? 0 : -dy / len * half;
            float ny = len == 0 ? 0 : dx / len * half;
            // The normal is (-dy, dx) scaled to half; for dx = 10, dy = 0, half = 2 the left
            // vertex lies at y + 2 and the right at y - 2.
            left[i * 2] = xs[i] + nx;
            left[i * 2 + 1] = ys[i] + ny;
            right[i * 2] = xs[i] - nx;
            right[i * 2 + 1] = ys[i] - ny;
            // Alternating left and right vertices is the order a triangle strip needs to form a
            // quad between consecutive points.
            addVertex(left[i * 2], left[i * 2 + 1]);
            addVertex(right[i * 2], right[i * 2 + 1]);
        }
        dr.fgVertexIndexes = new int[] { first };
        dr.fgVertexCounts = new int[] { n * 2 };
        dr.bgLineCounts = new int[] { n };
        dr.bgLeftLine = new FloatBuffer[] { makeBuffer(left, left.length) };
        dr.bgRightLine = new FloatBuffer[] { makeBuffer(right, right.length) };
    }

    /**
     * Ear clipping of a simple polygon; each triangle's three vertices are added.
     */
    private void triangulate(float[] xs, float[] ys) {
        int n = xs.length;
        // A closing point equal to the first is dropped so the polygon has no duplicate vertex.
        if (n > 1 && xs[0] == xs[n - 1] && ys[0] == ys[n - 1]) {
            n--;
        }
        if (n < 3) {
            return;
        }
        int[] idx = new int[n];
        // Shoelace sum, twice the signed area; a positive value means the points run
        // counter-clockwise.
        double area = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area += xs[i] * ys[j] - xs[j] * ys[i];
        }
        // counter-clockwise order
        for (int i = 0; i < n; i++) {
            // Reversing clockwise input lets isEar treat a positive cross product as convex.
            idx[i] = area > 0 ? i : n - 1 - i;
        }
        int count = n;
        int i = 0;
        int misses = 0;
        // misses counts rejections in a row; a full pass without an ear ends the loop, and the
        // remaining points are then emitted only if three are left.
        while (count > 3 && misses < count) {
            int a = idx[(i + count - 1) % count];
            int b = idx[i % count];
            int c = idx[(i + 1) % count];
            if (isEar(xs, ys, idx, count, a, b, c)) {
                addVertex(xs[a], ys[a]);
                addVertex(xs[b], ys[b]);
                addVertex(xs[c], ys[c]);
                int at = i % count;
                // Removing b shifts later indexes left, so i now points at the vertex after b.
                System.arraycopy(idx, at + 1, idx, at, count - at - 1);
                count--;
                misses = 0;
            } else {
                i++;
                misses++;
            }
            // Keeps i inside the shrinking list.
            i = count == 0 ? 0 : i % count;
        }
        if (count == 3) {
            addVertex(xs[idx[0]], ys[idx[0]]);
            addVertex(xs[idx[1]], ys[idx[1]]);
            addVertex(xs[idx[2]], ys[idx[2]]);
        }
    }

    private static boolean isEar(float[] xs, float[] ys, int[] idx, int count, int a, int b, int c) {
        // A reflex or collinear corner at b is not an ear.
        if (cross(xs, ys, a, b, c) <= 0) {
            return false;
        }
        for (int k = 0; k < count; k++) {
            int p = idx[k];
            if (p == a || p == b || p == c) {
                continue;
            }
            // Any other remaining vertex inside or on the triangle a, b, c blocks it.
            if (cross(xs, ys, a, b, p) >= 0 && cross(xs, ys, b, c, p) >= 0 && cross(xs, ys, c, a, p) >= 0) {
                return false;
            }
        }
        return true;
    }

    private static double cross(float[] xs, float[] ys, int a, int b, int c) {
        return (double) (xs[b] - xs[a]) * (ys[c] - ys[a]) - (double) (ys[b] - ys[a]) * (xs[c] - xs[a]);
    }

    private void addVertex(float x, float y) {
        if ((vertexCount + 1) * 2 > vertices.length) {
            float[] grown = new float[vertices.length * 2];
            System.arraycopy(vertices, 0, grown, 0, vertexCount * 2);
            vertices = grown;
        }
        vertices[vertexCount * 2] = x;
        vertices[vertexCount * 2 + 1] = y;
        vertexCount++;
    }

    private static FloatBuffer makeBuffer(float[] data, int length) {
        // At least 4 bytes are allocated so an empty road or tile still gets a buffer; direct
        // native-order storage is the form GL vertex pointers read.
        ByteBuffer bb = ByteBuffer.allocateDirect(Math.max(1, length) * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(data, 0, length);
        // Rewinds so GL reads from the first float.
        fb.position(0);
        return fb;
    }
}
