/*
 * Chooses which enhanced content region along the active route to display, builds its map frame
 * data, and requests city-model tile downloads for the route's city-model regions. Each process()
 * call rebuilds a four-vertex camera view strip in projected coordinates from the current position
 * and heading. processExtendedContent() then picks a region, keeping the current one while it
 * still qualifies, and processRegion() stores a MapFrameDataImpl holding the data-manager paths on
 * the NavigationState. prefetchExtendedContent() walks the polylines of unfinished city-model
 * regions, sweeps a widened rectangle along each segment over the city's tile grid and requests
 * missing tiles. Visibility tests and sweeps share the polygon clipping buffers and static
 * one-element projection arrays, so they run one after another within a call; per-city grids are
 * parsed once and cached by dataset id.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.analytics.internal.AnalyticsManager;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.contentmgr.internal.EnhancedDataManagerInternal;
import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.internal.DataItemIdentifier;
import com.jalnetec.nb.internal.data.Point;
import com.jalnetec.nb.navigation.EnhancedMapProperty;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.util.MathVector;
import com.jalnetec.util.Spatial;
import com.jalnetec.util.StringUtil;
import com.jalnetec.util.internal.Logger;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles content type 0 (logged as junction) and type 1 (logged as city models), keeps the
 * selected region on the trip's map state, and uses the trip, cameraParams and polygon clipping
 * buffers of its superclass chain.
 */
public class EnhancedContentProcessor extends CameraProjectionProcessor {
    /**
     * Half-size, in tiles, of the square searched around the current tile: 3 gives up to 7 columns
     * by 7 rows, clamped at the grid edges.
     */
    private static final int AROUND_TILES_NUMBER = 3;

    /**
     * Taken from the NavContext on every process() call; when it is null the frame is reset and
     * nothing else runs.
     */
    private EnhancedDataManagerInternal dataManager;

    /**
     * Set from the trip in process() before any helper reads it; resetMapFrame() reads the state
     * from the trip instead, so it also works before this is set.
     */
    private NavigationState navState;

    /**
     * Supplies view distances, the retry wait and the prefetch sizes; refreshed for the current
     * orientation on each process() call and cleared by destroy().
     */
    private EnhancedMapProperty enhancedProps;

    /**
     * Zero means the current region may be processed at once; otherwise it holds the show
     * timestamp of a current region whose processing failed, and the next attempt waits until
     * getShowECMWaitTime() milliseconds have passed since it.
     */
    private long lastShowTimestamp;

    public EnhancedContentProcessor(NavContext ctx) {
        super();
        // Preferences are read once here; process() later selects the camera parameters by
        // landscape mode.
        this.enhancedProps = new EnhancedMapProperty(ctx.getNavPreferences());
        // this.ctx is the camera context field, not the NavContext parameter.
        this.ctx = new CameraProjectionContext();
        cities = new Hashtable();
    }

    /**
     * Decides by distances from the start of the trip whether a region should be on screen now;
     * null gives false.
     */
    private boolean canShowRegion(ContentRegionImpl region) {
        if (region == null) {
            return false;
        }
        // Both camera points are distances from the start of the trip, so they compare directly
        // with the region's start and end distances.
        double cameraStartPoint = getCameraStartPoint(region.getContentType());
        double cameraEndPoint = getCameraEndPoint(region.getContentType());

        // A city-model region qualifies while the current distance lies strictly inside it; it is
        // shown while its end point is outside the view strip, and once the end point is in view
        // only if the end maneuver is the destination and its point is visible too. Example:
        // region 1000 to 1800 m, current 1200 m, end point not in view gives true.
        if (region.getContentType() == 1) {
            DataPoint point = region.getEndPoint();
            if (cameraStartPoint > region.getDistanceFromStartOfTrip() &&
                cameraStartPoint < region.getEndofRegion()) {
                if (!isPointVisible(point.latitude, point.longitude)) {
                    return true;
                }
                NavManeuver junction = trip.getRouteInfo().getManeuver(region.getEndManIndex());
                return NavUtil.getManeuverType(junction.getCommand()) == ITrip.MANEUVER_TYPE_DEST &&
                       isPointVisible(junction.getPoint().latitude, junction.getPoint().longitude);
            }
        } else if (region.getContentType() == 0
                && cameraStartPoint > region.getDistanceFromStartOfTrip()
                && cameraEndPoint < region.getEndofRegion()) {
            // A junction region qualifies only when the current distance is past its start and the
            // look-ahead window still ends before the region's end. Example: region 500 to 900 m,
            // view distance 300 m: at 550 m, 850 < 900 gives true; at 650 m it gives false.
            return true;
        }
        // Other content types, and a city-model region outside its distance range, are rejected.
        return false;
    }

    /**
     * Projects boundary longitude columns[column], valid for 0..columnCount, with latitude fixed
     * at 0 because only x is used; the result goes through the shared static tempX and is returned
     * at once.
     */
    private static final double ecmTileToMercatorX(int column, CityParameters city) {
        Spatial.mercatorForward(0, city.columns[column], tempX, tempY);
        return tempX[0];
    }

    /**
     * This and the next three helpers give the projected x of a tile box's first and second
     * longitude and the y of its first and second latitude, each through the shared tempX/tempY
     * arrays.
     */
    private static final double ecmTileToMercatorX1(Box tile, CityParameters city) {
        Spatial.mercatorForward(0, tile.getPoint1().getLongitude(), tempX, tempY);
        return tempX[0];
    }

    private static final double ecmTileToMercatorX2(Box tile, CityParameters city) {
        Spatial.mercatorForward(0, tile.getPoint2().getLongitude(), tempX, tempY);
        return tempX[0];
    }

    private static final double ecmTileToMercatorY1(Box tile, CityParameters city) {
        Spatial.mercatorForward(tile.getPoint1().getLatitude(), 0, tempX, tempY);
        return tempY[0];
    }

    private static final double ecmTileToMercatorY2(Box tile, CityParameters city) {
        Spatial.mercatorForward(tile.getPoint2().getLatitude(), 0, tempX, tempY);
        return tempY[0];
    }

