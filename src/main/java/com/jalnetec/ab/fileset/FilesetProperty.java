package com.jalnetec.ab.fileset;

/**
 * Names a fileset. A status check marks the property when the stored copy is outdated; the
 * encoding (default UTF-8) is the one the fileset's configuration strings are read in.
 */
public class FilesetProperty {

	private String  name;

	private String  encoding = "UTF-8";

	private boolean updateRequired;

	public FilesetProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * True when a status check found that the server holds another version than the stored one.
	 */
	public boolean isUpdateRequired() {
		return updateRequired;
	}

	void setUpdateRequired(boolean updateRequired) {
		this.updateRequired = updateRequired;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	String getEncoding() {
		return encoding;
	}
}
