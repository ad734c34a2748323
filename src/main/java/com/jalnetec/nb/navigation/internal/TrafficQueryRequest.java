package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.DataTrafficRecordIdentifier;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.TrafficParameters;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;

/**
 * The "traffic-notify" request: asks for the current traffic along the trip's route, naming the
 * route id and the traffic session of the last reply. The reply's traffic-record-identifier
 * (traffic-flow, traffic-incidents, reply-not-ready) replaces the trip's traffic, then the handler
 * tells its listener. A failed or timed-out request just ends the handler's request; the next
 * query tries again.
 */
public class TrafficQueryRequest extends NBRequest {

	private Trip trip;
	private TrafficParameters params;
	private TrafficHandlerImpl handler;

	public TrafficQueryRequest(Trip trip, TrafficParameters params, TrafficHandlerImpl handler) {
		this.trip = trip;
		this.params = params;
		this.handler = handler;
	}

	protected String getType() {
		return "traffic-notify";
	}

	public void loadTPSQuery(MutableTPSElement root) {
		byte[] routeId = trip.getRouteInfo().getRouteID();
		if (routeId != null)
			root.setAttr("route-id", routeId);
		DataTrafficRecordIdentifier current =
				((TrafficInformationImpl) trip.getTrafficInfo()).getTrafficRecordIndentifier();
		if (current != null && current.getSessionValue() != null) {
			MutableTPSElement id = new MutableTPSElement("traffic-record-identifier", root);
			id.setAttr("value", current.getSessionValue());
		}
	}

	public void requestComplete(Request request, TPSElement reply) {
		TPSElement record = tpschild.getone(reply, "traffic-record-identifier");
		if (record != null && trip.getTrafficInfo() != null) {
			((TrafficInformationImpl) trip.getTrafficInfo())
					.setTrafficRecordIndentifier(new DataTrafficRecordIdentifier(record, trip, true));
		}
		handler.notifyListener();
	}

	public void requestError(Request request, NBException exception) {
		handler.cancelRequest();
	}

	public void requestTimedOut(Request request) {
		handler.cancelRequest();
	}
}
