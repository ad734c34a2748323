/*
 * Draws a navigation map for one trip with OpenGL ES, as the renderer behind a GLSurfaceView.
 * onSurfaceCreated builds the icon textures and label maker, onSurfaceChanged records the
 * viewport, and onDrawFrame reads the trip, view mode, perspective and maneuver index last given
 * to setStatus. Each frame picks a centre and heading and sets a projection rotated by that
 * heading. It then draws, in order, vector tiles with their road labels, the route highlight and
 * its edges, maneuver arrows, labels, POI and speed camera icons, the destination and the avatar.
 * The VectorMapStatus (position, visible bounds, label list) and two Projectors that turn world
 * coordinates into screen pixels are shared by all steps. last_pt and last_dir carry the end of
 * the last arrow stem from routePolylineToTristrip to the arrow-head methods.
 */
package com.jalnetec.ui.nav.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.atlasbook.navigation.TripUtils;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.NimProfiler;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.SpeedCameraPlace;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.ui.nav.android.util.LabelMaker;
import com.jalnetec.ui.nav.android.util.Projector;
import com.jalnetec.ui.nav.android.util.Rect;
import com.jalnetec.ui.nav.android.util.Texture;
import com.jalnetec.util.MathVector;
import com.jalnetec.util.Spatial;
import com.alvedor.DROID.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * As a GLSurfaceView.Renderer its callbacks run on the GL thread. The gl field keeps the GL10
 * passed to the latest callback, and every private draw method uses it, so those methods only work
 * while a callback is running.
 */
public class NavViewRenderer implements GLSurfaceView.Renderer {

    // texture ids
    private static final int ICON_DEST = 0;
    // 1 and 2 for 2D dynamic avatar
    private static final int ICON_AVATAR_2D = 1;
    /**
     * These two icons alternate on successive frames while the GPS is static (see getAvatarIcon).
     * Every ICON_* value indexes texture and textureBmp, so each must stay below NUMBER_ICONS.
     */
    private static final int ICON_AVATAR_GPS_2D = 2;
    private static final int ICON_AVATAR_GPS_2D_2 = 3;
    // 4, 5, and 6 for 3D dynamic avatar
    private static final int ICON_AVATAR_3D = 4;
    private static final int ICON_AVATAR_GPS_3D = 5;
    private static final int ICON_AVATAR_GPS_3D_2 = 6;
    private static final int ICON_CAMERA = 7;
    /**
     * Values for the avatar field, which remembers which static icon was shown last so
     * getAvatarIcon can switch to the other one on the next frame.
     */
    private static final byte AVATAR_GPS_NORMAL = 0;
    private static final byte AVATAR_GPS_STATIC = 1;
    private static final byte AVATAR_GPS_STATIC_2 = 2;
    private static final int VECMAP_SCALE = 2;
    private static final boolean DEBUG_TILES = false;

    /**
     * Category code prefixes passed to the three-argument constructor. drawPOIs matches a place's
     * category codes against them with startsWith, and the matching position indexes
     * poiIconTextures.
     */
    private String[] poiCategories;

    private FloatBuffer labelBoundBuffer;

    /**
     * Both arrays run parallel to poiCategories. A bitmap stays null when the category lookup
     * fails.
     */
    private Bitmap[] poiIconBmps;
    private Texture[] poiIconTextures;
    /* stores currently used avatar */
    private byte avatar = AVATAR_GPS_NORMAL;
    /**
     * Written by setStatus and read on the next frame. A perspective of 3 selects gluPerspective
     * and 2 selects gluOrtho2D; any other value leaves the projection matrix at identity.
     */
    private int viewMode;
    private int perspective;
    private int manueverNumber = -1;
    private NavView view;
    private NavMapConfig config;
    /**
     * Per-frame map state shared with DrawingTile.convertTile: user position, heading, visible
     * lat/lon and tile ranges, eye settings and the road label list.
     */
    VectorMapStatus status;
    private ITrip trip = null;
    /**
     * mProjector1 captures the matrices right after the heading rotation, so it maps world
     * coordinates to pixels; it is used for tile visibility, icons and labels. mProjector2 is
     * refreshed inside drawTile after the per-tile translate, so it projects a tile's local
     * vertices.
     */
    private Projector mProjector1, mProjector2;
    // textures
    private boolean textureInitialized = false;
    /**
     * NUMBER_ICONS is a static compile-time constant, so these instance initializers may use it
     * before its declaration.
     */
    private Texture[] texture = new Texture[NUMBER_ICONS];
    private Bitmap[] textureBmp = new Bitmap[NUMBER_ICONS];
    private static final int NUMBER_ICONS = 8;
    /**
     * Text of the label placed at the route origin by addStartLabel, read once from resources.
     */
    private String startStr;
    // keep track of last point in polyline
    private MathVector last_pt = new MathVector(), last_dir = new MathVector();
    // labels
    private LabelMaker mLabels;
    /**
     * Size of the LabelMaker's text texture, used only when initTexture creates the LabelMaker for
     * the first time.
     */
    private static final int LABEL_TEXTURE_WIDTH = 1024;
    private static final int LABEL_TEXTURE_HEIGHT = 64;
    private Paint mLabelPaint;
    /**
     * Display density. It multiplies the label text size and the drawn size and offset of every
     * icon.
     */
    private float scale;
    /**
     * Scratch array reused for single-point projections. Indexes 0 to 3 hold the input point (x,
     * y, 0, 1), and the projector writes screen x and y from index 4.
     */
    private float[] mScratch = new float[8];
    /**
     * Nine x,y vertices for a label background. The constructor sets the first three once, as a
     * pointer triangle; drawRoadLabels rewrites the other six for each label.
     */
    private float[] labelBound = new float[18];
    /**
     * Passed to getTile as the download flag. Off-route frames force it to true; otherwise it
     * holds the previous frame's "more than one missing tile" result.
     */
    private boolean download = false;
    /**
     * Makes profileNav("DRAW TILES") fire only for the first tile this renderer ever draws.
     */
    private boolean logged = false;
    private GL10 gl;
    /**
     * Crop rectangle reused by drawIcon for GL_TEXTURE_CROP_RECT_OES: origin 0,0 and the icon's
     * full width and height.
     */
    private int[] crop = new int[4];
    private int width;
    private int height;
    /**
     * Filled each frame by getRoutePolyline with the maneuver polylines near the visible area. The
     * highlight drawing and placeLabel read it, and placeLabel keeps labels off these lines.
     */
    private Vector<DataPolyLine> routePloylines;
    private int tz;
    /**
     * One-shot flag. onDrawFrame clears it before drawing, skips tiles, labels, arrows, POIs and
     * cameras for that frame, and then asks the view to redraw so a full frame follows.
     */
    private boolean isFastDraw;

    /**
     * Decodes all icon bitmaps up front and keeps them. Textures need the GL context that only
     * onSurfaceCreated supplies, so initTexture uploads them from these bitmaps each time a
     * surface is created.
     */
    public NavViewRenderer(Context context, NavView view) {
        super();
        NimProfiler.enter("NavViewRenderer");
        this.view = view;
        config = new NavMapConfig();
        status = new VectorMapStatus();
        mProjector1 = new Projector();
        mProjector2 = new Projector();

        startStr = context.getString(R.string.IDS_START);
        scale = context.getResources().getDisplayMetrics().density;

        mLabelPaint = new Paint();
        // Label text size is 14 density-scaled pixels; for example, a density of 2.0 gives 28 px
        // text.
        mLabelPaint.setTextSize(14.0f * scale);
        mLabelPaint.setAntiAlias(true);

        textureBmp[ICON_DEST] = decodeRawBitmap(context, R.drawable.dt);
        textureBmp[ICON_AVATAR_2D] = decodeRawBitmap(context,
                R.drawable.avatar_2d_32px);
        textureBmp[ICON_AVATAR_GPS_2D] = decodeRawBitmap(context,
                R.drawable.gps_static);
        textureBmp[ICON_AVATAR_GPS_2D_2] = decodeRawBitmap(context,
                R.drawable.gps_static_2);

        textureBmp[ICON_AVATAR_3D] = decodeRawBitmap(context,
                R.drawable.avatar_3d_32px);
        textureBmp[ICON_AVATAR_GPS_3D] = decodeRawBitmap(context,
                R.drawable.gps_static_3d);
        textureBmp[ICON_AVATAR_GPS_3D_2] = decodeRawBitmap(context,
                R.drawable.gps_static_2_3d);
        textureBmp[ICON_CAMERA] = decodeRawBitmap(context, R.drawable.speed_camera);
        routePloylines = new Vector<DataPolyLine>();

        // The first three vertices (-3,8), (0,0), (3,8) form a small pointer whose tip is at the
        // origin. drawRoadLabels translates that tip to the label's anchor, and the box is drawn
        // from y = 8 upward.
        labelBound[0] = -3.0f;
        labelBound[1] = 8.0f;
        labelBound[2] = 0.0f;
        labelBound[3] = 0.0f;
        labelBound[4] = 3.0f;
        labelBound[5] = 8.0f;
        NimProfiler.exit("NavViewRenderer");
    }

    /**
     * Looks up each code's Category through the UiEngine resource engine and keeps only its icon
     * bitmap; initTexture creates the textures later. A null or empty poiCat leaves all POI arrays
     * null.
     */
    public NavViewRenderer(Context context, NavView navView, String[] poiCat) {
        this(context, navView);
        if (poiCat != null && poiCat.length != 0) {
            this.poiCategories = poiCat;
            poiIconBmps = new Bitmap[poiCat.length];
            poiIconTextures = new Texture[poiCat.length];
            for (int i = 0; i < poiCat.length; i++) {
                Category category = UiEngine.getInstance().getResourceEngine().getCategoryByCode(poiCat[i]);
                if (category == null) {
                    Nimlog.e(this, "Can't get category");
                    poiIconBmps[i] = null;
                } else {
                    poiIconBmps[i] = category.getIcon();
                }
            }
        }
    }

