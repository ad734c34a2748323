/*
 * Runs the map screen of the main menu: a tile map with GPS follow-me tracking, a traffic overlay,
 * a tray of category buttons and cached search results drawn as pins that can be paged through.
 * initView must run first, because it inflates the layout, wires every listener and creates the
 * Handler that the other methods post to. UiEngine commands report back on callback threads, and
 * their results reach the UI either as handler messages or through runOnUiThread. The state shared
 * between them is the cache key key_val, the result window first/last, the focused pinIndex, the
 * result style poiStyle and poiList, which is rebuilt together with the placemarks each time
 * results are loaded.
 */
package com.jalnetec.app.atlasbook.mainmenu;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.atlasbook.map.TileMapFeatureActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.share.PlaceMsgShareActivity;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.search.SearchInformation;
import com.jalnetec.nb.search.SpellingSuggestion;
import com.jalnetec.pal.android.gps.NimLocation;
import com.jalnetec.ui.tilemap.android.AvatarTileMapView;
import com.jalnetec.ui.tilemap.android.BitmapPlacemark;
import com.jalnetec.ui.tilemap.android.GeoPoint;
import com.jalnetec.ui.tilemap.android.IZoomListener;
import com.jalnetec.ui.tilemap.android.Placemark;
import com.jalnetec.ui.tilemap.android.PlacemarkLayer;
import com.jalnetec.ui.tilemap.android.TextBubbleLayout;
import com.jalnetec.ui.tilemap.android.TileMapView;
import com.jalnetec.ui.tilemap.android.TrafficIncident;
import com.jalnetec.ui.tilemap.android.TrayHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * Map mode, used to show map and placemarks
 * 
 * 
 */
public class MapMode extends MainMenuMode implements View.OnClickListener, BaseActivity.IStackChangeListener {

	/**
	 * The map view inside avatarMap. All pin, zoom, centering and traffic work goes through its
	 * controller, and it is assigned in initView.
	 */
	private TileMapView map;
	/**
	 * True from startFollowMeProcess until stopFollowMeProcess. While it is set, double-tap does
	 * not recenter, the zoom buttons skip centering on the selected pin and the follow-me menu
	 * item is hidden.
	 */
	private boolean isFollowMeMode;
	/**
	 * Created in initView. Callback threads post here so that view updates run on the thread that
	 * ran initView, so initView must assign it before any command that reports back through it is
	 * issued.
	 */
	private Handler handler;
	private ImageView locateMeBtn;
	private ImageView last_btn, next_btn;
	/**
	 * first and last are the 1-based bounds of the cache window from calculateRange, so readPOI
	 * visits raw indexes first-1 to last-1. pinIndex is the raw index of the focused pin. For a
	 * range [11,20]: defaultSize is 10, countIndex is 10 and the loop covers 10..19.
	 */
	private int pinIndex, last = -1, first = -1, defaultSize, countIndex;
	private boolean isPreview = true;
	private AvatarTileMapView avatarMap;
	/**
	 * When true, readPOI keeps only the highlighted entry and initSearchTitle hides the next and
	 * previous buttons. It is reset to true whenever pins are cleared.
	 */
	private boolean isSinglePOI = true;
	/**
	 * isSearchPOI marks a pending network search, so the back key on the progress dialog cancels
	 * it, and isFuleSearch and isTheaterSearch choose which cancel command is sent. isShowNext and
	 * isShowPrev are raised by paging requests and cleared through HANDLE_NEXT_PREV_RESULT.
	 * ignorePremium controls whether changeHightLightIfPremium skips premium entries.
	 */
	private boolean isSearchPOI, isFuleSearch, isTheaterSearch, isShowNext, isShowPrev, ignorePremium = true;
	/**
	 * isUseCurrentGPS is sent with searches and is cleared whenever the user pans.
	 * isMapThemeFollowme records that follow-me was suspended by onStackChange, so onResume
	 * restarts it.
	 */
	private boolean isUseCurrentGPS, isMapThemeFollowme;
	/**
	 * Key of the result cache being shown; -1 means no cached results, and onResume checks it
	 * before deciding anything.
	 */
	private int key_val = -1;
	/**
	 * The POIs behind the pins now on the map. When its first element is a TrafficIncidentPOI, the
	 * pager buttons, the list menu item and the clear-pins item behave differently.
	 */
	private ArrayList<POI> poiList;
	private IZoomListener zoomListener;
	private ImageView zoomIn, zoomOut;
	/**
	 * Last error, written by callbacks just before they send HANDLE_ERROR_DIALOG, then read by
	 * handleError and by the ERROR_DIALOG builder. When it is null the generic message is shown.
	 */
	private NBException exception;
	private LinearLayout gpsHintView;
	private String mCateName;
	private boolean isSearchRequest = false;
	private int typeId;
	/**
	 * hasPanned and hasZoomed record user interaction so that later GPS fixes in HANDLE_LOCATEME
	 * do not override the user's view. The locate button resets both.
	 */
	private boolean hasPanned = false;
	private boolean hasZoomed = false;
	private ImageView btnTraffic;
	private ImageView asrBtn, findBtn;
	/**
	 * Static, so it is shared by every MapMode instance: the tray opens by itself only the first
	 * time it gets content in this process.
	 */
	private static boolean isAutoOpen = true;

	/**
	 * Handler message codes. They share some numeric values with the dialog ids below, but the two
	 * sets are never mixed.
	 */
	private final int HANDLE_SEARCHRESULT = 0;
	private final int HANDLE_CATEGORY = 1;
	private final int HANDLE_LOCATEME = 2;
	private final int HANDLE_REQUEST_MORE_RESULT = 3;
	private final int HANDLE_DIALOG = 4;
	private final int HANDLE_NEXT_PREV_RESULT = 5;
	private final int HANDLE_TRAFFIC_ZOOM_CHECK = 6;
	private final int HANDLE_FOLLOW_ME = 7;
	private final int HANDLE_ERROR_DIALOG = 11;
	private final int HANDLE_GEOCODE_DIALOG = 12;
	private final int HANDLE_DISMISS_GEOCODE_DIALOG = 13;

	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private final int SEARCH_DIALOG = 3;
	private final int ERROR_DIALOG = 4;
	private final int REV_GEO_CODE_DLG = 5;
	private int poiStyle;
	/**
	 * Set by readPOI for place-message results (style 8). They hold the count and direction that
	 * were loaded, and onResume compares them with the message database.
	 */
	private int iPlaceMsgCount = -1, placeMsgType = -1;

	/**
	 * Constructor
	 * 
	 * @param act
	 *            activity context
	 * @param layout_res
	 *            layout resource id
	 */
	public MapMode(BaseActivity act, int layout_res) {
		// Only stores the layout id; nothing is inflated until initView.
		super(act);
		layout_id = layout_res;
	}

	/**
	 * The two mode values select what handleGeoCodeResult does after a reverse geocode.
	 * TrafficIncidentTempKey is the cache key that showIncidents opens, and -999 means there are
	 * no incidents; isResultSetEmpty treats that same value as an empty result.
	 */
	private int mode_search_nearby = 0, mode_search_tray = 1, layout_id = 0,
			TrafficIncidentTempKey = -999;

	/**
	 * Toggled only by updateTraffic. showTrafficLayer combines it with the current zoom to decide
	 * whether traffic is drawn.
	 */
	private boolean isTrafficBtnChecked = false;

	/**
	 * Inflates the layout and connects map, button, zoom and focus listeners, creates the message
	 * handler and then starts either locating (feature types 0 and 2) or showing cached search
	 * results (type 1), according to the intent.
	 */
	public void initView() {
		ctx.setContentView(layout_id);
		ImageView iv=(ImageView)ctx.findViewById(R.id.find_btn);
		iv.setImageResource(R.drawable.find_btn_bing);
		ctx.registerStackChange(this);

		if (ctx.getIntent().getExtras() != null) {

			Boolean isNeedShutdown = ctx.getIntent().getExtras()
					.getBoolean("SHUTDOWN_APP", false);

			// A shutdown request returns before anything else is set up, so the map, handler and
			// buttons stay unassigned for this instance.
			if (isNeedShutdown)
				return;

			String cn = ctx.getIntent().getStringExtra("category_name");
			// A missing or empty category name falls back to the "all" label, which listPOIs later
			// passes to the list screens.
			if (cn != null && !"".equals(cn)) {
				mCateName = cn;
			} else {
				mCateName = ctx.getString(R.string.IDS_ALL);
			}
		}
		avatarMap = (AvatarTileMapView) ctx.findViewById(R.id.mapviewid);
		avatarMap.setShowUncertainIcon(false);
		map = avatarMap.getTileMapView();

		// Defaults to true when the extra is absent, so premium entries are skipped when picking
		// the highlighted result unless the caller asks otherwise.
		ignorePremium = ctx.getIntent().getBooleanExtra(
				"map_showpoi_ignore_premium",
				true);
		// Builds the text bubble for a tapped pin. The matching POI in poiList decides whether a
		// premium second line is added. For types 0 and 1 the first line is, in order of
		// preference, the placemark text, the place name or the formatted address; type 2 uses the
		// incident road or a one-line address.
		map.setCreateBubbleHelper(new TileMapView.ICreateTextBubble() {
			@Override
			public TextBubbleLayout createBubble(Placemark mark, TileMapView map) {
				boolean isPremiumPOI = false;
				if (poiList != null) {
					Place place = mark.getPlace();
					for (POI poi : poiList) {
						if (poi.getPlace().equals(place)) {
							isPremiumPOI = Utilities.isPremiumPOI(poi);
							break;
						}
					}
				}
				Point point = map.getProjection().toMapPixels(
						new GeoPoint(mark.getPlace().getLocation()), null);
				String line_1 = "";
				String line_2 = "";
				switch (mark.getType()) {
				case 0:
				case 1:
					if (mark.getStrText() != null
							&& mark.getStrText().length() > 0) {
						line_1 = mark.getStrText();
					} else if (mark.getPlace().getName() != null
							&& mark.getPlace().getName().length() > 0) {
						line_1 = mark.getPlace().getName();
					} else {
						String tmp = Utilities.formatLocation(
								mark.getPlace().getLocation(), true);
						// "\n," is replaced before a lone newline, so an address like "Main St\n,
						// City" becomes "Main St City" rather than keeping a dangling comma.
						if (tmp.contains("\n,")) {
							line_1 = tmp.replace("\n,", " ");
						} else if (tmp.contains("\n")) {
							line_1 = tmp.replace("\n", " ");
						} else {
							line_1 = tmp;
						}
						// An address that formats to blank returns null, so no bubble is shown for
						// that pin.
						if (line_1 == null || line_1.trim().equals("")) {
							return null;
						}
					}
					if (isPremiumPOI) {
						line_2 = ctx.getString(R.string.IDS_AD_FROM_YELLOWPAGESCOM);
					}
					break;
				case 2:
					// Traffic alerts pop-ups will have line_2 message blank.
					if (mark.getPlace() instanceof TrafficIncidentPlace) {
						line_1 = ((TrafficIncidentPlace) mark.getPlace())
								.getRoad();
					} else {
						line_1 = Utilities.formatLocation(
								mark.getPlace().getLocation()).replace("\n",
								", ");
					}
					line_2 = "";

					break;
				}

				return new TextBubbleLayout(map.getContext(), line_1, line_2,
						point, map, mark.getType(), mark.getIntent(),
						mark.getPlace());
			}
		});
		map.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch closes the tray. Returning false lets the map still handle the
				// gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					autoCloseTray();
				}