    /**
     * Returns the tiles around the current tile that pass isTileVisible(), or null when the city
     * grid cannot be built, the position is outside the city box, any such tile is not ready for
     * use, or no tile passes; one missing tile therefore hides the whole city model.
     */
    private Box[] findECMTiles(ContentRegionImpl region) {
        CityParameters city = getCityParameters(region.getDataSetID(), region.getVersion(), dataManager);

        if (city == null) {
            Logger.navInfo("ECP FIND TILES: There is no information about city: " + region.getDataSetID());
            return null;
        }

        // Uses the raw position, while the view strip is built from the adjusted position.
        NavigationState state = trip.getNavigationState();
        double currentLatitude = state.getLatitude();
        double currentLongitude = state.getLongitude();
        if (!city.contains(currentLatitude, currentLongitude)) {
            // we don't render tiles
            Logger.navInfo("ECP FIND TILES: We are not in the City bounding box");
            return null;
        }
        int[] columnLoc = new int[1];
        int[] rowLoc = new int[1];

        // Writes the current grid cell into slot 0 of both arrays; positions past the grid clamp
        // to its edge cells.
        locToECMTile(currentLatitude, currentLongitude, columnLoc, rowLoc, 0, city);
        if (BuildConfig.DEBUG) {
            int index = city.getTileIndex(columnLoc[0], rowLoc[0]);
            Logger.navInfo("ECP FIND TILES: We are in tile: " + city.boxes[index].getName());
        }

        Vector tiles = new Vector();

        // Bounds are half-open: with current column 5 of 8 columns, columnMin is 2 and columnMax
        // is min(8, 9) = 8, giving columns 2 to 7.
        int columnMin = Math.max(0, columnLoc[0] - AROUND_TILES_NUMBER);
        int columnMax = Math.min(city.columnCount, columnLoc[0] + AROUND_TILES_NUMBER + 1);
        int rowMin = Math.max(0, rowLoc[0] - AROUND_TILES_NUMBER);
        int rowMax = Math.min(city.rowCount, rowLoc[0] + AROUND_TILES_NUMBER + 1);

        for (int x = columnMin; x < columnMax; x++) {
            for (int y = rowMin; y < rowMax; y++) {
                // Boxes are stored column-major; see getTileIndex().
                Box tile = city.boxes[city.getTileIndex(x, y)];
                if (isTileVisible(tile, city)) {
                    // Type 0 identifies a city-model tile, the same type tileIdToPath() uses for
                    // content type 1.
                    DataItemIdentifier tileId = DataItemIdentifier.create((byte) 0,
                            city.datasetId, tile.getName());
                    // Returns at the first visible tile that is not ready, discarding tiles
                    // already collected.
                    if (!dataManager.isDataAvailableForUse(tileId)) {
                        Logger.navWarning("ECP FIND TILES: We don't have all needed tiles: " + tile.getName());
                        return null;
                    } else {
                        tiles.addElement(tile);
                    }
                }
            }
        }

        // No visible tile is treated by the caller like missing data.
        if (tiles.size() == 0) {
            return null;
        }

        Box[] arrTiles = new Box[tiles.size()];
        tiles.copyInto(arrTiles);

        if (Logger.debugMode) {
            StringBuffer tileNames = new StringBuffer();
            for (int i = 0; i < arrTiles.length; i++) {
                tileNames.append(arrTiles[i].getName()).append(" | ");
            }
            Logger.navInfo("ECP FIND TILES: Tiles around the current location: " + tileNames.toString());
        }
        return arrTiles;
    }

    /**
     * For city models the window ends where the camera frustum ends: current distance minus the
     * camera-to-avatar offset plus the frustum end distance, e.g. 2000 − 50 + 400 = 2350 m. For
     * junctions it is the current distance plus the maximum junction view distance. Other types
     * log a warning and yield 0.
     */
    private double getCameraEndPoint(byte contentType) {
        double cameraEndPoint = 0;
        switch (contentType) {
            case 1:
                cameraEndPoint = navState.getDistanceFromStartofTrip() - cameraParams.getCameraToAvatarHorizontalMeters()
                                 + cameraParams.getCameraToFrustumEndHorizontalDistance();
                break;
            case 0:
                cameraEndPoint = navState.getDistanceFromStartofTrip() + enhancedProps.getMaxMJOViewDist();
                break;
            default:
                Logger.navWarning("ECP getCameraEndPoint(): wrong regionType " + contentType);
                break;
        }
        return cameraEndPoint;
    }

    /**
     * The window starts at the current distance for every content type.
     */
    private double getCameraStartPoint(byte contentType) {
        return navState.getDistanceFromStartofTrip();
    }

    /**
     * Builds a CityParameters the first time a dataset is requested and caches it by dataset id; a
     * construction failure is logged and returns null without caching, so the next call tries
     * again. A cached entry is returned whatever version is passed.
     */
    private CityParameters getCityParameters(String datasetId, String version, EnhancedDataManagerInternal dataManager) {
        CityParameters city;
        if (!cities.containsKey(datasetId)) {
            city = null;
            try {
                city = new CityParameters(datasetId, version, dataManager);
                cities.put(datasetId, city);
            } catch (IllegalArgumentException e) {
                Logger.navWarning("CityParameters can't be created: " + e);
            }
        } else {
            city = (CityParameters) cities.get(datasetId);
        }

        return city;
    }

    /**
     * Names are collected in tile order; processRegion() later overwrites this array in place with
     * file paths.
     */
    private String[] getTileIDs(Box[] tiles) {
        String[] ids = new String[tiles.length];

        for (int i = 0; i < ids.length; i++) {
            ids[i] = tiles[i].getName();
        }
        return ids;
    }

    /**
     * Must run before any visibility test or prefetch in a process() call, because it fills ctx
     * and view_stripX/view_stripY, which canShowRegion(), findECMTiles() and setupTrx() read.
     */
    private final void initMapConfig() {
        double adjustedLatitude = navState.getAdjustedLatitude();
        double adjustedLongitude = navState.getAdjustedLongitude();
        double segmentHeading = navState.getCurrRoutePos().getSegmentHeading();
        // -999.0 marks a segment heading that is not set
        double heading = segmentHeading == -999.0 ? navState.getCurrentFix().getHeading()
                         : segmentHeading;
        // The context comes first because setupViewStrips() reads its offsets and widths.
        setupCameraProjectionContext(adjustedLatitude, heading);
        setupViewStrips(adjustedLatitude, adjustedLongitude);
    }

