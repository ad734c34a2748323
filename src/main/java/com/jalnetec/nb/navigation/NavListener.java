package com.jalnetec.nb.navigation;

/**
 * Receives the results of each navigation update.
 */
public interface NavListener {

	/**
	 * Asked before the route is recalculated.
	 * 
	 * @return false to refuse the recalculation
	 */
	public boolean beforeUpdateRoute(ITrip trip);

	/**
	 * Called at the end of every updateNav.
	 */
	public void onNavUpdateCompleted(ITrip trip);

	/**
	 * Called when the position on the route has been updated.
	 */
	public void onPositionUpdated(ITrip trip);

	/**
	 * @param state the new navigation status
	 */
	public void onStateChange(int state);

	/**
	 * Called when new traffic for the trip has arrived.
	 */
	public void onTrafficUpdated(ITrip trip);
}
