package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * The error that ended a request; the exception may be null.
 */
public class NimExceptionReply implements ISdkReply {
	private NBException value;

	public NimExceptionReply(NBException value) {
		this.value = value;
	}

	public NBException getException() {
		return value;
	}
}