    /**
     * Projects the point, then clips a copy of the view strip against lines through its x and y,
     * using the codes isTileVisible() pairs with tile edges. True only if code 9 at x, then codes
     * 10 and 18 at y, all succeed, and, restarting from the full strip, code 17 at x, then 10 and
     * 18 at y, succeed as well.
     */
    private boolean isPointVisible(double latitude, double longitude) {
        Spatial.mercatorForward(latitude, longitude, tempX, tempY);
        // Each clip reads ptristripSize vertices from xPtristrip/yPtristrip, so the strip is
        // loaded and the size set before the first pass.
        ptristripSize = 4;

        System.arraycopy(view_stripX, 0, xPtristrip, 0, ptristripSize);
        System.arraycopy(view_stripY, 0, yPtristrip, 0, ptristripSize);
        //max x and min x
        if (sutherland_hodgman_polygon_clip(9, tempX[0])) {
            // Output of the x clip becomes the input of the y clips; nothing is copied between the
            // two y clips.
            ptristripSize = ptristripOutSize;
            System.arraycopy(xPtristripOut, 0, xPtristrip, 0, ptristripSize);
            System.arraycopy(yPtristripOut, 0, yPtristrip, 0, ptristripSize);

            if (sutherland_hodgman_polygon_clip(10, tempY[0])
                    && sutherland_hodgman_polygon_clip(18, tempY[0])) {
                // Restarts from the unclipped strip so the code-17 pass does not depend on the
                // code-9 one.
                ptristripSize = 4;
                System.arraycopy(view_stripX, 0, xPtristrip, 0, ptristripSize);
                System.arraycopy(view_stripY, 0, yPtristrip, 0, ptristripSize);

                if (sutherland_hodgman_polygon_clip(17, tempX[0])) {
                    ptristripSize = ptristripOutSize;
                    System.arraycopy(xPtristripOut, 0, xPtristrip, 0, ptristripSize);
                    System.arraycopy(yPtristripOut, 0, yPtristrip, 0, ptristripSize);

                    return sutherland_hodgman_polygon_clip(10, tempY[0])
                            && sutherland_hodgman_polygon_clip(18, tempY[0]);
                }
            }
        }
        return false;
    }

    /**
     * Clips the view strip successively at the tile's first x, second x, first y and second y,
     * feeding each output into the next pass; the tile counts as visible only if all four passes
     * report success.
     */
    private final boolean isTileVisible(Box tile, CityParameters city) {
        ptristripSize = 4;
        System.arraycopy(view_stripX, 0, xPtristrip, 0, ptristripSize);
        System.arraycopy(view_stripY, 0, yPtristrip, 0, ptristripSize);

        if (sutherland_hodgman_polygon_clip(9, ecmTileToMercatorX1(tile, city))) {
            ptristripSize = ptristripOutSize;
            System.arraycopy(xPtristripOut, 0, xPtristrip, 0, ptristripSize);
            System.arraycopy(yPtristripOut, 0, yPtristrip, 0, ptristripSize);

            if (sutherland_hodgman_polygon_clip(17, ecmTileToMercatorX2(tile, city))) {
                ptristripSize = ptristripOutSize;
                System.arraycopy(xPtristripOut, 0, xPtristrip, 0, ptristripSize);
                System.arraycopy(yPtristripOut, 0, yPtristrip, 0, ptristripSize);

                if (sutherland_hodgman_polygon_clip(10, ecmTileToMercatorY1(tile, city))) {
                    ptristripSize = ptristripOutSize;
                    System.arraycopy(xPtristripOut, 0, xPtristrip, 0, ptristripSize);
                    System.arraycopy(yPtristripOut, 0, yPtristrip, 0, ptristripSize);

                    return sutherland_hodgman_polygon_clip(18, ecmTileToMercatorY2(tile, city));
                }
            }
        }
        return false;
    }

    /**
     * Counts how many interior boundaries columns[1..columnCount] the longitude reaches, then
     * clamps to the last column; rows work the same with latitude. Example with columns {10, 11,
     * 12, 13}: lon 11.5 gives 1, lon 14 gives 3 clamped to 2, lon 9 gives 0, so points outside the
     * grid map to edge cells. position selects the slot of the output arrays.
     */
    private static final void locToECMTile(double lat, double lon, int[] columns, int[] rows,
                                           int position, CityParameters city) {
        columns[position] = 0;
        for (int i = 1; i <= city.columnCount; i++) {
            if (lon < city.columns[i]) {
                break;
            }
            columns[position]++;
        }
        // The clamp keeps indices valid for getTileIndex() and keeps c + 1 within columns[] in
        // seg_prefetch().
        columns[position] = Math.min(columns[position], city.columnCount - 1);
        rows[position] = 0;

        for (int i = 1; i <= city.rowCount; i++) {
            if (lat < city.rows[i]) {
                break;
            }
            rows[position]++;
        }
        rows[position] = Math.min(rows[position], city.rowCount - 1);
    }

    /**
     * Reverses the projection through the static tempLat/tempLon, then locates the cell.
     */
    private static final void mercatorToECMTile(double x, double y, int[] columns, int[] rows,
                                                int position, CityParameters city) {
        Spatial.mercatorReverse(x, y, tempLat, tempLon);
        locToECMTile(tempLat[0], tempLon[0], columns, rows, position, city);
    }

