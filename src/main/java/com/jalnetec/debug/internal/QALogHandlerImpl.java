package com.jalnetec.debug.internal;

import com.jalnetec.debug.QALogHandler;
import com.jalnetec.debug.QALogUploadListener;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>QALogHandlerImpl</code> uploads the QA log to the server with a
 * "qalog-upload" request: the query carries the log bytes in attribute
 * "data"; the reply names the stored log in attribute "qalog-id".
 */
public class QALogHandlerImpl extends QALogHandler {

	/** the client configuration of the upload */
	private IClientConfig config;

	private QALogUploadListener listener;

	/** the request in progress, or null */
	private UploadRequest request;

	/**
	 * @param config the client configuration of the upload
	 * @param listener the listener of the upload
	 */
	public QALogHandlerImpl(IClientConfig config, QALogUploadListener listener) {
		this.config = config;
		this.listener = listener;
	}

	/**
	 * Reads the QA log and sends it.
	 * 
	 * @throws IllegalStateException when an upload is in progress or the log
	 *             cannot be read
	 */
	public synchronized void startRequest() throws IllegalStateException {
		if (request != null) {
			throw new IllegalStateException("Another request is in progress!");
		}
		byte[] log;
		try {
			log = readLog();
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
		request = new UploadRequest(log);
		listener.onRequestStart(this);
		request.start();
	}

	/**
	 * @return the bytes of the QA log
	 */
	private static byte[] readLog() throws IOException {
		InputStream in = QALogger.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf, 0, buf.length)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public synchronized void cancelRequest() {
		if (request != null) {
			request.cancel();
		}
	}

	public synchronized boolean isRequestInProgress() {
		return request != null;
	}

	/**
	 * Ends the request in progress.
	 * 
	 * @return true when r was the request in progress
	 */
	private synchronized boolean end(UploadRequest r) {
		if (request != r) {
			return false;
		}
		request = null;
		return true;
	}

	/**
	 * The upload request.
	 */
	private class UploadRequest extends NBRequest {

		private byte[] log;

		UploadRequest(byte[] log) {
			this.log = log;
		}

		protected String getType() {
			return "qalog-upload";
		}

		public void loadTPSQuery(MutableTPSElement root) {
			root.setAttr("data", log);
		}

		public void requestComplete(Request r, TPSElement reply) {
			if (end(this)) {
				listener.uploadComplete(tpsstr.getsafe(reply, "qalog-id"), log.length, QALogHandlerImpl.this);
				listener.onRequestComplete(QALogHandlerImpl.this);
			}
		}

		public void requestError(Request r, NBException exception) {
			if (end(this)) {
				listener.onRequestError(exception, QALogHandlerImpl.this);
			}
		}

		public void requestCancelled(Request r) {
			if (end(this)) {
				listener.onRequestCancelled(QALogHandlerImpl.this);
			}
		}

		public void requestTimedOut(Request r) {
			if (end(this)) {
				listener.onRequestTimedOut(QALogHandlerImpl.this);
			}
		}

		public void requestProgress(Request r, int progress) {
			listener.onRequestProgress(progress, QALogHandlerImpl.this);
		}
	}
}
