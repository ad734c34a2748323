package com.jalnetec.ui.tilemap.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Location;
import com.jalnetec.pal.gps.GPSPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 
 * class TileMapView
 * 
 * Provides methods to place map tiles and placemark icons in the default tile
 * map on screen.
 * 
 */
public class TileMapView extends FrameLayout {

	/** The map is primary mode */
	public static final int MAP_MODE = 0;
	/** The map is used for maneuver and turn-by-turn view */
	public static final int PEDNAV_MODE = 1;
	/** The map is trip summary view */
	public static final int TRIPSUMMARY_MODE = 2;
	/** The map is detour view */
	public static final int DETOUR_MODE = 3;	
	/** The map is main view */
	public static final int MAINVIEW_MODE = 4;
	/** Child index of the text bubble view (or its empty placeholder) */
	public static final int BubbleIndex = 0;
	
	public TileMapView(Context context, int mode) {
		super(context);
		initView(context, mode);
	}

	public TileMapView(Context context, AttributeSet attr) {
		super(context, attr);
		TypedArray a = context.obtainStyledAttributes(attr, R.styleable.TileMapView);
		// Attribute 0 is draggable (default true) and attribute 1 is the mode (default MAP_MODE).
		// initView may still turn dragging off depending on the mode.
		this.isDraggable = a.getBoolean(R.styleable.TileMapView_is_draggable, true);
		this.tileMapMode = a.getInt(R.styleable.TileMapView_map_mode, MAP_MODE);
		a.recycle();
		initView(context, this.tileMapMode);
	}

