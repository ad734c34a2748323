package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

/**
 * Base of the SDK's server requests. A subclass names its request type and fills the query
 * element; the outcome comes back to its own IRequestListener methods, whose defaults here do
 * nothing. The request is sent on the network that NBInternal holds.
 */
public abstract class NBRequest extends AbstractRequest implements IRequestListener {

	/** Milliseconds to wait for a reply. */
	private static final long REQUEST_WAIT_TIME = 30 * 1000;

	public NBRequest() {
		super(NBInternal.getNBInternal().getNetwork());
	}

	/**
	 * @return the request type, which is both the target and the name of the query element
	 */
	protected abstract String getType();

	/**
	 * Fills the query element (named getType()) with the request's attributes and children.
	 */
	public abstract void loadTPSQuery(MutableTPSElement root);

	public void start() {
		net.start(this);
	}

	public void cancel() {
		net.cancel(this);
	}

	protected TPSElement getTPSQuery() {
		MutableTPSElement root = new MutableTPSElement(getType());
		loadTPSQuery(root);
		return root;
	}

	protected String getTarget() {
		return getType();
	}

	protected long getRequestWaitTime() {
		return REQUEST_WAIT_TIME;
	}

	protected void onReply(TPSElement reply) {
		super.onReply(reply);
		requestComplete(this, reply);
	}

	protected void onCancel() {
		super.onCancel();
		requestCancelled(this);
	}

	protected void onTimedout() {
		super.onTimedout();
		requestTimedOut(this);
	}

	protected void onServerError(NBException error) {
		super.onServerError(error);
		requestError(this, error);
	}

	protected void onStreamError(NBException error) {
		super.onStreamError(error);
		requestError(this, error);
	}

	protected void onInternalError(NBException error) {
		super.onInternalError(error);
		requestError(this, error);
	}

	public void doPacketProgress(float percent) {
		requestProgress(this, (int) percent);
	}

	public void requestCancelled(Request request) {
	}

	public void requestComplete(Request request, TPSElement reply) {
	}

	public void requestError(Request request, NBException exception) {
	}

	public void requestProgress(Request request, int progress) {
	}

	public void requestTimedOut(Request request) {
	}
}
