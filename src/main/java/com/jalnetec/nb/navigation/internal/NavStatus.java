package com.jalnetec.nb.navigation.internal;

import java.util.Vector;

/**
 * Could be used by calling instances to register themseles as status listener.
 * this class could be also called by internal classes to notify different
 * state's
 *
 */
public class NavStatus {

	private Trip trip;

	private Vector listeners = new Vector();

	private int currStatus;

	private int prevStatus;

	public NavStatus(Trip trip) {
		this.trip = trip;
	}

	private void statusChanged(int state) {
		Object[] snapshot = new Object[listeners.size()];
		listeners.copyInto(snapshot);
		int count = snapshot.length;
		for (int i = 0; i < count; i++) {
			((StatusListener) snapshot[i]).onStateChanged(state);
		}
	}

	public void register(StatusListener listener) {
		listeners.addElement(listener);
	}

	public void remove(StatusListener listener) {
		listeners.removeElement(listener);
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
	}

	/**
	 * trip must be non-null. Its state is updated before the listeners run, so they see the new
	 * status.
	 */
	public void updateStatus(short newState) {
		prevStatus = currStatus;
		currStatus = newState;
		// keep the trip's navigation state in step with the new status
		trip.getNavigationState().setStatus((short) currStatus);
		// Listeners run in the order they registered.
		statusChanged(currStatus);
	}
}
