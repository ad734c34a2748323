/*
 * Shows a navigation header inside this LinearLayout for one of four modes, swapping its single
 * child view and filling it from an ITrip. switchMode picks the child: modes 1 and 2 share one
 * sky-backed cloud view of fixed height, while modes 3 and 4 inflate their own layouts, whose
 * child views the fill methods bind lazily. populateControls and the onGetITripInfo callback send
 * each trip update to the fill method for the current mode, which sets distances, street names and
 * turn images and also pushes a ticker through UiUtilities.DrawTicker. The mAlert field is rebound
 * each time a header layout is first bound, so alert calls act on the most recently bound alert
 * view. The dynamic and start-up headers come from createDynamicHeader and are handed back to the
 * caller rather than added to this layout.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.util.Spatial;

public class NavigatorHeaderView extends LinearLayout implements INavCallback {
	/**
	 * Height of the cloud view in dip; switchMode converts it to pixels with Utilities.dipToPix
	 * before using it as the layout height.
	 */
	private static final int HEADER_HEIGHT_CLOUD = 90;
	/**
	 * The one child added to this layout; in modes 1 and 2 it is the same object as mCloud, and
	 * switchMode relies on that identity to choose the fixed cloud height.
	 */
	private View mContent;
	// 1 = dynamic canvas, 2 = start up, 3 = dashboard, 4 = navigator
	private short mMode;
	// dynamic header
	private View mDynamicHeader;
	/**
	 * Dynamic-header views, bound once in createNavigatorHeader; fillDynamicHeader does nothing
	 * while mDynamicHeader is still null.
	 */
	private TextView mDynDistance;
	private TextView mDynDistanceUnit;
	private ImageView mDynImg;
	private TextView mDynNextStText;
	private TextView mDynCurrent2StText;
	private View mDynNextTurn;
	private ImageView mDynNextImg;
	/**
	 * Start-up header views, bound in createStartUpHeader from their own inflated copy of the
	 * dynamic header layout.
	 */
	private View mStartUpHeader;
	private TextView mStartStreet;
	private TextView mStartDis;
	private TextView mStartDisUnit;

	// dashboard header
	private TextView mDBDis;
	private ImageView mDBTurn;
	private TextView mDBName;
	private TextView mDBDelay;
	private ImageView mDBIncident;
	private ImageView mDBTraffic;
	private View mDBTrafficArea;
	private View mCloud;

	// navigator header
	private Context mCtx;
	/**
	 * Navigator-mode views, looked up from mContent in fillNavigationHeader; fillArriveInfo checks
	 * each for null because it may run before they are bound.
	 */
	private TextView mNextTurnDis;
	private ImageView mTurnImg;
	private ImageView mTurnImgSmall;
	private TextView mPlaceName;
	private TextView mPlaceAddress;
	private TextView mStreetName;
	/**
	 * Last GPS state given by a caller; the fill methods pass it back to showAndUpdateAlert so a
	 * redraw keeps the current GPS alert state.
	 */
	private boolean gpsAlertOn;
	/**
	 * Alert view of whichever header was bound last; the dynamic, start-up and dashboard bindings
	 * each overwrite it.
	 */
	private NavigationAlertView mAlert;

	/**
	 * Does nothing until mode 1 or 2 has created the cloud view.
	 */
	void setCloudViewVisibility(final int visibility) {
		if (mCloud != null) {
			mCloud.setVisibility(visibility);
		}
	}

	boolean isShowingCloudView() {
		return mCloud == null ? false : (mCloud.getVisibility() == View.VISIBLE);
	}

	void setGpsAlertOn(final boolean on) {
		gpsAlertOn = on;
		if (mAlert != null) {
			mAlert.showGPSAlert(on);
		}
	}

	/**
	 * Sums the cloud's 52 pixels, added as is and not converted from dip, with the measured height
	 * of the dynamic street text. For example, a visible cloud and a 30-pixel text view give 82.
	 * getHeight is 0 before layout, so the result can be low early on.
	 */
	int getObscuredHeight() {
		int height = 0;
		if (mCloud != null && mCloud.getVisibility() == View.VISIBLE) {
			height += 52;
		}
		if (mDynNextStText != null) {
			height += mDynNextStText.getHeight();
		}
		return height;
	}

	/**
	 * In mode 4 this only stores the state. Otherwise a hidden alert is shown, a visible one
	 * switches to the GPS alert when GPS alert is on, and in any other case it is refreshed with
	 * the trip.
	 */
	void showAndUpdateAlert(final ITrip trip, final boolean gpsState) {
		gpsAlertOn = gpsState;
		if (mMode != 4 && mAlert != null) {
			if (mAlert.isHide()) {
				mAlert.show(trip, gpsAlertOn);
			} else if (gpsAlertOn) {
				mAlert.showGPSAlert(true);
			} else {
				mAlert.refresh(trip, gpsAlertOn);
			}
		}
	}

	/**
	 * Unlike showAndUpdateAlert, this hides the alert in every mode, including mode 4.
	 */
	void hideAlert(final ITrip trip, final boolean gpsState) {
		gpsAlertOn = gpsState;
		if (mAlert != null) {
			mAlert.hide(trip, gpsAlertOn);
		}
	}

	/**
	 * && binds tighter than ?:, so this reads (mMode is neither 4 nor 3) ? (mode is 1 or 2) :
	 * (mode is 4 or 3). A header is reusable when the new mode is in the same pair as the current
	 * one: current 3 with new 4 gives true, current 2 with new 3 gives false.
	 */
	boolean isHeaderReusable(final short mode) {
		return mMode != 4
				&& mMode != 3 ? mode == 1
				|| mode == 2 : mode == 4
				|| mode == 3;
	}

	/**
	 * Mode 1 gets the navigator-style dynamic header; every other mode, including 3 and 4, gets
	 * the start-up header.
	 */
	View createDynamicHeader(final ITrip trip) {
		return mMode == 1 ? createNavigatorHeader(trip)
				: createStartUpHeader(trip);
	}

	/**
	 * Inflates and binds only on the first call and then refills the cached view on every call.
	 * Its click replays the announcement only while the mode is still 1, because the view is kept
	 * across mode changes.
	 */
	private View createNavigatorHeader(final ITrip trip) {
		if (mDynamicHeader == null) {
			mDynamicHeader = View.inflate(mCtx, R.layout.navigation_new_dynamic_header, null);

			mDynDistance = (TextView) mDynamicHeader.findViewById(R.id.nav_dyn_header_dis);
			mDynDistanceUnit = (TextView) mDynamicHeader
					.findViewById(R.id.nav_dyn_header_dis_unit);
			mDynImg = (ImageView) mDynamicHeader.findViewById(R.id.nav_dyn_header_turn_img);
			mDynNextStText = (TextView) mDynamicHeader.findViewById(R.id.nav_dyn_current_street);
			mDynCurrent2StText = (TextView) mDynamicHeader
					.findViewById(R.id.nav_dyn_current_sec_street);
			mDynNextImg = (ImageView) mDynamicHeader.findViewById(R.id.nav_dyn_next_img);
			mDynNextTurn = mDynamicHeader.findViewById(R.id.nav_dyn_next);
			// Overwrites mAlert, so later alert calls target this header's alert view.
			mAlert = (NavigationAlertView) mDynamicHeader.findViewById(R.id.navigator_alert);
			mAlert.setIsShowSpeeding(true);
			mDynamicHeader.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View arg0) {
					if (mMode == 1) {
						playAnnouce(-1);
					}
				}
			});
		}
		fillDynamicHeader(trip);
		return mDynamicHeader;
	}

	/**
	 * Uses the same layout as the dynamic header. The secondary street is set INVISIBLE so it
	 * keeps its space, the next-turn stack is removed with GONE, and the turn image is fixed to
	 * the start-up drawable. A click here always plays the announcement, whatever the mode.
	 */
	View createStartUpHeader(final ITrip trip) {
		if (mStartUpHeader == null) {
			mStartUpHeader = View.inflate(mCtx, R.layout.navigation_new_dynamic_header, null);
			mStartStreet = (TextView) mStartUpHeader.findViewById(R.id.nav_dyn_current_street);
			mStartDis = (TextView) mStartUpHeader.findViewById(R.id.nav_dyn_header_dis);
			mStartDisUnit = (TextView) mStartUpHeader.findViewById(R.id.nav_dyn_header_dis_unit);
			mAlert = (NavigationAlertView) mStartUpHeader.findViewById(R.id.navigator_alert);
			mAlert.setIsShowSpeeding(true);
			mStartUpHeader.findViewById(R.id.nav_dyn_current_sec_street).setVisibility(
					View.INVISIBLE);
			mStartUpHeader.findViewById(R.id.nav_dyn_next).setVisibility(View.GONE);
			ImageView img = (ImageView) mStartUpHeader.findViewById(R.id.nav_dyn_header_turn_img);
			img.setImageResource(R.drawable.start_up);
			mStartUpHeader.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View arg0) {
					playAnnouce(-1);
				}
			});
		}
		fillStartUpHeader(trip);
		return mStartUpHeader;
	}

	/**
	 * mCtx must be assigned before switchMode, which uses it to build or inflate the content.
	 */
	public NavigatorHeaderView(final Context ctx, final short mode) {
		super(ctx);
		mCtx = ctx;

		switchMode(mode);
		setClickable(true);
		setEnabled(true);
	}

	/**
	 * Modes 3 and 4 inflate a fresh layout on every call, and clearing their marker fields makes
	 * the fill methods rebind to it. The cloud view is created once and reused. For an unknown
	 * mode only an error is logged, and the previous mContent, if any, is re-added below.
	 */
	public void switchMode(final short mode) {
		mMode = mode;
		switch (mode) {
		case 1:
		case 2:
			if (mCloud == null) {
				mCloud = new View(mCtx);
				mCloud.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.sky));

			}
			mContent = mCloud;
			break;
		case 3:
			mContent = inflate(mCtx, R.layout.navigation_dashboard_header, null);
			// The fill methods bind their views from mContent once this marker is null again.
			mDBDis = null;
			break;
		case 4:
			mContent = inflate(mCtx, R.layout.navigation_navigate_header, null);
			mTurnImg = null;
			break;
		default:
			Nimlog.e(this, "Unknown mode ." + mode);
			break;
		}
		if (mContent != null) {
			// The cloud gets a fixed height of HEADER_HEIGHT_CLOUD dip in pixels; inflated layouts
			// wrap their content.
			int height = mContent == mCloud ? Utilities.dipToPix(mCtx, HEADER_HEIGHT_CLOUD)
					: LayoutParams.WRAP_CONTENT;
			// All children are removed first so the old content is detached, even when it is the
			// same cloud view being re-added; Android throws if a view that still has a parent is
			// added.
			this.removeAllViews();
			this.addView(mContent, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
		}
		// The dynamic header outlives mode changes, so it is hidden on leaving mode 1, shown on
		// coming back, and its click listener checks the mode again.
		if (mDynamicHeader != null) {
			mDynamicHeader.setVisibility(mMode != 1 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Builds the header for the given mode and fills it right away from the trip.
	 */
	public NavigatorHeaderView(final Context ctx, final short mode, final ITrip trip) {
		this(ctx, mode);
		populateControls(trip);
	}

	/**
	 * Modes 1 and 3 both go through fillNavigationHeader, which dispatches again on the mode. In
	 * mode 4, fillArriveInfo runs afterwards and overwrites the place, street and distance texts
	 * that fillNavigationHeader has just set, and it hides the small turn image. Mode 2 has an
	 * effect only once createStartUpHeader has run.
	 */
	public void populateControls(final ITrip trip) {
		switch (mMode) {
		case 1:
			fillNavigationHeader(trip);
			break;
		case 2:
			fillStartUpHeader(trip);
			break;
		case 3:
			fillNavigationHeader(trip);
			break;
		case 4:
			fillNavigationHeader(trip);
			fillArriveInfo(trip);
			break;
		default:
			Nimlog.e(this, "Unknown mode ." + mMode);
			break;
		}
	}

	/**
	 * Any exception is caught and logged, so missing navigation state leaves the header partly
	 * filled and does not crash the caller.
	 */
	private void fillStartUpHeader(final ITrip trip) {
		try {
			Log.d(this.toString(), " fillStartUpHeader mStartUpHeader = " + mStartUpHeader);
			if (mStartUpHeader != null) {
				String firstStreet = null;
				if (trip.getRouteInfo() != null) {
					// The first street is the current road of maneuver 0, the start of the route.
					NavManeuver nm = trip.getRouteInfo().getManeuver(0);
					firstStreet = nm.getCurrentRoadInfo().getPrimary();
				}

				Log.d(this.toString(), " fillStartUpHeader firstStreet = " + firstStreet);
				if (firstStreet != null) {
					if (!"DROID".equalsIgnoreCase("schi400")) {
						Bitmap routeImg = BitmapFactory.decodeResource(getResources(),
								R.drawable.start_up);
						Log.e(this.toString(), " routeImg = " + routeImg + "firstStreet = "
								+ firstStreet);
						if (routeImg != null) {
							DrawTicker(routeImg, firstStreet, "");
						}
					}
					mStartStreet.setText(firstStreet);
					// The distance is the straight-line distance from the current position to the
					// route origin, not a distance along the route.
					double dis = Spatial.losDistance(trip.getNavigationState().getLatitude(), trip
							.getNavigationState().getLongitude(), trip.getRouteInfo().getOrigin()
							.getLocation().getLatitude(), trip.getRouteInfo().getOrigin()
							.getLocation().getLongitude(), null);
					// The distance is split into a value and a unit so the two parts can go into
					// separate text views.
					Utilities.ValueWithUnit.Distance dist = Utilities.getDistanceEntityByPreference(
							mCtx, dis);
					mStartDis.setText(dist.distance.value);
					mStartDisUnit.setText(dist.distance.unit);
				}
				// The alert is updated even when no first street was found.
				showAndUpdateAlert(trip, gpsAlertOn);
			}
		} catch (Exception e) {
			Nimlog.e(this, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the arrival sentence from the turn code of the next maneuver, with the index clamped
	 * to the last one: with 5 maneuvers and current index 4, the index stays 4. A code of "dt"
	 * means ahead, "dt-l" means left, any other non-null code means right, and null keeps ahead.
	 * There is no try/catch here, so exceptions reach the caller.
	 */
	private void fillArriveInfo(final ITrip trip) {
		NavigationState state = trip.getNavigationState();
		RouteInformation routeInfo = trip.getRouteInfo();

		int currentIndex = state.getCurrManeuverNumber();
		int nextIndex = currentIndex + 1 >= routeInfo.getManeuverCount() ? currentIndex
				: currentIndex + 1;
		String turnID = TripUtils.getTurnImageId(routeInfo, nextIndex);
		int bottomStr = R.string.IDS_YOUR_DESTINATION_IS_AHEAD;
		if (turnID != null) {
			if (turnID.equalsIgnoreCase("dt")) {
				bottomStr = R.string.IDS_YOUR_DESTINATION_IS_AHEAD;
			} else if (turnID.equalsIgnoreCase("dt-l")) {
				bottomStr = R.string.IDS_YOUR_DESTINATION_IS_ON_THE_LEFT;
			} else {
				bottomStr = R.string.IDS_YOUR_DESTINATION_IS_ON_THE_RIGHT;
			}
		}
		Log.d(this.toString(), "Before DrawTicker Arrival " + mPlaceName);
		if (mPlaceName != null) {
			mPlaceName.setText(R.string.IDS_YOU_HAVE_ARRIVED_AT);
		}
		// Stays empty when the place address view is not bound, so the ticker then shows no
		// street.
		String tickerText = "";
		if (mStreetName != null) {
			mStreetName.setText(bottomStr);
		}
		if (mPlaceAddress != null) {
			Place dest = trip.getRouteInfo().getDestination();
			String text = "";
			if (dest != null && dest.getLocation() != null) {
				text = Utilities.formatLocation(dest.getLocation());
			}
			mPlaceAddress.setText(text);
			tickerText = text;
		}
		Log.d(this.toString(), "DrawTicker Arrival " + mPlaceName);
		DrawTicker(TripUtils.getTurnMapByCode(mCtx, turnID), tickerText, mCtx.getString(R.string.IDS_ARRIVED));
		if (mNextTurnDis != null) {
			// At arrival, the next-turn distance is shown as zero in the preferred units.
			mNextTurnDis.setText(Utilities.getDistanceByPreference(mCtx, 0.0));
		}
		if (mTurnImgSmall != null) {
			mTurnImgSmall.setVisibility(View.GONE);
		}
	}

	void DrawTicker(Bitmap routeImg, String street, String subText) {
		UiUtilities.DrawTicker(routeImg, street, subText);
	}
	
	/**
	 * Draws an incident ticker, with the incident-ahead string as the main text and the distance
	 * as the sub text.
	 */
	void DrawTicker(Bitmap routeImg, String distance) {
		DrawTicker(routeImg, mCtx.getString(R.string.IDS_INCIDENT_AHEAD), distance);
	}
	
	void DrawTicker(String subText) {
		UiUtilities.DrawTicker(subText);
	}

	private void fillNavigationHeader(final ITrip trip) {
		if (mMode == 4) {
			// The views are looked up from mContent once per inflated layout, with mTurnImg as the
			// marker that switchMode clears.
			if (mTurnImg == null) {
				mTurnImg = (ImageView) mContent.findViewById(R.id.navigator_turn_icon);
				mTurnImgSmall = (ImageView) mContent.findViewById(R.id.navigator_turn_icon_small);
				mNextTurnDis = (TextView) mContent.findViewById(R.id.navigator_next_turn_distance);
				mPlaceName = (TextView) mContent.findViewById(R.id.navigator_place_name);
				mPlaceAddress = (TextView) mContent.findViewById(R.id.navigator_place_address);
				mStreetName = (TextView) mContent.findViewById(R.id.navigator_street_name);
			}
			try {
				// The current, secondary and turn road names feed the place-name, address and
				// street-name views. Each name passes through getValidString before it is
				// displayed.
				NavigationState state = trip.getNavigationState();
				RouteInformation routeInfo = trip.getRouteInfo();

				double distance = state.getTurnRemainDistance();
				mNextTurnDis.setText(Utilities.getDistanceByPreference(mCtx, distance));

				String street = TripUtils.getCurrentManuever(trip).getCurrentRoadInfo()
						.getPrimary();
				String sencondeDestStreet = TripUtils.getCurrentManuever(trip).getCurrentRoadInfo()
						.getSecondary();
				String destStreet = TripUtils.getCurrentManuever(trip).getTurnRoadInfo()
						.getPrimary();
				mStreetName.setText(TripUtils.getValidString(destStreet));
				mPlaceName.setText(TripUtils.getValidString(street));
				mPlaceAddress.setText(TripUtils.getValidString(sencondeDestStreet));

				String imgId = null;
				// A significant maneuver shows its own turn code; any other maneuver uses the "nc"
				// code.
				if (trip.getRouteInfo().isSignificantManeuver(state.getCurrManeuverNumber())) {
					imgId = TripUtils.getCurrentManueverTurnCode(trip);
				} else {
					imgId = "nc";
				}

				if ("DROID".equalsIgnoreCase("schi400")) {
					Log.d(this.toString(), "**** ITickerTapeService imgId = " + imgId);
				}

				// imgId is null only when getCurrentManueverTurnCode returns null, and the blank
				// drawable is shown then.
				if (imgId != null) {
					Bitmap routeImg = TripUtils.getTurnMapByCode(mCtx, imgId);
					mTurnImg.setImageBitmap(routeImg);
					DrawTicker(routeImg, destStreet, Utilities.getDistanceByPreference(mCtx,
							distance));
				} else {
					mTurnImg.setImageResource(R.drawable.blank);
				}

				// The small icon previews the next maneuver, clamped to the last index in the same
				// way as in fillArriveInfo.
				int currentIndex = state.getCurrManeuverNumber();
				int nextIndex = currentIndex + 1 >= routeInfo.getManeuverCount() ? currentIndex
						: currentIndex + 1;
				Bitmap nextImg = TripUtils.getManeuverImage(mCtx, routeInfo, nextIndex);
				if (nextImg != null) {
					mTurnImgSmall.setImageBitmap(nextImg);
				} else {
					mTurnImgSmall.setImageResource(R.drawable.blank);
				}

			} catch (NimAppException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mMode == 3) {
			fillDashBoardHeader(trip);
		} else {
			fillDynamicHeader(trip);
		}
	}

	private void fillDashBoardHeader(final ITrip trip) {
		try {
			// Binds once per inflated dashboard layout. switchMode clears mDBDis to force a
			// rebind, and the alert here is set to show neither speeding nor traffic.
			if (mDBDis == null) {
				mDBDis = (TextView) mContent.findViewById(R.id.nav_db_header_dis);
				mDBTurn = (ImageView) mContent.findViewById(R.id.nav_db_header_turn_img);
				mDBName = (TextView) mContent.findViewById(R.id.nav_db_current_street);
				mDBDelay = (TextView) mContent.findViewById(R.id.nav_db_header_delay);
				mDBIncident = (ImageView) mContent.findViewById(R.id.nav_db_header_incident);
				mDBTraffic = (ImageView) mContent.findViewById(R.id.nav_db_header_traffic);
				mDBTrafficArea = mContent.findViewById(R.id.nav_db_traffic_area);
				mAlert = ((NavigationAlertView) mContent.findViewById(R.id.nav_db_header_gps_alert));
				mAlert.setIsShowSpeeding(false);
				mAlert.setShowTraffic(false);
				mContent.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						if (mMode == 3) {
							playAnnouce(-1);
						}
					}
				});
			}

			NavigationState state = trip.getNavigationState();
			final RouteInformation route = trip.getRouteInfo();

			double distance = 0.0;
			String nextStreet = null;
			NavManeuver nm = null;
			int currentNum = 0;
			// Before the initial route match, maneuver 0 is used, the distance is straight-line to
			// the origin and the start-up image is shown. After the match, the current maneuver
			// and its remaining turn distance are used. currentNum then selects the traffic image.
			if (state.isInitialRouteMatch()) {
				nm = TripUtils.getCurrentManuever(trip);
				distance = state.getTurnRemainDistance();
				nextStreet = TripUtils.getCurrentTurnRoadInfo(mCtx, trip);
				final String imgId;
				if (trip.getRouteInfo().isSignificantManeuver(state.getCurrManeuverNumber())) {
					imgId = TripUtils.getCurrentManueverTurnCode(trip);
				} else {
					imgId = "nc";
				}
				currentNum = state.getCurrManeuverNumber();
				if (!"DROID".equalsIgnoreCase("schi400")) {
					Log.d(this.toString(), "**** ITickerTapeService imgId = " + imgId);
				}

				if (imgId != null) {
					Bitmap routeImg = TripUtils.getTurnMapByCode(mCtx, imgId);
					mDBTurn.setImageBitmap(routeImg);
					DrawTicker(routeImg, TripUtils.getValidString(nextStreet), Utilities
							.getDistanceByPreference(mCtx, distance));
				} else {
					mDBTurn.setImageResource(R.drawable.blank);
				}
			} else {
				nm = route.getManeuver(0);
				distance = Spatial.losDistance(state.getLatitude(), state.getLongitude(), route
						.getOrigin().getLocation().getLatitude(), route.getOrigin().getLocation()
						.getLongitude(), null);
				nextStreet = nm.getCurrentRoadInfo().getPrimary();
				currentNum = 0;
				mDBTurn.setImageResource(R.drawable.start_up);
			}

			mDBDis.setText(Utilities.getDistanceByPreference(mCtx, distance));

			mDBName.setText(TripUtils.getValidString(nextStreet));

			// Traffic delay, incidents and the traffic image are shown only for route types 0 and
			// 1; for any other type the traffic area is made invisible.
			int type = TripUtils.getCurrentRouteType(mCtx);
			boolean needTraffic = type == 0
					|| type == 1;
			if (needTraffic) {
				// The delay is shown in minutes, or "--" when the maneuver has no traffic data.
				if (!nm.hasNoTraffic()) {
					mDBDelay.setText(nm.getTotalDelayInMinutes() + " " + mCtx.getString(R.string.IDS_MIN));
				} else {
					mDBDelay.setText("--");
				}
				// Looks for the first incident within the maneuver's span, starting at its
				// distance from the trip start. The click handler turns is.index, a one-based
				// string, into a zero-based list position and casts mCtx to
				// NavigationMainActivity, so the context must be that activity.
				final TripUtils.IncidentState is = TripUtils.getUpcomingFirstIncidentState(mCtx, trip
						.getTrafficInfo(), trip.getTrafficState(), nm.getDistanceFromStartOfTrip(),
						nm.getDistance());
				if (is != null && is.has) {
					mDBIncident.setImageResource(is.background);
					mDBIncident.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							NavigationMenuHelper.showTrafficIncidents(
									(NavigationMainActivity) mCtx, Integer.parseInt(is.index) - 1,
									trip);
						}
					});
					mDBIncident.setVisibility(View.VISIBLE);
				} else {
					mDBIncident.setVisibility(View.INVISIBLE);
				}
				mDBTraffic.setImageResource(TripUtils.getV6XTrafficImage(trip.getRouteInfo(),
						currentNum));
				// The same traffic resource is decoded as a bitmap because the ticker takes a
				// Bitmap, not a resource id.
				Bitmap incidentImg = BitmapFactory.decodeResource(getResources(), TripUtils
						.getV6XTrafficImage(trip.getRouteInfo(), currentNum));
				Log.e(this.toString(), "incidentImg = " + incidentImg);
				if (incidentImg != null) {
					Log.e(this.toString(),
							"DrawTicker incident distance = "
									+ Utilities.getDistanceByPreference(mCtx, distance));
					// The incident ticker is drawn only while the distance is strictly inside 500
					// to 1000 or 2500 to 3000. For example, 750 draws it, but 1000 or 2000 does
					// not.
					if ((distance > 500 && distance < 1000)
							|| (distance > 2500 && distance < 3000)) {
						DrawTicker(incidentImg, Utilities.getDistanceByPreference(mCtx, distance));					
					}
				}
			} else {
				mDBTrafficArea.setVisibility(View.INVISIBLE);
			}
			showAndUpdateAlert(trip, gpsAlertOn);
		} catch (Exception e) {
			Nimlog.e(this, "Error when fill dashboard header");
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until createNavigatorHeader has inflated the dynamic header. Exceptions are
	 * printed and the rest of the update is skipped.
	 */
	private void fillDynamicHeader(final ITrip trip) {
		if (mDynamicHeader != null) {
			try {
				NavigationState state = trip.getNavigationState();
				double distance = state.getTurnRemainDistance();
				// Written as !(distance >= 0) so that both negative values and NaN become 0; for
				// example, -12.0 is shown as 0.
				if (!(distance >= 0)) {
					distance = 0.0;
				}

				Utilities.ValueWithUnit.Distance dis = Utilities.getDistanceEntityByPreference(mCtx,
						distance);
				mDynDistance.setText(dis.distance.value);

				mDynDistanceUnit.setText(dis.distance.unit);

				String nextStreet = TripUtils.getCurrentTurnRoadInfo(mCtx, trip);
				String sencondeDestStreet = TripUtils.getCurrentTurnRoadSecInfo(mCtx, trip);
				mDynNextStText.setText(TripUtils.getValidString(nextStreet));
				// A null or empty secondary street hides the second line with INVISIBLE, which
				// keeps its layout space.
				if (sencondeDestStreet != null && !sencondeDestStreet.equals("")) {
					mDynCurrent2StText.setVisibility(View.VISIBLE);
					mDynCurrent2StText.setText(sencondeDestStreet);
				} else {
					mDynCurrent2StText.setVisibility(View.INVISIBLE);
				}

				String imgId = null;
				if (trip.getRouteInfo().isSignificantManeuver(state.getCurrManeuverNumber())) {
					imgId = TripUtils.getCurrentManueverTurnCode(trip);
				} else {
					imgId = "nc";
				}
				if (!"DROID".equalsIgnoreCase("schi400")) {
					Log.d(this.toString(), "**** ITickerTapeService imgId = " + imgId);
				}

				if (imgId != null) {
					Bitmap routeImg = TripUtils.getTurnMapByCode(mCtx, imgId);

					mDynImg.setImageBitmap(routeImg);
					mDynImg.setVisibility(View.VISIBLE);
					DrawTicker(routeImg, TripUtils.getValidString(nextStreet), Utilities
							.getDistanceByPreference(mCtx, distance));
				} else {
					mDynImg.setVisibility(View.GONE);
				}

				// The stack image previews the turn after this one. The next-turn area is removed
				// with GONE when there is no id or the id yields no bitmap.
				String stackID = state.getStackImageId();
				Bitmap stackImg = stackID == null ? null : TripUtils.getTurnMapByCode(mCtx,
						stackID);
				if (stackImg == null) {
					mDynNextTurn.setVisibility(View.GONE);
				} else {
					mDynNextImg.setImageBitmap(stackImg);
					mDynNextTurn.setVisibility(View.VISIBLE);
					Nimlog.w("STACKTURN", "distance to turn:" + distance);
				}
				showAndUpdateAlert(trip, gpsAlertOn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Trip-update callback. Modes 1 and 3 refresh through fillNavigationHeader and mode 2 through
	 * the start-up fill; mode 4 is not refreshed here.
	 */
	public void onGetITripInfo(final ITrip trip) {
		if (mMode == 1 || mMode == 3) {
			fillNavigationHeader(trip);
		} else if (mMode == 2) {
			fillStartUpHeader(trip);
		}
	}

	/**
	 * The announcement is skipped while NavStateObserver reports a recalculation. Every caller in
	 * this class passes -1.
	 */
	private void playAnnouce(final int which) {
		if (!NavStateObserver.isRecalculating()) {
			TripUtils.playAnounce(mCtx, which);
		}
	}
}
