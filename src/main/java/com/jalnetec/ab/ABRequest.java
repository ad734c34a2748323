package com.jalnetec.ab;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandlerListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

/**
 * Base of the requests of an ABHandler: passes the request events to the handler's listener and
 * frees the handler once the request has ended.
 */
public abstract class ABRequest extends NBRequest {

	protected final ABHandler handler;

	protected final NBHandlerListener listener;

	protected ABRequest(ABHandler handler) {
		this.handler = handler;
		this.listener = handler.listener;
	}

	/**
	 * Reads the reply and hands it to the listener's own callback.
	 * 
	 * @throws NBException to end the request with that error instead of onRequestComplete
	 */
	protected abstract void deliver(TPSElement reply) throws NBException;

	/**
	 * The reply is read first; the handler is free again before onRequestComplete, so the
	 * listener may start its next request from there. A reply that cannot be read is reported as
	 * an internal error.
	 */
	public void requestComplete(Request req, TPSElement reply) {

		try {
			deliver(reply);
		}
		catch (NBException ex) {
			handler.clear(this);
			listener.onRequestError(ex, handler);
			return;
		}
		catch (RuntimeException e) {
			handler.clear(this);
			listener.onRequestError(NBException.InternalError, handler);
			return;
		}
		handler.clear(this);
		listener.onRequestComplete(handler);
	}

	public void requestCancelled(Request req) {

		handler.clear(this);
		listener.onRequestCancelled(handler);
	}

	public void requestError(Request req, NBException ex) {

		handler.clear(this);
		listener.onRequestError(ex, handler);
	}

	public void requestProgress(Request req, int val) {

		listener.onRequestProgress(val, handler);
	}

	public void requestTimedOut(Request req) {

		handler.clear(this);
		listener.onRequestTimedOut(handler);
	}
}
