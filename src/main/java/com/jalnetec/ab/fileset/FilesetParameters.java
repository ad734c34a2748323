package com.jalnetec.ab.fileset;

/**
 * The filesets a download or status request is about.
 */
public class FilesetParameters {

	FilesetProperty[] properties;

	public FilesetParameters(FilesetProperty[] properties) {
		this.properties = properties;
	}
}
