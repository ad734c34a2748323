package com.jalnetec.ab.fileset;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The one store of downloaded filesets, shared by every handler: a directory per fileset under
 * the "filesets" directory of the temporary directory (the application's cache directory on the
 * phone). File and fileset names are URL-encoded; each fileset directory also holds its version
 * in "#version" (a name no encoded file name can take).
 */
final class FilesetStore {

	static final int            ERROR_NOT_FOUND = 6501;

	static final int            ERROR_BAD_FILE  = 6502;

	static final int            ERROR_STORE     = 6503;

	private static final String VERSION_FILE    = "#version";

	private FilesetStore() {
	}

	private static File getRoot() {
		return new File(System.getProperty("java.io.tmpdir"), "filesets");
	}

	private static String encode(String name) {

		try {
			return URLEncoder.encode(name, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	private static File getDir(String filesetName) {
		String encoded = encode(filesetName);
		if (encoded.replace(".", "").length() == 0) {
			encoded = encoded.replace(".", "%2E");
		}
		return new File(getRoot(), encoded);
	}

	static synchronized int getFileCount(String filesetName) {

		String[] names = getDir(filesetName).list();
		int count = 0;
		for (int i = 0; names != null && i < names.length; i++) {
			if (!names[i].equals(VERSION_FILE)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @return the content, or null when the fileset or the file is not stored
	 */
	static synchronized byte[] readFile(String filesetName, String fileName) {

		File f = new File(getDir(filesetName), encode(fileName));
		if (!f.isFile()) {
			return null;
		}
		try {
			return read(f);
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return the version of the stored fileset, or null when it is not stored
	 */
	static synchronized String getVersion(String filesetName) {

		File f = new File(getDir(filesetName), VERSION_FILE);
		if (!f.isFile()) {
			return null;
		}
		try {
			return new String(read(f), "UTF-8");
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * Replaces the stored fileset by the given files.
	 * 
	 * @param fileNames the names of the files, parallel to contents
	 * @throws FilesetException when the files cannot be written
	 */
	static synchronized void store(String filesetName, String version, String[] fileNames,
		byte[][] contents) throws FilesetException {

		delete(filesetName);
		File dir = getDir(filesetName);
		try {
			if (!dir.mkdirs()) {
				throw new IOException("cannot make " + dir);
			}
			for (int i = 0; i < fileNames.length; i++) {
				write(new File(dir, encode(fileNames[i])), contents[i]);
			}
			write(new File(dir, VERSION_FILE), version.getBytes("UTF-8"));
		}
		catch (IOException e) {
			delete(filesetName);
			throw new FilesetException(ERROR_STORE, "cannot store fileset " + filesetName + ": "
				+ e.getMessage());
		}
	}

	static synchronized void delete(String filesetName) {

		File dir = getDir(filesetName);
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		dir.delete();
	}

	private static byte[] read(File f) throws IOException {

		InputStream in = new FileInputStream(f);
		try {
			byte[] data = new byte[(int) f.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					throw new IOException("short file " + f);
				}
				off += n;
			}
			return data;
		}
		finally {
			in.close();
		}
	}

	private static void write(File f, byte[] data) throws IOException {

		OutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		}
		finally {
			out.close();
		}
	}
}
