/*
 * Runs the turn-by-turn navigation screen as a FrameLayout with header, middle and footer slots,
 * and swaps their content as the screen moves between startup, navigation, dashboard and arrived
 * modes. switchMode is the central path: it adjusts the requested mode, rebuilds the middle,
 * header and footer, then updates the overlay controls, the mode history and the screen state.
 * Trip updates come in through onGetITripInfo, which first lets preHandleTrip change mode or start
 * a recalculation, then refreshes each slot. One NavView and the 3D frame that holds it live in
 * static fields shared by every instance. needCreateNavView forces getNavView to rebuild that
 * NavView, and the static leave-view value carries the 2D, 3D or dashboard choice across pause and
 * resume.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.ZoomButtonWidget;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.ui.nav.android.NavView;
import com.jalnetec.ui.tilemap.android.AvatarTileMapView;

public class NavigatorView extends FrameLayout implements INavCallback {
	// ui
	private Context context;

	/**
	 * Frame that holds the GL NavView. It is static, so a new NavigatorView reuses it through
	 * get3DParent until destroy or get3DParent(context, true) clears it.
	 */
	private static FrameLayout s3DParent;

	private NavigatorHeaderView mHeader;

	private View mNavigator;

	private FrameLayout mHeaderParent;

	private FrameLayout mMiddleParent;

	private FrameLayout mFooterParent;

	private NavigatorFooterView mFooter;

	/**
	 * Direction list used in dashboard mode and in roaming. releaseUnusefulView drops it on
	 * entering navigation or startup, so it is rebuilt on return.
	 */
	private DirectionListView mDashBoard;

	private CompassView mCompass;

	private TextView mRoadName;

	private ZoomButtonWidget mZoomButton;

	/**
	 * Extra header view added straight to this frame, not to mHeaderParent. initHeader removes it
	 * before building a new header.
	 */
	private View dynHeader;

	public static final short MODE_NAVIGATION = 1;

	public static final short MODE_STARTUP = 2;

	public static final short MODE_DASHBOARD = 3;

	public static final short MODE_ARRIVED = 4;

	/**
	 * Never kept as the current mode: switchMode maps it to MODE_NAVIGATION after the mode check.
	 * So switchMode(MODE_RECALC) while navigating still passes the check and rebuilds the whole
	 * navigation layout.
	 */
	public static final short MODE_RECALC = 5;

	/**
	 * Current mode. It can differ from the mode a caller asked for, because switchMode and
	 * initControls adjust it.
	 */
	private short mMode;

	/**
	 * Stays false until switchMode runs its rebuild once; resume clears it so the same mode is
	 * rebuilt again.
	 */
	private boolean isInitialed = false;

	private ITrip mTrip;

	public static final byte NAVIGATOR_LEAVE_VIEW_2D = 0;

	public static final byte NAVIGATOR_LEAVE_VIEW_3D = 1;

	public static final byte NAVIGATOR_LEAVE_VIEW_DB = 2;

	public static final byte NAVIGATOR_LEAVE_VIEW_NO = -1;

	/**
	 * Static record of which view to restore: 2D, 3D, dashboard, or -1 for none. getNavView turns
	 * every value except 2D into 3D when it builds a new NavView.
	 */
	private static byte mNavigatorLeaveView = -1;

	/**
	 * Set by markAsExceed and while there is no first GPS fix. The next refreshMiddle in
	 * pedestrian or dashboard mode does a full refresh and clears it.
	 */
	private boolean hasExceed = false;

	public static final float FOLLOW_ME_MAP_SCALE_ADJUST = 1;

	private AvatarTileMapView mTileMap;

	/**
	 * Read once in the constructor. When true, the middle slot always holds the dashboard list and
	 * most menu items are disabled.
	 */
	private boolean isRoaming = false;

	private boolean gpsAlertOn = false;

	/**
	 * Set by setStartDetour and used up by preHandleTrip, which asks for a recalculation once and
	 * then clears it.
	 */
	private boolean isStartDetour = false;

	/**
	 * Set through setResume. updateOtherStatus shows the recalc footer once after the next
	 * switchMode, then clears it.
	 */
	private boolean needAddRecalcFooter = false;

	private boolean isPedMode = false;

	/**
	 * While true, initMiddle returns before building a NavView in navigation or arrived mode, so
	 * the previous middle content stays.
	 */
	private boolean isStopped = false;

	/**
	 * True while the recalc footer is shown. It hides header alerts in updateControls, stops
	 * preHandleTrip from starting another recalculation, and stops pedestrian map requests in
	 * refreshMiddle.
	 */
	private boolean isProcessingRecalc = false;

	private static NavView sNavView;

	/**
	 * When true, the next getNavView shuts down any existing NavView and builds a new one.
	 */
	private static boolean needCreateNavView = true;

	void setIsStopped(boolean isStopped) {
		this.isStopped = isStopped;
	}

	boolean isStopped() {
		return this.isStopped;
	}

	void releaseTileMap() {
		if (mTileMap != null) {
			mTileMap.getTileMapView().onDestoryMapView();
		}
	}

	/**
	 * Tears the screen down in a fixed order: keyguard off, shared NavView paused and shut down,
	 * footer destroyed, every slot emptied, tile map released. The static frame and NavView are
	 * also set to null, so the next instance builds them again through get3DParent.
	 */
	public void destroy() {
		BackLightManager.getInstance().setKeyGuard(context, false);
		if (sNavView != null) {
			sNavView.onPause();
			sNavView.shutdown();
		}
		if (mFooter != null) {
			mFooter.destroy();
		}
		mFooter = null;
		if (mHeaderParent != null) {
			mHeaderParent.removeAllViews();
		}
		mHeaderParent = null;
		if (mMiddleParent != null) {
			mMiddleParent.removeAllViews();
		}
		mMiddleParent = null;
		if (s3DParent != null) {
			s3DParent.removeAllViews();
		}
		s3DParent = null;
		if (mFooterParent != null) {
			mFooterParent.removeAllViews();
		}
		mFooterParent = null;
		releaseTileMap();
		mTileMap = null;
		sNavView = null;
		mDashBoard = null;
		mHeader = null;
		mCompass = null;
		mTrip = null;
	}

	/**
	 * Records the perspective before switching, so initMiddle and getNavView build the NavView in
	 * that perspective.
	 */
	public void switchMode(short mode, ITrip trip, boolean is3D) {
		if (is3D) {
			NavigatorView.mNavigatorLeaveView = NavigatorView.NAVIGATOR_LEAVE_VIEW_3D;
		} else {
			NavigatorView.mNavigatorLeaveView = NavigatorView.NAVIGATOR_LEAVE_VIEW_2D;
		}
		switchMode(mode, trip);
	}

	public static void setNavigatorLeaveViewMode(boolean is3D) {
		if (is3D) {
			NavigatorView.mNavigatorLeaveView = NavigatorView.NAVIGATOR_LEAVE_VIEW_3D;
		} else {
			NavigatorView.mNavigatorLeaveView = NavigatorView.NAVIGATOR_LEAVE_VIEW_2D;
		}
	}

	/**
	 * Does nothing when the mode is unchanged and the view is already initialized. Navigation
	 * becomes startup while the trip has no initial route match, roaming overrides both to
	 * dashboard, and recalc becomes navigation. Example: navigation asked for with an unmatched
	 * trip and no roaming gives MODE_STARTUP. initMiddle runs first because it sets sNavView,
	 * which reset3DFrameHeight reads at the end, and updateControls needs the header that
	 * initHeader builds. Any exception is logged and swallowed, and isInitialed stays false, so
	 * the next call tries again.
	 */
	public void switchMode(short mode, ITrip trip) {
		try {
			if(mode != mMode || !this.isInitialed){
				Nimlog.i("MODE", "switch from : " + this.mMode + " to : " + mode + " inited " + isInitialed);
				this.mMode = mode;
				if (mMode == NavigatorView.MODE_NAVIGATION) {
					if (trip != null && !trip.getNavigationState().isInitialRouteMatch()) {
						this.mMode = NavigatorView.MODE_STARTUP;
					}
					if (this.isRoaming) {
						this.mMode = NavigatorView.MODE_DASHBOARD;
					}
				}
				if (mMode == NavigatorView.MODE_RECALC) {
					this.mMode = NavigatorView.MODE_NAVIGATION;
				}

				// Pauses the GL view before the dashboard takes its place.
				if (mMode == NavigatorView.MODE_DASHBOARD && sNavView != null) {
					sNavView.onPause();
				}

				initMiddle(trip);
				initHeader(trip);
				initFooter(trip);
				updateControls(trip);
				addHistory(mMode);
				updateOtherStatus();
				this.reset3DFrameHeight();
				this.isInitialed = true;
			}
		} catch (Exception e) {
			Nimlog.i(this, "Error ocurr when switch mode " + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Keeps the screen on in every mode except arrived, shows any pending recalc footer once, and
	 * closes the menu dialog. The cast requires context to be a NavigationMainActivity.
	 */
	private void updateOtherStatus() {
		if (mMode == MODE_ARRIVED) {
			this.setKeepScreenOn(false);
		} else {
			BackLightManager.getInstance().activeScreenBackLight(context);
			this.setKeepScreenOn(true);
		}
		this.hideCloudViewIfNeed();
		if (needAddRecalcFooter) {
			showRecalc(4, 0);
			this.needAddRecalcFooter = false;
		}
		((NavigationMainActivity) context).closeMenuDialog();
	}

	private void hideCloudViewIfNeed() {
		// The cloud view is hidden in 2D and in pedestrian mode.
		if ((NavigatorView.mNavigatorLeaveView == NavigatorView.NAVIGATOR_LEAVE_VIEW_2D || isPedMode) && mHeader != null) {
			mHeader.setCloudViewVisibility(View.GONE);
		}
	}

	/**
	 * Static, so every instance shares one mode history.
	 */
	private static BrowseHistoryStack history = new BrowseHistoryStack((byte) 0);

	/**
	 * Startup, navigation and arrived first push MODE_NAVIGATION. If the top is then navigation or
	 * dashboard and the mode is one of those, the top is replaced instead of stacked. Example:
	 * navigation pushes NAV, then pops it and pushes NAV again, which nets one entry. Startup
	 * pushes NAV and then STARTUP.
	 */
	private void addHistory(short mode) {
		if (mode == MODE_STARTUP || mode == MODE_NAVIGATION || mode == MODE_ARRIVED) {
			NavigatorView.getHistory().push(MODE_NAVIGATION);
		}
		if ((NavigatorView.getHistory().peek() == MODE_NAVIGATION || NavigatorView.getHistory().peek() == MODE_DASHBOARD)
				&& (mode == MODE_NAVIGATION || mode == MODE_DASHBOARD)) {
			NavigatorView.getHistory().pop();
			NavigatorView.getHistory().push(mode);
		} else {
			NavigatorView.getHistory().push(mode);
		}
	}

	public boolean needShowRecalcFooter() {
		return (mMode == MODE_DASHBOARD || mMode == MODE_NAVIGATION || mMode == MODE_STARTUP);
	}

	/**
	 * Returns -1 without a NavView. Elsewhere in this class the values 2 and 3 stand for the 2D
	 * and 3D perspectives.
	 */
	private int getNavViewPerspectivMode() {
		return (sNavView == null ? -1 : sNavView.getPerspective());
	}

	/**
	 * Flips the perspective between 2 and 3 and keeps the current view mode. The cloud view shows
	 * only in 3D, and the choice is stored in the leave-view value so a rebuilt NavView keeps it.
	 * The frame margin is reset even when the perspective is neither value.
	 */
	public void togglePerspective() {
		if (sNavView != null) {
			if (sNavView.getPerspective() == 2) {
				sNavView.setViewMode(sNavView.getViewMode(), 3);
				mHeader.setCloudViewVisibility(View.VISIBLE);
				NavigatorView.mNavigatorLeaveView = NAVIGATOR_LEAVE_VIEW_3D;
			} else if (sNavView.getPerspective() == 3) {
				sNavView.setViewMode(sNavView.getViewMode(), 2);
				mHeader.setCloudViewVisibility(View.GONE);
				NavigatorView.mNavigatorLeaveView = NAVIGATOR_LEAVE_VIEW_2D;
			}
			this.reset3DFrameHeight();
		}
	}

	/**
	 * Inflates the navigator layout and looks up its slots, but fills none of them. fillFirstTrip
	 * or a later switchMode does that. get3DParent with false reuses the static frame if there is
	 * one; otherwise it builds the frame together with a NavView.
	 */
	public NavigatorView(Context context, short mode, final Handler handler) {
		super(context);
		this.context = context;
		this.mMode = mode;
		addHistory(mode);
		this.isRoaming = TripUtils.isRoaming(context);
		this.isPedMode = TripUtils.isPedMode(context);
		this.setKeepScreenOn(true);
		BackLightManager.getInstance().setKeyGuard(context, true);

		mNavigator = LayoutInflater.from(context).inflate(R.layout.navigator, null);
		this.addView(mNavigator, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mHeaderParent = ((FrameLayout) mNavigator.findViewById(R.id.navigator_header_parent));
		get3DParent(context, false);
		mMiddleParent = ((FrameLayout) mNavigator.findViewById(R.id.navigator_navview_parent));

		mFooterParent = ((FrameLayout) mNavigator.findViewById(R.id.navigator_footer_parent));
		mCompass = (CompassView) mNavigator.findViewById(R.id.navigator_compass);
		mRoadName = (TextView) mNavigator.findViewById(R.id.navigator_road_name);
		mZoomButton = (ZoomButtonWidget) mNavigator.findViewById(R.id.navigator_zoom_button);
	}

	/**
	 * Works only in GL modes. It clears isInitialed and sets the rebuild flag, so switchMode
	 * rebuilds every slot with a new NavView. A stored dashboard leave state replaces the current
	 * mode.
	 */
	void resume(ITrip trip) {
		this.mTrip = trip;
		if (this.isGLViewMode()) {
			Nimlog.i("MODE", "resume mode is " + mMode);
			this.isInitialed = false;
			if (NavigatorView.mNavigatorLeaveView == NAVIGATOR_LEAVE_VIEW_DB) {
				this.mMode = MODE_DASHBOARD;
			}
			needCreateNavView = true;
			switchMode(mMode, mTrip);
		}
	}

	void resumeNavView() {
		if (isGLViewMode()) {
			Nimlog.i("MODE", "resume navView " + mMode);
			if (sNavView != null) {
				sNavView.onResume();
			}
			this.reset3DFrameHeight();
		}
	}

	void pauseNavView() {
		if (isGLViewMode()) {
			Nimlog.i("MODE", "pause navView " + mMode);
			if (sNavView != null) {
				sNavView.onPause();
			}
		}
	}

	/**
	 * Turns the current mode into a leave value for setResume. Startup gives NO, dashboard gives
	 * DB, and perspective 2 gives 2D, with any other perspective giving 3D. Pedestrian mode or a
	 * missing NavView gives NO.
	 */
	public byte getNavViewState() {
		return mMode == MODE_STARTUP ? NAVIGATOR_LEAVE_VIEW_NO
				: (mMode == MODE_DASHBOARD ? NAVIGATOR_LEAVE_VIEW_DB
						: ((sNavView != null && !isPedMode) ? (sNavView.getPerspective() == 2 ? NAVIGATOR_LEAVE_VIEW_2D
								: NAVIGATOR_LEAVE_VIEW_3D)
								: NAVIGATOR_LEAVE_VIEW_NO));
	}

	/**
	 * Stores the view to restore and whether the next switchMode must show the recalc footer.
	 */
	void setResume(byte state, boolean status) {
		BackLightManager.getInstance().activeScreenBackLight(context);
		NavigatorView.mNavigatorLeaveView = state;
		this.needAddRecalcFooter = status;
		Nimlog.i("MODE", "stroed state " + mNavigatorLeaveView + " status " + status);
	}

	/**
	 * Never true in pedestrian mode. Otherwise it is true for arrived, navigation and startup.
	 */
	public boolean isGLViewMode() {
		return isPedMode ? false : (mMode == NavigatorView.MODE_ARRIVED || mMode == NavigatorView.MODE_NAVIGATION
				|| mMode == NavigatorView.MODE_STARTUP);
	}

	private void addArrivedControls() {
		int id = this.isRoaming ? R.id.navigator_arrive_text_cover : R.id.navigator_arrive_cover;
		if (mNavigator != null) {
			mNavigator.findViewById(id).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Consumes the back key only in arrived mode, by sending the activity back to its main view.
	 * In every other mode it returns false so the caller handles the key.
	 */
	public boolean handleBackKey(ITrip trip) {
		boolean isHandleByNavView = false;
		this.mTrip = trip;
		if (this.mMode == MODE_ARRIVED) {
			((NavigationMainActivity) this.context).arriveBackToMainView();
			isHandleByNavView = true;
		}
		return isHandleByNavView;
	}

	/**
	 * Picks navigation or startup from the trip's route match, then switches. In those modes a
	 * null trip throws here; the exception is logged and no views are built.
	 */
	private void initControls(ITrip trip) {
		try {
			if (mMode == NavigatorView.MODE_NAVIGATION || mMode == NavigatorView.MODE_STARTUP) {
				if (trip.getNavigationState().isInitialRouteMatch()) {
					mMode = NavigatorView.MODE_NAVIGATION;
				} else {
					mMode = NavigatorView.MODE_STARTUP;
				}
			}
			switchMode(mMode, trip);
			TripUtils.profileNav("initControls");
			Nimlog.e("MODE", "init " + mMode);
		} catch (Exception e) {
			Nimlog.i(this, "Error ocurr when init Controls " + e.toString());
			e.printStackTrace();
		}
	}

	private void initHeader(ITrip trip) {
		try {
			// While roaming, the header is always built as a dashboard header.
			short mode = isRoaming ? NavigatorView.MODE_DASHBOARD : mMode;
			mHeader = new NavigatorHeaderView(context, mode, trip);
			if(dynHeader != null){
				this.removeView(dynHeader);
				dynHeader = null;
			}
			// The header is rebuilt on every call, and the dynamic header is added again only for
			// navigation and startup.
			mHeaderParent.removeAllViews();
			mHeaderParent.addView(mHeader, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			if ((mode == NavigatorView.MODE_NAVIGATION || mode == NavigatorView.MODE_STARTUP)) {
				if (dynHeader == null) {
					dynHeader = mHeader.createDynamicHeader(trip);
					this.addView(dynHeader, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				} else {
					dynHeader.setVisibility(View.VISIBLE);
				}
			} else {
				if (dynHeader != null) {
					dynHeader.setVisibility(View.GONE);
				}
			}
			mHeader.showAndUpdateAlert(trip, gpsAlertOn);
		} catch (Exception e) {
			Nimlog.i(this, "Exception when init header " + e.toString());
			e.printStackTrace();
		}
	}

	private void initFooter(ITrip trip) {
		try {
			// A recalc footer on the old footer must be removed before that footer is replaced.
			if (isProcessingRecalc) {
				mFooter.removeRecalcFooter(mFooterParent);
				isProcessingRecalc = false;
			}
			mFooter = new NavigatorFooterView(context, mMode, trip);
			mFooterParent.removeAllViews();
			// Arrived mode gives the footer parent a fixed height of 60 dp.
			if (mMode == MODE_ARRIVED) {
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						Utilities.dipToPix(context, 60));
				mFooterParent.setLayoutParams(p);
			}
			mFooterParent.addView(mFooter, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			Nimlog.i(this, "Exception when init footer " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Type 4 adds the recalc footer, type 2 only updates its progress, and any other type removes
	 * it. Adding or removing also reruns updateControls to hide or restore the header alerts.
	 * Nothing happens while there is no footer.
	 */
	void showRecalc(int type, int progress) {
		try {
			if (type == 4) {
				if (mFooter != null) {
					mFooter.addRecalcFooter(mFooterParent);
					this.isProcessingRecalc = true;
					this.updateControls(mTrip);
				}
			} else if (type == 2) {
				if (mFooter != null) {
					mFooter.setRecalcProgress(progress);
				}
			} else {
				if (mFooter != null) {
					mFooter.removeRecalcFooter(mFooterParent);
					this.isProcessingRecalc = false;
					this.updateControls(mTrip);
				}
			}
		} catch (Exception e) {
			Nimlog.i(this, "Exception when show recalc " + e.toString());
			e.printStackTrace();
		}
	}

	boolean isShowingRecalcFooter() {
		return isProcessingRecalc;
	}

	void setStartDetour(ITrip trip) {
		isStartDetour = true;
		this.markAsExceed(trip);
	}

	/**
	 * The flag makes the next pedestrian or dashboard refresh a full one.
	 */
	void markAsExceed(ITrip trip) {
		this.hasExceed = true;
		Nimlog.i("Exceed", "Exceed " + hasExceed);
	}

	/**
	 * Chooses the middle content for the current mode. Navigation uses NavView view mode 2 with
	 * perspective 3, or 2 when the leave state is 2D. Startup uses createStartUpView, and arrived
	 * in pedestrian mode reuses the tile map, building one only if none exists. The early returns
	 * while stopped skip handleMiddleViewChange and leave the old content. Roaming skips all of
	 * this.
	 */
	private void initMiddle(ITrip trip) {
		View middleContent = null;
		try {
			if (false == isRoaming) {
				switch (mMode) {
					case NavigatorView.MODE_NAVIGATION:
						if (!isPedMode) {
							if (this.isStopped) {
								Nimlog.i("MODE", "Avoid create NavView when activity stopped. Mode is " + mMode);
								return;
							}
							sNavView = getNavView(context);
							int perspective = 3;
							if (mNavigatorLeaveView == NAVIGATOR_LEAVE_VIEW_2D) {
								perspective = 2;
							}
							sNavView.setViewMode(2, perspective);
							middleContent = sNavView;
							refreshCompass(trip);
						} else {
							middleContent = createPedNavView();
						}
						break;
					case NavigatorView.MODE_STARTUP:
						if (isPedMode) {
							middleContent = createPedNavView();
						} else {
							middleContent = createStartUpView(0, 0);
							refreshCompass(trip);
						}
						break;
					case NavigatorView.MODE_DASHBOARD:
						mDashBoard = new DirectionListView(context, trip, true);
						middleContent = mDashBoard;
						break;
					case NavigatorView.MODE_ARRIVED:
						if (!isPedMode) {
							if (this.isStopped) {
								Nimlog.i("MODE", "Avoid create NavView when activity stopped. Mode is " + mMode);
								return;
							}
							sNavView = getNavView(context);
							middleContent = sNavView;
						} else {
							if (mTileMap == null) {
								createPedNavView();
							}
							middleContent = mTileMap;
						}
						break;
					default:
						Nimlog.i(this, "Unknown mode ." + mMode);
						break;
				}
				this.handleMiddleViewChange(middleContent, trip);
			} else {
				this.handleRoamingMiddleViewChange(trip);
			}
		} catch (Exception e) {
			Nimlog.i(this, "Exception when init middle " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Builds the roaming dashboard once and afterwards only passes it the trip. On arrival both
	 * the middle slot and the 3D frame are emptied and the arrival cover is shown.
	 */
	private void handleRoamingMiddleViewChange(ITrip trip) {
		try {
			if (mDashBoard == null) {
				mDashBoard = new DirectionListView(this.context, trip, true);
				mMiddleParent.addView(mDashBoard, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				mMiddleParent.setVisibility(View.VISIBLE);
			} else {
				mDashBoard.onGetITripInfo(trip);
			}
			if (mMode == MODE_ARRIVED) {
				mMiddleParent.removeAllViews();
				s3DParent.removeAllViews();
				this.addArrivedControls();
			}
		} catch (Exception e) {
			Nimlog.i(this, "Exception when handle roaming middle view change " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Looks for the current content in the middle slot first, then in the 3D frame. A NavView
	 * always lives in the 3D frame and other views in the middle slot. Example: returning to
	 * navigation with the shared NavView still in the 3D frame finds it equal to the new content,
	 * so it is not added again and is only redrawn below.
	 */
	private void handleMiddleViewChange(View middleContent, ITrip trip) {
		try {
			View former = mMiddleParent.getChildAt(0);
			if (former == null) {
				former = s3DParent.getChildAt(0);
			}
			if (former != middleContent) {
				Nimlog.i("MODE", "add view " + (middleContent == null ? "null" : middleContent.getClass().toString()) + ", mode " + mMode);
				if (former == sNavView && sNavView != null) {
					sNavView.onPause();
				}
				if (former != null) {
					if (former instanceof NavView) {
						s3DParent.removeView(former);
					} else {
						mMiddleParent.removeView(former);
					}
				}
				this.releaseUnusefulView();
				if (mMode == NavigatorView.MODE_NAVIGATION && isPedMode && middleContent instanceof AvatarTileMapView) {
					mMiddleParent.addView(middleContent, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					mMiddleParent.setVisibility(View.VISIBLE);
					this.requestPedNavMap(trip, true);
					this.refreshRoadName(trip);
				} else if (middleContent instanceof NavView) {
					s3DParent.addView(middleContent, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					// INVISIBLE rather than GONE keeps the middle slot's layout space while the 3D
					// frame draws the map.
					mMiddleParent.setVisibility(View.INVISIBLE);
					this.reset3DFrameHeight();
				} else {
					mMiddleParent.addView(middleContent, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					mMiddleParent.setVisibility(View.VISIBLE);
				}
			}
			// Runs whether or not the content changed, so each switch into a GL mode redraws with
			// the current trip.
			if (this.isGLViewMode() && middleContent instanceof NavView && sNavView != null) {
				Nimlog.i("MODE", "redraw navView");
				sNavView.setTrip(trip);
				sNavView.redraw();
				this.refreshRoadName(trip);
			}
			if (mMode == MODE_ARRIVED && (middleContent instanceof NavView || middleContent instanceof AvatarTileMapView)) {
				addArrivedControls();
			}
		} catch (Exception e) {
			Nimlog.i(this, "Exception when handle middle view change " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Frees the views that the new mode does not use. The dashboard case also shuts down the
	 * shared NavView.
	 */
	protected void releaseUnusefulView() {
		switch (mMode) {
			case NavigatorView.MODE_NAVIGATION:
				if (!isPedMode) {
					this.removeMapView();
				}
				mDashBoard = null;
				break;
			case NavigatorView.MODE_STARTUP:
				mDashBoard = null;
				break;
			// The dashboard shuts down the shared NavView and sets the rebuild flag, so
			// returning to navigation builds a fresh NavView.
			case NavigatorView.MODE_DASHBOARD:
				NavigatorView.destroyNavView();
				needCreateNavView = true;
				this.removeMapView();
				break;
			case NavigatorView.MODE_ARRIVED:
				if (!isPedMode) {
					this.removeMapView();
				}
				break;
			default:
				Nimlog.i(this, "Unknown mode ." + mMode);
				break;
		}
	}

	private void removeMapView() {

	}

	/**
	 * Builds a new tile map on each call and replaces mTileMap, then binds the zoom button to it
	 * with the pedestrian zoom settings.
	 */
	private View createPedNavView() {
		mTileMap = new AvatarTileMapView(context, 1);
		// set zoom button to focus on TileMapView
		mZoomButton.associateMap(mTileMap.getTileMapView(), TripUtils.getPedNavZoomLevelsConfig(context),
				TripUtils.getPedNavDefaultZoomConfig(context));
		return mTileMap;
	}

	/**
	 * Uses NavView view mode 1, where navigation uses 2. The same perspective rule applies, and
	 * the NavView draws the stored mTrip.
	 */
	protected View createStartUpView(int width, int height) {
		sNavView = getNavView(context);
		int perspective = 3;
		if (mNavigatorLeaveView == NAVIGATOR_LEAVE_VIEW_2D) {
			perspective = 2;
		}
		sNavView.setViewMode(1, perspective);
		this.reset3DFrameHeight();
		sNavView.setTrip(mTrip);
		sNavView.redraw();
		return sNavView;
	}

	private void requestPedNavMap(final ITrip trip, boolean map) {

		// The flag is logged and then passed to updatePedNavMap with the map's current zoom.
		Nimlog.i("PED", "hasExceed=" + map + " zoom=" + mTileMap.getTileMapView().getController().getZoom());

		if (mTileMap != null && trip != null) {
			mTileMap.updatePedNavMap(trip, mTileMap.getTileMapView().getController().getZoom(), map);
		}
	}

	/**
	 * Only navigation and startup get a new header. The cloud-view rule is applied again
	 * afterwards for the current header.
	 */
	void changeOrientation(int orientation) {
		if (mMode == NavigatorView.MODE_NAVIGATION || mMode == NavigatorView.MODE_STARTUP) {
			this.initHeader(mTrip);
		}
		this.hideCloudViewIfNeed();
	}

	/**
	 * Builds a new NavView when there is none or the rebuild flag is set, and shuts down the old
	 * one first. Perspective 2 is set only for a 2D leave state. Every other value, -1 and DB
	 * included, is stored back as 3D. Example: after resetNavigatorLeaveView, the next build is
	 * 3D. The flag is then cleared.
	 */
	private static NavView getNavView(Context context) {
		Nimlog.i("MODE", "NavView is null: " + (sNavView == null));
		if (sNavView == null || NavigatorView.needCreateNavView == true) {
			NavigatorView.destroyNavView();
			sNavView = new NavView(context, AppBuildConfig.DEFAULT_NAV_POI);
			sNavView.setViewMode(2);
			if (NavigatorView.mNavigatorLeaveView == NAVIGATOR_LEAVE_VIEW_2D) {
				sNavView.setPerspective(2);
				NavigatorView.mNavigatorLeaveView = NavigatorView.NAVIGATOR_LEAVE_VIEW_2D;
			} else {
				NavigatorView.mNavigatorLeaveView = NavigatorView.NAVIGATOR_LEAVE_VIEW_3D;
			}
			NavigatorView.needCreateNavView = false;
		}
		Nimlog.i("MODE", "Finish create , NavView is null: " + (sNavView == null));
		return sNavView;
	}

	public static void destroyNavView() {
		Nimlog.i("MODE", "Destroy NavView");
		if (sNavView != null) {
			sNavView.onPause();
			sNavView.shutdown();
			sNavView = null;
		}
	}

	/**
	 * Does the same pause, shutdown and clear as destroyNavView.
	 */
	public void destroyNavViewWithoutShutDown() {
		Nimlog.i("MODE", "Destroy NavView");
		if (sNavView != null) {
			sNavView.onPause();
			sNavView.shutdown();
			sNavView = null;
		}
	}

	/**
	 * The flag is stored even without a header, so the next initHeader or updateControls picks it
	 * up.
	 */
	protected void setGpsAlertOn(boolean on) {
		this.gpsAlertOn = on;
		if (this.mHeader != null) {
			this.mHeader.setGpsAlertOn(this.gpsAlertOn);
		}
	}

	protected void refreshAlert(ITrip trip) {
		if (this.mHeader != null) {
			this.mHeader.showAndUpdateAlert(trip, gpsAlertOn);
		}
	}

	boolean isShowingGpsAlert() {
		return this.gpsAlertOn;
	}

	/**
	 * While the recalc footer shows, only the header alert is hidden and the overlays stay as they
	 * are. Otherwise the compass, zoom button and road name are shown or hidden by roaming, mode
	 * and pedestrian state. In navigation mode the road name is left to refreshRoadName. mHeader
	 * must already exist.
	 */
	private void updateControls(ITrip trip) {
		if (this.isShowingRecalcFooter()) {
			mHeader.hideAlert(trip, gpsAlertOn);
		} else {
			mHeader.showAndUpdateAlert(trip, gpsAlertOn);
			if (isRoaming) {
				mCompass.setVisibility(View.GONE);
				mZoomButton.setVisibility(View.GONE);
				mRoadName.setVisibility(View.GONE);
			} else if (mMode == MODE_NAVIGATION) {
				if (isPedMode) {
					mZoomButton.setVisibility(View.VISIBLE);
					mCompass.setVisibility(View.GONE);
				} else {
					mCompass.setVisibility(View.VISIBLE);
					mZoomButton.setVisibility(View.GONE);
				}
			} else if (mMode == MODE_DASHBOARD) {
				mCompass.setVisibility(View.GONE);
				mZoomButton.setVisibility(View.GONE);
				mRoadName.setVisibility(View.GONE);
			} else if (mMode == MODE_STARTUP) {
				if (isPedMode) {
					mZoomButton.setVisibility(View.VISIBLE);
					mCompass.setVisibility(View.GONE);
				} else {
					mCompass.setVisibility(View.VISIBLE);
					mZoomButton.setVisibility(View.GONE);
				}
				mRoadName.setVisibility(View.VISIBLE);
			} else {
				mCompass.setVisibility(View.GONE);
				mZoomButton.setVisibility(View.GONE);
				mRoadName.setVisibility(View.GONE);
			}
		}

	}

	public void fillFirstTrip(ITrip trip) {
		try {
			this.mTrip = trip;
			initControls(this.mTrip);
		} catch (Exception e) {
			Nimlog.d(this, "Exception when fill first trip");
			e.printStackTrace();
		}
	}

	/**
	 * Builds the layout, then fills it with the first trip.
	 */
	public NavigatorView(Context context, final Handler handler, short mode, ITrip trip) {
		this(context, mode, handler);
		this.fillFirstTrip(trip);
	}

	/**
	 * Keeps a null trip and returns without refreshing anything. When preHandleTrip returns false,
	 * no slot is refreshed. Each slot refresh has its own try, so a failure in one does not skip
	 * the others.
	 */
	@Override
	public void onGetITripInfo(ITrip trip) {
		this.mTrip = trip;
		try {
			if (this.mTrip == null) {
				// a null trip is allowed here, nothing is updated
				Nimlog.i(this, "Trip is null ");
				return;
			}
			if(preHandleTrip(trip) == false) {
				Nimlog.i(this, "Return before fill views .");
				return;
			}
		} catch (Exception e) {
			Nimlog.i(this, "Exception popup when nav: " + e.toString());
			e.printStackTrace();
		}
		try {
			mHeader.onGetITripInfo(this.mTrip);
		} catch (Exception e) {
			Nimlog.i(this, "Exception popup when refresh header: " + e.toString());
			e.printStackTrace();
		}
		try {
			this.refreshMiddle(this.mTrip);
		} catch (Exception e) {
			Nimlog.i(this, "Exception popup when refresh middle: " + e.toString());
			e.printStackTrace();
		}
		try {
			mFooter.onGetITripInfo(this.mTrip);
		} catch (Exception e) {
			Nimlog.i(this, "Exception popup when refresh footer: " + e.toString());
			e.printStackTrace();
		}

	}

	// return :whether allow to continue udpate footer and header
	private boolean preHandleTrip(ITrip trip) {
		// Starts at false, so an exception or a missing navigation state stops the update. Without
		// a first GPS fix it only sets hasExceed. Startup with a route match switches to
		// navigation, or to dashboard while roaming, and goes on. While navigating or in
		// dashboard, off the route, not on a ferry and not already recalculating: a pending detour
		// asks the activity to recalculate and returns false. Otherwise navigation is rebuilt
		// through MODE_RECALC and the update goes on.
		boolean ret = false;
		try {
			if (trip == null || trip.getNavigationState() == null) {
				return false;
			}
			this.setGpsAlertOn(false);
			this.refreshAlert(trip);

			NavigationState ns = trip.getNavigationState();

			if(!ns.isFirstFixDone()) {
				hasExceed = true;
			} else {
				// process trip
				short modeToCheck = (isRoaming ? MODE_DASHBOARD : MODE_NAVIGATION);

				if (mMode == MODE_STARTUP && ns.isInitialRouteMatch()) {
					switchMode(modeToCheck, trip);
				} else if ((this.mMode == NavigatorView.MODE_DASHBOARD || this.mMode == NavigatorView.MODE_NAVIGATION) && !ns.isInitialRouteMatch() && !TripUtils.isOnFerry(trip) && !trip.getNavigationState().isRecalcRoute()){
					if(this.isStartDetour){
						this.isProcessingRecalc = true;
						((NavigationMainActivity)this.context).triggerRecalculate(6, false);
						this.isStartDetour = false;
					} else if(!this.isProcessingRecalc){
						//trigger recalculate
						if(this.mMode == NavigatorView.MODE_NAVIGATION){
							switchMode(MODE_RECALC, trip);
						}
						ret = true;
					} else {
						ret = true;
					}
				} else {
					ret = true;
				}
				
			}
		} catch (Exception e) {
			Nimlog.i(this, "Error ocurr when prehandle trip " + e.toString());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * True for navigation, startup and dashboard.
	 */
	public boolean isTrackingMode() {
		return (this.mMode == MODE_NAVIGATION || this.mMode == MODE_STARTUP || this.mMode == MODE_DASHBOARD);
	}

	/**
	 * Refreshes the middle by mode. The NavView is redrawn along with the alert, compass and road
	 * name. The pedestrian map is sent a full request once after hasExceed, and otherwise only
	 * while no recalculation is running. The dashboard is sent a full refresh the same way. In
	 * arrived mode, pedestrian state is read from TripUtils and not from the field.
	 */
	protected void refreshMiddle(ITrip trip) {
		try {
			if (this.isRoaming) {
				this.refreshRoamingMiddle(trip);
			} else if (this.mMode == NavigatorView.MODE_NAVIGATION || this.mMode == NavigatorView.MODE_STARTUP) {
				// Update NavView
				if (!isPedMode) {
					if (sNavView != null) {
						sNavView.setTrip(trip);
						sNavView.redraw();
						this.refreshAlert(trip);
						this.refreshCompass(trip);
						refreshRoadName(trip);
					}
				} else {
					if (mTileMap != null) {
						this.refreshRoadName(trip);
						if (this.hasExceed) {
							this.requestPedNavMap(trip, true);
							this.hasExceed = false;
						} else if (trip.getNavigationState() != null && !this.isProcessingRecalc) {
							this.requestPedNavMap(trip, false);
						}
					}
				}
			} else if (this.mMode == NavigatorView.MODE_DASHBOARD) {
				if (mDashBoard != null) {
					if (this.hasExceed) {
						Nimlog.i("Exceed", "Exceed refresh " + hasExceed);
						mDashBoard.refreshDashBoard(trip);
						this.hasExceed = false;
					} else {
						// Update DashBoard
						mDashBoard.onGetITripInfo(trip);
					}
				}
			} else if (this.mMode == NavigatorView.MODE_ARRIVED) {
				if (TripUtils.isPedMode(context)) {
					this.requestPedNavMap(trip, false);
				}
			}
		} catch (Exception e) {
			Nimlog.i(this, "Error ocurr when refresh middle " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Once arrived, nothing is refreshed. Otherwise the dashboard is updated, with a full refresh
	 * once after hasExceed.
	 */
	private void refreshRoamingMiddle(ITrip trip) {
		if (this.mMode == NavigatorView.MODE_ARRIVED) {
			// nothing to refresh once arrived
		} else {
			if (mDashBoard != null) {
				if (this.hasExceed) {
					Nimlog.i("Exceed", "Exceed refresh " + hasExceed);
					mDashBoard.refreshDashBoard(trip);
					this.hasExceed = false;
				} else {
					// Update DashBoard
					mDashBoard.onGetITripInfo(trip);
				}
			}
		}
	}

	private void refreshRoadName(ITrip trip) {
		try {
			if (mRoadName != null) {
				String currentRoad = TripUtils.getCurrentRoadInfo(context, trip);
				// A null, empty or "--" road hides the label, but its text is still set.
				if (currentRoad != null && !currentRoad.equals("") && !currentRoad.equals("--")) {
					mRoadName.setVisibility(View.VISIBLE);
				} else {
					mRoadName.setVisibility(View.GONE);
				}
				mRoadName.setText(currentRoad);
			}
		} catch (Exception e) {
			Nimlog.i(this, "Error ocurr when refresh road name " + e.toString());
			e.printStackTrace();
		}
	}

	private void refreshCompass(ITrip trip) {
		try {
			if (mCompass != null) {
				float degree = TripUtils.getCompassDegree(trip);
				mCompass.setAngle(degree);
			}
		} catch (Exception e) {
			Nimlog.i(this, "Error ocurr when refresh incident " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Sets the leave view to none, so the next new NavView is 3D.
	 */
	public static void resetNavigatorLeaveView() {
		NavigatorView.mNavigatorLeaveView = -1;
	}

	/**
	 * Builds the options menu for the current mode. The perspective item offers the opposite of
	 * the current NavView perspective. Off a ferry, pedestrian mode gets recalculate and driving
	 * gets detour. In dashboard mode, detour also needs a trip, and both perspectives are offered
	 * as submenus. Find and share are added in every mode except arrived.
	 */
	final void addMenuItems(Menu menu) {
		if (mMode == MODE_NAVIGATION) {

			if (!TripUtils.isPedMode(context)) {
				if (this.getNavViewPerspectivMode() == 2) {
					menu.add(0, 12, 0, context.getString(R.string.IDS_3D_VIEW)).setIcon(R.drawable.menu_3d);
				} else if (this.getNavViewPerspectivMode() == 3) {
					menu.add(0, 12, 0, context.getString(R.string.IDS_2D_VIEW)).setIcon(R.drawable.menu_2d);
				}
			}
			menu.add(0, 20, 0, context.getString(R.string.IDS_LIST)).setIcon(R.drawable.menu_list);
			menu.add(0, 30, 0, context.getString(R.string.IDS_DASHBOARD)).setIcon(R.drawable.menu_dashboard);
			if (!TripUtils.isOnFerry(mTrip)) {
				if (TripUtils.isPedMode(context)) {
					menu.add(0, 19, 0, context.getString(R.string.IDS_RECALCULATE))
							.setIcon(R.drawable.menu_refresh);
				} else {
					menu.add(0, 7, 0, context.getString(R.string.IDS_DETOUR)).setIcon(R.drawable.menu_detour);
				}
			}

			menu.add(0, 1, 0, context.getString(R.string.IDS_TRIP_SUMMARY)).setIcon(R.drawable.menu_trip_summary);
			if (TripUtils.hasTrafficIncident(mTrip)) {
				menu.add(0, 10, 0, context.getString(R.string.IDS_INCIDENTS)).setIcon(R.drawable.menu_incidents);
			}
		} else if (mMode == MODE_STARTUP) {
			if (this.getNavViewPerspectivMode() == 2) {
				menu.add(0, 12, 0, context.getString(R.string.IDS_3D_VIEW)).setIcon(R.drawable.menu_3d);
			} else if (this.getNavViewPerspectivMode() == 3) {
				menu.add(0, 12, 0, context.getString(R.string.IDS_2D_VIEW)).setIcon(R.drawable.menu_2d);
			}
			menu.add(0, 20, 0, context.getString(R.string.IDS_LIST)).setIcon(R.drawable.menu_list);
			menu.add(0, 30, 0, context.getString(R.string.IDS_DASHBOARD)).setIcon(R.drawable.menu_dashboard);
			menu.add(0, 1, 0, context.getString(R.string.IDS_TRIP_SUMMARY)).setIcon(R.drawable.menu_trip_summary);
			if (!TripUtils.isOnFerry(mTrip)) {
				if (!TripUtils.isPedMode(context)) {
					menu.add(0, 7, 0, context.getString(R.string.IDS_DETOUR)).setIcon(R.drawable.menu_detour);
				} else {
					menu.add(0, 19, 0, context.getString(R.string.IDS_RECALCULATE)).setIcon(
							R.drawable.menu_refresh);
				}
			}

			if (TripUtils.hasTrafficIncident(mTrip)) {
				menu.add(0, 10, 0, context.getString(R.string.IDS_INCIDENTS)).setIcon(R.drawable.menu_incidents);
			}
		} else if (mMode == MODE_DASHBOARD) {
			if (TripUtils.isPedMode(context)) {
				// show the display of ped nav
				menu.add(0, 28, 0, context.getString(R.string.IDS_MAP)).setIcon(R.drawable.menu_map);
			} else {
				menu.addSubMenu(0, 24, 0, context.getString(R.string.IDS_3D_VIEW)).setIcon(R.drawable.menu_3d);
				menu.addSubMenu(0, 25, 0, context.getString(R.string.IDS_2D_VIEW)).setIcon(R.drawable.menu_2d);
			}
			menu.add(0, 30, 0, context.getString(R.string.IDS_DASHBOARD)).setIcon(R.drawable.menu_dashboard);
			if (!TripUtils.isOnFerry(mTrip)) {
				if (TripUtils.isPedMode(context)) {
					menu.add(0, 19, 0, context.getString(R.string.IDS_RECALCULATE)).setIcon(
							R.drawable.menu_refresh);
				} else if (mTrip != null) {
					menu.add(0, 7, 0, context.getString(R.string.IDS_DETOUR)).setIcon(R.drawable.menu_detour);
				}
			}

			menu.add(0, 1, 0, context.getString(R.string.IDS_TRIP_SUMMARY)).setIcon(R.drawable.menu_trip_summary);
			if (TripUtils.hasTrafficIncident(mTrip)) {
				menu.add(0, 10, 0, context.getString(R.string.IDS_INCIDENTS)).setIcon(R.drawable.menu_incidents);
			}
		}
		if (mMode != MODE_ARRIVED) {
			menu.add(0, 14, 0, context.getString(R.string.IDS_FIND)).setIcon(R.drawable.menu_find);
			menu.add(0, 8, 0, context.getString(R.string.IDS_SHARE)).setIcon(R.drawable.menu_share);
		}

		// while roaming only share, detour and dashboard stay enabled
		if (TripUtils.isRoaming(context)) {
			// The items are disabled rather than removed, so they stay visible.
			for (int i = 0; i < menu.size(); ++i) {
				MenuItem item = menu.getItem(i);
				if ((item.getItemId() != 8)
						&& (item.getItemId() != 7)
						&& (item.getItemId() != 30)) {
					item.setEnabled(false);
				}
			}
		}
	}

	/**
	 * With canClear, the old frame is dropped and a rebuild is flagged. A new frame gets fixed
	 * pixel padding and the NavView from getNavView. An existing frame is returned unchanged.
	 */
	static FrameLayout get3DParent(Context context, boolean canClear) {
		if (canClear && s3DParent != null) {
			s3DParent.removeAllViews();
			s3DParent = null;
			NavigatorView.needCreateNavView = true;
		}
		if (s3DParent == null) {
			s3DParent = new FrameLayout(context);
			s3DParent.setPadding(0, 83, 0, 81);
			sNavView = getNavView(context);
			s3DParent.addView(sNavView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		return s3DParent;
	}

	/**
	 * In 3D outside arrived mode the NavView gets a 52-pixel top margin. In every other case the
	 * margin is zero. The view stays bottom-aligned either way.
	 */
	void reset3DFrameHeight() {
		if (sNavView != null && getNavViewPerspectivMode() == 3 && mMode != MODE_ARRIVED) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
					Gravity.BOTTOM);
			lp.setMargins(0, 52, 0, 0);
			sNavView.setLayoutParams(lp);
		} else if (sNavView != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
					Gravity.BOTTOM);
			lp.setMargins(0, 0, 0, 0);
			sNavView.setLayoutParams(lp);
		}
	}

	/**
	 * Does nothing without a NavView. A null trip only redraws it.
	 */
	public void refreshNavView(ITrip trip) {
		if (sNavView != null) {
			if (trip != null) {
				this.refreshMiddle(trip);
			}
			sNavView.redraw();
		}
	}

	/**
	 * Replaces the shared static history for every instance.
	 */
	static void setHistory(BrowseHistoryStack nHistory) {
		history = nHistory;
	}

	static BrowseHistoryStack getHistory() {
		return history;
	}
}
