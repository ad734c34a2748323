package com.jalnetec.ab.fileset;

import com.jalnetec.ab.ABRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The "fileset-status" request of a FilesetStatusHandler: the names of the filesets with the stored versions; the
 * reply holds the versions on the server.
 */
class FilesetStatusRequest extends ABRequest {

	private FilesetParameters parameters;

	FilesetStatusRequest(FilesetParameters parameters, FilesetStatusHandler handler) {
		super(handler);
		this.parameters = parameters;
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

	protected void deliver(TPSElement reply) {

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
		((FilesetStatusListener) listener).onStatusUpdate(parameters.properties,
			(FilesetStatusHandler) handler);
	}
}
