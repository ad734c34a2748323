/*
 * Hosts the whole navigation flow in one activity: a planning main view, route summary, direction
 * list, maneuver detail, uncertain-GPS map and the live navigator, each swapped into slot 1 of a
 * single root FrameLayout. Requests are built from the main view and sent as UiEngine commands
 * with the inner NavigationCallBack as receiver. Its OnResult routes each reply by type to a
 * handle*Reply method, which stores the trip in mTrip, moves the shared status kept by
 * NavStateObserver through setTripStatus, and shows the matching screen. A BrowseHistoryStack of
 * screen codes lets the back key rebuild earlier screens. Every exit path sets a work code on
 * TripFinishedHandler and then calls finishTrip, which resets per-trip state and hands off.
 */
package com.jalnetec.app.atlasbook.navigation;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ITickerTapeService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.ServiceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.core.DeviceMonitorEngine;
import com.jalnetec.app.atlasbook.core.NavigationController;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.NavigationReply;
import com.jalnetec.app.atlasbook.core.sdk.NavigationRequest;
import com.jalnetec.app.atlasbook.feature.BundleListActivity;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.pal.android.gps.EmulatedGPSImplementation;
import com.jalnetec.pal.android.gps.EmulatedGPSProvider;
import com.jalnetec.pal.android.gps.NimLocation;
import com.jalnetec.pal.gps.GPSPosition;

import dalvik.system.VMRuntime;

import java.lang.ref.WeakReference;

public class NavigationMainActivity extends BaseActivity {

	/**
	 * Item ids for the two debug-only menu entries added in onPrepareOptionsMenu;
	 * onOptionsItemSelected matches them by their literal values 1000000 and 1000001.
	 */
	private static final int MENU_DUMP_MEMORY = 1000000;
	private static final int MENU_SWITCH_GPS = 1000001;
	private Handler handler;
	private NavigationMainView mMainView;
	private UncertainGPSMapView mUncertainGPSView;
	private RouteSummaryView mRouteSummary;
	private NavigatorView mNavigator;
	private DirectionListView mDirections;
	private ManeuverDetailView mManDetail;
	/**
	 * Stack of CURRENT_SHOWING_* codes: showDemandView pushes one on every screen change,
	 * navigateBack pops one, and the stop and abort dialogs push mPendingStackTop back when the
	 * user declines.
	 */
	private BrowseHistoryStack history;
	/**
	 * Route error code that getErrorMessage turns into text; 3000 is the value OnResult treats as
	 * no error, and finishTrip resets it to that.
	 */
	private short mErrorCode;
	/**
	 * Code of the visible screen, set only in showDemandView (plus handleExit); menus, the back
	 * key, reply routing and progress handling all branch on it.
	 */
	private short mCurrShowing;
	/**
	 * History entry popped by navigateBack while a stop confirmation is pending; -1 means none,
	 * and a decline pushes it back onto history.
	 */
	private short mPendingStackTop;
	private NavigationRequest lastRequest;
	/**
	 * Kind of request in flight; onPause saves it through NavigationDataLoader, and reply handlers
	 * and resetRequestingStatus put it back to NONE.
	 */
	private byte mRequesting;
	/**
	 * Set when the user accepts recalculation, including the fallback when the confirm dialog
	 * cannot be shown; handleRecalculationReply clears it and restarts GPS tracking once.
	 */
	private boolean isConfirmedRecalculate;
	/**
	 * Set on entering trip status 4; on arrival or in finishTrip it triggers a "stop" route-state
	 * log and, if client config item 15 is enabled, an analytics upload, and is then cleared.
	 */
	private boolean isNeedTrafficProbe;
	/**
	 * Dialog and id recorded by onPrepareDialog only for id 1016, so showDialogMenu can tell
	 * whether that detour dialog is still on screen.
	 */
	private Dialog mShowingDialog;
	private int mShowingDialogId;
    /**
     * Both listeners are held only through weak references; their getters build a new listener
     * when the reference is unset or cleared.
     */
    private WeakReference<NavigationController.BackgroundOperationListener> mWRBackgroundOpListner;
	private WeakReference<DeviceMonitorEngine.VoiceCallListener> mWRVoiceCallListener;
	/**
	 * Static, so it is shared by every instance of this activity; onCreate sets it to false each
	 * time.
	 */
	private static boolean isFromApp2App;
	private FrameLayout mRoot;
	/**
	 * Overlay used for the slide from the uncertain-GPS map to the navigator; it is made visible
	 * before the slide and hidden again when the animation ends.
	 */
	private AnimationHelperView mAnimHelper;
	/**
	 * The screen view currently sitting in slot 1 of mRoot; showDemandView uses it to decide
	 * whether to animate.
	 */
	private View mCurrentView;
	private DetourView mDetourView;
	private boolean upgradeFlag;
	private NavigationCallBack navCallback;
	private NavStateObserver observer;
	private NavManeuver mSelectedManeuver;
	/**
	 * Trip from the latest reply; null means no route yet, which makes the show* methods issue a
	 * new request instead of showing a screen.
	 */
	private ITrip mTrip;

	/**
	 * Runs before onCreate; Handler() binds to the looper of the thread constructing the activity,
	 * and the NavigationCallBack created here is passed to every UiEngine navigation command.
	 */
	public NavigationMainActivity() {

		handler = new Handler();
		mErrorCode = 3000;
		mCurrShowing = NavigationConstants.CURRENT_SHOWING_MAIN;
		mPendingStackTop = -1;
		mRequesting = NavigationConstants.NONE;
		isConfirmedRecalculate = false;
		isNeedTrafficProbe = false;
		mShowingDialogId = -1;
		upgradeFlag = false;
		navCallback = new NavigationCallBack();
	}

	/**
	 * Builds the root so that child 0 is the 3D map parent and the animation helper sits above it;
	 * showDemandView later inserts screens at index 1, which puts the helper at index 2, on top.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFromApp2App(false);
		history = new BrowseHistoryStack((byte) 0);
		mMainView = new NavigationMainView(this);
		mRoot = new NavigationRootView(this);
		mAnimHelper = new AnimationHelperView(this);
		mAnimHelper
				.setOnAnimationEndListener(new AnimationHelperView.OnAnimationEndListener() {

					public void OnAnimationEnd() {
						mAnimHelper.setVisibility(View.GONE);
					}

					@Override
					public void OnAnimationStart() {
						// Refreshes the navigator with the current trip as the slide begins, so
						// the incoming view has content while it moves in.
						if (mNavigator != null) {
							mNavigator.refreshNavView(mTrip);
						}
					}

				});
		setContentView(mRoot, new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		mRoot.addView(NavigatorView.get3DParent(this, true), 0,
				new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		mRoot.addView(mAnimHelper, new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		// The main view state is restored and MAIN is pushed as the bottom history entry before
		// saved data is loaded, so back navigation always has a main entry to fall back to.
		resumeMainViewState();
		history.push(NavigationConstants.CURRENT_SHOWING_MAIN);
		observer = new NavStateObserver(this);
		// When no previous state was loaded, or isNeedOringinData returns false, the launch action
		// is handled at once; otherwise handleResumeReply handles it after the resume reply
		// arrives.
		boolean hasPrevState = NavigationDataLoader.loadData(this, navCallback);
		if (!hasPrevState || !NavigationActionHandler.isNeedOringinData(this))
			NavigationActionHandler.handleAction(this);
        UiEngine.getInstance(this).handleUiCmd(Constant.NavigationCmd.REGISTER_BACKGROUND_RUNNING_LISTENER,
                new Object[]{getBackgroundOperationListener()}, null);
		UiEngine.getInstance(this).getDeviceMonitorEngine().setVoiceCallListner(getVoiceCallListener());
		EmulatedGPSProvider.GPS_INTERVAL = 1000;
	}

	void updateMainViewResumeBtn(boolean show) {
		if (mMainView != null)
			mMainView.enableResume(show);
	}

	void handleExit() {
		if ("DROID".equalsIgnoreCase("schi400")) {
			ITickerTapeService sbs = ITickerTapeService.Stub
					.asInterface(ServiceManager.getService("tickertape"));
			if (sbs == null)
				Log.i(toString(),
						"**** ITickerTapeService interface not found or connected****");
			else
				Log.i(toString(),
						"**** ITickerTapeService interface found and connected successfully****");
			try {
				sbs.endVZNavView(1);
				UiUtilities.clearTicker();
			} catch (Exception e) {
				Log.e(toString(),
						(new StringBuilder()).append("Exception in NavMainActivity ")
								.append(e.toString()).toString());
			}
		}
		// The visible-screen code is reset to MAIN before NavigationExitHandler takes over the
		// exit.
		mCurrShowing = NavigationConstants.CURRENT_SHOWING_MAIN;
		NavigationExitHandler.handleExit(this);
	}

	void loadNavMainView() {
		showMainView();
		resumeMainViewState();
	}

	private void resumeMainViewState() {
		if (mMainView != null)
			mMainView.restoreSavedState();
	}

	/**
	 * Status -1 does nothing; status 3 or above reopens the navigator, any other status the
	 * direction list.
	 */
	void resumeManueverDetail() {
		if (NavStateObserver.getNavigationStatus() != -1)
			if (NavStateObserver.getNavigationStatus() >= 3)
				showNavigation();
			else
				showDirection();
	}

