package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The "fileset" request of a FilesetHandler: the names of the filesets; the reply holds each fileset
 * (name, version, files) the server has.
 */
class FilesetRequest extends NBRequest {

	private FilesetParameters parameters;

	private FilesetHandler handler;

	private FilesetListener listener;

	FilesetRequest(FilesetParameters parameters, FilesetHandler handler, FilesetListener listener) {
		this.parameters = parameters;
		this.handler = handler;
		this.listener = listener;
	}

	protected String getType() {

		return "fileset";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		for (int i = 0; i < parameters.properties.length; i++) {
			tpsstr.set(new MutableTPSElement("fileset", query), "name",
				parameters.properties[i].getName());
		}
	}

	/**
	 * The reply is read first; the handler is free again before onRequestComplete, so the
	 * listener may start its next request from there. A reply that cannot be read is reported as
	 * an internal error.
	 */
	public void requestComplete(Request req, TPSElement reply) {

		try {
			Vector filesets = new Vector();
			Enumeration en = reply.enumChildren("fileset");
			while (en.hasMoreElements()) {
				filesets.addElement(en.nextElement());
			}
			for (int i = 0; i < filesets.size(); i++) {
				TPSElement e = (TPSElement) filesets.elementAt(i);
				FilesetProperty property = getProperty(tpsstr.get(e, "name"));
				if (listener.onFilesetDownloadStart(property, handler)) {
					try {
						store(property, e);
					}
					catch (FilesetException ex) {
						handler.clear(this);
						listener.onRequestError(ex, handler);
						return;
					}
					listener.onFilesetDownloadEnd(new Fileset(property), handler);
				}
				listener.onRequestProgress((i + 1) * 100 / filesets.size(), handler);
			}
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

	/**
	 * The requested property of that name, or a new one when the server sent a fileset that was
	 * not asked for by that name.
	 */
	private FilesetProperty getProperty(String name) {

		for (int i = 0; i < parameters.properties.length; i++) {
			if (parameters.properties[i].getName().equals(name)) {
				return parameters.properties[i];
			}
		}
		return new FilesetProperty(name);
	}

	/**
	 * Stores the "file" children (name, data) of a fileset element under its version.
	 */
	private void store(FilesetProperty property, TPSElement e) throws FilesetException {

		Vector files = new Vector();
		Enumeration en = e.enumChildren("file");
		while (en.hasMoreElements()) {
			files.addElement(en.nextElement());
		}
		String[] names = new String[files.size()];
		byte[][] contents = new byte[files.size()][];
		for (int i = 0; i < names.length; i++) {
			TPSElement f = (TPSElement) files.elementAt(i);
			names[i] = tpsstr.get(f, "name");
			contents[i] = f.getAttr("data");
			if (contents[i] == null) {
				contents[i] = new byte[0];
			}
		}
		FilesetStore.store(property.getName(), tpsstr.getsafe(e, "version"), names, contents);
		property.setUpdateRequired(false);
	}
}
