package com.jalnetec.nb.internal.network;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.util.stream.StreamException;

/**
 * A query to the server as the network sees it: it writes itself to the connection, carries a
 * one-byte id that the reply is matched by, and is told how it ended.
 */
public abstract class Request {

	/**
	 * Sends the request.
	 */
	public abstract void start();

	/**
	 * Withdraws the request if it has not ended yet.
	 */
	public abstract void cancel();

	/**
	 * @return the query element, wrapped in "query" when sent
	 */
	protected abstract TPSElement getTPSQuery();

	/**
	 * @return the name the server dispatches the request by
	 */
	protected abstract String getTarget();

	/**
	 * @return milliseconds to wait for the reply before the request times out
	 */
	protected abstract long getRequestWaitTime();

	/**
	 * Writes the request through writer.
	 */
	protected abstract void output(RequestWriter writer) throws StreamException;

	protected abstract void setID(byte id);

	/**
	 * @return true when a reply with this id answers this request
	 */
	protected abstract boolean matchID(byte id);

	protected abstract boolean isPending();

	protected abstract void setPending();

	protected abstract void unsetPending();

	/**
	 * @param endTime the time to measure up to, or 0 for now
	 * @return true when the reply is overdue
	 */
	protected abstract boolean pendingTooLong(long endTime);

	/**
	 * The final packet: a reply or one of the errors.
	 */
	public abstract void onPacketComplete(InboundPacket packet);

	public abstract void onPacketProgress(InboundPacket packet);

	protected abstract void onCancel();
}