    /**
     * Runs for each new GL context. initTexture creates all textures for it, and dithering and the
     * depth test are turned off because layers are painted in call order, later ones over earlier
     * ones.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        NimProfiler.enter("onSurfaceCreated");
        this.gl = gl;

        initTexture(gl);

        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glDisable(GL10.GL_DEPTH_TEST);

        // Vertex arrays are enabled once here. Every later draw only swaps the buffer with
        // glVertexPointer.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Makes the first frame on a new surface a quick one, which then requests the full redraw.
        setFastDraw();
        NimProfiler.exit("onSurfaceCreated");
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        NimProfiler.enter("onSurfaceChanged()");
        width = w;
        height = h;

        // Landscape means strictly wider than tall, so a square surface counts as portrait.
        status.landscape = (width > height);

        this.gl = gl;
        gl.glViewport(0, 0, width, height);

        // Both projectors use the full viewport, so projected points are in the same pixel space
        // drawIcon uses with glOrthof(0, width, 0, height).
        mProjector1.setCurrentView(0, 0, width, height);
        mProjector2.setCurrentView(0, 0, width, height);
        NimProfiler.exit("onSurfaceChanged()");
    }

    /**
     * The background is cleared even when no trip is set, so an empty map still shows the
     * configured colour. Everything after that needs a trip.
     */
    public void onDrawFrame(GL10 gl) {
        NimProfiler.enter("onDrawFrame()");
        double lat = 0, lon = 0;
        // The flag is copied and cleared at the start, so a setFastDraw call made during this
        // frame counts for the next one.
        boolean isFast = isFastDraw;
        isFastDraw = false;
        float heading = 0;
        this.gl = gl;

        DrawingColor bgColor;
        if (TripUtils.isOnFerry(trip)) {
            bgColor = config.getFerryBackgroundColor();
        } else {
            bgColor = config.getBackgroundColor();
        }
        
        // The x variants take 16.16 fixed-point values, so DrawingColor components are read that
        // way; 65536 is 1.0 elsewhere in this class.
        gl.glClearColorx(bgColor.r, bgColor.g, bgColor.b, bgColor.a);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        
        if (trip == null) {
            NimProfiler.exit("onDrawFrame()");
            return;
        }

        // Cleared every frame with a trip so getRoutePolyline rebuilds it. An early return below
        // leaves it empty until the next frame.
        routePloylines.clear();
        int viewType;
        int currPerspective;
        viewType = viewMode;
        currPerspective = perspective;
        try {
            NavManeuver maneuver;
            // In view mode 4 the map centres on the maneuver chosen in setStatus. The heading
            // comes from walking back along its polyline twice the arrow format's before-stem
            // value. A missing maneuver ends the frame after the clear.
            if (viewType == 4) {
                maneuver = trip.getRouteInfo().getManeuver(manueverNumber);
                if (maneuver == null) {
                    NimProfiler.exit("onDrawFrame()");
                    return;
                }
                ArrowFormat arrow_format = config.getArrowFormat(maneuver.getCommand());
                double man_stem_before = arrow_format.getManArrowPxBefore() * 2;
                lat = maneuver.getPoint().latitude;
                lon = maneuver.getPoint().longitude;
                heading = (float)getSimpleTurnmapHeading(maneuver, man_stem_before);
            } else if (viewType == 1) {
                lat = trip.getNavigationState().getLatitude();
                lon = trip.getNavigationState().getLongitude();
                heading = (float)Utilities.degreeOfTwoPoints(lat, lon, trip.getRouteInfo().getOrigin().getLocation()
                        .getLatitude(), trip.getRouteInfo().getOrigin().getLocation().getLongitude());
            } else if (viewType == 3) {
                // do nothing
            } else {
                // Other modes use the adjusted position and heading. A -999.0 latitude or
                // longitude switches to the current GPS fix, and a -999.0 heading becomes 0.
                lat = trip.getNavigationState().getAdjustedLatitude();
                lon = trip.getNavigationState().getAdjustedLongitude();
                heading = (float)trip.getNavigationState().getHeading();
                // fall back to the current GPS fix when there is no adjusted position
                if (lat == -999.0 || lon == -999.0) {
                    GPSPosition pos = trip.getNavigationState().getCurrentFix();
                    lat = pos.getLatitude();
                    lon = pos.getLongitude();
                }
                if (heading == -999.0)
                    heading = 0;
            }
            // tz is read every frame from the vector map properties and passed to the DrawingTile
            // mercator helpers in isTileVisible and debugTile.
            tz = trip.getVectorMapInfo().getProperty().getTz();
            // Only the background is drawn when any of the three values still equals -999.0 here,
            // for example when the GPS fix used as fallback also carries it.
            if (lat == -999.0 || lon == -999.0 || heading == -999.0) {
                NimProfiler.exit("onDrawFrame()");
                return;
            }
            // In view mode 3 nothing above sets lat, lon or heading, so they stay 0. The status
            // keeps the position and heading set by an earlier frame, and the avatar is drawn at
            // 0,0, where drawIcon normally drops it as outside the bounds.
            if (viewType != 3) {
                status.setUserPosition(lat, lon, tz);
                status.setHeading(heading);
            }

            gl.glMatrixMode(GL10.GL_PROJECTION);
            // reset projection matrix
            gl.glLoadIdentity();
            // calculate the aspect ratio of the window
            float ratio = (float)width / height;

            // In perspective 3 the field of view is 45 degrees with aspect 1.0 and clip planes at
            // 0.001 and 1000000. The eye sits at (0, eyeOffset, eyeHeight) and looks at (0,
            // eyeDistance, 0) with z up; view mode 4 uses the static eye values.
            if (currPerspective == 3) {
                GLU.gluPerspective(gl, 45.0f, 1.0f, 0.001f, 1000000.0f);

                if (viewMode != 4) {
                    GLU.gluLookAt(gl, 0, status.eyeOffsetLandscape, status.eyeHeight, 0, status.eyeDistanceLandscape,
                            0, 0, 0, 1);
                } else {
                    GLU.gluLookAt(gl, 0, status.eyeOffsetStaticLandscape, status.eyeHeight, 0,
                            status.eyeDistanceStaticLandScape, 0, 0, 0, 1);
                }
            } else if (currPerspective == 2) {
                // The orthographic view is 2 * half2DWidth wide and that width divided by the
                // aspect ratio high. Outside mode 4 the centre sits a quarter of the way up. For
                // example, half2DWidth 100 on a 480x960 surface (ratio 0.5) gives a height of 400,
                // so Ymin = -100 and Ymax = 300. Mode 4 mirrors this and puts the centre three
                // quarters up.
                float Xmin, Xmax, Ymin, Ymax;
                Xmin = -status.half2DWidth;
                Xmax = status.half2DWidth;
                if (viewMode != 4) {
                    Ymin = -status.half2DWidth * 2 / ratio / 4;
                    Ymax = status.half2DWidth * 2 / ratio * 3 / 4;
                } else {
                    Ymin = -status.half2DWidth * 2 / ratio * 3 / 4;
                    Ymax = status.half2DWidth * 2 / ratio / 4;
                }

                GLU.gluOrtho2D(gl, Xmin, Xmax, Ymin, Ymax);
            }

            // The model-view holds only the heading rotation about z. Each tile, label and icon
            // adds its own translate inside a push/pop pair.
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            // reset model matrix
            gl.glLoadIdentity();
            gl.glRotatef(status.getHeading(), 0, 0, 1);

            // The snapshot must follow the final projection and rotation, because isTileVisible,
            // addStartLabel, placeLabel and drawIcon all project through mProjector1.
            mProjector1.getCurrentProjection(gl);
            mProjector1.getCurrentModelView(gl);

            // put all route_polylines together
            getRoutePolyline();
            // While the route is recalculating, the start label, route highlight and maneuver
            // arrows are all left out.
            status.recalc = trip.getNavigationState().isRecalcRoute();
            
            // Labels are collected before drawTiles because drawTile places them on matching roads
            // while it draws. Highlight and arrows are then drawn over the roads, and the label
            // text over all of these.
            if (!isFast) {
                // Render Roads
                if (status.draw_labels) {
                    addRoadLabels();
                }
                drawTiles();
            }
            // Route Polyline and Heading On Route
            if (status.recalc == false) {
                drawRouteHighlight();
                drawRouteHighlightEdge();
            }
            if (!isFast) {
                // Add Maneuver Arrows
                if (status.recalc == false) {
                    drawManeuverArrows(trip.getNavigationState().getCurrManeuverNumber(), false);
                }

                if (status.draw_labels) {
                    drawRoadLabels();
                    // Pairs with the mLabels.initialize call at the start of drawRoadLabels, so
                    // labels are rebuilt from scratch each full frame.
                    mLabels.shutdown(gl);
                }
               
                drawPOIs();
                drawSpeedCamera();
            }
            // The destination and the avatar are drawn in fast frames too, so the user always sees
            // them.
            drawDestination();

            // user avatar
            if (viewType != 4) {
                // The avatar is drawn at the frame centre, except in view mode 4, where the centre
                // is a maneuver point.
                drawIcon(texture[getAvatarIcon()], lat, lon, 0, 0, scale);
            }
        } catch (Exception e) {
            // Any exception ends the rest of the frame's drawing and is only logged. Whatever was
            // drawn before it stays on screen.
            NimProfiler.log(e.toString());
        }
        if (isFast) {
            // A fast frame asks the view for another frame; since isFastDraw is now false, that
            // one draws all layers.
            view.redraw();
        }
        NimProfiler.exit("onDrawFrame()");
    }

    /**
     * Stores what the next onDrawFrame reads. A null trip makes frames draw only the background.
     */
    public void setStatus(ITrip trip, int mode, int perspect, int manueverIndex) {
        this.trip = trip;
        viewMode = mode;
        perspective = perspect;
        manueverNumber = manueverIndex;
    }

    /**
     * Init the texture, labels for zooming.
     */
    private final void initTexture(GL10 gl) {
        // Runs on every onSurfaceCreated. Textures from an earlier surface are deleted first, then
        // every icon and POI bitmap kept since construction is uploaded again.
        int i;

        // remove any existing textures
        if (textureInitialized) {
            for (i = 0; i < NUMBER_ICONS; i++) {
                if (texture[i] != null) {
                    texture[i].delete(gl);
                }
            }
            if (poiIconBmps != null) {
                for (i = 0; i < poiIconBmps.length; i++) {
                    if (poiIconTextures[i] != null) {
                        poiIconTextures[i].delete(gl);
                    }
                }
            }
        }

        // Entries line up with the ICON_* indexes used by drawIcon calls and getAvatarIcon.
        for (i = 0; i < NUMBER_ICONS; i++) {
            texture[i] = new Texture(gl, textureBmp[i]);
        }
        if (poiIconBmps != null) {
            for (i = 0; i < poiIconBmps.length; i++) {
                poiIconTextures[i] = poiIconBmps == null ? null : new Texture(gl, poiIconBmps[i]);
            }
        }
        // One LabelMaker is created on the first call and reused. An existing one is shut down
        // before initialize so each new surface starts it afresh.
        if (mLabels != null)
            mLabels.shutdown(gl);
        else
            mLabels = new LabelMaker(true, LABEL_TEXTURE_WIDTH, LABEL_TEXTURE_HEIGHT);
        mLabels.initialize(gl);
        // Tells the next initTexture that textures exist to delete; shutdown resets it.
        textureInitialized = true;
    }

    /**
     * draw ground tiles, going through data-structure
     */
    final void drawTiles() {
        // Visits every tile in status.min_tx..max_tx by min_ty..max_ty that isTileVisible accepts.
        // It draws each tile that getTile returns and counts missing ones to decide whether the
        // next frame asks getTile to download.
        DataVectorTile ptile;
        int download_count = 0, tx, ty, pass;

        // Off route, this frame's getTile calls ask for downloads whatever the last frame decided.
        if (trip.getNavigationState().isOnRoute() == false) {
            // if off route
            download = true;
        }

        // drawTile draws areas and roads only on pass 0. Pass 1 fetches the tiles and counts
        // missing ones again without drawing anything.
        for (pass = 0; pass < 2; pass++) {
            download_count = 0;

            for (tx = status.min_tx; tx <= status.max_tx; tx++) {
                for (ty = status.min_ty; ty <= status.max_ty; ty++) {
                    if (isTileVisible(tx, ty)) {
                        ptile = trip.getVectorMapInfo().getTile(tx, ty, status.tz, download, 0);
                        if (ptile == null) {
                            // missing tiles on the border of the visible range do not count towards downloading
                            if ((tx == status.m_userpos_tx) && (ty == status.m_userpos_ty)) {
                                download_count++;
                            }

                            // A missing tile counts once if it is the user's tile and once if it
                            // is inside the range rather than on its border. For example, with
                            // range 0..4 a missing (2,2) that is also the user's tile counts 2, a
                            // missing border tile (0,3) counts 0, and a missing interior (1,1)
                            // counts 1.
                            if ((tx == status.min_tx) || (tx == status.max_tx) || (ty == status.min_ty)
                                    || (ty == status.max_ty)) {

                            } else {
                                download_count++;
                            }
                        }

                        if (ptile != null) {
                            drawTile(ptile, pass);
                        }
                    }
                }
            }
        }

        // The counter is reset at the start of each pass, so only pass 1's count decides.
        // Downloading stays on when more than one is counted, so one missing interior tile alone
        // turns it off, but a missing user tile inside the range turns it on.
        download = (download_count > 1);
        if (download)
            System.out.println("download = true");
    }

