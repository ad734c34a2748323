package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

/**
 * The "route" request: the query is built by the TPSQueryBuilder from the route parameters; the
 * reply is handed to the handler's onReply, which builds the trip, before the handler hears that
 * the request completed. Other outcomes go straight to the handler.
 */
public class RouteRequest extends NBRequest {

	private RouteParameters params;
	private RouteHandlerImpl handler;
	private Preferences preferences;

	public RouteRequest(RouteParameters params, RouteHandlerImpl handler, Preferences preferences) {
		this.params = params;
		this.handler = handler;
		this.preferences = preferences;
	}

	protected String getType() {
		return "route";
	}

	public void loadTPSQuery(MutableTPSElement root) {
		TPSQueryBuilder.getBuilder().buildTPSQuery(params, root, preferences);
	}

	/**
	 * A reply that cannot be turned into a trip is reported as error 66.
	 */
	public void requestComplete(Request request, TPSElement reply) {
		try {
			handler.onReply(reply);
		} catch (RuntimeException e) {
			handler.requestError(this, new NBException(66, e));
			return;
		}
		handler.requestComplete(this, reply);
	}

	public void requestCancelled(Request request) {
		handler.requestCancelled(this);
	}

	public void requestError(Request request, NBException exception) {
		handler.requestError(this, exception);
	}

	public void requestProgress(Request request, int progress) {
		handler.requestProgress(this, progress);
	}

	public void requestTimedOut(Request request) {
		handler.requestTimedOut(this);
	}
}
