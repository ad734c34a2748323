package com.jalnetec.app.atlasbook.navigation;

import com.jalnetec.app.util.log.Nimlog;

/**
 * Static holder for the action to run when a trip ends. The value is shared by all callers and is
 * cleared after each use.
 */
public final class TripFinishedHandler
{
	// tens digit for whether to close application activity
	// 0 - not to close application activity
	// 1 - to close application activity

	// units digit for nav view
	// 0 - do nothing
	// 2 - provide resume button
	// 3 - restore main view
	// 4 - remove resume button

	static final int FINISH_TRIP_AND_DO_NOTHING = 0;
	static final int FINISH_TRIP_AND_PROVIDE_RESUME = 2;
	static final int FINISH_TRIP_AND_RESET_MANIVIEW = 3;
	static final int FINISH_TRIP_AND_REMOVE_RESUME = 4;
	static final int FINISH_TRIP_FINISH_WORK_AND_EXIT = 10;

	private static int mWorkAfterTrip = 0;

	private TripFinishedHandler()
	{
	}

	static void setWorkAfterTrip(int workAfterTrip)
	{
		mWorkAfterTrip = workAfterTrip;
	}

	static int getWorkAfterTrip()
	{
		return mWorkAfterTrip;
	}

	static void handleTripFinished(NavigationMainActivity navigationMainActivity)
	{
		// The units digit selects the nav view action. For example, 12 provides the resume button
		// and then exits. Negative values fall to the default branch.
		switch (getWorkAfterTrip() % 10)
		{
			case FINISH_TRIP_AND_DO_NOTHING:
				break;

			case FINISH_TRIP_AND_PROVIDE_RESUME:
				navigationMainActivity.updateMainViewResumeBtn(true);
				break;

			case FINISH_TRIP_AND_RESET_MANIVIEW:
				navigationMainActivity.restoreMainView();
				break;

			case FINISH_TRIP_AND_REMOVE_RESUME:
				navigationMainActivity.updateMainViewResumeBtn(false);
				break;

			default:

				Nimlog.e(TripFinishedHandler.class, "Invalid action");
		}

		// Any value of 10 or more exits, including 10 itself, whose units digit does nothing.
		if (getWorkAfterTrip() >= FINISH_TRIP_FINISH_WORK_AND_EXIT)
		{
			navigationMainActivity.handleExit();
		}

		// Reset so a stored action runs only once.
		setWorkAfterTrip(FINISH_TRIP_AND_DO_NOTHING);
	}
}