    /**
     * For each city-model region that is neither finished nor marked ready, requests the city
     * texture if needed and then tile downloads along the route between the region's start and end
     * maneuvers and offsets. A region is marked ready once its requests are issued, without
     * waiting for the downloads.
     */
    private void prefetchExtendedContent() {
        Logger.navInfo("ECP Start ECM prefetching");

        // Scales the prefetch sizes with ctx.cosLatRadius, so initMapConfig() must have run first.
        setupTrx();
        // Shadows the field; both come from the same trip.
        NavigationState navState = trip.getNavigationState();

        double[] curLat = new double[] {0};
        double[] curLon = new double[] {0};
        double[] curHeading = new double[] {0};
        double[] curSegmentLength = new double[] {0};
        double[] nextLat = new double[] {0};
        double[] nextLon = new double[] {0};
        double[] nextHeading = new double[] {0};
        double[] nextSegmentLength = new double[] {0};

        navState.getCurrRoutePos().getClosestManeuver();
        navState.getCurrRoutePos().getClosestSegment();
        double cameraPoint = navState.getDistanceFromStartofTrip();

        Vector regions = trip.getRouteInfo().getExtendedContentRegions();
        int count = regions.size();

        for (int i = 0; i < count; i++) {
            ContentRegionImpl region = (ContentRegionImpl) regions.elementAt(i);
            // Junction regions get no prefetch here.
            if (region.getContentType() == 0) {
                continue;
            }

            // A region is finished once the current distance passes its end, and it gets no
            // further requests.
            if (cameraPoint > region.getEndofRegion()) {
                Logger.navInfo("ECP the region is finished. No need to prefetch tiles for it" + region);
                continue;
            }

            if (region.isReadyToShow()) {
                Logger.navInfo("ECP All tiles were prefetched for the region: " + region);
                continue;
            }

            String dataSetID = region.getDataSetID();
            // The texture request, type 3 per dataset, is issued alongside the tile requests and
            // does not hold them back.
            if (!dataManager.isCityTextureAvailableForUse(dataSetID)) {
                Logger.navInfo("ECP texture for city " + dataSetID + " not available, request on demand download");

                DataItemIdentifier itemId = DataItemIdentifier.create((byte) 3, dataSetID);
                dataManager.requestDataDownload(new DataItemIdentifier[] {itemId});
            }

            CityParameters city = getCityParameters(dataSetID, region.getVersion(), dataManager);

            if (city == null) {
                Logger.navError("ECP There is no information about city: " + dataSetID);
                continue;
            }

            Logger.navInfo("ECP Start prefetching tile for: " + region);
            int startIndex = region.getStartManIndex();
            int endIndex = region.getEndManIndex();

            // Both indices are checked against the route so getManeuver() below stays in range; a
            // rejected region stays not ready and is checked again on the next call.
            if (startIndex < 0 || endIndex >= trip.getRouteInfo().getManeuverCount()) {
                // that means we set erroneous regions, so just don't do any prefetching
                Logger.navWarning("ECP Invalid content region found, ignoring prefetch for this."
                                  + " Maneuver count:" + trip.getRouteInfo().getManeuverCount()
                                  + "region: " + region);
                continue;
            }

            for (int j = startIndex; j <= endIndex; j++) {
                NavManeuver maneuver = trip.getRouteInfo().getManeuver(j);

                // A partial maneuver ends the whole pass, later regions included, without marking
                // this region ready, so it is retried on the next process() call.
                if (maneuver.isPartial()) {
                    return;
                }

                double stopDistance;

                // Offsets limit only the first and last maneuvers; -1 means no limit on that side.
                if (j == endIndex) {
                    stopDistance = region.getEndManOffset();
                } else {
                    stopDistance = -1;
                }

                double curDistance;
                if (j == startIndex) {
                    curDistance = region.getStartManOffset();
                } else {
                    curDistance = -1;
                }

                double distance = 0;

                int segmentCount = maneuver.getDataPolyLine().getNumSegments();

                // distance sums segment lengths within the maneuver. Example, lengths 50, 40, 60
                // and start offset 70: segment 0 ends at 50 < 70 and is skipped, segments 1 and 2
                // are prefetched. With stop offset 80, segment 2 starts at 90 > 80 and the loop
                // breaks, so the segments holding either offset are included.
                for (int s = 0; s < segmentCount; s++) {
                    if (stopDistance >= 0 && distance > stopDistance) {
                        break;
                    }
                    maneuver.getDataPolyLine().get(s, curLat, curLon, curSegmentLength,
                                                   curHeading);

                    distance += curSegmentLength[0];

                    if (curDistance >= 0 && distance < curDistance) {
                        continue;
                    }

                    // A segment ends at the next polyline vertex when get() finds one; the last
                    // segment without one ends at the maneuver point.
                    if (maneuver.getDataPolyLine().get(s + 1, nextLat, nextLon, nextSegmentLength,
                                                       nextHeading)) {
                        seg_prefetch(curLat[0], curLon[0], nextLat[0], nextLon[0], city);
                    } else if (s == segmentCount - 1) {
                        nextLat[0] = maneuver.getPoint().latitude;
                        nextLon[0] = maneuver.getPoint().longitude;
                        seg_prefetch(curLat[0], curLon[0], nextLat[0], nextLon[0], city);
                    }
                }
            }
            Logger.navInfo("ECP Tiles were prefetched for: " + region);
            // Ready means every request was issued; findECMTiles() still checks each tile before
            // showing it.
            region.setReadyToShow(true);
        }
    }

    /**
     * Keeps the current region while it qualifies, otherwise clears it and adopts the first
     * qualifying region in route order; whenever no region was processed or processing failed, the
     * map frame is reset.
     */
    private void processExtendedContent() {
        Logger.navInfo("ECP Start processing enhanced content regions");

        if (Logger.debugMode) {
            double startPoint = getCameraStartPoint((byte) 1);
            double endPoint = getCameraEndPoint((byte) 1);

            Logger.navInfo("ECP ECM Camera (" + startPoint + ", " + endPoint + ")");

            startPoint = getCameraStartPoint((byte) 0);
            endPoint = getCameraEndPoint((byte) 0);

            Logger.navInfo("ECP MJO Camera (" + startPoint + ", " + endPoint + ")");
        }

        ContentRegionImpl lastRegion = trip.getMapState().getCurrentContentRegion();
        boolean regionChosen = false;
        boolean showed = false;
        // A qualifying current region is reprocessed each call except during the wait after a
        // failure; during that wait regionChosen stays false, so the frame is reset below while
        // the region stays current.
        if (lastRegion != null && canShowRegion(lastRegion)) {
            long currentTimeMillis = System.currentTimeMillis();
            if (lastShowTimestamp == 0
                    || currentTimeMillis - lastShowTimestamp > enhancedProps
                    .getShowECMWaitTime()) {
                // Cleared before each attempt; a failure stores the region's last show timestamp
                // to start the wait.
                lastShowTimestamp = 0;
                regionChosen = true;
                showed = processRegion(lastRegion);

                if (!showed) {
                    lastShowTimestamp = lastRegion.getShowTimestamp();
                }
            } else {
                if (Logger.debugMode) {
                    Logger.navInfo("ECP Region can't be show due to timeout ("
                                   + (enhancedProps.getShowECMWaitTime() - (currentTimeMillis
                                   - lastShowTimestamp)) + " msecs remains): "
                                   + lastRegion.toString());
                }
            }
        } else {
            // A region that no longer qualifies is dropped and its frame cleared before another is
            // searched for.
            if (lastRegion != null) {
                trip.getMapState().setCurrentContentRegion(null);
                resetMapFrame();
            }

            lastShowTimestamp = 0;

            Vector regions = trip.getRouteInfo().getExtendedContentRegions();
            int count = regions.size();

            // The first qualifying region in route order wins.
            for (int i = 0; i < count; i++) {
                ContentRegionImpl region = (ContentRegionImpl) regions.elementAt(i);

                if (canShowRegion(region)) {
                    regionChosen = true;
                    if (Logger.debugMode) {
                        Logger.navInfo("ECP Entering content region: " + region.toString());
                    }
                    trip.getMapState().setCurrentContentRegion(region);
                    showed = processRegion(region);
                    break;
                } else {
                    if (Logger.debugMode) {
                        Logger.navInfo("ECP Content region is out of range: " + region.toString());
                    }
                }
            }
        }

        // Covers no qualifying region, a region waiting out its retry delay, and failed
        // processing.
        if (!regionChosen || !showed) {
            resetMapFrame();
            Logger.navInfo("ECP Can't show any enhanced content region");
        }

        if (Logger.debugMode) {
            Logger.navInfo("ECP In content region: " + trip.getMapState().getCurrentContentRegion());
        }
    }

