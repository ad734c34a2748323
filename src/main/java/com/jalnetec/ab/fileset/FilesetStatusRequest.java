package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The "fileset-status" request of a FilesetStatusHandler: the names of the filesets with the stored versions; the
 * reply holds the versions on the server.
 */
class FilesetStatusRequest extends NBRequest {

	private FilesetParameters parameters;

	private FilesetStatusHandler handler;

	private FilesetStatusListener listener;

	FilesetStatusRequest(FilesetParameters parameters, FilesetStatusHandler handler, FilesetStatusListener listener) {
		this.parameters = parameters;
		this.handler = handler;
		this.listener = listener;
	}

	protected String getType() {

		return "fileset-status";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		for (int i = 0; i < parameters.properties.length; i++) {
			MutableTPSElement e = new MutableTPSElement("fileset", query);
			tpsstr.set(e, "name", parameters.properties[i].getName());
			String version = FilesetStore.getVersion(parameters.properties[i].getName());
			if (version != null) {
				tpsstr.set(e, "version", version);
			}
		}
	}

	/**
	 * The reply is read first; the handler is free again before onRequestComplete, so the
	 * listener may start its next request from there. A reply that cannot be read is reported as
	 * an internal error.
	 */
	public void requestComplete(Request req, TPSElement reply) {

		try {
			Hashtable versions = new Hashtable();
			Enumeration en = reply.enumChildren("fileset");
			while (en.hasMoreElements()) {
				TPSElement e = (TPSElement) en.nextElement();
				versions.put(tpsstr.get(e, "name"), tpsstr.getsafe(e, "version"));
			}
			// a stored copy is outdated when the server holds another version of it
			for (int i = 0; i < parameters.properties.length; i++) {
				FilesetProperty p = parameters.properties[i];
				String stored = FilesetStore.getVersion(p.getName());
				String server = (String) versions.get(p.getName());
				p.setUpdateRequired(stored != null && server != null && !server.equals(stored));
			}
			listener.onStatusUpdate(parameters.properties, handler);
			handler.clear(this);
			listener.onRequestComplete(handler);
		}
		catch (RuntimeException e) {
			handler.clear(this);
			listener.onRequestError(NBException.InternalError, handler);
		}
	}

	public void requestCancelled(Request req) {

		handler.clear(this);
		listener.onRequestCancelled(handler);
		super.requestCancelled(req);
	}

	public void requestError(Request req, NBException ex) {

		handler.clear(this);
		listener.onRequestError(ex, handler);
		super.requestError(req, ex);
	}

	public void requestProgress(Request req, int val) {

		listener.onRequestProgress(val, handler);
		super.requestProgress(req, val);
	}

	public void requestTimedOut(Request req) {

		handler.clear(this);
		listener.onRequestTimedOut(handler);
		super.requestTimedOut(req);
	}
}
