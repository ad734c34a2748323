/*
 * Lists route maneuvers either as a dashboard starting after the current maneuver, with the title
 * hidden, or as a full direction list. mCurrentNumber is the offset from list position to maneuver
 * number: position p opens maneuver mCurrentNumber + p + 1. Partial routes get a non-selectable
 * loading footer. In dashboard mode, onGetITripInfo rebuilds the list when the current maneuver
 * changes, and refreshDashBoard then resets the offset.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.nb.navigation.ITrip;

public class DirectionListView extends LinearLayout implements INavCallback {

	private Context context;
	private ITrip mTrip;

	private boolean isDashBoard;
	private boolean wasPartialRoute = false;
	private View mLoading;
	private ListView mList;
	/**
	 * A value of -1 means positions map straight to maneuvers, so position 0 is maneuver 0. With a
	 * dashboard at maneuver 4, position 0 opens maneuver 5.
	 */
	private int mCurrentNumber = -1;
	/**
	 * Stored when the context menu opens, then read by findInsideManeuver.
	 */
	private int mSelectedManueverIndex = -1;

	public DirectionListView(Context ctx, boolean isDashBoardMode) {
		super(ctx);
		this.context = ctx;
		this.isDashBoard = isDashBoardMode;
		View content = View.inflate(ctx, R.layout.nav_direction_list, null);
		View title = content.findViewById(R.id.nav_direction_title);
		this.setBackgroundColor(Color.BLACK);
		if (isDashBoard) {
			title.setVisibility(GONE);
		}
		mLoading = View.inflate(this.context, R.layout.navigation_list_loading_footer, null);
		TextView text = (TextView)mLoading.findViewById(R.id.nav_list_loading_text);
		text.setText(mLoading.getResources().getString(R.string.IDS_LOADING)
                + mLoading.getResources().getString(R.string.IDS_ELLIPSIS));

		mList = (ListView) content.findViewById(R.id.nav_direction_list);
		mList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// Fills in the offset if no refresh has set it yet. In dashboard mode it becomes 0
				// once a current maneuver exists, and -1 otherwise.
				if (mCurrentNumber < 0) {
					if (isDashBoard) {
						if (mTrip.getNavigationState().getCurrManeuverNumber() < 0) {
							mCurrentNumber = -1;
						} else {
							mCurrentNumber = 0;
						}
					} else {
						mCurrentNumber = -1;
					}
				} 
				((NavigationMainActivity)context).showManeuverDetail(mTrip, mCurrentNumber + position + 1, getFromInfo());
			}
		});
		mList.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// Uses the same position-to-maneuver mapping as a click.
				mSelectedManueverIndex = mCurrentNumber + info.position + 1;
				((NavigationMainActivity)context).updateManeuver(mTrip, mSelectedManueverIndex);
				menu.add(0, NavigationConstants.MENU_FIND_INSIDE_MANUEVER, 0, R.string.IDS_FIND);
				
			}
    	});
		this.addView(content, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * Builds the list at once and sets the offset for the chosen mode.
	 */
	public DirectionListView(Context ctx, ITrip trip, boolean isDashBoardMode) {
		this(ctx, isDashBoardMode);
		refreshDashBoard(trip);
	}

	private void refreshList(ITrip trip) {
		mTrip = trip;
		populateSelf(trip);
	}

	private void populateSelf(ITrip trip) {
		mTrip = trip;
		
		if (mTrip.isPartialRoute()) {
			// The count check stops the footer from being added twice on repeated refreshes. It
			// runs before setAdapter, which older ListView versions require for addFooterView.
			if (mList.getFooterViewsCount() == 0) {
				mList.addFooterView(mLoading, null, false);
			}
		} else {
			mList.removeFooterView(mLoading);
		}		
		if (isDashBoard) {
			mList.setAdapter(TripUtils.createDashboardAdapter(context, trip, true));
		} else {
			mList.setAdapter(TripUtils.createDirectionListAdapter(context, trip.getRouteInfo(), trip.getTrafficInfo(), trip.getTrafficState()));
		}
	}
	
	// 1 when opened from the dashboard, 0 from the direction list
	private byte getFromInfo () {
		return isDashBoard ? (byte) 1 : (byte) 0;
	}

	public void onGetITripInfo(ITrip trip) {
		if (isDashBoard) {
			// The first update after an unset offset adopts the current maneuver, so it does not
			// trigger a rebuild by itself.
			if (mCurrentNumber == -1) {
				mCurrentNumber = trip.getNavigationState().getCurrManeuverNumber();
			}
			
			// Rebuilds only when the maneuver changed or a partial route just became complete;
			// wasPartialRoute holds the previous partial state.
			if (mCurrentNumber != trip.getNavigationState().getCurrManeuverNumber() || (wasPartialRoute && !trip.isPartialRoute())) {
				refreshDashBoard(trip);
			}
			wasPartialRoute = trip.isPartialRoute();
		}
	}
	
	void refreshDashBoard(ITrip trip) {
		refreshList(trip);
		
		if (isDashBoard) {
			// The offset is set after the rebuild, so later updates compare against the maneuver
			// now shown.
			mCurrentNumber = trip.getNavigationState().getCurrManeuverNumber();
		} else {
			mCurrentNumber = -1;
		}
	}
	
	void findInsideManeuver() {
		TripUtils.findInsideManeuver(context, mTrip.getRouteInfo().getManeuver(mSelectedManueverIndex));
	}
	
	void addMenuItems(Menu menu, byte mainViewState) {
	    // The dashboard item is offered only when the navigation status is above 1.
	    if (NavStateObserver.getNavigationStatus() > 1) {
    		menu.add(0, 30, 0, context.getString(R.string.IDS_DASHBOARD)).
        	setIcon(R.drawable.menu_dashboard);
	    }
		menu.add(0, 1, 0, context.getString(R.string.IDS_TRIP_SUMMARY)).
        	setIcon(R.drawable.menu_trip_summary);
		// Navigate is left out when mainViewState is 2.
		if (mainViewState != 2) {
			menu.add(0, 22, 0, context.getString(R.string.IDS_NAVIGATE)).
        	setIcon(R.drawable.menu_go);
		}
    	menu.add(0, 14, 0, context.getString(R.string.IDS_FIND)).
        	setIcon(R.drawable.menu_find);
    }
	
	protected void onAttachedToWindow() {
		// Gives the list focus when attached, so key input reaches it first.
		if (mList != null)
			mList.requestFocus();
		super.onAttachedToWindow();
	}
}
