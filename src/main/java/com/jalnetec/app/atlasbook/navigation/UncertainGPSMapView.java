/*
 * Shows a route summary map for a trip while the GPS fix is uncertain, with zoom and recenter
 * controls and a header of total time, distance and delay. The map's create callback triggers a
 * one-time request. That request places the avatar at the starting location and asks the map
 * controller for the uncertain-GPS route. Later fixes arrive through onGetNewLocation, which keeps
 * the avatar and the stored location current. Panning shows a recenter button, and pressing it
 * moves the map back to that stored location and hides the button again.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.pal.android.gps.NimLocation;
import com.jalnetec.ui.tilemap.android.AvatarTileMapView;
import com.jalnetec.ui.tilemap.android.IZoomListener;
import com.jalnetec.ui.tilemap.android.TileMapView;

public class UncertainGPSMapView extends LinearLayout implements View.OnClickListener
{
	private TileMapView map;
	private Context context;
	private View mMapView;
	private AvatarTileMapView mMap;
	private ITrip mTrip;
	private boolean hasRequestMap = false;
	private ImageView recenter;
	private IZoomListener zoomListener;
	private ImageView zoomIn;
	private ImageView zoomOut;
	private NimLocation currentLocation;

	/**
	 * The trip is used without a null check further down to fill the header, while the create
	 * callback does check it for null.
	 */
	public UncertainGPSMapView(Context ctx, final NimLocation loc, ITrip trip)
	{
		super(ctx);
		this.context = ctx;
		mTrip = trip;

		mMapView = LayoutInflater.from(context).inflate(R.layout.navigation_uncertain_gps, null);
		this.addView(mMapView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mMap = (AvatarTileMapView) this.findViewById(R.id.navigation_route_sum_map);
		mMap.setShowUncertainIcon(true);

		mMap.getTileMapView().setMapEventListener(new TileMapView.IMapEventListener()
		{

			public void onMapPanning()
			{
				setRecenterVisibility(true);
			}

			public boolean onMapDoubleTapUp(MotionEvent e)
			{
				return false;
			}

			public void onMapError(int errorCode, NBException e)
			{
			}

			public void onMapLongPressing(MotionEvent e)
			{
			}

			// The route request waits until the map exists, and requestMap's flag stops repeated
			// create events from requesting it twice.
			public void onMapCreate()
			{
				if (mTrip != null)
				{
					requestMap(loc, mTrip);
				}
			}
		});
		map = mMap.getTileMapView();
		map.getController().setMapDraggable(true);

		recenter = (ImageView) mMapView.findViewById(R.id.btn_locate);
		recenter.setOnClickListener(this);

		// The zoom buttons send their zooms through this listener. The map calls setZoomInEnabled
		// and setZoomOutEnabled back to enable or disable each button, using the zoomIn and
		// zoomOut fields that are assigned just after registration.
		zoomListener = new IZoomListener()
		{

			public void onZoom(boolean zoomIn)
			{
				if (zoomIn)
				{
					map.getController().zoomIn();
				}
				else
					map.getController().zoomOut();

				Nimlog.i(this, " zoom level" + map.getController().getZoom());
			}

			public void setZoomInEnabled(boolean enable)
			{
				zoomIn.setEnabled(enable);
			}

			public void setZoomOutEnabled(boolean enable)
			{
				zoomOut.setEnabled(enable);
			}
		};
		map.setMapZoomListener(zoomListener);

		zoomIn = (ImageView) mMapView.findViewById(R.id.btn_zoomin);
		zoomIn.setOnClickListener(this);
		zoomOut = (ImageView) mMapView.findViewById(R.id.btn_zoomout);
		zoomOut.setOnClickListener(this);

		RouteInformation route = trip.getRouteInfo();

		TextView header = (TextView) this.findViewById(R.id.summaryheader);
		String distance = Utilities.getDistanceByPreference(ctx, route.getTotalDistance());
		String time = Utilities.getTimeIntervalFromSecond(ctx, (long) route.getTotalTime());
		// The header shows total time, then distance, three spaces apart; the subheader shows the
		// route's total delay formatted as a time interval.
		header.setText(time + "   " + distance);

		TextView subheader = (TextView) this.findViewById(R.id.summarysubheader);
		String delay = Utilities.getTimeIntervalFromSecond(ctx, route.getTotalTripDelay(-3));
		subheader.setText(ctx.getString(R.string.IDS_DELAY) + ": " + delay);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_zoomout:
				zoomListener.onZoom(false);
				break;
			case R.id.btn_zoomin:
				zoomListener.onZoom(true);
				break;
			// Recentering uses the most recently stored location and passes true as the final
			// flag, unlike the avatar updates elsewhere, which pass false. It then hides the
			// button until the next pan. It needs currentLocation to have been set by requestMap
			// or onGetNewLocation first.
			case R.id.btn_locate:
				mMap.setCurrentGPS(Utilities.converToPosition(currentLocation), currentLocation.getAccuracy(), true);
				setRecenterVisibility(false);
		}
	}

	/**
	 * Reports user activity at the current uptime so the system's idle timer restarts, and asks
	 * the map view to keep the screen on while it is shown.
	 */
	public void handleBackLight()
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		pm.userActivity(SystemClock.uptimeMillis(), false);
		map.setKeepScreenOn(true);
	}

	/**
	 * Only the first call has an effect: it stores the location, places the avatar with false as
	 * the final flag, and requests the uncertain-GPS route for the trip's route info.
	 */
	private void requestMap(NimLocation loc, ITrip trip)
	{
		if (!this.hasRequestMap)
		{
			this.currentLocation = loc;
			mMap.setCurrentGPS(Utilities.converToPosition(loc), loc.getAccuracy(), false);
			mMap.getTileMapView().getController().requestUncertainGPSRoute(trip.getRouteInfo());
			this.hasRequestMap = true;
		}
	}

	private void setRecenterVisibility(boolean show)
	{
		recenter.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each new fix replaces the stored location that the recenter button uses and moves the
	 * avatar, passing false as requestMap does.
	 */
	void onGetNewLocation(NimLocation loc)
	{
		this.currentLocation = loc;
		Nimlog.i("UN", "onGetNewLocation");
		if (mMap != null)
		{
			mMap.setCurrentGPS(Utilities.converToPosition(loc), loc.getAccuracy(), false);
		}
	}
}
