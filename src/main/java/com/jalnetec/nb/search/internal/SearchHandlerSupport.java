package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.NBHandlerListener;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

/**
 * The request bookkeeping that every search, geocode and reverse geocode handler shares: one
 * request at a time, start/progress/cancel/error/timeout reported to the handler's listener, and
 * the reply handed to {@link #deliver(Request, TPSElement)} for the handler to turn into its
 * information object. Callbacks of a request that is no longer the current one are dropped.
 */
public abstract class SearchHandlerSupport implements IRequestListener {

	private NBHandler owner;

	private NBHandlerListener listener;

	private NBRequest request;

	private boolean inProgress;

	public SearchHandlerSupport(NBHandler owner, NBHandlerListener listener,
			NBContext context) {
		if (context == null || !context.isValid()) {
			throw new IllegalArgumentException("Invalid Context");
		}
		if (listener == null) {
			throw new IllegalArgumentException("Listener cannot be null");
		}
		this.owner = owner;
		this.listener = listener;
	}

	/**
	 * Passes the reply of the current request to the handler's listener.
	 */
	protected abstract void deliver(Request req, TPSElement reply) throws Exception;

	public synchronized boolean isRequestInProgress() {
		return inProgress;
	}

	public void start(NBRequest req) {
		synchronized (this) {
			if (inProgress) {
				throw new IllegalStateException("Another request is in progress");
			}
			request = req;
			inProgress = true;
		}
		listener.onRequestStart(owner);
		req.start();
	}

	public void cancel() {
		NBRequest req;
		synchronized (this) {
			if (!inProgress)
				return;
			inProgress = false;
			req = request;
		}
		req.cancel();
	}

	/**
	 * Ends the current request if req is it.
	 */
	private synchronized boolean finish(Request req) {
		if (req != request)
			return false;
		request = null;
		inProgress = false;
		return true;
	}

	public void requestCancelled(Request req) {
		if (finish(req))
			listener.onRequestCancelled(owner);
	}

	public void requestComplete(Request req, TPSElement reply) {
		if (!finish(req))
			return;
		try {
			deliver(req, reply);
			listener.onRequestComplete(owner);
		} catch (Exception e) {
			listener.onRequestError(new NBException(66, e), owner);
		}
	}

	public void requestError(Request req, NBException e) {
		if (finish(req))
			listener.onRequestError(e, owner);
	}

	public void requestProgress(Request req, int percent) {
		if (req == request)
			listener.onRequestProgress(percent, owner);
	}

	public void requestTimedOut(Request req) {
		if (finish(req))
			listener.onRequestTimedOut(owner);
	}
}