	protected void onPause() {
		// State is saved before super.onPause; the navigator is paused only while it is the
		// visible screen.
		NavigationDataLoader.saveData(this, mCurrShowing, mNavigator, mMainView,
				mRequesting);
		super.onPause();
		if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR && mNavigator != null)
			mNavigator.pauseNavView();
	}

	protected void onStop() {
		// Tears down the navigator view without shutting navigation down and flags it stopped;
		// onRestart clears the flag and resumes it. Exceptions are logged so super.onStop still
		// runs.
		try {
			if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR && mNavigator != null) {
				mNavigator.destroyNavViewWithoutShutDown();
				mNavigator.setIsStopped(true);
			}
			BackLightManager.getInstance().setKeyGuard(this, false);
		} catch (Exception e) {
			Nimlog.e(this, (new StringBuilder()).append("Error occur when onStop() :")
					.append(e.toString()).toString());
			e.printStackTrace();
		}
		super.onStop();
	}

	protected void onResume() {
		super.onResume();
		int status = NavStateObserver.getNavigationStatus();
		// Below status 10, child 0 is replaced with a fresh 3D parent, since onStop tore the old
		// navigator view down.
		if (status < 10) {
			mRoot.removeViewAt(0);
			mRoot.addView(NavigatorView.get3DParent(this, true), 0,
					new FrameLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR && mNavigator != null) {
			mNavigator.resumeNavView();
			mNavigator.refreshNavView(mTrip);
		}
		// Only statuses 2 through 9 re-run performAction, with no follow-up runnable.
		if (status > 1 && status < 10)
			performAction(true, null);
		Nimlog.i("MODE", "resume");
	}

	protected void onRestart() {
		super.onRestart();
		Nimlog.i("MODE", (new StringBuilder()).append("restart NavigatorView is null ")
				.append(mNavigator == null).append(", Trip is null ")
				.append(mTrip == null).toString());
		// Navigation is resumed only once a first fix exists; the stored leave state and the
		// recalculating flag are handed to the navigator, and the leave state is reset to -1
		// afterwards so it is used once.
		if (mTrip != null && mTrip.getNavigationState() != null)
			if (mNavigator != null && mTrip != null
					&& mTrip.getNavigationState().isFirstFixDone()) {
				NavigationDataLoader.loadState(this);
				mNavigator.setIsStopped(false);
				mNavigator.setResume(
						NavigationDataLoader.getLeaveNavState(),
						NavStateObserver.isRecalculating());
				mNavigator.resume(mTrip);
				mNavigator.refreshNavView(mTrip);
				BackLightManager.getInstance().setKeyGuard(this, true);
				NavigationDataLoader.setLeaveNavState((byte) -1);
			}
	}

	/**
	 * Forward and back navigation both go through showDemandView; the flag only records direction,
	 * and both push the screen code onto history.
	 */
	private void showDemandView(View view) {
		showDemandView(view, false);
	}

	private void showBackView(View view) {
		showDemandView(view, true);
	}

	private void showDemandView(View view, boolean isBack) {
		// Maps the view type to its screen code. A view of any other type leaves mCurrShowing
		// unchanged, and the uncertain-GPS map also takes over backlight handling.
		if (view instanceof NavigationMainView)
			mCurrShowing = NavigationConstants.CURRENT_SHOWING_MAIN;
		else if (view instanceof NavigatorView)
			mCurrShowing = NavigationConstants.CURRENT_SHOWING_NAVIGATOR;
		else if (view instanceof RouteSummaryView)
			mCurrShowing = NavigationConstants.CURRENT_SHOWING_SUMMARY;
		else if (view instanceof DirectionListView)
			mCurrShowing = NavigationConstants.CURRENT_SHOWING_DIRECTION;
		else if (view instanceof ManeuverDetailView)
			mCurrShowing = NavigationConstants.CURRENT_SHOWING_MANEUVER;
		else if (view instanceof UncertainGPSMapView) {
			((UncertainGPSMapView) view).handleBackLight();
			mCurrShowing = NavigationConstants.CURRENT_SHOWING_UNCERTAIN_GPS;
		}
		// The navigator is destroyed whenever the new screen is neither the navigator nor the
		// uncertain-GPS map, so it survives the switch from the accuracy map to navigation.
		if (mCurrShowing != NavigationConstants.CURRENT_SHOWING_NAVIGATOR && mCurrShowing != NavigationConstants.CURRENT_SHOWING_UNCERTAIN_GPS)
			destroyNavigator();
		history.push(mCurrShowing);
		// Child 0 is the 3D map parent; it is shown only under the navigator, so other screens do
		// not draw over a live map.
		View navParent = mRoot.getChildAt(0);
		if (view instanceof NavigatorView)
			navParent.setVisibility(View.VISIBLE);
		else
			navParent.setVisibility(View.INVISIBLE);
		// Leaving the uncertain-GPS map for the navigator slides the old view out and the new one
		// in through the helper overlay; every other change swaps views without animation.
		if ((view instanceof NavigatorView)
				&& (mCurrentView instanceof UncertainGPSMapView)) {
			Nimlog.i(this, "transition from accuracy map to NavigationView");
			mAnimHelper.setOutView(mCurrentView, true);
			mAnimHelper.setVisibility(View.VISIBLE);
			// More than two children means a screen already occupies slot 1 (0 is the map parent,
			// the last child is the helper). On the very first call there are only two, so nothing
			// is removed.
			if (mRoot.getChildCount() > 2)
				mRoot.removeViewAt(1);
			mRoot.addView(view, 1, new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			mAnimHelper.setInView(view, false);
			mAnimHelper.startRightAnim();
		} else {
			if (mRoot.getChildCount() > 2)
				mRoot.removeViewAt(1);
			mRoot.addView(view, 1, new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mCurrentView = view;
	}

	private void destroyNavigator() {
		if (mNavigator != null)
			mNavigator.destroy();
		mNavigator = null;
	}

	/**
	 * Builds a recalculation request from the trip's current fix with the given reason and keeps
	 * it in lastRequest for onFinishCancel. It does nothing when there is no trip or navigation
	 * state.
	 */
	void triggerRecalculate(int reason, boolean isClearDetour) {
		if (mTrip != null && mTrip.getNavigationState() != null) {
			GPSPosition pos = mTrip.getNavigationState().getCurrentFix();
			lastRequest = new NavigationRequest(pos.getLatitude(),
					pos.getLongitude(), reason);
			lastRequest.setClearDetourRecalc(isClearDetour);
			UiEngine.getInstance(this).handleUiCmd(
					Constant.NavigationCmd.TRIGGER_RECALCULATE, new Object[] { lastRequest },
					navCallback);
		}
	}

	/**
	 * Reached from reply type 8: restarts routing from the uncertain-GPS location with reason 2,
	 * always clearing any detour.
	 */
	void triggerRestart(NimLocation location) {
		lastRequest = new NavigationRequest(location.getLatitude(),
				location.getLongitude(), 2);
		lastRequest.setClearDetourRecalc(true);
		UiEngine.getInstance(this).handleUiCmd(
				Constant.NavigationCmd.TRIGGER_RECALCULATE, new Object[] { lastRequest },
				navCallback);
	}

	void showDirection() {
		performAction(isNeedGPS(), new Runnable() {

			public void run() {
				showDirectoryWithGPSCheck();
			}

		});
	}

	/**
	 * Without a trip this starts a direction request; with one it builds the list straight from
	 * mTrip.
	 */
	private void showDirectoryWithGPSCheck() {
		if (mTrip == null)
			showNewDirection();
		else {
			mDirections = new DirectionListView(this, mTrip, false);
			showDemandView(mDirections);
		}
	}

	/**
	 * While status is 0 a request is already running, so the callback is only re-registered, the
	 * progress dialog is shown with info 5 and the main view reloaded. Otherwise tracing starts.
	 * The list is created without a trip either way; handleDirectionReply shows it and fills it
	 * when the reply comes.
	 */
	protected void showNewDirection() {
		NavigationRequest request = NavigationRequestFactory.createNavRequest(
				mMainView, NavigationRequest.NAVI_REQUEST_SHOW_DIRECTION);
		if (request != null) {
			mRequesting = NavigationConstants.REQUESTING_DIRECTION;
			if (isProcessing()) {
				Nimlog.i("TRIP STATUS", (new StringBuilder()).append(this)
						.append("  TRIP STATUS recoverProperState ").toString());
				registerNavListener();
				navCallback.onStart(5);
				loadNavMainView();
			} else {
				UiEngine.getInstance(this).handleUiCmd(
						Constant.NavigationCmd.START_NAV_TRACING, new Object[] { request },
						navCallback);
			}
			mDirections = new DirectionListView(this, false);
		}
	}

	/**
	 * Returns false at status 10 or once a trip exists. Otherwise it returns true when the main
	 * view is missing or either endpoint is "my GPS location"; for example, with no trip and a
	 * start from GPS it returns true.
	 */
	private boolean isNeedGPS() {
		if (NavStateObserver.getNavigationStatus() == 10)
			return false;
		if (mTrip != null)
			return false;
		return mTrip != null
				|| mMainView == null
				|| mMainView.isDestinationToMyGpsLocation()
				|| mMainView.isStartFromMyGpsLocation();
	}

	void showNavigation() {
		showNavigation(false);
	}

	void showNavigation(final boolean preview) {
		performAction(isNeedGPS(), new Runnable() {

			public void run() {
				showNavigationWithGPSCheck(preview);
			}

		});
	}

	private void showNavigationWithGPSCheck() {
		showNavigationWithGPSCheck(false);
	}

	/**
	 * The preview flag forces a fresh request even when a trip exists. With an existing trip,
	 * status 1 is advanced to 2 and accuracy-checked tracking starts (skipped at status 10) before
	 * the navigator is built.
	 */
	private void showNavigationWithGPSCheck(boolean preview) {
		if (mTrip == null || preview) {
			startNewNavigation(preview);
		} else {
			if (NavStateObserver.getNavigationStatus() != 10) {
				if (NavStateObserver.getNavigationStatus() == 1)
					setTripStatus(2);
				UiEngine.getInstance(this).handleUiCmd(
						Constant.NavigationCmd.START_TRACKING_WITH_ACCURACY_CHECK, null, navCallback);
			}
			createNewNavigator();
		}
	}

	protected void startNewNavigation() {
		startNewNavigation(false);
	}

	/**
	 * The request type records whether navigation started from the summary, which onFinishCancel
	 * checks later. If a request is running, GPS tracking starts and progress info 1 shows; if
	 * navigation is paused no command is sent. The navigator is created in all cases.
	 */
	protected void startNewNavigation(boolean preview) {
		lastRequest = NavigationRequestFactory
				.createNavRequest(
						mMainView,
						preview ? NavigationRequest.NAVI_REQUEST_START_NAVIGATION_FROM_SUMMARY
								: NavigationRequest.NAVI_REQUEST_START_NAVIGATION);
		if (lastRequest != null) {
			Nimlog.i(this, (new StringBuilder())
					.append("startNewNavigation request type ")
					.append(lastRequest.getNaviRequestType()).toString());
			mRequesting = NavigationConstants.REQUESTING_NAVIGATION;
			boolean isProcessing = isProcessing();
			boolean isPaused = NavStateObserver.hasNavigationPaused();
			Nimlog.i(this, (new StringBuilder())
					.append("recoverProperState isProcessing=").append(isProcessing)
					.append(" isPaused=").append(isPaused).toString());
			if (isProcessing) {
				UiEngine.getInstance(this).handleUiCmd(
						Constant.NavigationCmd.START_TRACKING_GPS, null, navCallback);
				navCallback.onStart(1);
				loadNavMainView();
			} else if (!isPaused)
				UiEngine.getInstance(this).handleUiCmd(
						Constant.NavigationCmd.START_NAV_TRACING,
						new Object[] { lastRequest }, navCallback);
			createNewNavigator();
		}
	}

	/**
	 * The callbacks write into a one-element array, so the result read right after the feature
	 * command holds a mode only if a callback has already run; otherwise the default 0 is
	 * returned. Disabled or no-feature results give 3 unless pedestrian mode applies.
	 */
	private short judgeNavigatorMode() {
		final short result[] = new short[1];
		FeatureCallBack enable = new FeatureCallBack() {

			public void run() {
				result[0] = getMode();
			}

		};
		FeatureCallBack disable = new FeatureCallBack() {

			public void run() {
				if (TripUtils.isPedMode(NavigationMainActivity.this))
					result[0] = getMode();
				else
					result[0] = 3;
			}

		};
		FeatureCommandFactory.getInstance()
				.createFeatureCommandWithoutRegionCheck("NMAP", enable,
						disable, disable);
		return result[0];
	}

	/**
	 * Worked cases: status 3 or 4 gives 1, or 3 when roaming, and 2 when the first route match is
	 * not done yet, which overrides roaming. Status 10 gives 4, and any other status gives 1.
	 */
	private short getMode() {
		short mode = 1;
		if (NavStateObserver.getNavigationStatus() == 4
				|| NavStateObserver.getNavigationStatus() == 3) {
			if (TripUtils.isRoaming(this))
				mode = 3;
			if (mTrip != null && mTrip.getNavigationState() != null
					&& !mTrip.getNavigationState().isInitialRouteMatch())
				mode = 2;
		} else if (NavStateObserver.getNavigationStatus() == 10)
			mode = 4;
		return mode;
	}

	/**
	 * Does nothing while the navigator is visible. Otherwise it makes sure a navigator exists,
	 * shows it at once only if a trip is tracked and has its first fix, and leaves it off-screen
	 * until handleNavigationReply shows it otherwise.
	 */
	private void createNewNavigator() {
		short mode = judgeNavigatorMode();
		int status = NavStateObserver.getNavigationStatus();
		Nimlog.i(this, (new StringBuilder())
				.append("createNewNavigator, mCurrShowing=").append(mCurrShowing)
				.append(" mode=").append(mode).append(" Nav Status=").append(status)
				.toString());
		if (mCurrShowing != NavigationConstants.CURRENT_SHOWING_NAVIGATOR) {
			if (mNavigator == null) {
				// A new navigator needs a new 3D parent in slot 0, so the old one is swapped out
				// first.
				mRoot.removeViewAt(0);
				mRoot.addView(NavigatorView.get3DParent(this, true), 0,
						new FrameLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.MATCH_PARENT,
								android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				mNavigator = new NavigatorView(this, mode, handler);
			}
			if (mTrip != null) {
				if (NavStateObserver.isTracking()
						&& mTrip.getNavigationState() != null
						&& mTrip.getNavigationState().isFirstFixDone()) {
					mNavigator.fillFirstTrip(mTrip);
					showDemandView(mNavigator);
				}
				mNavigator.setGpsAlertOn(NavigationDataLoader.isGPSAlert());
				mNavigator.refreshAlert(mTrip);
			}
			// A recalculation already under way is reflected at once with footer state 4.
			if (NavStateObserver.isRecalculating() && mNavigator != null
					&& mNavigator.needShowRecalcFooter())
				mNavigator.showRecalc(4, 0);
		}
	}

	void showTripSummary() {
		performAction(isNeedGPS(), new Runnable() {

			public void run() {
				showTripSummaryWithGPSCheck();
			}

		});
	}

	/**
	 * Without a trip this starts a summary request; with one it builds the summary from mTrip and
	 * the main view state.
	 */
	private void showTripSummaryWithGPSCheck() {
		if (mTrip == null)
			startNewTripSummaryQuery();
		else {
			mRouteSummary = new RouteSummaryView(this, handler, mTrip,
					getMainViewState());
			showDemandView(mRouteSummary);
		}
	}

	/**
	 * Same pattern as showNewDirection, with progress info 3; handleSummaryReply creates and shows
	 * the summary view when the reply comes.
	 */
	protected void startNewTripSummaryQuery() {
		lastRequest = NavigationRequestFactory.createNavRequest(mMainView,
				NavigationRequest.NAVI_REQUEST_SUMMARY);
		if (lastRequest != null) {
			mRequesting = NavigationConstants.REQUESTING_SUMMARY;
			if (isProcessing()) {
				Nimlog.i("TRIP STATUS", (new StringBuilder()).append(this)
						.append("  TRIP STATUS recoverProperState ").toString());
				registerNavListener();
				navCallback.onStart(3);
				loadNavMainView();
			} else {
				UiEngine.getInstance(this).handleUiCmd(
						Constant.NavigationCmd.START_NAV_TRACING, new Object[] { lastRequest },
						navCallback);
			}
		}
	}

	/**
	 * Ignored while a recalculation runs, so the detail view never shows a route about to be
	 * replaced.
	 */
	void showManeuverDetail(ITrip trip, int page, byte from) {
		if (!NavStateObserver.isRecalculating()) {
			mManDetail = new ManeuverDetailView(this, trip, page, from, this);
			showDemandView(mManDetail);
		}
	}

	protected void openGPSSettingScreen() {
		showDialog(NavigationConstants.DIALOG_LOCATION_SERVICE);
	}

	/**
	 * Maps literal dialog ids to builders and returns null for any other id. Ids 1011 to 1017 read
	 * mDetourView, which must already have been set by createDetourDialog (id 101) or
	 * handleDetourReply.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == 3927453)
			return navCallback.getErrorDialog();
		if (id == 3927451)
			return navCallback.getProgressDialog();
		if (id == 3927452)
			return navCallback.getTimeOutDialog();
		if (id == 100)
			return createStopNavigationDialog();
		if (id == 105)
			return createAbortPlanTripDialog();
		if (id == 101)
			return createDetourDialog();
		if (id == 103)
			return createStartNewTripDialog();
		if (id == 1011)
			return mDetourView.createDistanceDialog();
		if (id == 1012)
			return mDetourView.creatRoadCheckDialog();
		if (id == 1014)
			return mDetourView.createIncidentDialog();
		if (id == 1016)
			return mDetourView.creatDetourCompareDialog();
		if (id == 1017)
			return mDetourView.creatTripListDialog();
		if (id == 1015)
			return mDetourView.createClearDetourConfirmDialog();
		if (id == 104)
			return createErrorDialog();
		if (id == 106)
			return createConfirmRecalcDialog();
		if (id == 3927450)
			return UiUtilities.getExitConfirmDialog(this);
		if (id == 107)
			return NavigationDialogHelper.createVolumeDialog(this);
		if (id == 108)
			return createRetryDialog();
		if (id == 109)
			return NavigationDialogHelper.createFindSubMenuDialog(this);
		if (id == 110)
			return NavigationDialogHelper.createShareSubMenuDialog(this);
		if (id == 111)
			return createLocationServiceDialog();
		if (id == 112)
			return createRouteInCompleteDialog();
		else
			return null;
	}

	private Dialog createRouteInCompleteDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(R.string.IDS_ROUTE_DOWNLOAD_IN_PROGRESS_PLEASE)
				.setPositiveButton(R.string.IDS_OK,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// The dialog is removed rather than dismissed, so it is built anew
								// on the next showDialog.
								removeDialog(NavigationConstants.DIALOG_ROUTE_INCOMPLETE);
							}

						});
		return builder.create();
	}

	private Dialog createLocationServiceDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		String mess = getString(R.string.IDS_TO_OBTAIN_YOUR_CURRENT_POSITION);
		builder.setMessage(mess)
				.setPositiveButton(R.string.IDS_YES,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// Opens the system location settings, and the result comes back
								// under Constant.REQUESTCODE.GPS_SETTING; No and cancel both clear
								// the inherited action field.
								startActivityForResult(new Intent(
										"android.settings.LOCATION_SOURCE_SETTINGS"),
										Constant.REQUESTCODE.GPS_SETTING);
							}

						})
				.setNegativeButton(R.string.IDS_NO,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								action = null;
							}

						})
				.setOnCancelListener(
						new android.content.DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								action = null;
							}

						});
		return builder.create();
	}

	private Dialog createRetryDialog() {
		return observer.getRetryDialog(this);
	}

	private void showConfirmStopDialog() {
		startActivityForResult(new Intent(this, ConfirmStopNavigationDialog.class), NavigationConstants.REQUEST_STOP_CONFIRM);
	}

	/**
	 * Yes ends the trip with work code 10. No or cancel pushes the popped history entry back and
	 * resets the quit strategy to -1, which leaves navigation as it was.
	 */
	private Dialog createAbortPlanTripDialog() {
		return (new android.app.AlertDialog.Builder(this))
				.setMessage(R.string.IDS_STOP_NAVIGATION)
				.setPositiveButton(R.string.IDS_YES,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								TripUtils.stopGPSListening(NavigationMainActivity.this);
								TripFinishedHandler.setWorkAfterTrip((byte) 10);
								finishTrip();
							}

						})
				.setNegativeButton(R.string.IDS_NO,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mPendingStackTop >= 0)
									history.push(mPendingStackTop);
								NavigationExitHandler.setQuitStrategy((byte) -1);
							}

						})
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								if (mPendingStackTop >= 0)
									history.push(mPendingStackTop);
								NavigationExitHandler.setQuitStrategy((byte) -1);
							}

						}).create();
	}

	/**
	 * Runs before every show of a managed dialog, so detour lists, error text, retry info and the
	 * volume snapshot are refreshed each time rather than only when the dialog is built.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 1016) {
			mShowingDialogId = id;
			mShowingDialog = dialog;
		}
		if (id == 101)
			((AlertDialog) dialog).getListView().setAdapter(
					mDetourView.getListAdapter());
		else if (id == 1016)
			mDetourView.resetDetourCompareView((AlertDialog) dialog,
					mTrip,
					NavStateObserver.isTracking());
		else if (id == 1017)
			mDetourView
					.getTripList((AlertDialog) dialog)
					.setAdapter(
							TripUtils.createDashboardAdapter(this,
									mDetourView.getExpendTrip(), false));
		else if (id == 1012) {
			mDetourView.getRoadCheckList((AlertDialog) dialog).setAdapter(
					TripUtils
							.createRoadCheckableListAdapter(
									this,
									mTrip,
									mDetourView.mRoadCheckStateArray));
			mDetourView.fillRoadCheckDialogState((AlertDialog) dialog);
		} else if (id == 1014) {
			mDetourView.getIncidentCheckList((AlertDialog) dialog);
			mDetourView.fillIncidentDialogState((AlertDialog) dialog);
		} else if (id == 104)
			((AlertDialog) dialog).setMessage(getErrorMessage());
		else if (id == 3927453)
			((AlertDialog) dialog).setMessage(navCallback.getExceptionMsg());
		else if (id == 108)
			observer.initRetryDialog((AlertDialog) dialog);
		else if (id == 3927452)
			navCallback.getTimeOutDialog();
		else if (id == 107)
			NavigationDialogHelper.tempVolume = PreferenceEngine.getInstance(
					this).getVolume();
	}

	/**
	 * Same shape as the abort dialog, but the trip ends with work code 12.
	 */
	private Dialog createStopNavigationDialog() {
		return (new android.app.AlertDialog.Builder(this))
				.setMessage(R.string.IDS_STOP_NAVIGATION)
				.setPositiveButton(R.string.IDS_YES,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								TripUtils.stopGPSListening(NavigationMainActivity.this);
								TripFinishedHandler.setWorkAfterTrip((byte) 12);
								finishTrip();
							}

						})
				.setNegativeButton(R.string.IDS_NO,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mPendingStackTop >= 0)
									history.push(mPendingStackTop);
								NavigationExitHandler.setQuitStrategy((byte) -1);
							}

						})
				.setOnCancelListener(
						new android.content.DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								if (mPendingStackTop >= 0)
									history.push(mPendingStackTop);
								NavigationExitHandler.setQuitStrategy((byte) -1);
							}

						}).create();
	}

	/**
	 * Not cancellable. No either returns to an earlier NavigationMainActivity in actStack,
	 * restoring the last wizard result and closing the ones above it, or, when this is the only
	 * instance, reopens navigation.
	 */
	private Dialog createStartNewTripDialog() {
		return (new android.app.AlertDialog.Builder(this))
				.setTitle(R.string.IDS_CONFIRM)
				.setMessage(R.string.IDS_START_NEW_TRIP)
				.setPositiveButton(R.string.IDS_YES,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								startNewTripWithGPSCheck();
							}

						})
				.setNegativeButton(R.string.IDS_NO,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (actStack
										.occursTimes(com.jalnetec.app.atlasbook.navigation.NavigationMainActivity.class) > 1) {
									LocWizardDropDownBtn.obtainResult((byte) 4)
											.resoteLastResult();
									actStack.finishAboveByClass(com.jalnetec.app.atlasbook.navigation.NavigationMainActivity.class);
								} else {
									showNavigation();
								}
							}

						}).setCancelable(false).create();
	}

	private void startNewTripWithGPSCheck() {
		String featureID;
		String countryCode[];
		FeatureCallBack disable;
		if ("6".equals("5")) {
			featureID = "NAV";
			countryCode = null;
			disable = null;
		} else {
			featureID = "NAVITRF";
			countryCode = getNavigationCountryCodes();
			disable = getUpgradeCallBack(featureID, countryCode);
		}
		final String ftId = featureID;
		final String ctyCode[] = countryCode;
		// On success the feature check info is stored (using the engine's last known country when
		// no codes are given), the current trip is ended with work code 4, views are released, the
		// activity section is unwound, and navigation restarts.
		FeatureCallBack callback = new FeatureCallBack() {

			public void run() {
				if (ctyCode != null)
					ClientStoredInfo.setFeatureCheckInfo(ftId, ctyCode);
				else
					ClientStoredInfo
							.setFeatureCheckInfo(
									ftId,
									UiEngine
											.getInstance()
											.getFeatureEngine()
											.getLastKnownCountryCode());
				TripUtils.stopGPSListening(NavigationMainActivity.this);
				TripFinishedHandler.setWorkAfterTrip((byte) 4);
				finishTrip();
				releaseViewsAndData();
				actStack.finishSection(com.jalnetec.app.atlasbook.navigation.NavigationMainActivity.class,
						com.jalnetec.app.atlasbook.mainmenu.MainViewActivity.class);
				showNavigation();
			}

		};
		// The same success callback is passed both as the enabled callback and as the final
		// argument, and the disabled cases use the upgrade prompt.
		FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand(
				featureID, callback, disable, disable, true,
				callback, countryCode);
	}

	private Dialog createErrorDialog() {
		return (new android.app.AlertDialog.Builder(this))
				.setMessage(getErrorMessage())
				.setPositiveButton(getString(R.string.IDS_OK),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// OK leaves navigation except on error 3010 (no detour available)
								// or when the callback is processing code 4, which
								// getProgressMessage shows as getting a detour; in those cases the
								// current trip continues.
								if (mErrorCode != 3010
										&& navCallback.mProcessing != 4)
									exitFromNavigation((byte) 0);
							}

						}).setCancelable(false).create();
	}

	private Dialog createDetourDialog() {
		if (mDetourView == null)
			mDetourView = new DetourView(this, mTrip);
		return mDetourView.getDetourDialog();
	}

	/**
	 * The first uncertain-location reply sets status 1 and opens the accuracy map, and later
	 * replies only move its location. A reply with no trip, when none is stored either, is
	 * ignored.
	 */
	private void handleUncertainLocation(NavigationReply rep) {
		if (mCurrShowing != NavigationConstants.CURRENT_SHOWING_UNCERTAIN_GPS) {
			if (rep.getTrip() != null)
				mTrip = rep.getTrip();
			else if (mTrip == null)
				return;
			setTripStatus(1);
			mUncertainGPSView = new UncertainGPSMapView(this,
					rep.getUncertainGPS(), mTrip);
			showDemandView(mUncertainGPSView);
		} else {
			mUncertainGPSView.onGetNewLocation(rep.getUncertainGPS());
		}
	}

	/**
	 * Clears status and views only before navigation has started or arrived, so a failed or
	 * cancelled request never wipes an active trip.
	 */
	private void resetRequestingStatus() {
		if (!NavStateObserver.hasNavigationStarted()&& !NavStateObserver.hasNavigationArrived()) {
			setTripStatus(-1);
			mRequesting = NavigationConstants.NONE;
			releaseViewsAndData();
		}
	}

	public boolean downloadingPatrailRoute() {
		if (mTrip == null)
			return false;
		else
			return mTrip.isPartialRoute();
	}

	/**
	 * Unknown codes, including 3006 set by OnResult for a reply without route info, fall to the
	 * server-communication message; 3005 chooses between two texts depending on whether start and
	 * destination are too close.
	 */
	private String getErrorMessage() {
		String string;
		switch (mErrorCode) {
		case 3001:
			string = getString(R.string.IDS_REQUEST_TIMED_OUT_WHILE_TRYING_TO);
			break;

		case 3002:
			string = getString(R.string.IDS_ERROR_DESTINATION_NOT_NEAR_A_ROAD);
			break;

		case 3003:
			string = getString(R.string.IDS_ERROR_START_NOT_NEAR_A_ROAD);
			break;

		case 3004:
			string = getString(R.string.IDS_ERROR_INVALID_DESTINATION);
			break;

		case 3005:
			if (NavigationMenuHelper.isDestOrigTooClose())
				string = getString(R.string.IDS_DESTINATION_AND_START_LOCATIONS);
			else
				string = getString(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
			break;

		case 3008:
			string = getString(R.string.IDS_ERROR_START_NOT_NEAR_A_ROAD);
			break;

		case 3010:
			string = getString(R.string.IDS_NO_DETOUR_AVAILABLE);
			break;

		case 3011:
			string = getString(R.string.IDS_ERROR_LONG_PEDESTRIAN_ROUTE);
			break;

		default:
			string = getString(R.string.IDS_ERROR_SERVER_COMMUNICATION);
			break;
		}
		return string;
	}

	/**
	 * If another retry is allowed: with a GPS alert active, the request-error dialog shows with
	 * code 3001; otherwise the retry count is bumped, the retry dialog shows, and status becomes 8
	 * with retry status 0. Once retries run out, only the retry dialog shows.
	 */
	public void startRetryRecalc() {
		if (observer.ableToRetry()) {
			if (NavigationDataLoader.isGPSAlert()) {
				mErrorCode = 3001;
				showDialog(NavigationConstants.DIALOG_REQUEST_ERROR_ID);
			} else {
				observer.addRetryTime();
				showDialog(NavigationConstants.DIALOG_RETRY_INFORMATION);
				NavStateObserver.setNavigationStatus(8);
				NavStateObserver.setNavRetryStatus((byte) 0);
			}
		} else {
			showDialog(NavigationConstants.DIALOG_RETRY_INFORMATION);
		}
	}

	public void recoverRetryRecalcGPS() {
		removeDialog(NavigationConstants.DIALOG_REQUEST_ERROR_ID);
		NavStateObserver.setNavRetryStatus((byte) 1);
	}

	public boolean handleGpsError(NBException exception, int processing) {
		// Because && binds tighter than ||, this branch runs for a null exception or for status
		// below 3 with processing 0. Only status -1 shows the error dialog and returns true;
		// otherwise false is returned before the error code is read.
		if (exception == null || NavStateObserver.getNavigationStatus() < 3
				&& processing == 0) {
			if (NavStateObserver.getNavigationStatus() == -1) {
				Nimlog.i(this, "GPS Error, but nav didn't started.");
				navCallback.dismissDemandDialog(3927451);
				showDialog(Constant.BaseCallbackDialogIDs.ERROR_DIALOG_ID);
				return true;
			} else {
				return false;
			}
		}
		int code = exception.getErrorCode();
		// These codes turn the GPS alert on. If a retry was waiting (retry status 1), error 3001
		// is shown and retry status becomes 3. True is returned only when the navigator is visible
		// and showing the alert, so other cases still go through the caller's generic error
		// handling.
		if (code == 1001 || code == 1005 || code == 1012 || code == 15
				|| code == 1002) {
			Nimlog.i(this, (new StringBuilder()).append("gps exception ").append(code)
					.toString());
			NavigationDataLoader.setGPSAlert(true);
			if (NavStateObserver.getNavRetryStatus() == 1) {
				mErrorCode = 3001;
				showDialog(NavigationConstants.DIALOG_REQUEST_ERROR_ID);
				NavStateObserver.setNavRetryStatus((byte) 3);
			}
			if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR && mNavigator != null) {
				Nimlog.i(this, "show gps alert");
				mNavigator.setGpsAlertOn(NavigationDataLoader.isGPSAlert());
				mNavigator.refreshAlert(mTrip);
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the new trip, drops detour state but keeps its data, restarts GPS once if the user
	 * confirmed the recalculation, and gives the trip to whichever of navigator, summary or
	 * maneuver detail is visible.
	 */
	public void handleRecalculationReply(NavigationReply rep) {
		Nimlog.i("TRIP STATUS", "Recalc reply....");
		mTrip = rep.getTrip();
		clearDetourRelates(true);
		if (isConfirmedRecalculate) {
			isConfirmedRecalculate = false;
			UiEngine.getInstance(this).handleUiCmd(
					Constant.NavigationCmd.START_TRACKING_GPS, null, navCallback);
		}
		if (mNavigator != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR) {
			mNavigator.markAsExceed(mTrip);
		} else if (mRouteSummary != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_SUMMARY) {
			navCallback.dismissDemandDialog(3927451);
			mRouteSummary.onRecalculateResult(mTrip);
		} else if (mManDetail != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER) {
			navCallback.dismissDemandDialog(3927451);
			mManDetail.onRecalculateResult(mTrip);
		}
		// A successful retry restarts GPS tracking and moves status to 4 before the observer
		// records success.
		if (NavStateObserver.isRetrying()) {
			UiEngine.getInstance(this).handleUiCmd(
					Constant.NavigationCmd.START_TRACKING_GPS, null, navCallback);
			setTripStatus(4);
		}
		observer.retrySuccess();
	}

	public void handleDirectionReply(NavigationReply reply) {
		mTrip = reply.getTrip();
		// Status 0 becomes 1. At status 3 or above the reply is ignored unless directions or
		// maneuver detail are visible; that early return also leaves mRequesting unchanged.
		if (NavStateObserver.getNavigationStatus() == 0)
			setTripStatus(1);
		else if (NavStateObserver.getNavigationStatus() >= 3
				&& (mCurrShowing != NavigationConstants.CURRENT_SHOWING_DIRECTION && mCurrShowing != NavigationConstants.CURRENT_SHOWING_MANEUVER))
			return;
		if (reply.getGuidanceInformation() != null)
			TripUtils.mGuidanceInfo = reply.getGuidanceInformation();
		// Maneuver detail gets the trip in place; otherwise the direction list created by
		// showNewDirection is shown and then filled.
		if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER) {
			if (mManDetail != null)
				mManDetail.onGetITripInfo(mTrip);
		} else {
			showDemandView(mDirections);
			mDirections.refreshDashBoard(mTrip);
		}
		mRequesting = NavigationConstants.NONE;
		LocWizardDropDownBtn.setNavigationStatus((byte) 1);
	}

	public void handleResumeReply(NavigationReply rep) {
		mTrip = rep.getTrip();
		// A resume with no trip falls back to the main view, and a pending launch action is
		// handled only now that the resumed state is known.
		if (mTrip == null)
			loadNavMainView();
		if (NavigationActionHandler.isNeedOringinData(this))
			NavigationActionHandler.handleAction(this);
	}

	private void registerNavListener() {
		Nimlog.i("TRIP STATUS", (new StringBuilder()).append(this)
				.append("  TRIP STATUS recoverProperState ").toString());
		UiEngine.getInstance(this).handleUiCmd(
				Constant.NavigationCmd.REGISTER_NAV_CALLBACK, null, navCallback);
	}

	/**
	 * A summary reply at status 1 while directions are shown is handled as a direction reply. At
	 * status 3 or above it is ignored unless the summary is visible.
	 */
	private void handleSummaryReply(NavigationReply reply) {
		mTrip = reply.getTrip();
		if (NavStateObserver.getNavigationStatus() == 0)
			setTripStatus(1);
		else if (NavStateObserver.getNavigationStatus() == 1 && mCurrShowing == NavigationConstants.CURRENT_SHOWING_DIRECTION) {
			handleDirectionReply(reply);
			return;
		} else if (NavStateObserver.getNavigationStatus() >= 3
				&& mCurrShowing != NavigationConstants.CURRENT_SHOWING_SUMMARY)
			return;
		if (reply.getGuidanceInformation() != null)
			TripUtils.mGuidanceInfo = reply.getGuidanceInformation();
		if (mRouteSummary == null)
			mRouteSummary = new RouteSummaryView(this, handler, mTrip, getMainViewState());
		showDemandView(mRouteSummary);
		mRouteSummary.refreshView(mTrip);
		mRequesting = NavigationConstants.NONE;
		LocWizardDropDownBtn.setNavigationStatus((byte) 1);
	}

	/**
	 * The reply's trip is added as a candidate detour; mTrip stays the current route until
	 * startDetour replaces it.
	 */
	private void handleDetourReply(NavigationReply rep) {
		closeProgressDialog();
		if (mDetourView == null)
			mDetourView = new DetourView(this, mTrip);
		Nimlog.i(this, (new StringBuilder()).append("New detour ")
				.append(rep.getTrip().getRouteInfo().getManeuverCount())
				.toString());
		Nimlog.i(this, (new StringBuilder()).append("Old trip ")
				.append(mTrip.getRouteInfo().getManeuverCount()).toString());
		mDetourView.addDetourTrip(rep.getTrip());
	}

	private void handleNavigationReply(NavigationReply rep) {
		mTrip = rep.getTrip();
		mRequesting = NavigationConstants.NONE;
		// The else-if chain after the nested branches belongs to this outer test, so summary and
		// maneuver detail get the trip only when no navigator exists.
		if (mNavigator != null)
			if (isProcessing()) {
				TripUtils.profileNav("STATIC RESULT");
				setTripStatus(1);
				if (rep.getGuidanceInformation() != null)
					TripUtils.mGuidanceInfo = rep.getGuidanceInformation();
				LocWizardDropDownBtn.setNavigationStatus((byte) 1);
			} else if (NavStateObserver.getNavigationStatus() == 1
					|| NavStateObserver.getNavigationStatus() == 2
					|| (mCurrentView instanceof UncertainGPSMapView)) {
				if (navCallback != null)
					navCallback.onComplete(2);
				setTripStatus(3);
				mNavigator.fillFirstTrip(mTrip);
				showDemandView(mNavigator);
				TripUtils.profileNav("showNavView");
				LocWizardDropDownBtn.setNavigationStatus((byte) 2);
			} else {
				// Later replies update the running navigator unless a retry is in progress; status
				// goes to 4 except after arrival (10), and the GPS alert is cleared.
				if (!NavStateObserver.isRetrying()) {
					if (rep.getGuidanceInformation() != null)
						TripUtils.mGuidanceInfo = rep.getGuidanceInformation();
					if (NavStateObserver.getNavigationStatus() != 10)
						setTripStatus(4);
					else
						Nimlog.i("TRIP STATUS", "Skip refreshing status since it's arrived.");
					mNavigator.onGetITripInfo(mTrip);
				}
				LocWizardDropDownBtn.setNavigationStatus((byte) 2);
				NavigationDataLoader.setGPSAlert(false);
			}
		else if (mRouteSummary != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_SUMMARY)
			mRouteSummary.onGetITripInfo(mTrip);
		else if (mManDetail != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER)
			mManDetail.onGetITripInfo(mTrip);
	}

	/**
	 * Besides recording the status: 3 unwinds other activities in the section except this one and
	 * the main menu; only status 0 while processing code 1 keeps the screen on; 4 arms the traffic
	 * probe; 1 and 5 log "new-route" and "recalc" route states.
	 */
	private void setTripStatus(int status) {
		Nimlog.i("TRIP STATUS", (new StringBuilder()).append(this)
				.append("  TRIP STATUS CHANGE INTO ").append(status).toString());
		NavStateObserver.setNavigationStatus(status);
		if (status == 3)
			actStack.finishSectionExcept(com.jalnetec.app.atlasbook.navigation.NavigationMainActivity.class,
					com.jalnetec.app.atlasbook.mainmenu.MainViewActivity.class, null);
		if (status == 0 && navCallback != null && navCallback.mProcessing == 1) {
			if (mMainView != null)
				mMainView.setKeepScreenOn(true);
		} else if (mMainView != null)
			mMainView.setKeepScreenOn(false);
		if (status == 4)
			isNeedTrafficProbe = true;
		if (status == 1)
			UiEngine.getInstance().handleUiCmd(
					Constant.AnalyticsCmd.LOG_ROUTE_STATE,
					new Object[] { "new-route", mTrip }, null);
		if (status == 5)
			UiEngine.getInstance().handleUiCmd(
					Constant.AnalyticsCmd.LOG_ROUTE_STATE,
					new Object[] { "recalc", mTrip }, null);
	}

	protected void onDestroy() {
		Nimlog.i("TRIP STATUS", (new StringBuilder()).append(this)
				.append("  onDestroy ").toString());
		// The callback is dropped first, so its null-checked uses (progress updates, call-end
		// handling) become no-ops. GPS is stopped only if navigation never started.
		navCallback = null;
		if (!NavStateObserver.hasNavigationStarted())
			TripUtils.stopGPSListening(this);
		UiEngine.getInstance().getDeviceMonitorEngine()
				.removeVoiceCallListener(getVoiceCallListener());
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a sub-screen: the navigator may consume the key itself, maneuver detail returns
		// to main, and other screens step back through history. On the main view with unsaved
		// changes a confirm dialog is shown first.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (mCurrShowing != NavigationConstants.CURRENT_SHOWING_MAIN) {
				if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR) {
					if (mNavigator != null && !mNavigator.handleBackKey(mTrip))
						navigateBackToMain();
				} else if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER)
					navigateBackToMain();
				else
					navigateBack();
			} else if (mMainView.isUpdateFlag()) {
				UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE,
						R.string.IDS_YES, R.string.IDS_NO,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								if (mMainView != null)
									mMainView.restoreDefaultState();
								finish();
							}

						}, null);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			if (NavStateObserver.isRecalculating())
				return false;
			else
				showDialog(NavigationConstants.DIALOG_SET_VOLUME);
		else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	/**
	 * pop removes the current screen and peek reads the previous one without removing it; that
	 * screen is then rebuilt fresh from mTrip, and showBackView records it again through
	 * showDemandView.
	 */
	private void navigateBack() {
		mPendingStackTop = history.pop();
		boolean isBackFromManueverDetail = mPendingStackTop == NavigationConstants.CURRENT_SHOWING_MANEUVER;
		if (history.peek() == NavigationConstants.CURRENT_SHOWING_NAVIGATOR) {
			mRoot.removeViewAt(0);
			mRoot.addView(NavigatorView.get3DParent(this, true), 0,
					new FrameLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			mNavigator = new NavigatorView(this, handler, NavigatorView
					.getHistory().peek(), mTrip);
			showBackView(mNavigator);
			// Leaving maneuver detail that was opened from a detour reopens the detour trip-list
			// dialog (1017).
			if (isBackFromManueverDetail)
				navigateFromManueverDetail();
		} else if (history.peek() == NavigationConstants.CURRENT_SHOWING_SUMMARY) {
			mRouteSummary = new RouteSummaryView(this, handler, mTrip,
					getMainViewState());
			showBackView(mRouteSummary);
			if (isBackFromManueverDetail)
				navigateFromManueverDetail();
		} else if (history.peek() == NavigationConstants.CURRENT_SHOWING_DIRECTION) {
			mDirections = new DirectionListView(this, mTrip, false);
			showBackView(mDirections);
			if (isBackFromManueverDetail)
				navigateFromManueverDetail();
		} else if (history.peek() == NavigationConstants.CURRENT_SHOWING_MANEUVER)
			showManeuverDetail(mTrip, -1, (byte) 1);
		else
			navigateBackToMain();
	}

	private void navigateFromManueverDetail() {
		if (mManDetail != null && mManDetail.isFromDetour() && mDetourView != null)
			mDetourView.backToDialog(1017);
	}

	/**
	 * With a trip, back goes through the exit flow unless the quit strategy is already 1, in which
	 * case it is only reset to -1. Without a trip it goes straight to the main view.
	 */
	private void navigateBackToMain() {
		if (mTrip != null) {
			if (NavigationExitHandler.getQuitStrategy() != 1)
				exitInNavigation();
			else
				NavigationExitHandler.setQuitStrategy((byte) -1);
		} else {
			showMainView();
		}
	}

	void showMainView() {
		// Drops every secondary screen and destroys the navigator before showing main; System.gc
		// only requests a collection.
		mRouteSummary = null;
		if (mNavigator != null)
			mNavigator.destroy();
		mNavigator = null;
		mDirections = null;
		mManDetail = null;
		showDemandView(mMainView);
		System.gc();
	}
	
    private NavigationController.BackgroundOperationListener getBackgroundOperationListener() {
        if (mWRBackgroundOpListner == null
                || mWRBackgroundOpListner.get() == null) {
            NavigationController.BackgroundOperationListener listener = new NavigationController.BackgroundOperationListener() {

                @Override
                public void showExitDialog(byte exitTo) {
                    NavigationExitHandler.setQuitStrategy(exitTo);
                    showConfirmStopDialog();
                }

                @Override
                public void finishRunning() {
                    TripUtils.stopGPSListening(NavigationMainActivity.this);
                    TripFinishedHandler.setWorkAfterTrip((byte) 10);
                    finishTrip();
                }

                @Override
                public int getStatus() {
                    return NavStateObserver.getNavigationStatus();
                }
            };
            mWRBackgroundOpListner = new WeakReference<NavigationController.BackgroundOperationListener>(listener);
        }
        return mWRBackgroundOpListner.get();
    }

	private DeviceMonitorEngine.VoiceCallListener getVoiceCallListener() {
		if (mWRVoiceCallListener == null
				|| mWRVoiceCallListener.get() == null) {
			DeviceMonitorEngine.VoiceCallListener voiceCallListener = new DeviceMonitorEngine.VoiceCallListener() {

				@Override
				public void onCallEnd() {
					Nimlog.i("TRIP STATUS", (new StringBuilder()).append("Call end ")
							.append(NavStateObserver.getNavRetryStatus())
							.toString());
					// Retry status 4 is set when a recalculation fails or times out during a voice
					// call; ending the call re-arms the retry (status 1) and removes the timeout
					// and error dialogs shown meanwhile.
					if (NavStateObserver.getNavRetryStatus() == 4) {
						NavStateObserver.setNavRetryStatus((byte) 1);
						if (navCallback != null) {
							Nimlog.i("TRIP STATUS", "Dismiss dialog...");
							navCallback.dismissDemandDialog(3927452);
							navCallback.dismissDemandDialog(3927453);
							
						}
					}
					// The keyguard setting is restored after a call only while the navigator is on
					// screen.
					if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR && mNavigator != null) {
						BackLightManager.getInstance().setKeyGuard(NavigationMainActivity.this, true);
					}

				}

				@Override
				public void onCallStart() {
					Nimlog.i("TRIP STATUS", "Call start");
				}

			};
			mWRVoiceCallListener = new WeakReference<DeviceMonitorEngine.VoiceCallListener>(
					voiceCallListener);
		}
		return mWRVoiceCallListener.get();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NavigationConstants.REQUEST_TRAFFIC_INCIDENT_CODE) {
			if (resultCode == RESULT_OK && data != null) {
				// A positive incident start position triggers an incident detour, and result code
				// 1 exits with strategy 1. For the stop confirmation, OK exits with the stored
				// strategy and anything else restores the popped history entry.
				double start = data.getDoubleExtra("incident_detour_start",-1);
				if (start > 0)
					doDetour(
							TripUtils.getDetourParametersForIncidentStart(
									mTrip, start), false);
			} else if (resultCode == 1)
				exitFromNavigation((byte) 1);
		} else if (requestCode == NavigationConstants.REQUEST_STOP_CONFIRM) {
			if (resultCode == RESULT_OK)
				exitFromNavigation(NavigationExitHandler.getQuitStrategy());
			else {
				if (mPendingStackTop >= 0) {
					history.push(mPendingStackTop);
					mPendingStackTop = -1;
				}
				NavigationExitHandler.setQuitStrategy((byte) -1);
			}
		}
	}

	/**
	 * Ends the trip with work code 12 while tracking and 10 otherwise, after recording where to
	 * exit to.
	 */
	void exitFromNavigation(byte exitTo) {
		NavigationExitHandler.setQuitStrategy(exitTo);
		TripUtils.stopGPSListening(this);
		if (NavStateObserver.isTracking())
			TripFinishedHandler.setWorkAfterTrip((byte) 12);
		else
			TripFinishedHandler.setWorkAfterTrip((byte) 10);
		finishTrip();
	}

	/**
	 * Handles status values from type-2 replies; the log text names each one. Only confirm-recalc
	 * (10), arriving (7), arrived (8), updating-route (3) and the GPS codes 10000 and 10001 change
	 * state.
	 */
	private void handleNavStatusChange(int status) {
		switch (status) {
		case 2:
			Nimlog.i(this, "Navigation status change into INITIAL_ROUTE");
			break;

		case 10:
			Nimlog.i(this, "Navigation status change into CONFIRM_RECALC");
			// The reply status 10 maps to trip status 6 before the confirmation dialog is shown.
			setTripStatus(6);
			handleConfirmRecalc();
			break;

		case 7:
			Nimlog.i(this, "Navigation status change into ARRIVING");
			if (isNeedTrafficProbe) {
				UiEngine.getInstance().handleUiCmd(
						Constant.AnalyticsCmd.LOG_ROUTE_STATE,
						new Object[] { "stop", mTrip }, null);
				if (UiEngine
						.getInstance()
						.getConfigEngine()
						.getClientConfig()
						.isEnabled(
								15))
					UiEngine
							.getInstance()
							.handleUiCmd(
									Constant.AnalyticsCmd.UPLOAD,
									null, null);
			}
			isNeedTrafficProbe = false;
			break;

		case 8:
			Nimlog.i(this, "Navigation status change into ARRIVED");
			handleArrivedCase();
			break;

		case 1:
			Nimlog.i(this, "Navigation status change into CREATED");
			break;

		case 3:
			setTripStatus(5);
			clearPreviousStates();
			Nimlog.i(this, "Navigation status change into UPDATING_ROUTE");
			break;

		case 5:
			Nimlog.i(this, "Navigation status change into NAVIGATING");
			break;

		case 11:
			Nimlog.i(this, "Navigation status change into GETTING_DETOUR");
			break;

		case 12:
			Nimlog.i(this, "Navigation status change into CONFIRM_DETOUR");
			break;

		case 9:
			Nimlog.i(this, "Navigation status change into ERROR");
			break;

		case 10000:
			recoverRetryRecalcGPS();
			break;

		case 10001:
			NavigationDataLoader.setGPSAlert(false);
			break;

		case 4:
			Nimlog.i(this, "Navigation status change into NAVIGATING_STARTUP");
			break;

		case 13:
			Nimlog.i(this, "Navigation status change into RESTART_GPS ");
			break;

		case 14:
			Nimlog.i(this, "Navigation status change into PAUSED ");
			break;

		case 15:
			Nimlog.i(this, "Navigation status change into PAUSED_WARM_GPS");
			break;

		case 16:
			Nimlog.i(this, "Navigation status change into NO_DETOUR");
			break;

		case 17:
			Nimlog.i(this, "Navigation status change into UNPAVED_PRESENT");
			break;

		default:
			Nimlog.i(this, "Wrong Case .");
			break;
		}
	}

	private void clearPreviousStates() {

	}

	/**
	 * GPS is stopped before asking. If showing the dialog throws, the code acts as if Yes was
	 * pressed and recalculates with reason 6.
	 */
	private void handleConfirmRecalc() {
		TripUtils.stopGPSListening(this);
		try {
			showDialog(NavigationConstants.DIALOG_CONFIRM_RECALCULATE);
		} catch (Exception e) {
			e.printStackTrace();
			Nimlog.e(this, "Error happen when show confirm recalc dialog, handle it as 'YES' pressed.");
			isConfirmedRecalculate = true;
			triggerRecalculate(6, false);
		}
	}

	private Dialog createConfirmRecalcDialog() {
		return (new android.app.AlertDialog.Builder(this))
				.setTitle(R.string.IDS_CONFIRM)
				.setCancelable(false)
				.setMessage(R.string.IDS_YOU_ARE_OFF_ROUTE_WOULD_YOU_LIKE)
				.setPositiveButton(R.string.IDS_YES,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The flag makes handleRecalculationReply restart tracking; No
								// ends the trip with quit strategy 1 and work code 12.
								isConfirmedRecalculate = true;
								UiEngine.getInstance(
										NavigationMainActivity.this)
										.handleUiCmd(
												Constant.NavigationCmd.START_TRACKING_GPS,
												null, navCallback);
								triggerRecalculate(6, false);
							}

						})
				.setNegativeButton(R.string.IDS_NO,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								NavigationExitHandler.setQuitStrategy((byte) 1);
								TripFinishedHandler.setWorkAfterTrip((byte) 12);
								finishTrip();
							}

						}).create();
	}

	/**
	 * Clears menus, dialogs and detours, stops GPS, sets status 10, makes sure the navigator is
	 * visible, and switches it to mode 4, the same mode getMode returns at status 10.
	 */
	private void handleArrivedCase() {
		closeUnrelateds(true);
		TripUtils.stopGPSListening(this);
		setTripStatus(10);
		if (mCurrShowing != NavigationConstants.CURRENT_SHOWING_NAVIGATOR)
			showNavigation();
		toggleNavigatorMode((short) 4);
	}

	private void closeUnrelateds(boolean clearDetour) {
		closeOptionsMenu();
		closeContextMenu();
		removeDialogs();
		if (clearDetour)
			clearDetourRelates(true);
		// finishActivity(0) finishes any activity this one started with request code 0.
		finishActivity(0);
	}

	private void clearDetourRelates(boolean remainData) {
		if (mDetourView != null) {
			mDetourView.destroy(remainData);
			removeDialog(DetourView.DIALOG_DETOUR_COMPARE);
		}
	}

	private void removeDialogs() {
		removeDialog(NavigationConstants.DIALOG_DETOUR_CHOOICE_LIST_ID);
		removeDialog(DetourView.DIALOG_CLEAR_DETOUR);
		removeDialog(DetourView.DIALOG_CONGESTION);
		removeDialog(DetourView.DIALOG_DISTANCE);
		removeDialog(DetourView.DIALOG_ENTIRE_ROUTE);
		removeDialog(DetourView.DIALOG_INCIDENTS);
		removeDialog(DetourView.DIALOG_ROAD_CHECK);
		removeDialog(DetourView.DIALOG_TRIP_LIST);
		removeDialog(NavigationConstants.DIALOG_CONFIRM_ABORT_PLANTRIP_ID);
		removeDialog(NavigationConstants.DIALOG_CONFIRM_STOP_NAVIGATION_ID);
		removeDialog(NavigationConstants.DIALOG_FIND_SUBMENU);
		removeDialog(NavigationConstants.DIALOG_SHARE_SUBMENU);
	}

	/**
	 * Logs the "stop" route state first, while mTrip is still set, then resets per-trip fields,
	 * images, detours and dialogs, and clears SDK memory. TripFinishedHandler runs last and reads
	 * the work code the caller set.
	 */
	private void finishTrip() {
		if (isNeedTrafficProbe) {
			UiEngine.getInstance().handleUiCmd(
					Constant.AnalyticsCmd.LOG_ROUTE_STATE, new Object[] { "stop", mTrip },
					null);
			if (UiEngine.getInstance().getConfigEngine().getClientConfig()
					.isEnabled(15)) {
				UiEngine.getInstance().handleUiCmd(
						Constant.AnalyticsCmd.UPLOAD, null, null);
			}
		}
		isNeedTrafficProbe = false;
		observer.reset();
		LocWizardDropDownBtn.setNavigationStatus((byte) 0);
		mErrorCode = 3000;
		mPendingStackTop = -1;
		NavStateObserver.updateRecalcStatus(14);
		mRequesting = NavigationConstants.NONE;
		TripUtils.mGuidanceInfo = null;
		if (TripUtils.mTurnImgs != null)
			TripUtils.mTurnImgs.clear();
		TripUtils.mTurnImgs = null;
		clearDetourRelates(false);
		removeDialogs();
		UiEngine.getInstance(this).handleUiCmd(Constant.NavigationCmd.STOP_CLEAR_MEMORY,
				null, null);
		TripFinishedHandler.handleTripFinished(this);
	}

	/**
	 * Drops all views and the trip, so the show* methods will issue new requests.
	 */
	void releaseViewsAndData() {
		mDetourView = null;
		if (mNavigator != null)
			mNavigator.destroy();
		mNavigator = null;
		mRouteSummary = null;
		mDirections = null;
		mManDetail = null;
		mTrip = null;
	}

	void restoreMainView() {
		if (mMainView != null)
			mMainView.restoreDefaultState();
	}

	void restoreStartLocWizard() {
		if (mMainView != null)
			mMainView.restoreStartState();
	}

	/**
	 * True only while the recorded detour dialog is showing and the detour view classifies its id
	 * as a detour dialog; the options menu then carries detour items.
	 */
	boolean showDialogMenu() {
		if (mShowingDialog != null && mShowingDialog.isShowing()
				&& mDetourView != null)
			return mDetourView.isDetourDialog(mShowingDialogId);
		else
			return false;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every open: detour items while a detour dialog is up, screen
		// items otherwise, and none while recalculating. The basic menu is always inflated last.
		menu.clear();
		if (showDialogMenu()) {
			if (mDetourView != null)
				mDetourView.addMenuItems(mShowingDialogId, menu);
		} else if (!NavStateObserver.isRecalculating())
			switch (mCurrShowing) {
			case NavigationConstants.CURRENT_SHOWING_MAIN:
				if (mMainView != null)
					mMainView.addMenuItems(menu);
				break;

			case NavigationConstants.CURRENT_SHOWING_SUMMARY:
				if (mRouteSummary != null)
					mRouteSummary.addMenuItems(menu, getMainViewState());
				break;

			case NavigationConstants.CURRENT_SHOWING_NAVIGATOR:
				if (mNavigator != null)
					mNavigator.addMenuItems(menu);
				break;

			case NavigationConstants.CURRENT_SHOWING_DIRECTION:
				if (mDirections != null)
					mDirections.addMenuItems(menu, getMainViewState());
				break;

			case NavigationConstants.CURRENT_SHOWING_MANEUVER:
				if (mManDetail != null)
					mManDetail.addMenuItems(menu, getMainViewState());
				break;

			default:
				Nimlog.e(this, (new StringBuilder()).append("Invaild showing status:")
						.append(mCurrShowing).toString());
				break;
			}
		getMenuInflater().inflate(R.menu.basic_option_menu, menu);
		if (AppBuildConfig.isDebugMode()) {
			menu.add(Menu.NONE, MENU_DUMP_MEMORY, Menu.NONE, "Dump Memory")
					.setIcon(R.drawable.menu_clear);
			menu.add(Menu.NONE, MENU_SWITCH_GPS, Menu.NONE, "GPS Switch");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	void startNavFromPlanTripView() {
		performAction(true, new Runnable() {

			public void run() {
				startNavFromPlanTripWithGPSCheck();
			}

		});
	}

	/**
	 * Same feature check as startNewTripWithGPSCheck; on success the progress dialog shows with
	 * info 0 at status 1 or 2, then the preview path builds a START_NAVIGATION_FROM_SUMMARY
	 * request.
	 */
	private void startNavFromPlanTripWithGPSCheck() {
		String featureID;
		String countryCode[];
		FeatureCallBack disable;
		if ("6".equals("5")) {
			featureID = "NAV";
			countryCode = null;
			disable = null;
		} else {
			featureID = "NAVITRF";
			countryCode = getNavigationCountryCodes();
			disable = getUpgradeCallBack(featureID, countryCode);
		}
		final String ftId = featureID;
		final String ctyCode[] = countryCode;
		FeatureCallBack enableCB = new FeatureCallBack() {

			public void run() {
				if (ctyCode != null)
					ClientStoredInfo.setFeatureCheckInfo(ftId, ctyCode);
				else
					ClientStoredInfo
							.setFeatureCheckInfo(
									ftId,
									UiEngine
											.getInstance()
											.getFeatureEngine()
											.getLastKnownCountryCode());
				if (NavStateObserver.getNavigationStatus() == 1
						|| NavStateObserver.getNavigationStatus() == 2) {
					navCallback.onStart(0);
				}
				showNavigation(true);
			}

		};
		FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand(
				featureID, enableCB, disable, disable, true,
				enableCB, countryCode);
	}

	/**
	 * Returns null without a main view. The start country may be null, but the destination place
	 * and its location are read without a check.
	 */
	private String[] getNavigationCountryCodes() {
		String countryCode[] = null;
		if (mMainView != null) {
			String start = null;
			if (mMainView.getStartPlace() != null
					&& mMainView.getStartPlace().getLocation() != null)
				start = mMainView.getStartPlace().getLocation().getCountry();
			countryCode = new String[] {
					start,
					mMainView.getDestinationPlace().getLocation().getCountry() };
		}
		return countryCode;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids are literals matched against the items the views add; every branch falls
		// through to super, whose value is returned.
		switch (item.getItemId()) {
		case 1:
			showTripSummary();
			break;

		case 10:
			NavigationMenuHelper.showTrafficIncidents(this, 0, mTrip);
			break;

		case 19:
			triggerRecalculate(6, false);
			break;

		case 7:
			// Detour is refused while the route is still partially downloaded; otherwise the DTRF
			// feature check opens detour dialog 101.
			if (getTrip() != null && getTrip().isPartialRoute()) {
				showDialog(112);
				break;
			}
			ClientStoredInfo.setFeatureCheckInfo("DTRF", (String) null);
			FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand(
					"DTRF", new FeatureCallBack() {

						public void run() {
							showDialog(101);
						}

					}, (String) null);
			break;

		case 11:
			// With more than two history entries the menu item steps back; otherwise it opens the
			// direction list.
			if (history.getStackSize() > 2)
				navigateBack();
			else
				showDirection();
			break;

		case 12:
			if (mNavigator != null)
				mNavigator.togglePerspective();
			break;

		case 18:
			findInSideManuver();
			break;

		case 14:
			NavigationMenuHelper.findAlongRoute(this);
			break;

		case 29:
			if (mDetourView != null)
				mDetourView.showIncidents();
			break;

		case 21:
			navigateBack();
			break;

		case 27:
			if (mDetourView != null)
				mDetourView.showHideTraffic();
			break;

		default:
			Nimlog.e(this, "Wrong Case .");
			break;

		case 1000000:
			TripUtils.recordHprof(this, 111);
			break;

		case 1000001:
			EmulatedGPSImplementation.ACTIVE_GPS = !EmulatedGPSImplementation.ACTIVE_GPS;
			Utilities
					.showToast(this, "Active Emulated GPS: "
							+ EmulatedGPSImplementation.ACTIVE_GPS);
            UiEngine.getInstance().getConfigEngine().getNavMsvh();
			break;

		case R.id.menu_exit:
			showDialog(Constant.EXIT_CONFIRM_DIALOG);
			break;

		case 24:
			display2D3DView(true);
			break;

		case 26:
			if (mRouteSummary != null)
				mRouteSummary.showIncidents();
			break;

		case 20:
			toggleNavigatorMode((short) 3);
			break;

		case 28:
			if (mNavigator != null)
				mNavigator.switchMode((short) 1, mTrip);
			else {
				mNavigator = new NavigatorView(this, handler, (short) 1, mTrip);
				showBackView(mNavigator);
				navigateFromManueverDetail();
			}
			break;

		case 22:
			startNavFromPlanTripView();
			break;

		case 30:
			showManeuverDetail(mTrip, -1, (byte) 1);
			break;

		case 23:
			showHideTraffic();
			break;

		case 25:
		{
			display2D3DView(false);
			break;
		}

		case 8:
			showDialog(NavigationConstants.DIALOG_SHARE_SUBMENU);
			break;

		case 2:
			if (mMainView != null)
				mMainView.swap();
			break;

		case R.id.menu_home:
			backToHome();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checks the NMAP feature before switching the navigator to mode 1 in 2D or 3D. The last
	 * callback stops navigation and restarts this activity with action "start_nav" and the
	 * requested view flag as an extra.
	 */
	private void display2D3DView(final boolean is3DView) {
        ClientStoredInfo.setFeatureCheckInfo("NMAP", (String) null);
		FeatureCommandFactory featureCommandFactory = FeatureCommandFactory.getInstance();
		String featureID = "NMAP";
		FeatureCallBack doNothing = FeatureCommandFactory.doNothingCallback;
		FeatureCallBack disableCallback = getUpgradeCallBack(featureID, null);
		FeatureCallBack callback = new FeatureCallBack() {

			public void run() {
                toggleNavigatorMode((short) 1, is3DView);
			}
		};
		featureCommandFactory.createFeatureCommandWithoutRegionCheck(featureID, 
				callback, doNothing, disableCallback, true, 
				new FeatureCallBack() {
					@Override
					public void run() {
						stopNavigation();
						finish();
						Intent i = new Intent(UiEngine.getInstance()
								.getAppContenxt(), NavigationMainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						i.setAction("start_nav");
						i.putExtra("navigation_start_from_upgrade", is3DView);
						UiEngine.getInstance().getAppContenxt()
								.startActivity(i);
					}
				});
	}

	void setNavigatorLeaveViewMode(boolean is3DView) {
		NavigatorView.setNavigatorLeaveViewMode(is3DView);
	}

	private void showHideTraffic() {
		if (mRouteSummary != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_SUMMARY)
			mRouteSummary.showHideTraffic();
	}

    /**
     * With the navigator visible it switches mode in place. From maneuver detail it records the
     * leave view mode and builds a new navigator in mode 1, whatever mode was passed.
     */
    private void toggleNavigatorMode(short mode, boolean is3DView) {
        if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR) {
            if (mNavigator != null)
                mNavigator.switchMode(mode, mTrip, is3DView);
        } else if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER ) {
            setNavigatorLeaveViewMode(is3DView);
            mRoot.removeViewAt(0);
            mRoot.addView(NavigatorView.get3DParent(this, true), 0,
                    new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            mNavigator = new NavigatorView(this, handler, (short) 1, mTrip);
            showBackView(mNavigator);
            navigateFromManueverDetail();
        }
    }

	/**
	 * From maneuver detail only mode 3 builds a new navigator; other modes are ignored there.
	 */
	private void toggleNavigatorMode(short mode) {
		if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR) {
			if (mNavigator != null)
				mNavigator.switchMode(mode, mTrip);
		} else if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER && mode == 3) {
			mRoot.removeViewAt(0);
			mRoot.addView(NavigatorView.get3DParent(this, true), 0,
					new FrameLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			mNavigator = new NavigatorView(this, handler, (short) 3, mTrip);
			showBackView(mNavigator);
			navigateFromManueverDetail();
		}
	}

	private void findInSideManuver() {
		if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER && mManDetail != null) {
			NavManeuver nm = mManDetail.getRenderingTrip().getRouteInfo()
					.getManeuver(mManDetail.getCurrentShowPage());
			TripUtils.findInsideManeuver(this, nm);
		}
	}

	/**
	 * Active navigation goes through the stop flow, status 10 leaves via the arrival path, and
	 * otherwise the app returns home.
	 */
	private void backToHome() {
		if (NavStateObserver.hasNavigationStarted())
			exitInNavigation();
		else if (NavStateObserver.getNavigationStatus() == 10)
			arriveBackToMainView();
		else
			MenuHelper.backToHome(this);
	}

	/**
	 * Strategy 1 is recorded first; while tracking the user must confirm, otherwise the trip ends
	 * at once with work code 10.
	 */
	private void exitInNavigation() {
		NavigationExitHandler.setQuitStrategy((byte) 1);
		if (NavStateObserver.isTracking()) {
			showDialog(NavigationConstants.DIALOG_CONFIRM_STOP_NAVIGATION_ID);
		} else {
			TripUtils.stopGPSListening(this);
			TripFinishedHandler.setWorkAfterTrip((byte) 10);
			finishTrip();
		}
	}

	/**
	 * Status 0 is what changeProgressMessage sets for processing codes 1, 3 and 5, so true means a
	 * route request is still in progress.
	 */
	boolean isProcessing() {
		return NavStateObserver.getNavigationStatus() == 0;
	}

	private byte getMainViewState() {
		return mMainView != null ? mMainView.getCurrentState() : -1;
	}

	/**
	 * Logs heap figures before and after a collection and the clearing of soft references, and
	 * writes an hprof record in between.
	 */
	public void onLowMemory() {
		Utilities.showToast(this, "System turned into low memory!");
		Nimlog.w(this, "System turned into low memory");
		Nimlog.w(this, "memory usage:(currently)");
		Nimlog.w(this, "Globle\t\tNative\t External");
		Nimlog.w(this, (new StringBuilder()).append(Debug.getGlobalAllocSize())
				.append("\t\t")
				.append(Debug.getGlobalExternalAllocSize())
				.append("\t\t")
				.append(Debug.getGlobalExternalFreedSize())
				.toString());
		TripUtils.recordHprof(10);
		System.gc();
		VMRuntime.getRuntime().gcSoftReferences();
		Nimlog.w(this, "memory usage:(after clear up)");
		Nimlog.w(this, "Globle\t\tNative\t External");
		Nimlog.w(this, (new StringBuilder()).append(Debug.getGlobalAllocSize())
				.append("\t\t")
				.append(Debug.getGlobalExternalAllocSize())
				.append("\t\t")
				.append(Debug.getGlobalExternalFreedSize())
				.toString());
		super.onLowMemory();
	}

	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == NavigationConstants.MENU_FIND_INSIDE_MANUEVER)
			TripUtils.findInsideManeuver(this, mSelectedManeuver);
		return super.onContextItemSelected(item);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_SUMMARY) {
			if (mRouteSummary != null)
				mRouteSummary.changeOrientation(newConfig.orientation);
		} else if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR && mNavigator != null)
			mNavigator.changeOrientation(newConfig.orientation);
		if (mDetourView != null)
			mDetourView.changeOrietation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sends a detour request for the given parameters; the reply comes back as type 1 and is added
	 * in handleDetourReply.
	 */
	void doDetour(DetourParameters dp, boolean isCongestionDetour) {
		UiEngine
				.getInstance(this)
				.handleUiCmd(
						Constant.NavigationCmd.DO_DETOUR,
						new Object[] { new NavigationRequest(dp,
								isCongestionDetour) }, navCallback);
	}

	/**
	 * Makes the chosen detour the current trip; the navigator is opened if needed, otherwise told
	 * to switch in place.
	 */
	void startDetour(ITrip trip) {
		mTrip = trip;
		UiEngine.getInstance(this).handleUiCmd(
				Constant.NavigationCmd.START_DETOUR,
				new Object[] { new NavigationRequest(trip) }, null);
		if (mCurrShowing != NavigationConstants.CURRENT_SHOWING_NAVIGATOR)
			showNavigation();
		else if (mNavigator != null)
			mNavigator.setStartDetour(trip);
		clearPreviousStates();
	}

	void clearDetourParams() {
		UiEngine.getInstance(this).handleUiCmd(
				Constant.NavigationCmd.CLEAR_DETOUR_PARAMS, null, null);
		if (mCurrShowing != NavigationConstants.CURRENT_SHOWING_NAVIGATOR)
			showNavigation();
		clearPreviousStates();
	}

	ITrip getTrip() {
		return mTrip;
	}

	void quitToMainView() {
		TripUtils.stopGPSListening(this);
		NavigationExitHandler.setQuitStrategy((byte) 1);
		TripFinishedHandler.setWorkAfterTrip((byte) 12);
		finishTrip();
	}

	void showErrorDialog(NBException e) {
		if (navCallback != null)
			navCallback.showErrorDialog(e);
	}

	void closeMenuDialog() {
		closeContextMenu();
		closeOptionsMenu();
		removeDialog(NavigationConstants.DIALOG_FIND_SUBMENU);
		removeDialog(NavigationConstants.DIALOG_SHARE_SUBMENU);
	}

	/**
	 * Arrival exit with work code 13 and quit strategy 1; arriveExitToNone uses work code 3 and
	 * strategy -1.
	 */
	void arriveBackToMainView() {
		TripUtils.stopGPSListening(this);
		TripFinishedHandler.setWorkAfterTrip((byte) 13);
		NavigationExitHandler.setQuitStrategy((byte) 1);
		finishTrip();
	}

	void closeProgressDialog() {
		navCallback.dismissDemandDialog(3927451);
	}

	public static void setFromApp2App(boolean fromApp2App) {
		isFromApp2App = fromApp2App;
	}

	public static boolean isFromApp2App() {
		return isFromApp2App;
	}

	public void finish() {
		if (!NavStateObserver.hasNavigationStarted())
			TripUtils.stopGPSListening(this);
		super.finish();
	}

	/**
	 * A new destination ends the trip with work code 4, otherwise 12, and views are released so
	 * the next request starts clean.
	 */
	void backToNavMainView(boolean hasNewDest) {
		TripUtils.stopGPSListening(this);
		NavigationExitHandler.setQuitStrategy((byte) 0);
		TripFinishedHandler
				.setWorkAfterTrip(hasNewDest ? (byte) 4 : (byte) 12);
		finishTrip();
		releaseViewsAndData();
	}

	void displayProgressDialog(int info) {
		navCallback.onStart(info);
	}

	/**
	 * Posted to the activity handler so the dialog is updated on that handler's thread; the null
	 * check covers a callback dropped in onDestroy.
	 */
	void updateProgressDialog(final int info, final int progress) {
		handler.post(new Runnable() {

			public void run() {
				if (navCallback != null)
					navCallback.changeProgressMessage(info, progress);
			}

		});
	}

	void stopNavigation() {
		TripUtils.stopGPSListening(this);
		TripFinishedHandler.setWorkAfterTrip((byte) 10);
		finishTrip();
	}

	void arriveExitToNone() {
		TripUtils.stopGPSListening(this);
		NavigationExitHandler.setQuitStrategy((byte) -1);
		TripFinishedHandler.setWorkAfterTrip((byte) 3);
		finishTrip();
	}

	void updateManeuver(ITrip trip, int index) {
		mSelectedManeuver = trip.getRouteInfo().getManeuver(index);
	}

	/**
	 * With quick GPS enabled, warms up GPS only while the main view is shown, the start is the
	 * user's GPS location and no upgrade is in progress; otherwise GPS listening stops.
	 */
	void newRouteInfo() {
		if (AppBuildConfig.enableQuickGPS()) {
			if (mMainView.isStartFromMyGpsLocation()
					&& mCurrShowing == NavigationConstants.CURRENT_SHOWING_MAIN && !upgradeFlag) {
				UiEngine.getInstance(this).handleUiCmd(
						Constant.NavigationCmd.WARM_UP_GPS, null,
						navCallback);
			} else {
				TripUtils.stopGPSListening(this);
			}
		}
	}

	/**
	 * Builds the upgrade prompt; Yes sets upgradeFlag, which stops GPS warm-up in newRouteInfo,
	 * and opens the bundle list filtered by feature and country.
	 */
	private FeatureCallBack getUpgradeCallBack(final String featureId,
			final String countryCode[]) {
		return new FeatureCallBack() {

			public void run() {
				com.jalnetec.app.atlasbook.commonui.DialogActivityHelper
						.IDialogAction dialogAction = new com.jalnetec.app.atlasbook.commonui.DialogActivityHelper.IDialogAction() {

							public void onYesClick() {
								upgradeFlag = true;
								com.jalnetec.app.atlasbook.commonui.DialogActivityHelper
										.dismissDialog();
								Intent intent = new Intent(
										NavigationMainActivity.this,
										BundleListActivity.class);
								intent.putExtra("filter_featureId", featureId);
								intent.putExtra("filter_countrycode", countryCode);
								UiEngine.getInstance().getAppContenxt()
										.startActivity(intent);
							}

							public void onNoClick() {
								com.jalnetec.app.atlasbook.commonui.DialogActivityHelper
										.dismissDialog();
							}

							public void onCancel() {
							}

						};
				int no = R.string.IDS_NO;
				com.jalnetec.app.atlasbook.commonui.DialogActivityHelper
						.showAlertDialog(
								UiEngine
										.getInstance()
										.getAppContenxt()
										.getString(
												R.string.IDS_THIS_FEATURE_REQUIRES_AN_UPGRADE),
								R.string.IDS_YES, no, dialogAction);
			}

		};
	}

	/**
	 * Receives every navigation reply and progress event. mProcessing holds the last operation
	 * code set by onStart or changeProgressMessage, and the error, cancel and timeout paths branch
	 * on it.
	 */
	class NavigationCallBack extends BaseCallback {

		/**
		 * Current operation code; getProgressMessage shows 0 as getting GPS, 4 as detour, 6 as
		 * recalculation, 7 as map, and others as route.
		 */
		private int mProcessing;

		public NavigationCallBack() {
			super(NavigationMainActivity.this, NavigationMainActivity.this.handler, "NAV");
		}

		protected void OnResult(int cmd, ISdkReply reply) {
			if (reply == null) {
				Nimlog.i(this, "onResult reply is null");
				return;
			}
			try {
				NavigationReply rep = (NavigationReply) reply;
				Nimlog.i(this, (new StringBuilder()).append("onResult reply type ")
						.append(rep.getReplyType()).toString());
				// Types 2, 4, 7 and 8 carry no route and are handled before the trip check. Every
				// other type needs a trip with route info, otherwise error 3006 is shown.
				if (rep.getReplyType() == 2) {
					NavStateObserver.updateRecalcStatus(rep.getStatus());
					handleNavStatusChange(rep.getStatus());
					return;
				}
				if (rep.getReplyType() == 4) {
					handleResumeReply(rep);
					return;
				}
				if (rep.getReplyType() == 7) {
					Nimlog.i(this, "handleUncertainLocation");
					handleUncertainLocation(rep);
					return;
				}
				if (rep.getReplyType() == 8) {
					triggerRestart(rep.getUncertainGPS());
					return;
				}
				if (rep.getTrip() == null
						|| rep.getTrip().getRouteInfo() == null) {
					mErrorCode = 3006;
					NavigationMainActivity.this.showDialog(NavigationConstants.DIALOG_REQUEST_ERROR_ID);
					return;
				}
				// A route error other than 3000 shows the error dialog instead of dispatching.
				// Type 1 goes to detour, 3 to summary, 5 to directions, 6 to recalculation, and
				// anything else to navigation.
				short error = rep.getTrip().getRouteInfo().getRouteError();
				if (error != 3000) {
					Nimlog.e(this, (new StringBuilder()).append("Trip error ")
							.append(error).toString());
					mErrorCode = error;
					NavigationMainActivity.this.showDialog(NavigationConstants.DIALOG_REQUEST_ERROR_ID);
				} else if (rep.getReplyType() == 1)
					handleDetourReply(rep);
				else if (rep.getReplyType() == 3)
					handleSummaryReply(rep);
				else if (rep.getReplyType() == 5)
					handleDirectionReply(rep);
				else if (rep.getReplyType() == 6)
					handleRecalculationReply(rep);
				else
					handleNavigationReply(rep);
			} catch (Exception e) {
				Nimlog.e(this,
						(new StringBuilder()).append("Navigation Callback exception: ")
								.append(e.toString()).toString());
				e.printStackTrace();
			}
		}

		/**
		 * A negative info keeps the previous code. Processing 4 always shows base progress. Info 6
		 * starts the recalculation UI instead of a dialog. Otherwise progress shows unless the
		 * code is 2, and for a partial route only when maneuver detail shows downloading.
		 */
		protected void onStart(int info) {
			if (info >= 0)
				mProcessing = info;
			if (mProcessing == 4)
				super.onStart(info);
			else if (info == 6) {
				setTripStatus(5);
				startRecalculate();
			} else if (downloadingPatrailRoute() ? mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER
					&& mManDetail != null && mManDetail.isShowDownloading()
					: mProcessing != 2) {
				super.onStart(info);
			}
		}

		protected void onComplete(int info) {
			// Completion 6 returns status to 4 and marks the footer done; completion 1 only closes
			// base progress while maneuver detail shows downloading.
			if (info == 6) {
				setTripStatus(4);
				if (mNavigator != null && mNavigator.isShowingRecalcFooter())
					mNavigator.showRecalc(1, 0);
			} else if (info == 1) {
				if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER && mManDetail != null
						&& mManDetail.isShowDownloading()) {
					super.onComplete(info);
				}
			} else {
				super.onComplete(info);
			}
		}

		protected void changeProgressMessage(int info, int percentage) {
			// Switching away from code 1 to another operation shows the progress dialog again, and
			// codes 1, 3 and 5 set status 0.
			if (mProcessing != info && mProcessing == 1) {
				mProgressDialog.show();
			}
			mProcessing = info;
			if (mProcessing == 1 || mProcessing == 5 || mProcessing == 3) {
				setTripStatus(0);
			}
			// Recalculation progress goes to the navigator footer (and starts the recalculation UI
			// if the footer is not up yet) or to the base dialog on summary or maneuver detail,
			// and is dropped on other screens.
			if (mProcessing == 6) {
				if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR && mNavigator != null
						&& mNavigator.needShowRecalcFooter()) {
					if (!mNavigator.isShowingRecalcFooter()) {
						startRecalculate();
						return;
					}
					mNavigator.showRecalc(2, percentage);
				} else if (mRouteSummary != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_SUMMARY) {
					super.changeProgressMessage(mProcessing, percentage);
				} else if (mManDetail != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER) {
					super.changeProgressMessage(mProcessing, percentage);
				}
				return;
			} else {
				super.changeProgressMessage(mProcessing, percentage);
			}
		}

		/**
		 * Returns false after going back itself on maneuver detail, at status 1 while getting GPS,
		 * or for processing 7 or status 2; every other case defers to the base class.
		 */
		protected boolean prepareCancel() {
			Nimlog.i("NavWorker", (new StringBuilder()).append("prepareCancel status=")
					.append(NavStateObserver.getNavigationStatus())
					.append(" processing=").append(mProcessing).toString());
			if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER) {
				navigateBackToMain();
				return false;
			}
			if (NavStateObserver.getNavigationStatus() == 1) {
				if (mProcessing == 0) {
					navigateBackToMain();
					return false;
				} else {
					return super.prepareCancel();
				}
			} else if (mProcessing == 7
					|| NavStateObserver.getNavigationStatus() == 2) {
				navigateBackToMain();
				return false;
			} else {
				return super.prepareCancel();
			}
		}

		protected void cancelRequest() {
			UiEngine.getInstance(NavigationMainActivity.this).handleUiCmd(
					Constant.NavigationCmd.CANCEL_BEGINE_NAV, null, navCallback);
			// Cancelling from the accuracy map also returns to the main view after the SDK cancel
			// is sent.
			if (mCurrShowing == NavigationConstants.CURRENT_SHOWING_UNCERTAIN_GPS) {
				showMainView();
			}
		}

		protected void dismissDemandDialog(int which) {
			try {
				// IllegalArgumentException from removeDialog is caught and logged, so dismissing a
				// dialog that is not there is harmless.
				NavigationMainActivity.this.removeDialog(which);
			} catch (IllegalArgumentException e) {
				Nimlog.e(this, (new StringBuilder()).append("Do not need to dismiss dialog ")
						.append(which).toString());
			}
		}

		protected void showDemandDialog(int which) {
			try {
				// The error dialog id is routed through dealwithError with the stored exception,
				// and other ids are shown directly; failures are logged, not thrown.
				if (which == 3927453)
					dealwithError(mException);
				else
					NavigationMainActivity.this.showDialog(which);
			} catch (Exception e) {
				Nimlog.e(this, (new StringBuilder()).append("Not show the dialog. ")
						.append(which).toString());
			}
		}

		/**
		 * GPS errors are tried first. Request-phase codes 0, 1, 3 and 5 stop GPS and reset status.
		 * A failed recalculation (6) retries, or during a voice call shows the error and sets
		 * retry status 4 for onCallEnd.
		 */
		protected void onError(NBException exception) {
			if (handleGpsError(exception, mProcessing)) {
				return;
			}
			Nimlog.i("Error", (new StringBuilder()).append("Processing ")
					.append(mProcessing).toString());
			if (mProcessing == 3 || mProcessing == 5 || mProcessing == 1
					|| mProcessing == 0) {
				TripUtils.stopGPSListening(NavigationMainActivity.this);
				resetRequestingStatus();
				super.onError(exception);
			} else if (mProcessing == 6) {
				dismissDemandDialog(3927451);
				if (TripUtils
						.isVoiceCalling(NavigationMainActivity.this)) {
					super.onError(exception);
					NavStateObserver
							.setNavRetryStatus((byte) 4);
				} else {
					startRetryRecalc();
				}
			} else {
				super.onError(exception);
			}
		}

		private void dealwithError(NBException exception) {
			// Codes 4299 and 4277 go to the feature engine with the exception message; other codes
			// show the generic error dialog.
			if (exception.getErrorCode() == 4299
					|| exception.getErrorCode() == 4277) {
				String errormsg = navCallback.getExceptionMsg();
				UiEngine.getInstance().getFeatureEngine()
						.handleException(NavigationMainActivity.this, errormsg);
			} else {
				NavigationMainActivity.this.showDialog(Constant.BaseCallbackDialogIDs.ERROR_DIALOG_ID);
			}
		}

		protected void onFinishCancel() {
			// Cancelling a start from the summary puts status back to 1 so the planned route
			// stays. Request-phase cancels reset status, and code 1 does so only below status 1.
			if (lastRequest != null
					&& lastRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_START_NAVIGATION_FROM_SUMMARY)
				NavStateObserver.setNavigationStatus(1);
			else if (mProcessing == 3 || mProcessing == 5 || mProcessing == 0) {
				Nimlog.i("NavWorker", "onFinishCancel");
				resetRequestingStatus();
			} else if (mProcessing == 1
					&& NavStateObserver.getNavigationStatus() < 1) {
				Nimlog.i("NavWorker-DOWNLOADING_ROUTE", "onFinishCancel");
				resetRequestingStatus();
			}
		}

		protected void onTimeOut(int info) {
			// Request-phase timeouts reset status. A recalculation timeout (6) retries at once,
			// returning before the base timeout, unless a call is active, when retry status 4 is
			// set.
			if (mProcessing == 3 || mProcessing == 5 || mProcessing == 1
					|| mProcessing == 0) {
				resetRequestingStatus();
			} else if (info == 6) {
				dismissDemandDialog(3927451);
				if (!TripUtils
						.isVoiceCalling(NavigationMainActivity.this)) {
					startRetryRecalc();
					return;
				}
				NavStateObserver
						.setNavRetryStatus((byte) 4);
			}
			super.onTimeOut(info);
		}

		/**
		 * Example: processing 6 with percentage 40 gives the recalculating text, the ellipsis and
		 * "40%"; a percentage of 0 or less omits the number.
		 */
		protected String getProgressMessage(int processing, int percentage) {
			Nimlog.i("percentage", (new StringBuilder()).append("MSG processing ")
					.append(processing).append(" MSG perc ")
					.append(percentage).toString());
			String msg;
			if (processing == 0)
				msg = getString(R.string.IDS_GETTING_GPS);
			else if (processing == 7)
				msg = getString(R.string.IDS_GETTING_MAP);
			else if (processing == 4)
				msg = getString(R.string.IDS_GETTING_DETOUR);
			else if (processing == 6)
				msg = getString(R.string.IDS_RECALCULATING_ROUTE);
			else
				msg = getString(R.string.IDS_GETTING_ROUTE);
			msg = (new StringBuilder()).append(msg)
					.append(getString(R.string.IDS_ELLIPSIS)).toString();
			if (percentage > 0)
				msg = (new StringBuilder()).append(msg).append(percentage)
						.append("%").toString();
			return msg;
		}

		protected void forceCancel() {
			// Request-phase codes also clear SDK memory and stop GPS before the base force cancel
			// runs.
			if (mProcessing == 3 || mProcessing == 5 || mProcessing == 1
					|| mProcessing == 0) {
				UiEngine.getInstance(NavigationMainActivity.this)
						.handleUiCmd(Constant.NavigationCmd.STOP_CLEAR_MEMORY,
								null, null);
				TripUtils.stopGPSListening(NavigationMainActivity.this);
				resetRequestingStatus();

			}
			Nimlog.i("TRIP STATUS", (new StringBuilder()).append(
					"Force cancel request. ").append(mProcessing).toString());

			super.forceCancel();
		}

		/**
		 * Closes menus and dialogs but keeps detours, resets the quit strategy, then shows the
		 * navigator footer, or the progress dialog at 0% on summary or maneuver detail.
		 */
		private void startRecalculate() {
			closeUnrelateds(false);
			NavigationExitHandler.setQuitStrategy((byte) -1);
			if (mNavigator != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_NAVIGATOR
					&& mNavigator.needShowRecalcFooter()) {
				mNavigator.showRecalc(4, 0);
			} else if (mRouteSummary != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_SUMMARY) {
				showSingleDialog(3927451);
				navCallback.changeProgressMessage(6, 0);
			} else if (mManDetail != null && mCurrShowing == NavigationConstants.CURRENT_SHOWING_MANEUVER) {
				showSingleDialog(3927451);
				navCallback.changeProgressMessage(6, 0);
			}
		}
	}

}
