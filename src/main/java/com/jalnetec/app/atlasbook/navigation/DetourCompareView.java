/*
 * Shows a list comparing the current trip with detour trips, above a map of the current route and
 * the first detour. The map is asked for that route pair only after it reports creation, and the
 * hasRequestMap flag keeps that to a single request. The public populateView switches traffic off,
 * rebuilds the list and forces a new map request. A row click moves the check mark both on the
 * visible row and in the adapter's backing item. getCheckedDetourIndex reads the selection back
 * from the visible rows, and in landscape the map is hidden.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.ui.tilemap.android.TileMapView;

import java.util.ArrayList;
import java.util.Hashtable;

public class DetourCompareView extends LinearLayout {

	
	private TileMapView mMap;
	private ListView mCompareList;
	/**
	 * Set after the first map request. The public populateView clears it so a fresh request goes
	 * out.
	 */
	private boolean hasRequestMap = false;
	private Context context;
	
	public DetourCompareView(Context ctx,final ITrip currentTrip,final ArrayList<ITrip> detourTrip) {
		super(ctx);
		this.context = ctx;
		View content = View.inflate(ctx, R.layout.navigation_detour_compare, null);
		addView(content,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		mCompareList = (ListView)content.findViewById(R.id.navigation_detour_compara_list);
		mMap = (TileMapView)content.findViewById(R.id.navigation_detour_compare_map);
		mMap.setMapEventListener(new TileMapView.IMapEventListener() {
			
			@Override
			public void onMapPanning() {
				
			}
			
			@Override
			public void onMapLongPressing(MotionEvent arg0) {
				
			}
			
			@Override
			public void onMapError(int arg0, NBException arg1) {
				
			}
			
			@Override
			public boolean onMapDoubleTapUp(MotionEvent arg0) {
				return false;
			}
			
			@Override
			public void onMapCreate() {
				// The comparison map is requested only from this creation callback or from the
				// public populateView.
				DetourCompareView.this.requestMap(currentTrip, detourTrip);
			}
		});
		populateView(currentTrip,detourTrip,false);
		
		// the map is hidden in landscape orientation
		int ori = ctx.getResources().getConfiguration().orientation;

		if (ori == Configuration.ORIENTATION_LANDSCAPE
				&& mMap != null)
			mMap.setVisibility(View.INVISIBLE);

	}
	
	private void requestMap(ITrip currentTrip,ArrayList<ITrip> detourTrip){
		if(!hasRequestMap){
			Place start = TripUtils.getOringination(currentTrip);
			Place destination = TripUtils.getDestination(currentTrip);
			// Only the first detour is drawn, so detourTrip must be non-empty by the time this
			// runs.
			this.mMap.getController().requestCompareRouteMap(start, destination, currentTrip.getRouteInfo(),detourTrip.get(0).getRouteInfo());
			hasRequestMap = true;
		}
	}
	
	private void populateView(final ITrip currentTrip,final ArrayList<ITrip> detourTrip,boolean requestMap){
		// With an empty detour list no adapter is set and no map request is made from here.
		if(detourTrip.size()>0){
			mCompareList.setAdapter(TripUtils.createDetourTripCompareListAdapter(context, currentTrip, detourTrip));
			mCompareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Row 1 is treated as checked at first. The first click unchecks it, even if the
				// user never saw it checked.
				private int last = 1;

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						if (last != -1) {
							// ListView holds only visible rows, so the adapter position is turned
							// into a child index. For example, last 3 with first visible 2 gives
							// child 1, or null if that row is scrolled off. The data is updated
							// either way.
							View lastView = parent.getChildAt(last - parent.getFirstVisiblePosition());
							if (lastView != null) {
								((CheckedTextView) lastView.findViewById(R.id.navigation_detour_compare_text)).setChecked(false);
							}
							setItemValue(parent, last, false);
						}
						((CheckedTextView) view.findViewById(R.id.navigation_detour_compare_text)).setChecked(true);
						setItemValue(parent, position, true);
						last = position;
				}
			});
			if(requestMap){
				hasRequestMap = false;
				requestMap(currentTrip,detourTrip);
			}
		}
	}
	
	public void populateView(final ITrip currentTrip,final ArrayList<ITrip> detourTrip) {
		this.mMap.getController().setTraffic(false);
		populateView(currentTrip,detourTrip,true);
	}
	
	public void setItemValue(AdapterView<?> parent, int position, boolean isChecked) {
		CustomViewBinder.CheckableTextInfo e;
		// Each list item is expected to be a Hashtable whose "st_name" entry is a
		// CheckableTextInfo. The flag stored there is what survives row recycling.
		e = ((Hashtable<String, CustomViewBinder.CheckableTextInfo>) parent.getItemAtPosition(position)).get("st_name");
		e.checked = isChecked;
	}
	
	
	/**
	 * Scans only visible rows. For example, first visible 2 with child 1 checked returns 3. If no
	 * checked row is on screen, it returns 0.
	 */
	public int getCheckedDetourIndex() {
		int count = mCompareList.getChildCount();
		for (int i = 0; i < count; i++) {
			CheckedTextView childView = 
				(CheckedTextView) mCompareList.getChildAt(i).findViewById(R.id.navigation_detour_compare_text);
			if (childView.isChecked())
				return mCompareList.getFirstVisiblePosition() + i;
		}
		return 0;
	}
	
	/**
	 * Other orientation values leave the map's visibility unchanged.
	 */
	void changeOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mMap != null) {
				mMap.setVisibility(View.INVISIBLE);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mMap != null) {
				mMap.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Flips the traffic layer based on the map's current state. Without a map it calls
	 * setTraffic(true), which then does nothing.
	 */
	final void showHideTraffic() {
		setTraffic(!isTrafficView());

	}
	private void setTraffic(boolean val) {
		if (mMap != null) {
			mMap.getController().setTraffic(val);
		}
	}
	
	boolean isTrafficView() {
		if (mMap != null) {
			return mMap.getController().isTrafficView();
		}
		return false;
	}
	
	boolean isMapVisible() {

		if (mMap != null) {
			return mMap.getVisibility() == View.VISIBLE;
		}

		return false;
	}
	
	TileMapView getDetourMap() {
		return this.mMap;
	}
}
