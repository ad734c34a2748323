/*
 * Builds the footer strip shown under the navigation screen: in mode 4 an arrival button bar, in
 * modes 1 to 3 a trip summary whose layout depends on mStyle. The constructor inflates one layout
 * variant, caches its child views in fields and fills them once; onGetITripInfo later refills that
 * same variant from each new trip. Traffic delay views are filled only through a "TRFALT" feature
 * command, whose other callbacks grey them out, and pedestrian mode skips traffic entirely. The
 * dynamic style alternates distance and time in a TextSwitcher through a Handler that reschedules
 * itself every 20 seconds until destroy cancels it. A separate recalculation overlay with a
 * progress bar can be put into and taken out of a caller's FrameLayout.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.search.ButtonBar;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.navigation.ITrip;

import java.util.Hashtable;

public class NavigatorFooterView extends LinearLayout implements INavCallback{

	public static final byte STYLE_DYNAMIC = 0;
	public static final byte STYLE_NEW = 1;
	public static final byte STYLE_V5 = 2;
	public static final byte STYLE_V6X = 3;
	/**
	 * Set only here, so the V6X layout is the variant built in the constructor and refilled by
	 * onGetITripInfo.
	 */
	private byte mStyle = STYLE_V6X;
	private Context context;
	/**
	 * 4 means arrived and 1, 2 or 3 mean navigating; fillDynmicFooter also treats 2 as off route.
	 */
	private short mMode;
	/**
	 * Which value the dynamic TextSwitcher shows; switchTripInfo flips it before setting text, so
	 * starting from true the first switch shows remaining time.
	 */
	private boolean isShowingDistance = true;

	// Store the view reference in order to update the content.
	private View mDynFooter;

	private TextView mDynName;
	private ImageView mDynTraffic;
	private TextSwitcher mDynTripInfo;

	private View mRecalc;
	private ProgressBar mRecalcPro;

	private ImageView mNSTrafficImg;
	private TextView mNSDelayText;
	private TextView mNSArrivalTime;
	private TextView mNSDistance;

	private ImageView mV5TrafficImg;
	private TextView mV5DelayText;
	private TextView mV5Time;
	private TextView mV5Distance;

	private ITrip mTrip;

	/**
	 * mHandler already exists here because field initializers run before this body, which the
	 * dynamic style needs when it starts its switch loop.
	 */
	NavigatorFooterView(Context ctx, short mode, ITrip trip) {
		super(ctx);
		context = ctx;
		mMode = mode;
		mTrip = trip;
		View footer = null;

		// mode 4: arrived; modes 1, 2, 3: navigating
		if (mMode == 4) {
			footer = addArrivedFooter(trip);
		} else if (mMode == 3 || mMode == 1 || mMode == 2) {
			switch (mStyle) {
			case STYLE_DYNAMIC:
				footer = createDynamicFooter(trip);
				break;
			case STYLE_NEW:
				footer = createNewStyleFooter(trip);
				break;
			case STYLE_V5:
				footer = createV5Footer(trip);
				break;
			case STYLE_V6X:
				footer = createV6XFooter(trip);
				break;
			default:
				footer = createV6XFooter(trip);
				break;
			}
		}
		// The chosen footer spans the full width and takes only the height it needs.
		setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(footer, params);
	}
	
	/**
	 * Views must be cached before fillV6XFooter runs, since that method does nothing while
	 * mV6XDistance is null.
	 */
	private View createV6XFooter(ITrip trip){
		mTrip = trip;
		View v6xFooter = View.inflate(this.context,R.layout.navigation_footer_v6x,null);
		mV6XTrafficImg = (ImageView) v6xFooter.findViewById(R.id.nav_footer_v6x_traffic_img);
		mV6XDelayHr = (TextView) v6xFooter.findViewById(R.id.nav_footer_v6x_delay_hr);
		mV6XDelayHrUnit = (TextView) v6xFooter.findViewById(R.id.nav_footer_v6x_delay_hr_unit);
		mV6XDelayMin = (TextView) v6xFooter.findViewById(R.id.nav_footer_v6x_delay_min);
		mV6XDelayMinUnit = (TextView) v6xFooter.findViewById(R.id.nav_footer_v6x_delay_min_unit);
		
		mV6XRemainHr = (TextView) v6xFooter.findViewById(R.id.nav_footer_v6x_remain_time_hr);
		mV6XRemainHrUnit = (TextView) v6xFooter.findViewById(R.id.nav_footer_v6x_remain_time_hr_unit);
		mV6XRemainMin= (TextView) v6xFooter.findViewById(R.id.nav_footer_v6x_remain_time_min);
		mV6XRemainMinUnit = (TextView) v6xFooter.findViewById(R.id.nav_footer_v6x_remain_time_min_unit);
		
		mV6XDistance = (TextView) v6xFooter.findViewById(R.id.nav_footer_v6x_distance);
		mV6XDistanceUnit =(TextView) v6xFooter.findViewById(R.id.nav_footer_v6x_distance_unit);
		
		// Each unit label gets a bottom padding in raw pixels from getPaddingPixel, not scaled by
		// density.
		mV6XRemainHrUnit.setPadding(0,0, 0, getPaddingPixel());
		mV6XRemainMinUnit.setPadding(0,0, 0, getPaddingPixel());
		mV6XDelayHrUnit.setPadding(0,0, 0, getPaddingPixel());
		mV6XDelayMinUnit.setPadding(0,0, 0, getPaddingPixel());
		mV6XDistanceUnit.setPadding(0,0, 0, getPaddingPixel());
		
		fillV6XFooter(trip);
		return v6xFooter;
	}
	
	/**
	 * Returns 5 pixels on hdpi and 3 on every other density; an xhdpi screen, for example, falls
	 * through to the default and gets 3.
	 */
	private int getPaddingPixel(){
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		int dpi = dm.densityDpi;
		int result;
		switch (dpi) {
		case DisplayMetrics.DENSITY_HIGH: //hdpi
			result = 5;
			break;
		case DisplayMetrics.DENSITY_LOW: //ldpi
			result = 3;
			break;
		case DisplayMetrics.DENSITY_MEDIUM: //mdpi
			result = 3;
			break;
		default:		//other densities
			result = 3;
			break;
		}
		return result;
	}

	/**
	 * Used by the V6X footer and by the non-V5 branch of disableFooterTraffic.
	 */
	private TextView mV6XDelayHr;
	private TextView mV6XDelayHrUnit;
	private TextView mV6XDelayMin;
	private TextView mV6XDelayMinUnit;
	private TextView mV6XRemainHr;
	private TextView mV6XRemainHrUnit;
	private TextView mV6XRemainMin;
	private TextView mV6XRemainMinUnit;
	private TextView mV6XDistance;
	private TextView mV6XDistanceUnit;
	private ImageView mV6XTrafficImg;
	/**
	 * Distance and remaining time are always written; delay and traffic image depend on pedestrian
	 * mode and the TRFALT feature. Any exception is logged and swallowed, so views keep their
	 * previous values.
	 */
	private void fillV6XFooter(final ITrip trip) {
		try {
			if (mV6XDistance != null) {
				//set total remain distance
				Utilities.ValueWithUnit.Distance dis = TripUtils.getTotalRemainDistancEntity(this.context, trip.getNavigationState());
				mV6XDistance.setText(dis.distance.value);
				mV6XDistanceUnit.setText(dis.distance.unit);
				//set total remain time
				Utilities.ValueWithUnit.Time remainTime = TripUtils.getRemainingTimeEntity(this.context, trip);
				// When the time entity has no hour part, the hour value and its unit are hidden so
				// only minutes show; the minute part below works the same way.
				if(remainTime.hour != null){
					mV6XRemainHr.setText(remainTime.hour.value);
					mV6XRemainHrUnit.setText(remainTime.hour.unit);
					mV6XRemainHr.setVisibility(View.VISIBLE);
					mV6XRemainHrUnit.setVisibility(View.VISIBLE);
				}else{
					mV6XRemainHr.setVisibility(View.GONE);
					mV6XRemainHrUnit.setVisibility(View.GONE);
				}
				if(remainTime.minute != null){
					mV6XRemainMin.setText(remainTime.minute.value);
					mV6XRemainMinUnit.setText(remainTime.minute.unit);
					mV6XRemainMin.setVisibility(View.VISIBLE);
					mV6XRemainMinUnit.setVisibility(View.VISIBLE);
				}else{
					mV6XRemainMin.setVisibility(View.GONE);
					mV6XRemainMinUnit.setVisibility(View.GONE);
				}
				if (TripUtils.isPedMode(this.context)) {
					// no traffic info in ped mode, use disable footer traffic instead
					disableFooterTraffic();
				} else {
					// TRFALT
					FeatureCallBack runnable = new FeatureCallBack() {
						@Override
						public void run() {
							//set total delay time
							Utilities.ValueWithUnit.Time delayTime = TripUtils.getDelayTimeEntity(NavigatorFooterView.this.context, trip);
							if(delayTime.hour != null){
								mV6XDelayHr.setText(delayTime.hour.value);
								mV6XDelayHrUnit.setText(delayTime.hour.unit);
								mV6XDelayHr.setVisibility(View.VISIBLE);
								mV6XDelayHrUnit.setVisibility(View.VISIBLE);
							}else{
								mV6XDelayHr.setVisibility(View.GONE);
								mV6XDelayHrUnit.setVisibility(View.GONE);
							}
							if(delayTime.minute != null){
								mV6XDelayMin.setText(delayTime.minute.value);
								mV6XDelayMinUnit.setText(delayTime.minute.unit);
								mV6XDelayMin.setVisibility(View.VISIBLE);
								mV6XDelayMinUnit.setVisibility(View.VISIBLE);
							}else {
								mV6XDelayMin.setVisibility(View.GONE);
								mV6XDelayMinUnit.setVisibility(View.GONE);
							}
							mV6XTrafficImg.setImageResource(TripUtils.getV6XDelayImage(trip));
							
						}
					};

					FeatureCallBack disableTraffic = new FeatureCallBack() {
						@Override
						public void run() {
							disableFooterTraffic();
						}
					};

					// runnable is the first callback; both remaining callback arguments are
					// disableTraffic, so either other outcome shows the greyed placeholder.
					FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck("TRFALT", runnable, disableTraffic, disableTraffic);
				}
			}
		}catch (Exception e) {
			Nimlog.e(this, e.toString());
			e.printStackTrace();
		}
	}
	
	private View createV5Footer(ITrip trip) {
		mTrip = trip;
		View v5Footer = View.inflate(context, R.layout.navigation_footer_v5, null);
		mV5TrafficImg = (ImageView) v5Footer.findViewById(R.id.nav_footer_v5_traffic_img);
		mV5DelayText = (TextView) v5Footer.findViewById(R.id.nav_footer_v5_delay);
		mV5Time = (TextView) v5Footer.findViewById(R.id.nav_footer_v5_remain_time);
		mV5Distance = (TextView) v5Footer.findViewById(R.id.nav_footer_v5_distance);

		fillV5Footer(trip);

		return v5Footer;
	}

	/**
	 * Same flow as fillV6XFooter, but distance, time and delay are each a single preformatted
	 * text.
	 */
	private void fillV5Footer(final ITrip trip) {
		try {
			if (mV5Distance != null) {
				mV5Distance.setText(TripUtils.getTotalRemainDistanceText(context, trip.getNavigationState()));

				mV5Time.setText(TripUtils.getRemainingTimeText(context, trip));

				if (TripUtils.isPedMode(context)) {
					// no traffic info in ped mode, use disable footer traffic instead
					disableFooterTraffic();
				} else {
					// TRFALT
					FeatureCallBack runnable = new FeatureCallBack() {
						@Override
						public void run() {
							mV5DelayText.setText(TripUtils.getDelayText(context, trip));
							mV5TrafficImg.setImageResource(TripUtils.getTotalTrafficImage(trip));
						}
					};

					FeatureCallBack disableTraffic = new FeatureCallBack() {
						@Override
						public void run() {
							disableFooterTraffic();
						}
					};

					FeatureCommandFactory.getInstance().createFeatureCommandWithoutRegionCheck("TRFALT", runnable, disableTraffic, disableTraffic);
				}
			}
		}catch (Exception e) {
			Nimlog.e(this, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Clears pending switch and update messages and drops the handler so the 20-second switch loop
	 * stops posting.
	 */
	void destroy() {
		if (null != mHandler) {
			mHandler.removeMessages(SWTICH);
			mHandler.removeMessages(UPDATE);
		}
		mHandler = null;
	}

	/**
	 * New style footer.
	 */
	private View createNewStyleFooter(ITrip trip) {
		mTrip = trip;
		View newFooter = View.inflate(context, R.layout.navigation_new_footer, null);
		mNSTrafficImg = (ImageView) newFooter.findViewById(R.id.nav_new_footer_traffic_img);
		mNSDelayText = (TextView) newFooter.findViewById(R.id.nav_new_footer_delay);
		mNSArrivalTime = (TextView) newFooter.findViewById(R.id.nav_new_footer_arrival_time);
		mNSDistance = (TextView) newFooter.findViewById(R.id.nav_new_footer_distance);

		fillNewStyleFooter(trip);
		return newFooter;
	}

	/**
	 * Unlike the V5 and V6X fillers, traffic and delay are set directly without the TRFALT command
	 * or a pedestrian check; arrival time is formatted from milliseconds by
	 * Utilities.getTimeByMillis.
	 */
	private void fillNewStyleFooter(ITrip trip) {
		try {
			if (mNSTrafficImg != null) {
				mNSTrafficImg.setImageResource(TripUtils.getTotalTrafficImage(trip));
				mNSDelayText.setText(TripUtils.getDelayText(context, trip));
				mNSArrivalTime.setText(Utilities.getTimeByMillis(TripUtils.getArrivalTime(trip)));
				mNSDistance.setText(TripUtils.getTotalRemainDistanceText(context, trip.getNavigationState()));
			}
		} catch (Exception e) {
			Nimlog.e(this, "Error occur when filling new style footer: " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
	 * that builds this view.
	 */
	private TripRefreshHandler mHandler = new TripRefreshHandler();

	class TripRefreshHandler extends Handler {
		/**
		 * SWTICH flips between distance and time; any other code only refreshes the text now
		 * shown.
		 */
		public void handleMessage(Message msg) {
			if (msg.what == SWTICH) {
				switchTripInfo();
			} else {
				updateTripInfo();
			}
		}

		/**
		 * Posts a SWTICH message delayed by delayMills milliseconds, which runs switchTripInfo
		 * again.
		 */
		public void sleep(long delayMills) {
			removeMessages(0);

			Message msg = obtainMessage(0);
			msg.what = SWTICH;
			sendMessageDelayed(msg, delayMills);
		}
	}

	/**
	 * setText makes the TextSwitcher change to the other value; the next switch is scheduled even
	 * when the switcher is absent.
	 */
	private void switchTripInfo() {
		try {
			if (mDynTripInfo != null) {
				if (isShowingDistance) {
					isShowingDistance = false;
					mDynTripInfo.setText(TripUtils.getTotalRemainTimeText(context, mTrip.getNavigationState()));
				} else {
					isShowingDistance = true;
					mDynTripInfo.setText(TripUtils.getTotalRemainDistanceText(context, mTrip.getNavigationState()));
				}
			}
			// Schedule the next switch
			mHandler.sleep(SWITCH_TRIP_INFO_INTERVAL);
		} catch (Exception e) {
			Nimlog.e(this, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * setCurrentText replaces the visible text in place and keeps the same kind of value, so new
	 * trip data shows without waiting for the next switch.
	 */
	void updateTripInfo() {
		try {
			if (mDynTripInfo != null) {
				if (isShowingDistance) {
					mDynTripInfo.setCurrentText(TripUtils.getTotalRemainDistanceText(context, mTrip.getNavigationState()));
				} else {
					mDynTripInfo.setCurrentText(TripUtils.getTotalRemainTimeText(context, mTrip.getNavigationState()));
				}
			}
		} catch (Exception e) {
			Nimlog.e(this, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * In pedestrian mode the traffic and trip info areas are hidden; switchTripInfo is called
	 * first to show the first value and start the repeating switch.
	 */
	private View createDynamicFooter(ITrip trip) {
		mTrip = trip;
		mDynFooter = View.inflate(context, R.layout.navigation_dynamic_footer, null);
		mDynTraffic = (ImageView) mDynFooter.findViewById(R.id.nav_dyn_footer_traffic_img);
		mDynName = (TextView) mDynFooter.findViewById(R.id.nav_dyn_footer_name);
		mDynTripInfo = (TextSwitcher) mDynFooter.findViewById(R.id.nav_dyn_footer_trip_info);

		if (TripUtils.isPedMode(context)) {
			mDynFooter.findViewById(R.id.nav_dyn_traffic_area).setVisibility(View.GONE);
			mDynFooter.findViewById(R.id.nav_dyn_trip_info_area).setVisibility(View.GONE);
		}

		switchTripInfo();
		fillDynmicFooter(trip);

		return mDynFooter;
	}

	/**
	 * destroy runs first because this footer has no switching text and needs no pending handler
	 * messages.
	 */
	private View addArrivedFooter(ITrip trip) {
		mTrip = trip;

		Hashtable<Integer, Integer> buttons = new Hashtable<Integer, Integer>();
		destroy();
		// Keys are button positions 0 to 3 and match the cases handled in OnButtonClick.
		buttons.put(0, R.drawable.ls_map);
		buttons.put(1, R.drawable.ls_call);
		buttons.put(2, R.drawable.ls_add);
		buttons.put(3, R.drawable.ls_share);

		// Button labels come from a string array resource passed beside the drawable table.
		String[] btn_names = context.getResources().getStringArray(R.array.navigation_arrive_btn);
		ButtonBar bb = new ButtonBar(context, buttons, btn_names, R.layout.nav_button_bar);
		bb.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.navigation_footer_background));
		bb.setButtonBarEventListener(new ButtonBar.ButtonBarEventListener() {
			@Override
			public void OnButtonClick(int index) {
				// finishAboveByClass is called with MainViewActivity before the button's own
				// action runs.
				BaseActivity.actStack.finishAboveByClass(MainViewActivity.class);
				switch (index) {
				case 0:
					if (null != mTrip) {
						// Context is cast to NavigationMainActivity, so this footer must be
						// created from that activity.
						NavigationMenuHelper.showDestOnMap((NavigationMainActivity) context, mTrip.getRouteInfo().getDestination());
					}
					break;
				case 1:
					// start to search near the arrival point
					TripUtils.searchArrivalNearBy(context, mTrip);
					break;
				case 2:
					// add to favorite
					TripUtils.addArrivalToFavorite(context, mTrip);
					break;
				case 3:
					// sharing ,share destination
					NavigationMenuHelper.shareDestination(context, mTrip);
					break;
				default:
					Nimlog.e(this, "Wrong Case .");
					break;
				}

				if (mMode == 4) {
					((NavigationMainActivity) context).arriveExitToNone();
				}

			}
		});

		return bb;
	}

	/**
	 * The overlay is inflated once and reused; each call resets progress to 0 and adds it only
	 * when it is not already a child of this container.
	 */
	void addRecalcFooter(FrameLayout container) {
		if (null == mRecalc) {
			mRecalc = View.inflate(context, R.layout.navigation_recalc_footer, null);

			mRecalcPro = (ProgressBar) mRecalc.findViewById(R.id.nav_recalc_progress);
		}
		mRecalcPro.setProgress(0);

		if (mRecalc.getParent() != container) {
			container.addView(mRecalc, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Does nothing until addRecalcFooter has created the progress bar.
	 */
	void setRecalcProgress(int progress) {
		if (null != mRecalcPro) {
			mRecalcPro.setProgress(progress);
		}
	}

	void removeRecalcFooter(FrameLayout container) {
		container.removeView(mRecalc);
	}

	/**
	 * Message codes read by TripRefreshHandler; SWTICH flips the shown value and UPDATE refreshes
	 * it.
	 */
	private static final int SWTICH = 1;
	private static final int UPDATE = 2;

	/**
	 * Delay between switches in milliseconds, 20000 being 20 seconds.
	 */
	private static final int SWITCH_TRIP_INFO_INTERVAL = 20000;

	/**
	 * Traffic image and the immediate text refresh happen only inside the pedestrian-mode branch;
	 * the road line always updates.
	 */
	private void fillDynmicFooter(ITrip trip) {
		try {
			if (mDynFooter != null) {
				if (TripUtils.isPedMode(context)) {
					// traffic image
					mDynTraffic.setImageResource(TripUtils.getTotalTrafficImage(trip));
					Message msg = Message.obtain();
					msg.what = UPDATE;
					// handleMessage is called directly, so the update runs right now on this
					// thread instead of being queued.
					mHandler.handleMessage(msg);
				}

				// road info
				if (mMode == 2 || !trip.getNavigationState().isInitialRouteMatch()) {
					mDynName.setText(R.string.IDS_OFF_ROUTE);
				} else {
					mDynName.setText(TripUtils.getCurrentRoadInfo(context, trip));
				}
			}
		} catch (Exception e) {
			Nimlog.e(this, e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onGetITripInfo(ITrip trip) {
		if (mMode == 2 || mMode == 3 || mMode == 1) {
			mTrip = trip;
			switch (mStyle) {
			case STYLE_DYNAMIC:
				fillDynmicFooter(trip);
				break;
			case STYLE_NEW:
				fillNewStyleFooter(trip);
				break;
			case STYLE_V5:
				fillV5Footer(trip);
				break;
			case STYLE_V6X:
				fillV6XFooter(trip);
				break;
			default:
				fillV5Footer(trip);
				break;
			}
		}
	}

	/**
	 * V5 gets a "Delay: --" style text and grey icon; every other style writes "--" into the V6X
	 * hour slot and hides the remaining delay views.
	 */
	private void disableFooterTraffic() {
		String delay = context.getString(R.string.IDS_DELAY) + context.getString(R.string.IDS_COLON) + " --";
		if(mStyle == STYLE_V5){
			mV5DelayText.setText(delay);
			mV5TrafficImg.setImageResource(R.drawable.traffic_gray);
		}else{
			mV6XDelayHr.setText("--");
			mV6XDelayHr.setVisibility(View.VISIBLE);
			mV6XTrafficImg.setImageResource(R.drawable.trfc_delay_grey);
			mV6XDelayHrUnit.setVisibility(View.GONE);
			mV6XDelayMin.setVisibility(View.GONE);
			mV6XDelayMinUnit.setVisibility(View.GONE);
		}
	}

}
