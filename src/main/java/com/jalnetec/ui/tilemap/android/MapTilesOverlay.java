/*
 * Draws a tiled map overlay. For each visible grid cell it paints a placeholder bitmap, then the
 * cached base-map tile, then traffic and route tiles on top when those layers are on. While the
 * view zooms, it stands in for missing tiles with scaled tiles from nearby zoom levels. Every
 * cache lookup, request, cancellation and registration goes through UiEngine commands that pass an
 * Object array, and the answer comes back in the array's second slot. After each draw the missing
 * tiles are gathered into one request, which a single background thread re-prioritises and
 * submits; redrawMapTile then posts a message so the view invalidates on the handler's thread.
 */
package com.jalnetec.ui.tilemap.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.maptile.MapTile;
import com.jalnetec.nb.maptile.MapTileParameters;
import com.alvedor.DROID.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapTilesOverlay extends TileMapOverlay {
	/**
	 * Placeholder painted under every cell before any real tile, so cells without data still show
	 * something. It is decoded once in the constructor and recycled in onDestory.
	 */
	private final Bitmap idleMapTile;
	
	private boolean isTrafficView;
	
	private boolean isRouteView;
	
	protected final Paint paint = new Paint();
	
	/**
	 * Base priority for request batches. Each non-empty base-tile batch raises it by its tile
	 * count plus one, so a newer batch outranks an older one. It is only changed inside
	 * updateTilePriority, which runs on the executor thread.
	 */
	private int lastUsedTilePri = 0;
	/**
	 * Single-thread executor, so request batches run one at a time in the order the draws
	 * submitted them.
	 */
	private ExecutorService threadPool;
	
	protected TileMapView mapView;
	
	private Handler redrawHandler;
	
	/**
	 * Route identifiers attached to every route tile that is built. They are set only by
	 * setRouteMap when the route is switched on.
	 */
	private byte[] routeId;
	private byte[] routeId2;
	
	private String routeColor1 = "";
	private String routeColor2 = "";
	
	/**
	 * True from a long press until its reverse-geocode request ends in a result, an error or a
	 * timeout. While it is set, a new long press cancels the pending request first.
	 */
	private boolean longPressLock = false;

	public MapTilesOverlay(final TileMapView map) {
		mapView = map;
		// Handler built with no Looper argument, so it binds to the constructing thread's looper.
		// redrawMapTile can post from any thread, but invalidate always runs here, and only for
		// NEWTILEDOWNLOAD messages.
		redrawHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == TileMapConstant.NEWTILEDOWNLOAD) {
					mapView.invalidate();
				}
				
				super.handleMessage(msg);
			}
		};
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		WindowManager wm = (WindowManager)map.getContext().getSystemService(
				 Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		
		// inDensity is the device dpi and inTargetDensity is 160, so the decoder scales the
		// placeholder by 160 / densityDpi. On a 320 dpi display it decodes at half its stored
		// pixel size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = 160;
		options.inDensity = metrics.densityDpi; 
		options.inScaled = true;
		
		// Any configured tile size other than 256 gets the 128 placeholder.
		if(UiEngine.getInstance().getConfigEngine().getMapTileSize()==256){
			idleMapTile = BitmapFactory.decodeResource(map.getResources(), R.drawable.tile_ab_256, options);
		}
		else{
			idleMapTile = BitmapFactory.decodeResource(map.getResources(), R.drawable.tile_ab_128, options);
		}
		threadPool = Executors.newSingleThreadExecutor();
		
		// register this overlay with the tile cache
		Object[] data = { this, Integer.valueOf(map.getMapMode())};
		// Registers this overlay with the tile cache for the current map mode. onDestory
		// unregisters it with the same two values.
		UiEngine.getInstance(map.getContext()).handleUiCmd(
				Constant.MapCmd.MAP_TILE_REGISTER_MAP, data, null);
	}
	

	/**
	 * Invalidates at once, unlike setRouteView, whose change only shows on the next draw.
	 */
	public void setTrafficView(boolean isTrafficView) {
		this.isTrafficView = isTrafficView;
		mapView.invalidate();
	}
	
	public void setRouteView(boolean isRouteView){
		this.isRouteView = isRouteView;
	}
	
	public boolean isTrafficView() {
		return isTrafficView;
	}
	
	public boolean isRouteView() {
		return this.isRouteView;
	}
	
	public void redrawMapTile() {
		redrawHandler.sendEmptyMessage(TileMapConstant.NEWTILEDOWNLOAD);
	}
	
	/**
	 * Counts the cells that cover the view plus one extra row and column for partly shown edge
	 * tiles, then multiplies by the number of active layers. Example: a 480x800 view with
	 * 256-pixel tiles gives (ceil(800/256)+1) * (ceil(480/256)+1) = 5*3 = 15; with route and
	 * traffic both on, the result is 45.
	 */
	public int getBitmapCacheSize() 
	{
		int tileSize = UiEngine.getInstance().getConfigEngine().getMapTileSize();
		int tileHeightRequired = (int)Math.ceil((double)mapView.getHeight() / tileSize) + 1;
		int tilesWidthRequired = (int)Math.ceil((double)mapView.getWidth() / tileSize) + 1;
		int base = tileHeightRequired*tilesWidthRequired*1;
		
		if(!isRouteView && !isTrafficView){
			return base;
		}else if(isRouteView && !isTrafficView){
			return base*2;
		}else if(isRouteView && isTrafficView){
			return base*3;
		}else if(!isRouteView && isTrafficView){
			return base*2;
		}else{
			return base;
		}
	}
	
	/**
	 * Square of the same cell count: 15 cells give 225. onDrawMap draws nothing when the grid it
	 * needs has more cells than this, which guards against very large clip rectangles.
	 */
	private int getTileSizeLimit() {
		int tileSizeLimit = UiEngine.getInstance().getConfigEngine().getMapTileSize();
		
		int	tileHeightRequired = (int)Math.ceil((double)mapView.getHeight()/tileSizeLimit) + 1;
		int	tilesWidthRequired = (int)Math.ceil((double)mapView.getWidth()/tileSizeLimit) + 1;
		
		return (int)((Math.pow(tileHeightRequired * tilesWidthRequired, 2)));
	}
	
	/**
	 * Starts from a priority-0 copy of the tile at its own zoom. While the cache lacks it, the
	 * method halves x and y and steps z down by one, so each step moves to the parent tile. If it
	 * reaches the minimum zoom without a hit, it returns without drawing. Parent route tiles carry
	 * both route ids so they match cached route tiles.
	 */
	private void drawReplacementTile(Canvas c, MapTile mapTile, Point tilePos) {
		MapTile replacementTile = new MapTile(mapTile.getX(), mapTile.getY(), mapTile.getZ(), 
									mapTile.getType(), 0, mapTile.getSize(), TileMapConstant.RESOLUTION, "png", false);

		// walk up the zoom levels until a cached parent tile is found
		while(!isTileAvailable(replacementTile))
		{
			if(replacementTile.getZ() <= UiEngine.getInstance().getConfigEngine().getMIN_ZOOM())
				return;
			if(mapTile.getType().equalsIgnoreCase("route")){
				replacementTile = new MapTile(replacementTile.getX()>>1, replacementTile.getY()>>1, replacementTile.getZ()-1, "route",
						0, replacementTile.getSize(), TileMapConstant.RESOLUTION, "png",routeId, false);
				replacementTile.setRouteId2(routeId2);
			}
			else
				replacementTile = new MapTile(replacementTile.getX()>>1, replacementTile.getY()>>1, replacementTile.getZ()-1, mapTile.getType(),
					0, replacementTile.getSize(), TileMapConstant.RESOLUTION, "png", false);
		}
		Bitmap replacement = getMapTile(replacementTile);
		// A hit at the same zoom is drawn at full size at the cell's position.
		if(replacementTile.getZ() == mapTile.getZ())
		{
			if(!replacement.isRecycled()){
				c.drawBitmap(replacement, tilePos.x, tilePos.y, paint);
			}
		}
		else if(replacementTile.getZ() < mapTile.getZ())
		{
			int replacementZ = replacementTile.getZ();
			int mapZ = mapTile.getZ();
			// difZ is how many target tiles span one edge of the ancestor. Example: target z 12, x
			// 13, ancestor z 10 gives difZ 4 and modX 1; with 256-pixel tiles the source slice
			// runs from 64 to 128, and those 64 pixels are stretched over the full 256-pixel cell.
			int difZ = (int) Math.pow(2, (mapZ - replacementZ));
			int mapTileX = mapTile.getX();
			int mapTileY = mapTile.getY();
			//Position of the tile inside the replacement tile
			int modX = mapTileX % difZ;
			int modY = mapTileY % difZ;

			Rect src = new Rect(modX*mapTile.getSize()/difZ, modY*mapTile.getSize()/difZ, (modX + 1)*mapTile.getSize()/difZ, (modY + 1)*mapTile.getSize()/difZ);
			Rect dst = new Rect(tilePos.x, tilePos.y, tilePos.x + mapTile.getSize(), tilePos.y + mapTile.getSize());

			if(!replacement.isRecycled())
				c.drawBitmap(replacement, src, dst, paint);
		}
	}
	
	/**
	 * Walks every tile cell the clip rectangle touches and draws its layers in order: placeholder,
	 * base, traffic, route. It collects the missing base tiles in params and the missing traffic
	 * and route tiles in their own vectors, then hands everything to the background request.
	 */
	private void onDrawMap(Canvas c, TileMapView mapView) {	
		final TileMapView.MapViewProjection pj = mapView.getProjection();
		final int zoomLevel = mapView.getZoomLevel();
				
		final Rect viewPort = c.getClipBounds();
		boolean isTotalDraw = false;
		// True only when the clip covers the whole view. Only such a full draw may report traffic
		// availability.
		if (viewPort.right - viewPort.left == mapView.getWidth() && viewPort.bottom - viewPort.top == mapView.getHeight())
			isTotalDraw = true;
		
		final int tileSizePx = UiEngine.getInstance().getConfigEngine().getMapTileSize();

		final int tileZoom = UiEngine.getInstance().getConfigEngine().getMapTileZoom(); // base-2-log of the tilesize
		// Half the world's pixel width at this zoom, 2^(tileZoom + zoomLevel - 1). Example:
		// tileZoom 8 (256-pixel tiles) at zoom 3 gives 1024, a 2048-pixel world of 8 tiles per
		// axis.
		final int worldSize_2 = 1 << (UiEngine.getInstance().getConfigEngine().getMapTileZoom() + zoomLevel - 1);
		
		final int centerX = viewPort.left + viewPort.width() / 2;
		final int centerY = viewPort.top + viewPort.height() / 2;

		int highestPri = 0;
		
		/* Calculate the amount of tiles needed for each side around the center one. */
		viewPort.offset(worldSize_2, worldSize_2); // Translate coordinates to the upper-left relative corner of the viewport.

		// After the offset, shifting by tileZoom divides by the tile size and rounds toward
		// negative infinity. This gives the first and last tile column and row the clip touches;
		// for example, left 1100 with 256-pixel tiles gives 1100 >> 8 = 4.
		final int tileNeededToLeftOfCenter = viewPort.left >> tileZoom;

		final int tileNeededToRightOfCenter = viewPort.right >> tileZoom;

		final int tileNeededToTopOfCenter = viewPort.top >> tileZoom;

		final int tileNeededToBottomOfCenter = viewPort.bottom >> tileZoom;
		

		/* Number of tiles per axis at this zoom level. */
		final int mapTileUpperBound = 1 << zoomLevel;
		
		final Point tilePos = new Point();		

		MapTile trafficTile = null;

		MapTile routeTile = null;
		
		MapTileParameters params = new MapTileParameters();
		
		// Number of grid cells, not a pixel size. Columns 4..6 and rows 2..5 give 3 * 4 = 12. The
		// background task compares the missing-tile counts against this value.
		int tilesize = (tileNeededToBottomOfCenter - tileNeededToTopOfCenter + 1) * (tileNeededToRightOfCenter - tileNeededToLeftOfCenter + 1);
		
		if(tilesize>getTileSizeLimit())//skip drawing when too many tiles are needed
		{
			return;
		}
		
		Vector<MapTile> trafficVector = new Vector<MapTile>();

		Vector<MapTile> routeVector=new Vector<MapTile>();

		List<MapTile> trafficTiles = new ArrayList<MapTile>();
		
		// Snapshots of the layer flags, so the whole pass and its background request agree even if
		// a setter changes the fields in between.
		boolean tmpTrafficView = isTrafficView;
		boolean tmpRouteView = this.isRouteView;
		
		final int maxZoom = UiEngine.getInstance().getConfigEngine().getMAX_ZOOM();
		final int minZoom = UiEngine.getInstance().getConfigEngine().getMIN_ZOOM();
		
		for (int y = tileNeededToTopOfCenter; y <= tileNeededToBottomOfCenter; y++) {
			for (int x = tileNeededToLeftOfCenter; x <= tileNeededToRightOfCenter; x++) {
				
				// Coordinates are wrapped with TileMapMath.mod against the per-axis tile count.
				// pj.toPixels below gets the unwrapped x and y to place the cell on screen.
				final MapTile temp = new MapTile(TileMapMath.mod(x, mapTileUpperBound), 
						TileMapMath.mod(y, mapTileUpperBound), zoomLevel, "base_map", 0, 
						tileSizePx, TileMapConstant.RESOLUTION , "png", false);
							
				if (tmpTrafficView) {
					trafficTile = new MapTile(TileMapMath.mod(x, mapTileUpperBound), 
							TileMapMath.mod(y, mapTileUpperBound), zoomLevel, "traffic", 0, 
							tileSizePx, TileMapConstant.RESOLUTION , "png", false);
					trafficTiles.add(trafficTile);
				}
				
				if (tmpRouteView) {
					routeTile = new MapTile(TileMapMath.mod(x, mapTileUpperBound), 
							TileMapMath.mod(y, mapTileUpperBound), zoomLevel, "route", 0, 
							tileSizePx, TileMapConstant.RESOLUTION , "png", routeId, false);
					routeTile.setRouteColor(routeColor1);
					routeTile.setRouteColor2(routeColor2);
					routeTile.setRouteId2(routeId2);
				}
					
				pj.toPixels(x, y, tilePos);
				
				//Draw idle map first
				c.drawBitmap(idleMapTile, tilePos.x, tilePos.y, paint);

				if(isTileAvailable(temp))
				{
					Bitmap bitmap = getMapTile(temp);
					if(bitmap!=null)
					{
						if(!bitmap.isRecycled())
							c.drawBitmap(bitmap, tilePos.x, tilePos.y, paint);	
					}
				
				}
				else
				{
					// The request tile's priority is the squared distance from the cell centre to
					// the viewport centre. The arguments reach getTilePriority in swapped order,
					// but the squared distance is symmetric, so the order does not change the
					// result.
					MapTile tile = new MapTile(temp.getX(), temp.getY(), temp.getZ(), "base_map", 
							getTilePriority(centerX, centerY, tilePos.x + tileSizePx/2, tilePos.y + tileSizePx/2), 
							tileSizePx, TileMapConstant.RESOLUTION , "png", false);
					
					// Largest squared distance among the missing base tiles. updateTilePriority
					// divides by it to scale priorities.
					highestPri = Math.max((int)tile.getPriority(), highestPri);
					
					params.addRequestTile(tile);
					
					if(zoomLevel > minZoom && mapView.isZoomIn)
					{
						drawReplacementTile(c, tile, tilePos);
					}
					
					// While zooming out, draws whichever of the four children at zoom+1 are
					// cached, each into one quadrant. i is the x offset and j the y offset, so
					// i=1, j=0 fills the top-right quarter.
					if(zoomLevel < maxZoom && mapView.isZoomOut)
					{

						MapTile replacement = null;

						int mapTileX = tile.getX();
						int mapTileY = tile.getY();
						Rect dst = null;
						for(int i=0; i<2; i++)
						{
							for(int j=0; j<2; j++)
							{
								replacement = new MapTile((mapTileX<<1) + i, (mapTileY<<1) + j, zoomLevel+1, "base_map", 0, tileSizePx, TileMapConstant.RESOLUTION , "png", false);
								if(isTileAvailable(replacement)){
									if( i==0 && j==0 ) {
										dst = new Rect(tilePos.x, tilePos.y, tilePos.x + tileSizePx/2, tilePos.y + tileSizePx/2);
									}
									else if( i==0 && j==1 ) {
										dst = new Rect(tilePos.x, tilePos.y + tileSizePx/2, tilePos.x + tileSizePx/2, tilePos.y + tileSizePx);
									}
									else if( i==1 && j==0 ) {
										dst = new Rect(tilePos.x + tileSizePx/2, tilePos.y, tilePos.x + tileSizePx, tilePos.y + tileSizePx/2);
									}
									else if( i==1 && j==1 ) {
										dst = new Rect(tilePos.x + tileSizePx/2, tilePos.y + tileSizePx/2, tilePos.x + tileSizePx, tilePos.y + tileSizePx);
									}
									Bitmap bitmap = getMapTile(replacement);
					
									if(!bitmap.isRecycled())
										c.drawBitmap(bitmap, null, dst, paint);
									}//End of above nested if
								}//End of for loop
							}//End of for loop
						}//End of if zoomLevel < maxZoom && mapView.isZoomOut
					}//End of else of isTileAvailable
					
				// Traffic layer, following the same pattern as the base layer. Missing traffic
				// tiles go into trafficVector rather than params.
				if (tmpTrafficView) {

					if(isTileAvailable(trafficTile))
					{
						Bitmap traffic = getMapTile(trafficTile);

						if(!traffic.isRecycled()) {
							c.drawBitmap(traffic, tilePos.x, tilePos.y, paint);
						}
					}
					else
					{
						trafficVector.add(trafficTile);

						if(zoomLevel > minZoom && mapView.isZoomIn)
						{
							drawReplacementTile(c, trafficTile, tilePos);
						}
						if(zoomLevel < maxZoom && mapView.isZoomOut)
						{

							MapTile replacement = null;

							int mapTileX = trafficTile.getX();
							int mapTileY = trafficTile.getY();
							Rect dst = null;
							for(int i=0; i<2; i++)
							{
								for(int j=0; j<2; j++)
								{
									replacement = new MapTile((mapTileX<<1) + i, (mapTileY<<1) + j, zoomLevel+1, "traffic", 0, tileSizePx, TileMapConstant.RESOLUTION , "png", false);
									if(isTileAvailable(replacement))
									{
										
										
										if( i==0 && j==0 ) {
											dst = new Rect(tilePos.x, tilePos.y, tilePos.x + tileSizePx/2, tilePos.y + tileSizePx/2);
										}
										else if( i==0 && j==1 ) {
											dst = new Rect(tilePos.x, tilePos.y + tileSizePx/2, tilePos.x + tileSizePx/2, tilePos.y + tileSizePx);
										}
										else if( i==1 && j==0 ) {
											dst = new Rect(tilePos.x + tileSizePx/2, tilePos.y, tilePos.x + tileSizePx, tilePos.y + tileSizePx/2);
										}
										else if( i==1 && j==1 ) {
											dst = new Rect(tilePos.x + tileSizePx/2, tilePos.y + tileSizePx/2, tilePos.x + tileSizePx, tilePos.y + tileSizePx);
										}

										
										// Fetches through a fresh traffic tile with the same
										// coordinates as the one just found available.
										Bitmap traffic = getMapTile(new MapTile(replacement.getX(), replacement.getY(), replacement.getZ(), "traffic", 0, tileSizePx, TileMapConstant.RESOLUTION , "png", false));
										
										if(!traffic.isRecycled())
											c.drawBitmap(traffic, null, dst, paint);

									}
								}
							}
						}

					}
				}
				// Route layer. Every route tile carries both route ids and colours, and missing
				// ones go into routeVector.
				if (tmpRouteView) {
					if (isTileAvailable(routeTile)) {
						Bitmap route = getMapTile(routeTile);
						if(!route.isRecycled()) {
							c.drawBitmap(route, tilePos.x, tilePos.y, paint);
						}
					}
					else{
						routeVector.add(routeTile);
						if(zoomLevel > minZoom && mapView.isZoomIn){
							drawReplacementTile(c, routeTile, tilePos);
						}
						if(zoomLevel < maxZoom && mapView.isZoomOut){

							MapTile replacement = null;

							int mapTileX = routeTile.getX();
							int mapTileY = routeTile.getY();
							Rect dst = null;
							for(int i=0; i<2; i++){
								for(int j=0; j<2; j++){
									replacement = new MapTile((mapTileX<<1) + i, (mapTileY<<1) + j, zoomLevel+1, "route", 0, tileSizePx, TileMapConstant.RESOLUTION , "png", routeId, false);
									replacement.setRouteId2(routeId2);
									if(isTileAvailable(replacement))
									{
										
										if( i==0 && j==0 ) {
											dst = new Rect(tilePos.x, tilePos.y, tilePos.x + tileSizePx/2, tilePos.y + tileSizePx/2);
										}
										else if( i==0 && j==1 ) {
											dst = new Rect(tilePos.x, tilePos.y + tileSizePx/2, tilePos.x + tileSizePx/2, tilePos.y + tileSizePx);
										}
										else if( i==1 && j==0 ) {
											dst = new Rect(tilePos.x + tileSizePx/2, tilePos.y, tilePos.x + tileSizePx, tilePos.y + tileSizePx/2);
										}
										else if( i==1 && j==1 ) {
											dst = new Rect(tilePos.x + tileSizePx/2, tilePos.y + tileSizePx/2, tilePos.x + tileSizePx, tilePos.y + tileSizePx);
										}

										
										MapTile tempRoute = new MapTile(replacement.getX(), replacement.getY(), replacement.getZ(), "route",
												0, tileSizePx, TileMapConstant.RESOLUTION , "png", routeId, false);
										tempRoute.setRouteId2(routeId2);
										Bitmap route = getMapTile(tempRoute);
										
										if(!route.isRecycled()){
											c.drawBitmap(route, null, dst, paint);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Heavy work such as cancelling, prioritising and requesting is moved off the drawing
		// thread.
		startRequestMapTiles(tilesize, params, tmpTrafficView, tmpRouteView, trafficVector,
				routeVector, trafficTiles, isTotalDraw, highestPri);
	}

	/**
	 * Runs on the single executor. When every cell is missing in every enabled layer, nothing
	 * visible is cached yet, and the earlier pending requests are cancelled before the new batch
	 * is queued.
	 */
	private void startRequestMapTiles(final int tilesize, final MapTileParameters params, 
			final boolean tmpTrafficView, final boolean tmpRouteView, final Vector<MapTile> trafficVector, 
			final Vector<MapTile> routeVector, final List<MapTile> trafficTiles, final boolean isTotalDraw, final int highestPri) {
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				// cancel pending requests when none of the visible tiles is cached
				if (tmpTrafficView && tmpRouteView) {
					if (tilesize == params.getRequestTiles().size() && trafficVector.size() == tilesize && routeVector.size() == tilesize) {
						cancelRequestTiles();
					}
				} else if (tmpTrafficView && !tmpRouteView) {
					if (tilesize == params.getRequestTiles().size() && trafficVector.size() == tilesize) {
						cancelRequestTiles();
					}
				} else if(!tmpTrafficView && tmpRouteView){
					if (tilesize == params.getRequestTiles().size() && routeVector.size() == tilesize) {
						cancelRequestTiles();
					}
				} else{
					if (tilesize == params.getRequestTiles().size()) {
						cancelRequestTiles();
					}
				}

				// The order matters: cancel first, then reprioritise, then submit, so the
				// cancellation never hits this batch.
				updateTilePriority(highestPri, params, trafficVector, routeVector);

				// Reports traffic availability only on a full draw in which at least one traffic
				// tile was already cached.
				if (tmpTrafficView && isTotalDraw && trafficVector.size() != tilesize) {
					hasTrafficInfo(trafficTiles, trafficVector.size());
				}
			
				// request the missing map tiles
				startRequestTiles(params);
			}	
		});
	}

	@Override
	protected void onDraw(Canvas c, TileMapView mapView) {
		onDrawMap(c, mapView);
	}
	
	/**
	 * Squared Euclidean distance between the two points; for example, (3,4) against (0,0) gives
	 * 25. A smaller value means closer to the centre.
	 */
	private int getTilePriority(int x, int y, int centerX, int centerY) {
		return (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY);
	}
	
	/**
	 * With no base tiles missing, the request becomes the missing traffic tiles, or failing that
	 * the missing route tiles. Traffic wins if both exist. Otherwise every base tile is rebuilt
	 * with priority lastUsedTilePri - distance/pricoef, so nearer tiles and newer batches rank
	 * higher. When any traffic tile is missing, a traffic request is added for every missing base
	 * cell. Missing route tiles are appended unchanged.
	 */
	private void updateTilePriority(int highestPri, MapTileParameters params, Vector<MapTile> traffic, Vector<MapTile> route) {
		if((params.getRequestTiles().size() == 0) && (traffic.size() > 0)) {
			params.getRequestTiles().addAll(traffic);
		}
		else if((params.getRequestTiles().size() == 0) && (route.size() > 0)){
			params.getRequestTiles().addAll(route);
		}
		else if(!(params.getRequestTiles().size() == 0)) {
			Vector<MapTile> tileVector = new Vector<MapTile>();
			MapTile temp = null;
			
			// The floor of 1 avoids division by zero. Example: 4 tiles with highestPri 131072 give
			// pricoef 32768; lastUsedTilePri goes from 0 to 5, so a tile at squared distance 65536
			// gets 5 - 2 = 3 and the centre tile gets 5.
			int pricoef = Math.max(1, highestPri/params.getRequestTiles().size());
			lastUsedTilePri = lastUsedTilePri + params.getRequestTiles().size() + 1;
			int tileSize = UiEngine.getInstance().getConfigEngine().getMapTileSize();
			for(int i=0; i < params.getRequestTiles().size(); i++) {
				temp = (MapTile)params.getRequestTiles().elementAt(i);
				tileVector.add(new MapTile(temp.getX(), temp.getY(), temp.getZ(), temp.getType(), 
						lastUsedTilePri - temp.getPriority()/pricoef, tileSize, TileMapConstant.RESOLUTION , "png", false));
				if(traffic.size() > 0) {
					tileVector.add(new MapTile(temp.getX(), temp.getY(), temp.getZ(), "traffic", 
							lastUsedTilePri - temp.getPriority()/pricoef, tileSize, TileMapConstant.RESOLUTION , "png", false));
				}
			}
			
			params.getRequestTiles().removeAllElements();
			params.getRequestTiles().addAll(tileVector);
			if(route.size() > 0){
		    params.getRequestTiles().addAll(route);
			}
		}
	}
	
	/**
	 * Calls the listener with true on the first tile that has traffic data. It reports false only
	 * when no traffic tile was missing and none had data. With a listener set, the list is cleared
	 * on both paths; with none, nothing happens.
	 */
	private void hasTrafficInfo(List<MapTile> trafficTiles, int size) {
		// Read once into a local, so every call below uses the same listener even if onDestory
		// resets the field meanwhile.
		TileMapView.ITrafficInfo callback = trafficCallback;
		if(callback != null) {
			for(MapTile tile : trafficTiles) {
				if(isTrafficTileAvailable(tile)) {
					callback.hasTrafficInfo(true);
					trafficTiles.clear();
					return;
				}
			}
			
			if(size == 0)
			{
				callback.hasTrafficInfo(false);
			}
			
			trafficTiles.clear();
		}
	}
	
	@Override
	public boolean onLongPress(MotionEvent e, final TileMapView map)
	{
		// Only one reverse-geocode request is kept pending at a time.
		if(longPressLock)
		{
			// cancel the previous landmark request
			UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.SEARCH_REVGEOCODE_CANCEL, null, null);
		}
		longPressLock = true;
		GeoPoint geo = map.getProjection().fromPixels(e.getX(), e.getY());
		// A mark is placed at the pressed point at once. A successful reply adds a second mark at
		// the geocoded location.
		map.addLocationmark(geo.toLocation());
		//Perform a  revgeo request
		UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.SEARCH_REVGEOCODE, 
				new Object[]{geo.toLocation().getLatitude(), geo.toLocation().getLongitude()}, new UiEngine.UiCallBack() {
			
			@Override
			public void onStatusChanged(int cmd, int status, Object[] result) {
				if(status == STATUS_GET_RESULT)
				{
					// On success and on error, the reply object is read from the second slot of
					// the result array.
					RevGeocodeReply reply = (RevGeocodeReply)result[1];
					Location loc = reply.getLocation();
					
					map.addLocationmark(loc);
					longPressLock = false;
				}
				else if(status == STATUS_ERROR)
				{
					NimExceptionReply reply = (NimExceptionReply)result[1];
					mapView.notifyMapError(0, reply.getException());
					longPressLock = false;
				}
				else if(status == STATUS_TIME_OUT)
				{
					// A timeout is reported through the same notifyMapError path as a request
					// error.
					NBException exception = new NBException(2002);
					mapView.notifyMapError(0, exception);
					longPressLock = false;
				}
			}
		});
		// The base class decides whether the press counts as consumed.
		return super.onLongPress(e, map);
	}

	@Override
	protected void moveMapForBubble(Placemark mark, TileMapView mapView) {		
	}

	/**
	 * With isOnlyImage true, only the tile provider is cleared. Full teardown also stops the
	 * executor with interrupts, recycles the placeholder, unregisters from the tile cache and
	 * drops the traffic listener. The overlay must not be drawn after that, since its placeholder
	 * is recycled.
	 */
	@Override
	protected void onDestory(boolean isOnlyImage) {
		clearProvider();
		if(!isOnlyImage){
			threadPool.shutdownNow();
			idleMapTile.recycle();
			// unregister this overlay from the tile cache
			Object[] data = { this, Integer.valueOf(mapView.getMapMode())};
			UiEngine.getInstance(mapView.getContext()).handleUiCmd(
					Constant.MapCmd.MAP_TILE_UNREGISTER_MAP, data, null);
			trafficCallback = null;
		}
	}
	
	private boolean isTileAvailable(MapTile mapTile)
	{
		// handleUiCmd fills data[1] before returning. If it stays null, unboxing it in the return
		// throws NullPointerException.
		Object[] data = {mapTile, null};
		UiEngine.getInstance(mapView.getContext()).handleUiCmd(Constant.MapCmd.MAP_TILE_RETURN_BOOLEAN_TILEAVAILABLE, data, null);
		return (Boolean)data[1];
	}
	
	private Bitmap getMapTile(MapTile mapTile)
	{
		Object[] data = {mapTile, null};
		UiEngine.getInstance(mapView.getContext()).handleUiCmd(Constant.MapCmd.MAP_TILE_RETURN_TILE, data, null);
		return (Bitmap)data[1];
	}
	
	private boolean isTrafficTileAvailable(MapTile mapTile)
	{
		Object[] data = {mapTile, null};
		UiEngine.getInstance(mapView.getContext()).handleUiCmd(Constant.MapCmd.MAP_TILE_RETURN_BOOLEAN_TRAFFICAVAILABLE, data, null);
		return (Boolean)data[1];
		
	}
	
	private void cancelRequestTiles()
	{
		UiEngine.getInstance(mapView.getContext()).handleUiCmd(Constant.MapCmd.MAP_TILE_CANCEL_REQUEST_TILES, null, null);
	}
	
	private void startRequestTiles(MapTileParameters params)
	{
		Object[] data = {params};
		UiEngine.getInstance(mapView.getContext()).handleUiCmd(Constant.MapCmd.MAP_TILE_REQUEST_TILES, data, null);
	}
	
	private void clearProvider()
	{
		UiEngine.getInstance(mapView.getContext()).handleUiCmd(Constant.MapCmd.MAP_TILE_CLEAR, null, null);
	}
	
	/**
	 * Turning the route off keeps the old ids and colours. Either way, a redraw is posted through
	 * the handler.
	 */
	void setRouteMap(boolean isRouteOn, byte[] routeId, byte[] routeId2, String color, String color2) {
		this.isRouteView = isRouteOn;
		if (isRouteOn) {
			this.routeId = routeId;
			this.routeId2 = routeId2;
			routeColor1 = color;
			routeColor2 = color2;
			
		}
		
		redrawMapTile();
	}
	
	/**
	 * Listener for traffic availability, used by hasTrafficInfo and cleared in onDestory.
	 */
	private TileMapView.ITrafficInfo trafficCallback;
	
	void setTrafficInfoListener(TileMapView.ITrafficInfo listener) {
		this.trafficCallback = listener;
	}

}
