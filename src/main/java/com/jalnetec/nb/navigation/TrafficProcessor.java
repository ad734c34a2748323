package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.internal.data.DataTrafficRecordIdentifier;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.TrafficHandlerImpl;
import com.jalnetec.nb.navigation.internal.TrafficInformationImpl;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * Keeps the trip's TrafficState (next congestion, next incident ahead of the position) up to date
 * on every fix, and sends the traffic queries the controller's heartbeat asks for: the first one
 * the initial notify delay after the trip started, then one per notify delay, while enough trip
 * time is left and the route asked for traffic. The initial update is over once a reply carried
 * traffic, or after the retries ended in "reply not ready".
 */
public class TrafficProcessor extends NavProcessor {

	/**
	 * True once the first traffic update of the trip has arrived.
	 */
	public boolean initialTrafficUpdateOver;

	private Trip trip;
	private NavListener listener;
	private TrafficHandlerImpl handler;
	private long lastQueryTime;
	private int notReadyReplies;

	public TrafficProcessor(NavContext context) {
		super(context);
		lastQueryTime = System.currentTimeMillis();
	}

	public void process(GPSPosition position, Trip trip, NavListener listener) throws NBException {
		super.process(position, trip, listener);
		if (this.trip != trip) {
			cancelQuery();
			this.trip = trip;
		}
		this.listener = listener;
		updateTrafficState(trip);
	}

	private void updateTrafficState(Trip trip) {
		TrafficInformation ti = trip.getTrafficInfo();
		TrafficState ts = trip.getTrafficState();
		if (ti == null || ts == null)
			return;
		double position = trip.getNavigationState().getDistanceFromStartofTrip();

		DataTrafficRegion region = (DataTrafficRegion) ti.getTrafficRegion(position);
		if (region != null) {
			double start = Math.max(region.getStartFromTrip(), position);
			ts.setNextCongestion(region, start - position,
					region.getStartFromTrip() + region.getLength() - start);
		} else {
			ts.setNextCongestion(null, 0, 0);
		}

		TrafficIncidentPlace incident = ti.getTrafficIncident(position);
		ts.setNextIncident(incident,
				incident == null ? 0 : incident.getDistanceFromStartOfTrip() - position);
	}

	private void cancelQuery() {
		if (handler != null) {
			handler.cancelRequest();
			handler = null;
		}
	}

	/**
	 * Sends a traffic query for the current trip when one is due.
	 */
	public void sendTrafficQuery() {
		if (trip == null || trip.isDestroyed() || trip.isStaticTrip() || navPreferences == null)
			return;
		RouteParameters rp = trip.getRouteParameters();
		if (rp == null || !rp.getRouteConfiguration().isEnabled(RouteConfiguration.TRAFFIC)
				|| trip.getRouteInfo() == null || trip.getRouteInfo().getRouteID() == null)
			return;
		if (handler != null && handler.isRequestInProgress())
			return;
		long now = System.currentTimeMillis();
		long delay = initialTrafficUpdateOver ? navPreferences.getTrafficNotifyDelay()
				: navPreferences.getTrafficNotifyInitialDelay();
		if (now - lastQueryTime < delay)
			return;
		if (trip.getNavigationState().getTripRemainTime() < navPreferences
				.getMinimumTimeLeftForTrafficUpdate()) {
			initialTrafficUpdateOver = true;
			return;
		}
		if (handler == null)
			handler = new TrafficHandlerImpl(new TrafficParameters(), trip, new UpdateListener());
		lastQueryTime = now;
		handler.startRequest(new TrafficParameters());
	}

	public void reset() {
		cancelQuery();
		initialTrafficUpdateOver = false;
		notReadyReplies = 0;
		lastQueryTime = System.currentTimeMillis();
	}

	public void destroy() {
		cancelQuery();
		trip = null;
		listener = null;
		super.destroy();
	}

	/**
	 * Hears the traffic replies, settles the initial update and passes them on to the
	 * navigation listener.
	 */
	private class UpdateListener implements NavListener {

		public boolean beforeUpdateRoute(ITrip t) {
			return listener != null && listener.beforeUpdateRoute(t);
		}

		public void onNavUpdateCompleted(ITrip t) {
			if (listener != null)
				listener.onNavUpdateCompleted(t);
		}

		public void onPositionUpdated(ITrip t) {
			if (listener != null)
				listener.onPositionUpdated(t);
		}

		public void onStateChange(int state) {
			if (listener != null)
				listener.onStateChange(state);
		}

		public void onTrafficUpdated(ITrip t) {
			Trip updated = (Trip) t;
			if (updated.getTrafficInfo() == null)
				return;
			DataTrafficRecordIdentifier id = ((TrafficInformationImpl) updated.getTrafficInfo())
					.getTrafficRecordIndentifier();
			if (id != null && id.isReplyNotReady()
					&& ++notReadyReplies < navPreferences.getTrafficNotifyRetries()) {
				// ask again after the initial delay
				lastQueryTime = System.currentTimeMillis();
			} else {
				if (initialTrafficUpdateOver && updated.getAnnounceState() != null)
					updated.getAnnounceState().setUpdateTrafficAnnouncementAvailable(true);
				initialTrafficUpdateOver = true;
			}
			updateTrafficState(updated);
			if (listener != null)
				listener.onTrafficUpdated(t);
		}
	}
}
