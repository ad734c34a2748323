package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TPSElement;

/**
 * One thing that happened to a request: a reply or progress read from the server, the iden reply,
 * or an error (server, timeout, internal, stream) raised for it.
 */
public class InboundPacket {

	static final int REPLY = 0;
	static final int PROGRESS = 1;
	static final int IDEN = 2;
	static final int SERVER_ERROR = 3;
	static final int TIMEOUT = 4;
	static final int INTERNAL_ERROR = 5;
	static final int STREAM_ERROR = 6;

	private final int kind;

	private final byte id;

	private TPSElement reply;

	private NBException error;

	private float progress;

	private InboundPacket(int kind, byte id) {
		this.kind = kind;
		this.id = id;
	}

	/**
	 * A reply (REPLY) or the iden reply (IDEN).
	 */
	static InboundPacket element(int kind, byte id, TPSElement e) {
		InboundPacket p = new InboundPacket(kind, id);
		p.reply = e;
		return p;
	}

	/**
	 * An error of kind SERVER_ERROR, TIMEOUT, INTERNAL_ERROR or STREAM_ERROR.
	 */
	static InboundPacket error(int kind, byte id, NBException error) {
		InboundPacket p = new InboundPacket(kind, id);
		p.error = error;
		return p;
	}

	/**
	 * @param percent percent of the reply received
	 */
	static InboundPacket progress(byte id, float percent) {
		InboundPacket p = new InboundPacket(PROGRESS, id);
		p.progress = percent;
		return p;
	}

	/**
	 * @return the id of the request this packet belongs to
	 */
	public byte getID() {
		return id;
	}

	public boolean isIden() {
		return kind == IDEN;
	}

	public boolean isProgress() {
		return kind == PROGRESS;
	}

	public boolean isError() {
		return kind >= SERVER_ERROR;
	}

	public boolean isTimeout() {
		return kind == TIMEOUT;
	}

	public boolean isInternalError() {
		return kind == INTERNAL_ERROR;
	}

	public boolean isStreamError() {
		return kind == STREAM_ERROR;
	}

	public boolean isServerError() {
		return kind == SERVER_ERROR;
	}

	public TPSElement getReply() {
		return reply;
	}

	public NBException getInternalError() {
		return kind == INTERNAL_ERROR ? error : null;
	}

	public NBException getStreamError() {
		return kind == STREAM_ERROR ? error : null;
	}

	public NBException getServerError() {
		return kind == SERVER_ERROR ? error : null;
	}

	public float getProgress() {
		return progress;
	}
}