    /**
     * Stores MapFrameData for the region, marks enhanced frame data available and returns true;
     * returns false for null, an unknown content type, missing data or any exception while
     * building paths or the frame. An existing junction frame is kept as it is.
     */
    private boolean processRegion(ContentRegionImpl region) {
        if (region == null) {
            return false;
        }

        String regionName = null;
        if (Logger.debugMode) {
            regionName = region.toString();
        }

        Logger.navInfo("ECP PROCESS REGION: " + regionName);

        // Stays 0 unless data is found: 2 for a junction, 1 for city models.
        byte contentType = 0;
        boolean dataAvaliable = false;
        String[] tileIDs = null;
        Box[] tiles = null;
        if (region.getContentType() == 0) {
            // The flag is cleared only by resetMapFrame(), so a junction frame persists while its
            // region stays current.
            if (navState.isEnhancedFrameDataAvailable()) {
                Logger.navInfo("ECP PROCESS REGION: We are in MJO region and Map frame data has"
                               + " been generated");
                return true;
            }

            // Type 1 names a junction item by dataset and region id, matching the type
            // tileIdToPath() picks for content type 0.
            DataItemIdentifier id = DataItemIdentifier.create(
                        (byte) 1, region.getDataSetID(),
                        region.getId());

            dataAvaliable = dataManager.isDataAvailableForUse(id);
            tileIDs = new String[] {region.getId()};

            if (dataAvaliable) {
                contentType = 2;
                // Analytics receive the ids before tileIdToPath() overwrites the same array with
                // paths.
                AnalyticsManager.logECUsage("junction", region.getDataSetID(),
                                                           region.getVersion(), tileIDs,
                                                           "USA");
            }
        } else if (region.getContentType() == 1) {
            tiles = findECMTiles(region);
            dataAvaliable = tiles != null ? true : false;

            if (dataAvaliable) {
                // Stamped only when tiles were found; processExtendedContent() times retries from
                // it after a later failure.
                region.setShowTimestamp(System.currentTimeMillis());
                tileIDs = getTileIDs(tiles);
                AnalyticsManager.logECUsage("city models",
                                                           region.getDataSetID(),
                                                           region.getVersion(), tileIDs,
                                                           "USA");
                contentType = 1;
            }
            // Projection parameters are refreshed even when tiles are missing.
            region.updateProjectionParameters(
                        dataManager.getProjectionParameters(region.getDataSetID()));
        }

        if (dataAvaliable) {
            try {
                // src and dest are the same array and length is -1, so every id in tileIDs is
                // replaced in place by its path; tiles stays null for junctions.
                tileIdToPath(tileIDs, 0, tileIDs, 0, -1, region);
                navState.setMapFrameData(new MapFrameDataImpl(tileIDs, tiles, region.getSplines(),
                                                              region.getCoordinateTransform(),
                                                              contentType));
                navState.setEnhancedFrameDataAvailable(true);

                Logger.navInfo("ECP PROCESS REGION: All tiles are available for: " + regionName);
                return true;
            } catch (Exception e) {
                Logger.navError(e);
            }
        } else {
            Logger.navError("ECP PROCESS REGION: Tile(s) does not exist in Data manager cache: "
                            + regionName);
        }
        return false;
    }

    /**
     * Clears the frame and its flag, which also lets processRegion() build a new junction frame
     * next time.
     */
    private void resetMapFrame() {
        NavigationState state = trip.getNavigationState();
        Logger.navInfo("ECP Reseting " + state.getMapFrameData());
        state.setMapFrameData(null);
        state.setEnhancedFrameDataAvailable(false);
    }

