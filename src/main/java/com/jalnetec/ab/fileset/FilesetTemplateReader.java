package com.jalnetec.ab.fileset;

import java.io.InputStream;

/**
 * Supplies the fileset template of the application (the handlers are given one when made).
 */
public interface FilesetTemplateReader {

	public InputStream getFilesetTemplateStream();
}