    /**
     * Draws one tile translated from its mercator origin relative to status.m_mappos. The tile is
     * converted once into a DrawingTile that holds its vertex buffer, areas and roads.
     */
    private final void drawTile(DataVectorTile ptile, int pass) {
        if (!logged) {
            TripUtils.profileNav("DRAW TILES");
            logged = true;
        }

        // The converted DrawingTile is cached on the tile object, so later frames reuse its vertex
        // buffers. The conversion uses the status and config at the time of first use.
        DrawingTile pdtile = (DrawingTile)ptile.drawingData;

        if (pdtile == null) {
            pdtile = new DrawingTile();

            pdtile.convertTile(status, ptile, config);
            ptile.drawingData = pdtile;
        }
        float m32;

        gl.glPushMatrix();
        // The mercator offset from map position to tile origin is multiplied by 65536 for the
        // translate; a difference of 0.001 moves the tile 65.536 units. debugTile uses the same
        // factor.
        m32 = 65536.0f;
        // move tile into position
        gl.glTranslatef((float)((pdtile.mX - status.m_mappos_x) * m32), (float)((pdtile.mY - status.m_mappos_y) * m32),
                0);

        // Captured after this tile's translate, so vertices read from pdtile.vertexBuffer below
        // project straight to screen pixels for label placement.
        mProjector2.getCurrentProjection(gl);
        mProjector2.getCurrentModelView(gl);

        // Areas and road foregrounds all index into this one buffer by vertex index and count.
        // Null area entries are skipped.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, pdtile.vertexBuffer);

        if (pass == 0) {
            for (int i = 0; i < pdtile.areas.length; i++) {
                DrawingArea area = pdtile.areas[i];

                if (area != null) {
                    DrawingColor color = area.areaFormat.color;
                    gl.glColor4x(color.r, color.g, color.b, color.a);
                    gl.glDrawArrays(GL10.GL_TRIANGLES, area.vertexIndex, area.vertexCount);
                }
            }
        }

        // draw the roads and attach road labels to roads with a matching name
        if (pass == 0) {
            // add the roads
            for (int priority = 1; priority <= 7; priority++) {
                // One full scan of the roads per priority from 1 to 7, so higher priorities are
                // painted over lower ones. A road whose priority is outside 1..7 is never drawn.
                for (int i = 0; i < pdtile.roads.length; i++) {
                    DrawingRoad proad = pdtile.roads[i];

                    if (proad.priority != priority) {
                        continue;
                    }

                    // Smoothing and blending are on only for the edge lines and are turned off
                    // again before the filled foreground strips.
                    gl.glEnable(GL10.GL_LINE_SMOOTH);
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_DONT_CARE);
                    gl.glLineWidth(1);

                    int n;
                    DrawingColor color = proad.roadFormat.getColor();
                    // Each part n of a road has a left and a right edge buffer with
                    // bgLineCounts[n] points. Parts with zero points are skipped, and the edges
                    // are drawn fully opaque whatever the format's alpha.
                    int m = proad.bgLineCounts.length;

                    // draw background
                    gl.glColor4x(color.r, color.g, color.b, 65536);
                    for (n = 0; n < m; n++) {
                        // make sure theres more visible than 0 segments
                        if (proad.bgLineCounts[n] != 0) {
                            drawLineStrip(0, proad.bgLineCounts[n], proad.bgLeftLine[n]);
                            drawLineStrip(0, proad.bgLineCounts[n], proad.bgRightLine[n]);
                        }
                    }
                    gl.glDisable(GL10.GL_LINE_SMOOTH);
                    gl.glDisable(GL10.GL_BLEND);

                    // drawLineStrip left the vertex pointer on an edge buffer. Without this reset
                    // the foreground strips would read their indexes from that buffer instead of
                    // the tile's.
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, pdtile.vertexBuffer);

                    // draw foreground
                    DrawingColor fg_color = proad.roadFormat.getColor();
                    m = proad.fgVertexIndexes.length;

                    gl.glColor4x(fg_color.r, fg_color.g, fg_color.b, fg_color.a);

                    // get the label for this road
                    RoadLabel proadlabel = null;
                    // Matched by exact name against labels collected earlier this frame. Roads
                    // without a matching label skip placement.
                    proadlabel = findRoadLabel(proad.label);

                    for (n = 0; n < m; n++) {
                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, proad.fgVertexIndexes[n], proad.fgVertexCounts[n]);
                        // Each vertex of the strip is tried as an anchor until placeLabel accepts
                        // one. After that, this and any later road with the same name leave the
                        // label where it is.
                        if (proadlabel != null && proadlabel.placed == false) {
                            // check each point of this roadcenterline
                            for (int i1 = 0; i1 < proad.fgVertexCounts[n]; i1++) {
                                // transform to model/view
                                int f1 = (proad.fgVertexIndexes[n] + i1) * 2;
                                // Vertices are x,y pairs, so vertex index v starts at float 2v.
                                // For example, vertexIndex 10 with i1 = 3 reads floats 26 and 27.
                                // The projected pixel lands in mScratch[4] and [5].
                                mScratch[0] = pdtile.vertexBuffer.get(f1++);
                                mScratch[1] = pdtile.vertexBuffer.get(f1);
                                mScratch[2] = 0.0f;
                                mScratch[3] = 1.0f;

                                // project this point
                                mProjector2.project(mScratch, 0, mScratch, 4);

                                // and attempt to place the label.
                                placeLabel(proadlabel, (int)mScratch[4], (int)mScratch[5]);

                                // if this label was placed, then dont place it again with another point
                                if (proadlabel.placed == true)
                                    break;
                            }
                        }
                    }
                }
            }
        }
        // Undoes the tile translate pushed above, so the next tile starts from the rotated frame
        // matrix.
        gl.glPopMatrix();
    }

    /**
     * Draws count-1 separate two-point GL_LINES, each joining point k to k+1. For example, count 5
     * draws four segments and count 1 or less draws none. The vertex pointer is left on vb.
     */
    private final void drawLineStrip(int first, int count, FloatBuffer vb) {
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vb);
        while (count > 1) {
            gl.glDrawArrays(GL10.GL_LINES, first, 2);
            first++;
            count--;
        }
    }

    /**
     * Paints one tile in a debug style at its place relative to the map position. Types 1 and 2
     * fill the tile in opaque red or green with a four-vertex strip; type 3 outlines it with faint
     * white lines.
     */
    private final void debugTile(int tx, int ty, int type) {
        ByteBuffer vbb;
        FloatBuffer vb;
        float m32;

        float mX = DrawingTile.tileToMercatorX(tx, 0, tz);
        float mY = DrawingTile.tileToMercatorY(ty, 0, tz);

        vbb = ByteBuffer.allocateDirect(10 * 4);
        vbb.order(ByteOrder.nativeOrder());
        vb = vbb.asFloatBuffer();

        gl.glPushMatrix();

        m32 = 65536.0f;
        gl.glTranslatef((float)((mX - status.m_mappos_x) * m32), (float)((mY - status.m_mappos_y) * m32), 0);

        // The strip order (0,0), (0,dy), (dx,0), (dx,dy) gives two triangles that cover the tile
        // rectangle.
        if (type == 1) {
            vb.put(0);
            vb.put(0);
            vb.put(0);
            vb.put((float)((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * m32));
            vb.put((float)((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * m32));
            vb.put(0);
            vb.put((float)((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * m32));
            vb.put((float)((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * m32));

            vb.position(0);

            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vb);

            gl.glColor4x(65536, 0, 0, 65536);

            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }

        else if (type == 2) {
            vb.put(0);
            vb.put(0);
            vb.put(0);
            vb.put((float)((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * m32));
            vb.put((float)((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * m32));
            vb.put(0);
            vb.put((float)((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * m32));
            vb.put((float)((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * m32));

            vb.position(0);

            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vb);

            gl.glColor4x(0, 65536, 0, 65536);

            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }

        else if (type == 3) {
            // Five points walk (0,0), (0,dy), (dx,dy), (dx,0) and back to (0,0). The four
            // two-point line draws below trace the outline, and the ten-float buffer holds exactly
            // these five vertices.
            vb.put(0);
            vb.put(0);
            vb.put(0);
            vb.put((float)((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * m32));
            vb.put((float)((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * m32));
            vb.put((float)((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * m32));
            vb.put((float)((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * m32));
            vb.put(0);
            vb.put(0);
            vb.put(0);

            vb.position(0);

            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vb);
            gl.glColor4x(65536, 65536, 65536, 4096);

            gl.glDrawArrays(GL10.GL_LINES, 0, 2);
            gl.glDrawArrays(GL10.GL_LINES, 1, 2);
            gl.glDrawArrays(GL10.GL_LINES, 2, 2);
            gl.glDrawArrays(GL10.GL_LINES, 3, 2);
        }
        gl.glPopMatrix();
    }

    /**
     * A tile counts as visible when a projected corner lies on screen or a projected edge crosses
     * one of the four screen border lines.
     */
    private final boolean isTileVisible(int tx, int ty) {
        float[] pTilecoords = new float[4 * 4];
        float[] pScreenCoords = new float[3 * 4];

        // Corners go around the perimeter as (x0,y0), (x1,y0), (x1,y1), (x0,y1), so consecutive
        // corners form the tile edges tested below.
        pTilecoords[0] = status.mercatorXToWc(DrawingTile.tileToMercatorX(tx, 0, tz));
        pTilecoords[1] = status.mercatorYToWc(DrawingTile.tileToMercatorY(ty, 0, tz));
        pTilecoords[2] = 0;
        pTilecoords[3] = 1;

        pTilecoords[4] = status.mercatorXToWc(DrawingTile.tileToMercatorX(tx, 1, tz));
        pTilecoords[5] = pTilecoords[1];
        pTilecoords[6] = 0;
        pTilecoords[7] = 1;

        pTilecoords[8] = pTilecoords[4];
        pTilecoords[9] = status.mercatorYToWc(DrawingTile.tileToMercatorY(ty, 1, tz));
        pTilecoords[10] = 0;
        pTilecoords[11] = 1;

        pTilecoords[12] = pTilecoords[0];
        pTilecoords[13] = pTilecoords[9];
        pTilecoords[14] = 0;
        pTilecoords[15] = 1;

        // project the points
        mProjector1.project(pTilecoords, 0, pScreenCoords, 0);
        // Each corner takes four input floats and yields three output floats, hence the offsets 0,
        // 4, 8, 12 in and 0, 3, 6, 9 out.
        mProjector1.project(pTilecoords, 4, pScreenCoords, 3);
        mProjector1.project(pTilecoords, 8, pScreenCoords, 6);
        mProjector1.project(pTilecoords, 12, pScreenCoords, 9);

        // test if any corner of the tile is inside the screen
        if (insideScreen((int)pScreenCoords[0], (int)pScreenCoords[1])) {
            return true;
        }
        if (insideScreen((int)pScreenCoords[3], (int)pScreenCoords[4])) {
            return true;
        }
        if (insideScreen((int)pScreenCoords[6], (int)pScreenCoords[7])) {
            return true;
        }
        if (insideScreen((int)pScreenCoords[9], (int)pScreenCoords[10])) {
            return true;
        }

        // tile is not inside. check if any side of the screen intersect with any
        // side of the projected tile
        if (isLinesIntersectX(pScreenCoords[0], pScreenCoords[1], pScreenCoords[3], pScreenCoords[4], 0, 0, height)) {
            return true;
        }
        // Each edge (corners 0-1, 1-2, 2-3 and 3-0) is tested against the lines x = 0 and x =
        // width, limited to y 0..height, and against y = 0 and y = height, limited to x 0..width.
        if (isLinesIntersectX(pScreenCoords[0], pScreenCoords[1], pScreenCoords[3], pScreenCoords[4], width, 0, height)) {
            return true;
        }
        if (isLinesIntersectY(pScreenCoords[0], pScreenCoords[1], pScreenCoords[3], pScreenCoords[4], 0, 0, width)) {
            return true;
        }
        if (isLinesIntersectY(pScreenCoords[0], pScreenCoords[1], pScreenCoords[3], pScreenCoords[4], height, 0, width)) {
            return true;
        }

        if (isLinesIntersectX(pScreenCoords[3], pScreenCoords[4], pScreenCoords[6], pScreenCoords[7], 0, 0, height)) {
            return true;
        }
        if (isLinesIntersectX(pScreenCoords[3], pScreenCoords[4], pScreenCoords[6], pScreenCoords[7], width, 0, height)) {
            return true;
        }
        if (isLinesIntersectY(pScreenCoords[3], pScreenCoords[4], pScreenCoords[6], pScreenCoords[7], 0, 0, width)) {
            return true;
        }
        if (isLinesIntersectY(pScreenCoords[3], pScreenCoords[4], pScreenCoords[6], pScreenCoords[7], height, 0, width)) {
            return true;
        }

        if (isLinesIntersectX(pScreenCoords[6], pScreenCoords[7], pScreenCoords[9], pScreenCoords[10], 0, 0, height)) {
            return true;
        }
        if (isLinesIntersectX(pScreenCoords[6], pScreenCoords[7], pScreenCoords[9], pScreenCoords[10], width, 0, height)) {
            return true;
        }
        if (isLinesIntersectY(pScreenCoords[6], pScreenCoords[7], pScreenCoords[9], pScreenCoords[10], 0, 0, width)) {
            return true;
        }
        if (isLinesIntersectY(pScreenCoords[6], pScreenCoords[7], pScreenCoords[9], pScreenCoords[10], height, 0, width)) {
            return true;
        }

        if (isLinesIntersectX(pScreenCoords[9], pScreenCoords[10], pScreenCoords[0], pScreenCoords[1], 0, 0, height)) {
            return true;
        }
        if (isLinesIntersectX(pScreenCoords[9], pScreenCoords[10], pScreenCoords[0], pScreenCoords[1], width, 0, height)) {
            return true;
        }
        if (isLinesIntersectY(pScreenCoords[9], pScreenCoords[10], pScreenCoords[0], pScreenCoords[1], 0, 0, width)) {
            return true;
        }
        if (isLinesIntersectY(pScreenCoords[9], pScreenCoords[10], pScreenCoords[0], pScreenCoords[1], height, 0, width)) {
            return true;
        }

        // everything is tested, still not in screen
        return false;
    }

    /**
     * Edges are inclusive, so a point exactly at x = width or y = height still counts as inside.
     */
    private final boolean insideScreen(int x, int y) {
        return ((x >= 0) && (x <= width) && (y >= 0) && (y <= height));
    }

    /**
     * Tests whether segment (a1,a2)-(b1,b2) crosses the vertical line at x within the y range
     * c2..c1, in either order. The x test is strict, so a vertical segment (a1 == b1) never
     * crosses and the division below never divides by zero.
     */
    private final boolean isLinesIntersectX(float a1, float a2, float b1, float b2, float x, float c2, float c1) {
        float Yint;
        boolean x_lie = false;
        boolean y_lie = false;

        if ((x > a1 && x < b1) || (x > b1 && x < a1)) {
            x_lie = true;
        } else {
            x_lie = false;
        }

        if (x_lie == true) {
            // Linear interpolation of y at x. For example, segment (0,0)-(10,20) at x = 5 gives
            // Yint = 10.
            Yint = ((x - a1) * (b2 - a2) / (b1 - a1) + a2);

            if ((Yint >= c2 && Yint <= c1) || (Yint >= c1 && Yint <= c2)) {
                y_lie = true;
            } else {
                y_lie = false;
            }
        }
        return x_lie == true && y_lie == true;
    }

    /**
     * Same test for a horizontal line at y, limited to x in d2..d1. The strict y test excludes
     * horizontal segments before the division.
     */
    private final boolean isLinesIntersectY(float a1, float a2, float b1, float b2, float y, float d2, float d1) {
        float Xint;
        boolean y_lie = false, x_lie = false;

        if ((y > a2 && y < b2) || (y > b2 && y < a2)) {
            y_lie = true;
        } else {
            y_lie = false;
        }

        if (y_lie == true) {
            // For example, segment (0,0)-(20,10) at y = 5 gives Xint = 10.
            Xint = ((y - a2) * (b1 - a1) / (b2 - a2) + a1);

            if ((Xint >= d2 && Xint <= d1) || (Xint >= d1 && Xint <= d2)) {
                x_lie = true;
            } else {
                x_lie = false;
            }
        }

        return x_lie == true && y_lie == true;
    }

    /**
     * collect the currently visible route polylines used by the route highlight and label placement
     */
    private final void getRoutePolyline() {
        // Collects polylines from the closest maneuver to the last one. In view mode 4, or when no
        // closest maneuver is known (-1), it starts at maneuver 0.
        int currman, nman;
        // get all the route_polylines
        int nm = trip.getRouteInfo().getManeuverCount();
        // add polylines closest to the current maneuver
        currman = trip.getNavigationState().getCurrRoutePos().getClosestManeuver();

        if (currman == -1 || viewMode == 4) {
            currman = 0;
        }
        for (nman = currman; nman < nm; nman++) {
            NavManeuver pmaneuver = trip.getRouteInfo().getManeuver(nman);

            if (pmaneuver == null) {
                continue;
            }

            // Keeps a polyline only if it meets the visible lat/lon box grown by the 0.003 margin
            // passed to isInRect. Null maneuvers are skipped.
            if (pmaneuver.getDataPolyLine().isInRect(status.min_lat[0], status.min_lon[0], status.max_lat[0],
                    status.max_lon[0], 0.003) == true) {
                routePloylines.add(pmaneuver.getDataPolyLine());
            }
        }
    }

    /**
     * Fills each collected route polyline as a triangle strip in the highlight or ferry colour. A
     * configured width of 0 draws nothing.
     */
    private final void drawRouteHighlight() {
        FloatBuffer routeTristripe;
        DrawingColor pclr;
        int nPolyLine;
        // get color for route highlight

        if (TripUtils.isOnFerry(trip))
            pclr = config.getFerryRouteHighlightColor();
        else
            pclr = config.getRouteHighlightColor();

        if (config.getRouteHighlightWidth() != 0) {
            // Width times 2 over cosLatRadius, the same pixel-to-map conversion drawManeuverArrow
            // calls meters_per_pixel.
            double buffer = config.getRouteHighlightWidth() * 2 / status.cosLatRadius;

            for (nPolyLine = 0; nPolyLine < routePloylines.size(); nPolyLine++) {
                DataPolyLine ppoly = routePloylines.get(nPolyLine);
                routeTristripe = routePolylineToTristrip(true, ppoly, buffer, -1, false);

                if (routeTristripe != null) {
                    int ptsCount = 0;
                    // routePolylineToTristrip returns its buffer positioned after the last float
                    // written, so position / 2 is the number of vertices.
                    ptsCount = routeTristripe.position() / 2;
                    int totalCount, index, i;

                    index = 0;
                    totalCount = ptsCount;
                    routeTristripe.position(0);
                    gl.glColor4x(pclr.r, pclr.g, pclr.b, pclr.a);
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, routeTristripe);

                    // The strip is drawn in pieces of at most 64 vertices that overlap by two, so
                    // each piece continues the last triangle. For example, 100 vertices draw
                    // 0..63, then 62..99.
                    while (totalCount > 0) {
                        // draw up to 64 or the remaining vertices MIN 2
                        if (totalCount >= 64) {
                            i = 64;
                        } else {
                            i = totalCount;
                        }

                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, index, i);

                        if (i == totalCount) {
                            // drawn all points
                            break;
                        } else {
                            // advance another strip
                            index = index + i - 2;
                            totalCount -= (i - 2);
                            // If fewer than three vertices would remain, the last piece is forced
                            // to the final three vertices, the smallest strip that still makes a
                            // triangle.
                            if (totalCount < 3) {
                                index = ptsCount - 3;
                                totalCount = 3;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Outlines each route polyline with two separate side lines in the highlight colour at full
     * alpha. A zero width makes routePolylineToLine return null, so nothing is drawn.
     */
    private final void drawRouteHighlightEdge() {
        DrawingColor pclr;
        FloatBuffer[] routeTristripe;
        int nPolyLine;
        // get color for route highlight
        if (TripUtils.isOnFerry(trip))
            pclr = config.getFerryRouteHighlightColor();
        else
            pclr = config.getRouteHighlightColor();

        double buffer = config.getRouteHighlightWidth() * 2 / status.cosLatRadius;
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_DONT_CARE);
        gl.glLineWidth(1);
        for (nPolyLine = 0; nPolyLine < routePloylines.size(); nPolyLine++) {
            DataPolyLine ppoly = routePloylines.get(nPolyLine);
            routeTristripe = routePolylineToLine(true, ppoly, buffer, -1, false);
            if (routeTristripe != null) {
                int ptsCount = 0;
                // closeStart is false here, so both side buffers get the same number of vertices
                // and one count serves both.
                ptsCount = routeTristripe[0].position() / 2;
                routeTristripe[0].position(0);
                routeTristripe[1].position(0);
                gl.glColor4x(pclr.r, pclr.g, pclr.b, 65536);
                drawLineStrip(0, ptsCount, routeTristripe[0]);
                drawLineStrip(0, ptsCount, routeTristripe[1]);
            }
        }
        gl.glDisable(GL10.GL_LINE_SMOOTH);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * draw all the ManueverArrow in the polyline
     * 
     * @param nman_current
     * @param setup_exclude
     */
    private final void drawManeuverArrows(int nman_current, boolean setup_exclude) {
        // Draws maneuvers from the second-to-last down to one before the current, then the current
        // one last so it lands on top. For example, with 10 maneuvers and current 4 the order is
        // 8, 7, 6, 5, 3 and then 4.
        int nman, nman_stop;

        // loop backwards, the current maneuver is drawn last
        nman = trip.getRouteInfo().getManeuverCount() - 2;
        // The lower limit is current - 1, clamped to 0, so maneuvers further back are not drawn.
        nman_stop = (nman_current > 0) ? (nman_current - 1) : (nman_current);
        nman_stop = nman_stop <= 0 ? 0 : nman_stop;
        for (; nman >= nman_stop; nman--) {
            // draw maneuver arrow
            if (nman != nman_current) {
                drawManeuverArrow(nman, nman_current, setup_exclude);
            }
        }

        // finish with the current maneuver
        drawManeuverArrow(nman_current, nman_current, setup_exclude);
    }

    /**
     * Fills a triangle at last_pt pointing along last_dir, as left by the latest
     * routePolylineToTristrip call with calculateArrow set, so it must follow that call. A
     * zero-length direction draws nothing.
     */
    private final void drawArrowHead(double width, double length, DrawingColor fillColor, boolean setup_exclude) {
        double scale;
        ByteBuffer vbb;
        FloatBuffer vb;

        double len = Math.sqrt(last_dir.x * last_dir.x + last_dir.y * last_dir.y);
        if (len == 0) {
            return;
        }
        double dx1, dx2, dy1, dy2;

        // For example, last_dir (3,4) (length 5) with width 2 and length 4 gives side offsets
        // (-0.8, 0.6) (half the width) and a tip offset (2.4, 3.2) (the full length).
        scale = width / (2 * len);

        // make the delta to +/- half width of the arrow
        dx1 = -last_dir.y * scale;
        dy1 = last_dir.x * scale;

        // calculate a tip length for the arrow
        scale = length / len;
        dx2 = last_dir.x * scale;
        dy2 = last_dir.y * scale;

        vbb = ByteBuffer.allocateDirect(3 * 2 * 4);
        vbb.order(ByteOrder.nativeOrder());
        vb = vbb.asFloatBuffer();

        // Base corners at last_pt minus and plus the half-width offset, and the tip ahead of
        // last_pt, all converted to world coordinates.
        vb.put(status.mercatorXToWc(last_pt.x - dx1));
        vb.put(status.mercatorYToWc(last_pt.y - dy1));
        vb.put(status.mercatorXToWc(last_pt.x + dx1));
        vb.put(status.mercatorYToWc(last_pt.y + dy1));
        vb.put(status.mercatorXToWc(last_pt.x + dx2));
        vb.put(status.mercatorYToWc(last_pt.y + dy2));

        vb.position(0);

        gl.glColor4x(fillColor.r, fillColor.g, fillColor.b, fillColor.a);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vb);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
    }

    /**
     * Outlines the arrow head as an open five-point line: from half width on one side out to full
     * width, to the tip, to full width on the other side, and back to half width. Its ends meet
     * the stem edges.
     */
    private final void drawArrowHeadEdge(double width, double length, DrawingColor fillColor) {
        double scale;
        ByteBuffer vbb;
        FloatBuffer vb;

        double len = Math.sqrt(last_dir.x * last_dir.x + last_dir.y * last_dir.y);
        double dx1, dx2, dy1, dy2;

        if (len == 0) {
            return;
        }

        scale = width / (2 * len);

        // make the delta to +/- half width of the arrow
        dx1 = -last_dir.y * scale;
        dy1 = last_dir.x * scale;

        // calculate a tip length for the arrow
        scale = length / len;
        dx2 = last_dir.x * scale;
        dy2 = last_dir.y * scale;

        vbb = ByteBuffer.allocateDirect(5 * 2 * 4);
        vbb.order(ByteOrder.nativeOrder());
        vb = vbb.asFloatBuffer();

        // routePolylineToLine does not touch last_pt or last_dir, so these are still the values
        // from the fill pass's routePolylineToTristrip call on the next maneuver.
        vb.put(status.mercatorXToWc(last_pt.x - dx1 / 2));
        vb.put(status.mercatorYToWc(last_pt.y - dy1 / 2));

        vb.put(status.mercatorXToWc(last_pt.x - dx1));
        vb.put(status.mercatorYToWc(last_pt.y - dy1));

        vb.put(status.mercatorXToWc(last_pt.x + dx2));
        vb.put(status.mercatorYToWc(last_pt.y + dy2));

        vb.put(status.mercatorXToWc(last_pt.x + dx1));
        vb.put(status.mercatorYToWc(last_pt.y + dy1));

        vb.put(status.mercatorXToWc(last_pt.x + dx1 / 2));
        vb.put(status.mercatorYToWc(last_pt.y + dy1 / 2));

        vb.position(0);
        gl.glColor4x(fillColor.r, fillColor.g, fillColor.b, 65536);
        drawLineStrip(0, 5, vb);
    }

    /**
     * Draws the arrow for one maneuver: the stem leading in (the end of its own polyline), the
     * stem leading out (the start of the next maneuver's polyline) with a head at its end, filled
     * first and outlined after. It returns early for a missing maneuver, an incomplete polyline, a
     * polyline outside the bounds grown by getBoundingBoxBuffer, or no arrow format.
     */
    private final void drawManeuverArrow(int nman, int nman_current, boolean setup_exclude) {
        NavManeuver pmaneuver, pmaneuver1;
        double meters_per_pixel, man_stem_before, man_stem_after, man_arrow_head_length, man_arrow_head_width;
        double man_stem_width;
        ArrowFormat arrow_format;
        DrawingColor pclr_fill;
        DrawingColor pclr_frame;
        FloatBuffer routeTristripe;
        FloatBuffer[] routeTristripes;

        pmaneuver = trip.getRouteInfo().getManeuver(nman);
        if (pmaneuver == null) {
            return;
        }
        if (pmaneuver.isPolylineComplete() == false) {
            return;
        }

        // check this maneuver is visible (within a tile)
        if (pmaneuver.getDataPolyLine().isInRect(status.min_lat[0], status.min_lon[0], status.max_lat[0],
                status.max_lon[0], config.getBoundingBoxBuffer()) == false) {
            return;
        }

        arrow_format = config.getArrowFormat(pmaneuver.getCommand());
        if (arrow_format == null) {
            return;
        }

        // The maneuver just before the current one also gets the current-maneuver colours, except
        // in view mode 4.
        boolean isCurrManeuver = (nman == nman_current) || (nman == nman_current - 1 && viewMode != 4);
        if (isCurrManeuver) {
            pclr_frame = config.getManArrowCurrentFrameColor();
        } else {
            pclr_frame = config.getManArrowOtherFrameColor();
        }
        // The pixel sizes from config are multiplied by this factor to get the map units that the
        // strip builders work in.
        meters_per_pixel = 2.0 / status.cosLatRadius;

        man_stem_width = config.getRouteHighlightWidth() * meters_per_pixel;
        man_stem_before = arrow_format.getManArrowPxBefore() * meters_per_pixel;
        man_stem_after = arrow_format.getManArrowPxAfter() * meters_per_pixel;
        man_arrow_head_length = arrow_format.getManArrowHeadLength() * meters_per_pixel;
        man_arrow_head_width = arrow_format.getManArrowHeadWidth() * meters_per_pixel;

        // get maneuver path colour
        if (isCurrManeuver) {
            pclr_fill = config.getManArrowCurrentFillColor();
        } else {
            pclr_fill = config.getManArrowOtherFillColor();
        }

        if (setup_exclude == false) {
            // With forward false the walk starts at the polyline's last point and goes back
            // man_stem_before, so the stem is the stretch leading into the maneuver.
            routeTristripe = routePolylineToTristrip(false, pmaneuver.getDataPolyLine(), man_stem_width,
                    man_stem_before, false);
            if (routeTristripe != null) {
                int ptsCount = routeTristripe.position() / 2;
                routeTristripe.position(0);
                gl.glColor4x(pclr_fill.r, pclr_fill.g, pclr_fill.b, pclr_fill.a);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, routeTristripe);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, ptsCount);
            }
        }
        // The outgoing stem starts at the next maneuver's first point. calculateArrow records
        // where it ends, which is where drawArrowHead puts the head.
        pmaneuver1 = trip.getRouteInfo().getManeuver(nman + 1);
        if ((pmaneuver1 != null) && (pmaneuver1.getDataPolyLine().getNumSegments() > 0)) {
            routeTristripe = routePolylineToTristrip(true, pmaneuver1.getDataPolyLine(), man_stem_width, man_stem_after,
                    true);

            if (routeTristripe != null) {
                if (setup_exclude == false) {
                    int ptsCount = routeTristripe.position() / 2;
                    routeTristripe.position(0);
                    gl.glColor4x(pclr_fill.r, pclr_fill.g, pclr_fill.b, pclr_fill.a);
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, routeTristripe);
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, ptsCount);
                }
                // The head is drawn even when setup_exclude suppresses the stem fill.
                drawArrowHead(man_arrow_head_width, man_arrow_head_length, pclr_fill, setup_exclude);
            }
        }

        if (isCurrManeuver) {
            pclr_frame = config.getManArrowCurrentFrameColor();
        } else {
            pclr_frame = config.getManArrowOtherFrameColor();
        }

        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_DONT_CARE);
        gl.glLineWidth(1);

        // The frame colour is drawn at alpha 65536, fully opaque.
        gl.glColor4x(pclr_frame.r, pclr_frame.g, pclr_frame.b, 65536);
        if (setup_exclude == false) {
            // With closeStart true and forward false, routePolylineToLine adds the back square at
            // the far end of the incoming stem, away from the maneuver point.
            routeTristripes = routePolylineToLine(false, pmaneuver.getDataPolyLine(), man_stem_width, man_stem_before,
                    true);
            if (routeTristripes != null) {
                int ptsCount = routeTristripes[0].position() / 2;
                routeTristripes[0].position(0);
                drawLineStrip(0, ptsCount, routeTristripes[0]);

                ptsCount = routeTristripes[1].position() / 2;
                routeTristripes[1].position(0);
                drawLineStrip(0, ptsCount, routeTristripes[1]);
            }
        }

        pmaneuver1 = trip.getRouteInfo().getManeuver(nman + 1);
        if ((pmaneuver1 != null) && (pmaneuver1.getDataPolyLine().getNumSegments() > 0)) {
            // The outgoing outline has no cap at its start; its end is closed by the head outline
            // drawn next.
            routeTristripes = routePolylineToLine(true, pmaneuver1.getDataPolyLine(), man_stem_width, man_stem_after,
                    false);

            if (routeTristripes != null) {
                if (setup_exclude == false) {
                    int ptsCount = routeTristripes[0].position() / 2;
                    routeTristripes[0].position(0);
                    routeTristripes[1].position(0);
                    drawLineStrip(0, ptsCount, routeTristripes[0]);
                    drawLineStrip(0, ptsCount, routeTristripes[1]);
                }
                drawArrowHeadEdge(man_arrow_head_width, man_arrow_head_length, pclr_frame);
            }
        }
        gl.glDisable(GL10.GL_LINE_SMOOTH);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Adds the start label at the route origin when the origin lies strictly inside the visible
     * bounds and projects onto the screen. A null in the origin chain means no label.
     */
    private final void addStartLabel() {
        double[] tmpx = new double[1];
        double[] tmpy = new double[1];
        double lat, lon;

        try {
            lat = trip.getRouteInfo().getOrigin().getLocation().getLatitude();
            lon = trip.getRouteInfo().getOrigin().getLocation().getLongitude();
        } catch (NullPointerException e) {
            return;
        }

        // Strict bounds: an origin exactly on the edge of the visible box gets no label.
        if ((lat <= status.min_lat[0]) || (lat >= status.max_lat[0]) || (lon <= status.min_lon[0])
                || (lon >= status.max_lon[0])) {
            return;
        }

        Spatial.mercatorForward(lat, lon, tmpx, tmpy);
        mScratch[0] = status.mercatorXToWc(tmpx[0]);
        mScratch[1] = status.mercatorYToWc(tmpy[0]);
        mScratch[2] = 0;
        mScratch[3] = 1;

        // get the point projected to the screen coordinates
        mProjector1.project(mScratch, 0, mScratch, 4);
        // The label is placed right away, before any road labels, so it has first claim on screen
        // space in placeLabel's overlap test.
        float ptx = mScratch[4];
        float pty = mScratch[5];

        // if the start point is not on the screen
        if ((ptx < 0) || (ptx > width) || (pty < 0) || (pty > height)) {
            return;
        } else {
            RoadLabel label = new RoadLabel(startStr);
            status.labels.addElement(label);
            placeLabel(label, (int)mScratch[4], (int)mScratch[5]);
        }
    }

    /**
     * Queues cross-street names from the current and next maneuver as labels. drawTile later
     * attaches them to roads with the same name.
     */
    private final void addCrossStreetsFromManeuvers() {
        int ncross, currman;
        currman = trip.getNavigationState().getCurrManeuverNumber();

        // A current maneuver number of -3 is treated as maneuver 0.
        if (currman == -3) {
            // route complete
            currman = 0;
        }
        NavManeuver currentManeuver = trip.getRouteInfo().getManeuver(currman);
        if (currentManeuver == null) {
            return;
        }

        // get current road name
        String pcurrent;
        pcurrent = currentManeuver.getCurrentRoadInfo().getPrimary();

        int n, nm;
        NavManeuver pmaneuver;
        String pcross;

        // look at the current and the next maneuver
        nm = trip.getRouteInfo().getManeuverCount();
        // Capped at currman + 2, so at most the current and the next maneuver are read.
        nm = Math.min(nm, currman + 2);

        for (n = currman; n < nm; n++) {
            pmaneuver = trip.getRouteInfo().getManeuver(n);
            // get distance to current maneuver
            double distance = pmaneuver.getDistance() - trip.getNavigationState().getCurrRoutePos().getManeuverDistanceRemaining();
            // add cross roads to labels
            Vector crossStreets = pmaneuver.getCrossStreets();

            // The list holds pairs: a name at even index and its Float distance after it. The loop
            // steps back two at a time from the last pair.
            for (ncross = crossStreets.size() - 2; ncross >= 0; ncross -= 2) {
                pcross = (String)crossStreets.elementAt(ncross);

                // dont add the current road
                if (pcross.equals(pcurrent)) {
                    continue;
                }

                // dont show any roads behind
                if ((n == currman) && ((Float)crossStreets.elementAt(ncross + 1)).doubleValue() <= distance) {
                    // On the current maneuver, streets at or before the distance already travelled
                    // are dropped. For example, a maneuver distance of 500 with 200 remaining
                    // gives 300, so a street at 250 is skipped and one at 400 is kept.
                    continue;
                }

                // check if a label with this name has already been added
                boolean found = false;
                RoadLabel label;
                for (int i = 0; i < status.labels.size(); i++) {
                    label = status.labels.elementAt(i);
                    // The duplicate check ignores case and also covers the start label.
                    // findRoadLabel later matches road names exactly.
                    if (pcross.equalsIgnoreCase(label.labelText)) {
                        // dont allow the same road to be used twice
                        found = true;
                        break;
                    }
                }
                // not found
                if (found == false) {
                    // add this to the list of labels to attach to ways
                    RoadLabel newLabel = new RoadLabel(pcross);

                    status.labels.addElement(newLabel);
                }
            }
        }
    }

    /**
     * Draw speed camera icon
     */
    private final void drawSpeedCamera() {
        // Draws the camera icon, centred, for each camera whose status equals "A" ignoring case. A
        // NullPointerException stops the loop, and cameras already drawn stay on screen.
        try {
            Vector<?> speedcameras = trip.getCameraInfo().getSpeedCameras();
            int count = speedcameras.size();
            for (int i = 0; i < count; ++i) {
                SpeedCameraPlace camera = (SpeedCameraPlace)speedcameras.get(i);
                
                if(camera.getStatus().compareToIgnoreCase("A") == 0){
                    // get the speed camera location
                    double lat = camera.getLocation().getLatitude();
                    double lon = camera.getLocation().getLongitude();
                    drawIcon(texture[ICON_CAMERA], lat, lon, 0, 0, scale);
                }
            }
        } catch (NullPointerException e) {
            // do nothing
        }

    }

    /**
     * Draw destination icon
     * 
     */
    private final void drawDestination() {
        try {
            double destLat = trip.getRouteInfo().getDestination().getLocation().getLatitude();
            double destLon = trip.getRouteInfo().getDestination().getLocation().getLongitude();
            // Offsets 8 and 16 are scaled by density and added to the centred position, moving the
            // icon right and up in GL window coordinates. For example, density 1.5 shifts it by 12
            // and 24 pixels.
            drawIcon(texture[ICON_DEST], destLat, destLon, 8, 16, scale);
        } catch (NullPointerException e) {
            // destination not available yet
        }
    }

    /**
     * Builds triangle-strip vertices in world coordinates along a polyline: a pair of points half
     * the width to each side of every point, with a tapered cap at both ends. It returns the
     * buffer positioned after the last float, or null for zero width, fewer than two points, or
     * all points equal. forward false reads from the last point back, and a maxlength of 0 or more
     * limits how far the walk goes.
     */
    private final FloatBuffer routePolylineToTristrip(boolean forward, DataPolyLine ppoly, double width,
            double maxlength, boolean calculateArrow) {

        ByteBuffer vbb;
        FloatBuffer vb;
        double normalX, normalY, normal_len;
        int n;
        MathVector p1, p2;
        double len;
        int size;

        if (width == 0) {
            return null;
        }
        size = ppoly.getNumSegments();
        // Room for two vertices per point plus two for each cap. For example, 10 points take 24
        // vertices, or 192 bytes, exactly what the most vertices ever written needs.
        vbb = ByteBuffer.allocateDirect((2 * size + 4) * 2 * 4);
        vbb.order(ByteOrder.nativeOrder());
        vb = vbb.asFloatBuffer();

        p1 = new MathVector();
        p2 = new MathVector();
        double length_remain = maxlength;

        normal_len = width / 2;
        n = 0;
        double[] tempX = new double[1];
        double[] tempY = new double[1];
        // Index n counts from the start when forward and from size - 1 backward otherwise.
        Spatial.mercatorForward(ppoly.getLat(forward ? n : size - n - 1),
                ppoly.getLon(forward ? n : size - n - 1), tempX, tempY);
        p1.set(tempX[0], tempY[0], 0);
        n++;
        if (n >= size) {
            return null;
        }

        Spatial.mercatorForward(ppoly.getLat(forward ? n : size - n - 1),
                ppoly.getLon(forward ? n : size - n - 1), tempX, tempY);
        p2.set(tempX[0], tempY[0], 0);

        n++;
        // (p1.y - p2.y, p2.x - p1.x) is the direction turned 90 degrees. For example, p1 (0,0) and
        // p2 (3,4) give the normal (-4, 3).
        normalX = p1.y - p2.y;
        normalY = p2.x - p1.x;
        // Points equal to p1 are skipped until a distinct second point is found; if none exists,
        // null is returned.
        while ((normalX == 0 && normalY == 0) && n < size) {
            Spatial.mercatorForward(ppoly.getLat(forward ? n : size - n - 1),
                    ppoly.getLon(forward ? n : size - n - 1), tempX, tempY);
            p2.set(tempX[0], tempY[0], 0);
            n++;
            normalX = p1.y - p2.y;
            normalY = p2.x - p1.x;
        }
        if (normalX == 0 && normalY == 0) {
            return null;
        }
        // When the segment is longer than the length left, p2 moves onto it at exactly that
        // length. (normalY, -normalX) gives back the direction, so direction (3,4) with 2 left
        // puts p2 at p1 + (1.2, 1.6). length_remain then goes negative and the main loop stops.
        if (maxlength >= 0) {
            len = Math.hypot(normalX, normalY);
            if (len >= length_remain) {
                p2.set(normalY, -normalX, 0);
                MathVector.normalize(p2, p2, length_remain);
                MathVector.add(p2, p1, p2);
            }
            length_remain -= len;
        }

        // make the normal have normal_len
        len = normal_len / Math.hypot(normalX, normalY);
        // Scaled so the normal has length width / 2. For example, width 2 turns (-4, 3) into
        // (-0.8, 0.6).
        normalX *= len;
        normalY *= len;
        // start cap
        vb.put(status.mercatorXToWc(p1.x - normalY - 0.5 * normalX));
        // The cap points lie half a width behind p1 and half a normal to each side, so the strip
        // starts with a narrower, tapered end.
        vb.put(status.mercatorYToWc(p1.y + normalX - 0.5 * normalY));
        vb.put(status.mercatorXToWc(p1.x - normalY + 0.5 * normalX));
        vb.put(status.mercatorYToWc(p1.y + normalX + 0.5 * normalY));
        // put in vertex 0
        vb.put(status.mercatorXToWc(p1.x - normalX));
        vb.put(status.mercatorYToWc(p1.y - normalY));
        vb.put(status.mercatorXToWc(p1.x + normalX));
        vb.put(status.mercatorYToWc(p1.y + normalY));

        double prevNormalX = normalX;
        double prevNormalY = normalY;
        // The walk goes on while points remain and either there is no limit (negative maxlength)
        // or a positive limit still has length left.
        while (n < size && (maxlength < 0 || (maxlength > 0 && length_remain > 0))) {
            p1.set(p2.x, p2.y, p2.z);
            Spatial.mercatorForward(ppoly.getLat(forward ? n : size - n - 1),
                    ppoly.getLon(forward ? n : size - n - 1), tempX, tempY);
            p2.set(tempX[0], tempY[0], 0);

            n++;

            normalX = p1.y - p2.y;
            normalY = p2.x - p1.x;
            // skip duplicate points
            if ((normalX == 0 && normalY == 0)) {
                // p1 has already moved to p2, so a repeated point is skipped without writing a
                // vertex.
                continue;
            }

            if (maxlength >= 0) {
                len = Math.hypot(normalX, normalY);
                if (len >= length_remain) {
                    p2.set(normalY, -normalX, 0);
                    MathVector.normalize(p2, p2, length_remain);
                    MathVector.add(p2, p1, p2);
                }
                length_remain -= len;
            }

            // make the normal have normal_len
            len = normal_len / Math.hypot(normalX, normalY);
            normalX *= len;
            normalY *= len;
            // Each corner uses the mean of the new normal and the previous one, which is itself a
            // mean, so joins are smoothed. For example, (0,1) followed by (1,0) gives (0.5, 0.5).
            normalX = (normalX + prevNormalX) * 0.5;
            normalY = (normalY + prevNormalY) * 0.5;
            prevNormalX = normalX;
            prevNormalY = normalY;

            // put in vertex
            vb.put(status.mercatorXToWc(p1.x - normalX));
            vb.put(status.mercatorYToWc(p1.y - normalY));
            vb.put(status.mercatorXToWc(p1.x + normalX));
            vb.put(status.mercatorYToWc(p1.y + normalY));
        }
        if (calculateArrow) {
            // remember the end point and direction for the arrow head
            last_pt.set(p2.x, p2.y, p2.z);
            // last_dir is the final segment's vector, which may be shortened by maxlength, so the
            // head follows the stem's last direction.
            MathVector.subtract(last_dir, p2, p1);
        }
        // put in last vertex
        vb.put(status.mercatorXToWc(p2.x - normalX));
        // The end pair uses the last smoothed normal, and the back square then extends half a
        // width past p2 along the direction.
        vb.put(status.mercatorYToWc(p2.y - normalY));
        vb.put(status.mercatorXToWc(p2.x + normalX));
        vb.put(status.mercatorYToWc(p2.y + normalY));
        // and add a back square
        vb.put(status.mercatorXToWc(p2.x + normalY - 0.5 * normalX));
        vb.put(status.mercatorYToWc(p2.y - normalX - 0.5 * normalY));
        vb.put(status.mercatorXToWc(p2.x + normalY + 0.5 * normalX));
        vb.put(status.mercatorYToWc(p2.y - normalX + 0.5 * normalY));
        return vb;
    }

    /**
     * Walks the polyline the same way as routePolylineToTristrip but writes the two side lines
     * into separate buffers: vb for the minus-normal side and vb1 for the plus side. Both are
     * returned positioned after their last float, or null in the same cases.
     */
    private final FloatBuffer[] routePolylineToLine(boolean forward, DataPolyLine ppoly, double width, double maxlength,
            boolean closeStart) {
        ByteBuffer vbb;
        FloatBuffer vb, vb1;
        double normalX, normalY, normal_len;
        int n;
        MathVector p1, p2;
        double len;
        int size;

        if (width == 0) {
            return null;
        }
        size = ppoly.getNumSegments();
        // Each side gets one vertex per point plus 16 spare bytes, room for vb's two cap points.
        // For example, 10 points take 96 bytes, or 12 vertices.
        vbb = ByteBuffer.allocateDirect(size * 2 * 4 + 16);
        vbb.order(ByteOrder.nativeOrder());
        vb = vbb.asFloatBuffer();

        vbb = ByteBuffer.allocateDirect(size * 2 * 4 + 16);
        vbb.order(ByteOrder.nativeOrder());
        vb1 = vbb.asFloatBuffer();

        p1 = new MathVector();
        p2 = new MathVector();
        double length_remain = maxlength;

        normal_len = width / 2;
        n = 0;
        double[] tempX = new double[1];
        double[] tempY = new double[1];
        Spatial.mercatorForward(ppoly.getLat(forward ? n : size - n - 1),
                ppoly.getLon(forward ? n : size - n - 1), tempX, tempY);
        p1.set(tempX[0], tempY[0], 0);
        n++;
        if (n >= size) {
            return null;
        }

        Spatial.mercatorForward(ppoly.getLat(forward ? n : size - n - 1),
                ppoly.getLon(forward ? n : size - n - 1), tempX, tempY);
        p2.set(tempX[0], tempY[0], 0);
        n++;
        normalX = p1.y - p2.y;
        normalY = p2.x - p1.x;
        while ((normalX == 0 && normalY == 0) && n < size) {
            Spatial.mercatorForward(ppoly.getLat(forward ? n : size - n - 1),
                    ppoly.getLon(forward ? n : size - n - 1), tempX, tempY);
            p2.set(tempX[0], tempY[0], 0);
            n++;
            normalX = p1.y - p2.y;
            normalY = p2.x - p1.x;
        }
        if (normalX == 0 && normalY == 0) {
            return null;
        }
        if (maxlength >= 0) {
            len = Math.hypot(normalX, normalY);
            if (len >= length_remain) {
                p2.set(normalY, -normalX, 0);
                MathVector.normalize(p2, p2, length_remain);
                MathVector.add(p2, p1, p2);
            }
            length_remain -= len;
        }

        // make the normal have normal_len
        len = normal_len / Math.hypot(normalX, normalY);
        normalX *= len;
        normalY *= len;
        // start cap
        if (closeStart && forward) {
            // When forward, vb starts with both tapered cap points and vb1 with the plus-side one,
            // so vb then holds two more vertices than vb1.
            vb.put(status.mercatorXToWc(p1.x - normalY - 0.5 * normalX));
            vb.put(status.mercatorYToWc(p1.y + normalX - 0.5 * normalY));

            vb.put(status.mercatorXToWc(p1.x - normalY + 0.5 * normalX));
            vb.put(status.mercatorYToWc(p1.y + normalX + 0.5 * normalY));
            vb1.put(status.mercatorXToWc(p1.x - normalY + 0.5 * normalX));
            vb1.put(status.mercatorYToWc(p1.y + normalX + 0.5 * normalY));
        }
        // put in vertex 0
        vb.put(status.mercatorXToWc(p1.x - normalX));
        // The vertex pair at p1 uses the unsmoothed first normal.
        vb.put(status.mercatorYToWc(p1.y - normalY));
        vb1.put(status.mercatorXToWc(p1.x + normalX));
        vb1.put(status.mercatorYToWc(p1.y + normalY));

        double prevNormalX = normalX;
        double prevNormalY = normalY;
        while (n < size && (maxlength < 0 || (maxlength > 0 && length_remain > 0))) {
            p1.set(p2.x, p2.y, p2.z);
            Spatial.mercatorForward(ppoly.getLat(forward ? n : size - n - 1),
                    ppoly.getLon(forward ? n : size - n - 1), tempX, tempY);
            p2.set(tempX[0], tempY[0], 0);
            n++;

            normalX = p1.y - p2.y;
            normalY = p2.x - p1.x;
            // skip duplicate points
            if ((normalX == 0 && normalY == 0)) {
                continue;
            }

            if (maxlength >= 0) {
                len = Math.hypot(normalX, normalY);
                if (len >= length_remain) {
                    p2.set(normalY, -normalX, 0);
                    MathVector.normalize(p2, p2, length_remain);
                    MathVector.add(p2, p1, p2);
                }
                length_remain -= len;
            }

            len = normal_len / Math.hypot(normalX, normalY);
            normalX *= len;
            normalY *= len;
            normalX = (normalX + prevNormalX) * 0.5;
            normalY = (normalY + prevNormalY) * 0.5;

            prevNormalX = normalX;
            prevNormalY = normalY;
            // put in vertex
            vb.put(status.mercatorXToWc(p1.x - normalX));
            vb.put(status.mercatorYToWc(p1.y - normalY));
            vb1.put(status.mercatorXToWc(p1.x + normalX));
            vb1.put(status.mercatorYToWc(p1.y + normalY));
        }

        // put in last vertex
        vb.put(status.mercatorXToWc(p2.x - normalX));
        vb.put(status.mercatorYToWc(p2.y - normalY));
        vb1.put(status.mercatorXToWc(p2.x + normalX));
        vb1.put(status.mercatorYToWc(p2.y + normalY));

        // When not forward, the cap goes at the far end instead; again vb gets two points and vb1
        // one.
        if (closeStart && !forward) {
            // and add a back square
            vb.put(status.mercatorXToWc(p2.x + normalY - 0.5 * normalX));
            vb.put(status.mercatorYToWc(p2.y - normalX - 0.5 * normalY));
            vb.put(status.mercatorXToWc(p2.x + normalY + 0.5 * normalX));
            vb.put(status.mercatorYToWc(p2.y - normalX + 0.5 * normalY));
            vb1.put(status.mercatorXToWc(p2.x + normalY + 0.5 * normalX));
            vb1.put(status.mercatorYToWc(p2.y - normalX + 0.5 * normalY));
        }
        // Callers read each buffer's own position, since the counts differ whenever a cap was
        // added.
        return new FloatBuffer[] {vb, vb1};
    }

    /**
     * Walks back along the maneuver's polyline for maxlength to find a point, then returns the
     * losDistance heading from that point to the maneuver point, or to the trip destination for
     * maneuver type 2. A maxlength of 0 or less returns 0.
     */
    private final double getSimpleTurnmapHeading(NavManeuver maneuver, double maxlength) {
        double length_remain;
        if (maxlength <= 0)
            return 0;
        DataPolyLine ppoly = maneuver.getDataPolyLine();

        // The walk starts at point numSegments - 2 and moves toward the start, using each point's
        // stored segment length.
        int n = ppoly.getNumSegments() - 2;
        length_remain = maxlength;

        double lastMercPtX = 0;
        double lastMercPtY = 0;

        double[] lastLat = new double[1];
        double[] lastLon = new double[1];
        double[] lat1 = new double[1];
        double[] lon1 = new double[1];
        double[] mercPtX = new double[1];
        double[] mercPtY = new double[1];
        double[] length12 = new double[1];
        double[] heading12 = new double[1];

        // With two points or fewer the walk does not run, and the heading is measured from point
        // 0.
        if (n <= 0) {
            ppoly.get(0, lastLat, lastLon, length12, heading12);
        }

        while (n > 0 && length_remain > 0) {
            ppoly.get(n, lat1, lon1, length12, heading12);
            lastLat[0] = lat1[0];
            lastLon[0] = lon1[0];
            n--;
            Spatial.mercatorForward(lat1[0], lon1[0], mercPtX, mercPtY);
            // get the length of this segment, and subtract from the remaining
            // length to search
            if (length_remain > length12[0]) {
                // A whole segment fits in the remaining length, so it is used up and its point
                // becomes the previous one for the next step.
                length_remain -= length12[0];
                lastMercPtX = mercPtX[0];
                lastMercPtY = mercPtY[0];
            } else {
                // A zero-length segment is skipped, but its point has already been copied to
                // lastLat and lastLon.
                if (length12[0] == 0)
                    continue;
                // project the lat/lon to lie on the line of the last segment
                MathVector pt_last = new MathVector();
                MathVector pt_current = new MathVector();
                MathVector v = new MathVector();

                pt_last.set(lastMercPtX, lastMercPtY, 0);
                pt_current.set(mercPtX[0], mercPtY[0], 0);
                MathVector.subtract(v, pt_current, pt_last);
                // v, the vector from the previously visited point to the current one, is rescaled
                // to |v| times remain / length12 and added to the current point. For example, 30
                // remaining on a 100-long segment adds 30% of that vector.
                MathVector.normalize(v, v, (MathVector.magnitude(v) * length_remain) / length12[0]);
                MathVector.add(pt_current, pt_current, v);
                Spatial.mercatorReverse(pt_current.x, pt_current.y, lastLat, lastLon);
                break;
            }
        }
        // get the heading from this point to the end
        if (maneuver.getManeuverType() == 2) {
            Location destLoc = trip.getRouteInfo().getDestination().getLocation();
            Spatial.losDistance(lastLat[0], lastLon[0], destLoc.getLatitude(), destLoc
                    .getLongitude(), heading12);
        } else {
            Spatial.losDistance(lastLat[0], lastLon[0], maneuver.getPoint().latitude, maneuver.getPoint().longitude,
                    heading12);
        }
        // If no heading can be made from the point found, the heading stored for the segment where
        // the walk stopped is used instead.
        if (heading12[0] == Spatial.INVALID_HEADING) {
            // could not create valid heading, use the heading of the segment where the walk stopped
            ppoly.get(Math.min(n + 1, ppoly.getNumSegments() - 2), null, null, null, heading12);
        }
        return heading12[0];
    }

    /**
     * Rebuilds the label list for a full frame: the start label unless recalculating, then cross
     * streets. Each label gets a size from the label paint, 8 px taller to leave room for the
     * pointer triangle below the text.
     */
    private final void addRoadLabels() {
        // clear the list of labels (probably have changed)
        status.labels.removeAllElements();

        // no start label if route recalculating
        if (status.recalc == false) {
            addStartLabel();
        }

        // get cross roads
        addCrossStreetsFromManeuvers();
        for (int i = 0; i < status.labels.size(); i++) {
            RoadLabel label = status.labels.elementAt(i);
            int[] wh = getTextBounds(label.labelText, mLabelPaint);
            label.bounds.w = wh[0];
            // The extra 8 matches the y = 8 where drawRoadLabels starts the box above the pointer.
            label.bounds.h = wh[1] + 8;
        }
    }

    /**
     * Based on the string to be displayed, a [x,y] size is calculated.
     * 
     * @param string
     * @param textPaint
     * @return an int array containing width and height of the Paint
     */
    public int[] getTextBounds(String string, Paint textPaint) {
        // Width is ceil(measureText), and height is ceil(-ascent) plus ceil(descent). For example,
        // ascent -13.2 and descent 3.4 give 14 + 4 = 18. A null string or paint gives {0, 0}.
        int[] wh = { 0, 0 };
        boolean isValid = string != null && textPaint != null;
        int ascentNow = 0;
        int descentNow = 0;

        if (isValid) {
            ascentNow = (int)Math.ceil(-textPaint.ascent());
            descentNow = (int)Math.ceil(textPaint.descent());
            wh[0] = (int)Math.ceil(textPaint.measureText(string));
        }

        wh[1] = ascentNow + descentNow;
        return wh;
    }

    /**
     * Uploads the text of every placed label into the LabelMaker between beginAdding and endAdding
     * and takes its size from there. Each placed label then gets a white box with a pointer, a red
     * outline and its text on top.
     */
    private final void drawRoadLabels() {
        mLabels.initialize(gl);
        mLabels.beginAdding(gl);

        try {
            for (int i = 0; i < status.labels.size(); i++) {
                RoadLabel label = status.labels.elementAt(i);
                // Only labels placed during drawTile or addStartLabel are uploaded. An
                // IllegalArgumentException from add stops the remaining uploads, but endAdding
                // still runs.
                if (label.placed == true) {
                    label.id = mLabels.add(gl, label.labelText, mLabelPaint);
                    label.bounds.w = (int)mLabels.getWidth(label.id);
                    label.bounds.h = (int)mLabels.getHeight(label.id) + 8;
                }
            }
        } catch (IllegalArgumentException e) {
            Nimlog.e(this, "exception adding label!!!!");
        }
        mLabels.endAdding(gl);

        // and draw the labels
        mLabels.beginDrawing(gl, width, height);

        for (int i = 0; i < status.labels.size(); i++) {
            RoadLabel label = status.labels.elementAt(i);
            if (label.placed == true) {
                // label bound
                labelBound[6] = label.bounds.w / 2.0f + 1.0f;
                // Vertices 3 to 5 (right-bottom, right-top, left-top) and 6 to 8 (left-bottom,
                // right-bottom again, left-top again) form two triangles covering the box above
                // the pointer. For example, w = 40 and h = 20 give x from -21.5 to 21 and y from 8
                // to 21.
                labelBound[7] = 8.0f;
                labelBound[8] = label.bounds.w / 2.0f + 1.0f;
                labelBound[9] = label.bounds.h + 1;
                labelBound[10] = -(label.bounds.w + 1) / 2.0f - 1.0f;
                labelBound[11] = label.bounds.h + 1.0f;
                labelBound[12] = -(label.bounds.w + 1) / 2.0f - 1.0f;
                labelBound[13] = 8.0f;
                labelBound[14] = labelBound[6];
                labelBound[15] = labelBound[7];
                labelBound[16] = labelBound[10];
                labelBound[17] = labelBound[11];
                labelBoundBuffer = makeFloatBuffer(labelBound);

                gl.glPushMatrix();
                // Puts the pointer tip at bounds.y, horizontally centred on the label.
                gl.glTranslatef(label.bounds.x + ((label.bounds.w + 1) / 2), label.bounds.y, 0);

                // draw the label background first (without texture)
                gl.glDisable(GL10.GL_BLEND);
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, labelBoundBuffer);
                // Blending is off, so the zero alpha has no effect and the box is filled white.
                gl.glColor4f(1.0f, 1.0f, 1.0f, 0.0f);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 3, 3);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 6, 3);
                // draw the rectangle boundaries
                gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
                // The loop over the first seven vertices traces pointer left, tip, pointer right,
                // then the box corners, and closes back to the start, outlining pointer and box as
                // one shape.
                gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 7);
                gl.glEnable(GL10.GL_BLEND);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glPopMatrix();
                // The text is drawn 8 px above the anchor, so it sits in the box and not on the
                // pointer.
                mLabels.draw(gl, label.bounds.x, label.bounds.y + 8, label.id);
            }
        }
        mLabels.endDrawing(gl);
    }

    /**
     * Find a label in the array of labels which need to be attached to polylines. Used to find
     * the label for a polyline once the polyline's label name has been found
     * @param name
     * @return The label in the route labels list, null if not found.
     */
    private final RoadLabel findRoadLabel(String name) {
        // Returns the first label whose text equals the name exactly, case included.
        int size = status.labels.size();

        for (int i = 0; i < size; i++) {
            if (name.compareTo((status.labels.elementAt(i)).labelText) == 0) {
                return status.labels.elementAt(i);
            }
        }

        return null;
    }

    /**
     * Attempt to place a label. This is done immediately, so it takes into account any labels placed this round, from
     * previous tiles
     * @param label
     * @param ptX
     * @param ptY
     */
    private final void placeLabel(RoadLabel label, int ptX, int ptY) {
        // Places the label with its anchor at the point, then rejects it if either bounds corner
        // is off screen, if it overlaps a label already placed, or if a route segment has an
        // endpoint inside it or crosses its line at bounds.y. A rejected label stays unplaced, so
        // drawTile can try the next road point.
        int p1x, p1y, p2x, p2y;
        int i;
        RoadLabel otherLabel;

        // position this label.
        label.place(ptX, ptY);

        // if the label is not entirely on the screen, do not allow it to
        // be placed
        if ((insideScreen(label.bounds.x, label.bounds.y) == false)
                || (insideScreen(label.bounds.x + label.bounds.w, label.bounds.y + label.bounds.h) == false)) {
            return;
        }
        // check if this label intersects with any place labels
        for (i = 0; i < status.labels.size(); i++) {
            // The label being placed is not yet marked placed, so it never conflicts with itself.
            otherLabel = status.labels.get(i);

            // if this is a placed label
            // and it intersects with label to be placed, then the label cannot be placed
            if ((otherLabel.placed == true) && (label.bounds.intersects(otherLabel.bounds)))
                return;
        }

        // dont render labels which intersect with the route polylines
        for (i = 0; i < routePloylines.size(); i++) {
            DataPolyLine polyline = routePloylines.get(i);

            int n = 0;
            // scan through points to find possible intersection of points
            while (n < polyline.getNumSegments() - 1) {
                // project the first point to the screen
                double[] mercPtX = new double[1];
                double[] mercPtY = new double[1];
                // Each segment's two points are projected with mProjector1, in the same pixel
                // space as the label bounds.
                Spatial.mercatorForward(polyline.getLat(n), polyline.getLon(n), mercPtX, mercPtY);
                mScratch[0] = status.mercatorXToWc(mercPtX[0]);
                mScratch[1] = status.mercatorYToWc(mercPtY[0]);
                mScratch[2] = 0;
                mScratch[3] = 1;

                mProjector1.project(mScratch, 0, mScratch, 4);

                p1x = (int)mScratch[4];
                p1y = (int)mScratch[5];

                // get the second point
                Spatial.mercatorForward(polyline.getLat(n + 1), polyline.getLon(n + 1), mercPtX, mercPtY);
                mScratch[0] = status.mercatorXToWc(mercPtX[0]);
                mScratch[1] = status.mercatorYToWc(mercPtY[0]);
                mScratch[2] = 0;
                mScratch[3] = 1;

                mProjector1.project(mScratch, 0, mScratch, 4);

                p2x = (int)mScratch[4];
                p2y = (int)mScratch[5];

                // check if any of the two points intersects with this rectangle
                if (label.bounds.contains(p1x, p1y) || label.bounds.contains(p2x, p2y)) {
                    // A route point inside the label would hide the route under the text.
                    return;
                }
                // Only the horizontal line at bounds.y is tested for crossing. A segment passing
                // through the box without an endpoint inside and without crossing that line does
                // not block the label.
                if (isLinesIntersectY(p1x, p1y, p2x, p2y, label.bounds.y, label.bounds.x, label.bounds.x + label.bounds.w)) {
                    return;
                }
                // move to the second point, next iteration
                n++;
            }
        }

        // Marked only after every check passes, which also stops later road points from moving it.
        label.placed = true;
    }

    /**
     * Chooses a 3D icon when the perspective field is 3 and a 2D icon otherwise. While the GPS is
     * static it flips between two icons on each call. For example, three static frames give
     * GPS_3D, GPS_3D_2, GPS_3D, and moving again resets to the normal avatar.
     */
    private int getAvatarIcon() {
        int icon = -1;
        boolean isStatic = TripUtils.isGPSStatic(trip);
        if (perspective == 3) {
            if (isStatic) {
                if (avatar == AVATAR_GPS_NORMAL || avatar == AVATAR_GPS_STATIC_2) {
                    icon = ICON_AVATAR_GPS_3D;
                    avatar = AVATAR_GPS_STATIC;

                } else {
                    icon = ICON_AVATAR_GPS_3D_2;
                    avatar = AVATAR_GPS_STATIC_2;
                }
            } else {
                icon = ICON_AVATAR_3D;
                avatar = AVATAR_GPS_NORMAL;
            }
        } else {
            if (isStatic) {
                if (avatar == AVATAR_GPS_NORMAL || avatar == AVATAR_GPS_STATIC_2) {
                    icon = ICON_AVATAR_GPS_2D;
                    avatar = AVATAR_GPS_STATIC;

                } else {
                    icon = ICON_AVATAR_GPS_2D_2;
                    avatar = AVATAR_GPS_STATIC_2;
                }
            } else {
                icon = ICON_AVATAR_2D;
                avatar = AVATAR_GPS_NORMAL;
            }
        }
        return icon;
    }

    /**
     * Draws one icon per POI on the route whose place has a matching category.
     */
    private void drawPOIs() {
        POISearchInformation pois = trip.getPOIsOnRoute();

        if (pois != null) {
            for (int i = pois.getResultCount() - 1; i > 0; i--) { // result 0 is skipped
                POI poi = pois.getPOI(i);
                Place p = poi.getPlace();
                int index = -1;
                // Categories are tried in the place's order, and the first one whose code starts
                // with any configured prefix picks the icon. Among prefixes, the first listed
                // wins.
                for(int j = 0; j < p.getCategoriesCount() && index == -1; j++) {
                    for (int k = 0; k < poiCategories.length; k++) {
                        if (p.getCategory(j).getCode().startsWith(poiCategories[k])) {
                            index = k;
                            break;
                        }
                    }
                }
                // Places with no matching category are not drawn.
                if (index >= 0) {
                    drawIcon(poiIconTextures[index], p.getLocation().getLatitude(),p.getLocation().getLongitude(), 0, 0, scale);
                }
            }
        }
    }

    /**
     * Draws a texture centred on a lat/lon plus a density-scaled pixel offset, in screen space
     * over the map. It returns for a null texture, a point strictly outside the visible bounds, a
     * point off screen, or an icon not wholly on screen.
     */
    private final void drawIcon(Texture icon, double lat, double lon, int tranX, int tranY, float scale) {
        if (icon == null) {
            return;
        }
        if ((lat <= status.min_lat[0]) || (lat >= status.max_lat[0]) || (lon <= status.min_lon[0])
                || (lon >= status.max_lon[0])) {
            return;
        }

        double[] mercPtX = new double[1];
        double[] mercPtY = new double[1];

        Spatial.mercatorForward(lat, lon, mercPtX, mercPtY);
        mScratch[0] = status.mercatorXToWc(mercPtX[0]);
        mScratch[1] = status.mercatorYToWc(mercPtY[0]);
        mScratch[2] = 0;
        mScratch[3] = 1;

        // get the point projected to the screen coordinates
        mProjector1.project(mScratch, 0, mScratch, 4);
        float x = mScratch[4];
        float y = mScratch[5];

        // The point check is inclusive, like insideScreen.
        if (x < 0 || x > width || y < 0 || y > height)
            return; // off screen

        // translate x and y to screen position
        int w = (int)(icon.width * scale);
        int h = (int)(icon.height * scale);

        // The icon is scaled by density and centred on the point. For example, a 32x32 icon at
        // density 1.5 becomes 48x48, and at x = 100, y = 200 with no offset the rectangle is (76,
        // 176, 48, 48).
        Rect r = new Rect((int)(tranX * scale + x - w / 2), (int)(tranY * scale + y - h / 2), w, h);

        Rect screenRect = new Rect(0, 0, width, height);
        // An icon partly off the screen edge is dropped rather than clipped.
        if (screenRect.contains(r)) {
            gl.glShadeModel(GL10.GL_FLAT);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glOrthof(0, width, 0, height, 0, 1);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            // The crop covers the whole texture, so the full icon is stretched to r.w by r.h.
            crop[0] = 0;
            crop[1] = 0;
            crop[2] = icon.width;
            crop[3] = icon.height;

            // The casts assume the GL10 object also implements GL11 and GL11Ext; if not, the
            // ClassCastException reaches onDrawFrame's catch.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, icon.textureId);
            ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
            ((GL11Ext)gl).glDrawTexiOES(r.x, r.y, 0, r.w, r.h);

            gl.glDisable(GL10.GL_BLEND);
            gl.glDisable(GL10.GL_TEXTURE_2D);

            // Both pushed matrices are popped, so the map projection and heading rotation are back
            // for whatever draws next.
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glPopMatrix();
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glPopMatrix();
        }
    }

    /**
     * Makes the next frame skip tiles, labels, arrows, POIs and cameras, then redraw in full.
     */
    public void setFastDraw() {
        this.isFastDraw = true;
    }
    
    /**
     * Deletes textures and shuts the label maker down only if a GL object was ever received, then
     * recycles the icon bitmaps in every case. After that no later initTexture can rebuild the
     * icon textures from them.
     */
    public void shutdown() {
        Nimlog.i(this, "shutdown");
        if (gl != null) {
            for (int i = 0; i < NUMBER_ICONS; i++) {
                if (texture[i] != null) {
                    texture[i].delete(gl);
                }
            }
            if (poiIconBmps != null) {
                for (int i = 0; i < poiIconBmps.length; i++) {
                    if (poiIconTextures[i] != null) {
                        poiIconTextures[i].delete(gl);
                    }
                }
            }
            if (mLabels != null) {
                mLabels.shutdown(gl);
            }
            textureInitialized = false;
        }

        // try to recycle all textures else wait for gc
        for (int i = 0; i < NUMBER_ICONS; i++) {
            // Only the icon bitmaps are recycled here; POI bitmaps come from Category.getIcon.
            if (textureBmp[i] != null)
                textureBmp[i].recycle();
        }
    }

    /**
     * Decodes a raw resource into a Bitmap. The stream is closed in finally even when decoding
     * throws, and a failed close is ignored; BitmapFactory returns null for data it cannot decode.
     */
    private static Bitmap decodeRawBitmap(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /**
     * Copies floats into a direct buffer in native byte order, the form glVertexPointer reads.
     */
    private FloatBuffer makeFloatBuffer(float[] arr) {
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(arr.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        FloatBuffer mFloatBuffer = byteBuf.asFloatBuffer();
        mFloatBuffer.put(arr);
        // Reset to 0 because GL reads from the buffer's current position; without this it would
        // start after the last float.
        mFloatBuffer.position(0);
        return mFloatBuffer;
    }

}