				return false;
			}
		});
		map.setMapEventListener(new TileMapView.IMapEventListener() {

			@Override
			public void onMapPanning() {
				// Panning ends follow-me without selecting the resulting location pin, marks
				// hasPanned so later fixes don't recenter, and makes searches use the map center
				// instead of the current GPS.
				isUseCurrentGPS = false;
				stopFollowMeProcess(false);
				hasPanned = true;
			}

			@Override
			public boolean onMapDoubleTapUp(MotionEvent e) {

				// Recentering on the tapped point is skipped in follow-me mode, where the map
				// stays on the avatar.
				if (!isFollowMeMode) {
					GeoPoint geo = map.getProjection().fromPixels(e.getX(),
							e.getY());
					map.setMapCenter(geo);
				}

				int maxZoom = UiEngine.getInstance().getConfigEngine()
						.getMAX_ZOOM();
				// Zooms only while below the configured maximum. Traffic is re-evaluated because
				// it is drawn only inside a zoom range.
				if (map.getController().getZoom() < maxZoom) {
					map.getController().zoomIn();
					showTrafficLayer();
				}
				hasZoomed = true;
				return true;
			}

			@Override
			public void onMapLongPressing(MotionEvent e) {
				autoCloseTray();
				if (isFollowMeMode) {
					stopFollowMeProcess(false);
				}
			}

			@Override
			public void onMapCreate() {

			}

			@Override
			public void onMapError(int errorType, NBException exp) {
				// The error is routed through the handler so that handleError shows its dialog on
				// the handler's thread.
				exception = exp;
				handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
			}
		});
		map.getController().setTrafficHintWidget(
				(TextView) ctx.findViewById(R.id.map_hint_traffic));
		btnTraffic = (ImageView) ctx.findViewById(R.id.btn_traffic);
		btnTraffic.setOnClickListener(this);

		locateMeBtn = (ImageView) ctx.findViewById(R.id.btn_locate);
		locateMeBtn.setOnClickListener(this);

		// Shared by the on-map zoom controls and the zoom buttons. The traffic check is posted as
		// a message instead of being called directly.
		zoomListener = new IZoomListener() {

			@Override
			public void onZoom(boolean isIn) {
				if (isIn)
					map.getController().zoomIn();
				else
					map.getController().zoomOut();

				hasZoomed = true;
				Nimlog.i(this, " zoom level" + map.getController().getZoom());
				handler.sendEmptyMessage(HANDLE_TRAFFIC_ZOOM_CHECK);
			}

			@Override
			public void setZoomInEnabled(boolean enable) {
				zoomIn.setEnabled(enable);
			}

			@Override
			public void setZoomOutEnabled(boolean enable) {
				zoomOut.setEnabled(enable);
			}

		};
		map.setMapZoomListener(zoomListener);

		zoomIn = (ImageView) ctx.findViewById(R.id.btn_zoomin);
		zoomIn.setOnClickListener(this);

		zoomOut = (ImageView) ctx.findViewById(R.id.btn_zoomout);
		zoomOut.setOnClickListener(this);

		// Two different string literals never compare equal, so this block always runs: the entry
		// button is shown and the find button is wired to onClick.
		if (!"6".equals("5")) {
			ctx.findViewById(R.id.entry_btn).setVisibility(View.VISIBLE);

			findBtn = (ImageView) ctx.findViewById(R.id.find_btn);
			findBtn.setOnClickListener(this);

		}

		// Central dispatcher for the message codes above. It runs on the thread that created it in
		// initView.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == HANDLE_SEARCHRESULT) {
					parseSearchResultReply((Integer) msg.obj);
				} else if (msg.what == HANDLE_CATEGORY) {
					if (typeId == 0 || typeId != 2) {
					}

					if (ctx.findViewById(R.id.leftPanel1).getVisibility() == View.VISIBLE)
						((TrayHandle) ctx.findViewById(R.id.leftPanel1))
								.openTrayHandle();

				} else if (msg.what == HANDLE_LOCATEME) {
					// A raw GPS fix zooms to fit its uncertainty halo and recenters, unless the
					// user has already zoomed or panned. The avatar gets a halo radius only when
					// the fix is less accurate than the follow-me threshold, otherwise 0.
					if (msg.obj instanceof GPSPositionData) {
						GPSPositionData gps = (GPSPositionData) msg.obj;
						if (!hasZoomed) {
							map.getController()
									.setZoom(
											getZoomForHalo(gps
													.getUncertaintyMag()));
						}
						if (!hasPanned) {
							map.getController().setCenter(
									new GeoPoint(gps.getLatitude(), gps
											.getLongitude()));
						}

						avatarMap
								.setCurrentGPS(
										gps,
										isUncertain(gps) ? gps
												.getUncertaintyMag() : 0, true);
					} else if (msg.obj instanceof Location) {
						// A geocoded Location is placed as the current-location pin. arg1 of 0
						// means the pin is selected; setCrruentLocation sends 999 when it should
						// not be.
						isUseCurrentGPS = true;

						boolean selected = (msg.arg1 == 0);
						Location loc = (Location) msg.obj;
						avatarMap.clearCurrentGPS();
						map.getController().setCurrentLocation(loc, selected);
						initSearchTitle();
						showTrafficLayer();
					}
					setHintText(HintText.clear_gps_hint);
				} else if (msg.what == HANDLE_DIALOG) {
					dismissProperDialog(SEARCH_DIALOG);
				} else if (msg.what == HANDLE_REQUEST_MORE_RESULT) {
					dismissProperDialog(SEARCH_DIALOG);
					// Moves the highlight one past the focused pin and reloads the window, now
					// with every pin shown, so paging forward lands on the next result.
					isSinglePOI = false;
					CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance()
							.getCacheManager().readCache(key_val);
					rCacheInfo.setCurrentHighLight(pinIndex + 1);
					readPOI(rCacheInfo, poiStyle);
				} else if (msg.what == HANDLE_NEXT_PREV_RESULT) {
					if (isShowNext) {
						isShowNext = false;
					} else if (isShowPrev) {
						isShowPrev = false;
					}
				} else if (msg.what == HANDLE_TRAFFIC_ZOOM_CHECK) {
					showTrafficLayer();
				} else if (msg.what == HANDLE_FOLLOW_ME) {
					GPSPositionData gps = (GPSPositionData) msg.obj;
					if (isUncertain(gps) && !hasZoomed) {
						map.getController().setZoom(
								getZoomForHalo(gps.getUncertaintyMag()));
					}
					avatarMap.setCurrentGPS(gps,
							isUncertain(gps) ? gps.getUncertaintyMag() : 0,
							true);
					setHintText(HintText.clear_gps_hint);
					showTrafficLayer();
				} else if (msg.what == HANDLE_ERROR_DIALOG) {
					handleError();

				} else if (msg.what == HANDLE_GEOCODE_DIALOG) {
					showSafeDialog(REV_GEO_CODE_DLG);
				} else if (msg.what == HANDLE_DISMISS_GEOCODE_DIALOG) {
					dismissProperDialog(REV_GEO_CODE_DLG);
				}
				super.handleMessage(msg);
			}
		};
		// Tracks the focused result pin and enables the pager buttons. maxSize stays 999 while the
		// cache reports more results, so next is never disabled then. Example: 5 cached results
		// with no more gives maxSize 4, so focusing index 4 disables next and enables previous.
		map.getController().setOnFocusChangeListener(
				new PlacemarkLayer.OnItemFocusChangeListener() {

					@Override
					public void onFocusChanged(Placemark item) {

						if (item.getType() == 0
								&& (poiList != null && poiList.size() > 0)) {
							pinIndex = item.getIndex();
							int maxSize = 999;
							// Focusing an index below the window start pulls countIndex back to 0,
							// so the next readPOI filter accepts from the beginning.
							if (item.getIndex() < countIndex) {
								countIndex = 0;
							}
							if (!UiEngine.getInstance().getCacheManager()
									.readCache(key_val).hasMore()) {
								maxSize = UiEngine.getInstance()
										.getCacheManager().readCache(key_val)
										.getResultData().size() - 1;
							}
							if (item.getIndex() == 0) {
								last_btn.setEnabled(false);
								next_btn.setEnabled(true);
							} else if (item.getIndex() == maxSize) {
								next_btn.setEnabled(false);
								last_btn.setEnabled(true);
							} else {
								next_btn.setEnabled(true);
								last_btn.setEnabled(true);
							}
						}
					}
				});
		gpsHintView = (LinearLayout) ctx.findViewById(R.id.map_gps_fail);

		gpsHintView.setBackgroundDrawable(UiUtilities.getGPSErroBackGround(ctx));

		Utilities.logPOIFromCache((byte) 3);
		// Feature type 0 also marks searches as using the current GPS; 2 only locates; 1 shows
		// results already in the cache; any other value leaves the map as it is.
		typeId = ctx.getIntent().getIntExtra("map_feature_type", 0);

		switch (typeId) {
		case 0:
		case 2:
			if (typeId == 0) {
				isUseCurrentGPS = true;
			}
			handleLocateRequest();

			break;
		case 1:
			handleLocalSearchRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the highest zoom at which the GPS uncertainty halo fits on screen. It starts at zoom
	 * 17 with mpx 1 and doubles mpx each level down, stopping at zoom 3. Example: uncertainty 500
	 * with a 320 threshold gives 1000 then 500, both too big, then 250, which fits, so zoom 15 is
	 * returned.
	 */
	private int getZoomForHalo(double uncertainty) {
		int displayWidth = Integer.parseInt(UiEngine.getInstance()
				.getConfigEngine().getClientConfig()
				.getProperty(28));
		int displayHeight = Integer.parseInt(UiEngine.getInstance()
				.getConfigEngine().getClientConfig()
				.getProperty(29));
		int displayThreshold = Math.min(displayWidth, displayHeight);

		int haloZoom = 17;
		int mpx = 1;

		while (haloZoom > 3) {
			if ((2 * uncertainty / mpx) < displayThreshold) {
				break;
			}
			mpx = mpx << 1;
			haloZoom--;
		}
		return haloZoom;

	}

	private boolean isUncertain(GPSPositionData gps) {
		// The fix counts as uncertain when its uncertainty is larger than the accuracy the GPS
		// engine configures for the follow-me map.
		return gps.getUncertaintyMag() > UiEngine
				.getInstance()
				.getGPSEngine()
				.getAccuracy(
						"followmemap");
	}

	/**
	 * With more than one pin, returns the raw index of the first placemark; otherwise returns the
	 * cache's highlight. listPOIs writes this back so the list opens where the map was.
	 */
	private int getCacheRange() {

		if (map.getController().getPlacemarks().size() > 1) {
			return map.getController().getPlacemarks().get(0).getIndex();
		}

		return UiEngine.getInstance().getCacheManager().readCache(key_val)
				.getCurrentHighLight();
	}

	/**
	 * Finds the pager buttons and sets their visibility in three passes, where later passes
	 * override earlier ones: hidden for no list or single mode, shown whenever isShowTitle holds,
	 * and always hidden for traffic incident lists. It also assigns next_btn and last_btn, which
	 * the focus listener uses.
	 */
	private void initSearchTitle() {

		next_btn = (ImageView) ctx.findViewById(R.id.next_pin_btn);
		next_btn.setOnClickListener(this);
		last_btn = (ImageView) ctx.findViewById(R.id.last_pin_btn);
		last_btn.setOnClickListener(this);
		View view1 = ctx.findViewById(R.id.View01);
		View view2 = ctx.findViewById(R.id.View02);

		if ((poiList == null || poiList.size() == 0) || isSinglePOI) {
			next_btn.setVisibility(View.GONE);
			last_btn.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);

		} else {
			next_btn.setVisibility(View.VISIBLE);
			last_btn.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);

		}

		if (isShowTitle()) {
			next_btn.setVisibility(View.VISIBLE);
			last_btn.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
		}

		if (poiList != null && poiList.size() > 0) {
			if (poiList.get(0) instanceof TrafficIncidentPOI) {
				next_btn.setVisibility(View.GONE);
				last_btn.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
			}
		}
	}

	private void setPOIonMap(int index, Placemark poi) {
		Location loc = poi.getPlace().getLocation();

		// Recenters, keeping the current zoom, only when the pin is outside the visible area;
		// either way the pin is then focused.
		if (map.getController().isBeyondBoundary(loc)) {
			Nimlog.v("tilemap", "beyond boundary");

			map.getController().setCenter(loc.getLatitude(),
					loc.getLongitude(), map.getController().getZoom());

			map.getController().setFocusOnPlacemark(index, true);

		} else {
			map.getController().setFocusOnPlacemark(index, true);
		}
	}

	/**
	 * Centers on the stored default location at once, then, through performAction, asks for a
	 * quick GPS fix and starts follow-me. The traffic extra turns the overlay on by clicking its
	 * button.
	 */
	private void handleLocateRequest() {

		// a location passed in the intent is not used; the map always starts from the default location
		android.location.Location loc = null;
		if (loc != null) {
			map.getController().setCenter(loc.getLatitude(), loc.getLongitude(),
					16);
			revgeocode(loc);
		} else {

			getDefaultMap();
			ctx.performAction(true, new Runnable() {

				@Override
				public void run() {
					getQuickGPS();
					startFollowMeProcess();
				}
			});

		}
		if(ctx.getIntent().getBooleanExtra("map_show_traffic", false)){
			btnTraffic.performClick();
		}

	}

	private void getDefaultMap() {
		// The zoom level is read from the location's extras under "location_level"; Bundle.getInt
		// gives 0 when the key is absent.
		android.location.Location loc = UiEngine.getInstance(ctx)
				.getResourceEngine().getLatestLocation();

		int level = loc.getExtras().getInt(
				"location_level");
		map.getController().setCenter(loc.getLatitude(), loc.getLongitude(),
				level);

	}

	/**
	 * -1 is the "not supplied" value of the intent extra, which falls back to the configured
	 * default zoom.
	 */
	private int getZoomLevel() {
		int zoomLevel = ctx.getIntent().getIntExtra(
				"map_display_zoom_level",
				-1);
		if (zoomLevel == -1) {
			zoomLevel = UiEngine.getInstance().getConfigEngine()
					.getZoomByLevel("default");
		}
		return zoomLevel;
	}

	/**
	 * Reverse geocodes a point. On success the geocoded location becomes the selected current
	 * location at getZoomLevel. On error the raw coordinates are placed unselected and centered
	 * and the error dialog is raised. On timeout they are placed unselected without recentering.
	 * Map changes go through runOnUiThread because the callback runs on another thread.
	 */
	private void revgeocode(final android.location.Location loc) {

		UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.SEARCH_REVGEOCODE,
				new Object[] { loc.getLatitude(), loc.getLongitude() },
				new UiEngine.UiCallBack() {

					@Override
					public void onStatusChanged(int commandId, int cmdStatus,
							Object[] args) {
						if (cmdStatus == STATUS_GET_RESULT) {
							RevGeocodeReply reply = (RevGeocodeReply) args[1];
							final Location loc1 = reply.getLocation();
							ctx.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									map.getController().setCurrentLocation(loc1,
											true);
									map.getController().setCenter(
											loc1.getLatitude(),
											loc1.getLongitude(), getZoomLevel());
								}
							});
						} else if (cmdStatus == STATUS_ERROR) {
							exception = ((NimExceptionReply) args[1])
									.getException();
							handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							final Location location = new Location();
							location.setLatLon(loc.getLatitude(),
									loc.getLongitude());
							ctx.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									map.getController().setCurrentLocation(
											location, false);
									map.getController().setCenter(
											loc.getLatitude(),
											loc.getLongitude(), getZoomLevel());
								}
							});
							hideHintText();
						} else if (cmdStatus == STATUS_TIME_OUT) {
							exception = new NBException(2002);
							handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							final Location location = new Location();
							location.setLatLon(loc.getLatitude(),
									loc.getLongitude());
							ctx.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									map.getController().setCurrentLocation(
											location, false);
								}
							});
							hideHintText();
						}
					}
				});
	}

	/**
	 * Loads the result style, cache key and single flag from the intent. It sets isSearchRequest
	 * so that readPOI fits the map to all pins, and forces single mode when both the loaded list
	 * and the cache hold fewer than two entries.
	 */
	private void handleLocalSearchRequest() {
		poiStyle = ctx.getIntent().getIntExtra("SEARCH_DETAIL_TYPE", -1);
		key_val = ctx.getIntent().getIntExtra("KEY_OF_CACHE", -1);

		isSinglePOI = ctx.getIntent().getBooleanExtra(
				"map_showpoi_single", true);

		CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance(ctx)
				.getCacheManager().readCache(key_val);
		isSearchRequest = true;
		readPOI(rCacheInfo, poiStyle);
		if (poiList != null && poiList.size() < 2
				&& rCacheInfo.getResultData().size() < 2) {
			isSinglePOI = true;
		}
		initSearchTitle();

	}

	private void calcMapSetting() {
		// Posted to the map so it runs after the view is laid out. With several POIs, latitudes
		// and longitudes are sorted separately, giving the south-west and north-east corners of a
		// bounding box instead of real points. Example: latitudes 40.1, 39.9, 40.3 yield 39.9 and
		// 40.3. The controller then fills in a center and scale, and element 0 is used.
		map.post(new Runnable() {

			@Override
			public void run() {
				if (poiList != null && poiList.size() > 1) {
					double[] lats = new double[poiList.size()];
					double[] lons = new double[poiList.size()];
					int i;
					for (i = 0; i < poiList.size(); i++) {
						lats[i] = poiList.get(i).getPlace().getLocation()
								.getLatitude();
						lons[i] = poiList.get(i).getPlace().getLocation()
								.getLongitude();
					}

					for (i = 0; i < poiList.size(); i++) {
						for (int j = i + 1; j < poiList.size(); j++) {
							double temp;
							if (lats[i] > lats[j]) {
								temp = lats[j];
								lats[j] = lats[i];
								lats[i] = temp;
							}
							if (lons[i] > lons[j]) {
								temp = lons[j];
								lons[j] = lons[i];
								lons[i] = temp;
							}
						}
					}
					double[] cLat = new double[4];
					double[] cLon = new double[4];
					int[] scale = new int[4];

					map.getController().calcZoomSearchMap(lats[0], lons[0],
							lats[poiList.size() - 1],
							lons[poiList.size() - 1], cLat, cLon, scale);
					Nimlog.v("tilemap", "map level=" + scale[0]);
					map.getController().setCenter(cLat[0], cLon[0], scale[0]);
				} else {
					// A single POI is centered at the zoom the place itself suggests.
					if (poiList != null && poiList.size() < 2) {
						int zoomLevel = Utilities.getPlaceScaleForTileMap(poiList.get(0).getPlace());
						map.getController().setCenter(
								poiList.get(0).getPlace().getLocation().getLatitude(), poiList.get(0).getPlace().getLocation().getLongitude(), zoomLevel);
					}
				}
			}
		});

	}

	/**
	 * Rebuilds poiList and the placemarks from one window of the cache, according to the result
	 * style. Each pin carries an intent with the activity's extras plus style, cache key and raw
	 * index, so its bubble can reopen the detail screen. In single mode, reaching the highlighted
	 * index clears everything else, keeps only that pin and stops the loop.
	 */
	private void readPOI(CacheManager.ResultCacheInfo resultSet, int type) {

		last = resultSet.calculateRange()[1];
		first = resultSet.calculateRange()[0];
		defaultSize = last - first + 1;

		if (!isPreview) {
			resultSet.setCurrentHighLight(first - 1);
			isPreview = false;
		}
		countIndex = first - 1;

		Hashtable<Integer, Object> poiTable = resultSet.getResultData();

		// Runs before the loop so the premium skip has moved the highlight before it is compared
		// with each index.
		changeHightLightIfPremium(resultSet);
		if (poiList != null) {
			poiList.clear();
		} else {
			poiList = new ArrayList<POI>();
		}

		map.getController().clearOnlyPlacemark();
		switch (type) {
		case 0:
			for (int i = first - 1; i < last; i++) {
				// Keeps only indexes from countIndex to countIndex+defaultSize-1. Example:
				// countIndex 10 and defaultSize 10 admit 10..19.
				if (i < countIndex || i > (defaultSize + countIndex - 1)) {
					continue;
				}

				POI val = (POI) poiTable.get(i);
				poiList.add(val);

				// Premium POIs shown on the map are logged to analytics with the "map" origin.
				if (val.getEnhancedData() != null
						&& val.getEnhancedData().isPremiumPOI()) {
					UiEngine.getInstance().handleUiCmd(
							Constant.AnalyticsCmd.LOG_POI_BY_ORIGIN,
							new Object[] { (byte) 11, val, "map" }, null);
				}
				Intent tempIntent = new Intent();
				tempIntent.putExtras(ctx.getIntent());
				tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
				tempIntent.putExtra("KEY_OF_CACHE", key_val);
				tempIntent.putExtra("map_list_raw_index", i);
				BitmapPlacemark mark = generateBitmapPlacemark(val, tempIntent,
						i);

				if (resultSet.getCurrentHighLight() == i) {
					mark.setSelected(true);
					if (isSinglePOI) {
						poiList.clear();
						poiList.add(val);
						map.getController().clearOnlyPlacemark();
						map.getController().addPlacemark(mark);
						break;
					}
				}
				map.getController().addPlacemark(mark);
			}

			break;
		case 1:
			for (int i = first - 1; i < last; i++) {
				if (i < countIndex || i > (defaultSize + countIndex - 1)) {
					continue;
				}

				FuelPOI val = (FuelPOI) poiTable.get(i);
				poiList.add(val);

				Intent tempIntent = new Intent();
				tempIntent.putExtras(ctx.getIntent());
				tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
				tempIntent.putExtra("KEY_OF_CACHE", key_val);
				tempIntent.putExtra("map_list_raw_index", i);
				BitmapPlacemark mark = generateBitmapPlacemark(val.getFuelPlace(), tempIntent,
						i);

				if (resultSet.getCurrentHighLight() == i) {
					mark.setSelected(true);
					if (isSinglePOI) {
						poiList.clear();
						poiList.add(val);
						map.getController().clearOnlyPlacemark();
						map.getController().addPlacemark(mark);
						break;
					}
				}
				map.getController().addPlacemark(mark);
			}

			break;
		case 2:
			for (int i = first - 1; i < last; i++) {
				if (i < countIndex || i > (defaultSize + countIndex - 1)) {
					continue;
				}

				EventPOI val = (EventPOI) poiTable.get(i);
				poiList.add(val);
				Intent tempIntent = new Intent();
				tempIntent.putExtras(ctx.getIntent());
				tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
				tempIntent.putExtra("map_list_raw_index", i);
				BitmapPlacemark mark = generateBitmapPlacemark(val.getEventPlace(), tempIntent,
						i);

				if (resultSet.getCurrentHighLight() == i) {
					mark.setSelected(true);
					if (isSinglePOI) {
						poiList.clear();
						poiList.add(val);
						map.getController().clearOnlyPlacemark();
						map.getController().addPlacemark(mark);
						break;
					}
				}
				map.getController().addPlacemark(mark);
			}
			break;
		case 3:
			for (int i = first - 1; i < last; i++) {
				if (i < countIndex || i > (defaultSize + countIndex - 1)) {
					continue;
				}

				// Extended events are stored unwrapped in the cache, so each is turned back into
				// an EventPOI from its place and distance.
				ExtendedEvent event = (ExtendedEvent) poiTable.get(i);
				EventPOI val = new EventPOI(event.mEventPlace, event.mDistance);
				poiList.add(val);
				Intent tempIntent = new Intent();
				tempIntent.putExtras(ctx.getIntent());
				tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
				tempIntent.putExtra("map_list_raw_index", i);
				BitmapPlacemark mark = generateBitmapPlacemark(val.getEventPlace(), tempIntent,
						i);

				if (resultSet.getCurrentHighLight() == i) {
					mark.setSelected(true);
					if (isSinglePOI) {
						poiList.clear();
						poiList.add(val);
						map.getController().clearOnlyPlacemark();
						map.getController().addPlacemark(mark);
						break;
					}
				}
				map.getController().addPlacemark(mark);
			}
			break;

		case 4:
			for (int i = first - 1; i < last; i++) {
				if (i < countIndex || i > (defaultSize + countIndex - 1)) {
					continue;
				}
				// An airport entry is either a Location or an integer id that is looked up in the
				// airport database.
				Object obj = poiTable.get(i);
				Location val;
				if (obj instanceof Location) {
					val = (Location) obj;
				} else {
					val = UiEngine.getInstance().getDBEngine()
							.getAirportRecordMgr()
							.getAirportEntityByID((Integer) poiTable.get(i));
				}
				Place airport = new Place("", val);
				poiList.add(new POI(airport, 0));
				Intent tempIntent = new Intent();
				tempIntent.putExtras(ctx.getIntent());
				tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
				tempIntent.putExtra("map_list_raw_index", i);
				BitmapPlacemark mark = generateBitmapPlacemark(airport, tempIntent,
						i);

				if (resultSet.getCurrentHighLight() == i) {

					mark.setSelected(true);
					if (isSinglePOI) {
						poiList.clear();
						poiList.add(new POI(airport, 0));
						map.getController().clearOnlyPlacemark();
						map.getController().addPlacemark(mark);
						break;
					}
				}
				map.getController().addPlacemark(mark);
			}
			break;
		case 5:
			for (int i = first - 1; i < last; i++) {
				if (i < countIndex || i > (defaultSize + countIndex - 1)) {
					continue;
				}
				Location val = (Location) poiTable.get(i);
				String placeName = "";
				// Only when the intent names a contact is the place labelled "(name) address",
				// with the NA text if the name is empty.
				if (ctx.getIntent().getIntExtra(
						"contact_person_id", -1) != -1) {
					String name = ctx.getIntent().getStringExtra(
							"contact_person_name");
					if (name == null || name.equalsIgnoreCase("")) {
						name = ctx.getResources().getString(R.string.IDS_NA);
					}
					placeName = "(" + name + ") "
							+ Utilities.formatLocation(val);
				}
				Place normal = new Place(placeName, val);
				poiList.add(new POI(normal, 0));
				Intent tempIntent = new Intent();
				tempIntent.putExtras(ctx.getIntent());
				tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
				tempIntent.putExtra("map_list_raw_index", i);
				BitmapPlacemark mark = generateBitmapPlacemark(normal, tempIntent, i);

				if (resultSet.getCurrentHighLight() == i) {
					mark.setSelected(true);
					if (isSinglePOI) {
						poiList.clear();
						poiList.add(new POI(normal, 0));
						map.getController().clearOnlyPlacemark();
						map.getController().addPlacemark(mark);
						break;
					}
				}
				map.getController().addPlacemark(mark);
			}
			break;

		case 8:
			// The total message count and direction are kept so onResume can notice messages added
			// since this load.
			iPlaceMsgCount = resultSet.getResultData().size();
			placeMsgType = ctx.getIntent().getIntExtra(
					"type", 0);
			for (int i = first - 1; i < last; i++) {
				if (i < countIndex || i > (defaultSize + countIndex - 1)) {
					continue;
				}
				Place val = (Place) poiTable.get(i);
				int temp = 0;

				// For each earlier entry j at the same location, j+1 spaces are appended to this
				// address. Example: a match at j=1 adds two spaces, so repeated locations end up
				// with different address strings.
				for (int j = 0; j < poiList.size(); j++) {
					temp++;
					if (poiList.get(j).getPlace().getLocation()
							.equals(val.getLocation())) {
						for (int k = 0; k < temp; k++)
							val.getLocation().setAddress(
									val.getLocation().getAddress() + " ");
					}
				}

				poiList.add(new POI(val, 0));

				Intent tempIntent = new Intent();
				tempIntent.putExtras(ctx.getIntent());
				// Place-message pins always open detail style 10 with handle type 1, whatever
				// style the list was read with.
				tempIntent.putExtra("SEARCH_DETAIL_TYPE", 10);
				tempIntent.putExtra("type", placeMsgType);
				tempIntent.putExtra("map_list_raw_index", i);
				tempIntent.putExtra("map_poi_handle_type",
						1);
				BitmapPlacemark mark = generateBitmapPlacemark(val, tempIntent, i);
				
				if (resultSet.getCurrentHighLight() == i) {
					mark.setSelected(true);
					if (isSinglePOI) {
						poiList.clear();
						poiList.add(new POI(val, 0));
						map.getController().clearOnlyPlacemark();
						map.getController().addPlacemark(mark);
						break;
					}
				}
				map.getController().addPlacemark(mark);
			}

			break;
		case 9:
		case 10:
			for (int i = first - 1; i < last; i++) {
				if (i < countIndex || i > (defaultSize + countIndex - 1)) {
					continue;
				}
				Place val = (Place) poiTable.get(i);
				poiList.add(new POI(val, 0));
				Intent tempIntent = new Intent();
				tempIntent.putExtras(ctx.getIntent());
				tempIntent.putExtra("SEARCH_DETAIL_TYPE", poiStyle);
				tempIntent.putExtra("map_list_raw_index", i);
				BitmapPlacemark mark = generateBitmapPlacemark(val, tempIntent, i);

				if (resultSet.getCurrentHighLight() == i) {
					mark.setSelected(true);

					if (isSinglePOI) {
						poiList.clear();
						poiList.add(new POI(val, 0));
						map.getController().clearOnlyPlacemark();
						map.getController().addPlacemark(mark);
						break;
					}
				}
				map.getController().addPlacemark(mark);
			}

			break;

		case 11:
			for (int i = first - 1; i < last; i++) {
				if (i < countIndex || i > (defaultSize + countIndex - 1)) {
					continue;
				}

				TrafficIncidentPOI val = (TrafficIncidentPOI) poiTable.get(i);
				Place incident = new Place(val.getTrafficIncidentPlace()
						.getRoad(), val.getTrafficIncidentPlace()
						.getLocation());
				poiList.add(val);
				Intent tempIntent = new Intent();
				tempIntent.putExtras(ctx.getIntent());
				tempIntent.putExtra("map_poi_handle_type",
						5);
				tempIntent.putExtra("map_list_raw_index", i);
				// Incident pins use their own placemark type built from the incident place, not a
				// bitmap pin. In single mode the list keeps a plain POI named by the road.
				BitmapPlacemark mark = new TrafficIncident(
						val.getTrafficIncidentPlace(), tempIntent);

				if (resultSet.getCurrentHighLight() == i) {
					mark.setSelected(true);
					if (isSinglePOI) {
						poiList.clear();
						poiList.add(new POI(incident, 0));
						map.getController().clearOnlyPlacemark();
						map.getController().addPlacemark(mark);
						break;
					}
				}
				map.getController().addPlacemark(mark);
			}
			break;
		default:
			break;
		}

		// The first load after a search request fits the map to all pins and applies the traffic
		// extra after layout. Later loads keep the zoom and center on the highlighted entry. Its
		// raw index is turned into a list position as highlight+1-first; for example, first 11 and
		// highlight 12 give position 2.
		if (isSearchRequest) {
			calcMapSetting();

			map.post(new Runnable() {

				@Override
					public void run() {
					if(ctx.getIntent().getBooleanExtra("map_show_traffic", false))
					{
					btnTraffic.performClick();
					}
				}
			});
			isSearchRequest = false;
		} else {

			Nimlog.v("tilemap",
					"first=" + first + ",highlight="
							+ resultSet.getCurrentHighLight());

			map.getController()
					.setCenter(
							poiList.get(
									resultSet.getCurrentHighLight() + 1 - first)
									.getPlace().getLocation().getLatitude(),
							poiList.get(
									resultSet.getCurrentHighLight() + 1 - first)
									.getPlace().getLocation().getLongitude(),
							map.getController().getZoom());
		}
		// Paging flags are cleared through the handler after the window is drawn.
		if (isShowNext || isShowPrev) {
			handler.sendEmptyMessage(HANDLE_NEXT_PREV_RESULT);
		}
	}

	private void changeHightLightIfPremium(CacheManager.ResultCacheInfo resultSet) {
		// Walks forward from the highlight over consecutive premium POIs, moving the highlight to
		// the entry after each one, but never past the last window index. Example: entries 0 and 1
		// premium, 2 ordinary, highlight 0 and last 10 ends at 2. A non-POI entry or an ordinary
		// POI stops the walk.
		if (ignorePremium) {
			Hashtable<Integer, Object> poiTable = resultSet.getResultData();
			int currentHigh = resultSet.getCurrentHighLight();
			int last = resultSet.calculateRange()[1];
			for (int i = currentHigh; i < last && poiTable.get(i) instanceof POI; i++) {
				POI poi = (POI) poiTable.get(i);
				if (Utilities.isPremiumPOI(poi)) {
					if (i + 1 == last) {
						resultSet.setCurrentHighLight(i);
					} else {
						resultSet.setCurrentHighLight(i + 1);
					}
				} else {
					break;
				}
			}

		} else {
			// A false setting from the intent applies to a single call only; later loads skip
			// premium entries again.
			ignorePremium = true;
		}

	}

	/**
	 * Builds managed dialogs on first show. Because dismissProperDialog removes them, each later
	 * show builds them again, so the error text reflects the current exception.
	 */
	public Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		if (id == SEARCH_DIALOG) {
			ProgressDialog search_progress = new ProgressDialog(ctx);
			search_progress.setCancelable(false);
			search_progress.setMessage(ctx
					.getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ ctx.getString(R.string.IDS_ELLIPSIS));

			search_progress.setIndeterminate(true);
			search_progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// The progress dialog is not cancelable, so back is handled here. It dismisses
					// the dialog and sends the cancel command that matches the pending search
					// (fuel, theater or local), or cancels the address lookup when no search is
					// pending. Returning false leaves the key event otherwise unhandled.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {

						dismissProperDialog(SEARCH_DIALOG);

						if (isSearchPOI) {

							if (isFuleSearch) {

								FuelSearchRequest req = new FuelSearchRequest();
								req.setRequestType(6);
								UiEngine.getInstance().handleUiCmd(
										Constant.SearchCmd.SEARCH_FUELSEARCH_CANCEL,
										new Object[] { req }, new UiEngine.UiCallBack() {

											@Override
											public void onStatusChanged(
													int commandId,
													int cmdStatus,
													Object[] args) {
												if (cmdStatus == STATUS_CANCELED) {
													isShowNext = false;
												}
											}
										});
								isFuleSearch = false;
							} else if (isTheaterSearch) {

								EventSearchRequest req = new EventSearchRequest(
										1008);
								req.setRequestType(6);
								UiEngine.getInstance().handleUiCmd(
										Constant.SearchCmd.SEARCH_THEATERSEARCH_CANCEL,
										new Object[] { req }, new UiEngine.UiCallBack() {

											@Override
											public void onStatusChanged(
													int commandId,
													int cmdStatus,
													Object[] args) {
												if (cmdStatus == STATUS_CANCELED) {
													isShowNext = false;
												}
											}
										});
								isTheaterSearch = false;
							} else {

								LocalSearchRequest req = new LocalSearchRequest();
								req.setRequestType(6);
								UiEngine.getInstance().handleUiCmd(
										Constant.SearchCmd.SEARCH_LOCALSEARCH_CANCEL,
										new Object[] { req }, new UiEngine.UiCallBack() {

											@Override
											public void onStatusChanged(
													int commandId,
													int cmdStatus,
													Object[] args) {
												if (cmdStatus == STATUS_CANCELED) {
													isShowNext = false;
												}
											}
										});
							}
							isSearchPOI = false;

						}

						else {
							cancelAddressCmd();
						}
					}
					return false;
				}
			});
			dialog = search_progress;
		}

		else if (id == 3927450) {
			dialog = UiUtilities.getExitConfirmDialog(ctx);
		} else if (id == ERROR_DIALOG) {
			dialog = new ErrorDialog(ctx, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissProperDialog(ERROR_DIALOG);

				}
			},
					exception == null ? ctx
							.getString(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST)
							: ErrorController
									.getNBExceptionErrStringId(exception));
		} else if (id == REV_GEO_CODE_DLG) {
			// The reverse-geocode progress can be cancelled; cancelling stops the lookup command
			// and removes the dialog.
			ProgressDialog geocode_progress = new ProgressDialog(ctx);
			geocode_progress.setMessage(ctx
					.getString(R.string.IDS_FINDING_ADDRESS)
					+ ctx.getString(R.string.IDS_ELLIPSIS));

			geocode_progress.setIndeterminate(true);
			geocode_progress
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							UiEngine.getInstance().handleUiCmd(
									Constant.SearchCmd.SEARCH_REVGEOCODE_CANCEL, null, null);
							dismissProperDialog(REV_GEO_CODE_DLG);
						}
					});
			dialog = geocode_progress;
		}

		return dialog;
	}

	/**
	 * Shows the results of a tray search. Unlike readPOI it loads every entry in the table and
	 * numbers pins from 0. After the progress dialog is closed and the pager refreshed, the map is
	 * fitted and the highlighted pin is focused once layout has run.
	 */
	private void parseSearchResultReply(int keyVal) {

		key_val = keyVal;
		CacheManager.ResultCacheInfo cacheInfo = UiEngine.getInstance().getCacheManager()
				.readCache(keyVal);

		isSinglePOI = false;

		if (cacheInfo != null) {
			last = cacheInfo.calculateRange()[1];
			first = cacheInfo.calculateRange()[0];
			defaultSize = last - first + 1;

			Hashtable<Integer, Object> resultTable = cacheInfo.getResultData();
			changeHightLightIfPremium(cacheInfo);
			if (poiList != null) {
				poiList.clear();
			} else {
				poiList = new ArrayList<POI>();
			}

			for (int i = 0; i < resultTable.size(); i++) {
				POI val = (POI) resultTable.get(i);

				poiList.add(val);
				if (val.getEnhancedData() != null
						&& val.getEnhancedData().isPremiumPOI()) {
					UiEngine.getInstance().handleUiCmd(
							Constant.AnalyticsCmd.LOG_POI_BY_ORIGIN,
							new Object[] { (byte) 11, val,
									"map" }, null);
				}
			}

			map.getController().clearOnlyPlacemark();
			int count = 0;
			for (POI p : poiList) {
				Intent i = new Intent();
				i.putExtra("map_poi_handle_type",
						0);
				// The raw index is the list position shifted by first-1. indexOf returns the first
				// equal element, so equal POIs share an index.
				i.putExtra("map_list_raw_index",
						poiList.indexOf(p) + first - 1);
				i.putExtra("KEY_OF_CACHE", key_val);
				if (p instanceof FuelPOI) {
					i.putExtra("SEARCH_DETAIL_TYPE", 1);
				}
				BitmapPlacemark mark;
				// Only POIs with enhanced data go through the premium and enhanced icon choice;
				// the rest get the plain pin.
				if (p.getEnhancedData() != null) {
					mark = generateBitmapPlacemark(p, i, count);
				} else {
					mark = generateBitmapPlacemark(p.getPlace(), i, count);

				}
				map.getController().addPlacemark(mark);
				count++;

			}
		}
		dismissProperDialog(SEARCH_DIALOG);
		initSearchTitle();

		calcMapSetting();
		final int currentHigh = cacheInfo.getCurrentHighLight();
		map.post(new Runnable() {

			@Override
			public void run() {

				map.getController().setFocusOnPlacemark(currentHigh, true);
			}
		});
	}

	private void autoCloseTray() {
		TrayHandle tray = ((TrayHandle) ctx.findViewById(R.id.leftPanel1));
		// Closes only a visible tray that isn't already closing, so repeated touches don't restart
		// the animation.
		if ((tray.getVisibility() == View.VISIBLE) && !tray.isShrinking()) {
			tray.closeTrayHandle();
		}

	}

	/**
	 * Called from a background thread in onResume: the category list is read there and the views
	 * are built through runOnUiThread. Each button's tag is a category code that checkAndSearchPOI
	 * later searches. Unknown codes are logged and skipped, and the tray is hidden when no button
	 * remains.
	 */
	private void initTrayContent() {
		final TrayHandle tray = (TrayHandle) ctx.findViewById(R.id.leftPanel1);
		final LinearLayout content = (LinearLayout) tray
				.findViewById(R.id.panelLayout);
		boolean filterPlaceHolder = true;
		final String[] cate = PreferenceEngine.getInstance(ctx)
				.getCategoryInMap(filterPlaceHolder);

		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				content.removeAllViews();
				for (String str : cate) {
					View v = View
							.inflate(ctx, R.layout.tray_content_item, null);
					ImageButton ib = (ImageButton) v
							.findViewById(R.id.item_button);
					ib.setTag(str);
					Category category = UiEngine.getInstance()
							.getResourceEngine().getCategoryByCode(str);
					if (category == null) {
						Nimlog.e(this, "Can't get category");
					} else {
						ib.setImageBitmap(category.getIcon());
						ib.setOnClickListener(MapMode.this);
						content.addView(v);
					}
				}
				if (content.getChildCount() == 0) {
					tray.setVisibility(View.GONE);
				} else {
					tray.setVisibility(View.VISIBLE);
				}
				if (ctx.findViewById(R.id.leftPanel1).getVisibility() == View.VISIBLE && isAutoOpen) {
					((TrayHandle) ctx.findViewById(R.id.leftPanel1))
								.openTrayHandle();
					isAutoOpen = false;
				}
			}
		});

	}

	/**
	 * If the next index is already cached, the window is reloaded through the handler with no
	 * network call. Otherwise a next-page local search runs with a progress dialog, and its result
	 * takes the same HANDLE_REQUEST_MORE_RESULT path. Both paths set style 0 for later paging.
	 */
	private void requestMoreBusinessSearch(int index) {
		isShowNext = true;

		CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager()
				.readCache(key_val);
		if (index < rCacheInfo.getResultData().size()) {

			Message msg = new Message();
			msg.what = HANDLE_REQUEST_MORE_RESULT;
			handler.sendMessage(msg);
			isSearchPOI = false;
			poiStyle = 0;
		} else {

			isSearchPOI = true;
			UiEngine.getInstance(ctx).handleUiCmd(
					Constant.SearchCmd.LOCAL_SEARCH_NEXT,
					new Object[] { key_val }, new UiEngine.UiCallBack() {

						@Override
						public void onStatusChanged(int commandId,
								int cmdStatus, Object[] args) {

							if (cmdStatus == STATUS_START) {
								ctx.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										showSafeDialog(SEARCH_DIALOG);
									}
								});

							}
							else if(cmdStatus == STATUS_COMPLETE){
		//nothing
							}else if (cmdStatus == STATUS_GET_RESULT) {

								Message msg = new Message();
								msg.what = HANDLE_REQUEST_MORE_RESULT;
								handler.sendMessage(msg);
								isSearchPOI = false;
								poiStyle = 0;
							} else if (cmdStatus == STATUS_ERROR) {
								handler
										.sendEmptyMessage(HANDLE_DIALOG);
								NimExceptionReply reply = (NimExceptionReply) args[1];
								exception = reply.getException();
								handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							} else if (cmdStatus == STATUS_TIME_OUT) {
								handler
										.sendEmptyMessage(HANDLE_DIALOG);
								exception = new NBException(2002);
								handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							}
						}
					});

		}

	}

	/**
	 * Earlier results are always in the cache, so when the index is in range the highlight is set
	 * and the window reloaded directly; otherwise nothing happens.
	 */
	private void requestPreBusinessSearch(int index) {
		isShowPrev = true;

		CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager()
				.readCache(key_val);
		if (index < rCacheInfo.getResultData().size()) {
			isSearchPOI = false;
			poiStyle = 0;
			rCacheInfo.setCurrentHighLight(index);

			readPOI(rCacheInfo, poiStyle);
		}

	}

	/**
	 * Same flow as the business version, but fetches with the theater next-page command and marks
	 * isTheaterSearch so the back key sends the theater cancel; the style becomes 2.
	 */
	private void requestMoreTheaterSearch(int index) {
		isShowNext = true;

		CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager()
				.readCache(key_val);
		if (index < rCacheInfo.getResultData().size()) {
			Message msg = new Message();
			msg.what = HANDLE_REQUEST_MORE_RESULT;
			handler.sendMessage(msg);
			isSearchPOI = false;
			poiStyle = 2;
		} else {
			isSearchPOI = true;
			isTheaterSearch = true;
			UiEngine.getInstance(ctx).handleUiCmd(
					Constant.SearchCmd.THEATER_SEARCH_NEXT,
					new Object[] { key_val }, new UiEngine.UiCallBack() {

						@Override
						public void onStatusChanged(int commandId,
								int cmdStatus, Object[] args) {
							if (cmdStatus == STATUS_START) {
								ctx.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										showSafeDialog(SEARCH_DIALOG);
									}
								});

							}
							else if(cmdStatus == STATUS_COMPLETE){
		//nothing
							}
							else if (cmdStatus == STATUS_GET_RESULT) {

								Message msg = new Message();
								msg.what = HANDLE_REQUEST_MORE_RESULT;
								handler.sendMessage(msg);
								isSearchPOI = false;
								poiStyle = 2;
							} else if (cmdStatus == STATUS_ERROR) {
								handler
										.sendEmptyMessage(HANDLE_DIALOG);
								NimExceptionReply reply = (NimExceptionReply) args[1];
								exception = reply.getException();
								handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							} else if (cmdStatus == STATUS_TIME_OUT) {
								handler
										.sendEmptyMessage(HANDLE_DIALOG);
								exception = new NBException(2002);
								handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							}
						}
					});
		}

	}

	private void requestPreTheaterSearch(int index) {
		isShowPrev = true;

		CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager()
				.readCache(key_val);
		if (index < rCacheInfo.getResultData().size()) {
			isSearchPOI = false;
			poiStyle = 2;
			rCacheInfo.setCurrentHighLight(index);
			readPOI(rCacheInfo, poiStyle);
		}

	}

	/**
	 * Same flow with the fuel next-page command and isFuleSearch; the style becomes 1.
	 */
	private void requestMoreGasSearch(int index) {
		isShowNext = true;

		CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager()
				.readCache(key_val);
		if (index < rCacheInfo.getResultData().size()) {
			Message msg = new Message();
			msg.what = HANDLE_REQUEST_MORE_RESULT;
			handler.sendMessage(msg);
			isSearchPOI = false;
			poiStyle = 1;
		} else {
			isSearchPOI = true;
			isFuleSearch = true;
			UiEngine.getInstance(ctx).handleUiCmd(
					Constant.SearchCmd.FUEL_SEARCH_NEXT, new Object[] { key_val },
					new UiEngine.UiCallBack() {

						@Override
						public void onStatusChanged(int commandId,
								int cmdStatus, Object[] args) {
							if (cmdStatus == STATUS_START) {
								ctx.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										showSafeDialog(SEARCH_DIALOG);
									}
								});

							}
							else if(cmdStatus == STATUS_COMPLETE){
		//nothing
							}
							else if (cmdStatus == STATUS_GET_RESULT) {

								Message msg = new Message();
								msg.what = HANDLE_REQUEST_MORE_RESULT;
								handler.sendMessage(msg);
								isSearchPOI = false;
								poiStyle = 1;
							} else if (cmdStatus == STATUS_ERROR) {
								handler
										.sendEmptyMessage(HANDLE_DIALOG);
								NimExceptionReply reply = (NimExceptionReply) args[1];
								exception = reply.getException();
								handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							} else if (cmdStatus == STATUS_TIME_OUT) {
								handler
										.sendEmptyMessage(HANDLE_DIALOG);
								exception = new NBException(2002);

								handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							}
						}
					});
		}

	}

	private void requestPreGasSearch(int index) {
		isShowPrev = true;

		CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager()
				.readCache(key_val);
		if (index < rCacheInfo.getResultData().size()) {
			isSearchPOI = false;
			poiStyle = 1;
			rCacheInfo.setCurrentHighLight(index);

			readPOI(rCacheInfo, poiStyle);
		}

	}

	/**
	 * Event results are only paged inside the cache; past its end nothing is requested.
	 */
	private void requestMoreEventSearch(int index) {
		isShowNext = true;

		CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager()
				.readCache(key_val);

		if (index < rCacheInfo.getResultData().size()) {
			Message msg = new Message();
			msg.what = HANDLE_REQUEST_MORE_RESULT;
			handler.sendMessage(msg);
			isSearchPOI = false;
			poiStyle = 3;
		}
	}

	private void requestPreEventSearch(int index) {
		isShowPrev = true;

		CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance().getCacheManager()
				.readCache(key_val);
		if (index < rCacheInfo.getResultData().size()) {
			isSearchPOI = false;
			poiStyle = 3;
			rCacheInfo.setCurrentHighLight(index);
			readPOI(rCacheInfo, poiStyle);
		}

	}

	/**
	 * Runs a local search. Clearing the fuel and theater flags makes back cancel the local search.
	 * A reply whose cache is empty raises a no-results error instead of drawing.
	 */
	private void requestCommonSearch(final SearchCondition sc) {
		isFuleSearch = false;
		isTheaterSearch = false;

		UiEngine.getInstance(ctx).handleUiCmd(Constant.SearchCmd.SEARCH_LOCALSEARCH,
				new Object[] { sc }, new UiEngine.UiCallBack() {

					@Override
					public void onStatusChanged(int commandId, int cmdStatus,
							Object[] args) {
						if (cmdStatus == STATUS_START) {
							ctx.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									showSafeDialog(SEARCH_DIALOG);
								}
							});
						}
						else if(cmdStatus == STATUS_COMPLETE){
		//nothing
						}
						else if (cmdStatus == STATUS_GET_RESULT) {
							ISdkReply reply = (ISdkReply) args[1];
							Message msg = new Message();
							msg.what = HANDLE_SEARCHRESULT;
							msg.obj = ((ISdkReply.KeyReply) (reply)).getKey();
							if (!isResultSetEmpty((Integer)msg.obj)) {
								handler.sendMessage(msg);
								isSearchPOI = false;
								poiStyle = 0;
							} else {
								exception = new NBException(
		                				4,
		                				ctx.getString(R.string.IDS_NO_RESULTS_FOUND),
		                				ctx.getString(R.string.IDS_NO_RESULTS_FOUND));
								handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							}
						} else if (cmdStatus == STATUS_ERROR) {
							handler
									.sendEmptyMessage(HANDLE_DIALOG);
							NimExceptionReply reply = (NimExceptionReply) args[1];
							exception = reply.getException();
							handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
						} else if (cmdStatus == STATUS_TIME_OUT) {
							handler
									.sendEmptyMessage(HANDLE_DIALOG);
							exception = new NBException(2002);
							handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
						}
					}
				});
	}

	/**
	 * Cache type 1 and isFuleSearch make the fuel results and their cancel path line up with the
	 * fuel paging methods.
	 */
	private void requestGasSearch(SearchCondition sc) {

		sc.setCacheType((byte) 1);
		isFuleSearch = true;
		UiEngine.getInstance(ctx).handleUiCmd(Constant.SearchCmd.SEARCH_FUELSEARCH,
				new Object[] { sc }, new UiEngine.UiCallBack() {

					@Override
					public void onStatusChanged(int commandId, int cmdStatus,
							Object[] args) {
						if (cmdStatus == STATUS_START) {
							ctx.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showSafeDialog(SEARCH_DIALOG);
								}
							});

						}
						else if(cmdStatus == STATUS_COMPLETE){
		//nothing
						}
						else if (cmdStatus == STATUS_GET_RESULT) {
							ISdkReply reply = (ISdkReply) args[1];
							Message msg = new Message();
							msg.what = HANDLE_SEARCHRESULT;
							msg.obj = ((ISdkReply.KeyReply) (reply)).getKey();
							if (!isResultSetEmpty((Integer)msg.obj)) {
								handler.sendMessage(msg);
								isSearchPOI = false;
								poiStyle = 1;
							} else {
								exception = new NBException(
		                				4,
		                				ctx.getString(R.string.IDS_NO_RESULTS_FOUND),
		                				ctx.getString(R.string.IDS_NO_RESULTS_FOUND));
								handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							}
						} else if (cmdStatus == STATUS_ERROR) {
							handler
									.sendEmptyMessage(HANDLE_DIALOG);
							NimExceptionReply reply = (NimExceptionReply) args[1];
							exception = reply.getException();
							handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
						} else if (cmdStatus == STATUS_TIME_OUT) {
							handler
									.sendEmptyMessage(HANDLE_DIALOG);
							exception = new NBException(2002);

							handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
						}
					}
				});
	}

	private boolean isResultSetEmpty(int keyVal) {
		boolean ret = false;
		// -999 is the key used for "no result"; any other key counts as empty when its table holds
		// nothing.
		if (keyVal == -999) {
			ret = true;
		} else {
			CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance()
					.getCacheManager().readCache(keyVal);
			ret = rCacheInfo.getResultData().size() == 0;
		}
		return ret;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mInflater = ctx.getMenuInflater();
		mInflater.inflate(R.menu.tilemap_menu, menu);
		menu.findItem(R.id.map_update_location).setVisible(false);
		return true;
	}

	/**
	 * Sets TrafficIncidentTempKey for showIncidents. An incident list already on screen reuses its
	 * own key. Otherwise incidents from the controller's traffic cache that lie inside the visible
	 * area are sorted nearest first and saved as a new cache. Returns whether any were found.
	 */
	private boolean hasIncidents() {
		if(poiList != null&&poiList.size()>0&&poiList.get(0) instanceof TrafficIncidentPOI)
		{
			Nimlog.v(this,"incident from last activity");
			TrafficIncidentTempKey = key_val;
			return true;
		}//check if it's come from traffic list
		CacheManager.ResultCacheInfo info = UiEngine.getInstance().getCacheManager().readCache(map.getController().getTrafficIncidentCacheKey());
		if (info == null) {
			TrafficIncidentTempKey = -999;// imply no traffic result
			return false;
		}
		ArrayList<TrafficIncidentPOI> withinScreenIncidents=new ArrayList<TrafficIncidentPOI>();
		for (int i = 0; i < info.getResultData().size(); i++) {
			if(info.getResultData().get(i) instanceof TrafficIncidentPOI)
			{
				Location incident=((TrafficIncidentPOI) info.getResultData().get(i)).getTrafficIncidentPlace().getLocation();
				if(!map.getController().isBeyondBoundary(incident))
				{
					withinScreenIncidents.add((TrafficIncidentPOI) info.getResultData().get(i));
				}
			}
		}
		if (withinScreenIncidents == null||withinScreenIncidents.size()==0) {
			return false;
		} else {
			Comparator<TrafficIncidentPOI> comp = new Comparator<TrafficIncidentPOI>() {

				@Override
				public int compare(TrafficIncidentPOI object1,
						TrafficIncidentPOI object2) {
					return object1.getDistance() < object2.getDistance() ? -1
							: (object1.getDistance() > object2.getDistance() ? 1
									: 0);
				}

			};
			Collections.sort(withinScreenIncidents, comp);
			Hashtable<Integer, Object> tempTab = new Hashtable<Integer, Object>();
			for (int i = 0; i < withinScreenIncidents.size(); i++) {
				tempTab.put(i, withinScreenIncidents.get(i));
			}
			TrafficIncidentTempKey = UiEngine.getInstance().getCacheManager()
					.saveCache((byte) 15,
							tempTab, (short) 1);
			return true;
		}
	}

	private boolean isTrafficList() {
		if (poiList == null) {
			return false;
		}

		if (poiList != null && poiList.size() == 0) {
			return false;
		}

		return poiList.get(0) instanceof TrafficIncidentPOI;

	}

	/**
	 * Recomputes item states every time the menu opens. List is hidden without multiple
	 * non-incident results. Find is always hidden because the literal comparison is false. Clear
	 * pins is hidden with no pins or with only incident pins. Incidents appear only with traffic
	 * shown and some in view. Follow-me is hidden while active and disabled while roaming.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.map_menu_list).setVisible(true);
		menu.findItem(R.id.map_menu_navigate).setVisible(true);
		menu.findItem(R.id.map_menu_incidents).setVisible(false);
		menu.findItem(R.id.map_menu_follow_me).setVisible(true);
		menu.findItem(R.id.map_menu_follow_me).setTitle(R.string.IDS_FOLLOW_ME);
		menu.findItem(R.id.map_menu_clear_pins).setVisible(true);

		if (poiList == null
				|| (poiList != null && poiList.size() == 0) || isSinglePOI || isTrafficList()) {
			menu.findItem(R.id.map_menu_list).setVisible(false);
		}

		if ("6".endsWith("5")) {
			menu.findItem(R.id.map_menu_find).setVisible(true);
		} else {
			menu.findItem(R.id.map_menu_find).setVisible(false);
		}

		if (map.getController().getAllPlacemarks().size() == 0) {
			menu.findItem(R.id.map_menu_clear_pins).setVisible(false);
		}
		if (isTrafficIncidentPlacemark()) {
			menu.findItem(R.id.map_menu_clear_pins).setVisible(false);
		}

		if (map.getController().isTrafficView()) {
			if (hasIncidents()) {
				menu.findItem(R.id.map_menu_incidents).setVisible(true);
			}
		}
		if (isFollowMeMode) {
			menu.findItem(R.id.map_menu_follow_me).setVisible(false);
		} else {
			menu.findItem(R.id.map_menu_follow_me).setVisible(true);
		}

		if(UiEngine.getInstance().
				getDeviceMonitorEngine().
				isRoamingState()){
			menu.findItem(R.id.map_menu_follow_me).setEnabled(false);
		}else{
			menu.findItem(R.id.map_menu_follow_me).setEnabled(true);
		}

		return true;
	}

	/**
	 * True when the list holds incidents and the controller shows exactly as many placemarks as
	 * the list has entries.
	 */
	private boolean isTrafficIncidentPlacemark() {
		if (poiList != null) {
			if (poiList.size() > 0) {
				if (poiList.get(0) instanceof TrafficIncidentPOI) {
					boolean trafficIncidentMarkShow = true;

					if (trafficIncidentMarkShow) {
						return map.getController().getAllPlacemarks().size() == poiList
								.size();
					}
				}
			}
		}
		return false;
	}

	/**
	 * True when the selected pin sits on the current-location icon; navigation then opens an empty
	 * destination instead of routing to where the user already is.
	 */
	private boolean isCurrentLocationMark() {
		Location location = map.getController().getCurrentIconLocation();
		Placemark pm = map.getController().getSelectedPlacemark();

		if (pm == null) {
			return false;
		} else if (pm != null && location != null) {
			return pm.getPlace().getLocation().equals(location);
		}
		return false;
	}

	/**
	 * Does nothing if already following. Otherwise it switches the icon, keeps the screen on,
	 * clears bubbles, cancels request 1006 and asks for one fix. That fix is logged, drawn via
	 * HANDLE_FOLLOW_ME and then starts continuous tracking. An error or timeout shows the GPS
	 * failure hint.
	 */
	private void startFollowMeProcess() {

		if (!isFollowMeMode) {
			locateMeBtn.setImageResource(R.drawable.location_on);
			handleBackLight(true);
			isFollowMeMode = true;
			map.setFollowMeMap(isFollowMeMode);
			map.getController().clearTextBubble();
			UiEngine.getInstance().getGPSEngine().cancel(1006);

			UiEngine.getInstance(ctx).handleUiCmd(
					Constant.MapCmd.MAP_CURRENT_GPS_CMD, null,
					new UiEngine.UiCallBack() {
						@Override
						public void onStatusChanged(int commandId,
								int cmdStatus, Object[] args) {
							if (cmdStatus == STATUS_GET_RESULT) {
								android.location.Location loc = (android.location.Location) args[0];
								GPSPositionData gpsData = null;
								gpsData = Utilities.converToPosition(loc);
								UiEngine.getInstance().handleUiCmd(
										Constant.AnalyticsCmd.LOG_GPS_POSITION,
										new Object[] { gpsData }, null);
								Message m = Message.obtain();
								m.what = HANDLE_FOLLOW_ME;
								m.obj = gpsData;
								handler.sendMessage(m);

								ctx.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										gpsHintView.setVisibility(View.GONE);
									}
								});

								startFollowMeTracking();

							} else if (cmdStatus == STATUS_START) {
								ctx.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										setHintText(HintText.getting_gps);
									}
								});

							} else if (cmdStatus == STATUS_ERROR
									|| cmdStatus == STATUS_TIME_OUT) {
								ctx.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										gpsHintView.setVisibility(View.VISIBLE);
									}
								});
							}
						}
					});

		}

	}

	/**
	 * Each continuous fix is logged and drawn through HANDLE_FOLLOW_ME. The failure hint is hidden
	 * only when the fix is not a non-navigable NimLocation.
	 */
	private void startFollowMeTracking() {

		UiEngine.getInstance(ctx).handleUiCmd(
				Constant.MapCmd.MAP_CONSTANT_GPS_CMD, null, new UiEngine.UiCallBack() {

					@Override
					public void onStatusChanged(int commandId, int cmdStatus,
							Object[] args) {
						if (cmdStatus == STATUS_GET_RESULT) {
							android.location.Location loc = (android.location.Location) args[0];
							GPSPositionData gpsData = null;

							gpsData = Utilities.converToPosition(loc);

							UiEngine.getInstance().handleUiCmd(
									Constant.AnalyticsCmd.LOG_GPS_POSITION,
									new Object[] { gpsData }, null);

							Message m = Message.obtain();
							m.what = HANDLE_FOLLOW_ME;
							m.obj = gpsData;
							handler.sendMessage(m);

							if (loc instanceof NimLocation
									&& !((NimLocation) loc).isNavigable()) {

							} else {
								ctx.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										gpsHintView.setVisibility(View.GONE);
									}
								});
							}
						} else if (cmdStatus == STATUS_ERROR
								|| cmdStatus == STATUS_TIME_OUT) {
							ctx.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									gpsHintView.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				});
	}

	private void handleBackLight(boolean isOn) {
		if (isOn) {
			// userActivity resets the screen timeout once, and keepScreenOn on the map then holds
			// the screen on while it is visible.
			PowerManager pm = (PowerManager) ctx.getSystemService(BaseActivity.POWER_SERVICE);
			pm.userActivity(SystemClock.uptimeMillis(), false);
			map.setKeepScreenOn(true);
		} else {
			map.setKeepScreenOn(false);
		}

	}

	private void stopFollowMeProcess() {
		stopFollowMeProcess(true);
	}

	/**
	 * Does nothing unless following. The flag is forwarded to setCrruentLocation, where false
	 * makes the resulting location pin unselected. Analytics are uploaded when client config flag
	 * 15 is enabled, then GPS is stopped, the avatar and hints are cleared, the pager is refreshed
	 * and the current address is requested.
	 */
	private void stopFollowMeProcess(boolean isSelectedPlacemark) {

		if (isFollowMeMode) {
			locateMeBtn.setImageResource(R.drawable.location_enabled);
			isFollowMeMode = false;
			if (UiEngine
					.getInstance()
					.getConfigEngine()
					.getClientConfig()
					.isEnabled(15)) {
				UiEngine.getInstance().handleUiCmd(
						Constant.AnalyticsCmd.UPLOAD, null, null);
			}
			handleBackLight(false);
			map.setFollowMeMap(isFollowMeMode);
			UiEngine.getInstance(ctx).handleUiCmd(
					Constant.MapCmd.MAP_STOP_GPS_CMD, null,
					new UiEngine.UiCallBack() {

						@Override
						public void onStatusChanged(int commandId,
								int cmdStatus, Object[] args) {

						}
					});

			setHintText(HintText.clear_gps_hint);
			avatarMap.clearCurrentGPS();
			initSearchTitle();
			gpsHintView.setVisibility(View.GONE);
			setCrruentLocation(isSelectedPlacemark);
		}
	}

	private Place getPlace(Place place) {
		// Incident places are copied into a plain Place named by the road before they are handed
		// to navigation.
		if (place instanceof TrafficIncidentPlace) {
			place = new Place(((TrafficIncidentPlace) place).getRoad(), place
					.getLocation());
		}

		return place;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu choice closes the tray first.
		autoCloseTray();
		switch (item.getItemId()) {

		case R.id.map_menu_exit:
			showSafeDialog(3927450);
			return true;
		case R.id.map_menu_list:
			listPOIs();

			return true;
		case R.id.map_menu_navigate:

			// Navigates to the selected pin unless that pin is the current location; otherwise it
			// opens navigation with an empty destination.
			if (map.getController().getSelectedPlacemark() != null
					&& !isCurrentLocationMark()
					) {

				if (map.getController().getSelectPOI() != null) {
					Utilities
							.cacheAnalyticsPOI(
									map.getController().getSelectPOI(),
									"map");
				}

				MenuHelper.openNavigation(
						ctx,
						getPlace(map.getController().getSelectedPlacemark()
								.getPlace()));
			} else {
				Intent intent = new Intent(ctx, NavigationMainActivity.class);
				intent.setAction("fill_new_dest");
				ctx.startActivity(intent);

			}
			return true;
		case R.id.map_menu_share:
			if (map.getController().getSelectedPlacemark() != null) {

				if (map.getController().getSelectPOI() != null) {
					Utilities
							.cacheAnalyticsPOI(
									map.getController().getSelectPOI(),
									"map");
				}
				if (map.getController().getSelectedPlacemark().getType() == 2) {
					MenuHelper.sharePlace(ctx, map.getController()
							.getSelectedPlacemark().getPlace());
				} else {
					MenuHelper.sharePlace(ctx, map.getController()
							.getSelectedPlacemark().getPlace());
				}
			} else {

				Intent intent = new Intent(ctx, PlaceMsgShareActivity.class);
				ctx.startActivity(intent);
			}
			return true;
		case R.id.map_update_location:
			locateMe();
			return true;
		case R.id.map_menu_find:
			searchNearBy();
			return true;
		case R.id.map_menu_incidents:
			showIncidents();
			return true;
		case R.id.map_menu_follow_me:
			if (isFollowMeMode) {
				stopFollowMeProcess();
			} else {
				// Starting follow-me goes through performAction, which wraps the start call in a
				// Runnable.
				ctx.performAction(true, new Runnable() {

					@Override
					public void run() {
						startFollowMeProcess();

					}
				});
			}
			return true;
		case R.id.map_menu_clear_pins:
			// Clearing pins also empties the list and returns to single mode so initSearchTitle
			// hides the pager.
			map.getController().clearPlacemarks();
			if (poiList != null) {
				poiList.clear();
			}
			isSinglePOI = true;
			initSearchTitle();
			return true;
		default:
			// Unhandled items log the selected POI and return false so the activity can handle
			// them.
			Utilities.cacheAnalyticsPOI(
					map.getController().getSelectPOI(), "map");
			break;
		}

		return false;
	}

	private void showIncidents() {
		com.jalnetec.nb.data.Location loc = new Location();
		GeoPoint p = map.getMapCenter();
		// The map center is kept in microdegrees, so 40123456 becomes 40.123456.
		loc.setLatLon(p.getLatitudeE6() / 1E6, p.getLongitudeE6()
				/ 1E6);
		MenuHelper.showTrafficIncidents(ctx, TrafficIncidentTempKey, loc,
				(byte) 1);
	}

	private void dismissProperDialog(int id) {
		// removeDialog can throw for an id the activity doesn't manage; that is ignored, so
		// dismissing an unshown dialog does nothing.
		try {
			ctx.removeDialog(id);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		Nimlog.i(this, "Map on resume");
		// Tray content is rebuilt on each resume, off the UI thread; initTrayContent returns to
		// the UI thread for view work.
		new Thread(new Runnable() {

			@Override
			public void run() {
				initTrayContent();
			}
		}).start();

		// Roaming ends follow-me on resume, matching the disabled menu item.
		if(UiEngine
				.getInstance()
				.getDeviceMonitorEngine()
				.isRoamingState() && isFollowMeMode){
			stopFollowMeProcess();
		}

		boolean refreshFlag = false;
		if (key_val != -1) {
			if (poiStyle == 8
					&& placeMsgType == 0
					&& iPlaceMsgCount != UiEngine.getInstance().getDBEngine()
							.getPlaceMsgMgr().getTotalReceivePlaceMsg()) {
				refreshFlag = true;
			} else if (poiStyle == 8
					&& placeMsgType == 1
					&& iPlaceMsgCount != UiEngine.getInstance().getDBEngine()
							.getPlaceMsgMgr().getSentMessageCount()) {
				refreshFlag = true;
			} else if (UiEngine.getInstance().getCacheManager()
					.readCache(key_val) == null) {
				refreshFlag = true;
			} else {
				refreshFlag = false;
			}
		}

		// Restarts follow-me when it was on or was suspended by onStackChange, and clears the
		// suspension mark once restarted.
		if (isFollowMeMode || isMapThemeFollowme) {
			ctx.performAction(true, new Runnable() {

				@Override
				public void run() {
					startFollowMeProcess();
					isMapThemeFollowme = false;
				}
			});

		} 


	}

	/**
	 * Returns false only in single mode; any other state, including a one-element list, returns
	 * true.
	 */
	private boolean isShowTitle() {
		if (isSinglePOI) {
			return false;
		}

		if (poiList != null && poiList.size() == 1) {
			return true;
		}

		return true;
	}

	/**
	 * Traffic is drawn only when the button is on and the zoom lies between the configured minimum
	 * and maximum. Example: with min 8, max 16 and zoom 17 the zoom-out hint shows and traffic is
	 * off. Leaving the range also clears incident pins.
	 */
	private void showTrafficLayer() {
		if (!isTrafficBtnChecked) {
			map.getController().setTraffic(false);
			setHintText(HintText.clear_traffic_hint);
			clearTrafficIncidentPOI();
		} else {
			Nimlog.v(this, "current zoom " + map.getController().getZoom());
			if (UiEngine.getInstance().getConfigEngine().getTrafficMaxZoom() < map
					.getController().getZoom()) {
				Nimlog.v(this, UiEngine.getInstance().getConfigEngine()
						.getTrafficMaxZoom()
						+ " <= current zoom  ");
				setHintText(HintText.out4traffic);
				map.getController().setTraffic(false);
				clearTrafficIncidentPOI();
			} else if (UiEngine.getInstance().getConfigEngine()
					.getTrafficMinZoom() > map.getController().getZoom()) {

				Nimlog.v(this, "current zoom <"
						+ UiEngine.getInstance().getConfigEngine()
								.getTrafficMinZoom());
				setHintText(HintText.in4traffic);
				map.getController().setTraffic(false);
				clearTrafficIncidentPOI();
			} else {

				// Turning traffic on only when it is off avoids resetting a layer already shown.
				if (!map.getController().isTrafficView()) {
					map.getController().setTraffic(true);
					setHintText(HintText.clear_traffic_hint);
				}

			}

		}
	}

	private void clearTrafficIncidentPOI() {
		if (poiList != null) {
			if (poiList.size() > 0) {
				if (poiList.get(0) instanceof TrafficIncidentPOI) {
					map.getController().clearOnlyPlacemark();
				}
			}
		}
	}

	/**
	 * Both hints share the same strip and the GPS hint takes priority: the traffic hint becomes
	 * visible only while the GPS text is empty, and getting_gps hides it. Clearing the GPS hint
	 * brings back a traffic hint that still has text.
	 */
	private void setHintText(HintText hit) {
		TextView trafficHint = (TextView) ctx.findViewById(R.id.map_hint_traffic);
		TextView trafficGps = (TextView) ctx.findViewById(R.id.map_hint_gps);

		switch (hit) {
		case clear_gps_hint:
			if (!trafficGps.getText().equals("")) {
				trafficGps.setText("");
				trafficGps.setVisibility(View.GONE);
			}

			if (!trafficHint.getText().equals(""))
				trafficHint.setVisibility(View.VISIBLE);
			break;
		case getting_gps:
			trafficGps.setVisibility(View.VISIBLE);
			trafficGps.setText(ctx
					.getString(R.string.IDS_GETTING_GPS)
					+ ctx.getString(R.string.IDS_ELLIPSIS));
			trafficHint.setVisibility(View.GONE);
			break;
		case no_traffic:
			if (trafficHint.getText().equals("") && isTrafficBtnChecked) {
				trafficHint.setText(R.string.IDS_NO_TRAFFIC_INFO);

				if (trafficGps.getText().equals(""))
					trafficHint.setVisibility(View.VISIBLE);
			}
			break;
		case in4traffic:
			trafficHint.setText(R.string.IDS_ZOOM_IN_FOR_TRAFFIC);

			if (trafficGps.getText().equals(""))
				trafficHint.setVisibility(View.VISIBLE);
			break;
		case out4traffic:
			trafficHint.setText(R.string.IDS_ZOOM_OUT_FOR_TRAFFIC);

			if (trafficGps.getText().equals(""))
				trafficHint.setVisibility(View.VISIBLE);
			break;
		case clear_traffic_hint:
			if (!trafficHint.getText().equals("")) {
				trafficHint.setText("");
				trafficHint.setVisibility(View.GONE);

			}
			break;
		default:
			break;
		}

	}

	private enum HintText {
		clear_gps_hint, getting_gps, no_traffic, in4traffic, out4traffic, clear_traffic_hint;
	}

	/**
	 * Stops follow-me and unregisters the stack listener added in initView. The map view is
	 * destroyed on a background thread, with errors logged, unless the main menu theme is "map".
	 */
	@Override
	public void onDestory() {
		if (isFollowMeMode) {

			stopFollowMeProcess();
		}

		if (!PreferenceEngine.getInstance(ctx).getMainMenuTheme().equals("map")) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						map.onDestoryMapView();
					} catch (Exception e) {
						Nimlog.e(this, e.getMessage());
					}

				}
			}).start();
		}
		cancelAddressCmd();

		ctx.unregisterStackChange(this);
	}

	@Override
	public void onStop() {
		// Mode 4 registered an observer with the main view, which is released here; the GPS hint
		// is cleared in every case.
		if (map.getMapMode() == 4) {
			UiEngine.getInstance(ctx).handleUiCmd(Constant.MainViewCmd.MAINVIEW_UNREGISTER_OBSERVER,
					null, null);
		}
		setHintText(HintText.clear_gps_hint);
	}

	/**
	 * Asks for the current address. A GPSPositionData result is passed through as is. A plain
	 * Android location means no address was found: error 2004 is shown and bare coordinates are
	 * used. A geocode reply is copied and stored as the last known location, and a reply without a
	 * location is dropped. Message.obtain leaves arg1 at 0 (selected) unless 999 is set.
	 */
	private void setCrruentLocation(final boolean isSelectedPlacemark) {
		UiEngine.getInstance().handleUiCmd(Constant.MapCmd.MAP_CURRENT_ADDRESS_CMD,
				null, new UiEngine.UiCallBack() {

					@Override
					public void onStatusChanged(int commandId, int cmdStatus,
							Object[] args) {
						if (cmdStatus == STATUS_GET_RESULT) {

							Message msg = Message.obtain(handler);
							msg.what = HANDLE_LOCATEME;
							if (args[0] instanceof GPSPositionData) {
								msg.obj = args[0];
							} else {

								Location loc = new Location();
								if (args[0] instanceof android.location.Location) {

									exception = new NBException(2004);
									handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);

									hideHintText();
									android.location.Location location = (android.location.Location) args[0];
									loc.setLatLon(location.getLatitude(),
											location.getLongitude());
								} else if (args[1] instanceof RevGeocodeReply) {
									RevGeocodeReply reply = (RevGeocodeReply) args[1];
									if (reply.getLocation() == null) {
										return;
									}
									loc = reply.getLocation().copy();
									UiEngine.getInstance().getFeatureEngine()
											.setLastKnownLocation(loc);
								}
								msg.obj = loc;
							}
							if(!isSelectedPlacemark){
								msg.arg1 = 999;
							}
							handler.sendMessage(msg);
						} else if (cmdStatus == STATUS_START) {
							ctx.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									setHintText(HintText.getting_gps);
								}
							});

						} else if (cmdStatus == STATUS_ERROR) {

							NimExceptionReply reply = (NimExceptionReply) args[1];
							exception = reply.getException();
							handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
							hideHintText();
						} else if (cmdStatus == STATUS_TIME_OUT) {

							exception = new NBException(2002);
							handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);

							hideHintText();

						} else if (cmdStatus == STATUS_CANCELED) {
							hideHintText();
						}
					}
				});
	}

	void hideHintText() {
		// Usable from callback threads, because the hint change is posted to the UI thread.
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setHintText(HintText.clear_gps_hint);
			}
		});
	}

	/**
	 * Plain pin that uses the same bitmap for its normal and selected states.
	 */
	private BitmapPlacemark generateBitmapPlacemark(Place p, Intent i, int count) {

		Bitmap b = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.pin_purple);
		BitmapPlacemark mark = new BitmapPlacemark(false, p, b, b,
				0, i, count);

		return mark;
	}

	/**
	 * Icon priority: a premium POI's own icon, then the default premium drawable, then the
	 * enhanced pin for enhanced POIs, and finally the plain pin.
	 */
	private BitmapPlacemark generateBitmapPlacemark(POI val, Intent tempIntent, int count) {
		BitmapPlacemark mark;
		if (Utilities.isPremiumPOI(val)) {
			if (val.getEnhancedData().getPremiumIcon() == null) {
				int bitmap_res_id = R.drawable.yp;
				Bitmap premium = BitmapFactory.decodeResource(
						ctx.getResources(), bitmap_res_id);
				mark = new BitmapPlacemark(false, val.getPlace(), premium,
						premium,
						0,
						tempIntent, count);
			} else {
				mark = new BitmapPlacemark(false, val.getPlace(), val
						.getEnhancedData().getPremiumIcon(),
						0,
						tempIntent, count);
			}
		} else {
			if (Utilities.isEnhancedPOI(val)) {
				Bitmap enhaced = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.pin_enhanced);
				mark = new BitmapPlacemark(false, val.getPlace(), enhaced,
						enhaced, 0, tempIntent, count);
			} else {
				mark = generateBitmapPlacemark(val.getPlace(), tempIntent, count);
			}
		}

		return mark;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_zoomin:
			zoomIn();
			break;
		case R.id.btn_zoomout:
			zoomOut();
			break;
		case R.id.btn_traffic:
			updateTraffic();
			break;
		
		case R.id.asr_btn:
			openASRView();
			break;
		case R.id.find_btn:
			openFindMainView();
			break;
		case R.id.last_pin_btn:
			previousPin();
			break;
		case R.id.next_pin_btn:
			nextPin();
			break;
		case R.id.btn_locate:
			// Resetting both flags lets the next fix recenter and re-zoom the map.
			hasZoomed = false;
			hasPanned = false;
			locateMe();
			break;
		case R.id.show_list_btn:
			listPOIs();
			break;

		case R.id.item_button:
			checkAndSearchPOI(v);
			break;
		default:
			Nimlog.e(this, "Invaild view id");
			break;
		}
	}

	private void openASRView() {
		UiEngine.getInstance().handleUiCmd(Constant.ASRCmd.OPEN_ASR_ACTIVITY, new Object[]{ctx}, null);
		
	}

	private void openFindMainView() {
		searchNearBy();
	}

	private void updateTraffic() {
		autoCloseTray();

		// Flips the flag before calling showTrafficLayer, so the layer and hints follow the new
		// state; the icon is then swapped.
		if(isTrafficBtnChecked) {
			isTrafficBtnChecked = false;
			showTrafficLayer();
			btnTraffic.setImageResource(R.drawable.traffic_off);
		} else {
			isTrafficBtnChecked = true;
			showTrafficLayer();
			btnTraffic.setImageResource(R.drawable.traffic_on);
		}
	}

	private void locateMe() {
		autoCloseTray();

		// The locate button toggles follow-me.
		if (isFollowMeMode) {
			stopFollowMeProcess();
		} else {
			startFollowMeProcess();
		}
	}

	private void zoomIn() {
		autoCloseTray();

		// Outside follow-me, a selected pin is centered first so the zoom keeps it in view; in
		// follow-me the zoom is applied as is.
		if (!isFollowMeMode && map.getController().getSelectedPlacemark() != null) {
			if (map.getController().getSelectedPlacemark() != null) {
				GeoPoint geo = new GeoPoint(map.getController()
						.getSelectedPlacemark().getPlace().getLocation());
				map.setMapCenter(geo, true);
				zoomListener.onZoom(true);
			}
		} else {
			zoomListener.onZoom(true);
		}
	}

	private void zoomOut() {
		autoCloseTray();

		if (!isFollowMeMode && map.getController().getSelectedPlacemark() != null) {
			if (map.getController().getSelectedPlacemark() != null) {
				GeoPoint geo = new GeoPoint(map.getController()
						.getSelectedPlacemark().getPlace().getLocation());
				map.setMapCenter(geo, true);
				zoomListener.onZoom(false);
			}
		} else {
			zoomListener.onZoom(false);
		}
	}

	/**
	 * Writes the shown window start back as the cache highlight, then opens the list screen that
	 * matches poiStyle. For business results two category codes get no spelling suggestion, and
	 * other categories pass the stored search's suggestion.
	 */
	private void listPOIs() {
		autoCloseTray();

		if (poiStyle == 2) {
			UiEngine.getInstance().getCacheManager().readCache(key_val)
					.setCurrentHighLight(getCacheRange());
			UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.OPEN_THEATER_LIST,
					new Object[] { key_val }, null);
		} else if (poiStyle == 3) {
			UiEngine.getInstance().getCacheManager().readCache(key_val)
					.setCurrentHighLight(getCacheRange());
			UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.OPEN_EVENT_LIST,
					new Object[] { key_val, mCateName }, null);
		} else if (poiStyle == 1) {
			UiEngine.getInstance().getCacheManager().readCache(key_val)
					.setCurrentHighLight(getCacheRange());
			UiEngine.getInstance().handleUiCmd(
					Constant.SearchCmd.OPEN_GAS_LIST, new Object[]{key_val}, null);
		} else if (poiStyle == 0) {
			UiEngine.getInstance().getCacheManager().readCache(key_val)
					.setCurrentHighLight(getCacheRange());
			SearchInformation si = UiEngine.getInstance().getCacheManager()
					.readCache(key_val).getSearchResult();

			Object[] data;
			if (mCateName.equalsIgnoreCase("vzw-store")
					|| mCateName.equalsIgnoreCase("ACC")) {
				data = new Object[] {Integer.valueOf(key_val), null, null, mCateName };
			} else {
				SpellingSuggestion suggestion = si.getSpellingSuggesion();

				data = new Object[] {Integer.valueOf(key_val), new Boolean(true),
						suggestion, mCateName };
			}
			UiEngine.getInstance().handleUiCmd(
					Constant.SearchCmd.OPEN_BUSINESS_LIST, data, null);
		}

	}

	/**
	 * Ends follow-me, then searches the tapped category around the given location or, when none is
	 * given, the map center. The viewport corners are passed as bounds. Code "ACC" uses the fuel
	 * search with cache type 1; every other code uses the local search with type 0.
	 */
	private void searchPOI(View v, Location location) {
		if (isFollowMeMode) {
			stopFollowMeProcess();
		}

		SearchCondition sc = new SearchCondition();
		sc.setNeedCurrentGPS(isUseCurrentGPS);
		sc.setWhere(2);
		if(location==null)
		{
			sc.setLatitude(map.getMapCenterLatitudeE6() / 1E6);
			sc.setLongitude(map.getMapCenterLongitudeE6() / 1E6);
		}else
		{
			sc.setLatitude(location.getLatitude());
			sc.setLongitude(location.getLongitude());
		}

		sc.setCateCode((String) v.getTag());
		mCateName = UiEngine.getInstance().getResourceEngine().getCategoryByCode(sc.getCateCode()).getName();
		Nimlog.i(this, "current select tag is:" + v.getTag().toString());

		sc.setSearchText("");

		GPSPoint[] gps = new GPSPoint[2];
		map.getController().getTopLeftAndBottomRightGPSPoint(gps);
		sc.setTopLeft(gps[0]);
		sc.setBottomRight(gps[1]);
		Nimlog.v("tilemap", "Topleft=" + gps[0].getLatitude() + ","
				+ gps[0].getLongitude() + ",bottomRight="
				+ gps[1].getLatitude() + "," + gps[1].getLongitude()
				+ ",current lat=" + map.getMapCenterLatitudeE6() / 1E6
				+ ",lon=" + map.getMapCenterLongitudeE6() / 1E6);
		isSearchPOI = true;

		if (sc.getCateCode().equalsIgnoreCase("ACC")) {
			sc.setCacheType((byte) 1);
			requestGasSearch(sc);
		} else {
			sc.setCacheType((byte) 0);
			requestCommonSearch(sc);
		}

		autoCloseTray();
	}

	/**
	 * When the focused pin is the last of the window (pinIndex+1 equals last), the next page is
	 * requested in the current style; otherwise the next pin is focused and recentered if
	 * off-screen. Example: window 1..10 with pinIndex 9 fetches more, while pinIndex 4 moves to
	 * pin 5.
	 */
	private void nextPin() {
		autoCloseTray();
		stopFollowMeProcess(false);
		if ((pinIndex + 1) == last) {
			if (poiStyle == 1) {
				requestMoreGasSearch(pinIndex + 1);
			} else if (poiStyle == 2) {
				requestMoreTheaterSearch(pinIndex + 1);
			} else if (poiStyle == 3) {
				requestMoreEventSearch(pinIndex + 1);
			} else {
				requestMoreBusinessSearch(pinIndex + 1);
			}
		} else {
			Placemark poi = map.getController().setFocusOnPlacemark(
					pinIndex + 1, false);

			if (poi != null) {
				setPOIonMap(pinIndex + 1, poi);
			}
		}
	}

	private void previousPin() {
		autoCloseTray();
		stopFollowMeProcess(false);
		// pinIndex+1 equal to first means the first pin of the window is focused, so the previous
		// page is loaded from the cache at pinIndex-1.
		if ((pinIndex + 1) == first) {
			isPreview = true;
			if (poiStyle == 1) {
				requestPreGasSearch(pinIndex - 1);
			} else if (poiStyle == 2) {
				requestPreTheaterSearch(pinIndex - 1);
			} else if (poiStyle == 3) {
				requestPreEventSearch(pinIndex - 1);
			} else {
				requestPreBusinessSearch(pinIndex - 1);
			}
		} else {
			Placemark poi = map.getController().setFocusOnPlacemark(
					pinIndex - 1, false);
			if (poi != null) {
				setPOIonMap(pinIndex - 1, poi);
			}
		}
	}

	private void showSafeDialog(int id) {
		// BadTokenException is thrown when the activity's window is no longer valid; it is logged
		// instead of crashing.
		try {

			ctx.showDialog(id);
		} catch (WindowManager.BadTokenException bte) {
			Nimlog.w(getClass().getName(), "BadTokenException happened");
		}
	}

	private void handleError() {
		// The search progress is dismissed first. Codes 4299 and 4277 are passed to the feature
		// engine's handler instead of the error dialog.
		dismissProperDialog(SEARCH_DIALOG);
		if (exception != null) {
			int err = exception.getErrorCode();
			if (4299 == err
					|| 4277 == err) {
				String errormsg = ErrorController
						.getNBExceptionErrStringId(exception);
				UiEngine.getInstance().getFeatureEngine()
						.handleException(ctx, errormsg);
			} else {
				showSafeDialog(ERROR_DIALOG);
			}
		} else {
			showSafeDialog(ERROR_DIALOG);
		}

	}

	public void disableAll() {

	}

	public void enableAll() {

	}

	public void onConfigurationChanged() {

	}

	private void cancelAddressCmd() {
		UiEngine.getInstance().handleUiCmd(Constant.MapCmd.MAP_CANCEL_CURRENT_ADDRESS_CMD, null, new UiEngine.UiCallBack() {
			@Override
			public void onStatusChanged(int commandId, int cmdStatus, Object[] args) {
			}
		});
	}

	/**
	 * Shows the getting-GPS hint and requests a location update. Fix callbacks are ignored once a
	 * current-location icon exists, and after a geocoded location is placed with its own zoom,
	 * hasUpdateLocation blocks every later callback from this request.
	 */
	private void getQuickGPS() {
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setHintText(HintText.getting_gps);
			}
		});

		UiEngine.getInstance().handleUiCmd(
				Constant.MainViewCmd.MAINVIEW_UPDATE_LOCATION, null,
				new UiEngine.UiCallBack() {
					boolean hasUpdateLocation = false;

					@Override
					public void onStatusChanged(int commandId, int cmdStatus,
							Object[] args) {

						if (!hasUpdateLocation) {
							if (commandId == Constant.MainViewCmd.MAINVIEW_CURRENTGPS_CALLBACK) {

								if (map.getController().getCurrentIconLocation() != null) {
									return;
								}
								if (cmdStatus == STATUS_GET_RESULT) {
									Message msg = Message.obtain(handler);
									msg.what = HANDLE_LOCATEME;
									if (args[0] instanceof GPSPositionData) {
										msg.obj = args[0];
									} else if (args[0] instanceof android.location.Location) {
										Location loc = new Location();
										android.location.Location location = (android.location.Location) args[0];
										loc.setLatLon(location.getLatitude(),
												location.getLongitude());
										msg.obj = loc;
									}
									handler.sendMessage(msg);
								} else if (cmdStatus == STATUS_ERROR) {
									hideHintText();
								}
							}
							if (commandId == Constant.MainViewCmd.MAINVIEW_GEOCODE_GPS) {
								if (cmdStatus == STATUS_GET_RESULT) {
									final Location loc = (Location) args[0];
									final int zoomLvl = Utilities
											.getLocationZoomLevel(loc);
									ctx.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											map.getController()
													.setCurrentLocation(loc,
															true);
											map.getController().setCenter(
													loc.getLatitude(),
													loc.getLongitude(),
													zoomLvl);

										}
									});
									hasUpdateLocation = true;
								}
							}

						}
					}
				});
	}

	/**
	 * Searches near the selected pin when there is one; otherwise the map center is reverse
	 * geocoded first.
	 */
	private void searchNearBy() {
		if (map.getController().getSelectedPlacemark() == null) {
			getCenterAddress(mode_search_nearby, null);
		} else {
			MenuHelper.searchNearby(ctx, map.getController().getSelectedPlacemark().getPlace());
		}
	}

	/**
	 * Reverse geocodes the map center. The progress dialog is opened through the handler on start
	 * and closed on result, error or timeout. Errors and timeouts go to the error dialog; a result
	 * goes to handleGeoCodeResult with the same mode and callback.
	 */
	private void getCenterAddress(final int mode, final FeatureCallBack cb) {
		GeoPoint point = map.getMapCenter();
		UiEngine.getInstance().handleUiCmd(
				Constant.SearchCmd.SEARCH_REVGEOCODE,
				new Object[] { point.toLocation().getLatitude(),
						point.toLocation().getLongitude() }, new UiEngine.UiCallBack() {

					@Override
					public void onStatusChanged(int commandId, int cmdStatus,
							Object[] args) {
						if (cmdStatus == STATUS_GET_RESULT) {
							ctx.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissProperDialog(REV_GEO_CODE_DLG);
								}
							});
							RevGeocodeReply reply = (RevGeocodeReply) args[1];
							handleGeoCodeResult(mode, reply, cb);
						} else if (cmdStatus == STATUS_ERROR) {
							handler
									.sendEmptyMessage(HANDLE_DISMISS_GEOCODE_DIALOG);
							exception = ((NimExceptionReply) args[1])
									.getException();
							handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
						} else if (cmdStatus == STATUS_TIME_OUT) {
							dismissProperDialog(REV_GEO_CODE_DLG);
							exception = new NBException(2002);
							handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
						} else if (cmdStatus == STATUS_START) {
							handler.sendEmptyMessage(HANDLE_GEOCODE_DIALOG);
						}
					}
				});
	}

	/**
	 * Nearby mode opens the nearby search with an unnamed place. Tray mode submits a "LOCSRCH"
	 * feature check for the address's country, with the given callback.
	 */
	private void handleGeoCodeResult(final int mode, RevGeocodeReply reply,
			FeatureCallBack cb) {
		if (mode == mode_search_nearby) {
			MenuHelper.searchNearby(ctx, new Place("", reply.getLocation()));
		} else if (mode == mode_search_tray) {
			FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand(
					"LOCSRCH",
					cb, reply.getLocation().getCountry());
		}
	}

	private void checkAndSearchPOI(final View v) {
		Location loc = null;
		if (map.getController().getSelectedPlacemark() != null) {
			Placemark mark = map.getController().getSelectedPlacemark();
			loc = mark.getPlace().getLocation();
		}
		// The literal comparison is always false, so the else branch decides: a selected pin is
		// searched directly, and otherwise the map center is geocoded first. The callback stores
		// the country code for the feature check and posts searchPOI with no location, which
		// searches the map center.
		if ("6".equals("5"))
		{
			searchPOI(v, loc);
		}
		else
		{
			if(loc!=null)
			{
				searchPOI(v, loc);
			}else
			{

				FeatureCallBack callBack = new FeatureCallBack() {

					@Override
					public void run() {
						String countryCode = UiEngine.getInstance()
								.getFeatureEngine().getLastKnownCountryCode();
						ClientStoredInfo.setFeatureCheckInfo("LOCSRCH",
								countryCode);
						map.post(new Runnable() {

							@Override
							public void run() {
								searchPOI(v, null);
							}
						});
					}
				};
				getCenterAddress(mode_search_tray, callBack);
			}

		}
	}

	/**
	 * When this activity is no longer on top of the stack, follow-me is stopped without selecting
	 * a pin and marked so onResume restarts it. In map mode 4, a TileMapFeatureActivity on top
	 * clears every pin and returns to single mode.
	 */
	@Override
	public void onStackChange() {
		if (ctx.actStack.bottomIndexOf(ctx.getClass()) != ctx.actStack.size() - 1) {
			if (isFollowMeMode) {
				stopFollowMeProcess(false);

				isMapThemeFollowme = true;
			}
		}
		if (map.getMapMode() == 4) {
			if (ctx.actStack.get(ctx.actStack.size() - 1).getClass() == TileMapFeatureActivity.class) {
				map.getController().clearPlacemarks();
				if (poiList != null) {
					poiList.clear();
				}
				isSinglePOI = true;
				initSearchTitle();
			}
		}
	}

	@Override
	public void onSMSSynced() {

	}
}
