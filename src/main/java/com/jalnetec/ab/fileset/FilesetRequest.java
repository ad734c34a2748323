package com.jalnetec.ab.fileset;

import com.jalnetec.ab.ABRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The "fileset" request of a FilesetHandler: the names of the filesets; the reply holds each fileset
 * (name, version, files) the server has.
 */
class FilesetRequest extends ABRequest {

	private FilesetParameters parameters;

	FilesetRequest(FilesetParameters parameters, FilesetHandler handler) {
		super(handler);
		this.parameters = parameters;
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

	protected void deliver(TPSElement reply) throws FilesetException {

		Vector filesets = new Vector();
		Enumeration en = reply.enumChildren("fileset");
		while (en.hasMoreElements()) {
			filesets.addElement(en.nextElement());
		}
		for (int i = 0; i < filesets.size(); i++) {
			TPSElement e = (TPSElement) filesets.elementAt(i);
			FilesetProperty property = getProperty(tpsstr.get(e, "name"));
			if (((FilesetListener) listener).onFilesetDownloadStart(property,
				(FilesetHandler) handler)) {
				store(property, e);
				((FilesetListener) listener).onFilesetDownloadEnd(new Fileset(property),
					(FilesetHandler) handler);
			}
			listener.onRequestProgress((i + 1) * 100 / filesets.size(), handler);
		}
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
