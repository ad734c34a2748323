/*
 * Shows a list of traffic incidents as swipeable detail pages, one per incident, inside the
 * horizontal scroll view of the inflated transition layout. The constructor builds every page up
 * front from the incident list. It also wires the left and right arrows to step the scroll view
 * back and forward. A scroll listener keeps a "page of total" counter and the arrows' enabled
 * state in step with the page being scrolled to. The list is read again by index as each page is
 * filled.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;

import java.util.ArrayList;

public class TrafficIncidentDetailView extends FrameLayout
{
	private ArrayList<TrafficIncidentPOI> mTraffics = null;
	private FullScreenHorizontalScrollView mTransition;
	private Context context;
	private ImageView leftContrl;
	private ImageView rightContrl;
	private TextView counter;
	private int mTotalNumber;

	/**
	 * The incident list must be non-null, since its size fixes the page count; an empty list
	 * produces no pages.
	 */
	public TrafficIncidentDetailView(Context context, ArrayList<TrafficIncidentPOI> traffics)
	{
		super(context);
		this.context = context;
		this.mTraffics = traffics;

		View v = View.inflate(context, R.layout.traffic_incident_transition, null);
		this.mTransition = (FullScreenHorizontalScrollView) v.findViewById(R.id.traffic_incident_transition_scrollview);
		// Before each scroll, the counter shows the 1-based page, the IDS_OF string and the total:
		// page 0 of 3 incidents shows 1, then IDS_OF, then 3. The left arrow is turned off on the
		// first page and the right arrow on the last, so with a single incident both are off. This
		// callback uses counter and the arrow views, which are only assigned further down in the
		// constructor.
		this.mTransition.setScollListener(new FullScreenHorizontalScrollView.ScrollListener()
		{
			public void onPrepareScroll(int page)
			{
				counter.setText((page + 1) + " " + TrafficIncidentDetailView.this.context.getString(R.string.IDS_OF)
						+ " " + mTotalNumber);

				if (page == 0)
				{
					leftContrl.setEnabled(false);
					leftContrl.setClickable(false);
				}
				else
				{
					leftContrl.setEnabled(true);
					leftContrl.setClickable(true);
				}

				if (page == (mTotalNumber - 1))
				{
					rightContrl.setEnabled(false);
					rightContrl.setClickable(false);
				}
				else
				{
					rightContrl.setEnabled(true);
					rightContrl.setClickable(true);
				}
			}

			public void onCompleteScroll(int page)
			{
			}
		});
		this.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		leftContrl = (ImageView) v.findViewById(R.id.nb_left);
		rightContrl = (ImageView) v.findViewById(R.id.nb_right);

		// The left arrow goes back through prevPage and pageDown, and the right arrow goes forward
		// through nextPage and pageUp.
		leftContrl.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				prevPage();
			}
		});

		rightContrl.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				nextPage();
			}
		});
		// The counter is looked up through this view rather than v; it is found because v has
		// already been added as a child above.
		counter = (TextView) this.findViewById(R.id.nlr_count);
		// Pages are added in list order, so page i shows incident i.
		mTotalNumber = mTraffics.size();
		for (int i = 0; i < mTotalNumber; i++)
		{
			addOnePage(i);
		}
	}

	/**
	 * Page numbers are 0-based, matching the indexes the scroll listener receives.
	 */
	public void gotoPage(int page)
	{

		this.mTransition.gotoPage(page);
	}

	public int getCurrentPage()
	{
		return this.mTransition.getCurrentPage();
	}

	private void nextPage()
	{
		this.mTransition.pageUp();
	}

	private void prevPage()
	{
		this.mTransition.pageDown();
	}

	private void addOnePage(int index)
	{
		this.mTransition.addPage(createPage(index));
	}

	private View createPage(int index)
	{
		View v = View.inflate(this.context, R.layout.navigation_traffic_incident_detail, null);
		fillData(v, index);
		return v;
	}

	/**
	 * The index must be valid for mTraffics. Each label gets a trailing space to keep it apart
	 * from its value. The road line gets a left icon chosen by the incident's severity, with 5
	 * pixels of padding. The distance is formatted by Utilities.getDistanceByPreference.
	 */
	private void fillData(View v, int index)
	{
		TextView distance = (TextView) v.findViewById(R.id.nav_traffic_detail_distance);
		TextView road = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_road);
		TextView reportTimeTitle = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_report_time_title);
		reportTimeTitle.setText((context.getString(R.string.IDS_REPORTED_TIME)) + " ");
		TextView reportTime = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_report_time);
		TextView endTimeTitle = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_end_time_title);
		endTimeTitle.setText((context.getString(R.string.IDS_END_TIME)) + " ");
		TextView endTime = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_end_time);
		TextView descriptionTitle = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_description_title);
		descriptionTitle
				.setText(context.getString(R.string.IDS_DESCRIPTION) + context.getString(R.string.IDS_COLON) + " ");
		TextView description = (TextView) v.findViewById(R.id.nav_traffic_incident_detail_description);

		TrafficIncidentPOI tiPOI = mTraffics.get(index);
		TrafficIncidentPlace tiPlace = tiPOI.getTrafficIncidentPlace();

		road.setText(tiPlace.getRoad());
		road.setCompoundDrawablePadding(5);
		road.setCompoundDrawablesWithIntrinsicBounds(TripUtils.getTrafficIncidentIconBySeverity(tiPlace.getSeverity()),
				0, 0, 0);

		// for distance
		String strTmp = Utilities.getDistanceByPreference(context, tiPOI.getDistance());
		distance.setText(strTmp);

		// Entry and end times are both formatted from millisecond values by the same helper.
		reportTime.setText(Utilities.getTimeByMillis(tiPlace.getEntryTime()));
		endTime.setText(Utilities.getTimeByMillis(tiPlace.getEndTime()));
		description.setText(tiPlace.getDescription());
	}

	/**
	 * Takes focus as soon as the view is attached, before the superclass runs its own attach
	 * handling.
	 */
	protected void onAttachedToWindow()
	{
		this.requestFocus();
		super.onAttachedToWindow();
	}
}