	public TileMapView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		TypedArray a = context.obtainStyledAttributes(attr, R.styleable.TileMapView);
		this.isDraggable = a.getBoolean(R.styleable.TileMapView_is_draggable, true);
		this.tileMapMode = a.getInt(R.styleable.TileMapView_map_mode, MAP_MODE);
		a.recycle();
		initView(context, this.tileMapMode);
	}

	private int tileMapMode; 
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;

	private Scroller mapScroller;
	private int zoomLevel = 0;
	private List<TileMapOverlay> overlayList = new ArrayList<TileMapOverlay>();
	private boolean isDraggable = true;
	private boolean isFollowMe = false;
	private TileMapControl mapController;
	private ICreateTextBubble createBubbleHelper;
	private IMapEventListener mapEventListener;
	private PlacemarkLayer placeMarkLayer;
	private MapTilesOverlay mapTileLayer;
	private TrafficIncidentLayer trafficLayer;
	private GPSLayer gpsLayer;
	private MapViewProjection mapProjection;
	private Placemark bubbleMark;
	private GPSAvatarLayer avatarLayer;
	private Handler handler;
	private boolean readyCreate = false;
	private Placemark selectedPlacemark;
	private Timer redrawTimer;
	private IZoomListener zoomListener;
	private Paint textPaint;
	// for animation
	Scaler mapScaler;
	boolean isZoomIn;
	boolean isZoomOut;

	/**
	 * For Animation, we will keep the starting,current, and final scale. And the starting
	 * time stamp and duration of the zooming animation.
	 *
	 */
	class Scaler {
        private int mDuration;
        private float mStartScale;
        private float mFinalScale;
        private float mDeltaScale;
        private float mDurationReciprocal;
        private float mCurrScale;
        private long mStartTime;
        private boolean mFinished = true;
        private Interpolator mInterpolator;		
        
        public Scaler(Context context, Interpolator interpolator) {
        	this.mInterpolator = interpolator;
        }
        
        public final boolean isFinished() {
            return mFinished;
        }

        public final void forceFinished(boolean finished) {
            mFinished = finished;
        }

        public final int getDuration() {
            return mDuration;
        }

        public final float getCurrScale() {
            return mCurrScale;
        }
        
        public final float getStartScale() {
        	return mStartScale;
        }

        public final float getFinalScale() {
            return mFinalScale;
        }

        public void setFinalScale(float newScale) {
            mFinalScale = newScale;
            // The delta is recomputed from the existing start scale, so the animation retargets
            // without restarting its clock.
            mDeltaScale = mFinalScale - mStartScale;
            mFinished = false;
        }  
        
        /**
         * Returns false only when no scaling is running, and then resets the current scale to 1.
         * Returns true on every active frame, including the one that finishes.
         */
        public boolean computeScale() {
            if (mFinished) {
                mCurrScale = 1.0f;
                return false;
            }

            // Elapsed time is read from the animation clock, the same clock startScale uses, so
            // both timestamps are comparable.
            int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - mStartTime);

            if (timePassed < mDuration) {                
                float x = timePassed * mDurationReciprocal;

                x = mInterpolator.getInterpolation(x);
                mCurrScale = mStartScale + x * mDeltaScale;
                
                if(mCurrScale == mFinalScale){
                	this.mFinished = true;
                }
            } else {
                mCurrScale = mFinalScale;
                this.mFinished = true;
            }
            
            return true;
        }

        public void startScale(float startScale, float finalScale, int duration)
        {
        	this.mFinished = false;
            this.mDuration = duration;
            this.mStartTime = AnimationUtils.currentAnimationTimeMillis();
            this.mStartScale = startScale;
            this.mFinalScale = finalScale;
            this.mDeltaScale = finalScale - startScale;
            // The reciprocal saves a division on each frame. A duration of 0 gives Infinity here,
            // but such a scale goes straight to the else branch and snaps to the final scale.
            this.mDurationReciprocal = 1.0f / mDuration;
        }

        public void extendDuration(int extend) {
		    // The duration is extended from the original start time, so the end lands extend ms
		    // after now.
		    int passed = (int)(AnimationUtils.currentAnimationTimeMillis() - mStartTime);
		    this.mDuration = passed + extend;
		    this.mDurationReciprocal = 1.0f / mDuration;
		    this.mFinished = false;
        }

        public void setRandomScale(float scale) {
        	// With a duration of -1, the next computeScale always takes the else branch. It snaps
        	// to mFinalScale and marks the scale finished, so the scale set here lasts for the
        	// frame that draws it. Pinch updates call this again for every move.
        	this.mDuration = -1;
        	this.mCurrScale = scale;
        	this.mFinished = false;
        }
	}
	
	private void startHaloAnimation(){
		if(this.redrawTimer == null){
			this.redrawTimer = new Timer();
			TimerTask redrawTask = new TimerTask(){
	
				@Override
				public void run() {
					TileMapView.this.postInvalidate();
				}
				
			};
			// The timer runs on its own thread, hence postInvalidate. It redraws every 50 ms until
			// stopped.
			this.redrawTimer.scheduleAtFixedRate(redrawTask, 0, 50);
		}
	}
	
	private void stopHaloAnimation(){
		if(this.redrawTimer != null){
			// A cancelled Timer cannot be rescheduled, so the field is cleared and the next start
			// creates a new one.
			this.redrawTimer.cancel();
		}
		
		this.redrawTimer = null;
	}
	
	/**
	 * Get the current map mode of the map, possible modes include <ul>
	 * <li>{@link TileMapView#MAP_MODE}</li>
	 * <li>{@link TileMapView#PEDNAV_MODE}</li>
	 * <li>{@link TileMapView#TRIPSUMMARY_MODE}</li>
	 * <li>{@link TileMapView#DETOUR_MODE}</li>
	 * <li>{@link TileMapView#MAINVIEW_MODE}</li></ul>
	 * 
	 * @return Map mode
	 * 
	 */
	public int getMapMode(){
		return this.tileMapMode;
	}
	
	/**
	 * Sets GPS Avatar View
	 * <p>
	 * Will set the GPS Avatar View property for the GPS avatar layer.
	 * 
	 * @param   gpsAvatarView
	 *             GPSAvatarView that has to be set
	 * 
	 * @return nothing
	 */
	public void setGPSAvatarView(GPSAvatarView gpsAvatarView){
		this.avatarLayer.setGPSAvatarView(gpsAvatarView);
	}
	
	private void initView(Context context, int tileMapMode) {
		
		this.handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Message 0 carries a boxed Integer zoom level posted by setZoomLevel while
				// scrolling.
				if(msg.what == 0){
					TileMapView.this.setZoomLevel((Integer)msg.obj);
				}
				super.handleMessage(msg);
			}
			
		};
		this.tileMapMode = tileMapMode;
		// Only MAP_MODE and MAINVIEW_MODE can be dragged. This overrides a draggable attribute
		// given in XML.
		if(this.tileMapMode != MAP_MODE && this.tileMapMode != MAINVIEW_MODE)
			this.isDraggable = false;
		
		this.setBackgroundResource(com.alvedor.DROID.R.drawable.tile_ab_256);
		
		this.mapController = new TileMapControl(this);
		this.mapScroller = new Scroller(context);
		this.mapScaler = new Scaler(context, new LinearInterpolator());

		this.mapTileLayer = new MapTilesOverlay(this);
		// List order is both draw order and tap order. Tiles are drawn first with the GPS layer on
		// top, and tiles get the first chance at a tap.
		this.overlayList.add(mapTileLayer);
		
		// traffic
		this.trafficLayer = new TrafficIncidentLayer(this);
		this.trafficLayer.setOverlayOnFocusChangeListener(new PlacemarkLayer.OnItemFocusChangeListener(){

			public void onFocusChanged(Placemark placemark) {
				TileMapView.this.selectedPlacemark = placemark;
			}
			
		});
		this.overlayList.add(this.trafficLayer);
		
		// avatar
		this.avatarLayer = new GPSAvatarLayer(this);
		this.avatarLayer.setOverlayOnFocusChangeListener(new PlacemarkLayer.OnItemFocusChangeListener(){

			public void onFocusChanged(Placemark placemark) {
				TileMapView.this.selectedPlacemark = placemark;
			}
			
		});
		this.overlayList.add(this.avatarLayer);
		
		// placemark
		this.placeMarkLayer = new PlacemarkLayer(this);
		this.overlayList.add(this.placeMarkLayer);
		
		// current gps
		this.gpsLayer = new GPSLayer(this);
		this.gpsLayer.setOverlayOnFocusChangeListener(new PlacemarkLayer.OnItemFocusChangeListener(){

			public void onFocusChanged(Placemark placemark) {
				TileMapView.this.selectedPlacemark = placemark;
			}
			
		});
		this.overlayList.add(this.gpsLayer);
		
		this.gestureDetector = new GestureDetector(this.getContext(),
				new MapViewGestureDetectorListener(), null, true);
		this.scaleGestureDetector = new ScaleGestureDetector(this.getContext(),
				new MapViewOnScaleGestureListener());
		
		this.createBubbleHelper = new ICreateTextBubble() {
			public TextBubbleLayout createBubble(final Placemark placemark, 
					final TileMapView mapView) {

				final GeoPoint mGeoPt = new GeoPoint(placemark.place.getLocation());
				final Point mPixelPt = mapView.getProjection().toMapPixels(mGeoPt, null);
				return new TextBubbleLayout(TileMapView.this.getContext(),
						placemark.place.getName(), placemark.getStrText(),
						mPixelPt, TileMapView.this, placemark.markType, placemark.intent, placemark.getPlace());
			}		
		};

   		this.mapEventListener = new IMapEventListener(){
   			public boolean onMapDoubleTapUp(MotionEvent e){
     			// In PEDNAV_MODE a double tap is not consumed. Otherwise it centres the map on the
     			// tap and zooms in one level below the maximum.
     			if(TileMapView.this.tileMapMode == PEDNAV_MODE){
     				return false;
     			}else{
     				GeoPoint point = getProjection().fromPixels(e.getX(), e.getY());
     				setMapCenter(point);
     				int maxZoom = UiEngine.getInstance().getConfigEngine().getMAX_ZOOM();
     				if(getZoomLevel() < maxZoom){
     					getController().zoomIn();
     				}
     				
     				return true;
     			}
       		}

			@Override
			public void onMapCreate() {
					
			}

			@Override
			public void onMapPanning() { 
				
			}

			@Override
			public void onMapLongPressing(MotionEvent e) {
				
			}

			@Override
			public void onMapError(int errorType, NBException e) {				
			}
   		};
   		
   		// add at-bottom layout
   		this.addView(new View(this.getContext()), BubbleIndex);
	}

	void notifyMapError(int errorType, NBException e){
		if(this.mapEventListener != null){
			this.mapEventListener.onMapError(errorType, e);
		}
	}
	
	void setRouteLayer(boolean isMapRouteLayer, byte[] serverId, byte[] clientId, 
	                          String routeColor1, String routeColor2){
		this.mapTileLayer.setRouteMap(isMapRouteLayer, serverId, clientId, routeColor1, routeColor2);
	}

	void setMapDraggable(boolean val){
		this.isDraggable = val;
	}
	
	boolean isMapDraggable(){
		return this.isDraggable;
	}

	boolean isFollowMeMap(){
		return this.isFollowMe;
	}
	void clearPlacemark(){
		this.placeMarkLayer.clearPlacemarks(false);
	}
	
	void clearIDPin(){
		this.placeMarkLayer.clearPlacemarks(true);
	}

	/**
	 * Gets TileMapController
	 * <p>
	 * Will get the Controller property for the TileMapControl.
	 */
	public TileMapControl getController() {
		return this.mapController;
	}

	/**
	 * Gets List of Overlays
	 * <p>
	 * Will get the List of Overlays property.
	 */
	public List<TileMapOverlay> getOverlays() {
		return this.overlayList;
	}

	/**
	 * Sets CreateBubble Helper method.
	 * <p>
	 * This is used for setting the sensitive create bubble information.
	 */
	public void setCreateBubbleHelper(ICreateTextBubble bubbleHelper) {
		this.createBubbleHelper = bubbleHelper;
	}
	
	/**
	 * Sets MapEventListeners
	 * 
	 * <p>
	 *   Will set the mapEventListener property for the MapEventListeners.
	 * 
	 * @param    mapEventListener
	 *             mapEventListener need to be set.
	 * 
	 * @return nothing
	 * 
	 */
	public void setMapEventListener(IMapEventListener mapEventListener) {
   		this.mapEventListener = mapEventListener;
   	}

	/**
	 * 
	 * Sets TrafficInfoCallback
	 * <p>
	 *   Will set the trafficInfoListener for the TrafficInfoCallback.
	 *  
	 *  @param trafficInfoListener
	 *           trafficInfoListener that has to be set
	 *           
	 *  @return nothing
	 */
	void setTrafficInfoCallback(ITrafficInfo trafficInfoListener) {		
		this.mapTileLayer.setTrafficInfoListener(trafficInfoListener);
	}

	/**
	 * Gets the little box containing the currently shown map area.
	 */
	public ScreenBounding getDrawnBoundingBoxE6() {
		return getBoundingBox(this.getWidth(), this.getHeight());
	}

	ScreenBounding getBoundingBox(int width, int height) {
		int mapTileZoom = UiEngine.getInstance().getConfigEngine().getMapTileZoom();
		// Adding half the world turns centre-relative scroll into absolute world pixels. For
		// example, zoom 3 with mapTileZoom 8 gives a world of 2048 px and a half of 1024.
		final int worldSizeHalf = (1 << (this.zoomLevel + mapTileZoom - 1));

		return MercatorUtil.getBoundingBoxFromCoords(
				this.getScrollX() + worldSizeHalf - this.getWidth() / 2,
				this.getScrollY() + worldSizeHalf - this.getHeight() / 2,
				this.getScrollX() + worldSizeHalf + this.getWidth() / 2,
				this.getScrollY() + worldSizeHalf + this.getHeight() / 2,
				this.zoomLevel + mapTileZoom);
	}

	/**
	 * Gets Projection used by MapView.
	 * 
	 * @return An instance of {@link MapViewProjection}
	 */
	public MapViewProjection getProjection() {
		return mapProjection;
	}

	/**
	 * Sets center position of MapView, moves it to the given {@link GeoPoint}.
	 * 
	 * @param mapCenter
	 *            {@link GeoPoint} of new center.
	 */
	public void setMapCenter(GeoPoint mapCenter) {
		setMapCenter(mapCenter.getLatitudeE6(), mapCenter.getLongitudeE6(), false);
	}
	
	/**
	 * Sets center position of MapView, moves it to the given {@link GeoPoint}.
	 * 
	 * @param mapCenter
	 *            {@link GeoPoint} of new center.
	 * @param longPressed 
	 * 				whether to move quickly to the new center
	 */
	public void setMapCenter(GeoPoint mapCenter, boolean longPressed) {
		setMapCenter(mapCenter.getLatitudeE6(), mapCenter.getLongitudeE6(), longPressed);
	}	

	/**
	 * Sets center position of MapView, moves it to the given
	 * latitudeE6/longitudeE6.
	 * 
	 * @param latitudeE6
	 *            of new center.
	 * @param longitudeE6
	 *            of new center.
	 */
	public void setMapCenter(int latitudeE6, int longitudeE6) {
		setMapCenter(latitudeE6, longitudeE6, false);
	}

	/**
	 * Sets center position of MapView, moves it to the given
	 * latitudeE6/longitudeE6.
	 * 
	 * @param latitudeE6
	 *            of new center.
	 * @param longitudeE6
	 *            of new center.
	 * @param longPressed
	 *            whether to move quickly to the new center
	 */
	public void setMapCenter(int latitudeE6, int longitudeE6, boolean longPressed ) {
		// Index 1 of the projected pair is the horizontal pixel and index 0 the vertical one.
		// Subtracting half the world turns them into centre-relative scroll offsets.
		int[] xy = MercatorUtil.projectGeoPoint(latitudeE6, longitudeE6,
				this.getPixelZoomLevel(), null);
		int worldSizeHalf = this.getWorldSizePx() / 2;

		// animate the mapScroller moving to the target coordinate 
		if(this.getAnimation() == null || this.getAnimation().hasEnded()){
			// The move is only started when no view animation is running; otherwise the request is
			// dropped. A long press moves in 10 ms, anything else animates over 500 ms.
			mapScroller.startScroll(this.getScrollX(), this.getScrollY(),
					(xy[1] - worldSizeHalf) - this.getScrollX(),
					(xy[0] - worldSizeHalf) - this.getScrollY(), longPressed ? 10 : 500);
			this.postInvalidate();
		}
		
	}

	/**
	 * 
	 * Sets the Zoomlevel of TileMapView, between the allowed zoom-range.
	 * While the map is still scrolling, the change is retried later.
	 * 
	 * @param zoomLevel
	 *            requested zoom level.
	 * @return the new zoom level, or the requested one if the change was postponed.
	 */
	protected synchronized int setZoomLevel(int zoomLevel) {
		// Only the latest pending request survives. While a scroll or fling is still running, the
		// request is re-sent as message 0 after 100 ms, and handleMessage feeds it back into this
		// method.
		this.handler.removeMessages(0);
		if(!this.mapScroller.isFinished()){
			Message m = this.handler.obtainMessage();
			m.what =0;
			m.obj = zoomLevel;
			this.handler.sendMessageDelayed(m, 100);
		}else{
			int minZoomLevel = UiEngine.getInstance().getConfigEngine().getMIN_ZOOM();
			int maxZoomLevel = UiEngine.getInstance().getConfigEngine().getMAX_ZOOM();
			// Clamps to the configured range. A request of 25 with a maximum of 18 becomes 18.
			int newZoomLevel = Math.max(minZoomLevel, Math.min(maxZoomLevel, zoomLevel));
			int curZoomLevel = this.zoomLevel;
			// The new level must be stored before scrollTo runs, because scrollTo clamps against
			// getWorldSizePx(), which reads this.zoomLevel.
			this.zoomLevel = newZoomLevel;
			checkZoomButtons();
			if(newZoomLevel > curZoomLevel){
				// Each zoom level doubles the world size. Scroll offsets are measured from the
				// world centre, so they are scaled by the same power of two. For example, scrollX
				// 100 going from zoom 5 to zoom 7 becomes 400. Going back down uses an arithmetic
				// shift, which rounds negative offsets toward minus infinity (-3 >> 1 is -2).
				this.scrollTo(this.getScrollX() << (newZoomLevel-curZoomLevel),
						this.getScrollY() << (newZoomLevel-curZoomLevel));
			}else if(newZoomLevel < curZoomLevel){
				this.scrollTo(this.getScrollX() >> (curZoomLevel-newZoomLevel),
						this.getScrollY() >> (curZoomLevel-newZoomLevel));
			}

			// The projection caches the view size and zoom, so it is rebuilt once the new zoom and
			// scroll are in place.
			this.mapProjection = new MapViewProjection();
			// re-create the bubble so it follows the new zoom level
			if(this.getChildAt(BubbleIndex) instanceof TextBubbleLayout && this.bubbleMark != null){
				this.reSetTextBubbleLayer(this.bubbleMark);
			}
			
			return this.zoomLevel;
		}
		return zoomLevel;
	}

	/**
	 * Gets current zoom-level of TileMapView.
	 * 
	 * @return {@link int} containing the current zoom level
	 */
	int getZoomLevel() {
		return this.zoomLevel;
	}

	/**
	 * Gets center position of MapView.
	 * 
	 * @return {@link GeoPoint} containing the current center position
	 */
	public GeoPoint getMapCenter() {
		return new GeoPoint(getMapCenterLatitudeE6(), getMapCenterLongitudeE6());
	}

	/**
	 * Gets latitude of center position of MapView
	 * 
	 * @return {@link int} containing the current center position
	 */
	public int getMapCenterLatitudeE6() {
		// Half the world is added to make the scroll absolute. The degrees are scaled by 1E6 and
		// truncated toward zero.
		return (int) (MercatorUtil.tile2lat(this.getScrollY()
				+ this.getWorldSizePx() / 2, this.getPixelZoomLevel()) * 1E6);
	}

	/**
	 * Gets longitude of center position of MapView
	 * 
	 * @return {@link int} containing the current center position
	 */
	public int getMapCenterLongitudeE6() {
		return (int) (MercatorUtil.tile2lon(this.getScrollX()
				+ this.getWorldSizePx() / 2, this.getPixelZoomLevel()) * 1E6);
	}

	/**
	 * Handle Long Press gesture on Map.
	 * <p>
	 * Will handle the LongPress event for the Map.
	 * 
	 * @return
	 * 			    void
	 */
	public void onLongPress(MotionEvent e) {
		for (TileMapOverlay ov : overlayList)
			if (ov.onLongPress(e, this))
				return;
	}

	/**
	 * Handle Single Tap Up gesture on Map.
	 * <p>
	 * Will handle the SingleTapUp event for the Map.
	 * 
	 * @return
	 * 				true if an overlay consumed the event
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		for (TileMapOverlay ov : overlayList)
			if (ov.onSingleTapUp(e, this))
				return true;
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if(getChildAt(BubbleIndex) instanceof TextBubbleLayout){
			// pass the event to child bubble layout
			MotionEvent tempEvent = MotionEvent.obtain(ev);
			// The bubble lives in centre-relative map pixels, so a copy of the event is moved into
			// that frame. A tap at (240, 400) on a 480x800 view with scroll (0, 0) becomes (0, 0).
			tempEvent.setLocation(ev.getX() + getScrollX() - getWidth() / 2, ev.getY() + getScrollY() - getHeight() / 2);
			boolean bubbleHandled = getChildAt(BubbleIndex).onTouchEvent(tempEvent);
			tempEvent.recycle();
			if(bubbleHandled)
				return true;
		}
		
		// The bubble gets the first chance, then the gesture detector, then pinch scaling. The
		// view itself only sees events neither detector consumed.
		boolean gestureHandled = gestureDetector.onTouchEvent(ev);
		boolean scaleHandled = scaleGestureDetector.onTouchEvent(ev);
		return gestureHandled ? true : scaleHandled ? true : super.onTouchEvent(ev);
	}

	/**
	 * Computes scroll of the Map.
	 * <p>
	 * Will compute the scroll property for the Map.
	 * 
	 * @return
	 * 		void
	 */
	@Override
	public void computeScroll() {
		if (this.mapScroller.computeScrollOffset()) {
			this.scrollTo(this.mapScroller.getCurrX(),
					this.mapScroller.getCurrY());
			// Invalidation continues until computeScrollOffset reports that the scroller is done.
			this.postInvalidate(); // Keep on scrolling
		}
	}

	private void computeScale()
	{
		// When the scale finishes, the controller is told instead of requesting another frame.
		if (this.mapScaler.computeScale()) {
			if(this.mapScaler.isFinished()){
				this.mapController.onScalingFinished();
			}else{
				this.postInvalidate();
			}
		}
	}

	/**
	 * Sets scroll of the Map, overridden version of base class scroll method,
	 * will set scroll instantaneous.
	 * <p>
	 * Will set the x and y scroll coordinate property for the Map.
	 * 
	 * @param x
	 * @param y
	 * 	       void
	 */
	@Override
	public void scrollTo(int x, int y) {
		// Scroll coordinates are relative to the world centre: (0, 0) shows the middle of the
		// world in the middle of the view.
		final int worldSize = this.getWorldSizePx();
		final int mapViewHeight = this.getHeight();

		if (!this.isDraggable) {
			// Java's % keeps the sign of y, so a negative y stays negative after wrapping.
			y = y % worldSize;
		
		} else if (y <= (mapViewHeight - worldSize) / 2) {
			y = (mapViewHeight - worldSize) / 2;
		} else if (y >= (worldSize - mapViewHeight) / 2) {
			y = (worldSize - mapViewHeight) / 2;
		}

		// Horizontally the map repeats, so x is moved by whole multiples of worldSize. With a
		// world of 2048 px and a width of 480, x 800 becomes -1248, which shows the same place.
		if ((x - this.getWidth() / 2) <=  ((this.getWidth() - worldSize) / 2))
			x = (x - this.getWidth() / 2) % worldSize + (this.getWidth() / 2);
		else if (x >= (worldSize - this.getWidth()) / 2)
			x = x % worldSize - worldSize;

		super.scrollTo(x, y);
	}

	private void adjustPosition() {
		int y = this.getScrollY();
		int x = this.getScrollX();

		scrollTo(x, y);
		postInvalidate();
	}

	void addTextBubble(Placemark placemark) {
		this.bubbleMark = placemark;		
		reSetTextBubbleLayer(this.bubbleMark);
	}

	/**
	 * Clears the text bubble.
	 */
	private synchronized void clearTextBubble() {
		if(getChildAt(BubbleIndex) instanceof TextBubbleLayout){
			TextBubbleLayout textBubbleLayout =(TextBubbleLayout) getChildAt(BubbleIndex);
			int tag = (Integer) textBubbleLayout.getTag();
			// The bubble's tag names the layer that owns it: 0 the placemark layer, 1 the GPS
			// layer, 2 the traffic layer. The tag must be a non-null Integer, or unboxing throws.
			// Every placemark of that layer is deselected.
			switch(tag){
			case 0:
				for(Placemark p : this.placeMarkLayer.placemarkList){
					if(p.isSelected){
						p.isSelected = false;
					}
				}
				break;
			case 1:
				for(Placemark p : this.gpsLayer.placemarkList){
					if(p.isSelected){
						p.isSelected = false;
					}
				}
				
				break;
			case 2:
				for(Placemark p : this.trafficLayer.placemarkList){
					if(p.isSelected){
						p.isSelected = false;
					}
				}
				break;
			default:
				break;
			}			
			reSetTextBubbleLayer(null);
			this.bubbleMark = null;
			this.selectedPlacemark = null;
		}
	}

	private synchronized void reSetTextBubbleLayer(final Placemark placemark) {
		// Child views are changed in a posted task, so the change runs on the thread that owns the
		// view. The slot at BubbleIndex is always refilled, either with the bubble or with an
		// empty placeholder view, so getChildAt(BubbleIndex) keeps finding a child.
		this.post(new Runnable(){
			public void run() {
				try{
					if(placemark == null){
						removeViewAt(BubbleIndex);
						addView(new View(getContext()), BubbleIndex);
					}else{
						placeMarkLayer.setAboveAll(placemark);
						
						TextBubbleLayout tl = createBubbleHelper.createBubble(placemark, TileMapView.this);
			 			
			 			removeViewAt(BubbleIndex);
			 			if(tl == null){
			 				// no bubble was created, so nothing stays selected
			 				selectedPlacemark = null;
			 				addView(new View(getContext()), BubbleIndex);
			 			}else
			 				addView(tl, BubbleIndex, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
				}catch(Exception e){
					
				}
	 			
			}
		});
	}

	synchronized boolean clearTextBubble(int checkTag){
		if(getChildAt(BubbleIndex) instanceof TextBubbleLayout){
			TextBubbleLayout current = (TextBubbleLayout)getChildAt(BubbleIndex);
			int tag = (Integer) current.getTag();
			// The bubble is cleared only if it belongs to the given layer tag. The return value
			// reports whether anything was cleared.
			if(tag == checkTag){
				this.clearTextBubble();
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		this.mapController.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	void addPlacemark(Placemark placemark) {
	    this.placeMarkLayer.addPlacemark(placemark);
	}

	void clearOnlyPlacemark(){
		this.placeMarkLayer.clearOnlyPlacemark();
	}
	
	List<Placemark> getPlacemarks(){
		return this.placeMarkLayer.getPlacemarks();
	}
	
	List<Placemark> getAllPlacemarks(){
		return this.placeMarkLayer.getAllPlacemarks();
	}
	
	/**
	 * Get selected placemark in map
	 * 
	 * @return Placemark in focus
	 */
	Placemark getSelectedPlacemark() {
		return this.selectedPlacemark;
	}
	
	void addTrafficIncident(TrafficIncident incidents) {
		this.trafficLayer.addPlacemark(incidents);
	}

	void clearTrafficIncident() {
		this.trafficLayer.clearPlacemarks(false);
	}

	List<Placemark> getTrafficIncidentMark(){
		return this.trafficLayer.getPlacemarks();
	}
	
	void setOverlayOnFocusChangeListener(final PlacemarkLayer.OnItemFocusChangeListener listener){
		this.placeMarkLayer.setOverlayOnFocusChangeListener(new PlacemarkLayer.OnItemFocusChangeListener(){

			public void onFocusChanged(Placemark placemark) {
				listener.onFocusChanged(placemark);
				selectedPlacemark = placemark;
			}
			
		});
	}
	
	/**
	 * Set IDPin focus on map layer at center of screen
	 * 
	 * @param index     Index specifying placemark,
      *                    -1 means clearing focus
	 * @param isShow   Indicating whether or not need to show bubble layout
	 * 
	 * @return Placemark tobe set focus on
	 */
	Placemark setFocusOnPlacemark(int index, boolean isShow){
		return this.placeMarkLayer.setFocusOnPlacemark(index, isShow);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Zoom 0 means no zoom has been set yet. Drawing is skipped because getCenterMapTileCoords
		// shifts by zoomLevel - 1, and at zoom 0 that is a shift of -1, which Java masks to 31 and
		// yields Integer.MIN_VALUE.
		if(this.zoomLevel == 0){
			return;
		}
		this.mapProjection = new MapViewProjection();
		
		// After the framework's own -scroll translation, this puts the point (scrollX, scrollY) at
		// the centre of the view. The scale pivot below therefore lands on the screen centre.
		canvas.translate((getWidth() / 2), (getHeight() / 2));
		if(!this.mapScaler.isFinished()){
			Matrix m = canvas.getMatrix();
			m.preScale(mapScaler.mCurrScale, mapScaler.mCurrScale, this.getScrollX(), this.getScrollY());
			canvas.setMatrix(m);
		}
		for (TileMapOverlay ov : overlayList) {
			ov.onManagedDraw(canvas, this);
		}
		// The scale is advanced after the overlays are drawn, so this frame uses the current pinch
		// scale. The next frame picks up the new value, or scaling is reported as finished.
		this.computeScale();

		if(AppBuildConfig.isDebugMode()){
			if(this.textPaint == null){
				this.textPaint = new Paint();
				this.textPaint.setTextSize(20);			
			}
			canvas.drawText("ZoomLevel " + this.zoomLevel, getScrollX() - 50, getScrollY() + (this.getHeight()/3), this.textPaint);
		}
	}

	public void onDestoryMapView(){
		for(TileMapOverlay overlay : this.overlayList){
			// Overlays are destroyed before the list is emptied, so each one is reached exactly
			// once.
			overlay.onDestory(false);
		}
		
		this.stopHaloAnimation();

		this.overlayList.clear();
		this.createBubbleHelper = null;
		this.mapEventListener = null;
	}
	
	/**
	 * Gets meters per pixel of the Map View depends on projection and latitude
	 * <p>
	 * Will get the meters per pixel property for the Map View
	 * 
	 * @return
	 * 			metersPerPx in int
	 */
	public int getMetersPerPx() {
		// At zoom 16 the base size is 4. While a pinch is running it is divided by the current
		// scale, so a scale of 2 gives 2.
		int baseSize = 1 << (18 - this.zoomLevel);

		return (int) (baseSize * (mapScaler.isFinished() ? 1f : 1f / mapScaler
				.getCurrScale()));
	}

	/**
	 * Gets length in Pixel based on zoom level and map tiles
	 * <p>
	 * Will get the world size in pixels property.
	 * 
	 * @return
	 * 			worldSize in int
	 */
	public int getWorldSizePx() {
		return (1 << this.getPixelZoomLevel());
	}

	int getPixelZoomLevel() {
		int mapTileZoom = UiEngine.getInstance().getConfigEngine().getMapTileZoom();
		return (this.zoomLevel + mapTileZoom);
	}

	private int[] getCenterMapTileCoords() {
		int mapTileZoom = UiEngine.getInstance().getConfigEngine().getMapTileZoom();
		int worldTilesHalf =  (1 << (this.zoomLevel - 1));
		// Index 0 is the tile row taken from scrollY and index 1 the tile column taken from
		// scrollX. This is the same [y, x] order used for projected points. Shifting by
		// mapTileZoom turns pixels into tiles: scrollX 300 with mapTileZoom 8 is tile 1, plus
		// worldTilesHalf.
		int centerMapTileY = (this.getScrollY() >> mapTileZoom) + worldTilesHalf;
		int centerMapTileX = (this.getScrollX() >> mapTileZoom) + worldTilesHalf;

		return new int[] { centerMapTileY, centerMapTileX };
	}

	private Point getUpperLeftCornerOfCenterMapTileInScreen(
			final int[] centerMapTileCoords, final int tileSizePx, Point reuse) {
		final Point out = (reuse != null) ? reuse : new Point();

		// Calculate corner of centered Tile in reference to center of screen = 0/0
		final int worldTiles_2 =  (1 << (this.zoomLevel - 1));
		// The result is relative to the screen centre as origin (0/0), the same frame used by the
		// path conversion in MapViewProjection.
		final int centerMapTileScreenLeft = (centerMapTileCoords[1] - worldTiles_2)
				* tileSizePx - tileSizePx / 2;
		final int centerMapTileScreenTop = (centerMapTileCoords[0] - worldTiles_2)
				* tileSizePx - tileSizePx / 2;

		out.set(centerMapTileScreenLeft, centerMapTileScreenTop);
		return out;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Only the first TextBubbleLayout child is positioned; other children keep the default
			// FrameLayout layout.
			if(! (child instanceof TextBubbleLayout)){
				continue;
			}
			int childLeft = 0;
			int childTop = 0;
			
			if(this.bubbleMark != null){
				int diffX = 0;
				int diffY = 0;
				if(this.bubbleMark instanceof BitmapPlacemark){
					diffX = ((BitmapPlacemark)(this.bubbleMark)).offsetX ; 
					diffY = ((BitmapPlacemark)(this.bubbleMark)).offsetY;
					diffX = diffX == -1? 0:diffX;
					diffY = diffY == -1? 0:diffY;
				}
				
				Point point = mapProjection.toMapPixels(new GeoPoint(this.bubbleMark.place.getLocation()), null);
				childLeft = point.x - ((TextBubbleLayout)child).getOffsetX() + diffX;
				// The bubble sits with its bottom edge on top of the placemark icon and is shifted
				// left by the bubble's own offset. A BitmapPlacemark offset of -1 is treated as 0.
				childTop = point.y - this.bubbleMark.iconOff.getHeight() - ((TextBubbleLayout)child).getMeasuredHeight() + diffY;
				
			}
			
			child.layout(childLeft, childTop, childLeft
					+ ((TextBubbleLayout) child).getMeasuredWidth(), childTop
					+ child.getMeasuredHeight());
			break;
		}
	}

	public interface IMapEventListener {

		/**
		 * Respond to map creating event;
		 */
		@Deprecated
		public void onMapCreate();
		
		/**
		 * Respond to map panning event
		 */
		public void onMapPanning();

		/**
		 * Respond to map double-tap (or double-click) event
		 * @param e motion event
		 * @return true if this MapEventListener has consumed the event; otherwise false;
		 */
		public boolean onMapDoubleTapUp(MotionEvent e);

		/**
		 * Respond to map long pressing event
		 * @param e motion event
		 */
		public void onMapLongPressing(MotionEvent e);
		
		/**
		 * Respond to map error event
		 * @param errorType error type
		 * @param e NBException
		 */
		public void onMapError(int errorType, NBException e);
	}	

	public interface ICreateTextBubble {
		public TextBubbleLayout createBubble(final Placemark placemark, 
				final TileMapView mapView);
	}

	/**
	 * class MapViewProjection
	 * 
	 * Transforms between geographical coordinates (latitude/longitude, WGS84) and screen 
	 * coordinates (pixels on the display). Screen coordinates are relative to the top left 
	 * corner of the map view. Do not keep the projection as a member, it has a relatively 
	 * short lifetime. As soon as the underlying map-view changed, the results from a projection 
	 * are unreliable. Do not mix projections of different map-views. 
	 *  
	 */
	public class MapViewProjection {
		// ===========================================================
		// Constants
		// ===========================================================

		private static final int EQUATORCIRCUMFENCE = 40075004;

		// ===========================================================
		// Fields
		// ===========================================================

		private final int viewWidthHalf;
		private final int viewHeightHalf;
		private final int offsetX;
		private final int offsetY;
		private final int worldSizeHalf;
		private final int zoomLevel;
		private final int tileSizePx;
		private final int[] centerMapTileCoords;
		private final Point upperLeftCornerOfCenterMapTile;

		// ===========================================================
		// Constructors
		// ===========================================================

		public MapViewProjection() {
			// Every value here is captured at construction, so a projection describes the map only
			// as it was when it was built. onDraw and setZoomLevel therefore build a fresh one.
			this.viewWidthHalf = TileMapView.this.getWidth() / 2;
			this.viewHeightHalf = TileMapView.this.getHeight() / 2;
			this.worldSizeHalf = TileMapView.this.getWorldSizePx() / 2;
			// Subtracting half the world turns absolute world pixels into the centre-relative map
			// pixels used for scrolling and drawing.
			this.offsetX = -this.worldSizeHalf;
			this.offsetY = -this.worldSizeHalf;
			this.zoomLevel = TileMapView.this.zoomLevel;
			this.tileSizePx = UiEngine.getInstance().getConfigEngine().getMapTileSize();
			this.centerMapTileCoords = TileMapView.this
					.getCenterMapTileCoords();
			this.upperLeftCornerOfCenterMapTile = TileMapView.this
					.getUpperLeftCornerOfCenterMapTileInScreen(
							this.centerMapTileCoords, this.tileSizePx, null);
		}

		// ===========================================================
		// Methods
		// ===========================================================

		/**
		 * Performs the conversion from screen pixel coordinates to a {@link GeoPoint}
		 *
		 * @param x pixel X in api
		 * @param y pixel Y in api
		 * @return GeoPoint in api coordinates
		 *
		 */
		public GeoPoint fromPixels(float x, float y) {
			// Screen coordinates are relative to the view's top-left corner. Subtracting half the
			// view and adding scroll plus half the world gives absolute world pixels. These use
			// the live scroll and zoom, not the captured values.
			int latitudeE6 = (int) (MercatorUtil.tile2lat(
					TileMapView.this.getScrollY() + TileMapView.this.getWorldSizePx() / 2 + (int) (y) - this.viewHeightHalf,
					TileMapView.this.getPixelZoomLevel()) * 1E6);
			int longitudeE6 = (int) (MercatorUtil.tile2lon(
					TileMapView.this.getScrollX() + TileMapView.this.getWorldSizePx() / 2 + (int) (x) - this.viewWidthHalf,
					TileMapView.this.getPixelZoomLevel()) * 1E6);
			return new GeoPoint(latitudeE6, longitudeE6);
		}

		/**
		 * Converts equator based meters to pixels.
		 *
		 * @param meters
		 *            to convert to pixels.
		 * @return pixels based on meters
		 */
		public float metersToEquatorPixels(final float meters) {
			// For example, 1000 m on a world of 2048 px is about 0.051 px.
			return (meters / EQUATORCIRCUMFENCE)
					* TileMapView.this.getWorldSizePx();
		}

		/**
		 * Performs the conversion from {@link GeoPoint} to screen pixel coordinates.
		 *
		 * @param in source GeoPoint in api coordinates.
		 * @param out out Point corresponding to input.
		 * @return Point corresponding to in scaled screen pixel coordinates.
		 *
		 */
		public Point toMapPixels(final GeoPoint in, final Point out) {
			final Point out2 = (out != null) ? out : new Point();
			final int[] xy = MercatorUtil.projectGeoPoint(
					in.getLatitudeE6(), in.getLongitudeE6(),
					TileMapView.this.getPixelZoomLevel(), null);
			// The projected pair is [y, x], so the indices are swapped into Point's (x, y).
			out2.set(xy[1], xy[0]);
			out2.offset(this.offsetX, this.offsetY);
			return out2;
		}

		/**
		 * Converts an array containing X/Y scaled tilecoords which lie on the
		 * currently used zoomLevel inside the total map into their screen-pixel
		 * equivalent.
		 *
		 * @param in One of the tilecoords of the currently used Z/X/Y triplet.
		 * @return the same coords in screen relative pixels.
		 */
		public Point toPixels(final int[] in, final Point out) {
			return toPixels(in[1], in[0], out);
		}

		/**
		 * Converts an array containing X/Y scaled tilecoords which lie on the
		 * currently used zoomLevel inside the total map into their screen-pixel
		 * equivalent.
		 *
		 * @param x tile coords of map
		 * @param y tile coords of map
		 *
		 * @return the same coords in screen relative pixels.
		 */
		public Point toPixels(final int x, final int y, final Point out) {
			final Point out2 = (out != null) ? out : new Point();
			// Tile indices are scaled by the tile size and then made centre-relative. Tile (3, 2)
			// with 256 px tiles at a world half of 1024 gives (-256, -512).
			out2.set(this.tileSizePx * x, this.tileSizePx * y);
			out2.offset(this.offsetX, this.offsetY);
			return out2;
		}

		/**
		 * Converts a {@link List} of {@link GeoPoint} to a {@link Path} in screen pixel
		 * coordinates.
		 * 
		 * @param geoPoints List of GeoPoint that describe the GeoPoints of the Path.
		 * @param reuse path Path you want to be reuse. Pass null for default.
		 * @return Path containing all GeoPoints in screen pixel coordinates.
		 * 
		 */
		public Path toPixels(final List<? extends GeoPoint> geoPoints, final Path reuse) {
			return toPixels(geoPoints, reuse, true);
		}

		/**
		 * Converts a {@link List} of {@link GeoPoint} to a {@link Path} in screen pixel
		 * coordinates.
		 * 
		 * @param geoPoints List of GeoPoints that describe the Path.
		 * @param reuse Path you want to be reused. Pass null for default.
		 * @param doGudermann use exact Gudermann-Interpolation for higher quality curves
		 * @return Path containing all GeoPoints in pixels
		 * 
		 */
		protected Path toPixels(final List<? extends GeoPoint> geoPoints,
				final Path reuse, final boolean doGudermann)
				throws IllegalArgumentException {
			// At least two points are required to form a path.
			if (geoPoints.size() < 2)
				throw new IllegalArgumentException(
						"List of GeoPoints needs more than 2.");

			final Path out = (reuse != null) ? reuse : new Path();
			out.incReserve(geoPoints.size());

			boolean first = true;
			for (GeoPoint gp : geoPoints) {
				final int[] underGeopointTileCoords = MercatorUtil
						.projectGeoPoint(gp.getLatitudeE6(), gp
								.getLongitudeE6(), this.zoomLevel, null);
				final ScreenBounding bb = MercatorUtil.getBoundingBoxFromMapTile(
						underGeopointTileCoords, this.zoomLevel);
				final float[] relativePositionInCenterMapTile;
				// The exact Gudermann interpolation is only used below zoom 7; at higher zooms
				// linear interpolation is used.
				if (doGudermann && this.zoomLevel < 7)
					relativePositionInCenterMapTile = bb
							.getRelativePositionOfGeoPointInBoundingBoxWithExactGudermannInterpolation(
									gp.getLatitudeE6(), gp.getLongitudeE6(),
									null);
				else
					relativePositionInCenterMapTile = bb
							.getRelativePositionOfGeoPointInBoundingBoxWithLinearInterpolation(
									gp.getLatitudeE6(), gp.getLongitudeE6(),
									null);

				// Tile offsets are taken from the centre tile captured at construction, so a path
				// is only valid for the map position at that time.
				final int tileDiffX = this.centerMapTileCoords[1]
						- underGeopointTileCoords[1];
				final int tileDiffY = this.centerMapTileCoords[0]
						- underGeopointTileCoords[0];

				final int underGeopointTileScreenLeft = this.upperLeftCornerOfCenterMapTile.x
						- (this.tileSizePx * tileDiffX);
				final int underGeopointTileScreenTop = this.upperLeftCornerOfCenterMapTile.y
						- (this.tileSizePx * tileDiffY);

				final int x = (int)(relativePositionInCenterMapTile[1] * this.tileSizePx)
							 			+ underGeopointTileScreenLeft
							 			+ this.tileSizePx / 2;
				final int y = (int)(relativePositionInCenterMapTile[0] * this.tileSizePx)
							 			+ underGeopointTileScreenTop
							 			+ this.tileSizePx / 2;

				if (first) {
					out.moveTo(x, y);
				} else {
					out.lineTo(x, y);
				}

				first = false;
			}
			
			return out;
		}
	} 


	

	public interface ITrafficInfo{
		public void hasTrafficInfo(boolean hasTraff);
	}
	
	/**
	 * Checks Boolean if map is in TrafficLayerView
	 * 
	 * @return
	 * 		boolean isTrafficView
	 */
	public boolean isTrafficView(){
		return this.mapTileLayer.isTrafficView();
	}
	
	/**
	 * Sets whether the map is in TrafficLayerView; turning it off clears the
	 * traffic incidents.
	 */
	void setTrafficView(boolean isTrafficView){
		if(isTrafficView == false){
			// Incidents are cleared before the traffic view is switched off.
			this.clearTrafficIncident();
			this.mapTileLayer.setTrafficView(isTrafficView);
		}else{
			this.mapTileLayer.setTrafficView(isTrafficView);
		}
	}
	
	void addLocationmark(Location location){
		this.placeMarkLayer.addLocationmark(location);
	}
	
	public void setMapZoomListener(IZoomListener listener){
		this.zoomListener = listener;
	}
	
	private void checkZoomButtons(){
		if(this.zoomListener != null){
			int maxZoomLevel = UiEngine.getInstance().getConfigEngine().getMAX_ZOOM();
			int minZoomLevel = UiEngine.getInstance().getConfigEngine().getMIN_ZOOM();
			// Each button is enabled only while the zoom can still move in its direction.
			this.zoomListener.setZoomInEnabled(this.zoomLevel < maxZoomLevel);
			this.zoomListener.setZoomOutEnabled(this.zoomLevel > minZoomLevel);
		}
	}
	
	// Map event handler
	private class MapViewGestureDetectorListener implements GestureDetector.OnGestureListener {
		
		/**
		 * Remembers the previous single tap so that two taps close in place and time can be turned
		 * into a double tap.
		 */
		private MotionEvent lastEvent;
		private long lastTime;
		
		public boolean onDown(MotionEvent e) {
			
			// Every touch down closes any open bubble and drops the selection before the gesture
			// is known.
			clearTextBubble();
			selectedPlacemark = null;
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			mapEventListener.onMapPanning();
			
			if (!isDraggable)
				return false;
			final int worldSize = getWorldSizePx();

			// Velocities are negated because the content moves opposite to the finger. Horizontal
			// travel is unbounded, while vertical travel is limited to one world size either way;
			// scrollTo then clamps further.
			mapScroller
					.fling(getScrollX(), getScrollY(), (int) (-velocityX),
							(int) (-velocityY), Integer.MIN_VALUE,
							Integer.MAX_VALUE, -worldSize, worldSize);
			return true;
		}

		public void onLongPress(MotionEvent e) {
			if(isValidEvent(e))
				if(tileMapMode == MAP_MODE || tileMapMode == MAINVIEW_MODE){
					// Long presses only reach the listener and the overlays in MAP_MODE and
					// MAINVIEW_MODE.
					mapEventListener.onMapLongPressing(e);
					TileMapView.this.onLongPress(e);
				}
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			mapEventListener.onMapPanning();
			
			if (!isDraggable)
				return false;
			scrollBy((int) distanceX, (int) distanceY);
			return true;
		}

		public void onShowPress(MotionEvent e) {
			/* Do Nothing. */
		}

		public boolean onSingleTapUp(MotionEvent e) {
			if(isValidEvent(e)){
				// Overlays get the tap first. A consumed tap is not recorded, so it can never
				// become the first half of a double tap.
				for (TileMapOverlay ov : overlayList)
					if (ov.onSingleTapUp(e, TileMapView.this))
						return true;
			
				// A second tap within 15 px on both axes, and less than 500 ms after the first
				// tap's down time, counts as a double tap. Clearing lastEvent makes a third tap
				// start a new pair.
				if(lastEvent!=null && compare(lastEvent.getX(), e.getX()) 
						&& compare(lastEvent.getY(), e.getY())){
					// handle double tap
					if(e.getDownTime()-lastTime < 500){
						lastEvent = null;
						return onDoubleTapUp(e);
					}
					lastEvent = MotionEvent.obtain(e);
					lastTime = e.getDownTime();
				}else{
					lastEvent = MotionEvent.obtain(e);
					lastTime = e.getDownTime();
				}

				return TileMapView.this.onSingleTapUp(e);
			}
			return false;
		}

		private boolean onDoubleTapUp(MotionEvent e){
			return (!isValidEvent(e)) ? false : mapEventListener.onMapDoubleTapUp(e);
		}
		
		private boolean compare(float value1, float value2){
			if(Math.abs(value1 - value2) < 15){
				return true;
			} 
			
			return false;
		}
		
		private boolean isValidEvent(MotionEvent e){
			// Float.MIN_VALUE is the smallest positive float, not the most negative. Only an event
			// at exactly these two coordinates is rejected.
			if(e.getX() == Float.MIN_VALUE && e.getY() == Float.MAX_VALUE){
				return false;
			}
			
			return true;
		}
	}

	/**
	 * <p> Provides callback fired while pinch-to-zoom or spread-to-zoom is used for
	 * altering map zoom level. </p>
	 */
	class MapViewOnScaleGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener {
		
		private float startScaleSpan;
		/**
		 * This holds the scaled touch slop in pixels. Span changes smaller than that are treated
		 * as no pinch.
		 */
		private final float SCALE_SLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		public void onScaleEnd(ScaleGestureDetector detector) {
			
			float currentSpan = detector.getCurrentSpan();
			// The scaler is finished first, so redraws stop applying the pinch scale whether or
			// not the zoom changes.
			TileMapView.this.mapScaler.forceFinished(true);
			if(!isScalable(currentSpan)){
				TileMapView.this.invalidate();
				return;
			}
			// A whole pinch changes the zoom by one level at most, whatever the span ratio. At the
			// limit the level stays the same and the view is only redrawn at scale 1.
			if(currentSpan / startScaleSpan > 1){
				isZoomIn = true;
				isZoomOut =false;
				getController().setZoom(zoomLevel == UiEngine.getInstance().getConfigEngine().getMAX_ZOOM() ? zoomLevel : zoomLevel + 1);						
				if(zoomLevel == UiEngine.getInstance().getConfigEngine().getMAX_ZOOM()){
					TileMapView.this.invalidate();	
				}
			}else{
				isZoomIn = false;
				isZoomOut = true;
				getController().setZoom(zoomLevel == UiEngine.getInstance().getConfigEngine().getMIN_ZOOM() ? zoomLevel :zoomLevel - 1);							
				if(zoomLevel == UiEngine.getInstance().getConfigEngine().getMIN_ZOOM()){
					TileMapView.this.invalidate();	
				}			
			}
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			startScaleSpan = detector.getCurrentSpan();
			
			return true;
		}

		public boolean onScale(ScaleGestureDetector detector) {
			// At the minimum zoom, pinching inward is not handled and no scale is shown.
			if(zoomLevel == UiEngine.getInstance().getConfigEngine().getMIN_ZOOM() && detector.getCurrentSpan() / startScaleSpan < 1){
				return false;
			}
			float currentSpan = detector.getCurrentSpan();
			if(isScalable(currentSpan)){
				mapScaler.setRandomScale(currentSpan / startScaleSpan);
				TileMapView.this.invalidate();
			}			
			return true;
		}
		
		private boolean isScalable(float currentSpan) {

			return Math.abs(startScaleSpan - currentSpan) > SCALE_SLOP;
		}
		
	}
	
	void setCurrentGPS(GPSPosition gpsPosition, boolean centerMap, boolean uncertain){
		this.gpsLayer.setGPSPosition(gpsPosition, centerMap);
	}
	
	void setCurrentLocation(Location location, boolean isSelected){
		this.gpsLayer.setGPSPlacemark(location, isSelected);
	}
	
	Location getCurrentIconLocation(){
		return this.gpsLayer.getCurrentIconLocation();
	}
	
	void clearCurrentPosition(){
		this.gpsLayer.clearCurrentPosition();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// onMapCreate fires once, on the first measure after a listener is set.
		if(this.mapEventListener != null && !this.readyCreate){
			this.mapEventListener.onMapCreate();
			this.readyCreate = true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The vertical clamp depends on the view height, so the scroll is re-clamped whenever the
		// size changes.
		adjustPosition();
	}
	
	/**
	 * Sets the flag of followMeMode
	 * <p>
	 * Will set followMe property.
	 * 
	 * @return
	 * 		void
	 */
	public void setFollowMeMap(boolean isFollow){
		this.isFollowMe = isFollow;
		if(this.isFollowMe){
			// Follow-me closes only a bubble owned by the GPS layer (tag 1).
			this.clearTextBubble(1);
		}
	}
}