    /**
     * Builds a rectangle around the projected segment, extended past the end by seg_ext_length and
     * widened to each side by seg_prefetch_window_width, then requests every grid tile it covers
     * that is not yet available. Returns false only for a zero-length segment.
     */
    private final boolean seg_prefetch(double slat, double slon, double elat, double elon,
                                       CityParameters city) {
        double[] p_sx = new double[] {0};
        double[] p_sy = new double[] {0};
        double[] p_ex = new double[] {0};
        double[] p_ey = new double[] {0};

        ptristripSize = 0;

        Spatial.mercatorForward(slat, slon, p_sx, p_sy);
        Spatial.mercatorForward(elat, elon, p_ex, p_ey);

        // A zero-length segment has no direction to normalise.
        if ((p_sy[0] - p_ey[0] == 0.0) && (p_ex[0] - p_sx[0] == 0.0)) {
            return false;
        }

        MathVector comp = new MathVector(p_ex[0] - p_sx[0], p_ey[0] - p_sy[0], 0.0);
        MathVector p_s = new MathVector(p_sx[0], p_sy[0], 0);
        MathVector p_e = new MathVector(p_ex[0], p_ey[0], 0);

        MathVector rin = new MathVector();
        MathVector ln = new MathVector();
        MathVector rout = new MathVector();
        MathVector realRout = new MathVector();

        // rout points along the segment with length seg_ext_length; rin is the end moved forward
        // by it.
        MathVector.normalize(rout, comp, seg_ext_length);
        MathVector.add(rin, p_e, rout);

        MathVector up = new MathVector(0, 0, 1);
        // With comp = (dx, dy, 0), comp × (0, 0, 1) = (dy, −dx, 0), a perpendicular in the map
        // plane; a segment with dx > 0 and dy = 0 gives ln pointing to negative y.
        MathVector.crossProduct(ln, comp, up);
        MathVector.normalize(ln, ln, seg_prefetch_window_width);
        double[] s_sx = new double[4];
        double[] s_sy = new double[4];

        // Corners follow the perimeter: start+ln, extended end+ln, extended end−ln, start−ln; the
        // start side gets no extension.
        MathVector.add(realRout, p_s, ln);
        s_sx[0] = realRout.x;
        s_sy[0] = realRout.y;
        MathVector.add(realRout, rin, ln);
        s_sx[1] = realRout.x;
        s_sy[1] = realRout.y;
        MathVector.subtract(realRout, rin, ln);
        s_sx[2] = realRout.x;
        s_sy[2] = realRout.y;
        MathVector.subtract(realRout, p_s, ln);
        s_sx[3] = realRout.x;
        s_sy[3] = realRout.y;

        int[] startColumn = new int[] {-1};
        int[] endColumn = new int[] {-1};
        int[] minRow = new int[1];
        int[] maxRow = new int[1];
        int[] columnLoc = new int[1];
        int[] rowLoc = new int[1];

        // Column span of the rectangle from its four corners; -1 marks that no corner was seen
        // yet.
        for (int i = 0; i < 4; i++) {
            mercatorToECMTile(s_sx[i], s_sy[i], columnLoc, rowLoc, 0, city);

            startColumn[0] = startColumn[0] == -1 ? columnLoc[0] : Math.min(columnLoc[0], startColumn[0]);
            endColumn[0] = endColumn[0] == -1 ? columnLoc[0] : Math.max(columnLoc[0], endColumn[0]);
        }

        // Each column's part of the rectangle is cut out by clipping at that column's two
        // boundaries, and only rows reached by the cut vertices are requested.
        for (int c = startColumn[0]; c <= endColumn[0]; c++) {
            for (int i = 0; i < 4; i++) {
                xPtristrip[i] = s_sx[i];
                yPtristrip[i] = s_sy[i];
            }
            ptristripSize = 4;
            // Code 9 with boundary c and code 17 with boundary c + 1, the pairing isTileVisible()
            // uses with a tile's first and second x; c + 1 stays within columnCount because
            // columns are clamped.
            if (sutherland_hodgman_polygon_clip(9, ecmTileToMercatorX(c, city))) {
                for (int i = 0; i < ptristripOutSize; i++) {
                    xPtristrip[i] = xPtristripOut[i];
                    yPtristrip[i] = yPtristripOut[i];
                    zPtristrip[i] = zPtristripOut[i];
                }
                ptristripSize = ptristripOutSize;
                sutherland_hodgman_polygon_clip(17, ecmTileToMercatorX(c + 1, city));
                // Fewer than two vertices after the second clip means the rectangle has nothing in
                // this column.
                if (ptristripOutSize < 2) {
                    continue;
                }
                minRow[0] = -1;
                maxRow[0] = -1;
                for (int i = 0; i < ptristripOutSize; i++) {
                    mercatorToECMTile(xPtristripOut[i], yPtristripOut[i], columnLoc, rowLoc, 0,
                                      city);

                    // Every row from the lowest to the highest cell of the clipped vertices is
                    // requested.
                    minRow[0] = minRow[0] == -1 ? rowLoc[0] : Math.min(rowLoc[0], minRow[0]);
                    maxRow[0] = maxRow[0] == -1 ? rowLoc[0] : Math.max(rowLoc[0], maxRow[0]);
                }

                columnLoc[0] = c;
                for (rowLoc[0] = minRow[0]; rowLoc[0] <= maxRow[0]; rowLoc[0]++) {
                    Box tile = city.boxes[city.getTileIndex(columnLoc[0], rowLoc[0])];
                    DataItemIdentifier id = DataItemIdentifier.create(
                                (byte) 0, city.datasetId,
                                tile.getName());
                    // isDataAvailable() is used here, whereas findECMTiles() requires
                    // isDataAvailableForUse() before showing a tile.
                    if (dataManager.isDataAvailable(id)) {
                        Logger.navInfo("ECP Tile " + tile.getName() + " is available");
                    } else {
                        dataManager.requestDataDownload(new DataItemIdentifier[] {id});
                        Logger.navInfo("ECP Request for tile :" + tile.getName());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Precomputes heading-rotated offsets, sin giving the x part and cos the z part of each
     * distance; heading 90 degrees puts the whole avatar offset in dxAvatar and about 0 in
     * dzAvatar. cosLatRadius, the latitude's cosine times a constant, later divides every distance
     * before it is combined with projected positions.
     */
    private void setupCameraProjectionContext(double adjustedLatitude, double lastHeading) {
        ctx.hAvatarOffset = cameraParams.getCameraToAvatarHorizontalMeters();
        ctx.cosLat = Math.cos(Math.toRadians(adjustedLatitude));
        ctx.cosLatRadius = ctx.cosLat * 6.3661977236758135E06;
        ctx.rotYsin = Math.sin(Math.toRadians(lastHeading));
        ctx.rotYcos = Math.cos(Math.toRadians(lastHeading));
        ctx.dxAvatar = ctx.rotYsin * ctx.hAvatarOffset;
        ctx.dzAvatar = ctx.rotYcos * ctx.hAvatarOffset;
        ctx.dxMaxViewDist = ctx.rotYsin * cameraParams.getCameraToFrustumEndHorizontalDistance();
        ctx.dzMaxViewDist = ctx.rotYcos * cameraParams.getCameraToFrustumEndHorizontalDistance();
        ctx.dxMinViewDist = ctx.rotYsin * cameraParams.getCameraToFrustumStartHorizontalMeters();
        ctx.dzMinViewDist = ctx.rotYcos * cameraParams.getCameraToFrustumStartHorizontalMeters();
        // Each width is a distance multiplied by getTanhhfov().
        ctx.wMaxViewPlane = cameraParams.getCameraToHorizonDistance()
                            * cameraParams.getTanhhfov();
        ctx.wMinViewPlane = cameraParams.getCameraToFrustumStartMeters()
                            * cameraParams.getTanhhfov();
    }

    /**
     * Divides the configured extension and window width by ctx.cosLatRadius so seg_prefetch() can
     * add them to projected coordinates; setupCameraProjectionContext() must have run first.
     */
    private void setupTrx() {
        seg_ext_length = enhancedProps.getSegPrefetcExtLength() / (ctx.cosLatRadius);
        seg_prefetch_window_width = enhancedProps.getSegPrefetchWindowWidth()
                                    / (ctx.cosLatRadius);
    }

    /**
     * From the projected adjusted position, steps back by the avatar offset, marks points at the
     * frustum start and end distances along the heading, and offsets each sideways, giving a quad
     * with wMinViewPlane to each side at the start distance and wMaxViewPlane at the end distance.
     */
    private void setupViewStrips(double adjustedLatitude, double adjustedLongitude) {
        double[] mercatorX = new double[1];
        double[] mercatorY = new double[1];
        Spatial.mercatorForward(adjustedLatitude, adjustedLongitude, mercatorX, mercatorY);
        MathVector mercator = new MathVector(mercatorX[0], mercatorY[0], 0);
        MathVector offset = new MathVector(ctx.dxAvatar / ctx.cosLatRadius,
                                           ctx.dzAvatar / ctx.cosLatRadius, 0);
        MathVector avatarPos = new MathVector();
        // Subtracting moves the base point against the heading by hAvatarOffset.
        MathVector.subtract(avatarPos, mercator, offset);

        MathVector leftEndFar = new MathVector(ctx.dxMinViewDist / (ctx.cosLatRadius),
                                               ctx.dzMinViewDist / (ctx.cosLatRadius), 0.0);
        MathVector rightEndFar = new MathVector(ctx.dxMaxViewDist / (ctx.cosLatRadius),
                                                ctx.dzMaxViewDist / (ctx.cosLatRadius), 0.0);
        MathVector leftEndFarPos = new MathVector();
        MathVector rightEndFarPos = new MathVector();
        MathVector.add(leftEndFarPos, avatarPos, leftEndFar);
        MathVector.add(rightEndFarPos, avatarPos, rightEndFar);
        MathVector up = new MathVector(0, 0, 1);
        MathVector pos_far = new MathVector();
        MathVector pos_near = new MathVector();
        MathVector uv = new MathVector();
        // uv points from the end-distance point back to the start-distance point; its cross
        // product with up gives the sideways direction for both widths.
        MathVector.subtract(uv, leftEndFarPos, rightEndFarPos);
        MathVector.crossProduct(pos_near, uv, up);
        MathVector.normalize(pos_near, pos_near, ctx.wMaxViewPlane / (ctx.cosLatRadius));
        MathVector.crossProduct(pos_far, uv, up);
        MathVector.normalize(pos_far, pos_far, ctx.wMinViewPlane / (ctx.cosLatRadius));
        MathVector cur = new MathVector();

        // Vertices follow the perimeter: start+side, end+side, end−side, start−side.
        MathVector.add(cur, leftEndFarPos, pos_far);
        view_stripX[0] = cur.x;
        view_stripY[0] = cur.y;
        MathVector.add(cur, rightEndFarPos, pos_near);
        view_stripX[1] = cur.x;
        view_stripY[1] = cur.y;
        MathVector.subtract(cur, rightEndFarPos, pos_near);
        view_stripX[2] = cur.x;
        view_stripY[2] = cur.y;
        MathVector.subtract(cur, leftEndFarPos, pos_far);
        view_stripX[3] = cur.x;
        view_stripY[3] = cur.y;


        // In test builds only, the strip is converted back to latitude/longitude and stored on the
        // state.
        if (BuildConfig.DEBUG && Debug.isSourceEnabled(Debug.DEBUG_SOURCE_TEST)) {
            Point[] frustum = new Point[view_stripX.length];

            double[] lat = new double[] {0};
            double[] lon = new double[] {0};
            for (int i = 0; i < view_stripX.length; i++) {
                Spatial.mercatorReverse(view_stripX[i], view_stripY[i], lat, lon);
                frustum[i] = new Point(lat[0], lon[0]);
            }
            navState.setFrustum(frustum);
        }
    }

    /**
     * Replaces length ids from src, starting at src_pos, with the data-manager paths for items of
     * the region's dataset, writing them into dest from dest_pos and returning dest; length -1
     * means through the end of src. Null arguments throw NullPointerException, ranges past either
     * array IndexOutOfBoundsException.
     */
    private String[] tileIdToPath(String[] src, int src_pos, String[] dest, int dest_pos,
                                  int length, ContentRegionImpl region)
        throws IndexOutOfBoundsException, NullPointerException {
        if (src == null) {
            throw new NullPointerException("src array is null");
        }
        if (dest == null) {
            throw new NullPointerException("dst array is null");
        }

        if (region == null) {
            throw new NullPointerException("region is null");
        }

        if (length == -1) {
            length = src.length - src_pos;
        }

        if (src_pos + length > src.length) {
            throw new IndexOutOfBoundsException("(srcPos + lenght) > src.length");
        }

        if (dest_pos + length > dest.length) {
            throw new IndexOutOfBoundsException("(dstPos + lenght) > dst.length");
        }

        String[] outArray;
        int outPos;

        // Arrays compare by identity, so this branch runs when src and dest are the same array:
        // paths go into a temporary array first and are copied back afterwards.
        if (src.equals(dest)) {
            outPos = 0;
            outArray = new String[length];
        } else {
            outPos = dest_pos;
            outArray = dest;
        }

        byte type;
        // Junction content (0) uses item type 1, all other content type 0, matching the
        // identifiers built in processRegion() and findECMTiles().
        if (region.getContentType() == 0) {
            type = 1;
        } else {
            type = 0;
        }

        for (int i = src_pos; i < src_pos + length; i++) {
            DataItemIdentifier id = DataItemIdentifier.create(type, region.getDataSetID(), src[i]);
            outArray[outPos + i] = dataManager.getPath(id);
        }

        if (src.equals(dest)) {
            System.arraycopy(outArray, 0, dest, dest_pos, length);
        }
        return dest;
    }

    /**
     * Camera values for one process() call, written by setupCameraProjectionContext() and read by
     * setupViewStrips() and setupTrx().
     */
    private class CameraProjectionContext {
        double rotYcos;
        double rotYsin;
        double dxMaxViewDist;

        double dxMinViewDist;
        double dzMaxViewDist;
        double dzMinViewDist;
        double wMaxViewPlane;
        double wMinViewPlane;
        double hAvatarOffset;
        double dxAvatar;
        double dzAvatar;
        double cosLat;
        double cosLatRadius;
    }

    /**
     * City-model tile grid for one dataset: boundary longitudes and latitudes plus the tile boxes.
     * Construction throws IllegalArgumentException when the city box or tile boxes are missing or
     * the last tile's name is empty.
     */
    private class CityParameters {
        public String datasetId;
        public String version;
        /**
         * columnCount + 1 values: columns[c] is the first longitude of column c's row-0 tile, and
         * the last entry is the second longitude of the last column.
         */
        public double[] columns;
        /**
         * rowCount + 1 values: rows[r] is the first latitude of row r in column 0, and the last
         * entry is the second latitude of the last row.
         */
        public double[] rows;
        /**
         * Tile boxes in column-major order, read through getTileIndex().
         */
        private Box[] boxes;
        public int columnCount;
        public int rowCount;

        public double[] boundingBoxLat = new double[2];
        public double[] boundingBoxLon = new double[2];

        public CityParameters(String datasetId, String version, EnhancedDataManagerInternal dataManager) {
            Logger.navInfo("ECP Start setting up " + datasetId);

            this.datasetId = datasetId;
            this.version = version;

            Box bb = dataManager.getCityBoundingBox(datasetId);
            if (bb == null) {
                Logger.navInfo("ECP City bounding box is not specified for " + datasetId + " dataset-id");
                throw new IllegalArgumentException("City bounding box is not specified for "
                                                   + datasetId + " dataset-id");
            }

            boundingBoxLat[1] = bb.getMaximumLatitude();
            boundingBoxLat[0] = bb.getMinimumLatitude();
            boundingBoxLon[1] = bb.getMaximumLongitude();
            boundingBoxLon[0] = bb.getMinimumLongitude();
            boxes = dataManager.getCityTileBoundingBoxes(datasetId);

            if (boxes == null || boxes.length == 0) {
                Logger.navInfo("ECP Tile Bounding Boxs are not specified for " + datasetId + " dataset-id");
                throw new IllegalArgumentException("The dataset " + datasetId
                                                   + " doesn't have tile boxes");
            }

            // The last box's name holds two numbers joined by an underscore that become the grid
            // size; "4_2" gives columnCount 5 and rowCount 3.
            String tileName = boxes[boxes.length - 1].getName();

            if (StringUtil.stringEmpty(tileName)) {
                Logger.navInfo("ECP The tile names has wrong format for the " + datasetId);
                throw new IllegalArgumentException("The tile names has wrong format for the "
                                                   + datasetId);
            }

            int _ind = tileName.indexOf("_");
            // A non-numeric part throws NumberFormatException, an IllegalArgumentException, which
            // getCityParameters() also catches.
            columnCount = Integer.valueOf(tileName.substring(0, _ind)).intValue() + 1;
            rowCount = Integer.valueOf(tileName.substring(_ind + 1)).intValue() + 1;

            Logger.navInfo("ECP ECM tile matrix: (" + rowCount + "x" + columnCount + ")");

            columns = new double[columnCount + 1];
            rows = new double[rowCount + 1];

            for (int i = 0; i < columnCount; i++) {
                // Row 0 of each column supplies the column boundaries.
                columns[i] = boxes[getTileIndex(i, 0)].getPoint1().getLongitude();
            }
            columns[columnCount] = boxes[getTileIndex(columnCount - 1, 0)].getPoint2().getLongitude();
            for (int i = 0; i < rowCount; i++) {
                // With column-major indexing, boxes[i] for i < rowCount is the tile in column 0,
                // row i.
                rows[i] = boxes[i].getPoint1().getLatitude();
            }
            rows[rowCount] = boxes[getTileIndex(0, rowCount - 1)].getPoint2().getLatitude();

            this.datasetId = datasetId;
            this.version = version;

            Logger.navInfo("ECP Setting up " + datasetId + " complete successfully! ");
        }

        /**
         * Inclusive on all four edges.
         */
        public boolean contains(double lat, double lon) {
            if (lat < boundingBoxLat[0] || lat > boundingBoxLat[1]
                    || lon < boundingBoxLon[0] || lon > boundingBoxLon[1]) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Column-major: with rowCount 3, column 2 row 1 is index 7.
         */
        public int getTileIndex(int col, int row) {
            return col * rowCount + row;
        }
    }

    /**
     * View strip vertices in projected coordinates, rebuilt by setupViewStrips() each process()
     * call and copied into the clipping buffers by every visibility test.
     */
    double[] view_stripX = new double[4];
    double[] view_stripY = new double[4];

    /**
     * Forward extension and sideways distance of the prefetch rectangle in projected units, set by
     * setupTrx().
     */
    private double seg_ext_length;
    private double seg_prefetch_window_width;
    /**
     * Dataset id to CityParameters, kept for the life of this processor.
     */
    private Hashtable cities;
    private EnhancedContentProcessor.CameraProjectionContext ctx;

    /**
     * Static, so shared by all instances; each projection overwrites them and callers read the
     * value right after.
     */
    private static final double[] tempLat = new double[1];
    private static final double[] tempLon = new double[1];
    private static final double[] tempX = new double[1];
    private static final double[] tempY = new double[1];

    /**
     * Destroys the instance of processor.
     */
    @Override
    public void destroy() {
        // enhancedProps is null afterwards, so process() must not be called again.
        super.destroy();
        enhancedProps = null;
    }

    /**
     * Process the navigation context.
     * @param trip Specifies the corresponding route used by the data source.
     * @param ctx Navigation context.
     */
    @Override
    public void process(Trip trip, NavContext ctx) {
        Logger.navInfo("ECP PROCESS: Processing enhanced content regions");
        // Stored first, since resetMapFrame() below reads its navigation state.
        this.trip = trip;

        dataManager = ctx.getDataManager();

        if (dataManager == null) {
            resetMapFrame();
            Logger.navWarning("ECP PROCESS: Data Manager was not set");
            return;
        } else {
            navState = trip.getNavigationState();
        }

        Vector regions = trip.getRouteInfo().getExtendedContentRegions();
        // Without regions it returns before touching the frame or the camera setup.
        if (regions == null || regions.size() == 0) {
            Logger.navWarning("ECP PROCESS: This route doesn't contain enhanced content regions");
            return;
        }

        // Camera parameters depend on the orientation set here, so this precedes initMapConfig().
        enhancedProps.process(ctx.getNavPreferences().isLandscapeMode());
        setCameraProjectionParameters(enhancedProps.getCurrentCameraParameters());

        // Order matters: the camera context and view strip must exist before regions are tested,
        // and setupTrx() in the prefetch step reads ctx.cosLatRadius.
        initMapConfig();
        processExtendedContent();
        prefetchExtendedContent();

        Logger.navInfo("ECP PROCESS: Finish enhanced content regions processing");
    }
}
